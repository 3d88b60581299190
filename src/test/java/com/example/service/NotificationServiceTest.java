/*
 * Creates the service, takes the binder its onBind returns and calls getServiceName through the
 * AIDL interface wrapped around that binder, expecting the service's name back.
 */
package com.example.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import syim.aidl.ISyimServiceAidl;

/** The keep-alive service answers its AIDL call through the binder it hands out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationServiceTest {
    @Test
    public void boundBinderNamesTheService() throws Exception {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        // Within one process, asInterface returns the local stub, so the call runs directly on the
        // service's implementation.
        assertEquals("NotificationService", ISyimServiceAidl.Stub.asInterface(binder).getServiceName());
    }
}

package com.ljs.sxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part that Robolectric leaves out: Android creates a service when a screen binds it. */
public final class AndroidHost {
    private AndroidHost() {
    }

    /** Creates the service as Android would and hands its binder to every bindService for it. */
    public static <T extends Service> T provideService(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                service.onBind(new Intent(app, type)));
        return service;
    }
}

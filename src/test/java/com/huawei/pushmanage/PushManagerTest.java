/*
 * Checks that, with multi-platform push off, the singleton's init selects PushPlatform.NONE. That
 * backend's token stays null after requestToken and is whatever setToken stored.
 */
package com.huawei.pushmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.huawei.hms.PushPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Without multi-platform push, init falls back to the default backend, which has no token until one is set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushManagerTest {
    @Test
    public void singlePlatformUsesTheDefaultBackend() {
        // Set before getInstance and init so that init sees single-platform mode.
        PushManager.setMultiPlatformEnabled(false);
        PushManager manager = PushManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        assertEquals(PushPlatform.NONE, manager.getPlatform());
        // The default backend obtains no token on request.
        manager.requestToken();
        assertNull(manager.getToken());
        manager.setToken("t1");
        assertEquals("t1", manager.getToken());
    }
}

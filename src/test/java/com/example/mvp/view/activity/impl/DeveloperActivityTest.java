/*
 * Checks DeveloperActivity's switches. Turning on the server-connect switch reveals the backup
 * choice, and the mtuForce option's visibility follows the mtuControl switch in either state.
 * After the activity is destroyed, the stored app settings and a freshly opened instance are
 * checked to confirm that the choices were persisted.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Switch;

import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import app.prefs.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** DeveloperActivity (the chats tab's title button): its switches show their sub-options and are kept. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityTest {

    /**
     * Builds a new controller each time and moves it through setup, so every call yields a
     * separate, resumed instance.
     */
    private static ActivityController<DeveloperActivity> open() {
        return Robolectric.buildActivity(DeveloperActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeveloperActivity.class)).setup();
    }

    @Test
    public void theServerChoiceShowsUnderItsSwitchAndIsKept() throws Exception {
        // Provides the chat service before the screen opens.
        AndroidHost.provideService(SxtService.class);
        ActivityController<DeveloperActivity> controller = open();
        DeveloperActivity screen = controller.get();
        Switch serverControl = screen.findViewById(R.id.mServerConnectControl);
        assertEquals(screen.getString(R.string.dev_server_connect_control), serverControl.getText().toString());
        assertFalse(serverControl.isChecked());
        // With the switch off, the backup option, or one of its ancestors, is hidden.
        assertFalse(screen.findViewById(R.id.rbBackup).isShown());

        serverControl.performClick();
        assertTrue(screen.findViewById(R.id.rbBackup).isShown());
        screen.findViewById(R.id.rbBackup).performClick();
        Switch upload = screen.findViewById(R.id.mtuControl);
        // Comparing visibility with the checked state both before and after the click covers
        // whichever state the switch starts in.
        assertEquals(upload.isChecked(), screen.findViewById(R.id.mtuForce).isShown());
        upload.performClick();
        assertEquals(upload.isChecked(), screen.findViewById(R.id.mtuForce).isShown());
        // Keeps the toggled state so the reopened screen can be compared against it.
        boolean uploadControl = upload.isChecked();
        // Runs the full teardown so the next instance can only show what was stored.
        controller.pause().stop().destroy();

        // The stored settings after teardown: banner enabled, auto-download disabled.
        assertTrue(AppSettings.getInstance().isBannerEnabled());
        assertFalse(AppSettings.getInstance().isAutoDownloadEnabled());
        // A fresh instance, so the checked states below come from storage rather than from the old
        // views.
        DeveloperActivity again = open().get();
        assertTrue(((Switch) again.findViewById(R.id.mServerConnectControl)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rbBackup)).isChecked());
        assertEquals(uploadControl, ((Switch) again.findViewById(R.id.mtuControl)).isChecked());
    }
}

/*
 * Each test starts the engine, hands it an invitation through invite, then checks the screen,
 * toasts, engine state and notifications that follow. startEngine's flag picks the case: false
 * lets the engine start RtcCallActivity, true keeps it to a notification.
 */
package com.galrivex.voiceandvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.util.Arrays;

import com.galrivex.vavbase.R;
import com.galrivex.vavbase.VAVManager;
import com.galrivex.vavbase.bean.CallInfo;
import com.galrivex.voiceandvideo.act.RtcCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An incoming call invitation (message 4, as CloudChatConnection hands it over) makes the call
 * engine ring: in the foreground it opens the call screen, in the background it posts the
 * incoming-call notification instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IncomingCallTest {

    /**
     * bob is self and alice the caller; the idle runs what the engine posts to the main looper,
     * such as starting the call screen.
     */
    private void invite(VAVManager manager) {
        CallInfo info = EngineCalls.invitation("bob", "alice").build();
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = info;
        manager.handleCustomMessage(msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callerCancellingEndsTheRingingScreen() {
        VAVManager manager = EngineCalls.startEngine(false);
        invite(manager);
        RtcCallActivity screen = EngineCalls.openCallScreen();
        Message cancel = Message.obtain();
        // Message 5 carries the engine's own current CallInfo, so it matches the ringing call; it
        // must close the screen with a toast and return the engine to state 0.
        cancel.what = 5;
        cancel.obj = manager.getCallInfo();
        manager.handleCustomMessage(cancel);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("对方取消呼叫", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(0, manager.getState());
    }

    @Test
    public void refusingTheCallScreensPermissionsDeclinesTheCall() {
        VAVManager manager = EngineCalls.startEngine(false);
        invite(manager);
        // The screen is built by hand rather than through EngineCalls.open, which would grant the
        // permissions this test needs refused.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RtcCallActivity screen = Robolectric.buildActivity(RtcCallActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Every requested permission is answered with PERMISSION_DENIED, one entry per name, so
        // the dialog lists all four as needed.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要以下权限才能通话：摄像头、录音、写存储卡、读存储卡", shadowOf(why).getMessage().toString());

        // The negative button declines the call, giving a toast, a finishing screen and the engine
        // back at state 0.
        why.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("拒绝接听", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(0, manager.getState());
    }

    @Test
    public void invitationInForegroundRingsAndOpensTheCallScreen() {
        VAVManager manager = EngineCalls.startEngine(false);
        invite(manager);
        assertEquals(5, manager.getState());
        RtcCallActivity screen = EngineCalls.openCallScreen();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llCalled).getVisibility());
    }

    @Test
    public void invitationInBackgroundOnlyPostsTheNotification() {
        VAVManager manager = EngineCalls.startEngine(true);
        invite(manager);
        assertEquals(5, manager.getState());
        // With the background flag, no activity is started and exactly one notification is posted,
        // while the engine still reaches state 5.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // Tapping it brings up the ringing screen.
        try {
            // The notification's fullScreenIntent opens the ringing screen; a cancelled intent
            // fails the test as an AssertionError.
            shadowOf(nm).getAllNotifications().get(0).fullScreenIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        RtcCallActivity screen = EngineCalls.openCallScreen();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llCalled).getVisibility());
    }
}

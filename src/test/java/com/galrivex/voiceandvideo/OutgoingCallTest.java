package com.galrivex.voiceandvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import com.galrivex.vavbase.R;
import com.galrivex.vavbase.VAVManager;
import com.galrivex.voiceandvideo.act.RtcCallActivity;
import com.shsy.syimpro.service.TestAccounts;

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
 * A call placed (the chat hands its CallInfo to showCallActivity): the call screen asks for its permissions, and
 * refused they cancel the call. The call's other endings, placed from the chat: CallEndingsTest, CallCancelledTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutgoingCallTest {

    /** The engine back at rest once the call's end has run (it leaves the room a second after a call ends). */
    static void awaitEnded(VAVManager engine) throws Exception {
        // Moves the looper clock one second so the delayed room leave runs. It then polls for
        // state 0 for up to await's default time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(TestAccounts.await(() -> engine.getState() == 0 ? Boolean.TRUE : null));
    }

    @Test
    public void refusingTheCallScreensPermissionsCancelsTheCall() throws Exception {
        VAVManager engine = EngineCalls.startEngine(false);
        // The call is placed as the chat places it, so the engine starts the call screen itself.
        engine.showCallActivity(EngineCalls.call("alice", "bob").isVoice().build());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RtcCallActivity screen = Robolectric.buildActivity(RtcCallActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The caller's refusal shows this toast, not the callee's text from IncomingCallTest,
        // because an outgoing call is cancelled rather than declined.
        assertEquals("取消呼叫", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        awaitEnded(engine);
    }
}

/*
 * Rings an invitation on a phone set to vibrate and checks that the call screen's onKeyDown uses
 * the first volume-down press to stop the vibration and leaves the second press unhandled.
 */
package com.galrivex.voiceandvideo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.galrivex.vavbase.VAVManager;
import com.galrivex.voiceandvideo.act.RtcCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A call coming in on a phone set to vibrate: it vibrates, the volume-down key silences it, and after that the key
 * is the volume key again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IncomingCallRingerTest {

    @Test
    public void volumeDownSilencesTheVibratingCallOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // The ringer mode is set before the engine starts, so the invitation arrives on a phone
        // already in vibrate mode.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        VAVManager engine = EngineCalls.startEngine(false);
        Message invitation = Message.obtain();
        invitation.what = 4;
        invitation.obj = EngineCalls.invitation("bob", "alice").build();
        engine.handleCustomMessage(invitation);
        shadowOf(Looper.getMainLooper()).idle();
        RtcCallActivity screen = EngineCalls.openCallScreen();
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());

        // true means the screen consumed the key, and the vibration must stop at once.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertFalse(shadowOf(vibrator).isVibrating());
        // false hands the second press back, so the key works as the volume key again.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }
}

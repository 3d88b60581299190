package com.galrivex.voiceandvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Message;
import android.view.View;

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
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Audio routing of a video call ringing on the call screen: a headset plugged in (before the call or while it
 * rings) takes the sound off the speaker, unplugged gives it back; a Bluetooth headset connecting takes it over
 * (SCO), disconnecting gives the speaker back. The device's part (the sticky headset state, the audio service's view of the devices)
 * is done here as Android does it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeadsetRouteTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /**
     * Builds the engine only once the device's starting state is in place. The media info and the
     * sticky unplugged headset state exist before startEngine, so a receiver registered for
     * headset plugs gets that sticky state at once.
     */
    private VAVManager engine() {
        // the device plays the app's sounds (Robolectric's player needs to be told it can)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Android keeps the headset state as a sticky broadcast from boot: none plugged
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        return EngineCalls.startEngine(false);
    }

    /**
     * Rings a video call the way message 4 from the chat does. Idling the main looper lets the
     * engine start the call screen, which is then built with the intent it sent. The shown answer
     * panel (llCalled) and state 5 are what the engine reports once the invitation rings.
     */
    private RtcCallActivity ringingVideoCall(VAVManager engine) {
        CallInfo info = EngineCalls.invitation("bob", "alice").isVideo().build();
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = info;
        engine.handleCustomMessage(msg);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        RtcCallActivity screen = Robolectric.buildActivity(RtcCallActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llCalled).getVisibility());
        assertEquals(5, engine.getState());
        return screen;
    }

    /**
     * The audio manager is set before the broadcast, so whatever handles it reads a matching
     * wired-headset state. The sticky broadcast replaces the one sent at start.
     */
    private void headset(boolean plugged) {
        audio.setWiredHeadsetOn(plugged); // the audio service's view (Robolectric keeps it in its shadow)
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged ? 1 : 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This is an ordinary broadcast, not a sticky one. The looper is idled so its receivers have
     * run before the asserts.
     */
    private void bluetoothHeadset(boolean connected) {
        audio.setBluetoothA2dpOn(connected);
        app.sendBroadcast(new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra("android.bluetooth.profile.extra.STATE",
                        connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCallSoundFollowsHeadsetsPluggedAndConnected() {
        VAVManager engine = engine();
        // The headset is plugged before the call rings, so the starting route is tested and not
        // only the change.
        headset(true);
        ringingVideoCall(engine);
        assertFalse("a headset plugged before the call: the ring is off the speaker", audio.isSpeakerphoneOn());
        assertFalse("and the video session will not start on it", engine.isEnableSpeaker());

        headset(false);
        assertTrue("unplugged: a video call goes to the speaker", audio.isSpeakerphoneOn());
        assertTrue(engine.isEnableSpeaker());

        headset(true);
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(engine.isEnableSpeaker());
        headset(false);
        assertTrue(audio.isSpeakerphoneOn());

        // This starts from the speaker being on, so connecting has to turn it off in favour of
        // SCO.
        bluetoothHeadset(true);
        assertTrue(audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());

        bluetoothHeadset(false);
        assertFalse(audio.isBluetoothScoOn());
        assertTrue(audio.isSpeakerphoneOn());
    }
}

/*
 * Drives a called-side chat call into the ringing state by handing the call engine a custom
 * message. The ringing screen is then opened through the notification's full-screen intent, and an
 * answered phone call is reported through the telephony broadcast. The final checks are a toast,
 * the ringing screen finishing and a new engine state, which together show that the phone-state
 * path reached the call engine.
 */
package com.example.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.galrivex.vavbase.VAVManager;
import com.galrivex.vavbase.bean.CallInfo;
import com.galrivex.vavbase.bean.Participant;
import com.galrivex.voiceandvideo.act.RtcCallActivity;
import com.ljs.sxt.AndroidHost;
import com.shsy.syimpro.service.SxtService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A phone call the user picks up (the system's PHONE_STATE broadcast, off hook) ends the chat call
 * that is ringing: the chat service's phone-state listener hands it to the call engine.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallReceiveTest {

    @Test
    public void pickingUpAPhoneCallDeclinesTheRingingChatCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SxtService service = AndroidHost.provideService(SxtService.class);
        VAVManager engine = service.getVavManager();
        // An invitation as CloudChatConnection hands it over (the app in the background).
        Message msg = Message.obtain();
        msg.what = 4;
        // The builder marks this side as called; packet and channel ids carry the clock, so each
        // run uses new ids.
        msg.obj = new CallInfo.Builder("http://127.0.0.1:20300", "key", "app", "secret")
                .called()
                .setPacketID("p" + System.nanoTime())
                .setServer(server -> {
                    server.setUrl("localhost");
                    server.setPort(5222);
                })
                .setChannel(channel -> channel.setId("room-" + System.nanoTime()))
                .setSponsor(sponsor -> sponsor.setRealId("alice"))
                .setSelf(self -> self.setRealId("bob"))
                .setResponders(list -> list.add(new Participant("bob", null)))
                .build();
        engine.handleCustomMessage(msg);
        shadowOf(Looper.getMainLooper()).idle();
        // The engine state after the invitation must be 5; the test later expects 6 once the call
        // is declined.
        assertEquals(5, engine.getState());
        // The user taps the incoming-call notification and meets the ringing screen.
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Fires the full-screen intent of the notification posted with id 0x11, as a tap on the
        // incoming-call notification would.
        shadowOf(nm).getNotification(0x11).fullScreenIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Other activities may be started first, so started intents are read one by one until the
        // call screen's appears; the loop fails if the queue runs out before then.
        do {
            started = shadowOf(app).getNextStartedActivity();
            assertNotNull(started);
        } while (!RtcCallActivity.class.getName().equals(started.getComponent().getClassName()));
        // Camera, audio and storage permissions are granted before the call screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RtcCallActivity screen = Robolectric.buildActivity(RtcCallActivity.class, started).setup().get();

        // A phone call comes in and the user answers it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Running the looper delivers the broadcast and lets the listener's hand-off finish before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("拒绝接听", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(6, engine.getState());
    }
}

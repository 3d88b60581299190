/*
 * Drives a one-to-one call through RtcCallActivity once an RtcPeer, standing in for the other
 * party in the same channel, has answered. Each test starts the engine with EngineCalls, reaches
 * the in-session screen through inSession, and then works the screen's controls, the notification
 * or the floating window. Every test ends the call and waits in OutgoingCallTest.awaitEnded, so no
 * call runs on into the next test. Engine states are checked as plain numbers, and the main looper
 * is idled by hand wherever a step posts work to it.
 */
package com.galrivex.voiceandvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import com.galrivex.vavbase.R;
import com.galrivex.vavbase.VAVManager;
import com.galrivex.vavbase.bean.CallInfo;
import com.galrivex.voiceandvideo.act.RtcCallActivity;
import com.galrivex.voiceandvideo.b.Md5Util;
import com.shsy.syimpro.service.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A one-to-one call answered by the other party (it joins the call's room at the RTC stand-in and publishes
 * its stream): the call screen in session and its controls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallSessionTest {

    /** The call screen once the peer has answered the call placed to it. */
    static ActivityController<RtcCallActivity> inSession(VAVManager engine, CallInfo call, RtcPeer peer) throws Exception {
        // showCallActivity makes the engine start the call screen, and open then grants the
        // permissions and builds the screen from that started intent, so the two calls must come
        // in this order.
        engine.showCallActivity(call);
        ActivityController<RtcCallActivity> screen = EngineCalls.open();
        // The peer answers only after the engine reports state 4, and the helper returns only once
        // it reports 3, the state the tests below expect while the call goes on.
        assertNotNull(TestAccounts.await(() -> engine.getState() == 4 ? Boolean.TRUE : null));
        peer.answer();
        assertNotNull(TestAccounts.await(() -> engine.getState() == 3 ? Boolean.TRUE : null));
        // Idling lets the screen apply what was posted to it before callers read its views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Reads, through Robolectric's shadow, the resource id the ImageView's drawable was created
     * from, so tests can tell the pressed icon from the plain one.
     */
    private static int iconOf(RtcCallActivity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A voice session starts with the speaker off; each click on the left or right button toggles
     * mute or speaker, and both the icon and the real state must follow.
     */
    @Test
    public void voiceSessionMutesAndTurnsTheSpeakerOn() throws Exception {
        VAVManager engine = EngineCalls.startEngine(false);
        CallInfo call = EngineCalls.call("alice", "bob").isVoice().build();
        RtcCallActivity screen = inSession(engine, call, new RtcPeer(call.getChannel().getId(), "bob")).get();
        assertEquals(screen.getString(R.string.vav_silence), ((TextView) screen.findViewById(R.id.tvSessionLeft)).getText().toString());
        assertEquals(screen.getString(R.string.vav_hangup), ((TextView) screen.findViewById(R.id.tvHangup)).getText().toString());
        // The speaker is read from the system AudioManager, so the check covers the route actually
        // applied, not just the engine's flag.
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        assertFalse(audio.isSpeakerphoneOn());

        screen.findViewById(R.id.acivSessionLeft).performClick();
        assertEquals(R.drawable.vav_icon_jingyin_dianji, iconOf(screen, R.id.acivSessionLeft));
        assertTrue(engine.isMuteLocalAudio());
        screen.findViewById(R.id.acivSessionRight).performClick();
        assertEquals(R.drawable.vav_icon_mianti_dianji, iconOf(screen, R.id.acivSessionRight));
        assertTrue(audio.isSpeakerphoneOn());

        // A second click on the mute button undoes the first and brings back the plain icon, while
        // the speaker stays on.
        screen.findViewById(R.id.acivSessionLeft).performClick();
        assertEquals(R.drawable.vav_icon_jingyin, iconOf(screen, R.id.acivSessionLeft));
        assertFalse(engine.isMuteLocalAudio());
        screen.findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        OutgoingCallTest.awaitEnded(engine);
    }

    @Test
    public void hangingUpAfterTheCallsTimeLeavesTheRoom() throws Exception {
        VAVManager engine = EngineCalls.startEngine(false);
        CallInfo call = EngineCalls.call("alice", "bob").isVoice().build();
        RtcPeer peer = new RtcPeer(call.getChannel().getId(), "bob");
        RtcCallActivity screen = inSession(engine, call, peer).get();
        // The call's time counts on the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        // The 65 seconds idled above are 1 minute and 5 seconds, so the timer reads 01:05.
        assertEquals("01:05", ((TextView) screen.findViewById(R.id.tvTime)).getText().toString());

        // Hanging up must toast, finish the screen and tell the room that alice left; the peer
        // knows her by her av id, which EngineCalls sets to the MD5 of the real id.
        screen.findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("通话结束", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        OutgoingCallTest.awaitEnded(engine);
        assertTrue(peer.sees("REMOVE " + Md5Util.md5("alice")));
    }

    @Test
    public void otherSideHangingUpEndsTheCall() throws Exception {
        VAVManager engine = EngineCalls.startEngine(false);
        CallInfo call = EngineCalls.call("alice", "bob").isVoice().build();
        RtcPeer peer = new RtcPeer(call.getChannel().getId(), "bob");
        RtcCallActivity screen = inSession(engine, call, peer).get();

        // The screen finishes on its own after the peer leaves, so the test polls isFinishing
        // instead of idling once.
        peer.leave();
        assertNotNull(TestAccounts.await(() -> screen.isFinishing() ? Boolean.TRUE : null));
        assertEquals("通话结束", ShadowToast.getTextOfLatestToast());
        OutgoingCallTest.awaitEnded(engine);
    }

    /** The window shown over other apps, if any. */
    private static View floatingWindow(ShadowWindowManagerImpl windows) {
        // Returns the first view whose layout type is TYPE_APPLICATION_OVERLAY; null means no
        // floating window is shown.
        for (View view : windows.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void hiddenCallGoesOnInAFloatingWindowThatBringsItBack() throws Exception {
        VAVManager engine = EngineCalls.startEngine(false);
        CallInfo call = EngineCalls.call("alice", "bob").isVoice().build();
        ActivityController<RtcCallActivity> screen = inSession(engine, call, new RtcPeer(call.getChannel().getId(), "bob"));
        // With overlay permission granted, hiding goes straight to the floating window instead of
        // asking first, as the permission test below does.
        ShadowSettings.setCanDrawOverlays(true);

        TestAccounts.laidOut(screen.get().findViewById(R.id.acivMultiCalledHide)).performClick();
        assertTrue(screen.get().isFinishing());
        // The screen is taken all the way to destroyed, yet the engine must stay in state 3, with
        // the call carried on by the floating window.
        screen.pause().stop().destroy();
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        View window = floatingWindow(windows);
        assertNotNull(window.findViewById(R.id.tvTime));
        assertEquals(3, engine.getState());
        // The user drags it 60 px right and 120 px down.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The move runs from (100,100) to (160,220), which is 60 px right and 120 px down, and the
        // up event ends the drag at that point.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 220, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 160, 220, 0));

        window.performClick();
        RtcCallActivity back = EngineCalls.openCallScreen();
        assertEquals(View.VISIBLE, back.findViewById(R.id.llSession).getVisibility());
        assertNull(floatingWindow(windows));
        // The expected point, 560,620, is 500,500 moved by the drag's 60 and 120 px, stored in the
        // floatView preferences under floatViewLastPoint.
        assertEquals("560,620", RuntimeEnvironment.getApplication().getSharedPreferences("floatView", 0)
                .getString("floatViewLastPoint", null));

        back.findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        OutgoingCallTest.awaitEnded(engine);
    }

    @Test
    public void ongoingCallNotificationBringsTheScreenBack() throws Exception {
        VAVManager engine = EngineCalls.startEngine(false);
        CallInfo call = EngineCalls.call("alice", "bob").isVoice().build();
        ActivityController<RtcCallActivity> screen = inSession(engine, call, new RtcPeer(call.getChannel().getId(), "bob"));

        // Another app comes to the front.
        screen.pause().stop();
        // Pausing and stopping alone make the screen finish while the call goes on, and the
        // ongoing notification under id 0x12 shows the voice_click_to_be_continue text.
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification ongoing = shadowOf(notifications).getNotification(0x12);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.voice_click_to_be_continue),
                shadowOf(ongoing).getContentText().toString());

        // The content intent starts the call screen again, and after that the notification is
        // gone.
        ongoing.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        RtcCallActivity back = EngineCalls.openCallScreen();
        assertEquals(View.VISIBLE, back.findViewById(R.id.llSession).getVisibility());
        assertNull(shadowOf(notifications).getNotification(0x12));

        back.findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        OutgoingCallTest.awaitEnded(engine);
    }

    /**
     * Roles are reversed here: bob is self, and alice's peer joins and publishes before the
     * invitation arrives, so bob's answer lands in a room that already holds her.
     */
    @Test
    public void answeredInvitationJoinsTheCallersRoom() throws Exception {
        VAVManager engine = EngineCalls.startEngine(false);
        CallInfo call = EngineCalls.invitation("bob", "alice").isVoice().build();
        RtcPeer caller = new RtcPeer(call.getChannel().getId(), "alice");
        caller.answer();
        // The caller's rtc/call_voice, as CloudChatConnection hands it over.
        Message invitation = Message.obtain();
        // Message 4 with the CallInfo as obj is the invitation, handed to the engine directly; the
        // idle lets the engine start the call screen.
        invitation.what = 4;
        invitation.obj = call;
        engine.handleCustomMessage(invitation);
        shadowOf(Looper.getMainLooper()).idle();
        RtcCallActivity screen = EngineCalls.openCallScreen();

        // Answering must bring state 3, make alice's peer see bob's av id added, hide the ringing
        // panel and show the caller's name.
        screen.findViewById(R.id.acivCalledAnswer).performClick();
        assertNotNull(TestAccounts.await(() -> engine.getState() == 3 ? Boolean.TRUE : null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(caller.sees("ADD " + Md5Util.md5("bob")));
        assertEquals(View.GONE, screen.findViewById(R.id.llCalled).getVisibility());
        assertEquals("alice", ((TextView) screen.findViewById(R.id.tvMultiCallerName)).getText().toString());
        assertEquals(screen.getString(R.string.vav_hangup), ((TextView) screen.findViewById(R.id.tvHangup)).getText().toString());

        screen.findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        OutgoingCallTest.awaitEnded(engine);
    }

    @Test
    public void hidingWithoutOverlayPermissionAsksForItFirst() throws Exception {
        VAVManager engine = EngineCalls.startEngine(false);
        CallInfo call = EngineCalls.call("alice", "bob").isVoice().build();
        ActivityController<RtcCallActivity> screen = inSession(engine, call, new RtcPeer(call.getChannel().getId(), "bob"));
        ShadowSettings.setCanDrawOverlays(false);

        // Without overlay permission, hiding shows a dialog first and leaves the screen open.
        screen.get().findViewById(R.id.acivMultiCalledHide).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.get().getString(R.string.vav_has_permission_dismiss, screen.get().getString(R.string.permission_xfc)),
                shadowOf(ask).getMessage().toString());
        assertFalse(screen.get().isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The user allows it on the settings page and comes back.
        screen.pause().stop();
        ShadowSettings.setCanDrawOverlays(true);
        // On coming back with the permission granted, the resume alone finishes the screen and
        // shows the floating window, with no second click on hide.
        screen.restart().start().resume();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        assertNotNull(floatingWindow(windows));
        assertEquals(3, engine.getState());

        // The screen is already destroyed, so the call is ended through the engine.
        engine.quitVoiceCall();
        OutgoingCallTest.awaitEnded(engine);
    }

    /**
     * The first video call is switched to voice and muted before hanging up; the next call, to a
     * room, must start with the plain mute icon and with neither audio nor video muted.
     */
    @Test
    public void nextCallStartsWithMicrophoneAndCameraOn() throws Exception {
        VAVManager engine = EngineCalls.startEngine(false);
        CallInfo first = EngineCalls.call("alice", "bob").isVideo().build();
        RtcCallActivity screen = inSession(engine, first, new RtcPeer(first.getChannel().getId(), "bob")).get();
        // Switched to voice (the camera goes off), then muted, then hung up.
        screen.findViewById(R.id.acivSessionLeft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the switch to voice the same left button mutes, which the next assertion checks.
        screen.findViewById(R.id.acivSessionLeft).performClick();
        assertTrue(engine.isMuteLocalAudio());
        screen.findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        OutgoingCallTest.awaitEnded(engine);

        CallInfo next = EngineCalls.call("alice", "carol").setRoomId("team@conference.localhost").setRoomName("team")
                .isVideo().isEnableVideoForRoom(true).build();
        screen = inSession(engine, next, new RtcPeer(next.getChannel().getId(), "carol")).get();
        assertEquals(R.drawable.vav_icon_jingyin, iconOf(screen, R.id.acivMultiCallingLeft));
        assertFalse(engine.isMuteLocalAudio());
        assertFalse(engine.isMuteLocalVideo());
        screen.findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        OutgoingCallTest.awaitEnded(engine);
    }
}

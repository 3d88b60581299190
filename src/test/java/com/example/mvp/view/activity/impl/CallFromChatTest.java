package com.example.mvp.view.activity.impl;

import static com.example.mvp.view.activity.impl.ChatScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.bean.Chat;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.VASUtil;
import com.example.bean.ValueAddedService;
import com.galrivex.vavbase.VAVManager;
import com.galrivex.voiceandvideo.act.RtcCallActivity;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.TestAccounts;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.util.DateUtils;

/**
 * A voice call from the chat's call button to the peer (the other phone: CallPeer), answered and hung up, and the
 * peer's call back, answered on the call screen and hung up by the peer: each ends with the call's record and its
 * duration in the chat. The app's side is the real one: ChatActivity, the call engine (RtcImpl), RtcCallActivity,
 * the chat service's signalling and records, the RTC stand-in's room.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFromChatTest {
    private ChatScreens screens;
    private CallPeer peer;

    @Before
    public void setUp() throws Exception {
        screens = new ChatScreens();
        // the peer's phone is the test's CallPeer: its app session leaves (one call engine per process)
        screens.myService.getVavManager().removeOnCallStateListener(screens.peerService.getCallStateListener());
        screens.peerService.getChatSession(screens.serverId()).setAutoReconnect(false);
        screens.peerService.getChatSession(screens.serverId()).disconnectAll();
        peer = new CallPeer(screens.peer);
        // the server's call service (C03) is bought; the call screen's permissions are given
        VASUtil.saveVas(screens.serverId(), ValueAddedService.newValueAddedService(ValueAddedService.TYPE_VOIP, 1000, Long.MAX_VALUE));
        shadowOf(screens.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (peer != null) {
            peer.close();
        }
        if (screens != null) {
            screens.tearDown();
        }
    }

    private VAVManager engine() {
        return screens.myService.getVavManager();
    }

    /** The call screen the engine started (VavManagerAbs.startActivity), opened as Android opens it. */
    private ActivityController<RtcCallActivity> callScreen() throws Exception {
        Intent intent = TestAccounts.await(() -> {
            Intent next = shadowOf(screens.app).getNextStartedActivity();
            while (next != null && !RtcCallActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(screens.app).getNextStartedActivity();
            }
            return next;
        });
        assertNotNull("the call screen is started", intent);
        return Robolectric.buildActivity(RtcCallActivity.class, intent).setup();
    }

    private static boolean shows(ActivityController<RtcCallActivity> call, int id, String text) {
        return TestAccounts.shownText(call.get().getWindow().getDecorView(), id, text) != null;
    }

    /** Call time passes (the engine's timers run on the main looper's clock). */
    private static void talk(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Chat myRecord(String packetId) {
        return ChatUtil.getChatByPackageId(packetId, screens.me.getJid());
    }

    @Test
    public void aVoiceCallIsAnsweredAndHungUpBothWays() throws Exception {
        ChatActivity mine = screens.openMine();
        mine.findViewById(R.id.ibMoreIcon).performClick();
        ChatScreens.layOut(mine);
        mine.findViewById(R.id.tvMoreVoiceCall).performClick();
        idle();
        ActivityController<RtcCallActivity> call = callScreen();

        // it rings on the peer: the offer names the call's channel, and my screen waits for the answer
        JSONObject offer = peer.awaitSignal("rtc/call_voice");
        assertNotNull("the offer reaches the peer", offer);
        String channel = engine().getCallInfo().getChannel().getId();
        assertEquals(channel, offer.getString("channelId"));
        assertEquals(Collections.singletonList(screens.peer.getUserName()), offer.getJSONArray("multiUser"));
        assertTrue(shows(call, R.id.tvMultiCallerHint, screens.app.getString(R.string.vav_wait_friend_answer)));

        // the peer answers (its engine joins the channel): the session starts; I hang up after 5 s
        peer.join(channel);
        assertNotNull("accepted", TestAccounts.await(() -> engine().getState() == 3 ? Boolean.TRUE : null, 60));
        talk(5);
        call.get().findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        assertNotNull("hung up", TestAccounts.await(() -> {
            talk(1);
            return engine().getState() == 0 ? Boolean.TRUE : null;
        }));
        String outgoing = offer.getString("packetID");
        assertEquals("my record has the call's duration", 195, myRecord(outgoing).getMessageStatus());
        int seconds = myRecord(outgoing).getVoiceTime();
        assertTrue("five seconds talked: " + seconds, seconds >= 5 && seconds <= 7);
        assertNotNull("the call screen closes", TestAccounts.await(() -> call.get().isFinishing() ? Boolean.TRUE : null));
        assertTrue("the chat shows the record", ChatScreens.await(() -> ChatScreens.rowShows(mine,
                screens.app.getString(R.string.holding_time, DateUtils.formatDuration(seconds))), 30));
        call.pause().stop().destroy();
        peer.leave();

        // the peer calls back (its engine in the room first, then the offer): my phone rings, I answer
        String back = "back" + System.nanoTime();
        String backPacket = "pkt" + System.nanoTime();
        peer.join(back);
        peer.signal(screens.me.getJid(), "rtc/call_voice", back, backPacket, Collections.singletonList(screens.me.getUserName()));
        ActivityController<RtcCallActivity> incoming = callScreen();
        assertEquals("ringing", 5, engine().getState());
        assertTrue(shows(incoming, R.id.tvMultiCallerHint, screens.app.getString(R.string.vav_invite_you_call_of_voice)));
        assertNotNull("my record of the incoming call", myRecord(backPacket));
        incoming.get().findViewById(R.id.acivCalledAnswer).performClick();
        assertNotNull("in the call", TestAccounts.await(() -> engine().getState() == 3 ? Boolean.TRUE : null, 60));
        assertTrue("the call's time shows", ((TextView) incoming.get().findViewById(R.id.tvTime)).getVisibility() == View.VISIBLE);

        // the peer hangs up after 3 s (leaves the room): my side ends the call with its duration
        talk(3);
        peer.leave();
        assertNotNull("the peer's leaving ends it", TestAccounts.await(() -> {
            talk(1);
            return engine().getState() == 0 ? Boolean.TRUE : null;
        }));
        assertEquals(195, myRecord(backPacket).getMessageStatus());
        int backSeconds = myRecord(backPacket).getVoiceTime();
        assertTrue("three seconds talked: " + backSeconds, backSeconds >= 3 && backSeconds <= 4);
        assertNotNull("the call screen closes", TestAccounts.await(() -> incoming.get().isFinishing() ? Boolean.TRUE : null));
        assertEquals("the engine is free again", 0, engine().getState());
        incoming.pause().stop().destroy();
    }
}

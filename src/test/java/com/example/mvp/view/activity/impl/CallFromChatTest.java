package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.galrivex.voiceandvideo.act.RtcCallActivity;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.TestAccounts;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.util.DateUtils;

/**
 * A voice call from the chat's call button to the peer (the other phone: CallPeer), answered and hung up, and the
 * peer's call back, answered on the call screen and hung up by the peer, and a third that a phone call picked up ends
 * (PhoneCallReceive's broadcasts): each ends with the call's record and its duration in the chat. The app's side is the
 * real one: ChatActivity, the call engine (RtcImpl), RtcCallActivity, the chat service's signalling and records, the RTC
 * stand-in's room.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFromChatTest {
    private CallScreens calls;

    @Before
    public void setUp() throws Exception {
        calls = new CallScreens();
    }

    @After
    public void tearDown() {
        if (calls != null) {
            calls.tearDown();
        }
    }

    @Test
    public void aVoiceCallIsAnsweredAndHungUpBothWays() throws Exception {
        ChatScreens screens = calls.chats;
        CallPeer peer = calls.peer;
        ChatActivity mine = screens.openMine();
        calls.callFrom(mine);
        ActivityController<RtcCallActivity> call = calls.callScreen();

        // it rings on the peer: the offer names the call's channel, and my screen waits for the answer
        JSONObject offer = peer.awaitSignal("rtc/call_voice");
        assertNotNull("the offer reaches the peer", offer);
        // The channel comes from my engine, and the offer must name the same one.
        String channel = calls.engine().getCallInfo().getChannel().getId();
        assertEquals(channel, offer.getString("channelId"));
        assertEquals(Collections.singletonList(screens.peer.getUserName()), offer.getJSONArray("multiUser"));
        assertTrue(CallScreens.shows(call, R.id.tvMultiCallerHint, screens.app.getString(R.string.vav_wait_friend_answer)));

        // the peer answers (its engine joins the channel): the session starts; I hang up after 5 s
        peer.join(channel);
        // State 3 is what these tests treat as "in the call".
        assertNotNull("accepted", TestAccounts.await(() -> calls.engine().getState() == 3 ? Boolean.TRUE : null, 60));
        CallScreens.pass(5);
        TestAccounts.laidOut(call.get().findViewById(R.id.fragment_conference_iv_hangUp)).performClick();
        assertTrue("hung up", calls.ended());
        String outgoing = offer.getString("packetID");
        // The record is first waited for as status 195 with a duration. Because
        // CallScreens.pass(5) moves the clock exactly, the duration must then be exactly 5.
        assertNotNull("my record has the call's duration", TestAccounts.await(() -> calls.myRecord(outgoing).getMessageStatus() == 195
                && calls.myRecord(outgoing).getVoiceTime() > 0 ? Boolean.TRUE : null));
        int seconds = calls.myRecord(outgoing).getVoiceTime();
        assertTrue("five seconds talked: " + seconds, seconds == 5);
        assertTrue("the call screen closes", call.get().isFinishing());
        assertTrue("the chat shows the record", ChatScreens.await(() -> ChatScreens.rowShows(mine,
                screens.app.getString(R.string.holding_time, DateUtils.formatDuration(seconds))), 30));
        call.pause().stop().destroy();
        peer.leave();

        // the peer calls back (its engine in the room first, then the offer): my phone rings, I answer
        String back = "back" + System.nanoTime();
        String backPacket = "pkt" + System.nanoTime();
        peer.join(back);
        peer.signal(screens.me.getJid(), "rtc/call_voice", back, backPacket, Collections.singletonList(screens.me.getUserName()));
        ActivityController<RtcCallActivity> incoming = calls.callScreen();
        assertEquals("ringing", 5, calls.engine().getState());
        assertTrue(CallScreens.shows(incoming, R.id.tvMultiCallerHint, screens.app.getString(R.string.vav_invite_you_call_of_voice)));
        // The incoming call's record exists as soon as it rings, before any answer.
        assertNotNull("my record of the incoming call", calls.myRecord(backPacket));
        incoming.get().findViewById(R.id.acivCalledAnswer).performClick();
        assertNotNull("in the call", TestAccounts.await(() -> calls.engine().getState() == 3 ? Boolean.TRUE : null, 60));
        assertEquals("the call's time shows", View.VISIBLE, incoming.get().findViewById(R.id.tvTime).getVisibility());

        // the peer hangs up after 3 s (leaves the room): my side ends the call with its duration
        CallScreens.pass(3);
        peer.leave();
        assertTrue("the peer's leaving ends it", calls.ended());
        assertEquals("通话结束", ShadowToast.getTextOfLatestToast());
        assertNotNull(TestAccounts.await(() -> calls.myRecord(backPacket).getMessageStatus() == 195
                && calls.myRecord(backPacket).getVoiceTime() > 0 ? Boolean.TRUE : null));
        int backSeconds = calls.myRecord(backPacket).getVoiceTime();
        assertTrue("three seconds talked: " + backSeconds, backSeconds == 3);
        assertTrue("the call screen closes", incoming.get().isFinishing());
        incoming.pause().stop().destroy();

        // a third call, answered; the phone rings and stops (our call goes on), rings again and the user picks it up
        ActivityController<RtcCallActivity> third = calls.call(mine);
        peer.join(calls.offer.getString("channelId"));
        assertNotNull("accepted", TestAccounts.await(() -> calls.engine().getState() == 3 ? Boolean.TRUE : null, 60));
        // Ringing and then idle must not end the call. Only OFFHOOK does, after 6 + 1 s, so the
        // recorded duration is 7.
        CallScreens.pass(6);
        phone(TelephonyManager.CALL_STATE_RINGING);
        phone(TelephonyManager.CALL_STATE_IDLE);
        phone(TelephonyManager.CALL_STATE_RINGING);
        CallScreens.pass(1);
        assertEquals("still in the call", 3, calls.engine().getState());
        phone(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue("the phone call ends ours", calls.ended());
        assertTrue("the call screen closes", third.get().isFinishing());
        String thirdPacket = calls.offer.getString("packetID");
        assertNotNull("my record has the call's duration", TestAccounts.await(() -> calls.myRecord(thirdPacket).getMessageStatus() == 195
                && calls.myRecord(thirdPacket).getVoiceTime() == 7 ? Boolean.TRUE : null));
        assertTrue("the chat shows the record", ChatScreens.await(() -> ChatScreens.rowShows(mine,
                screens.app.getString(R.string.holding_time, DateUtils.formatDuration(7))), 30));
        third.pause().stop().destroy();
        // The phone is set back to idle so the ringing/off-hook state does not stay set after this
        // test.
        phone(TelephonyManager.CALL_STATE_IDLE);
        peer.leave();
    }

    /** The phone's state as PhoneCallReceive hears it (the system's PHONE_STATE broadcast). */
    private void phone(int callState) {
        // The state is set before the broadcast so that the receiver reads the new state when it
        // handles the broadcast.
        shadowOf(calls.chats.app.getSystemService(TelephonyManager.class)).setCallState(callState);
        calls.chats.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ChatScreens.idle();
    }
}

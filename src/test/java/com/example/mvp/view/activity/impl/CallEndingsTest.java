package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

/**
 * Calls that end without a conversation, one after another on the same engine: refused by the peer, busy, not
 * answered within the 60 s wait (the peer hears the cancel), and an incoming call that I refuse (the peer hears the
 * refusal) while a second one finds me busy. Each leaves its record in the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class CallEndingsTest {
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
    public void refusedBusyAndUnansweredCallsEndWithTheirRecords() throws Exception {
        ChatActivity mine = calls.chats.openMine();

        // the peer refuses: the screen says so and closes
        ActivityController<RtcCallActivity> screen = calls.call(mine);
        calls.reply("rtc/refuse");
        assertTrue("refused", calls.ended());
        assertEquals("对方拒绝接听", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
        calls.assertRecordShown(mine, calls.offer.getString("packetID"), 193, R.string.opponent_denied);
        screen.pause().stop().destroy();

        // the peer is in another call
        screen = calls.call(mine);
        calls.reply("rtc/busy");
        assertTrue("busy", calls.ended());
        assertEquals("对方正忙", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
        calls.assertRecordShown(mine, calls.offer.getString("packetID"), 197, R.string.call_opponent_busy);
        screen.pause().stop().destroy();

        // nobody answers: after the 60 s wait the call ends and the peer's phone stops ringing (rtc/cancel)
        screen = calls.call(mine);
        // After 59 s the call is still in state 4. The 3 s that follow take it to 62 s, past the
        // 60 s wait.
        CallScreens.pass(59);
        assertEquals("still calling", 4, calls.engine().getState());
        CallScreens.pass(3);
        assertTrue("timed out", calls.ended());
        assertEquals("呼叫超时", ShadowToast.getTextOfLatestToast());
        JSONObject cancel = calls.peer.awaitSignal("rtc/cancel");
        assertNotNull("the peer hears the cancel", cancel);
        // The cancel must name the channel of the offer it ends, so that the right ringing phone
        // stops.
        assertEquals(calls.offer.getString("channelId"), cancel.getString("channelId"));
        assertTrue(screen.get().isFinishing());
        calls.assertRecordShown(mine, calls.offer.getString("packetID"), 194, R.string.did_not_answer);
        screen.pause().stop().destroy();

        // the peer calls; while it rings a second call finds me busy; I refuse the first
        String channel = "in" + System.nanoTime(), packet = "pkt" + System.nanoTime();
        calls.peer.join(channel);
        calls.peer.signal(calls.chats.me.getJid(), "rtc/call_voice", channel, packet, Collections.singletonList(calls.chats.me.getUserName()));
        ActivityController<RtcCallActivity> incoming = calls.callScreen();
        // The first call has to be ringing before the second arrives for the busy reply to apply.
        assertEquals("ringing", 5, calls.engine().getState());
        String second = "second" + System.nanoTime();
        calls.peer.signal(calls.chats.me.getJid(), "rtc/call_voice", second, "pkt" + second, Collections.singletonList(calls.chats.me.getUserName()));
        JSONObject busy = calls.peer.awaitSignal("rtc/busy");
        assertNotNull("the second caller hears busy", busy);
        // The busy reply carries the second call's channel, not the ringing one's.
        assertEquals(second, busy.getString("channelId"));
        // The record may not exist yet, so the null check guards the status read; status 201 marks
        // a call missed while busy.
        assertNotNull("recorded as missed while busy", TestAccounts.await(() -> calls.myRecord("pkt" + second) != null
                && calls.myRecord("pkt" + second).getMessageStatus() == 201 ? Boolean.TRUE : null));

        // The hang-up button is laid out first so the click reaches it.
        TestAccounts.laidOut(incoming.get().findViewById(R.id.acivCalledHangUp)).performClick();
        JSONObject refusal = calls.peer.awaitSignal("rtc/refuse");
        assertNotNull("the peer hears the refusal", refusal);
        assertEquals(channel, refusal.getString("channelId"));
        // The refusal echoes the incoming offer's packet id, which is the key of the record.
        assertEquals(packet, refusal.getString("packetID"));
        assertTrue("refused", calls.ended());
        assertEquals("拒绝接听", ShadowToast.getTextOfLatestToast());
        assertTrue(incoming.get().isFinishing());
        calls.assertRecordShown(mine, packet, 193, R.string.denied);
        incoming.pause().stop().destroy();
        calls.peer.leave();
    }
}

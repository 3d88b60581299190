package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.example.app.AppConfigHolder;
import com.galrivex.voiceandvideo.act.RtcCallActivity;
import com.ljs.sxt.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.common.Feature;

/**
 * A video call I cancel before the answer (the peer hears the cancel), a call to a phone that can't take calls
 * (rtc/nonsupport), a call to me left ringing past the 60 s wait, and an offer to mine when it can't take calls (it
 * answers so): each with its record.
 */
@RunWith(RobolectricTestRunner.class)
public class CallCancelledTest {
    private CallScreens calls;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own CallScreens. tearDown checks for null because this constructor
        // can throw.
        calls = new CallScreens();
    }

    @After
    public void tearDown() {
        if (calls != null) {
            calls.tearDown();
        }
    }

    @Test
    public void cancelledMissedAndUnsupportedCalls() throws Exception {
        ChatActivity mine = calls.chats.openMine();

        // my video call, cancelled before an answer: the peer's phone stops ringing
        mine.findViewById(R.id.ibMoreIcon).performClick();
        // The more panel is laid out after it opens so that the video-call item can take the
        // click.
        ChatScreens.layOut(mine);
        mine.findViewById(R.id.tvMoreVideoCall).performClick();
        ChatScreens.idle();
        ActivityController<RtcCallActivity> screen = calls.callScreen();
        JSONObject video = calls.peer.awaitSignal("rtc/call_video");
        assertNotNull("a video offer", video);
        screen.get().findViewById(R.id.fragment_conference_iv_hangUp).performClick();
        assertNotNull("the peer hears the cancel", calls.peer.awaitSignal("rtc/cancel"));
        assertTrue("cancelled", calls.ended());
        assertEquals("取消呼叫", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
        // The record of a call cancelled before the answer has status 196.
        calls.assertRecordShown(mine, video.getString("packetID"), 196, R.string.call_cancel);
        screen.pause().stop().destroy();

        // the peer's phone can't take calls
        screen = calls.call(mine);
        // The reply goes to the offer that calls.call just made.
        calls.reply("rtc/nonsupport");
        assertTrue("given up", calls.ended());
        calls.assertRecordShown(mine, calls.offer.getString("packetID"), 192, R.string.version_not_support_it);
        screen.pause().stop().destroy();

        // the peer's call that I leave ringing: after 60 s it stops, missed
        String missed = "missed" + System.nanoTime();
        calls.peer.join(missed);
        calls.peer.signal(calls.chats.me.getJid(), "rtc/call_voice", missed, "pkt" + missed, Collections.singletonList(calls.chats.me.getUserName()));
        screen = calls.callScreen();
        assertEquals("ringing", 5, calls.engine().getState());
        // 62 s is 2 s past the 60 s wait.
        CallScreens.pass(62);
        assertTrue("it stops", calls.ended());
        assertEquals("呼叫超时", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.get().isFinishing());
        calls.assertRecordShown(mine, "pkt" + missed, 194, R.string.did_not_answer);
        screen.pause().stop().destroy();
        calls.peer.leave();

        // nor can mine (a phone without the call feature, as an x86 one): an offer is answered so
        java.util.List<Feature.FeatureType> features = AppConfigHolder.getInstance().getConfig().getSupportedFeatures();
        features.remove(Feature.FeatureType.VOIP);
        try {
            String channel = "x" + System.nanoTime();
            calls.peer.signal(calls.chats.me.getJid(), "rtc/call_voice", channel, "pkt" + channel,
                    Collections.singletonList(calls.chats.me.getUserName()));
            JSONObject answer = calls.peer.awaitSignal("rtc/nonsupport");
            assertNotNull("the caller hears it", answer);
            assertEquals(channel, answer.getString("channelId"));
            // The offer is answered without the engine leaving state 0.
            assertEquals("nothing rings", 0, calls.engine().getState());
        } finally {
            features.add(Feature.FeatureType.VOIP);
        }
    }
}

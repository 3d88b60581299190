package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.galrivex.voiceandvideo.act.RtcCallActivity;
import com.shsy.syimpro.service.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A voice call from a room's chat: the offer goes to the room naming its present members, a member's joining the
 * channel starts the session, and its leaving (the last other one) ends it; the room's chat shows the call's start
 * and end.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomCallTest {
    private CallScreens calls;

    @Before
    public void setUp() throws Exception {
        calls = new CallScreens(true);
    }

    @After
    public void tearDown() {
        // calls stays null if setUp threw before assigning it, and tearDown runs all the same.
        if (calls != null) {
            calls.tearDown();
        }
    }

    @Test
    public void aRoomCallStartsWhenAMemberJoinsAndEndsWhenTheLastLeaves() throws Exception {
        ChatActivity room = calls.openRoom();
        calls.callFrom(room);
        ActivityController<RtcCallActivity> screen = calls.callScreen();
        JSONObject offer = calls.peer.awaitSignal("rtc/call_voice");
        assertNotNull("the offer reaches the room's member", offer);
        // The offer names the room's present members in multiUser, and the peer must be one of
        // them.
        assertTrue(offer.getJSONArray("multiUser").contains(calls.chats.peer.getUserName()));
        assertTrue("the room's chat shows the start", ChatScreens.await(() -> ChatScreens.rowShows(room, "发起了语音通话"), 30));

        calls.peer.join(offer.getString("channelId"));
        // The wait here is 60 s, longer than elsewhere, for the engine to reach state 3 once the
        // peer joins the channel.
        assertNotNull("in session", TestAccounts.await(() -> calls.engine().getState() == 3 ? Boolean.TRUE : null, 60));
        CallScreens.pass(4);
        // The peer is the last other member, so its leaving alone must end the call and finish the
        // call screen.
        calls.peer.leave();
        assertTrue("the last member's leaving ends it", calls.ended());
        assertTrue(screen.get().isFinishing());
        assertTrue("and the chat shows the end", ChatScreens.await(() -> ChatScreens.rowShows(room, "语音通话已结束"), 30));
        // Takes the call screen through to destroy, so it does not outlive the test.
        screen.pause().stop().destroy();
    }
}

package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ljs.sxt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message forwarded from the chat's long-press menu: a conversation picked in ForwardSelection*, the message sent. */
@RunWith(RobolectricTestRunner.class)
public class ForwardFromChatTest {
    private ChatScreens screens;

    @Before
    public void friends() throws Exception {
        screens = new ChatScreens();
    }

    @After
    public void tearDown() {
        screens.tearDown();
    }

    @Test
    public void aReceivedMessageForwardedFromTheChatMenuArrives() throws Exception {
        ChatActivity mine = screens.openMine();
        // The nanoTime suffix keeps this text distinct from messages left by earlier runs, so the
        // contains checks cannot match an old one.
        String text = "pass this on " + System.nanoTime();
        assertTrue(screens.peerService.sendTextMessage(screens.serverId(), screens.me.getJid(), text, false, null));
        // The long press below needs the row on screen, so the test polls for up to 30 until the
        // received text appears in my chat.
        assertTrue(ChatScreens.await(() -> ChatScreens.rowShows(mine, text), 30));

        ChatScreens.rowText(mine, text).performLongClick();
        ChatScreens.pickMenu(screens.app.getString(R.string.forward_to));
        Intent forward = shadowOf(mine).getNextStartedActivity();
        // The forward entry must open the server step of the forward selection, whose intent
        // ShareTargetTest turns into the conversation list.
        assertEquals(ForwardSelectionServerActivity.class.getName(), forward.getComponent().getClassName());
        ShareTargetTest.sendTo(ShareTargetTest.conversations(forward), screens.peer);
        // the peer had it only as its own sent message; now it comes from me
        assertTrue("the forward arrives", ChatScreens.await(() -> MassMessageTest.received(screens.peer, screens.me).contains(text), 30));
    }
}

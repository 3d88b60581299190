package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.example.bean.Chat;
import com.example.bean.Room;
import com.example.bean.Utils.RoomUtil;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.VASUtil;
import com.example.bean.ValueAddedService;
import com.galrivex.vavbase.VAVManager;
import com.galrivex.voiceandvideo.act.RtcCallActivity;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.TestAccounts;

import java.time.Duration;
import java.util.Collections;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Two friends (ChatScreens) of whom mine is the app's phone with its call engine (one a process) and the peer's the
 * test's CallPeer (its app session leaves); the server's call service (C03) bought and the call screen's permissions
 * given; optionally a room of both. The call screen is opened as Android opens what the engine starts.
 */
final class CallScreens {
    final ChatScreens chats;
    final CallPeer peer;

    /** The room of both (the peer's, I its member and in it), for room calls; null without one. */
    final Room room;

    CallScreens() throws Exception {
        this(false);
    }

    CallScreens(boolean withRoom) throws Exception {
        chats = new ChatScreens();
        // The room is made first, because room() still needs the peer's connected session to
        // create it and add me.
        room = withRoom ? room() : null;
        // Removes the peer's call-state listener from my engine, so the peer's service no longer
        // reacts to my engine's call states. The peer's side of the call is CallPeer's.
        chats.myService.getVavManager().removeOnCallStateListener(chats.peerService.getCallStateListener());
        // Auto-reconnect is turned off before the disconnect. Otherwise the peer's app session
        // could come back and receive signals alongside CallPeer.
        chats.peerService.getChatSession(chats.serverId()).setAutoReconnect(false);
        chats.peerService.getChatSession(chats.serverId()).disconnectAll();
        peer = new CallPeer(chats.peer);
        // The peer's CallPeer joins the room too, so room calls reach it.
        if (room != null) {
            peer.enter(room.getJid());
        }
        VASUtil.saveVas(chats.serverId(), ValueAddedService.newValueAddedService(ValueAddedService.TYPE_VOIP, 1000, Long.MAX_VALUE));
        shadowOf(chats.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A room the peer makes (as RoomActivity's "create" does), with me as its member, in it. */
    private Room room() {
        String serverId = chats.serverId();
        // The nanoTime suffix gives each run its own room name.
        MultiUserChat muc = chats.peerService.createMultiUserChat(serverId, "call" + System.nanoTime(), chats.peer.getUserName(), null, null);
        assertNotNull(muc);
        assertTrue(chats.peerService.addRoomMembers(serverId, muc.getRoom(), Collections.singletonList(chats.me.getJid())));
        Room room = new Room();
        room.setJid(muc.getRoom());
        // The stored row belongs to my account, as with Chat rows whose owner is the reading
        // account.
        room.setOwnerJid(chats.me.getJid());
        room.setP5222(5222);
        assertTrue(chats.myService.joinRoom(serverId, room));
        RoomUtil.saveRoomToDB(room);
        return room;
    }

    /** My chat in the room, as RoomActivity opens it. */
    ChatActivity openRoom() {
        return chats.open(chats.myService, new Intent(chats.app, ChatActivity.class).putExtra("sessionRoom", room).putExtra("adminInfo", false));
    }

    void tearDown() {
        peer.close();
        chats.tearDown();
    }

    VAVManager engine() {
        return chats.myService.getVavManager();
    }

    /** A voice call from my chat with the peer: its options, then "voice call". */
    void callFrom(ChatActivity mine) {
        mine.findViewById(R.id.ibMoreIcon).performClick();
        ChatScreens.layOut(mine);
        mine.findViewById(R.id.tvMoreVoiceCall).performClick();
        ChatScreens.idle();
    }

    /** The call screen the engine started (VavManagerAbs.startActivity). */
    ActivityController<RtcCallActivity> callScreen() throws Exception {
        Intent intent = TestAccounts.await(() -> {
            Intent next = shadowOf(chats.app).getNextStartedActivity();
            // Skips any other started screens until the call screen. Null means none yet, so await
            // tries again.
            while (next != null && !RtcCallActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(chats.app).getNextStartedActivity();
            }
            return next;
        });
        assertNotNull("the call screen is started", intent);
        return Robolectric.buildActivity(RtcCallActivity.class, intent).setup();
    }

    static boolean shows(ActivityController<RtcCallActivity> call, int id, String text) {
        return TestAccounts.shownText(call.get().getWindow().getDecorView(), id, text) != null;
    }

    /** Time passes (the engine's timers run on the main looper's clock). */
    static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Waits until the engine has ended the call (state 0 again): first, with no call time passing, for it to leave the
     * call (a signal or the room's news is on its way), then, time passing, for its delayed logout.
     */
    boolean ended() throws Exception {
        // A null from await means the condition never held in time. No clock time passes in this
        // first wait.
        if (TestAccounts.await(() -> engine().getState() != 3 && engine().getState() != 4 && engine().getState() != 5 ? Boolean.TRUE : null, 60) == null) {
            return false;
        }
        return TestAccounts.await(() -> {
            // Each retry moves the main looper clock one second, so the engine's delayed logout
            // can fire.
            pass(1);
            return engine().getState() == 0 ? Boolean.TRUE : null;
        }) != null;
    }

    /** The offer of my latest call, as it reached the peer. */
    JSONObject offer;

    /** My voice call from the chat: its screen, once the offer (kept in offer) has reached the peer. */
    ActivityController<RtcCallActivity> call(ChatActivity mine) throws Exception {
        callFrom(mine);
        ActivityController<RtcCallActivity> screen = callScreen();
        // The offer is awaited after the screen, so offer always holds the latest call's signal.
        offer = peer.awaitSignal("rtc/call_voice");
        assertNotNull("the offer reaches the peer", offer);
        return screen;
    }

    /** The peer's answer to my latest offer (rtc/refuse, rtc/busy, rtc/nonsupport), as its session sends it. */
    void reply(String mimeType) {
        // The answer carries the offer's channelId and packetID, so it can only follow call().
        peer.signal(chats.me.getJid(), mimeType, offer.getString("channelId"), offer.getString("packetID"),
                Collections.singletonList(chats.peer.getUserName()));
    }

    /** The call's record reads the status, and my chat shows its text. */
    void assertRecordShown(ChatActivity mine, String packetId, int status, int text) throws Exception {
        String shown = chats.app.getString(text);
        // Waits for both the status and the shown text. The status is then asserted again so a
        // failure reports the value found.
        boolean seen = ChatScreens.await(() -> myRecord(packetId).getMessageStatus() == status && ChatScreens.rowShows(mine, shown), 30);
        assertEquals(status, myRecord(packetId).getMessageStatus());
        assertTrue("the chat shows " + shown, seen);
    }

    /** The call's record in my chat. */
    Chat myRecord(String packetId) {
        return ChatUtil.getChatByPackageId(packetId, chats.me.getJid());
    }
}

/*
 * Runs RoomPresenter's room actions against a local multi-user chat server: the owner dissolving a
 * room, a member leaving, and the owner kicking another member. Rooms are created through
 * SxtService, and membership is observed by polling getRoomMembers with TestAccounts.await.
 * Whether a room still exists is checked from an outside Smack connection.
 */
package app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.example.bean.Chat;
import com.example.bean.Room;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.RoomUtil;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.chat.view.RoomRosterView;
import app.mvp.presenter.RoomPresenter;

import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RoomInfoActivity's room actions through its presenter (RoomPresenter → app.presenter.RoomPresenter). */
@RunWith(RobolectricTestRunner.class)
public class RoomPresenterTest {

    /** A room the owner created (stored for the owner as it is created). */
    private static Room createdRoom(SxtService service, User owner) {
        // Creates the room with a unique name from nanoTime and a fixed password. The assertions
        // require both the server room and the local record, keyed by owner jid and port 5222.
        MultiUserChat muc = service.createMultiUserChat(owner.getServerInfo().getServerId(), "room" + System.nanoTime(), "room-password", null, null);
        assertNotNull(muc);
        Room room = RoomUtil.getRoom(muc.getRoom(), owner.getJid(), 5222);
        assertNotNull(room);
        return room;
    }

    /**
     * Opens its own unencrypted connection so the check does not depend on the service under test.
     * Anonymous login is tried first; if the server refuses it, a new account is registered and
     * used instead. getRoomInfo throws XMPPException for a room that is gone, which becomes false,
     * and the connection is closed in every case.
     */
    private static boolean roomExists(String roomJid) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection peer = new XMPPConnection(config);
        peer.connect();
        try {
            peer.loginAnonymously();
        } catch (XMPPException e) {
            String name = "peer" + System.nanoTime();
            peer.getAccountManager().createAccount(name, "secret", new java.util.HashMap<String, String>());
            peer.login(name, "secret", "test");
        }
        try {
            MultiUserChat.getRoomInfo(peer, roomJid);
            return true;
        } catch (XMPPException e) {
            return false;
        } finally {
            peer.disconnect();
        }
    }

    /** Dissolving the room destroys it on the server and drops its record and chats here. */
    @Test
    public void dissolvingRemovesTheRoom() throws Exception {
        User owner = TestAccounts.newUser("owner");
        SxtService service = TestAccounts.loggedIn(owner);
        Room room = createdRoom(service, owner);
        // A group chat row, marked by the second argument true, that dissolving the room must
        // remove.
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), true, room.getJid(), owner.getJid(), owner.getJid(),
                "in the room", 1, 5222, System.currentTimeMillis(), 0, 0));
        // The room must exist on the server before it is dissolved, or the false checked later
        // would prove nothing.
        assertEquals(true, roomExists(room.getJid()));
        TestAccounts.Probe<RoomRosterView> probe = new TestAccounts.Probe<>(RoomRosterView.class, service);
        RoomPresenter presenter = new RoomPresenter();
        presenter.attachView(probe.view);

        presenter.dissolveRoom(room);
        assertEquals(Boolean.TRUE, probe.next("onDissolveResult")[0]);
        assertEquals(false, roomExists(room.getJid()));
        // The local room record and the room's chats are both looked up by room jid and port 5222.
        assertNull(RoomUtil.getRoom(room.getJid(), 5222));
        assertNull(ChatUtil.getLastChat(room.getJid(), 5222));
    }

    /** A member leaves the room itself; the owner kicks another member out. */
    @Test
    public void memberExitsAndOwnerKicks() throws Exception {
        User owner = TestAccounts.newUser("owner"), member = TestAccounts.newUser("member"), other = TestAccounts.newUser("other");
        SxtService ownerService = TestAccounts.loggedIn(owner);
        SxtService memberService = TestAccounts.loggedIn(member);
        SxtService otherService = TestAccounts.loggedIn(other);
        String serverId = owner.getServerInfo().getServerId();
        final Room room = createdRoom(ownerService, owner);
        ownerService.addRoomMembers(serverId, room.getJid(), java.util.Arrays.asList(member.getJid(), other.getJid()));
        // memberRoom copies the room jid but names the member as owner jid, and the same object
        // also serves the other user's join.
        Room memberRoom = new Room();
        memberRoom.setJid(room.getJid());
        memberRoom.setOwnerJid(member.getJid());
        memberRoom.setP5222(5222);
        assertEquals(true, memberService.joinRoom(serverId, memberRoom));
        assertEquals(true, otherService.joinRoom(serverId, memberRoom));
        // Waits until both users are listed among the occupants; a null from the lambda means not
        // yet.
        assertNotNull(TestAccounts.await(() -> occupants(ownerService, serverId, room).contains(member.getUserName())
                && occupants(ownerService, serverId, room).contains(other.getUserName()) ? Boolean.TRUE : null));

        TestAccounts.Probe<RoomRosterView> memberProbe = new TestAccounts.Probe<>(RoomRosterView.class, memberService);
        RoomPresenter memberPresenter = new RoomPresenter();
        memberPresenter.attachView(memberProbe.view);
        memberPresenter.exitRoom(memberRoom);
        assertEquals(Boolean.TRUE, memberProbe.next("onExitResult")[0]);
        // The condition is inverted: it returns TRUE only once the member is gone, so await keeps
        // polling while the member is still listed.
        assertNotNull(TestAccounts.await(() -> occupants(ownerService, serverId, room).contains(member.getUserName()) ? null : Boolean.TRUE));

        TestAccounts.Probe<RoomRosterView> ownerProbe = new TestAccounts.Probe<>(RoomRosterView.class, ownerService);
        RoomPresenter ownerPresenter = new RoomPresenter();
        ownerPresenter.attachView(ownerProbe.view);
        // The owner's presenter kicks the other user by jid, so the owner's view receives the
        // result.
        ownerPresenter.kickMember(room, other.getJid());
        assertEquals(Boolean.TRUE, ownerProbe.next("onKickResult")[0]);
        assertNotNull(TestAccounts.await(() -> occupants(ownerService, serverId, room).contains(other.getUserName()) ? null : Boolean.TRUE));
    }

    /**
     * Turns a null answer from the service into an empty list, so the contains checks treat it as
     * no occupants.
     */
    private static List<String> occupants(SxtService service, String serverId, Room room) {
        List<String> names = service.getRoomMembers(serverId, room.getJid());
        return names == null ? Collections.<String>emptyList() : names;
    }
}

package com.example.mvp.view.activity.impl;

import static com.example.mvp.view.activity.impl.RoomActivityTest.awaitRoom;
import static com.example.mvp.view.activity.impl.RoomActivityTest.received;
import static com.example.mvp.view.activity.impl.RoomActivityTest.assertRoomsShown;
import static com.example.mvp.view.activity.impl.RoomActivityTest.serve;
import static com.example.mvp.view.activity.impl.RoomActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;

import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.RoomUtil;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * RoomInfoActivity as ChatActivity's room menu opens it (roomInfo): the owner and two contacts of a room
 * "team" the owner created with them; each on its own chat service (the screens bind the one served).
 */
@RunWith(RobolectricTestRunner.class)
public class RoomInfoActivityTest {
    private User owner, first, second;
    private SxtService ownerService, firstService, secondService;
    private String serverId;

    /** The three accounts, the contacts the owner's friends. */
    private void accounts() throws Exception {
        owner = TestAccounts.newUser("owner");
        first = TestAccounts.newUser("first");
        second = TestAccounts.newUser("second");
        // The owner logs in on the service AndroidHost provides, and the two contacts each on a
        // service of their own. All three then share the owner's server id.
        ownerService = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), owner);
        firstService = TestAccounts.loggedIn(first);
        secondService = TestAccounts.loggedIn(second);
        serverId = owner.getServerInfo().getServerId();
        // Both contacts become the owner's friends, but not each other's.
        TestAccounts.befriend(ownerService, owner, firstService, first);
        TestAccounts.befriend(ownerService, owner, secondService, second);
    }

    /** The owner's room "team" with the members; once each of them has it. */
    private Room team(User... members) throws Exception {
        String[] jids = new String[members.length];
        for (int i = 0; i < members.length; i++) {
            jids[i] = members[i].getJid();
        }
        // The room's name "team" is what the room lists are checked against later.
        MultiUserChat muc = ownerService.createMultiUserChat(serverId, "team", "room-password", null, jids);
        assertNotNull(muc);
        for (User member : members) {
            // The test waits for each member to have the room before it goes on. A null means a
            // member never got the invitation.
            assertNotNull(awaitRoom(muc.getRoom(), member));
        }
        // This is the owner's own row of the room. Every account keeps a separate row for the same
        // room jid.
        return RoomUtil.getRoom(muc.getRoom(), owner.getJid(), 5222);
    }

    /** The account's details screen of its room, once the members are shown. */
    private RoomInfoActivity details(SxtService service, User user, Room room, int members) throws Exception {
        // The service must be served before the activity is built, because the screen binds the
        // one served at creation.
        serve(service);
        // The row of the account that opens the screen, not the owner's, so a member sees its own
        // view of the room.
        Room own = RoomUtil.getRoom(room.getJid(), user.getJid(), 5222);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomInfoActivity.class).putExtra("roomInfo", own);
        RoomInfoActivity screen = Robolectric.buildActivity(RoomInfoActivity.class, intent).setup().get();
        GridView grid = screen.findViewById(R.id.gvRoomRoster);
        // the members, then the "add" cell
        assertNotNull(until(() -> grid.getAdapter().getCount() == members + 1 ? Boolean.TRUE : null));
        return screen;
    }

    /**
     * Matches by jid and skips cells whose item is null. A member with no cell fails the test.
     */
    private static int cellOf(GridView grid, User member) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Roster roster = (Roster) grid.getAdapter().getItem(i);
            if (roster != null && roster.getJid().equals(member.getJid())) {
                return i;
            }
        }
        throw new AssertionError("no cell of " + member.getJid());
    }

    private static void tapCell(GridView grid, int position) {
        // The position doubles as the item id. The view comes from the adapter because the grid is
        // not laid out.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void theOwnerKicksAMemberWhoThenGetsNoMessage() throws Exception {
        accounts();
        Room room = team(first, second);
        RoomInfoActivity screen = details(ownerService, owner, room, 3);
        GridView grid = screen.findViewById(R.id.gvRoomRoster);

        // "edit" shows the remove buttons; the kicked member's one
        screen.getTitleRightText().performClick();
        // The row is taken before the click, because the confirm text below needs its show name.
        Roster kicked = (Roster) grid.getAdapter().getItem(cellOf(grid, first));
        ViewGroup cell = (ViewGroup) grid.getAdapter().getView(cellOf(grid, first), null, grid);
        // The remove button is the cell's second child, so a change to the cell layout breaks this
        // index.
        View remove = cell.getChildAt(1);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        TestAccounts.confirm(screen.getString(R.string.kick_member_hint, kicked.getShowName()));
        // After the kick, 3 cells are left: the owner, the other member and the add cell.
        assertNotNull(until(() -> grid.getAdapter().getCount() == 3 ? Boolean.TRUE : null));

        // it is out of the room: gone from its list, and the next message reaches only the other member
        assertNotNull(until(() -> RoomUtil.getRoom(room.getJid(), first.getJid(), 5222) == null ? Boolean.TRUE : null));
        // No names means no room is listed.
        assertRoomsShown(firstService);
        assertTrue(ownerService.sendTextMessage(serverId, room.getJid(), "after the kick", true, null));
        assertNotNull(until(() -> received(second, room, "after the kick") ? Boolean.TRUE : null));
        // A missing message cannot be awaited. Once the other member has it, half a second more
        // lets a wrong delivery to the kicked member show up.
        Thread.sleep(500);
        assertFalse(received(first, room, "after the kick"));
    }

    @Test
    public void theOwnerRenamesTheRoomAndTheMembersShowTheName() throws Exception {
        accounts();
        Room room = team(first, second);
        RoomInfoActivity screen = details(ownerService, owner, room, 3);
        Mall.click(screen.getWindow().getDecorView(), screen.getString(R.string.update_room_name));
        Intent rename = shadowOf(screen).getNextStartedActivity();
        // The default of 0 makes a missing extra fail the check.
        assertEquals(4, rename.getIntExtra("changeType", 0));

        ServerNameActivity editor = Robolectric.buildActivity(ServerNameActivity.class, rename).setup().get();
        // The editor opens with the current name filled in.
        assertEquals("team", ((EditText) editor.findViewById(R.id.etServerName)).getText().toString());
        ((EditText) editor.findViewById(R.id.etServerName)).setText("crew");
        editor.getTitleRightText().performClick();
        assertNotNull(until(() -> editor.isFinishing() ? Boolean.TRUE : null));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The two screens were built separately, so the editor's result is handed to the details
        // screen by hand.
        shadowOf(screen).receiveResult(rename, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // The details screen passes its own result code and the new name on to its caller.
        assertEquals(57343, shadowOf(screen).getResultCode());
        assertEquals("crew", shadowOf(screen).getResultIntent().getStringExtra("updatedText"));

        // Each member's own row is renamed separately, so each one is awaited.
        for (final User member : new User[]{first, second}) {
            assertNotNull(until(() -> "crew".equals(RoomUtil.getRoom(room.getJid(), member.getJid(), 5222).getShowName()) ? Boolean.TRUE : null));
        }
        assertRoomsShown(firstService, "crew");
        assertRoomsShown(secondService, "crew");
    }

    @Test
    public void theOwnerDissolvesTheRoomAndItLeavesTheMembersLists() throws Exception {
        accounts();
        Room room = team(first, second);
        // The room is checked as shown first, so that the empty lists at the end show a change.
        assertRoomsShown(firstService, "team");
        RoomInfoActivity screen = details(ownerService, owner, room, 3);
        // the owner's screen offers "dissolve" once the members are loaded (the owner among them)
        Button action = screen.findViewById(R.id.btnDeleteRoster);
        assertEquals(screen.getString(R.string.dissolve_room), action.getText().toString());
        action.performClick();
        TestAccounts.confirm(screen.getString(R.string.dissolve_room_hint));
        assertNotNull(until(() -> screen.isFinishing() ? Boolean.TRUE : null));
        // A quit from a member ends with this same code.
        assertEquals(57070, shadowOf(screen).getResultCode());

        // The owner's row is already gone once the screen finishes, so no wait is needed.
        assertNull(RoomUtil.getRoom(room.getJid(), owner.getJid(), 5222));
        for (final User member : new User[]{first, second}) {
            assertNotNull(until(() -> RoomUtil.getRoom(room.getJid(), member.getJid(), 5222) == null ? Boolean.TRUE : null));
        }
        assertRoomsShown(firstService);
        assertRoomsShown(secondService);
    }

    /** The owner's connection is gone when it confirms "dissolve": the screen says it failed and the room stays. */
    @Test
    public void aDissolveThatFailsKeepsTheRoom() throws Exception {
        accounts();
        Room room = team(first);
        RoomInfoActivity screen = details(ownerService, owner, room, 2);
        // The logout comes before the click, so the dissolve request itself fails.
        assertTrue(ownerService.getChatSession(serverId).logout());
        screen.findViewById(R.id.btnDeleteRoster).performClick();
        TestAccounts.confirm(screen.getString(R.string.dissolve_room_hint));
        assertNotNull(TestAccounts.awaitDialog(screen.getString(R.string.dissolve_room_failed)));
        assertFalse(screen.isFinishing());
        // The room stays on the owner's side as well as the member's.
        assertNotNull(RoomUtil.getRoom(room.getJid(), owner.getJid(), 5222));
        assertRoomsShown(firstService, "team");
    }

    @Test
    public void aMemberQuitsAndTheRoomDoesNotComeBack() throws Exception {
        accounts();
        Room room = team(first, second);
        RoomInfoActivity screen = details(firstService, first, room, 3);
        Button action = screen.findViewById(R.id.btnDeleteRoster);
        assertEquals(screen.getString(R.string.exit_room), action.getText().toString());
        // On a member's screen the rename entry is absent.
        assertNull("only the owner renames", Mall.find(screen.getWindow().getDecorView(), screen.getString(R.string.update_room_name)));
        Mall.click(screen.getWindow().getDecorView(), screen.getString(R.string.complaint));
        Intent complaint = shadowOf(screen).getNextStartedActivity();
        assertEquals(ComplaintActivity.class.getName(), complaint.getComponent().getClassName());
        // The complaint targets the room jid.
        assertEquals(room.getJid(), complaint.getStringExtra("cto"));
        action.performClick();
        TestAccounts.confirm(screen.getString(R.string.exit_room_hint));
        assertNotNull(until(() -> screen.isFinishing() ? Boolean.TRUE : null));
        assertEquals(57070, shadowOf(screen).getResultCode());
        assertNull(RoomUtil.getRoom(room.getJid(), first.getJid(), 5222));
        // The owner's list of the room shrinks to 2: itself and the remaining member.
        assertNotNull(until(() -> ownerService.getRoomRosters(serverId, room.getJid()).size() == 2 ? Boolean.TRUE : null));

        // a new login of the account: the server lists the room no more
        SxtService again = Robolectric.buildService(SxtService.class).create().get();
        assertEquals(app.xmpp.error.ErrorCodes.codeOf(app.xmpp.error.ErrorCodes.ErrorCode.SUCCESS), again.login(first).getCode());
        assertRoomsShown(again);
        assertTrue(ownerService.sendTextMessage(serverId, room.getJid(), "after quitting", true, null));
        assertNotNull(until(() -> received(second, room, "after quitting") ? Boolean.TRUE : null));
        assertFalse(received(first, room, "after quitting"));
    }

    @Test
    public void theOwnerInvitesAContactFromTheAddCell() throws Exception {
        accounts();
        Room room = team(first);
        RoomInfoActivity screen = details(ownerService, owner, room, 2);
        GridView grid = screen.findViewById(R.id.gvRoomRoster);
        // the add cell answers once the screen shows the owner's view (its button reads 解散群聊)
        Button dissolve = screen.findViewById(R.id.btnDeleteRoster);
        // The owner's view is complete once the button text matches, and the add cell does not
        // answer before then.
        assertNotNull(until(() -> screen.getString(R.string.dissolve_room).contentEquals(dissolve.getText()) ? Boolean.TRUE : null));
        // The add cell is always the last one.
        tapCell(grid, grid.getAdapter().getCount() - 1);
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, add.getIntExtra("intentType", 0));

        CreateOrAddedByRoomActivity picker = Robolectric.buildActivity(CreateOrAddedByRoomActivity.class, add).setup().get();
        ListView rosterList = picker.findViewById(R.id.phsmRosterListView);
        // Both of the owner's friends are listed, including the one already in the room.
        assertNotNull(until(() -> picker.getRosterAdapter() != null && picker.getRosterAdapter().getTotalCount() == 2 ? Boolean.TRUE : null));
        RoomActivityTest.clickRow(rosterList, RoomActivityTest.positionOf(rosterList, picker.getRosterAdapter(),
                item -> second.getJid().equals(((Roster) item).getJid())));
        picker.getTitleRightText().performClick();
        assertNotNull(until(() -> picker.isFinishing() ? Boolean.TRUE : null));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(picker.getString(R.string.add_member_succeed), ShadowToast.getTextOfLatestToast());

        assertNotNull(awaitRoom(room.getJid(), second));
        assertRoomsShown(secondService, "team");
        assertTrue(ownerService.sendTextMessage(serverId, room.getJid(), "welcome", true, null));
        // The earlier member and the invited one must both get the message.
        assertNotNull(until(() -> received(second, room, "welcome") && received(first, room, "welcome") ? Boolean.TRUE : null));
    }

    @Test
    public void theMuteSwitchMutesTheRoomForThisAccountOnly() throws Exception {
        accounts();
        Room room = team(first);
        RoomInfoActivity screen = details(ownerService, owner, room, 2);
        Switch remind = screen.findViewById(R.id.switchRemind);
        assertFalse(remind.isChecked());
        remind.performClick();
        // The switch is disabled while the setting is saved, so enabled again means the save has
        // finished.
        assertNotNull(until(() -> remind.isEnabled() ? Boolean.TRUE : null));
        assertEquals(screen.getString(R.string.setting_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(remind.isChecked());
        // Only the owner's row changes. The member's row of the same room keeps 0.
        assertEquals(1, RoomUtil.getRoom(room.getJid(), owner.getJid(), 5222).getRemind());
        assertEquals(0, RoomUtil.getRoom(room.getJid(), first.getJid(), 5222).getRemind());
    }

    @Test
    public void clearingTheHistoryClearsItAtTheMembersToo() throws Exception {
        accounts();
        Room room = team(first, second);
        // A member sends the message, so it sits in the other two accounts' histories.
        assertTrue(firstService.sendTextMessage(serverId, room.getJid(), "to be cleared", true, null));
        assertNotNull(until(() -> received(owner, room, "to be cleared") && received(second, room, "to be cleared") ? Boolean.TRUE : null));
        RoomInfoActivity screen = details(ownerService, owner, room, 3);
        Mall.click(screen.getWindow().getDecorView(), screen.getString(R.string.clear_history_chats));
        TestAccounts.confirm(screen.getString(R.string.clear_history_chats_hint, "所有群聊成员的聊天记录"));
        assertNotNull(until(() -> screen.getString(R.string.clearing_succeed).equals(ShadowToast.getTextOfLatestToast()) ? Boolean.TRUE : null));
        // The owner's copy is gone by the time of the toast, while the other member's goes later
        // and is awaited.
        assertFalse(received(owner, room, "to be cleared"));
        assertNotNull(until(() -> !received(second, room, "to be cleared") ? Boolean.TRUE : null));
    }

    @Test
    public void aMemberWhoIsNoFriendCanBeAskedToBeOne() throws Exception {
        accounts();
        Room room = team(first, second);
        UserUtil.saveUserInfoToDB(owner);
        RoomInfoActivity screen = details(ownerService, owner, room, 3);
        GridView grid = screen.findViewById(R.id.gvRoomRoster);
        // The own cell answers with a toast and no request, and a friend's cell likewise.
        tapCell(grid, cellOf(grid, owner));
        assertNotNull(until(() -> screen.getString(R.string.can_not_add_friend_to_me).equals(ShadowToast.getTextOfLatestToast()) ? Boolean.TRUE : null));
        tapCell(grid, cellOf(grid, first));
        assertNotNull(until(() -> screen.getString(R.string.is_friend).equals(ShadowToast.getTextOfLatestToast()) ? Boolean.TRUE : null));

        // no longer the owner's friend: tapping it offers a friend request, which goes out
        assertTrue(ownerService.deleteFriend(serverId, second.getJid()));
        assertNotNull(until(() -> !ownerService.isRosterExists(serverId, second.getJid())
                && com.example.bean.Utils.RosterUtil.getRoster(second.getJid(), 5222) == null ? Boolean.TRUE : null));
        tapCell(grid, cellOf(grid, second));
        TestAccounts.confirm(screen.getString(R.string.add_user_to_friend, second.getUserName()));
        assertEquals(screen.getString(R.string.add_friend_request_send), ShadowToast.getTextOfLatestToast());
        // The request puts the member back in the owner's server roster.
        assertNotNull(until(() -> ownerService.isRosterExists(serverId, second.getJid()) ? Boolean.TRUE : null));
    }
}

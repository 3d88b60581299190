/*
 * Drives the room list screen and the room-creation picker under Robolectric against logged-in
 * test accounts. A room created from the UI must reach both invited contacts and carry a chat
 * message to them; the create row is refused at 20 rooms; taken or malformed names create nothing;
 * and a room made while a member was logged out shows up at its next login. Static helpers, most
 * of them package-visible, bind screens to a chosen service, click rows by list position, locate
 * adapter items past header rows, and poll for up to 30 s. serve must run before a screen is
 * built, since the screen binds whichever service was registered last.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.bean.Chat;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.RoomUtil;
import com.huawei.phsm.PinnedHeaderListView.PinnedHeaderAdapter;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** RoomActivity (MainServerFragment's groups row): the account's rooms, creating one (CreateOrAddedByRoomActivity), opening its chat. */
@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {

    /** The screens bind this service from now on (Android hands a bound screen the service it serves). */
    static void serve(SxtService service) {
        // Robolectric's shadow application answers bindService for the SxtService component with
        // the binder the given service returns from onBind, replacing any earlier registration.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SxtService.class),
                service.onBind(new Intent(app, SxtService.class)));
    }

    /** A click on the list's row at the position (header rows first), as a tap gives it. */
    static void clickRow(ListView list, int position) {
        // The row view is made fresh by the adapter and the id is read from the list, so the
        // position counts the list's header views.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** The list position of the adapter's item that matches, past the list's header rows; -1 if none. */
    static int positionOf(ListView list, PinnedHeaderAdapter adapter, java.util.function.Predicate<Object> matches) {
        // Adapter indices leave out the list's header views while list positions include them, so
        // getHeaderViewsCount is added. For example, with one header view and a match at adapter
        // index 2, the list position is 3. Section headers inside the adapter are skipped as
        // matches but still counted in the index.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (!adapter.isHeaderPosition(i) && matches.test(adapter.getItem(i))) {
                return i + list.getHeaderViewsCount();
            }
        }
        return -1;
    }

    /** Polls the probe for up to 30 s: what comes from the servers may be slow under load. */
    static <T> T until(Callable<T> probe) throws Exception {
        // TestAccounts.await with a 30 s limit: the probe's first non-null value, or null on
        // timeout.
        return TestAccounts.await(probe, 30);
    }

    /** The room names the screen's list shows (past its header rows). */
    private static List<String> namesShown(RoomActivity screen) {
        List<String> names = new ArrayList<>();
        PinnedHeaderAdapter adapter = screen.getRoomAdapter();
        // A null adapter, as before the list loads, gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (!adapter.isHeaderPosition(i)) {
                names.add(((Room) adapter.getItem(i)).getShowName());
            }
        }
        return names;
    }

    /**
     * RoomActivity opened for the account of the service lists these room names, once its list has loaded (it
     * then shows either the letter index or the create placeholder, hiding the other); within 30 s.
     */
    static void assertRoomsShown(SxtService service, String... expected) throws Exception {
        serve(service);
        final RoomActivity screen = Robolectric.buildActivity(RoomActivity.class, new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class)).setup().get();
        final List<String> wanted = Arrays.asList(expected);
        // Loaded means one of the letter index and the create placeholder is gone and the names
        // match in order. until returns null on timeout without failing, so the names are read
        // again and asserted after the screen is finished.
        until(() -> (screen.findViewById(R.id.llv).getVisibility() == View.GONE
                || screen.findViewById(R.id.llCreateRoomTemp).getVisibility() == View.GONE)
                && namesShown(screen).equals(wanted) ? Boolean.TRUE : null);
        List<String> shown = namesShown(screen);
        screen.finish();
        assertEquals(wanted, shown);
    }

    /** The room, once the account has it (it joined); null after 30 s. */
    static Room awaitRoom(String roomJid, User member) throws Exception {
        // Polls the local store for the room under the member's jid at port 5222.
        return until(() -> RoomUtil.getRoom(roomJid, member.getJid(), 5222));
    }

    /** Whether the account got the room message of that text. */
    static boolean received(User member, Room room, String text) {
        // Searches the chats ChatUtil returns for the room, matching owner jid and content
        // exactly.
        for (Chat chat : ChatUtil.getChats(room.getJidAndPort(), Long.MAX_VALUE, 0, 100)) {
            if (member.getJid().equals(chat.getOwnerJid()) && text.equals(chat.getContent())) {
                return true;
            }
        }
        return false;
    }

    private static RoomActivity openRoomList(SxtService service) {
        serve(service);
        return Robolectric.buildActivity(RoomActivity.class, new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class)).setup().get();
    }

    @Test
    public void aRoomOfTwoContactsIsCreatedAndItsMessageReachesBoth() throws Exception {
        User owner = TestAccounts.newUser("owner"), first = TestAccounts.newUser("first"), second = TestAccounts.newUser("second");
        // The owner uses the host's service; the two contacts get services from
        // TestAccounts.loggedIn with none passed in.
        SxtService ownerService = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), owner);
        SxtService firstService = TestAccounts.loggedIn(first), secondService = TestAccounts.loggedIn(second);
        // Befriending both makes the picker's roster hold exactly two contacts, which is awaited
        // below.
        TestAccounts.befriend(ownerService, owner, firstService, first);
        TestAccounts.befriend(ownerService, owner, secondService, second);

        // the groups row of the address book's main server page
        serve(ownerService);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectionPage", 0)).setup().get();
        main.findViewById(R.id.rlAddressBook).performClick();
        ListView contacts = until(() -> (ListView) main.findViewById(R.id.phsmMainServerListView));
        // Row 4 of the main server list is expected to be the groups row; its click must start
        // RoomActivity.
        clickRow(contacts, 4);
        Intent groups = shadowOf(main).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), groups.getComponent().getClassName());
        RoomActivity rooms = Robolectric.buildActivity(RoomActivity.class, groups).setup().get();

        // the create row
        ListView roomList = rooms.findViewById(R.id.phsmRoomListView);
        // Position 0 of the room list is the create row; its intent must carry intentType 1.
        clickRow(roomList, 0);
        Intent create = shadowOf(rooms).getNextStartedActivity();
        assertEquals(1, create.getIntExtra("intentType", 0));
        CreateOrAddedByRoomActivity picker = Robolectric.buildActivity(CreateOrAddedByRoomActivity.class, create).setup().get();
        ListView rosterList = picker.findViewById(R.id.phsmRosterListView);
        assertNotNull(until(() -> picker.getRosterAdapter() != null && picker.getRosterAdapter().getTotalCount() == 2 ? Boolean.TRUE : null));
        EditText name = picker.findViewById(R.id.etRoomName);
        name.setText("tea");
        // The cancel icon is laid out before the click so it can receive it; the click must empty
        // the name field.
        TestAccounts.click(TestAccounts.laidOut(picker.findViewById(R.id.ivInputCancel)));
        assertEquals("", name.getText().toString());
        name.setText("team");
        for (User member : new User[]{first, second}) {
            // Each contact's row is found by jid in the roster adapter and clicked to select it.
            clickRow(rosterList, positionOf(rosterList, picker.getRosterAdapter(), item -> member.getJid().equals(((Roster) item).getJid())));
        }
        picker.getTitleRightText().performClick();
        // On success the picker finishes and a create_succeed toast shows.
        assertNotNull(until(() -> picker.isFinishing() ? Boolean.TRUE : null));
        assertEquals(picker.getString(R.string.create_succeed), ShadowToast.getTextOfLatestToast());

        // the owner's list shows it; both members joined it and list it too
        int row = until(() -> {
            int position = positionOf(roomList, rooms.getRoomAdapter(), item -> "team".equals(((Room) item).getShowName()));
            return position < 0 ? null : position;
        });
        Room room = (Room) roomList.getItemAtPosition(row);
        assertNotNull(awaitRoom(room.getJid(), first));
        assertNotNull(awaitRoom(room.getJid(), second));
        // Each member's own room list must show exactly "team".
        assertRoomsShown(firstService, "team");
        assertRoomsShown(secondService, "team");

        // its chat, from the list
        serve(ownerService);
        clickRow(roomList, row);
        Intent chatIntent = shadowOf(rooms).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        // Waits until the chat screen has its current user before typing.
        until(() -> chat.getCurrentUser());
        ((EditText) chat.findViewById(R.id.etInputChatText)).setText("hello room");
        chat.findViewById(R.id.btnSend).performClick();
        // The message must be stored for both members.
        assertNotNull(until(() -> received(first, room, "hello room") && received(second, room, "hello room") ? Boolean.TRUE : null));
    }

    /** Restricted (no user id): with 20 rooms no more can be created; with 19 one can. */
    @Test
    public void atMostTwentyRoomsWhenRestricted() throws Exception {
        User owner = TestAccounts.newUser("many");
        SxtService service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), owner);
        String serverId = owner.getServerInfo().getServerId();
        // 19 rooms are made through the service, not the UI.
        for (int i = 0; i < 19; i++) {
            assertNotNull(service.createMultiUserChat(serverId, "r" + i, "room-password", null, null));
        }
        RoomActivity rooms = openRoomList(service);
        ListView roomList = rooms.findViewById(R.id.phsmRoomListView);
        // The adapter count includes section headers, so the list has loaded when it equals 19
        // plus the header count.
        assertNotNull(until(() -> rooms.getRoomAdapter().getCount() == 19 + rooms.getRoomAdapter().getSectionCount() ? Boolean.TRUE : null));
        clickRow(roomList, 0);
        Intent create = shadowOf(rooms).getNextStartedActivity();
        assertEquals(CreateOrAddedByRoomActivity.class.getName(), create.getComponent().getClassName());
        // The picker receives the existing room names, 19 of them here.
        assertEquals(19, create.getStringArrayListExtra("existRoomNames").size());

        // The twentieth room, made while the screen is open.
        assertNotNull(service.createMultiUserChat(serverId, "r19", "room-password", null, null));
        assertNotNull(until(() -> rooms.getRoomAdapter().getCount() == 20 + rooms.getRoomAdapter().getSectionCount() ? Boolean.TRUE : null));
        clickRow(roomList, 0);
        // At 20 rooms the create row starts no activity; a dialog with create_new_room_max
        // formatted with 20 shows instead.
        assertNull(shadowOf(rooms).getNextStartedActivity());
        assertNotNull(TestAccounts.awaitDialog(rooms.getString(R.string.create_new_room_max, 20)));
    }

    /** A name the account's rooms have already, or one out of [a-z0-9 CJK]{1,10}, creates nothing. */
    @Test
    public void aTakenOrMalformedNameIsRefused() throws Exception {
        User owner = TestAccounts.newUser("names"), friend = TestAccounts.newUser("friend");
        SxtService service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), owner);
        SxtService friendService = TestAccounts.loggedIn(friend);
        TestAccounts.befriend(service, owner, friendService, friend);
        assertNotNull(service.createMultiUserChat(owner.getServerInfo().getServerId(), "team", "room-password", null, null));
        RoomActivity rooms = openRoomList(service);
        // One section once the existing room "team" is listed.
        assertNotNull(until(() -> rooms.getRoomAdapter().getSectionCount() == 1 ? Boolean.TRUE : null));
        clickRow(rooms.findViewById(R.id.phsmRoomListView), 0);
        CreateOrAddedByRoomActivity picker = Robolectric.buildActivity(CreateOrAddedByRoomActivity.class,
                shadowOf(rooms).getNextStartedActivity()).setup().get();
        ListView rosterList = picker.findViewById(R.id.phsmRosterListView);
        assertNotNull(until(() -> picker.getRosterAdapter() != null && picker.getRosterAdapter().getTotalCount() == 1 ? Boolean.TRUE : null));
        // The single contact is selected so only the name decides the outcome; the predicate takes
        // the first non-header row.
        clickRow(rosterList, positionOf(rosterList, picker.getRosterAdapter(), item -> true));

        // Each pair is a name and the toast it must bring: an existing name, an upper-case letter,
        // an underscore, and 11 letters, one past the 10-character limit.
        String[][] refusals = {{"team", picker.getString(R.string.room_name_exist_hint)},
                {"Team", picker.getString(R.string.room_name_format_hint)},
                {"team_two", picker.getString(R.string.room_name_format_hint)},
                {"abcdefghijk", picker.getString(R.string.room_name_format_hint)}};
        for (String[] refusal : refusals) {
            ((EditText) picker.findViewById(R.id.etRoomName)).setText(refusal[0]);
            picker.getTitleRightText().performClick();
            // The refused name is the assertion's message.
            assertEquals(refusal[0], refusal[1], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(!picker.isFinishing());
        // The store still holds only the original room.
        assertEquals(1, RoomUtil.getRooms(owner.getJid(), 5222).size());
    }

    /** A room made while a member was away is listed at the member's next login (the group IQ's room list). */
    @Test
    public void aRoomMadeWhileAMemberWasAwayIsListedAtItsNextLogin() throws Exception {
        User owner = TestAccounts.newUser("owner"), member = TestAccounts.newUser("away");
        SxtService ownerService = TestAccounts.loggedIn(owner);
        SxtService away = TestAccounts.loggedIn(member);
        String serverId = owner.getServerInfo().getServerId();
        TestAccounts.befriend(ownerService, owner, away, member);
        // The member logs out before the room is made, naming it as a member.
        assertTrue(away.getChatSession(serverId).logout());
        org.jivesoftware.smackx.muc.MultiUserChat muc = ownerService.createMultiUserChat(serverId, "later", "room-password", null, new String[]{member.getJid()});
        assertNotNull(muc);
        // The room is not yet stored for the member.
        assertNull(RoomUtil.getRoom(muc.getRoom(), member.getJid(), 5222));

        // A new service instance for the member's next login.
        SxtService back = Robolectric.buildService(SxtService.class).create().get();
        assertEquals(app.xmpp.error.ErrorCodes.codeOf(app.xmpp.error.ErrorCodes.ErrorCode.SUCCESS), back.login(member).getCode());
        // The room must be listed after that login.
        assertRoomsShown(back, "later");
        assertTrue(ownerService.sendTextMessage(serverId, muc.getRoom(), "you are back", true, null));
        // Read directly, since assertRoomsShown already waited for the list.
        Room room = RoomUtil.getRoom(muc.getRoom(), member.getJid(), 5222);
        // The owner's message must then reach the member through the room.
        assertNotNull(until(() -> received(member, room, "you are back") ? Boolean.TRUE : null));
    }
}

/*
 * Robolectric tests of RosterInfoActivity, the contact screen. Before each test two main-server
 * accounts are made friends, each logged in on its own SxtService. Screens the info screen starts
 * for a result are built from the recorded intent and their results handed back with
 * receiveResult, so each test drives the round trip itself. Checks look at three places: the
 * views, the local Roster row from RosterUtil, and the server as seen through the services (roster
 * groups, tags, blacklist, existence). Most are polled with TestAccounts.await, because server
 * replies and roster pushes arrive later. The tests cover the alias and tags, the blacklist,
 * clearing history, roster sync, deletion, failures after a disconnect and the chat, avatar and
 * complaint links.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.example.bean.Chat;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.RosterGroup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * RosterInfoActivity as MainServerFragment's contact row opens it (the contact's Roster row, adminInfo true,
 * fromChatAct false), with two main-server accounts that are friends, each on its own phone (service).
 */
@RunWith(RobolectricTestRunner.class)
public class RosterInfoActivityTest {
    /**
     * Rebuilt before each test, so no test sees another's accounts or friendship.
     */
    private User me, friend;
    private SxtService myPhone, friendPhone;
    /**
     * Taken from me and used for both phones' calls, including the friend's sends to me.
     */
    private String serverId;

    @Before
    public void friends() throws Exception {
        me = TestAccounts.newUser("me");
        friend = TestAccounts.newUser("friend");
        me.setIsMainServer(true);
        friend.setIsMainServer(true);
        // myPhone is the service AndroidHost provides. The screen's actions go through it, as the
        // disconnect test shows when its session is cut.
        myPhone = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), me);
        friendPhone = TestAccounts.loggedIn(friend);
        serverId = me.getServerInfo().getServerId();
        // befriend needs both sessions logged in, so it runs last. It leaves a Roster row for the
        // friend that openFromContacts reads.
        TestAccounts.befriend(myPhone, me, friendPhone, friend);
    }

    private RosterInfoActivity openFromContacts() {
        // The friend's row is read back from the database by jid and port 5222, so the screen gets
        // what befriend stored.
        Roster row = RosterUtil.getRoster(friend.getJid(), 5222);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RosterInfoActivity.class)
                .putExtra("rosterInfo", row).putExtra("adminInfo", true).putExtra("fromChatAct", false);
        return Robolectric.buildActivity(RosterInfoActivity.class, intent).setup().get();
    }

    /** The screen a click on the info screen started for a result, built from that intent and shown. */
    private static <T extends Activity> T started(Activity from, Class<T> type, int requestCode) {
        // Takes the next for-result launch, checks its target class and request code, then builds
        // and shows the target from that same intent.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /** The opened screen's result handed back to its caller, once the opened screen has finished. */
    private static void returnResult(Activity caller, Activity opened) throws Exception {
        // The opened screen's own intent is the one the caller launched, and receiveResult uses it
        // to pair the result with its request.
        assertNotNull("the opened screen closes", TestAccounts.await(() -> opened.isFinishing() ? Boolean.TRUE : null));
        ShadowActivity result = shadowOf(opened);
        shadowOf(caller).receiveResult(opened.getIntent(), result.getResultCode(), result.getResultIntent());
    }

    /**
     * Only entries inside the phone's roster groups are seen. The first group holding the jid
     * gives the name, and null means no group has it.
     */
    private String nameOnServer(SxtService phone, String jid) {
        for (RosterGroup group : phone.getRosterGroups(serverId)) {
            RosterEntry entry = group.getEntry(jid);
            if (entry != null) {
                return entry.getName();
            }
        }
        return null;
    }

    @Test
    public void anAliasAndATagAreStoredAndShown() throws Exception {
        RosterInfoActivity info = openFromContacts();
        Mall.click(info.getWindow().getDecorView(), info.getString(R.string.update_alias));
        // The alias editor must be started with request code 4, and the tags editor further down
        // with 5.
        ServerNameActivity alias = started(info, ServerNameActivity.class, 4);
        ((EditText) alias.findViewById(R.id.etServerName)).setText("老同学");
        // Saving goes through the title's right-hand text. The alias is then checked on the
        // screen, in the row and, polled, on the server roster.
        TestAccounts.click(alias.findViewById(R.id.title_right_text));
        returnResult(info, alias);
        assertEquals("老同学", ((TextView) info.findViewById(R.id.tvShowName)).getText().toString());
        assertEquals("老同学", RosterUtil.getRoster(friend.getJid(), 5222).getAlias());
        assertNotNull(TestAccounts.await(() -> "老同学".equals(nameOnServer(myPhone, friend.getJid())) ? Boolean.TRUE : null));

        Mall.click(info.getWindow().getDecorView(), info.getString(R.string.update_tags));
        UpdateTagsActivity tags = started(info, UpdateTagsActivity.class, 5);
        ((EditText) tags.findViewById(R.id.etNewTags)).setText("同事");
        TestAccounts.click(tags.findViewById(R.id.title_right_text));
        returnResult(info, tags);
        // contains is used because the tags view may show more than the tag just added.
        assertNotNull(TestAccounts.await(() ->
                ((TextView) info.findViewById(R.id.tvTags)).getText().toString().contains("同事") ? Boolean.TRUE : null));
        assertTrue(myPhone.getRosterTags(serverId, friend.getJid()).contains("同事"));
        // the row, rewritten from the roster push, keeps the alias
        assertNotNull(TestAccounts.await(() -> "老同学".equals(RosterUtil.getRoster(friend.getJid(), 5222).getAlias()) ? Boolean.TRUE : null));

        // back: the caller gets the changed contact (163)
        TestAccounts.click(info.findViewById(R.id.title_back));
        // Back finishes the screen, and the result intent carries the updated Roster with its
        // alias.
        assertTrue(info.isFinishing());
        assertEquals(163, shadowOf(info).getResultCode());
        assertEquals("老同学", ((Roster) shadowOf(info).getResultIntent().getParcelableExtra("rosterInfo")).getAlias());
    }

    /** The alias editor recreated (a rotation, a restore after the process was killed) still saves the alias. */
    @Test
    public void aRecreatedAliasEditorStillSavesTheAlias() throws Exception {
        RosterInfoActivity info = openFromContacts();
        TestAccounts.click(info.findViewById(R.id.rlUpdateAlias));
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        // The editor is recreated before anything is typed, so typing and saving happen on the
        // rebuilt instance. Its intent is still the original launch, so returnResult still pairs
        // it.
        ServerNameActivity alias = Robolectric.buildActivity(ServerNameActivity.class, edit).setup().recreate().get();
        ((EditText) alias.findViewById(R.id.etServerName)).setText("老朋友");
        TestAccounts.click(alias.findViewById(R.id.title_right_text));
        returnResult(info, alias);
        assertEquals("老朋友", ((TextView) info.findViewById(R.id.tvShowName)).getText().toString());
        assertEquals("老朋友", RosterUtil.getRoster(friend.getJid(), 5222).getAlias());
    }

    @Test
    public void blacklistingStopsTheContactsMessages() throws Exception {
        RosterInfoActivity info = openFromContacts();
        // Checks that a lookup by label lands on the right switch before the blacklist switch is
        // found the same way.
        assertEquals(info.findViewById(R.id.switchRemind), Mall.find(info.getWindow().getDecorView(), info.getString(R.string.message_remind)));
        Switch blacklist = (Switch) Mall.find(info.getWindow().getDecorView(), info.getString(R.string.blacklist));
        TestAccounts.click(TestAccounts.laidOut(blacklist));
        // The switch must be enabled again, checked and stored in the row, so the request has
        // finished before the friend sends.
        assertNotNull(TestAccounts.await(() -> blacklist.isEnabled() && blacklist.isChecked()
                && RosterUtil.getRoster(friend.getJid(), 5222).isBlacklist() ? Boolean.TRUE : null));
        // Sending returns true even while blocked; whether the message arrives is checked later.
        assertTrue(friendPhone.sendTextMessage(serverId, me.getJid(), "while blocked", false, null));

        TestAccounts.click(blacklist);
        assertNotNull(TestAccounts.await(() -> blacklist.isEnabled() && !blacklist.isChecked() ? Boolean.TRUE : null));
        assertTrue(friendPhone.sendTextMessage(serverId, me.getJid(), "after the blacklist", false, null));
        // Only after the later message has arrived is the blocked one checked as missing, which
        // gives it time to have arrived had the server passed it on.
        assertNotNull(TestAccounts.await(() -> received("after the blacklist") ? Boolean.TRUE : null));
        assertFalse("the server kept the blacklisted contact's message away", received("while blocked"));
        assertFalse(RosterUtil.getRoster(friend.getJid(), 5222).isBlacklist());
    }

    @Test
    public void clearingTheHistoryClearsItOnBothSides() throws Exception {
        assertTrue(friendPhone.sendTextMessage(serverId, me.getJid(), "hello me", false, null));
        assertNotNull(TestAccounts.await(() -> received("hello me") ? Boolean.TRUE : null));
        assertTrue(myPhone.sendTextMessage(serverId, friend.getJid(), "hello friend", false, null));
        // Both phones write to the same database. The key me.getJid() + "@5222" finds the friend's
        // copy of the chat, and the wait ends when it holds a message.
        assertNotNull(TestAccounts.await(() -> ChatUtil.getNewChats(me.getJid() + "@5222", 0).isEmpty() ? null : Boolean.TRUE));
        RosterInfoActivity info = openFromContacts();
        Mall.click(info.getWindow().getDecorView(), info.getString(R.string.clear_history_chats));
        // The confirm dialog is matched by the hint formatted with the given argument.
        TestAccounts.confirm(info.getString(R.string.clear_history_chats_hint, "双方的历史聊天记录"));
        assertNotNull(TestAccounts.await(() ->
                info.getString(R.string.clearing_succeed).equals(ShadowToast.getTextOfLatestToast()) ? Boolean.TRUE : null));
        // My copy is gone as soon as the success toast shows, while the friend's copy is polled
        // below.
        assertFalse(received("hello me"));
        // the friend's copy goes when its session gets the control message
        assertNotNull(TestAccounts.await(() -> ChatUtil.getNewChats(me.getJid() + "@5222", 0).isEmpty() ? Boolean.TRUE : null));
    }

    private boolean received(String text) {
        for (Chat chat : ChatUtil.getNewChats(friend.getJid() + "@5222", 0)) {
            if (text.equals(chat.getContent())) {
                return true;
            }
        }
        return false;
    }

    /** Roster sync: the group reply's blackList marks the rows (the switch shows it); its stopFriends leave the roster. */
    @Test
    public void theServersBlacklistAndGoneAccountsReachTheRows() throws Exception {
        // blacklisted from another device of the account: the row learns it from the next group reply
        assertTrue(myPhone.setRosterBlocked(serverId, friend.getJid(), true));
        assertFalse(RosterUtil.getRoster(friend.getJid(), 5222).isBlacklist());
        assertTrue(myPhone.refreshCloud(serverId));
        assertTrue(RosterUtil.getRoster(friend.getJid(), 5222).isBlacklist());
        assertTrue(((Switch) openFromContacts().findViewById(R.id.switchBlacklist)).isChecked());

        // the friend's account goes from the server (its in-band unregistration, from another client)
        XMPPConnection other = new XMPPConnection(plainConfig());
        other.connect();
        other.login(friend.getUserName(), friend.getPassword(), "other");
        other.getAccountManager().deleteAccount();
        assertTrue(myPhone.refreshCloud(serverId));
        assertNotNull(TestAccounts.await(() -> !TestAccounts.hasRow(me, friend)
                && !myPhone.isRosterExists(serverId, friend.getJid()) ? Boolean.TRUE : null));
    }

    @Test
    public void deletingTheFriendRemovesItOnBothSides() throws Exception {
        // Deleting from the admin view finishes with 162. Both sides lose their rows, and both
        // phones stay online.
        RosterInfoActivity info = openFromContacts();
        TestAccounts.click(info.findViewById(R.id.btnDeleteRoster));
        TestAccounts.confirm(info.getString(R.string.ask_delete_friend_action));
        assertNotNull(TestAccounts.await(() -> info.isFinishing() ? Boolean.TRUE : null));
        assertEquals("an admin view's deletion returns 162", 162, shadowOf(info).getResultCode());
        assertNotNull(TestAccounts.await(() -> !TestAccounts.hasRow(me, friend) && !TestAccounts.hasRow(friend, me) ? Boolean.TRUE : null));
        assertFalse(myPhone.isRosterExists(serverId, friend.getJid()));
        assertTrue("both stay logged in", myPhone.isOnline(serverId) && friendPhone.isOnline(serverId));
    }

    /** With the phone's connection gone the blacklist, the alias and the deletion fail: the switch goes back, no alias is kept, the contact stays. */
    @Test
    public void withoutTheConnectionTheBlacklistTheAliasAndTheDeletionFail() throws Exception {
        RosterInfoActivity info = openFromContacts();
        // With my session cut, the blacklist switch ends enabled and unchecked and the row is not
        // marked.
        myPhone.getChatSession(serverId).disconnectAll();
        Switch blacklist = info.findViewById(R.id.switchBlacklist);
        TestAccounts.click(blacklist);
        assertNotNull(TestAccounts.awaitDialog(info.getString(R.string.setting_failed)));
        assertTrue(blacklist.isEnabled());
        assertFalse(blacklist.isChecked());
        assertFalse(RosterUtil.getRoster(friend.getJid(), 5222).isBlacklist());

        String stored = RosterUtil.getRoster(friend.getJid(), 5222).getAlias();
        TestAccounts.click(info.findViewById(R.id.rlUpdateAlias));
        ServerNameActivity alias = started(info, ServerNameActivity.class, 4);
        ((EditText) alias.findViewById(R.id.etServerName)).setText("不会保存");
        TestAccounts.click(alias.findViewById(R.id.title_right_text));
        // The alias editor stays open with update_failed, and the stored alias is the one read
        // before.
        assertNotNull(TestAccounts.awaitDialog(alias.getString(R.string.update_failed)));
        assertFalse(alias.isFinishing());
        assertEquals(stored, RosterUtil.getRoster(friend.getJid(), 5222).getAlias());

        TestAccounts.click(info.findViewById(R.id.btnDeleteRoster));
        TestAccounts.confirm(info.getString(R.string.ask_delete_friend_action));
        // The deletion fails with delete_friend_failed, the screen stays, and both rows and the
        // friend's server roster entry remain.
        assertNotNull(TestAccounts.awaitDialog(info.getString(R.string.delete_friend_failed)));
        assertFalse(info.isFinishing());
        assertTrue(TestAccounts.hasRow(me, friend) && TestAccounts.hasRow(friend, me));
        assertTrue(friendPhone.isRosterExists(serverId, me.getJid()));
    }

    /** A sub-server contact, as SubServerFragment's row opens it (adminInfo false): its deletion also leaves that server. */
    @Test
    public void deletingASubServerContactLeavesThatServer() throws Exception {
        // Marking me as off the main server and storing it again, together with adminInfo false,
        // makes the button read delete_friend_exit_server.
        me.setIsMainServer(false);
        UserUtil.saveUserInfoToDB(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RosterInfoActivity.class)
                .putExtra("rosterInfo", RosterUtil.getRoster(friend.getJid(), 5222))
                .putExtra("adminInfo", false).putExtra("fromChatAct", false);
        RosterInfoActivity info = Robolectric.buildActivity(RosterInfoActivity.class, intent).setup().get();
        Button delete = info.findViewById(R.id.btnDeleteRoster);
        assertEquals(info.getString(R.string.delete_friend_exit_server), delete.getText().toString());
        TestAccounts.click(delete);
        TestAccounts.confirm(info.getString(R.string.ask_delete_friend_action));
        assertNotNull(TestAccounts.await(() -> info.isFinishing() ? Boolean.TRUE : null));
        assertEquals("no account is left on the phone: 161", 161, shadowOf(info).getResultCode());
        assertNotNull(TestAccounts.await(() -> !TestAccounts.hasRow(friend, me) ? Boolean.TRUE : null));
        // the phone leaves that server: the session closes and the account's data goes (the server account stays)
        assertFalse(myPhone.isOnline(serverId));
        assertNull(myPhone.getChatSession(serverId));
        assertTrue(UserUtil.getAllUserInfoFromDB().isEmpty());
    }

    private static ConnectionConfiguration plainConfig() {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        // Security off and no presence sent, so the extra login only connects and authenticates
        // for the account deletion.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSendPresence(false);
        return config;
    }

    @Test
    public void aComplaintReachesTheServer() throws Exception {
        RosterInfoActivity info = openFromContacts();
        // The message button starts ChatActivity with the friend's roster and both flags true. The
        // avatar starts AvatarActivity with the jid and server info.
        TestAccounts.click(info.findViewById(R.id.btnSendMessage));
        Intent chat = shadowOf(info).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend.getJid(), ((Roster) chat.getParcelableExtra("sessionRoster")).getJid());
        assertTrue(chat.getBooleanExtra("adminInfo", false) && chat.getBooleanExtra("fromInfoAct", false));

        TestAccounts.click(info.findViewById(R.id.ivAvatar));
        Intent avatar = shadowOf(info).getNextStartedActivity();
        assertEquals(AvatarActivity.class.getName(), avatar.getComponent().getClassName());
        assertEquals(friend.getJid(), avatar.getStringExtra("jid"));
        assertNotNull(avatar.getParcelableExtra("serverInfo"));

        String phone = Mall.newPhone();
        // The phone number from Mall.newPhone is logged in on myPhone, and the kept report must
        // carry it.
        Mall.logIn(myPhone, phone);
        Mall.click(info.getWindow().getDecorView(), info.getString(R.string.complaint));
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(ComplaintActivity.class.getName(), intent.getComponent().getClassName());
        ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class, intent).setup().get();
        EditText content = complaint.findViewById(R.id.etContent);
        content.setText("广告太多了");
        TestAccounts.click(complaint.findViewById(R.id.btnSubmit));
        // The first content is too short and is refused with complaint_content_hint, so the screen
        // stays open for a second try.
        assertNotNull("fewer than 10 characters are refused", TestAccounts.awaitDialog(complaint.getString(R.string.complaint_content_hint)));

        // nanoTime makes the text unique, so keptReport finds this report and not an older one.
        String text = "这个联系人一直发广告骚扰我 " + System.nanoTime();
        content.setText(text);
        TestAccounts.click(complaint.findViewById(R.id.btnSubmit));
        TestAccounts.confirm(complaint.getString(R.string.complaint_succeed));
        assertNotNull(TestAccounts.await(() -> complaint.isFinishing() ? Boolean.TRUE : null));
        com.alibaba.fastjson.JSONObject kept = ComplaintActivityTest.keptReport(text);
        assertNotNull("the mall keeps the complaint", kept);
        // The assertions fix the friend's jid as the report's userId and mine as its targetId.
        assertEquals(friend.getJid(), kept.getString("userId"));
        assertEquals(me.getJid(), kept.getString("targetId"));
        assertEquals(phone, kept.getString("phone"));
    }
}

/*
 * Writes rows through UserUtil, RosterUtil, ChatUtil and VASUtil and reads them back from the
 * local database under Robolectric. The @Before step empties all four tables so each test sees
 * only its own rows. The builders make a user on one fixed host with ports 5222, 7777 and 9090, a
 * contact row with the columns a roster entry needs, and a chat with a chosen direction and
 * delivery value.
 */
package com.example.bean.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.example.bean.Chat;
import com.example.bean.Roster;
import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.bean.ValueAddedService;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DAOs write a user, a roster and a chat row into the local database and read them back. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    /**
     * One host for every row, so the jid and "host@5222" keys match across the DAOs.
     */
    private static final String HOST = "203.0.113.10";

    @Before
    public void emptyTables() {
        // the helper is a process-wide singleton, so rows of an earlier test are still there
        UserUtil.deleteAllUsers();
        RosterUtil.deleteAllRosters();
        ChatUtil.deleteAllChats(false);
        VASUtil.deleteAll();
    }

    private static User user(String name, boolean main) {
        User user = new User(name, "secret", new ServerInfo(HOST, 5222, 7777, 9090));
        // The main-server flag is stored with the user; savesAndReadsAUser reads it back as true.
        user.setIsMainServer(main);
        return user;
    }

    private static ContentValues roster(String jid, String nick) {
        // the row CloudChatConnection.buildRosterValues writes for a contact
        ContentValues cv = new ContentValues();
        cv.put("jid", jid);
        cv.put("nick_name", nick);
        cv.put("jid_and_port", jid + "@5222");
        cv.put("owner_jid", "alice@" + HOST);
        cv.put("Subscription", "both");
        cv.put("p5222", 5222);
        cv.put("remind", 0);
        // startchat holds the nickname's index letter, "B" for "Bob", which savesAndReadsARoster
        // checks.
        cv.put("startchat", app.db.syt.PinyinUtil.getIndexLetter(nick));
        return cv;
    }

    private static Chat chat(String id, String jid, int direction, int delivery) {
        // Direction and delivery are passed in so the read-marking test can save one row with
        // direction 0 and one with direction 1.
        return new Chat(id, 0, jid, jid, "alice@" + HOST, "hello", direction, 5222, 1000L, 0, delivery);
    }

    @Test
    public void savesAndReadsAUser() {
        // A positive result means the insert was accepted.
        assertTrue(UserUtil.saveUserInfoToDB(user("alice", true)) > 0);

        // Users are looked up by host and the 5222 port, not by name.
        User read = UserUtil.getUser(HOST, 5222);
        assertEquals("alice@" + HOST, read.getJid());
        assertEquals("secret", read.getPassword());
        assertTrue(read.isMainServer());
        // an unnamed main server is shown under the main-server label; no server user limit yet
        assertEquals("主服务器", read.getServerInfo().getServerName());
        assertEquals(-1, UserUtil.getMaxUserSize(HOST + "@5222"));
    }

    @Test
    public void deletedUsersAreNotNormalUsers() {
        User gone = user("bob", false);
        gone.setDeleted(true);
        UserUtil.saveUserInfoToDB(gone);
        UserUtil.saveUserInfoToDB(new User("carol", "pw", new ServerInfo("198.51.100.7", 5222, 7777, 9090)));

        // bob's deleted flag keeps him out; carol, on another host, is the only normal user, so
        // the list is filtered by that flag and not by server.
        List<User> normal = UserUtil.getNormalUserInfoFromDB();
        assertEquals(1, normal.size());
        assertEquals("carol", normal.get(0).getUserName());
    }

    @Test
    public void savesAndReadsARoster() {
        assertTrue(RosterUtil.save(roster("bob@" + HOST, "Bob")) > 0);

        // Roster rows are keyed by contact jid and port.
        Roster read = RosterUtil.getRoster("bob@" + HOST, 5222);
        assertEquals("Bob", read.getNickName());
        assertEquals("B", read.getStartChat());
        assertEquals("Bob", RosterUtil.getRosterShowName("bob@" + HOST, 5222));
    }

    @Test
    public void aliasDecidesNameAndIndexLetterAndBlacklistIsKept() {
        RosterUtil.save(roster("bob@" + HOST, "Bob"));
        RosterUtil.save(roster("amy@" + HOST, "Amy"));
        // The alias replaces the shown name and also the index letter: "张三" gives "Z", so bob
        // sorts after amy.
        RosterUtil.updateAlias("bob@" + HOST, 5222, "张三");
        RosterUtil.updateBlacklist("amy@" + HOST, 5222, true);

        assertEquals("张三", RosterUtil.getRosterShowName("bob@" + HOST, 5222));
        List<Roster> rosters = RosterUtil.getRosters("alice@" + HOST, 5222);
        assertEquals("amy@" + HOST, rosters.get(0).getJid());
        assertEquals("Z", rosters.get(1).getStartChat());
        // The blacklist holds only amy; bob's alias change leaves his blacklist state unchanged.
        assertEquals(Arrays.asList("amy@" + HOST), RosterUtil.getBlacklist("alice@" + HOST, 5222));
    }

    @Test
    public void savesAndReadsAChat() {
        // true means the row was stored; on reading, getJidAndPort joins the jid and the port, as
        // asserted below.
        assertTrue(ChatUtil.saveMessageInfoToDB(chat("m1", "bob@" + HOST, 0, 0)));

        Chat read = ChatUtil.getChatByPackageId("m1");
        assertEquals("hello", read.getContent());
        assertEquals("bob@" + HOST + "@5222", read.getJidAndPort());
        assertEquals(0, read.getFileProgress());
    }

    @Test
    public void readingMarksOnlyReceivedMessagesAndRevokeKeepsTheRow() {
        String peer = "bob@" + HOST + "@5222";
        ChatUtil.saveMessageInfoToDB(chat("in", "bob@" + HOST, 0, 0));
        ChatUtil.saveMessageInfoToDB(chat("out", "bob@" + HOST, 1, 0));
        // Both rows start out unread, whatever their direction.
        assertEquals(2, ChatUtil.getUnReadMessageCount(peer));

        // Only one of the two rows is marked read, and the count drops from 2 to 1, so the marking
        // depends on the row's direction.
        assertEquals(1, ChatUtil.updateChatAllToRead(peer));
        assertEquals(1, ChatUtil.getUnReadMessageCount(peer));

        // Revoking keeps the row and sets its send status to 161; an unknown id reads as null
        // rather than throwing.
        ChatUtil.revocationMessage(ChatUtil.getChatByPackageId("in"));
        assertEquals(161, ChatUtil.getChatByPackageId("in").getSendStatus());
        assertNull(ChatUtil.getChatByPackageId("gone"));
    }

    @Test
    public void fileQuotaIsReadPerServerAndADuplicateRowIsRefused() {
        String server = HOST + "@5222";
        // One call stores several service rows under one server key; the C02 row is read back as a
        // FileVAS with a max length of 20.
        VASUtil.saveVas(server, ValueAddedService.newValueAddedService("C02", 20, 0L),
                ValueAddedService.newValueAddedService("C03", 60, 0L));

        ValueAddedService.FileVAS file = (ValueAddedService.FileVAS) VASUtil.getVas(server, "C02");
        assertEquals(20, file.getMaxLength());
        // Quotas are per server key: another host has none.
        assertNull(VASUtil.getVas("198.51.100.7@5222", "C02"));

        // A second C02 row for the same server is stored next to the first, not merged, so the
        // next read refuses with IllegalArgumentException.
        VASUtil.saveVas(server, ValueAddedService.newValueAddedService("C02", 30, 0L));
        try {
            VASUtil.getVas(server, "C02");
            org.junit.Assert.fail("two quota rows of one type must not be read as one");
        } catch (IllegalArgumentException expected) {
        }
    }
}

/*
 * Exercises SessionPresenter's three clears against stored chats: clearing one server's chats by
 * server id, clearing all records, and resetting the client. Each test stores chats, calls one
 * presenter method, reads the result flag from a ToggleView probe, and then checks which rows and
 * accounts remain.
 */
package app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.bean.Chat;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.UserUtil;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.chat.view.ToggleView;
import app.mvp.presenter.SessionPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ClearActivity's three clears through its presenter (SessionPresenter → ConnectionPresenter). */
@RunWith(RobolectricTestRunner.class)
public class ConnectionPresenterTest {

    /**
     * Stores one incoming chat with the peer in both sender fields, the owner's jid and the port.
     * The nanoTime in the id keeps each row distinct.
     */
    private static void chat(String owner, String peer, int port, String text) {
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), false, peer, peer, owner, text, 0, port,
                System.currentTimeMillis(), 0, 0));
    }

    /**
     * Builds a new presenter for each call, all attached to the same probe, so callbacks from
     * every call land in one queue that is read in order.
     */
    private static SessionPresenter presenter(TestAccounts.Probe<ToggleView> probe) {
        SessionPresenter presenter = new SessionPresenter();
        presenter.attachView(probe.view);
        return presenter;
    }

    /** Clearing one server's messages empties that account's rows in Chats and leaves another server's. */
    @Test
    public void clearingOneServerEmptiesOnlyItsChats() throws Exception {
        User user = TestAccounts.newUser("clear");
        SxtService service = TestAccounts.loggedIn(user);
        chat(user.getJid(), "peer@localhost", 5222, "on this server");
        chat("someone@other.example", "friend@other.example", 5223, "on another server");
        TestAccounts.Probe<ToggleView> probe = new TestAccounts.Probe<>(ToggleView.class, service);

        // connectTo clears only the given server's chats: the row on port 5222 goes, the row on
        // 5223 stays, and the session is kept.
        presenter(probe).connectTo(user.getServerInfo().getServerId());
        assertEquals(Boolean.TRUE, probe.next("setEnabledState")[0]);
        assertNull(ChatUtil.getLastChat("peer@localhost", 5222));
        assertEquals("on another server", ChatUtil.getLastChat("friend@other.example", 5223).getContent());
        assertTrue(service.getChatSession(user.getServerInfo().getServerId()).isLogined());

        // a server without a logged-in account is not cleared
        presenter(probe).connectTo("other.example@5223");
        // No account is logged in for other.example on port 5223, so this clear reports FALSE and
        // that server's chat remains.
        assertEquals(Boolean.FALSE, probe.next("setEnabledState")[0]);
        assertNotNull(ChatUtil.getLastChat("friend@other.example", 5223));
    }

    /** Clearing the records deletes every chat here and keeps the accounts; resetting drops the accounts too. */
    @Test
    public void clearingRecordsThenResettingTheClient() throws Exception {
        User user = TestAccounts.newUser("reset");
        SxtService service = TestAccounts.loggedIn(user);
        UserUtil.saveUserInfoToDB(user);
        chat(user.getJid(), "peer@localhost", 5222, "a record");
        TestAccounts.Probe<ToggleView> probe = new TestAccounts.Probe<>(ToggleView.class, service);

        // connect clears every chat but keeps the stored accounts. disconnect below resets the
        // client and empties both the accounts and the friend list.
        presenter(probe).connect();
        assertEquals(Boolean.TRUE, probe.next("setHidden")[0]);
        assertNull(ChatUtil.getLastChat("peer@localhost", 5222));
        assertNotNull(UserUtil.getUser(user.getServerInfo().getServerId()));

        presenter(probe).disconnect();
        assertEquals(Boolean.TRUE, probe.next("setChecked")[0]);
        assertTrue(UserUtil.getAllUserInfoFromDB().isEmpty());
        assertTrue(service.getFriends().isEmpty());
    }
}

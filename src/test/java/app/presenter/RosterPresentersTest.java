package app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.bean.Chat;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.chat.view.AuditView;
import app.chat.view.RoomSettingsView;
import app.mvp.presenter.AuditPresenter;
import app.mvp.presenter.RosterPresenter;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RosterInfoActivity's contact actions (RosterPresenter) and SearchRosterActivity's user search (AuditPresenter). */
@RunWith(RobolectricTestRunner.class)
public class RosterPresentersTest {

    private static Roster roster(User owner, User contact) {
        Roster roster = new Roster();
        roster.setJid(contact.getJid());
        roster.setOwnerJid(owner.getJid());
        roster.setPort(5222);
        return roster;
    }

    private static RosterPresenter presenter(TestAccounts.Probe<RoomSettingsView> probe) {
        RosterPresenter presenter = new RosterPresenter();
        presenter.attachView(probe.view);
        return presenter;
    }

    @Test
    public void blacklistThenDeleteTheFriend() throws Exception {
        User a = TestAccounts.newUser("a"), b = TestAccounts.newUser("b");
        SxtService serviceA = TestAccounts.loggedIn(a), serviceB = TestAccounts.loggedIn(b);
        String serverId = a.getServerInfo().getServerId();
        TestAccounts.befriend(serviceA, a, serviceB, b);
        TestAccounts.Probe<RoomSettingsView> probe = new TestAccounts.Probe<>(RoomSettingsView.class, serviceA);

        presenter(probe).removeContact(roster(a, b), true);
        assertEquals(Boolean.TRUE, probe.next("setCanEdit")[0]);
        serviceA.refreshCloud(serverId); // asks the server for the account's information, its block list included
        assertTrue(serviceA.getChatSession(serverId).getBlackList().contains(b.getJid()));
        presenter(probe).removeContact(roster(a, b), false);
        assertEquals(Boolean.TRUE, probe.next("setCanEdit")[0]);
        serviceA.refreshCloud(serverId);
        assertTrue(serviceA.getChatSession(serverId).getBlackList().isEmpty());

        presenter(probe).updateContact(roster(a, b), false);
        assertEquals(Boolean.TRUE, probe.next("setHasPassword")[0]);
        assertNotNull(TestAccounts.await(() -> serviceA.isRosterExists(serverId, b.getJid()) ? null : Boolean.TRUE));
    }

    @Test
    public void clearingTheHistoryClearsItOnBothSides() throws Exception {
        User a = TestAccounts.newUser("a"), b = TestAccounts.newUser("b");
        SxtService serviceA = TestAccounts.loggedIn(a);
        TestAccounts.loggedIn(b);
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), false, b.getJid(), a.getJid(), a.getJid(),
                "from a", 1, 5222, System.currentTimeMillis(), 0, 0));
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), false, a.getJid(), a.getJid(), b.getJid(),
                "to b", 0, 5222, System.currentTimeMillis(), 0, 0));
        TestAccounts.Probe<RoomSettingsView> probe = new TestAccounts.Probe<>(RoomSettingsView.class, serviceA);

        presenter(probe).addContact(roster(a, b));
        assertEquals(Boolean.TRUE, probe.next("setAllowMembers")[0]);
        assertNull(ChatUtil.getLastChat(b.getJid(), 5222));
        // b's copy (its rows with a) goes when b's session gets the control message
        assertNotNull(TestAccounts.await(() -> ChatUtil.getLastChat(a.getJid(), 5222) == null ? Boolean.TRUE : null));
    }

    @Test
    public void searchingAUserByName() throws Exception {
        User a = TestAccounts.newUser("a"), b = TestAccounts.newUser("b");
        SxtService serviceA = TestAccounts.loggedIn(a);
        TestAccounts.loggedIn(b);
        String serverId = a.getServerInfo().getServerId();
        TestAccounts.Probe<AuditView> probe = new TestAccounts.Probe<>(AuditView.class, serviceA);
        AuditPresenter presenter = new AuditPresenter();
        presenter.attachView(probe.view);

        presenter.reportAudit(serverId, b.getUserName());
        assertEquals(Collections.singletonList(b.getUserName()), probe.next("showAuditList")[0]);
        presenter.reportAudit(serverId, "nobody" + System.nanoTime());
        assertEquals(Collections.emptyList(), probe.next("showAuditList")[0]);
        presenter.reportAudit("other.example@5223", b.getUserName());
        assertNull(probe.next("showAuditList")[0]);
    }
}

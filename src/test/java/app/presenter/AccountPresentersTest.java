/*
 * Drives five presenters against a live XMPP server on localhost. Each test creates and logs in a
 * fresh account through TestAccounts, attaches a probe view, calls one presenter action and reads
 * the callback the probe recorded. The outcome is then checked on the server through a separate
 * Smack connection or a vCard loaded over it. It is also checked in the local store through
 * UserUtil and in the service's chat sessions.
 */
package app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.chat.view.ChatSettingsView;
import app.chat.view.ErrorView;
import app.chat.view.NotifyView;
import app.chat.view.OptionsView;
import app.chat.view.SwitchView;
import app.mvp.presenter.ConnectionPresenter;
import app.mvp.presenter.ContactPresenter;
import app.mvp.presenter.ErrorHandlingPresenter;
import app.mvp.presenter.MessageSendPresenter;
import app.mvp.presenter.UserStatusPresenter;

import java.io.File;
import java.io.FileOutputStream;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account screens' server calls through their presenters: UpdateLoginPasswordActivity (UserStatusPresenter),
 * ServerNameActivity (MessageSendPresenter), ChatsClearSchedulerActivity (ConnectionPresenter), AccountInfoActivity
 * (ContactPresenter) and RemoteLoginActivity (ErrorHandlingPresenter).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPresentersTest {

    private static XMPPConnection connect(String name, String password) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        connection.login(name, password, "check");
        return connection;
    }

    /**
     * Loads the user's vCard over a second connection of the user's own and closes that connection
     * in finally, even when loading fails.
     */
    private static VCard vCardOf(User user) throws Exception {
        XMPPConnection peer = connect(user.getUserName(), user.getPassword());
        try {
            VCard vCard = new VCard();
            vCard.load(peer, user.getJid());
            return vCard;
        } finally {
            peer.disconnect();
        }
    }

    @Test
    public void changingTheLoginPasswordTakesEffectOnTheServer() throws Exception {
        User user = TestAccounts.newUser("pwd");
        SxtService service = TestAccounts.loggedIn(user);
        TestAccounts.Probe<NotifyView> probe = new TestAccounts.Probe<>(NotifyView.class, service);
        UserStatusPresenter presenter = new UserStatusPresenter();
        presenter.attachView(probe.view);
        presenter.sendNotice(user, "changed1");
        // The first argument of setNotifyEnabled is the success flag.
        assertEquals(Boolean.TRUE, probe.next("setNotifyEnabled")[0]);
        // This login only succeeds if the server accepted the new password; otherwise connect
        // throws and the test fails.
        connect(user.getUserName(), "changed1").disconnect();
    }

    @Test
    public void renamingTheServerAndTheNickname() throws Exception {
        User user = TestAccounts.newUser("names");
        SxtService service = TestAccounts.loggedIn(user);
        // The server id is the key both for findUserByJid and for changeName below.
        String serverId = user.getServerInfo().getServerId();
        TestAccounts.Probe<OptionsView> probe = new TestAccounts.Probe<>(OptionsView.class, service);
        MessageSendPresenter presenter = new MessageSendPresenter();
        presenter.attachView(probe.view);

        presenter.sendToUser(user, "Home server");
        assertEquals(Boolean.TRUE, probe.next("setOnlineStatus")[0]);
        assertEquals("Home server", service.findUserByJid(serverId).getServerInfo().getServerName());
        // the name is no password: the account still logs in with its own
        connect(user.getUserName(), "secret").disconnect();

        // nanoTime modulo 1000 gives a suffix from 0 to 999, so the nickname changes between runs
        // while the check below only needs the Nick prefix.
        presenter.changeName(serverId, "Nick" + System.nanoTime() % 1000);
        assertEquals(Boolean.TRUE, probe.next("setOnlineStatus")[0]);
        assertTrue(vCardOf(user).getNickName().startsWith("Nick"));
    }

    @Test
    public void autoClearSwitchKeepsTheAccountOnline() throws Exception {
        User user = TestAccounts.newUser("auto");
        SxtService service = TestAccounts.loggedIn(user);
        UserUtil.saveUserInfoToDB(user);
        TestAccounts.Probe<SwitchView> probe = new TestAccounts.Probe<>(SwitchView.class, service);
        ConnectionPresenter presenter = new ConnectionPresenter();
        presenter.attachView(probe.view);
        // Setting the star to true turns auto-clear on, which isAutoClearChats reads back by host
        // localhost and port 5222, the account's server.
        presenter.setStarred(user, true);
        assertEquals(Boolean.TRUE, probe.next("setSwitchEnabled")[0]);
        assertTrue(UserUtil.isAutoClearChats("localhost", 5222));
        presenter.setStarred(user, false);
        assertEquals(Boolean.TRUE, probe.next("setSwitchEnabled")[0]);
        // Switching auto-clear off again must not end the session: the chat session for the server
        // id still reports logged in.
        assertTrue(service.getChatSession(user.getServerInfo().getServerId()).isLogined());
    }

    @Test
    public void avatarUploadThenDeletingTheAccount() throws Exception {
        User user = TestAccounts.newUser("avatar");
        SxtService service = TestAccounts.loggedIn(user);
        UserUtil.saveUserInfoToDB(user);
        TestAccounts.Probe<ChatSettingsView> probe = new TestAccounts.Probe<>(ChatSettingsView.class, service);
        ContactPresenter presenter = new ContactPresenter();
        presenter.attachView(probe.view);
        // A 4 by 4 PNG written to a temporary file gives sendFile a real image to upload.
        File picture = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        presenter.sendFile(user, picture);
        // showAdminTools receives the upload result, and the vCard read back from the server must
        // then carry an avatar.
        assertEquals(Boolean.TRUE, probe.next("showAdminTools")[0]);
        assertNotNull(vCardOf(user).getAvatar());

        // blockUser removes the account here: afterwards neither the service's sessions nor the
        // local store hold an entry for its server id.
        presenter.blockUser(user);
        assertEquals(Boolean.TRUE, probe.next("setAllowInvite")[0]);
        assertNull(service.getChatSession(user.getServerInfo().getServerId()));
        assertNull(UserUtil.getUser(user.getServerInfo().getServerId()));
    }

    @Test
    public void loggingOutAnAccountInErrorState() throws Exception {
        User user = TestAccounts.newUser("error");
        SxtService service = TestAccounts.loggedIn(user);
        UserUtil.saveUserInfoToDB(user);
        TestAccounts.Probe<ErrorView> probe = new TestAccounts.Probe<>(ErrorView.class, service);
        ErrorHandlingPresenter presenter = new ErrorHandlingPresenter();
        presenter.attachView(probe.view);
        presenter.removeUser(user);
        // Consumes the finishLoading callback without checking its arguments; the checks below go
        // to the service and the store.
        probe.next("finishLoading");
        assertNull(service.getChatSession(user.getServerInfo().getServerId()));
        assertTrue(service.getFriends().isEmpty());
        assertNull(UserUtil.getUser(user.getServerInfo().getServerId()));
    }
}

package com.shsy.syimpro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.service.smack.SmackServiceImpl;

import app.chat.xmpp.XmppService;
import app.xmpp.error.ErrorCodes;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;

import com.example.bean.Chat;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.view.activity.impl.MainActivity;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The chat service starts and the screens' binder hands it out; with stubs/start-servers running, a
 * new account registers on the XMPP stand-in and logs in (PROTOCOL.md: domain localhost, port 5222).
 * Waits in src/test/pending until SmackServiceImpl's closure (SyimApp) is in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class SxtServiceTest {
    private static User newUser() {
        ServerInfo info = new ServerInfo("localhost", 5222, 7777, 9090);
        info.setKey("sxt-local-1,test");
        return new User("svc" + System.nanoTime(), "secret", info);
    }

    @Test
    public void startsAndBindsThroughLocalBinder() {
        ServiceController<SxtService> controller = Robolectric.buildService(SxtService.class).create().startCommand(0, 1);
        SmackServiceImpl.LocalBinder binder = (SmackServiceImpl.LocalBinder) controller.get().onBind(new Intent());
        assertSame(controller.get(), binder.getService());
    }

    @Test
    public void newAccountRegistersAndLogsIn() {
        SxtService service = Robolectric.buildService(SxtService.class).create().get();
        User user = newUser();
        int success = ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS);
        XMPPError registered = service.register(user, false, null);
        assertEquals(success, registered.getCode());
        XMPPError loggedIn = service.login(user);
        assertEquals(success, loggedIn.getCode());
        assertEquals(user.getUserName(), service.getChatSession(user.getServerInfo().getServerId()).getCurrentUser().getUserName());
    }

    /** A text sent while the sender's server is not logged in waits in OfflineMessageSender and goes out at login. */
    @Test
    public void messageQueuedOfflineIsSentAfterLogin() throws Exception {
        SxtService service = Robolectric.buildService(SxtService.class).create().get();
        User sender = newUser();
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS), service.register(sender, false, null).getCode());

        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection peer = new XMPPConnection(config);
        peer.connect();
        String peerName = "peer" + System.nanoTime();
        peer.getAccountManager().createAccount(peerName, "secret", new HashMap<String, String>());
        peer.login(peerName, "secret", "test");
        PacketCollector inbox = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        try {
            String serverId = sender.getServerInfo().getServerId();
            assertFalse(service.sendTextMessage(serverId, peerName + "@localhost", "hello from offline", false, null));
            assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS), service.login(sender).getCode());
            Message received = (Message) inbox.nextResult(10000);
            assertNotNull(received);
            // bodies travel enciphered; the app reads them back with CipherUtil.decrypt
            assertEquals("hello from offline", app.util.CipherUtil.decrypt(received.getBody()));
        } finally {
            peer.disconnect();
        }
    }

    private static SxtService loggedIn(User user) {
        SxtService service = Robolectric.buildService(SxtService.class).create().get();
        int success = ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS);
        assertEquals(success, service.register(user, false, null).getCode());
        assertEquals(success, service.login(user).getCode());
        return service;
    }

    private static <T> T await(Callable<T> probe) throws Exception {
        for (int i = 0; i < 100; i++) {
            T value = probe.call();
            if (value != null) {
                return value;
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return null;
    }

    /** The received text is stored as an incoming row of the sender's conversation. */
    private static Chat awaitIncoming(final String fromJid, final String text) throws Exception {
        return await(new Callable<Chat>() {
            @Override
            public Chat call() {
                Chat last = ChatUtil.getLastChat(fromJid, 5222);
                return last != null && text.equals(last.getContent()) && last.getDirection() == 0 ? last : null;
            }
        });
    }

    /** Two accounts on one server exchange a text both ways; each arrives as a row in Chats. */
    @Test
    public void twoAccountsExchangeMessagesStoredInChats() throws Exception {
        User a = newUser(), b = newUser();
        SxtService serviceA = loggedIn(a), serviceB = loggedIn(b);
        String serverId = a.getServerInfo().getServerId();
        assertTrue(serviceA.sendTextMessage(serverId, b.getJid(), "hello b", false, null));
        assertNotNull(awaitIncoming(a.getJid(), "hello b"));
        assertTrue(serviceB.sendTextMessage(serverId, a.getJid(), "hello a", false, null));
        assertNotNull(awaitIncoming(b.getJid(), "hello a"));
    }

    /** After b accepts a's friend request, a's roster (its rows in the Roster table) holds b. */
    @Test
    public void acceptedFriendRequestShowsInRoster() throws Exception {
        final User a = newUser(), b = newUser();
        SxtService serviceA = loggedIn(a), serviceB = loggedIn(b);
        String serverId = a.getServerInfo().getServerId();
        // addFriend adds the roster entry and sends the subscription request
        assertTrue(serviceA.addFriend(serverId, b.getJid()));
        // b accepts a request that has reached it (b keeps it as a pending audit until b answers): an approval sent
        // before the request is kept by the server as a pre-approval, a roster item with subscription none, and
        // b's session reads its next update as "a deleted me" (CloudChatConnection.handleDeletedByFriend)
        assertNotNull(await(new Callable<Object>() {
            @Override
            public Object call() {
                return com.example.bean.Utils.AuditUtil.hasUnaudited(b.getJid(), a.getJid(), 5222, 0) ? b : null;
            }
        }));
        assertFalse("a request is not a friendship yet", serviceB.isRosterExists(serverId, a.getJid()));
        assertTrue(serviceB.acceptFriendRequest(serverId, a.getJid()));
        assertNotNull(await(new Callable<Object>() {
            @Override
            public Object call() {
                int port = a.getServerInfo().getP5222();
                java.util.List<String> jids = RosterUtil.getRosterJid(RosterUtil.getRosters(a.getJid(), port));
                return jids != null && jids.contains(b.getJid()) ? port : null;
            }
        }));
    }

    /**
     * A stored account whose server (one the center does not list) refuses connections is retried by one background
     * login every 5 s: the user leaving the app and coming back just after the first failure (SyimApp resets the
     * sessions, then asks for a login) starts no second retry loop for that server.
     */
    @Test
    public void aRefusingServerIsRetriedByOneBackgroundLogin() throws Exception {
        int refusing;
        try (ServerSocket free = new ServerSocket(0)) {
            refusing = free.getLocalPort();
        }
        ServerInfo info = new ServerInfo("localhost", refusing, 7777, 9090);
        info.setKey("sxt-down,test");
        UserUtil.deleteAllUsers();
        UserUtil.saveUserInfoToDB(new User("down" + System.nanoTime(), "secret", info));
        SxtService service = AndroidHost.provideService(SxtService.class);
        Mall.logIn(service, Mall.newPhone());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        service.loadStoredUsers(); // the device's accounts are loaded, as at start
        assertNotNull("the first login failed", Mall.await(() -> service.getChatSession(info.getServerId()) != null
                && !service.getChatSession(info.getServerId()).isReconnecting() ? true : null));
        main.pause().stop(); // the user leaves the app
        int failed = service.getChatSession(info.getServerId()).getConnectionFailedCount();
        main.restart().resume(); // and comes back
        for (int i = 0; i < 24; i++) { // twelve seconds of the app's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        assertEquals("one attempt each 5 s", failed + 2, service.getChatSession(info.getServerId()).getConnectionFailedCount());
    }

    /** The stored accounts reloaded while one's connection is down: the new session logs in and the old one stops for good. */
    @Test
    public void aReloadStopsTheSessionItReplaces() throws Exception {
        UserUtil.deleteAllUsers();
        SxtService service = AndroidHost.provideService(SxtService.class);
        Mall.logIn(service, Mall.newPhone());
        User account = TestAccounts.newUser("reload");
        TestAccounts.loggedIn(service, account);
        UserUtil.saveUserInfoToDB(account);
        String serverId = account.getServerInfo().getServerId();
        XmppService old = service.getChatSession(serverId);
        old.closeConnection(); // the connection drops; the session is to log in again
        assertTrue(old.isReconnecting());

        service.loadStoredUsers();
        assertNotNull("a new session logs in", Mall.await(() -> service.getChatSession(serverId) != old
                && service.getChatSession(serverId).isLogined() ? true : null));
        assertFalse("the replaced session logs in no more", old.isReconnecting());
    }
}

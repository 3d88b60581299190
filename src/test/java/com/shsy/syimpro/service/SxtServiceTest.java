package com.shsy.syimpro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.service.smack.SmackServiceImpl;

import app.xmpp.error.ErrorCodes;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;

import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        // addFriendRequest is the joined name of register(User, isAdmin, inviteCode)
        XMPPError registered = service.addFriendRequest(user, false, null);
        assertEquals(success, registered.getCode());
        // removeFriendRequest is the joined name of login(User)
        XMPPError loggedIn = service.removeFriendRequest(user);
        assertEquals(success, loggedIn.getCode());
        assertEquals(user.getUserName(), service.getChatSession(user.getServerInfo().getServerId()).getCurrentUser().getUserName());
    }

    /** A text sent while the sender's server is not logged in waits in OfflineMessageSender and goes out at login. */
    @Test
    public void messageQueuedOfflineIsSentAfterLogin() throws Exception {
        SxtService service = Robolectric.buildService(SxtService.class).create().get();
        User sender = newUser();
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS), service.addFriendRequest(sender, false, null).getCode());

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
            assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS), service.removeFriendRequest(sender).getCode());
            Message received = (Message) inbox.nextResult(10000);
            assertNotNull(received);
            // bodies travel enciphered; the app reads them back with CipherUtil.encrypt (its names are swapped)
            assertEquals("hello from offline", app.util.CipherUtil.encrypt(received.getBody()));
        } finally {
            peer.disconnect();
        }
    }
}

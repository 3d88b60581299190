package org.jivesoftware.smackx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.LoginResult;
import org.jivesoftware.smackx.packet.MimeType;
import org.jivesoftware.smackx.packet.TestrrIQ;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Through the prosody stand-in (stubs/start-servers): a message sent with a receipt request reaches the peer
 * with its mime_type, the peer's manager answers, and the sender hears the receipt for that message's id;
 * the group and admin queries come back as the app's packets.
 */
public class StandInRoundTripTest {
    private XMPPConnection alice, bob;

    /** stubs/start-servers is idempotent: it leaves running stand-ins alone. */
    @BeforeClass
    public static void startServers() throws Exception {
        assertEquals(0, new ProcessBuilder("stubs/start-servers").inheritIO().start().waitFor());
    }

    private static XMPPConnection account(String name) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        try {
            connection.getAccountManager().createAccount(name, "secret", new HashMap<String, String>());
        } catch (Exception alreadyThere) {
            // an earlier run registered it
        }
        connection.login(name, "secret", "test");
        return connection;
    }

    @After
    public void close() {
        for (XMPPConnection connection : new XMPPConnection[]{alice, bob}) {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Test
    public void receiptComesBackForTheSentMessage() throws Exception {
        String suffix = Long.toString(System.nanoTime() % 100000);
        alice = account("rcpta" + suffix);
        bob = account("rcptb" + suffix);
        DeliveryReceiptManager.getInstanceFor(bob).setAutoReceiptsEnabled(true);
        final BlockingQueue<String> receipts = new ArrayBlockingQueue<String>(1);
        final BlockingQueue<String> mimeTypes = new ArrayBlockingQueue<String>(1);
        DeliveryReceiptManager.getInstanceFor(alice).addReceiptReceivedListener(new DeliveryReceiptManager.ReceiptReceivedListener() {
            public void onReceiptReceived(String fromJid, String toJid, String receiptId, Packet receipt) {
                receipts.offer(receiptId);
            }
        });
        bob.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                mimeTypes.offer(String.valueOf(MimeType.get(packet)));
            }
        }, new MessageTypeFilter(Message.Type.chat));

        Message message = new Message("rcptb" + suffix + "@localhost", Message.Type.chat);
        message.setBody("hello");
        MimeType.set(message, "inform/cloud");
        DeliveryReceiptManager.addDeliveryReceiptRequest(message);
        alice.sendPacket(message);

        assertEquals("inform/cloud", mimeTypes.poll(10, TimeUnit.SECONDS));
        assertEquals(message.getPacketID(), receipts.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void groupReplyNamesTheServerAndAPlainAccountIsNoAdmin() throws Exception {
        alice = account("grpa" + Long.toString(System.nanoTime() % 100000));
        TestrrIQ request = new TestrrIQ();
        request.setUser(alice.getUser());
        PacketCollector collector = alice.createPacketCollector(new PacketIDFilter(request.getPacketID()));
        alice.sendPacket(request);
        IQ reply = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        assertEquals("sxt-local-1", ((TestrrIQ) reply).getImei());
        assertFalse(LoginResult.isAdmin(alice));
    }
}

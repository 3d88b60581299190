package org.jivesoftware.smackx.receipts;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for Smack's XEP-0184 DeliveryReceiptManager (org.jivesoftware.smackx.receipts, added to Smack
 * after 3.2.1): marks messages with a receipt request, answers requests it receives when auto receipts
 * are on, and tells listeners of the receipts that come back.
 */
public class DeliveryReceiptManager implements PacketListener {
    public static final String NAMESPACE = "urn:xmpp:receipts";
    private static final Map<Connection, DeliveryReceiptManager> instances = new WeakHashMap<Connection, DeliveryReceiptManager>();

    static {
        ProviderManager.getInstance().addExtensionProvider("received", NAMESPACE, new PacketExtensionProvider() {
            public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
                return new Receipt("received", parser.getAttributeValue("", "id"));
            }
        });
    }

    private final Connection connection;
    private final CopyOnWriteArraySet<ReceiptReceivedListener> listeners = new CopyOnWriteArraySet<ReceiptReceivedListener>();
    private volatile boolean autoReceipts;

    private DeliveryReceiptManager(Connection connection) {
        this.connection = connection;
        // Only the packet listener is registered here, whereas Smack's DeliveryReceiptManager also
        // adds urn:xmpp:receipts as a feature of the connection's ServiceDiscoveryManager; with
        // this stub nothing is announced, so a peer that asks which features this client supports
        // is not told it handles receipts.
        connection.addPacketListener(this, new PacketExtensionFilter(NAMESPACE));
    }

    public static synchronized DeliveryReceiptManager getInstanceFor(Connection connection) {
        DeliveryReceiptManager manager = instances.get(connection);
        if (manager == null) {
            manager = new DeliveryReceiptManager(connection);
            instances.put(connection, manager);
        }
        return manager;
    }

    /** Adds {@code <request xmlns="urn:xmpp:receipts"/>} to the message. */
    public static void addDeliveryReceiptRequest(Message message) {
        message.addExtension(new Receipt("request", null));
    }

    public void setAutoReceiptsEnabled(boolean enabled) {
        autoReceipts = enabled;
    }

    public void addReceiptReceivedListener(ReceiptReceivedListener listener) {
        listeners.add(listener);
    }

    public void removeReceiptReceivedListener(ReceiptReceivedListener listener) {
        listeners.remove(listener);
    }

    public void processPacket(Packet packet) {
        PacketExtension received = packet.getExtension("received", NAMESPACE);
        if (received instanceof Receipt) {
            for (ReceiptReceivedListener listener : listeners) {
                listener.onReceiptReceived(packet.getFrom(), packet.getTo(), ((Receipt) received).id, packet);
            }
        }
        if (autoReceipts && packet.getExtension("request", NAMESPACE) != null) {
            Message ack = new Message(packet.getFrom(), Message.Type.normal);
            ack.addExtension(new Receipt("received", packet.getPacketID()));
            connection.sendPacket(ack);
        }
    }

    public interface ReceiptReceivedListener {
        void onReceiptReceived(String fromJid, String toJid, String receiptId, Packet receipt);
    }

    /** {@code <request/>} or {@code <received id="..."/>}. */
    static class Receipt implements PacketExtension {
        private final String element;
        private final String id;

        Receipt(String element, String id) {
            this.element = element;
            this.id = id;
        }

        public String getElementName() {
            return element;
        }

        public String getNamespace() {
            return NAMESPACE;
        }

        public String toXML() {
            return "<" + element + " xmlns=\"" + NAMESPACE + "\"" + (id == null ? "" : " id=\"" + id + "\"") + "/>";
        }
    }
}

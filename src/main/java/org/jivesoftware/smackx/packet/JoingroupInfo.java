package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Group IQ whose payload is the raw body text, sent unescaped inside the group element; body
 * defaults to "1".
 */
public class JoingroupInfo extends IQ {
    public static final String NAMESPACE = "com:im:group";
    private String body = "1";

    public JoingroupInfo() {
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Sends this IQ as a GET and blocks until the matching reply or the configured reply timeout;
     * returns the reply (a TestrrIQ, whose glist names the rooms the account belongs to).
     */
    public IQ doLoad(Connection conn, String userToken) throws XMPPException {
        this.setType(Type.GET);
        // The collector is registered before sending so a fast reply with this packet ID is not
        // missed.
        PacketFilter resultFilter = new PacketIDFilter(this.getPacketID());
        PacketCollector collector = conn.createPacketCollector(resultFilter);
        conn.sendPacket(this);
        IQ response = (IQ)collector.nextResult((long)SmackConfiguration.getPacketReplyTimeout());
        // Cancelled before inspecting the reply so the collector is released on every path,
        // including the throws below.
        collector.cancel();
        if (response == null) {
            // A null result means the timeout elapsed with no matching packet.
            throw new XMPPException("No response from the server.");
        } else if (response.getType() == Type.ERROR) {
            throw new XMPPException(response.getError());
        }
        return response;
    }
    public String getChildElementXML() {
        return "<" + this.getElementName() + " xmlns=\"" + this.getNamespace() + "\">" + this.getBody() + "</" + this.getElementName() + ">";
    }

    public String getNamespace() {
        return "com:im:group";
    }

    public String getElementName() {
        return "group";
    }

    public JoingroupInfo(JoingroupInfo info) {
        // Smack 3.2.1's IQ has no copy constructor: the IQ's own fields are copied here.
        setType(info.getType());
        setTo(info.getTo());
        setFrom(info.getFrom());
        setPacketID(info.getPacketID());
        setError(info.getError());
        setBody(info.getBody());
    }
}

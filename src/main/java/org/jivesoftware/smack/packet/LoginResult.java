/*
 * Asks the server whether the logged-in account is an admin. One IQ type serves as both the
 * request and, through its provider, the parsed reply: isAdmin sends an instance with flag 0,
 * waits for the reply with the same packet ID, and reads the flag from it.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class LoginResult extends IQ {
    /**
     * Only the value 1 counts as admin; any other number, including the default 0, reads as not
     * admin.
     */
    private int isAdmin = 0;

    public LoginResult(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getIsAdmin() {
        return this.isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    @Override
    public String getChildElementXML() {
        return "<isAdmin>" + this.isAdmin + "</isAdmin>";
    }

    /**
     * Asks the server for the logged-in account's admin flag (the patched Smack's AccountManager.isAdmin()).
     */
    public static boolean isAdmin(Connection connection) throws XMPPException {
        LoginResult request = new LoginResult(0);
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
        connection.sendPacket(request);
        IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        // The collector is cancelled before the reply is checked, so neither the timeout path nor
        // the error path leaves it registered.
        collector.cancel();
        if (response == null) {
            throw new XMPPException("No response from the server.");
        } else if (response.getType() == Type.ERROR) {
            throw new XMPPException(response.getError());
        }
        // A non-error reply that the provider did not turn into a LoginResult yields false rather
        // than an exception.
        return response instanceof LoginResult && ((LoginResult) response).getIsAdmin() == 1;
    }

    /** Reads the reply's bare {@code <isAdmin>n</isAdmin>}. */
    public static class Provider implements IQProvider {
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            return new LoginResult(Integer.parseInt(parser.nextText().trim()));
        }
    }
}

/*
 * An available presence whose toXML always writes a bare presence element holding only an empty
 * vcard-temp:x:update "x" child. Anything else set on the packet is left out of that output.
 */
package app.vcard.packet;

import org.jivesoftware.smack.packet.Presence;

public class VcardUpdatePresence extends Presence {
	
	
    public VcardUpdatePresence() {
        super(Presence.Type.available);
    }

	@Override
	public String toXML() {
		StringBuilder buf=new StringBuilder();
		buf.append("<presence>");
		buf.append("<").append("x").append(" xmlns=\"").append("vcard-temp:x:update").append("\"/>");
		buf.append("</presence>");
		return buf.toString();
	}
}

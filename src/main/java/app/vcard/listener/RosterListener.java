/*
 * Base class for listeners that react to vCard update notices. processPacket skips any packet that
 * is not a Presence; when a presence carries the vcard-temp:x:update extension, it passes the
 * sender to onVcardUpdate. getFilter creates one shared filter for that extension on first call
 * and returns it afterwards.
 */
package app.vcard.listener;

import app.vcard.filter.VcardUpdateFilter;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public abstract class RosterListener implements PacketListener {
	
	private static VcardUpdateFilter filter;
	
	
	public static VcardUpdateFilter getFilter() {
		if(filter==null){
			filter=new VcardUpdateFilter();
		}
		return filter;
	}
	
	
	@Override
	public void processPacket(Packet packet) {
		if (!(packet instanceof Presence)) {
			return;
		}
		
		Presence presence = (Presence) packet;
		if (presence.getExtension("x", "vcard-temp:x:update") != null) {
			onVcardUpdate(presence.getFrom());
		}
	}
	
	protected abstract void onVcardUpdate(String jid);

}

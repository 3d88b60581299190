package org.jivesoftware.smack;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * Adapter that stubs out the single-argument RosterListener callbacks so subclasses only implement
 * the overloads that also receive the triggering packet.
 * Smack 3.2.1's Roster calls only the one-argument forms: they pass on here with the roster packet the
 * change came from. Roster packets are seen first through {@link #listen(Connection)} (collector filters
 * run on the reader thread, before any listener), in the order the Roster then applies them. The Roster
 * fires nothing for an item that repeats what it holds (same subscription, ask, name and groups: a
 * repeated push), so only the items that change something are waited for.
 */
public abstract class SyimRosterListener implements RosterListener, PacketFilter {
    /** Roster packets whose events are still to come, each with the users it fires for. */
    private final LinkedList<Object[]> pending = new LinkedList<Object[]>();
    private final Set<String> reported = new HashSet<String>();
    /** The item of each user as the packets seen so far leave it (what the Roster holds once it applied them). */
    private final Map<String, String> known = new HashMap<String, String>();

    /** Starts watching the connection's roster packets; call before the roster is loaded. */
    public void listen(Connection connection) {
        connection.createPacketCollector(this);
    }

    public boolean accept(Packet packet) {
        if (packet instanceof RosterPacket) {
            synchronized (pending) {
                Set<String> fires = new HashSet<String>();
                if (((RosterPacket) packet).getType() == IQ.Type.RESULT) {
                    // the whole roster: whoever it leaves out is gone
                    Set<String> listed = new HashSet<String>();
                    for (RosterPacket.Item item : ((RosterPacket) packet).getRosterItems()) {
                        listed.add(item.getUser());
                    }
                    known.keySet().retainAll(listed);
                }
                for (RosterPacket.Item item : ((RosterPacket) packet).getRosterItems()) {
                    String state = item.getItemType() + "|" + item.getItemStatus() + "|" + item.getName() + "|"
                            + new TreeSet<String>(item.getGroupNames());
                    if (item.getItemType() == RosterPacket.ItemType.remove) {
                        known.remove(item.getUser());
                        fires.add(item.getUser());
                    } else if (!state.equals(known.put(item.getUser(), state))) {
                        fires.add(item.getUser());
                    }
                }
                if (!fires.isEmpty()) {
                    pending.add(new Object[]{packet, fires});
                }
            }
        }
        return false;
    }

    /** The oldest pending roster packet firing for all these addresses not yet reported from it. */
    @SuppressWarnings("unchecked")
    private Packet packetOf(Collection<String> addresses) {
        synchronized (pending) {
            for (int i = 0; i < pending.size(); i++) {
                Set<String> users = new HashSet<String>((Set<String>) pending.get(i)[1]);
                if (i == 0) {
                    users.removeAll(reported);
                }
                if (users.containsAll(addresses)) {
                    if (i > 0) {
                        pending.subList(0, i).clear();
                        reported.clear();
                    }
                    reported.addAll(addresses);
                    return (Packet) pending.getFirst()[0];
                }
            }
        }
        return null;
    }

    @Override
    public void entriesAdded(Collection<String> addresses) {
        entriesAdded(addresses, packetOf(addresses));
    }

    /**
     * Called from the one-argument variant with the packet the change came from (null when it
     * cannot be told); all handling lives here.
     */
    public abstract void entriesAdded(Collection<String> addresses, Packet packet);

    @Override
    public void entriesUpdated(Collection<String> addresses) {
        entriesUpdated(addresses, packetOf(addresses));
    }

    public abstract void entriesUpdated(Collection<String> addresses, Packet packet);

    @Override
    public void entriesDeleted(Collection<String> addresses) {
        entriesDeleted(addresses, packetOf(addresses));
    }

    public abstract void entriesDeleted(Collection<String> addresses, Packet packet);

    @Override
    public void presenceChanged(Presence presence) {
        presenceChanged(presence, presence);
    }

    /**
     * Packet-carrying counterpart of presenceChanged; the packet is the presence itself.
     */
    public abstract void presenceChanged(Presence presence, Packet packet);
}

package org.jivesoftware.smack;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * Adapter that stubs out the single-argument RosterListener callbacks so subclasses only implement
 * the overloads that also receive the triggering packet.
 * Smack 3.2.1's Roster calls only the one-argument forms: they pass on here with the roster packet the
 * change came from. Roster packets are seen first through {@link #listen(Connection)} (collector filters
 * run on the reader thread, before any listener), in the order the Roster then applies them.
 */
public abstract class SyimRosterListener implements RosterListener, PacketFilter {
    private final LinkedList<RosterPacket> pending = new LinkedList<RosterPacket>();
    private final Set<String> reported = new HashSet<String>();

    /** Starts watching the connection's roster packets; call before the roster is loaded. */
    public void listen(Connection connection) {
        connection.createPacketCollector(this);
    }

    public boolean accept(Packet packet) {
        if (packet instanceof RosterPacket) {
            synchronized (pending) {
                pending.add((RosterPacket) packet);
            }
        }
        return false;
    }

    /** The oldest pending roster packet holding all these addresses not yet reported from it. */
    private Packet packetOf(Collection<String> addresses) {
        synchronized (pending) {
            for (int i = 0; i < pending.size(); i++) {
                Set<String> users = new HashSet<String>();
                for (RosterPacket.Item item : pending.get(i).getRosterItems()) {
                    users.add(item.getUser());
                }
                if (i == 0) {
                    users.removeAll(reported);
                }
                if (users.containsAll(addresses)) {
                    if (i > 0) {
                        pending.subList(0, i).clear();
                        reported.clear();
                    }
                    reported.addAll(addresses);
                    return pending.getFirst();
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

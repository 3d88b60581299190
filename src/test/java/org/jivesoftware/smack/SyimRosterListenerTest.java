package org.jivesoftware.smack;

import static org.junit.Assert.assertSame;

import java.util.Collection;
import java.util.Collections;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.Test;

/** Each one-argument roster callback reaches the two-argument form with the packet it came from. */
public class SyimRosterListenerTest {
    private Packet added, updated;

    private final SyimRosterListener listener = new SyimRosterListener() {
        public void entriesAdded(Collection<String> addresses, Packet packet) {
            added = packet;
        }

        public void entriesUpdated(Collection<String> addresses, Packet packet) {
            updated = packet;
        }

        public void entriesDeleted(Collection<String> addresses, Packet packet) {
        }

        public void presenceChanged(Presence presence, Packet packet) {
        }
    };

    private static RosterPacket push(String jid, RosterPacket.ItemType type) {
        RosterPacket packet = new RosterPacket();
        RosterPacket.Item item = new RosterPacket.Item(jid, null);
        item.setItemType(type);
        packet.addRosterItem(item);
        return packet;
    }

    @Test
    public void aSecondPushForTheSameContactIsNotTakenForTheFirst() {
        RosterPacket first = push("bob@localhost", RosterPacket.ItemType.to);
        RosterPacket second = push("bob@localhost", RosterPacket.ItemType.both);
        listener.accept(first);
        listener.accept(second);
        listener.entriesAdded(Collections.singleton("bob@localhost"));
        listener.entriesUpdated(Collections.singleton("bob@localhost"));
        assertSame(first, added);
        assertSame(second, updated);
    }

    @Test
    public void aRepeatedPushFiresNothingSoTheNextChangeGetsItsOwnPacket() {
        RosterPacket first = push("bob@localhost", RosterPacket.ItemType.from);
        RosterPacket repeated = push("bob@localhost", RosterPacket.ItemType.from);
        RosterPacket both = push("bob@localhost", RosterPacket.ItemType.both);
        listener.accept(first);
        listener.accept(repeated);
        listener.accept(both);
        listener.entriesAdded(Collections.singleton("bob@localhost"));
        listener.entriesUpdated(Collections.singleton("bob@localhost"));
        assertSame(first, added);
        assertSame(both, updated);
    }
}

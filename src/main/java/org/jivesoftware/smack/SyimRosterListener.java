package org.jivesoftware.smack;

import java.util.Collection;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Adapter that stubs out the single-argument RosterListener callbacks so subclasses only implement
 * the overloads that also receive the triggering packet.
 */
public abstract class SyimRosterListener implements RosterListener {
    @Override
    public void entriesAdded(Collection<String> addresses) {
    }

    /**
     * Called alongside or instead of the no-arg variant; the stub above does nothing, so all
     * handling must live here.
     */
    public abstract void entriesAdded(Collection<String> addresses, Packet packet);

    @Override
    public void entriesUpdated(Collection<String> addresses) {
    }

    public abstract void entriesUpdated(Collection<String> addresses, Packet packet);

    @Override
    public void entriesDeleted(Collection<String> addresses) {
    }

    public abstract void entriesDeleted(Collection<String> addresses, Packet packet);

    @Override
    public void presenceChanged(Presence presence) {
    }

    /**
     * Packet-carrying counterpart of presenceChanged; the inherited one-argument form is a no-op.
     */
    public abstract void presenceChanged(Presence presence, Packet packet);
}

/*
 * Callback told of a dissolution, with its sender and triggering packet.
 */
package org.jivesoftware.smackx.muc;

import org.jivesoftware.smack.packet.Packet;

public interface DissolutionListener {
    public void dissolution(String from, Packet packet);
}

package app.base;

import org.sfhrtc.PeerConnection;

/**
 * Peer connection settings; without given ones the defaults are used.
 */
public abstract class PeerConnectionBase {
    protected final PeerConnection.RTCConfiguration configuration;

    protected PeerConnectionBase(PeerConnection.RTCConfiguration configuration) {
        // A null configuration becomes the default one, so configuration is never null.
        this.configuration = configuration != null ? configuration : new PeerConnection.RTCConfiguration();
    }
}

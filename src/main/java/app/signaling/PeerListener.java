package app.signaling;

import app.base.MediaStream2;

import org.sfhrtc.IceCandidate;

/**
 * What a peer connection reports, each with the peer's id.
 */
public interface PeerListener {
    /**
     * Every callback carries peerId, so one listener can serve several peer connections.
     */
    void onStreamAdded(String peerId, MediaStream2 stream);

    void onError(String peerId, String error, boolean recoverable);

    void onIceCandidate(String peerId, IceCandidate candidate);

    void onIceCandidatesRemoved(String peerId, IceCandidate[] candidates);
}

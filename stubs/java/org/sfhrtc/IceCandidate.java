package org.sfhrtc;

/**
 * Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): one ICE candidate of a
 * peer connection.
 */
public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}

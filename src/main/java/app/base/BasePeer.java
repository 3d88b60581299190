/*
 * Holds the shared state of one peer connection: the connection built from the given configuration
 * with this object as its observer, the codec, degradation and stream-info settings that
 * subclasses fill in, and the local and remote source kinds. Offers are requested on the peer's
 * own single-thread executor, with this object passed as the SdpObserver.
 */
package app.base;

import app.signaling.PeerListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.sfhrtc.MediaConstraints;
import org.sfhrtc.PeerConnection;
import org.sfhrtc.RtpParameters;
import org.sfhrtc.SdpObserver;

/**
 * One peer connection of the conference: its settings for the offer, the tracks to send or
 * receive, and the listener it reports to. Callbacks run on its own single thread.
 */
public abstract class BasePeer implements PeerConnection.Observer, SdpObserver {
    protected final String peerId;
    protected final PeerListener listener;
    protected final boolean publish;
    /**
     * One thread, so offers queued by createOffer run one at a time, in call order.
     */
    protected final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Passed to every createOffer as it is; nothing here adds constraints.
     */
    protected final MediaConstraints mediaConstraints = new MediaConstraints();
    protected PeerConnection peerConnection;
    protected PeerConnection.SignalingState signalingState;
    protected List<String> videoConfigs;
    protected List<String> audioConfigs;
    protected String videoCodec;
    protected String audioCodec;
    protected RtpParameters.DegradationPreferenceType degradationPreference;
    protected String streamInfo;
    protected MediaTrack.Source localSource;
    protected MediaTrack.Source remoteSource;

    protected BasePeer(String peerId, PeerConnection.RTCConfiguration configuration, boolean publish,
            boolean listenToRemoteStreamChanged, PeerListener listener) {
        this.peerId = peerId;
        this.publish = publish;
        this.listener = listener;
        // Created after peerId, publish and listener are set, because this object is passed in as
        // the connection's observer.
        this.peerConnection = new PeerConnection(configuration, this);
    }

    protected String describe(MediaTrack stream) {
        // Log text. A null list prints as "null", e.g. "video=[a], audio=null, source=...". The
        // stream must not be null.
        return "video=" + videoConfigs + ", audio=" + audioConfigs + ", source=" + stream.getSourceInfo();
    }

    protected void setStreamInfo(String info) {
        this.streamInfo = info;
    }

    protected void createOffer() {
        // Returns at once; the offer is requested later on the executor thread.
        executor.execute(() -> peerConnection.createOffer(this, mediaConstraints));
    }

    protected void applyLocalInfo(MediaTrack.Source source) {
        this.localSource = source;
    }

    protected void applyRemoteInfo(MediaTrack.Source source) {
        this.remoteSource = source;
    }

    /**
     * Synchronized so two resets do not overlap. The field still points at the closed connection
     * afterwards.
     */
    protected synchronized void reset() {
        peerConnection.close();
    }
}

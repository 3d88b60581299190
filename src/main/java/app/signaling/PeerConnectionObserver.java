/*
 * Peer connection observer that configures one publish or subscribe session and relays peer events
 * to the listener. applyPublishOptions or applyRemoteOptions stores the stream, turns the options
 * into track id lists and codec settings, then starts an offer. Most callbacks are queued on the
 * executor. Local ICE candidates are held back until a set-description succeeds while signaling is
 * STABLE, which also marks the peer ready and, for a published stream, applies its source info.
 * Signaling state is tracked from onSignalingChange on the same executor.
 */
package app.signaling;

import android.util.Log;

import app.base.AudioParams;
import app.base.BasePeer;
import app.base.Constraint;
import app.base.MediaStream2;
import app.base.MediaTrack;
import app.base.Preconditions;
import app.base.PublishStream;
import app.base.TrackInfo;
import app.base.VideoParams;

import com.zs.rtc.sdk.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.sfhrtc.IceCandidate;
import org.sfhrtc.MediaConstraints;
import org.sfhrtc.MediaStream;
import org.sfhrtc.MediaStreamTrack;
import org.sfhrtc.PeerConnection;
import org.sfhrtc.RtpParameters;
import org.sfhrtc.RtpReceiver;

/*package*/ final class PeerConnectionObserver extends BasePeer {
    /**
     * Read and written only inside executor tasks. Once it is true, new candidates are forwarded
     * at once.
     */
    private boolean ready = false;
    private String tag = PeerConnectionObserver.class.getSimpleName();

    /*package*/ MediaTrack stream;
    /*package*/ MediaTransport transport;
    /*package*/ MediaSession subscription;
    /**
     * Copy-on-write list: iterating it never throws ConcurrentModificationException, even when a
     * candidate is added during the loop.
     */
    private final List<IceCandidate> pendingCandidates = new CopyOnWriteArrayList<>();

    PeerConnectionObserver(String pid,
            PeerConnection.RTCConfiguration configure,
            boolean publish,
            boolean listenToRemoteStreamChanged,
            PeerListener listener) {
        super(pid, configure, publish, listenToRemoteStreamChanged, listener);
    }

    void applyPublishOptions(PublishStream mediaStream, PublishOptions options) {

        this.stream = mediaStream;

        // Video options count only when the list is non-empty. Codec, degradation preference and
        // layer counts are read from VideoParams statics, not from the individual params.
        if (options != null
                && options.videoParams != null
                && options.videoParams.size() != 0) {
            this.videoConfigs = new ArrayList<>();
            for (VideoParams param : options.videoParams) {
                this.videoConfigs.add(param.trackInfo.id);
            }

            this.videoCodec = VideoParams.codec;
            this.degradationPreference = VideoParams.degradationPreference;

            // Layer counts above zero become mandatory constraints. For example, spatialLayers 3
            // adds SimulcastSpatialLayers=3, while zero or less adds nothing.
            if (VideoParams.spatialLayers > 0) {
                this.mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                        "SimulcastSpatialLayers",
                        String.valueOf(VideoParams.spatialLayers)));
            }

            if (VideoParams.temporalLayers > 0) {
                this.mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                        "SimulcastTemporalLayers",
                        String.valueOf(VideoParams.temporalLayers)));
            }
        }

        if (options != null
                && options.audioParams != null
                && options.audioParams.size() != 0) {
            this.audioConfigs = new ArrayList<>();
            for (AudioParams param : options.audioParams) {
                this.audioConfigs.add(param.trackInfo.id);
            }
            this.audioCodec = AudioParams.codec;
        }

        setStreamInfo(describe(mediaStream));
        createOffer();
    }

    void applyRemoteOptions(RemoteStream mediaStream, RtpParameters.DegradationPreferenceType type,
            MediaOptions options) {

        this.stream = mediaStream;
        // A null type means onAddTrack leaves receivers unconfigured.
        this.degradationPreference = type;

        if (options != null && options.video != null && options.video.tracks.size() != 0) {
            this.videoConfigs = new ArrayList<>();
            for (TrackInfo track : options.video.tracks) {
                this.videoConfigs.add(track.id);
            }
        }

        // Audio ids come from the constraints list and video ids from the tracks list. An empty or
        // missing list leaves the earlier config untouched.
        if (options != null && options.audio != null && options.audio.constraints.size() != 0) {
            this.audioConfigs = new ArrayList<>();
            for (Constraint constraint : options.audio.constraints) {
                this.audioConfigs.add(constraint.id);
            }
        }

        createOffer();
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        // Needs applyRemoteOptions to have stored a RemoteStream first, since the task casts the
        // stored stream to one.
        Preconditions.checkNotNull(stream);

        if (stream == null) {
            Logger2.logError(tag + "[onAddStream] mediaStream is nil");
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger2.logInfo(tag + mediaStream.videoTracks.size());
                ((RemoteStream) stream).setMediaStream(mediaStream);
                listener.onStreamAdded(peerId, (MediaStream2) stream);
            }
        });
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
        // Receiver parameters are rewritten and the observer attached only when a degradation
        // preference was given. Null parameters return before the observer is set.
        if (degradationPreference != null) {
            RtpParameters parameters = receiver.getParameters();
            if (parameters == null) {
                Log.e("OWT", "Null rtp paramters");
                return;
            }

            parameters.degradationPreferenceType = degradationPreference;
            // A refused update is only logged, and the observer is still installed.
            if (!receiver.setParameters(parameters)) {
                Log.e("OWT", "Failed to configure degradationPreferenceType");
            }

            receiver.SetObserver(new RtpReceiver.Observer() {
                @Override
                public void onLiveMessageReceived(String message) {
                    Log.i("devlog", "onLiveMessageReceived : " + message);
                }

                @Override
                public void onFirstPacketReceived(MediaStreamTrack.MediaType mediaType) {

                }
            });
        }
    }

    @Override
    public void onCreateFailure(String error) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onError(peerId, error, false);
            }
        });
    }

    @Override
    public void onIceCandidate(IceCandidate cand) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Until the first STABLE set-success, candidates are buffered and later flushed in
                // the order they arrived.
                if (ready) {
                    listener.onIceCandidate(peerId, cand);
                } else {
                    pendingCandidates.add(cand);
                }
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] cands) {
        // Unlike the other callbacks, this one calls the listener on the calling thread instead of
        // through the executor.
        listener.onIceCandidatesRemoved(peerId, cands);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only CLOSED is acted on, reported through onError with an empty message and
                // false. All other states are ignored.
                if (state == PeerConnection.IceConnectionState.CLOSED) {
                    listener.onError(peerId, "", false);
                }
            }
        });
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        // Notifies the stream stored by applyRemoteOptions, not the MediaStream argument, which
        // shadows the field name.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ((RemoteStream) PeerConnectionObserver.this.stream).notifyRemoved();
            }
        });
    }

    @Override
    public void onSetFailure(String error) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnectionObserver.this.listener.onError(peerId, error, false);
            }
        });
    }

    @Override
    public void onSetSuccess() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A success that arrives before the signaling state is STABLE is ignored. Flushing
                // therefore depends on onSignalingChange having been processed first.
                if (signalingState == PeerConnection.SignalingState.STABLE) {
                    ready = true;
                    for (IceCandidate cand : pendingCandidates) {
                        listener.onIceCandidate(peerId, cand);
                    }

                    // Cleared after the flush, so each buffered candidate is sent once.
                    pendingCandidates.clear();

                    // For a published stream, the same source info is applied as both the remote
                    // and the local info.
                    if (stream instanceof PublishStream) {
                        applyRemoteInfo(stream.getSourceInfo());
                        applyLocalInfo(stream.getSourceInfo());
                    }
                }
            }
        });
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnectionObserver.this.signalingState = state;
            }
        });
    }

    @Override
    protected synchronized void reset() {
        super.reset();

        // Expects at most one of transport and subscription to be set, as the checkState calls
        // assert. A transport gets state 1, and a subscription is stopped.
        if (this.transport != null) {
            Preconditions.checkState(this.subscription == null);
            this.transport.setState(1);
        }

        if (this.subscription != null) {
            Preconditions.checkState(this.transport == null);
            this.subscription.stop();
        }
    }

    @Override
    public void onRenegotiationNeeded() {
    }
}

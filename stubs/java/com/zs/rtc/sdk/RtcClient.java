package com.zs.rtc.sdk;

import android.content.Context;

import com.zs.rtc.sdk.callback.RtcEventListener;
import com.zs.rtc.sdk.config.AuthTokenHolder;
import com.zs.rtc.sdk.config.CaptureResolution;
import com.zs.rtc.sdk.config.RoomProfileConfig;
import com.zs.rtc.sdk.listener.AudioVolumeListener;
import com.zs.rtc.sdk.listener.ZSRtcEngineEventListener;
import com.zs.rtc.sdk.stats.PublishStreamInfo;
import com.zs.rtc.sdk.stats.RemoteStreamInfo;

import org.sfhrtc.EglBase;
import org.sfhrtc.RendererCommon;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import rtc.signal.client.model.MediaType2;

/**
 * Stand-in for the RTC SDK's core client com.zs.rtc.sdk.RtcClient (the media engine over
 * WebRTC; neither can be had). It joins the room at the RTC server (AuthTokenHolder's base URL,
 * stubs/http/HttpStandIn's class Rtc: /rtc/room/{join,publish,unpublish,leave,events}) with the
 * room token the token API gave, publishes and unpublishes its stream there, and reports the
 * streams the room's other members publish or take away as remote streams added and removed
 * (that is how the engine sees a call accepted or hung up). Requests go one after another on
 * one thread; a second thread asks the room for its events. It keeps the state the engine asks
 * about (joined, publishing, subscribed streams, local mutes) and reports the camera turned on or
 * off as the local stream's video state; no media flows. What else the media server would
 * report (media states, statistics, errors) comes in through getEventListener(), which passes
 * it on to the room listener.
 */
public class RtcClient {
    private static RtcClient instance;

    public final EglBase eglBase = new EglBase();

    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS).build();

    private ZSRtcEngineEventListener roomListener;
    private AudioVolumeListener audioVolumeListener;
    private volatile String roomId;
    private volatile String token;
    private volatile boolean joined;
    /** Set by destroy: a join still on its way leaves the room again once it is answered. */
    private volatile boolean destroyed;
    private volatile String publishedStream;
    /** The room's requests, in order; the events are asked for on a thread of their own. */
    private final ExecutorService requests = Executors.newSingleThreadExecutor();
    private Thread poller;
    private final Set<String> subscribed = new HashSet<>();
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean frontCamera = true;

    private final RtcEventListener eventListener = new RtcEventListener() {
        @Override
        public void onConnected() {
            if (roomListener != null) roomListener.onConnected();
        }

        @Override
        public void onDisconnected() {
            if (roomListener != null) roomListener.onLeaveRoom(0, "disconnected");
        }

        @Override
        public void onReconnecting() {
            if (roomListener != null) roomListener.onReconnecting();
        }

        @Override
        public void onRecovered() {
            if (roomListener != null) roomListener.onConnected();
        }

        @Override
        public void onError(int code, String message) {
            if (roomListener != null) roomListener.onJoinFailed(code, message);
        }

        @Override
        public void onRemoteStatistics(RemoteStreamInfo remoteStreamInfo) {
            if (roomListener != null) roomListener.onRemoteStreamData(remoteStreamInfo);
        }

        @Override
        public void onPublishStatistics(PublishStreamInfo publishStreamInfo) {
            if (roomListener != null) roomListener.onPublishStreamData(publishStreamInfo);
        }

        @Override
        public void onRemoteStreamAdded(MediaType2 mediaType2, boolean needToSubscribe, String streamId) {
            if (roomListener != null) roomListener.onRemoteStreamUpdate(UpdateOperation.ADD, streamId);
        }

        @Override
        public void onSessionUpdated(UpdateOperation updateOperation, String streamId) {
            if (roomListener != null) roomListener.onRemoteStreamUpdate(updateOperation, streamId);
        }

        @Override
        public void onStreamResolution(String streamId, int width, int height) {
            if (roomListener != null) roomListener.onFirstFrameRendered(streamId, width, height);
        }

        @Override
        public void onStreamRemoved(String streamId) {
            subscribed.remove(streamId);
            if (roomListener != null) roomListener.onRemoteStreamUpdate(UpdateOperation.REMOVE, streamId);
        }

        @Override
        public void onLocalStreamChanged(MediaType2 mediaType2, boolean enabled) {
            if (roomListener != null) roomListener.onLocalStreamStateChanged(mediaType2, enabled);
        }

        @Override
        public void onRemoteAudioChanged(MediaType2 mediaType2, String streamId, boolean enabled) {
            if (roomListener != null) roomListener.onRemoteMediaStateChanged(mediaType2, enabled, streamId);
        }

        @Override
        public void onWarning(int code, String message) {
        }

        @Override
        public void onNetworkError(int error, String description) {
            if (roomListener != null) roomListener.onReconnectFailed();
        }

        @Override
        public void onStatusChanged(int state, String warnInfo) {
        }

        @Override
        public void onCameraSwitchDone(boolean isFrontCamera) {
            if (roomListener != null) roomListener.onCameraSwitchDone(isFrontCamera);
        }
    };

    private RtcClient() {
    }

    public static synchronized RtcClient getInstance(Context context) {
        if (instance == null) {
            instance = new RtcClient();
        }
        return instance;
    }

    public RtcEventListener getEventListener() {
        return eventListener;
    }

    public AudioVolumeListener getAudioVolumeListener() {
        return audioVolumeListener;
    }

    public void setRoomEventListener(ZSRtcEngineEventListener listener) {
        this.roomListener = listener;
    }

    public void setAudioVolumeListener(AudioVolumeListener listener) {
        this.audioVolumeListener = listener;
    }

    /**
     * Joins the room with the room token (asynchronous): success or failure comes to the room
     * listener, then the streams the others publish there already, then those they publish or
     * take away later.
     */
    public void joinRoom(final String token, final String roomId) {
        this.token = token;
        this.roomId = roomId;
        requests.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = post("join", null);
                } catch (Exception e) {
                    RtcClient.this.roomId = null;
                    eventListener.onError(-1, "join failed: " + e.getMessage());
                    return;
                }
                if (destroyed) {
                    try {
                        post("leave", null);
                    } catch (Exception ignored) {
                        // the room drops a member that stops asking
                    }
                    return;
                }
                joined = true;
                eventListener.onConnected();
                if (roomListener != null) roomListener.onJoinSuccess();
                JSONArray streams = answer.optJSONArray("streams");
                for (int i = 0; streams != null && i < streams.length(); i++) {
                    eventListener.onRemoteStreamAdded(MediaType2.AUDIO_AND_VIDEO, true, streams.optString(i));
                }
                startPolling(answer.optLong("next"));
            }
        });
    }

    private void startPolling(final long from) {
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                long next = from;
                while (joined && !Thread.currentThread().isInterrupted()) {
                    HttpUrl url = roomUrl("events").addQueryParameter("after", String.valueOf(next)).build();
                    try (Response response = HTTP.newCall(new Request.Builder().url(url).get().build()).execute()) {
                        if (!joined) {
                            return;
                        }
                        if (response.code() == 410 || response.code() == 401) {
                            joined = false;
                            eventListener.onDisconnected();
                            return;
                        }
                        JSONObject answer = new JSONObject(response.body().string());
                        next = answer.optLong("next", next);
                        JSONArray events = answer.optJSONArray("events");
                        for (int i = 0; events != null && i < events.length(); i++) {
                            JSONObject event = events.getJSONObject(i);
                            if ("ADD".equals(event.optString("op"))) {
                                eventListener.onRemoteStreamAdded(MediaType2.AUDIO_AND_VIDEO, true, event.optString("streamId"));
                            } else {
                                eventListener.onStreamRemoved(event.optString("streamId"));
                            }
                        }
                    } catch (Exception e) {
                        if (!joined) {
                            return;
                        }
                        eventListener.onReconnecting();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            }
        }, "RtcClient-events");
        poller.setDaemon(true);
        poller.start();
    }

    private HttpUrl.Builder roomUrl(String action) {
        return HttpUrl.get(AuthTokenHolder.getBaseUrl() + "/rtc/room/" + action).newBuilder()
                .addQueryParameter("token", token);
    }

    private JSONObject post(String action, String streamId) throws Exception {
        HttpUrl.Builder url = roomUrl(action);
        if (streamId != null) {
            url.addQueryParameter("streamId", streamId);
        }
        Request request = new Request.Builder().url(url.build()).post(RequestBody.create(null, new byte[0])).build();
        try (Response response = HTTP.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + action);
            }
            return new JSONObject(response.body().string());
        }
    }

    /** A request of the room made in order after the earlier ones; a failure only goes to the log. */
    private void request(final String action, final String streamId) {
        if (token == null) {
            return;
        }
        requests.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    post(action, streamId);
                    if ("publish".equals(action) && roomListener != null) {
                        roomListener.onPublishEvent(0, streamId);
                    }
                } catch (Exception e) {
                    System.err.println("RtcClient " + action + ": " + e);
                }
            }
        });
    }

    public boolean isConnected() {
        return joined;
    }

    public boolean leaveRoom() {
        boolean wasIn = roomId != null;
        roomId = null;
        if (joined) {
            joined = false;
            if (poller != null) {
                poller.interrupt();
            }
            request("leave", null);
        }
        return wasIn;
    }

    public void destroy() {
        destroyed = true;
        leaveRoom();
        requests.shutdown();
        subscribed.clear();
        publishedStream = null;
        roomListener = null;
        audioVolumeListener = null;
        synchronized (RtcClient.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void enableAudio(boolean enabled) {
        localAudioMuted = !enabled;
    }

    public void enableVideo(boolean enabled) {
        setLocalVideo(enabled);
    }

    /** The camera's capture turned on or off is reported as the local stream's video state. */
    private void setLocalVideo(boolean on) {
        localVideoMuted = !on;
        eventListener.onLocalStreamChanged(MediaType2.VIDEO, on);
    }

    public int muteLocalAudio() {
        localAudioMuted = true;
        return 0;
    }

    public int unMuteLocalAudio() {
        localAudioMuted = false;
        return 0;
    }

    public int muteLocalVideo() {
        setLocalVideo(false);
        return 0;
    }

    public int unMuteLocalVideo() {
        setLocalVideo(true);
        return 0;
    }

    public int muteRemoteAudioStream(String streamId) {
        return subscribed.contains(streamId) ? 0 : -1;
    }

    public int unMuteRemoteAudioStream(String streamId) {
        return subscribed.contains(streamId) ? 0 : -1;
    }

    public int muteRemoteVideoStream(String streamId) {
        return subscribed.contains(streamId) ? 0 : -1;
    }

    public int unMuteRemoteVideoStream(String streamId) {
        return subscribed.contains(streamId) ? 0 : -1;
    }

    public void startPublish(String streamId) {
        publishedStream = streamId;
        if (joined) {
            request("publish", streamId);
        }
    }

    public void stopPublish() {
        if (publishedStream != null && joined) {
            request("unpublish", null);
        }
        publishedStream = null;
    }

    public void subscribeStream(String streamId, ZSRtcSurfaceView view) {
        subscribed.add(streamId);
    }

    public void unSubscribeStream(String streamId) {
        subscribed.remove(streamId);
    }

    public void unSubscribeAll() {
        subscribed.clear();
    }

    public int setPreview(ZSRtcSurfaceView view) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int setFrontCamera(boolean front) {
        frontCamera = front;
        return 0;
    }

    public int setCaptureResolution(CaptureResolution resolution) {
        return 0;
    }

    public void setRoomProfileConfig(RoomProfileConfig config) {
    }

    public void setVideoScaleMode(RendererCommon.ScalingType scalingType) {
    }
}

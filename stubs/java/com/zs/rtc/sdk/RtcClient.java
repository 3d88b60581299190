package com.zs.rtc.sdk;

import android.content.Context;

import com.zs.rtc.sdk.callback.RtcEventListener;
import com.zs.rtc.sdk.config.CaptureResolution;
import com.zs.rtc.sdk.config.RoomProfileConfig;
import com.zs.rtc.sdk.listener.AudioVolumeListener;
import com.zs.rtc.sdk.listener.ZSRtcEngineEventListener;
import com.zs.rtc.sdk.stats.PublishStreamInfo;
import com.zs.rtc.sdk.stats.RemoteStreamInfo;

import org.sfhrtc.EglBase;
import org.sfhrtc.RendererCommon;

import java.util.HashSet;
import java.util.Set;

import rtc.signal.client.model.MediaType2;

/**
 * Stand-in for the RTC SDK's core client com.zs.rtc.sdk.RtcClient (the media engine over
 * WebRTC; neither can be had). It keeps the room state the engine asks about (joined, publishing,
 * subscribed streams, local mutes) and answers a join with success; no media flows. What the
 * media server would report (remote streams, media states, errors) comes in through
 * getEventListener(), which passes it on to the room listener.
 */
public class RtcClient {
    private static RtcClient instance;

    public final EglBase eglBase = new EglBase();

    private ZSRtcEngineEventListener roomListener;
    private AudioVolumeListener audioVolumeListener;
    private String roomId;
    private String publishedStream;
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

    public void joinRoom(String token, String roomId) {
        this.roomId = roomId;
        if (roomListener != null) {
            roomListener.onJoinSuccess();
        }
    }

    public boolean isConnected() {
        return roomId != null;
    }

    public boolean leaveRoom() {
        boolean wasIn = roomId != null;
        roomId = null;
        return wasIn;
    }

    public void destroy() {
        leaveRoom();
        subscribed.clear();
        publishedStream = null;
        roomListener = null;
        audioVolumeListener = null;
        synchronized (RtcClient.class) {
            instance = null;
        }
    }

    public void enableAudio(boolean enabled) {
        localAudioMuted = !enabled;
    }

    public void enableVideo(boolean enabled) {
        localVideoMuted = !enabled;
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
        localVideoMuted = true;
        return 0;
    }

    public int unMuteLocalVideo() {
        localVideoMuted = false;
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
    }

    public void stopPublish() {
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

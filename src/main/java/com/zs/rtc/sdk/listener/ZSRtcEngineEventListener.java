package com.zs.rtc.sdk.listener;

import com.zs.rtc.sdk.UpdateOperation;
import com.zs.rtc.sdk.stats.PublishStreamInfo;
import com.zs.rtc.sdk.stats.RemoteStreamInfo;

import rtc.signal.client.model.MediaType2;

/**
 * What the engine reports to the app about its room: joining and leaving, the connection, the
 * own and the remote streams, their statistics and media states, and the camera.
 */
public interface ZSRtcEngineEventListener {

    void onJoinSuccess();

    /**
     * code and msg come from the engine and describe the failure.
     */
    void onJoinFailed(int code, String msg);

    void onLeaveRoom(int code, String message);

    void onConnected();

    void onReconnecting();

    void onReconnectFailed();

    void onPublishEvent(int code, String msg);

    void onSubscribeEvent(int code, String msg);

    void onRemoteStreamData(RemoteStreamInfo remoteInfo);

    void onPublishStreamData(PublishStreamInfo publishInfo);

    /**
     * The arguments are mediaType, streamId, state.
     */
    void onRemoteStreamState(MediaType2 mediaType, String streamId, boolean state);

    /**
     * The order here is mediaType, state, streamId, unlike onRemoteStreamState; keep the two
     * apart.
     */
    void onRemoteMediaStateChanged(MediaType2 mediaType, boolean state, String streamId);

    /**
     * width and height are those of the first frame drawn for that stream.
     */
    void onFirstFrameRendered(String streamID, int width, int height);

    void onRemoteStreamUpdate(UpdateOperation operation, String streamID);

    void onLocalStreamStateChanged(MediaType2 mediaType, boolean state);

    /**
     * true when the camera now in use is the front one.
     */
    void onCameraSwitchDone(boolean isFrontCamera);

    void onCameraSwitchFailed(String error);
}

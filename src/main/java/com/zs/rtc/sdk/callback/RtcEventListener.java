/*
 * Callback contract for an RTC session: connection lifecycle, errors and warnings, periodic
 * PublishStreamInfo and RemoteStreamInfo statistics, remote streams being added and removed,
 * session updates, stream resolution, local and remote media toggles, status changes and camera
 * switches. Streams are named by a string id and media kinds by MediaType2.
 */
package com.zs.rtc.sdk.callback;

import com.zs.rtc.sdk.UpdateOperation;
import com.zs.rtc.sdk.stats.PublishStreamInfo;
import com.zs.rtc.sdk.stats.RemoteStreamInfo;

import rtc.signal.client.model.MediaType2;

public interface RtcEventListener {
    //连接 管理
    void onConnected();
    void onDisconnected();
    void onReconnecting();
    void onRecovered();
    void onError(int code, String message);

    //信息数据。
    void onRemoteStatistics(RemoteStreamInfo remoteStreamInfo);
    void onPublishStatistics(PublishStreamInfo publishStreamInfo);

    //流变化回调
    void onRemoteStreamAdded(MediaType2 mediaType2, boolean needToSubscribe, String streamId);
    void onSessionUpdated(UpdateOperation updateOperation,String streamId);
    void onStreamResolution(String streamId, int bitrate, int resolution);
    void onStreamRemoved(String streamId);
    void onLocalStreamChanged(MediaType2 mediaType2,boolean enabled);
    void onRemoteAudioChanged(MediaType2 mediaType2, String streamId,boolean enabled);

    //其他回调
    void onWarning(int code, String message);
    void onNetworkError(int error, String description);
    void onStatusChanged(int state,String warnInfo);
    void onCameraSwitchDone(boolean isFrontCamera);
}

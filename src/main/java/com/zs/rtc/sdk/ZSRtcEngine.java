package com.zs.rtc.sdk;

import android.content.Context;

import com.zs.rtc.sdk.listener.ZSRtcEngineEventListener;
import com.zs.rtc.sdk.config.CaptureResolution;
import com.zs.rtc.sdk.config.RoomProfileConfig;

import org.sfhrtc.RendererCommon;

/**
 * Public entry point; getInstance hands out one process-wide ZSRtcEngineImpl until destroyInstance
 * clears it.
 */
public abstract class ZSRtcEngine {

    /**
     * Guarded by the class lock through the two synchronized static methods; null means no engine
     * is live.
     */
    private static ZSRtcEngineImpl instance = null;

    /**
     * 获取RTC组件控制类的实例
     *
     * @param context 应用的Application context，必须为不可为null的ApplicationContext
     * @return RTC组件控制类的实例，context不可以为null，如果context为null抛出异
     * @exception IllegalArgumentException 传入的context是null抛出
     */
    public static synchronized ZSRtcEngine getInstance(Context context) {

        // A later call with a different context still returns the first engine, because the
        // context is used only on first creation.
        if (instance == null) {

            // Throws IllegalArgumentException when context is null, leaving instance null so a
            // retry can still succeed.
            instance = new ZSRtcEngineImpl(context);

        }


        return instance;
    }

    /**
     * 销毁和SDK相关的引用和资源关闭等操作
     */
    public static synchronized void destroyInstance() {

        if (instance != null) {

            // Destroy runs before the field is cleared, so a failure inside destroy leaves the old
            // engine reachable.
            instance.destroy();

            instance = null;

        }

    }


    /**
     * 加入房间
     *
     * @param appId     appID
     * @param appSecret appSecret
     * @param roomId    房间ID
     * @param userId    用户ID
     * @param listener  事件监听器{@link ZSRtcEngineEventListener}
     */
    public abstract void joinRoom(String appId, String appSecret, String roomId, String userId, ZSRtcEngineEventListener listener);


    /**
     * 离开当前音视频通话服务的房间
     */
    public abstract boolean leaveRoom();

    public abstract boolean isConnected();


    /**
     * Forwards to the RTC core; does nothing once the engine has been destroyed.
     */
    public abstract void enableAudio(boolean enabled);

    public abstract void enableVideo(boolean enable);


    /**
     * Applies to rendering only and does not change the capture resolution.
     */
    public abstract void setVideoScaleMode(RendererCommon.ScalingType scalingType);


    /**
     * 停止屏蔽远程流音频，开启播放当前用户为拉流用户的远程音频
     *
     * @param userID 拉流用户ID
     * @return 0为成功，否则-1
     */
    public abstract int unMuteRemoteAudioStream(String userID);

    /**
     * 屏蔽远程流音频，停止播放当前用户为拉流用户的远程音频
     *
     * @param userID 拉流用户ID
     * @return 0为成功，否则-1
     */
    public abstract int muteRemoteAudioStream(String userID);

    /**
     * 屏蔽本地流音频，停止推当前用户的音频流
     *
     * @param isMute true或false，如果为true则停止发送音频，如果为false则开始音频推流
     * @return 0为成功，否则-1
     */
    public abstract int muteLocalAudio(boolean isMute);

    /**
     * Passing null removes the callback; any other listener receives every recorded audio sample
     * batch.
     */
    public abstract void setAudioRecordCallback(com.zs.rtc.sdk.callback.AudioDataListener callback);


    /**
     * 枚举音频音量
     *
     * @param audioVolumeListener {@link com.zs.rtc.sdk.listener.AudioVolumeListener}
     */

    public abstract void setAudioVolumeListener(com.zs.rtc.sdk.listener.AudioVolumeListener audioVolumeListener);


    /**
     * 设置采集分辨率
     *
     * @param captureResolution
     * @return 0为成功，否则-1
     */
    public abstract int setCaptureResolution(CaptureResolution captureResolution);

    /**
     * 停止屏蔽远程流视频，开启播放当前用户为拉流用户的远程视频
     *
     * @param userID 拉流用户ID
     * @return 0为成功，否则-1
     */
    public abstract int unMuteRemoteVideoStream(String userID);


    /**
     * 屏蔽远程流视频，停止播放当前用户为拉流用户的远程视频
     *
     * @param userID 拉流用户ID
     * @return 0为成功，否则-1
     */
    public abstract int muteRemoteVideoStream(String userID);

    /**
     * 屏蔽本地流视频，停止推当前用户的视频流
     *
     * @param isMute true或false，如果为true则停止发送视频，如果为false则开始视频推流
     * @return 0为成功，否则-1
     */
    public abstract int muteLocalVideo(boolean isMute);


    /**
     * 启动预览
     *
     * @return 0为成功，否则-1
     */
    public abstract int startPreview();


    /**
     * 停止预览
     *
     * @return 0为成功，否则-1
     */
    public abstract int stopPreview();

    /**
     * 设置预览的视频View
     *
     * @param sfv 设置预览的ZSRtcSurfaceView
     * @return 0为成功，否则-1
     */
    public abstract int setPreview(ZSRtcSurfaceView sfv);

    /**
     * 设置房间Profile 配置
     *
     * @param roomProfileConfig 房间配置的Profile
     */
    public abstract void setRoomProfileConfig(RoomProfileConfig roomProfileConfig);


    /**
     * 开始推流
     *
     * @param streamId 推流的流ID
     */
    public abstract void startPublish(String streamId);

    /**
     * 停止推流
     */
    public abstract void stopPublish();

    /**
     * 使用前置摄像头
     *
     * @param frontCamera 前置或者后置摄像头
     * @return 0为成功，否则-1
     */
    public abstract int setFrontCamera(boolean frontCamera);

    /**
     * 立即拉流，SurfaceView不为null则播放对应的SurfaceView
     *
     * @param streamId        遵循流ID不重复
     * @param remoteSurfaceView 如果仅单播放音频则传入null
     */
    public abstract void subscribeStream(String streamId, ZSRtcSurfaceView remoteSurfaceView);

    /**
     * 立即停止拉流
     * @param streamId 遵循流ID不重复
     */
    public abstract void unSubscribeStream(String streamId);



}

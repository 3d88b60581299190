/*
 * Runs one audio or video call, one-to-one or group, on the ZSRtcEngine SDK and keeps MyRenderView
 * widgets in step with the engine's streams. The normal path runs like this. showCallActivity
 * calls initSdk, which configures a new engine. login or agreeCall joins the room with
 * eventListener. onJoinSuccess leads to onJoinedChannel, which publishes the local stream and
 * posts initVideoLayout. Each remote stream ADD leads to onRemoteAcceptCall and a subscription,
 * and each REMOVE ends the call or drops that participant. Most SDK callbacks post their UI work
 * onto getHandler() and find views in renderViews by stream id. finishCallSession leads to logout
 * and then resetInfo, which destroys the engine and clears all per-call state. Two one-second
 * self-reposting tasks time out unanswered calls after 60 ticks.
 */
package com.galrivex.voiceandvideo;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galrivex.vavbase.VAVManager;
import com.galrivex.vavbase.VavManagerAbs;
import com.galrivex.vavbase.bean.CallInfo;
import com.galrivex.vavbase.bean.Participant;
import com.galrivex.vavbase.ui.VavActivity;
import com.galrivex.voiceandvideo.act.RtcCallActivity;
import com.galrivex.voiceandvideo.b.Md5Util;
import com.galrivex.voiceandvideo.view.MyRenderView;
import com.zs.rtc.sdk.UpdateOperation;
import com.zs.rtc.sdk.ZSRtcEngine;
import com.zs.rtc.sdk.callback.AudioDataListener;
import com.zs.rtc.sdk.listener.AudioVolumeListener;
import com.zs.rtc.sdk.listener.ZSRtcEngineEventListener;
import com.zs.rtc.sdk.config.AuthTokenHolder;
import com.zs.rtc.sdk.config.CaptureResolution;
import com.zs.rtc.sdk.config.RoomProfileConfig;
import com.zs.rtc.sdk.log.LogLevel;
import com.zs.rtc.sdk.log.Logger2;
import com.zs.rtc.sdk.stats.PublishStreamInfo;
import com.zs.rtc.sdk.stats.RemoteStreamInfo;

import rtc.signal.client.model.MediaType2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.sfhrtc.RendererCommon;
import org.sfhrtc.RtpParameters;
import org.sfhrtc.voiceengine.WebRtcAudioRecord;

public class RtcImpl extends VavManagerAbs {
    //stream id of the local render view
    public static String selfStreamId = "SELF";
    /**
     * Created in initSdk and set to null in onLeaveRoom and resetInfo. The public wrappers such as
     * enableAudio check it for null and do nothing when it is missing.
     */
    private ZSRtcEngine sdkClient;
    /**
     * Despite its name, initSdk reads this value only to pick the capture resolution. Values 0 to
     * 3 map to CaptureResolution(0..3); any other value leaves the engine's resolution unset.
     */
    private int logLevel = 3;
    //render scaling
    private int scalingType = 0;
    //render list
    private final List<MyRenderView> renderViews = new ArrayList<>();
    //count of wait call
    private int callWaitSeconds = 0;
    //mute audio and video when compute party
    private final Map<String, Boolean> streamMuteStates = new ConcurrentHashMap<>();
    //connected
    private boolean connected;
    /**
     * Set true only by onJoinSuccess. finishCallSession checks it, together with
     * sdkClient.isConnected(), to choose a delayed logout over an immediate one.
     */
    private boolean joinedRoom;
    //video layout initialized
    private boolean localViewAttached;
    //local and remote views swapped
    private boolean viewsSwapped;
    //subscribe list
    private final List<String> subscribedStreams = new ArrayList<>();
    //error time of call
    private long lastCallFailTime = 0;
    /**
     * Posted one second late by scheduleLogout on the voip handler. logout removes any pending
     * copy first, so a direct logout and a delayed one do not both run the teardown.
     */
    private Runnable logoutTask = new Runnable() {
        @Override
        public void run() {
            logout();
        }
    };
    private int roomWaitSeconds = 0;
    /**
     * Runs once a second during a group call. After more than 60 runs, every non-self responder
     * still in state 0 is set to state 4, has its view updated, is dropped from the grid and from
     * the responder list, and a busy toast is shown. endCallIfAlone then decides whether anyone is
     * left. The task is not reposted after that. Scheduled at time 0, it times out on its 61st
     * run, about 61 s later.
     */
    private Runnable roomWaitTask = new Runnable() {
        @Override
        public void run() {
            roomWaitSeconds++;
            if (roomWaitSeconds > 60) {
                VavLog.error("群聊通话等待加入超时,修改未进入房间的用户的状态");
                // mCallInfo is null after resetInfo, and the task may still run if it was posted
                // before cancelRoomWaitTimer.
                if(mCallInfo != null) {
                    List<Participant> responders = mCallInfo.getResponders();
                    // An explicit iterator is used so that iterator.remove() can drop a responder
                    // mid-loop without a ConcurrentModificationException.
                    Iterator<Participant> iterator = responders.iterator();
                    while (iterator.hasNext()) {
                        Participant responder = iterator.next();
                        if (!responder.equals(mCallInfo.getSelf()) && responder.getState() == 0) {
                            //没有进入房间,未进入房间的用户更改状态
                            responder.setState(4);

                            MyRenderView friendRenderView = findRenderViewByStreamId(responder.getAvId());
                            if(friendRenderView != null) {
                                friendRenderView.setState(responder.getState());
                                // The grid only holds the view once the layout has been built.
                                // After resetUiParam the container is null, so the removal is
                                // skipped unless localViewAttached is set.
                                if(localViewAttached) {
                                    mAutoVideoFrameLayout.removeView(friendRenderView);
                                }
                            }
                            iterator.remove();
                            showBusyToast(responder.getShowName());
                        }
                    }
                    // If the timeout removed enough responders to leave one member or none, this
                    // hangs up.
                    endCallIfAlone();
                }
            } else {
                VavLog.debug("群聊通话等待加入时间" + roomWaitSeconds);
                scheduleRoomWaitTimer();
            }
        }
    };
    /**
     * Same one-second self-reposting pattern as roomWaitTask. Ticks 1 to 60 repost the task and
     * report the count through onTimeChange. Tick 61 stops reposting and calls
     * onWaitCallingTimeout. cancelCallWaitTimer is what stops it early, for example when the
     * remote side answers.
     */
    private Runnable callWaitTask = new Runnable() {
        @Override
        public void run() {
            callWaitSeconds++;
            if (callWaitSeconds > 60) {
                VavLog.error("呼叫等待超时");
                onWaitCallingTimeout();
            } else {
                VavLog.debug("呼叫等待时间" + callWaitSeconds);
                scheduleCallWaitTimer();
                onTimeChange(callWaitSeconds);
            }
        }
    };
    //frame data received by callback
    private AudioDataListener audioDataListener = new AudioDataListener() {
        // Registered in initSdk as the record callback. It ignores every batch of samples.
        @Override
        public void onAudioSamples(WebRtcAudioRecord.AudioSamples audioSamples) {
        }
    };

    /**
     * Volume updates matter only in group calls and are dropped otherwise. Each update is posted
     * to the handler, and the value is applied to the view whose stream id matches. The local
     * stream uses selfStreamId, not the user's avId.
     */
    private AudioVolumeListener volumeListener = new AudioVolumeListener() {
        @Override
        public void onPublishAudioVolumeUpdate(final int value) {
            VavLog.debug("onPublishAudioVolumeUpdate --- value=" + value);
            if (mCallInfo != null && mCallInfo.isRoom()) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        MyRenderView targetRenderView = null;
                        for (MyRenderView renderView : renderViews) {
                            if (TextUtils.equals(selfStreamId, renderView.getStreamID())) {
                                targetRenderView = renderView;
                                break;
                            }
                        }
                        if (targetRenderView != null) {
                            targetRenderView.setAudioVolume(value);
                        }
                    }
                });
            }
        }

        @Override
        public void onRemoteStreamAudioVolumeUpdate(final String streamID, final int value) {
            VavLog.debug("onRemoteStreamAudioVolumeUpdate --- streamID=" + streamID + ",value=" + value);
            if (mCallInfo != null && mCallInfo.isRoom()) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        MyRenderView targetRenderView = null;
                        for (MyRenderView renderView : renderViews) {
                            if (TextUtils.equals(streamID, renderView.getStreamID())) {
                                targetRenderView = renderView;
                                break;
                            }
                        }
                        if (targetRenderView != null) {
                            targetRenderView.setAudioVolume(value);
                        }
                    }
                });
            }
        }
    };
    // sdk callback
    private ZSRtcEngineEventListener eventListener = new ZSRtcEngineEventListener(){
        // onJoinedChannel runs directly inside this callback, not posted, so
        // sdkClient.startPublish is issued right after the join. Only the listener notification is
        // moved onto the handler.
        @Override
        public void onJoinSuccess() {
            VavLog.debug("进入房间成功");
            joinedRoom = true;
            lastCallFailTime = 0;
            onJoinedChannel();
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (VAVManager.OnUserStateListener userStateListener : mUserStateListeners) {
                        userStateListener.onLogined(mCallInfo);
                    }
                }
            });

        }

        // The engine is discarded here, with sdkClient nulled and the instance destroyed, before
        // logout. Any later finishCallSession then sees no engine and logs out at once instead of
        // scheduling the delayed logout.
        @Override
        public void onLeaveRoom(int code, String message) {
            VavLog.debug("房间断开,code="+code+",msg="+message);
            joinedRoom = false;
            connected = false;
            sdkClient = null;
            ZSRtcEngine.destroyInstance();
            logout();
        }

        @Override
        public void onReconnecting() {
            VavLog.debug("房间连接重试中");
        }

        // Only notifies listeners with mode 0. Unlike onJoinFailed, it does not call
        // finishCallSession, so the call state stays as it was.
        @Override
        public void onReconnectFailed() {
            VavLog.debug("房间重连失败");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    for (VAVManager.OnUserStateListener userStateListener : mUserStateListeners) {
                        userStateListener.onLoginError(0, mCallInfo, new Exception("onReconnectFailed"));
                    }
                }
            });
        }
        @Override
        public void onConnected() {
            VavLog.debug("房间已连接");
            connected = true;
        }

        // Code 0 is treated as a successful publish. For a voice call, local video is then muted
        // through muteLocalVideo(true), which also stops the local preview.
        @Override
        public void onPublishEvent(final int code, String msg) {
            VavLog.debug("推流事件回调:status=" + code + ",streamID=" + msg);
            if (code == 0) {
                //推流成功，视频的话，如果关闭可以回调通知下
                if (mCallInfo != null && !mCallInfo.isVideoType()) {
                    muteLocalVideo(true);
                }
            }
        }

        @Override
        public void onSubscribeEvent(int code, String msg) {
            VavLog.debug("订阅流事件回调" + code);
        }

        // The view's audio flag is set to the inverse of the reported mute, for the view whose
        // stream id equals the remote stream id.
        @Override
        public void onRemoteStreamData(final RemoteStreamInfo remoteInfo) {
            VavLog.debug("远端流数据回调");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    MyRenderView targetRenderView = null;
                    for (MyRenderView renderView : renderViews) {
                        if (remoteInfo.streamId.equals(renderView.getStreamID())) {
                            targetRenderView = renderView;
                            break;
                        }
                    }
                    if (targetRenderView != null) {
                        targetRenderView.setAudioEnabled(!remoteInfo.mute);
                    }
                }
            });
        }

        // Same as onRemoteStreamData, but for the local published stream, which is found through
        // selfStreamId.
        @Override
        public void onPublishStreamData(final PublishStreamInfo publishInfo) {
            VavLog.debug("推流数据回调");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    MyRenderView targetRenderView = null;
                    for (MyRenderView renderView : renderViews) {
                        if (selfStreamId.equals(renderView.getStreamID())) {
                            targetRenderView = renderView;
                            break;
                        }
                    }
                    if (targetRenderView != null) {
                        targetRenderView.setAudioEnabled(!publishInfo.mute);
                    }
                }
            });
        }

        // The map update and the view flags depend on the media type. VIDEO and AUDIO_AND_VIDEO
        // record the state in streamMuteStates and set the camera flag, and AUDIO_AND_VIDEO also
        // sets the audio flag. AUDIO sets only the audio flag and leaves the map unchanged. For
        // example, (AUDIO, "x", false) turns audio off on x's view but keeps any earlier camera
        // state stored for x.
        @Override
        public void onRemoteStreamState(final MediaType2 mediaType, final String streamId, final boolean state) {
            VavLog.debug("远端流状态");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    MyRenderView targetRenderView = null;
                    for (MyRenderView renderView : renderViews) {
                        if (streamId.equals(renderView.getStreamID())) {
                            targetRenderView = renderView;
                            break;
                        }
                    }

                    // In a one-to-one video call, a VIDEO state event with state false switches the
                    // call to voice. This happens before the mute flags are updated below.
                    if (!mCallInfo.isRoom() && mCallInfo.isVideoType()) {
                        if (mediaType == MediaType2.VIDEO && !state) {
                            switchToVoiceType();
                        }
                    }
                    // Storing the state here lets subscribeStream restore the right camera flag
                    // when the view for this stream is subscribed later.
                    if(mediaType == MediaType2.VIDEO) {
                        streamMuteStates.put(streamId, state);
                        if (state) {
                            //采集打开
                            if(targetRenderView != null) {
                                targetRenderView.setCameraEnabled(true);
                            }
                        } else {
                            //采集关闭
                            if(targetRenderView != null) {
                                targetRenderView.setCameraEnabled(false);
                            }
                        }
                    } else if(mediaType == MediaType2.AUDIO) {
                        if (state) {
                            //采集打开
                            if(targetRenderView != null) {
                                targetRenderView.setAudioEnabled(true);
                            }
                        } else {
                            //采集关闭
                            if(targetRenderView != null) {
                                targetRenderView.setAudioEnabled(false);
                            }
                        }
                    } else if(mediaType == MediaType2.AUDIO_AND_VIDEO) {
                        streamMuteStates.put(streamId, state);
                        if (state) {
                            //采集打开
                            if(targetRenderView != null) {
                                targetRenderView.setCameraEnabled(true);
                                targetRenderView.setAudioEnabled(true);
                            }
                        } else {
                            //采集关闭
                            if(targetRenderView != null) {
                                targetRenderView.setCameraEnabled(false);
                                targetRenderView.setAudioEnabled(false);
                            }
                        }
                    }
                }
            });
        }

        // Nothing is done when no view has this stream id. This callback never writes
        // streamMuteStates. Video turning off in any one-to-one call calls switchToVoiceType,
        // which notifies listeners even if the call is already voice.
        @Override
        public void onRemoteMediaStateChanged(final MediaType2 mediaType, final boolean state, final String streamId) {
            VavLog.debug("远端流的采集状态有变化的时的通知");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    MyRenderView targetRenderView = null;
                    for (MyRenderView renderView : renderViews) {
                        if (streamId.equals(renderView.getStreamID())) {
                            targetRenderView = renderView;
                            break;
                        }
                    }
                    if(targetRenderView == null) {
                        return;
                    }
                    if(mediaType == MediaType2.VIDEO) {
                        if (state) {
                            //采集打开
                            targetRenderView.setCameraEnabled(true);
                        } else {
                            //采集关闭
                            targetRenderView.setCameraEnabled(false);
                            if (mCallInfo != null && !mCallInfo.isRoom()) {
                                switchToVoiceType();
                            }
                        }
                    } else if(mediaType == MediaType2.AUDIO) {
                        if (state) {
                            targetRenderView.setAudioEnabled(true);
                        } else {
                            targetRenderView.setAudioEnabled(false);
                        }
                    } else if (mediaType == MediaType2.AUDIO_AND_VIDEO) {
                        if (state) {
                            targetRenderView.setCameraEnabled(true);
                            targetRenderView.setAudioEnabled(true);
                        } else {
                            targetRenderView.setCameraEnabled(false);
                            targetRenderView.setAudioEnabled(false);
                        }
                    }
                }
            });
        }

        @Override
        public void onFirstFrameRendered(String streamID, int width, int height) {
            VavLog.debug("渲染首帧回调");
        }

        // ADD and REMOVE are the only operations handled, and each is posted to the handler. ADD
        // is treated as that participant accepting the call. REMOVE of a non-self stream drops the
        // participant in a group call, and ends the call in a one-to-one call. Events for the
        // user's own avId are ignored.
        @Override
        public void onRemoteStreamUpdate(final UpdateOperation stateType, final String streamID) {
            VavManagerAbs.d("onRemoteStreamUpdate -> stateType="+stateType+",streamID=" + streamID);
            if(stateType == UpdateOperation.ADD) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onRemoteAcceptCall(streamID);
                    }
                });
            } else if(stateType == UpdateOperation.REMOVE) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallInfo != null) {
                            if (mCallInfo.isRoom()) {
                                if (!TextUtils.equals(mCallInfo.getSelf().getAvId(), streamID)) {
                                    removeParticipant(streamID);
                                }
                            } else {
                                if (!TextUtils.equals(mCallInfo.getSelf().getAvId(), streamID)) {
                                    onRemoteHangUp(streamID);
                                }
                            }
                        }
                    }
                });
            }
        }

        // Local state is stored in streamMuteStates under selfStreamId, so the local and remote
        // entries never collide, provided no remote stream id equals that value.
        @Override
        public void onLocalStreamStateChanged(final MediaType2 mediaType, final boolean state) {
            VavLog.debug("本地流状态改变");
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    MyRenderView targetRenderView = null;
                    for (MyRenderView renderView : renderViews) {
                        if (selfStreamId.equals(renderView.getStreamID())) {
                            targetRenderView = renderView;
                            break;
                        }
                    }
                    // As for a remote stream's media state: turning local video capture off in a
                    // one-to-one video call switches it to voice.
                    if (!mCallInfo.isRoom() && mCallInfo.isVideoType()) {
                        if (mediaType == MediaType2.VIDEO && !state) {
                            switchToVoiceType();
                        }
                    }
                    if(mediaType == MediaType2.VIDEO) {
                        streamMuteStates.put(selfStreamId, state);
                        if (state) {
                            //采集打开
                            if(targetRenderView != null) {
                                targetRenderView.setCameraEnabled(true);
                            }
                        } else {
                            //采集关闭
                            if(targetRenderView != null) {
                                targetRenderView.setCameraEnabled(false);
                            }
                        }
                    } else if(mediaType == MediaType2.AUDIO) {
                        if (state) {
                            //采集打开
                            if(targetRenderView != null) {
                                targetRenderView.setAudioEnabled(true);
                            }
                        } else {
                            //采集关闭
                            if(targetRenderView != null) {
                                targetRenderView.setAudioEnabled(false);
                            }
                        }
                    } else if(mediaType == MediaType2.AUDIO_AND_VIDEO) {
                        streamMuteStates.put(selfStreamId, state);
                        if (state) {
                            //采集打开
                            if(targetRenderView != null) {
                                targetRenderView.setCameraEnabled(true);
                                targetRenderView.setAudioEnabled(true);
                            }
                        } else {
                            //采集关闭
                            if(targetRenderView != null) {
                                targetRenderView.setCameraEnabled(false);
                                targetRenderView.setAudioEnabled(false);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onCameraSwitchDone(boolean b) {
            VavLog.debug("相机切换成功");
        }

        @Override
        public void onCameraSwitchFailed(String s) {
            VavLog.debug("相机切换失败");
        }

        // The failure time is recorded for getLastCallingFailedInterval. notifyLoginError then
        // reports the failure and also finishes the call session, so a failed join ends the call.
        @Override
        public void onJoinFailed(final int code, String msg) {
            // sdk 加入房间失败回调
            VavLog.debug("加入房间失败");
            joinedRoom = false;
            lastCallFailTime = System.currentTimeMillis();
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyLoginError(0, new Exception("onJoinFailed,code="+code));
                }
            });
        }
    };

    /**
     * Any existing engine is destroyed first, so each call gets a newly configured instance.
     * mCallInfo must already be set, because the server URL is read from it. The server URL and
     * the config are applied here, before loginToVoip calls joinRoom.
     */
    @Override
    protected void initSdk() {
        ZSRtcEngine.destroyInstance();
        AuthTokenHolder.debugMode = true;
        sdkClient = ZSRtcEngine.getInstance(getContext().getApplicationContext());
        RoomProfileConfig.SdkConfigBuilderInner sdkConfigBuilder = RoomProfileConfig.builder();
        sdkConfigBuilder.setPreference(RtpParameters.DegradationPreferenceType.MAINTAIN_RESOLUTION);
        RoomProfileConfig sdkConfig = sdkConfigBuilder.build();
        sdkClient.setRoomProfileConfig(sdkConfig);
        AuthTokenHolder.voipServerUrl = mCallInfo.getVoipServerUrl();
        switch (logLevel){
            case 0:
                sdkClient.setCaptureResolution(new CaptureResolution(0));
                break;
            case 1:
                sdkClient.setCaptureResolution(new CaptureResolution(1));
                break;
            case 2:
                sdkClient.setCaptureResolution(new CaptureResolution(2));
                break;
            case 3:
                sdkClient.setCaptureResolution(new CaptureResolution(3));
                break;
        }
        // isFrontCamera is the inherited camera choice, which resetInfo sets back to true.
        sdkClient.setFrontCamera(isFrontCamera);

        switch (scalingType){
            case 0:
                sdkClient.setVideoScaleMode(RendererCommon.ScalingType.SCALE_ASPECT_CROP);
                break;
            case 1:
                sdkClient.setVideoScaleMode(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                break;
            case 2:
                sdkClient.setVideoScaleMode(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                break;
        }
        sdkClient.setAudioVolumeListener(volumeListener);
        sdkClient.setAudioRecordCallback(audioDataListener);
    }

    /**
     * Returns false for every message, including the what=1 message sent from onJoinedChannel.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * The self participant matches the view keyed by selfStreamId, and any participant matches a
     * view whose stream id equals its avId. The first match in renderViews is returned, or null
     * when there is none.
     */
    private MyRenderView findRenderViewByParticipant(Participant participant) {
        Iterator<MyRenderView> iterator = renderViews.iterator();
        MyRenderView targetRenderView = null;
        while (iterator.hasNext()) {
            MyRenderView next = iterator.next();
            if ((participant.equals(mCallInfo.getSelf()) && TextUtils.equals(next.getStreamID(), selfStreamId))
                    || TextUtils.equals(participant.getAvId(), next.getStreamID())) {
                targetRenderView = next;
                break;
            }
        }
        return targetRenderView;
    }
    /**
     * Returns the first view whose stream id equals streamId, treating two nulls as equal. If
     * either side is non-null, a mismatch skips the view. If both are null, the comparison is
     * skipped and that view matches. For example, findRenderViewByStreamId(null) returns the first
     * view that has no stream id.
     */
    private MyRenderView findRenderViewByStreamId(String streamId) {
        Iterator<MyRenderView> iterator = renderViews.iterator();
        MyRenderView targetRenderView = null;
        while (iterator.hasNext()) {
            MyRenderView next = iterator.next();
            if (streamId != null || next.getStreamID() != null) {
                if (!TextUtils.equals(streamId, next.getStreamID())) {
                    continue;
                }
            }
            targetRenderView = next;
            break;
        }
        return targetRenderView;
    }

    /**
     * Subscribing needs a view whose stream id already equals streamId. If there is none, nothing
     * is subscribed or recorded, so a later call can try again. Audio is shown as off until stream
     * callbacks report otherwise.
     */
    private void subscribeStream(String streamId) {
        if(subscribedStreams.contains(streamId)) {
            VavLog.info("已经订阅的流"+subscribedStreams+"，不再重新订阅，streamID="+streamId);
            return;
        }

        MyRenderView targetRenderView = null;
        for (MyRenderView renderView : renderViews) {
            if (streamId.equals(renderView.getStreamID())) {
                targetRenderView = renderView;
                break;
            }
        }
        if(targetRenderView != null) {
            targetRenderView.setAudioEnabled(false);
            if(mCallInfo != null && mCallInfo.isRoom()) {
                // In a group call, a state already received for this stream takes priority. With
                // no stored state, a video call sets the camera flag true and a voice call shows
                // the avatar.
                if (streamMuteStates.containsKey(streamId)) {
                    boolean formerMute = streamMuteStates.get(streamId);
                    if (formerMute) {
                        targetRenderView.setCameraEnabled(true);
                    } else {
                        targetRenderView.setCameraEnabled(false);
                    }
                } else {
                    if (mCallInfo.isVideoType()) {
                        targetRenderView.setCameraEnabled(true);
                    } else {
                        targetRenderView.setAvatarVisible(true);
                    }
                }
            } else {
                // In a one-to-one call the flag is the inverse of the call type: false for a video
                // call and true for a voice call.
                targetRenderView.setCameraEnabled(!(mCallInfo.isVideoType()));
            }
            sdkClient.subscribeStream(streamId, targetRenderView.getSr());

            subscribedStreams.add(streamId);
            VavLog.info("订阅流，streamID="+streamId);
        }
    }

    /**
     * init the render-views
     */
    private void setupVideoLayout() {
        // Column count: 1 for one-to-one calls. Group calls use 2 columns, or 3 when there are
        // more than 3 responders, so 4 responders give 3 columns. Group calls also hide the small
        // floating layout, because every view goes into the grid.
        int videoLayoutCols = 1;
        if (mCallInfo.isRoom()) {
            videoLayoutCols = 2;
            if (mCallInfo.getResponders().size() > 3) {
                videoLayoutCols = 3;
            }
            mSelfVideoFrameLayout.setVisibility(View.GONE);
        }
        mAutoVideoFrameLayout.setColumn(videoLayoutCols);

        // 初始化参与者的渲染view
        if(mCallInfo.getSelf() != null && !mCallInfo.getSelf().isBindView()) {
            getOrCreateRenderView(mCallInfo.getSelf());
        }

        // For the caller the sponsor is the user, so the sponsor field is replaced with the self
        // participant object and shares its view instead of getting a second one.
        if (mCallInfo.getSponsor() != null && !mCallInfo.getSponsor().isBindView()) {
            // 一对一通话，发起者自己也需要一个渲染view（本地视频）
            if (mCallInfo.isCalling()) {
                mCallInfo.setSponsor(mCallInfo.getSelf());
            } else {
                getOrCreateRenderView(mCallInfo.getSponsor());
            }
        }

        List<Participant> participants = mCallInfo.getResponders();
        for (int i = 0; i < participants.size(); i++) {
            Participant user = participants.get(i);
            if (!user.isBindView()) {
                // A responder equal to self is replaced in the list by the self object itself, so
                // later getBindView() calls return the self view created above.
                if (user.equals(mCallInfo.getSelf())) {
                    Collections.replaceAll(participants, user, mCallInfo.getSelf());
                } else {
                    MyRenderView renderView = getOrCreateRenderView(user);
                    if(mCallInfo.isRoom()){
                        renderView.setState(user.getState());
                    }
                }
            }
        }

        // By this point the self participant is bound: either earlier, or by getOrCreateRenderView
        // above.
        MyRenderView selfRenderView = (MyRenderView) mCallInfo.getSelf().getBindView();

        if (mCallInfo.isRoom()) {
            // 在群聊天情况下，本地视频默认从左到右时从上到下依次添加到容器中
            removeViewFromLayouts(selfRenderView);
            mAutoVideoFrameLayout.addView(selfRenderView);
        } else {
            // State 3 is set by onRemoteAcceptCall. After that, in a video call, the self view
            // goes into the small floating layout and is put on top in z-order so it shows above
            // the other side's view. Before that, the self view fills the main layout.
            if (state == 3) {
                if (mCallInfo.isVideoType()) {
                    removeViewFromLayouts(selfRenderView);
                    mSelfVideoFrameLayout.addView(selfRenderView);
                    selfRenderView.getSr().setZOrderOnTop(true);
                }
            } else {
                View selfView = mCallInfo.getSelf().getBindView();
                removeViewFromLayouts(selfView);
                mAutoVideoFrameLayout.addView(selfView);
            }

            if (!mCallInfo.isVideoType()) {
                //一对一的音频通话 关闭本地视频采集
                selfRenderView.setAvatarVisible(true);
            }
        }

        if (mCallInfo.isRoom()) {
            // 在群聊天情况下，参与者的视频默认从左到右时从上到下依次添加到容器中
            // 群发起者在第一个
            if(!mCallInfo.isCalling()) {
                // The non-caller adds the sponsor right after the self view, so the sponsor comes
                // ahead of the other responders in the grid. For the caller the sponsor is the
                // self participant, which is already placed.
                View sponsorView = mCallInfo.getSponsor().getBindView();
                removeViewFromLayouts(sponsorView);
                mAutoVideoFrameLayout.addView(sponsorView);
            }
            // 其他参与者依次添加到布局中
            for (Participant responder : participants) {
                if(responder.equals(mCallInfo.getSelf())) {
                    continue;
                }
                View renderView = responder.getBindView();
                removeViewFromLayouts(renderView);
                mAutoVideoFrameLayout.addView(renderView);
            }
        } else {
            // 处理一对一频通话的对方视频view
            MyRenderView otherSideRenderView;
            // The other side is the single responder when this user called, and the sponsor
            // otherwise. Before state 3 that view is not placed at all; only the floating layout
            // is made visible.
            if (mCallInfo.isCalling()) {
                otherSideRenderView = (MyRenderView) mCallInfo.getSingleResponder().getBindView();
            } else {
                otherSideRenderView = (MyRenderView) mCallInfo.getSponsor().getBindView();
            }
            if (state == 3) {
                removeViewFromLayouts(otherSideRenderView);
                mAutoVideoFrameLayout.addView(otherSideRenderView);
            } else {
                mSelfVideoFrameLayout.setVisibility(View.VISIBLE);
                VavManagerAbs.d("一对一,未接听时，对方的view不添加到布局");
            }
            if (mCallInfo.isVideoType()) {
                startPreview();
            } else {
                //一对一的音频通话 关闭对方的视频采集
                otherSideRenderView.setAvatarVisible(true);
            }
        }
        // Once answered, a group call starts the preview only when local video isn't muted.
        if (state == 3) {
            //已接听 && 群聊 && 视频采集打开 -> start preview.
            if (mCallInfo.isRoom() && !isMuteLocalVideo()) {
                startPreview();
            }
        }
    }

    /**
     * Requires initSdk to have run. Any exception thrown while building the arguments or calling
     * joinRoom, for example a null engine or channel, is reported through notifyLoginError, which
     * also ends the session.
     */
    private void loginToVoip() {
        try {
            String mySelfVoipId = mCallInfo.getSelf().getAvId();
            String appID = mCallInfo.getAppId();
            String appSecret = mCallInfo.getAppSecret();
            sdkClient.joinRoom(appID, appSecret, mCallInfo.getChannel().getId(), mySelfVoipId, eventListener);
            VavManagerAbs.d("登陆通话平台,url:" + mCallInfo.getVoipServerUrl()
                    + ",APP_ID:" + appID
                    + ",房间名称:" + mCallInfo.getChannel().getId()
                    + ",登陆名:" + mySelfVoipId);
        } catch (Exception e) {
            e.printStackTrace();
            notifyLoginError(0, e);
        }
    }

    /**
     * Every caller in this class passes mode 0. Listeners are told before finishCallSession
     * changes the state.
     */
    private void notifyLoginError(int loginOperationMode, Exception ex) {
        for (VAVManager.OnUserStateListener onUserStateListener : mUserStateListeners) {
            onUserStateListener.onLoginError(loginOperationMode, mCallInfo, ex);
        }
        finishCallSession();
    }

    /**
     * open the video, start publish and init the renders.
     */
    private void onJoinedChannel() {
        // Video is enabled for every group call and for one-to-one video calls. The local stream
        // is published under the user's avId. initVideoLayout is posted so that it runs on the
        // handler. If the local view is not bound yet, the direct startPreview below does nothing;
        // initVideoLayout starts the preview for video calls once the layout exists.
        enableVideo(mCallInfo.isRoom() || mCallInfo.isVideoType());
        sdkClient.startPublish(mCallInfo.getSelf().getAvId());

        getHandler().sendEmptyMessage(1);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                initVideoLayout();
            }
        });

        if (mCallInfo.isCalling()) {
            VavManagerAbs.d("可以发送发送消息给对方，让对方加入到聊天室来");

            if (mCallInfo.isVideoType()) {
                sdkClient.setFrontCamera(isFrontCamera);
                startPreview();
            }
        } else {
            onRemoteAcceptCallDefault();
        }
    }

    /**
     * The loop breaks right after responders.remove(), because continuing to iterate after a
     * direct list removal would throw ConcurrentModificationException. Only the first responder
     * with that real id is removed.
     */
    private void removeResponderByRealId(String fromRealId) {
        Participant needRemove = null;

        List<Participant> responders = mCallInfo.getResponders();
        Iterator<Participant> iterator = responders.iterator();
        while (iterator.hasNext()) {
            Participant next = iterator.next();
            if (TextUtils.equals(next.getRealId(), fromRealId)) {
                needRemove = next;
                responders.remove(next);
                break;
            }
        }

        if (needRemove != null) {
            VavManagerAbs.d("用户忙" + needRemove);
        }

        endCallIfAlone();
    }

    /**
     * Posted to the handler. The participant is looked up again when the task runs, and the view
     * gets whatever state the participant holds at that moment.
     */
    private void updateParticipantView(final String avId) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mCallInfo == null) {
                    return;
                }
                Participant participant = findParticipantByAvId(avId);
                if (participant != null) {
                    MyRenderView renderView = findRenderViewByStreamId(participant.getAvId());
                    if (renderView != null) {
                        renderView.setState(participant.getState());
                    }
                }
            }
        });
    }

    /**
     * Every ADD marks that participant with state 1 and reapplies the speaker setting. Only the
     * first accept, while state is not yet 3, runs the answer transition: a 200 ms vibration,
     * stopping the wait timer and ringer, setting state 3, starting the session timer and
     * notifying listeners. Later ADD events skip that block and only subscribe.
     */
    private void onRemoteAcceptCall(String streamID) {
        enableSpeaker(isEnableSpeaker);
        updateParticipantState(streamID, 1);
        if (state != 3) {
            VavManagerAbs.d("对方同意接听电话");

            onSession();
            Vibrator mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            mVibrator.vibrate(200);
            cancelCallWaitTimer();
            endCallRinger();
            state = 3;
            for (VAVManager.OnCallStateListener callStateListener : mCallStateListeners) {
                callStateListener.onCallStart(mCallInfo);
            }
            startSessionTimer();

            // The one-to-one preview is stopped before the views are swapped. For video calls with
            // the layout attached, it is restarted after the swap.
            if (!mCallInfo.isRoom()) {
                stopLocalPreview();
            }

            if (mCallInfo.isCalling()) {
                for (VAVManager.OnCallStateListener callStateListener : mCallStateListeners) {
                    callStateListener.onRemoteAgreeCall(mCallInfo);
                }
            }

            if (mCallInfo.isVideoType()) {
                if (mCallInfo.isRoom()) {
                    startPreview();
                } else {
                    // 一对一的情况下
                    if (localViewAttached) {
                        // 显示本地画面
                        mSelfVideoFrameLayout.setVisibility(View.VISIBLE);
                    }

                    View selfRenderView = mCallInfo.getSelf().getBindView();
                    View otherSideRenderView;
                    if (mCallInfo.isCalling()) {
                        otherSideRenderView = mCallInfo.getSingleResponder().getBindView();
                    } else {
                        otherSideRenderView = mCallInfo.getSponsor().getBindView();
                    }
                    // 交换本地视频和对方视频，本地视频添加到悬浮容器，对方的视频添加到下面容器
                    int width;
                    int height;
                    if (localViewAttached) {
                        width = mSelfVideoFrameLayout.getWidth();
                        height = mSelfVideoFrameLayout.getHeight();
                        mAutoVideoFrameLayout.removeView(selfRenderView);
                    } else {
                        width = getContext().getResources().getDimensionPixelOffset(R.dimen.vav_small_preview_view_width);
                        height = getContext().getResources().getDimensionPixelOffset(R.dimen.vav_small_preview_view_height);
                    }
                    ViewGroup.LayoutParams layoutParams = selfRenderView.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    selfRenderView.setLayoutParams(layoutParams);
                    if (localViewAttached) {
                        // 把自己和对方的渲染view交换位置
                        removeViewFromLayouts(otherSideRenderView);
                        removeViewFromLayouts(selfRenderView);
                        mAutoVideoFrameLayout.addView(otherSideRenderView);
                        mSelfVideoFrameLayout.addView(selfRenderView);
                        startPreview();
                    }
                }
            } else {
                // 音频通话的时候
                if (!mCallInfo.isRoom()) {
                    // In a one-to-one voice call, getSr() of the other side's view is released and
                    // the view is rebound to the incoming stream id before subscribeStream, so
                    // subscribeStream finds it by that id.
                    MyRenderView friendRenderView = (MyRenderView) (mCallInfo.isCalling()
                            ? mCallInfo.getSingleResponder() : mCallInfo.getSponsor()).getBindView();
                    if (friendRenderView != null) {
                        friendRenderView.getSr().release();
                        friendRenderView.setStreamID(streamID);
                        // 音频通话不显示 video 画面
                        friendRenderView.setAvatarVisible(true);
                        subscribeStream(streamID);
                    } else {
                        VavLog.info("friendRenderView == null,不能订阅");
                    }
                }
            }
        }


        // subscribeStream(streamID) runs once for each qualifying participant, but
        // subscribedStreams turns every call after the first into a no-op. For example, three
        // responders in state 1 lead to one subscription.
        if (!localViewAttached && mCallInfo.isRoom()) {
            if(mCallInfo.isCalling()) {
                // 群发起者在和一个群聊天的情况下，订阅流
                List<Participant> participants = mCallInfo.getResponders();
                for (Participant responder : participants) {
                    if (responder.equals(mCallInfo.getSelf())) {
                        continue;
                    }

                    if (responder.getState() == 1) {
                        subscribeStream(streamID);
                    }
                }
            } else {
                // 群被邀请者
                if(mCallInfo.getSponsor().getState() == 1) {
                    subscribeStream(streamID);
                }
                for (Participant responder : mCallInfo.getResponders()) {
                    if (responder.equals(mCallInfo.getSelf())) {
                        continue;
                    }
                    if (responder.getState() == 1) {
                        subscribeStream(streamID);
                    }
                }
            }
        }
        // Also subscribes any other session participant in state 1 whose stream is not subscribed
        // yet.
        subscribeSessionParticipants();
    }

    /**
     * The duration is read before stopSessionTimer so that onCallQuit reports it. endCallIfAlone
     * passes a null streamID, which skips the unsubscribe and view reset but still stops
     * publishing.
     */
    private void onRemoteHangUp(String streamID) {
        int time = getTimeCount();
        stopSessionTimer();
        exitFloatingWindowAndClearNotification();
        for (VAVManager.OnCallStateListener callStateListener : mCallStateListeners) {
            callStateListener.onCallQuit(time, mCallInfo);
        }
        if(sdkClient != null) {
            sdkClient.stopPublish();
            if (streamID != null) {
                sdkClient.unSubscribeStream(streamID);
                subscribedStreams.remove(streamID);

                resetRenderView(streamID);
            }
        }
        finishCallSession();
    }

    /**
     * Posted to the handler. The view stays in renderViews and shows the avatar with audio off.
     */
    private void resetRenderView(final String streamID) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                MyRenderView friendRenderView = null;
                for (MyRenderView renderView : renderViews) {
                    if (streamID.equals(renderView.getStreamID())) {
                        friendRenderView = renderView;
                        break;
                    }
                }
                if (friendRenderView != null) {
                    friendRenderView.setAvatarVisible(true);
                    friendRenderView.setAudioEnabled(false);
                }
            }
        });
    }

    /**
     * Both flags are inverted onto the view. switchToVoiceType passes (true, false), which gives
     * audio off and camera flag true.
     */
    private void updateStreamMute(final String streamId, final boolean audio, final boolean video) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                MyRenderView friendRenderView = null;
                for (MyRenderView renderView : renderViews) {
                    if (streamId.equals(renderView.getStreamID())) {
                        friendRenderView = renderView;
                        break;
                    }
                }
                if(friendRenderView != null) {
                    friendRenderView.setAudioEnabled(!audio);
                    friendRenderView.setCameraEnabled(!video);
                }
            }
        });
    }

    /**
     * The participant's state changes only if the participant is found, but the view refresh is
     * posted either way and looks the participant up again.
     */
    private void updateParticipantState(String streamId, int state) {
        Participant participant = findParticipantByAvId(streamId);
        if (participant != null) {
            participant.setState(state);
        }
        updateParticipantView(streamId);
    }

    /**
     * Falls back to the raw real id when no participant carries a display name.
     */
    private void notifyBusyUser(String fromRealId) {
        Participant participant = findParticipantByRealId(fromRealId);
        String userShowName = null;
        if (participant != null) {
            userShowName = participant.getShowName();
        }

        showBusyToast(userShowName != null ? userShowName : fromRealId);
    }

    private void showBusyToast(String busyUserShowName) {
        Toast.makeText(getContext(), getContext().getString(R.string.vav_call_user_busy, busyUserShowName), Toast.LENGTH_SHORT).show();
    }

    private void resetLocalView() {
        MyRenderView targetRenderView = null;
        for (MyRenderView renderView : renderViews) {
            if (selfStreamId.equals(renderView.getStreamID())) {
                targetRenderView = renderView;
                break;
            }
        }
        if (targetRenderView != null) {
            targetRenderView.setAudioEnabled(false);
            targetRenderView.setCameraEnabled(true);
        }
    }

    /**
     * Each post is one-shot. callWaitTask and roomWaitTask repost themselves to tick every second.
     * Cancelling must use the same handler the task was posted to.
     */
    private void scheduleCallWaitTimer() {
        getHandler().postDelayed(callWaitTask, 1000);
    }

    /**
     * Any pending logout is removed first, so at most one delayed logout is queued. It runs on the
     * voip handler, not getHandler().
     */
    private void scheduleLogout() {
        cancelLogoutTask();
        getVoipHandler().postDelayed(logoutTask, 1000);
    }

    private void scheduleRoomWaitTimer() {
        getHandler().postDelayed(roomWaitTask, 1000);
    }

    private void cancelCallWaitTimer() {
        callWaitSeconds = 0;
        getHandler().removeCallbacks(callWaitTask);
    }

    /**
     * Group calls also put the local view's flags back to audio off and camera on.
     */
    private void stopLocalPreview() {
        if(sdkClient != null) {
            sdkClient.stopPreview();
        }

        if (mCallInfo != null && mCallInfo.isRoom()) {
            resetLocalView();
        }
    }

    private void cancelLogoutTask() {
        getVoipHandler().removeCallbacks(logoutTask);
    }

    private void cancelRoomWaitTimer() {
        roomWaitSeconds = 0;
        getHandler().removeCallbacks(roomWaitTask);
    }

    /**
     * Stream ids come from the participants' avIds. Each is subscribed only when it isn't already
     * in subscribedStreams.
     */
    private void subscribeSessionParticipants() {
        for (Participant inChannel : mCallInfo.getSessionParticipantsExceptSelf()) {
            if (inChannel.getState() == 1) {
                String streamId = inChannel.getAvId();
                if (!subscribedStreams.contains(streamId)) {
                    subscribeStream(streamId);
                }
            }
        }
    }

    /**
     * Detaches the view from both containers so it can be added to either one.
     * ViewGroup.removeView does nothing for a view that is not its child.
     */
    private void removeViewFromLayouts(View view) {
        mAutoVideoFrameLayout.removeView(view);
        mSelfVideoFrameLayout.removeView(view);
    }

    /**
     * In both branches only the callee, not the caller, receives onRemoteAgreeCall. The speaker
     * setting is reapplied first.
     */
    private void onRemoteAcceptCallDefault() {
        enableSpeaker(isEnableSpeaker);
        if (mCallInfo.isRoom()) {
            VavManagerAbs.d("未处理多人情况的接听");
            if (!mCallInfo.isCalling()) {
                for (VAVManager.OnCallStateListener callStateListener : mCallStateListeners) {
                    callStateListener.onRemoteAgreeCall(mCallInfo);
                }
            }
        } else {
            if (!mCallInfo.isCalling()) {
                for (VAVManager.OnCallStateListener callStateListener : mCallStateListeners) {
                    callStateListener.onRemoteAgreeCall(mCallInfo);
                }
            }
        }
    }

    /**
     * The self participant's view is keyed by selfStreamId and every other view by the
     * participant's avId. That key is what every stream callback matches against.
     */
    private void bindParticipantView(Participant participant, MyRenderView renderView) {
        if (participant.equals(mCallInfo.getSelf())) {
            renderView.setStreamID(selfStreamId);
        } else {
            renderView.setStreamID(participant.getAvId());
        }
        participant.setBindView(renderView);
        renderView.setState(participant.getState());
        renderView.setAvatar(participant.getAvatarBitmap());
    }

    private void endCallIfAlone() {
        // Counts the sponsor (1 if present) plus all responders. The user is one of these: as
        // sponsor when calling, or among the responders when called. For example, a caller with
        // sponsor set to self and responders [A] counts 2; once A is removed the count is 1 and
        // the call hangs up.
        int memberCount = (mCallInfo.getSponsor() != null ? 1 : 0) + mCallInfo.getResponders().size();
        if (memberCount <= 1) {
            //发起者也不在群里面了。记得把本地画面也取消一下
            onRemoteHangUp(null);
        }
    }

    /**
     * An existing view is reused. A new view gets the small-preview size, audio off and camera on.
     * Binding runs in both cases, to refresh the stream id, state and avatar, but only new views
     * are added to renderViews, so duplicates never appear.
     */
    private MyRenderView getOrCreateRenderView(Participant user) {
        boolean created = false;
        MyRenderView renderView = findRenderViewByParticipant(user);
        if (renderView == null) {
            created = true;
            renderView = new MyRenderView(getContext());
            int width = getContext().getResources().getDimensionPixelOffset(R.dimen.vav_small_preview_view_width);
            int height = getContext().getResources().getDimensionPixelOffset(R.dimen.vav_small_preview_view_height);
            renderView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            renderView.setAudioEnabled(false);
            renderView.setCameraEnabled(true);
        }
        bindParticipantView(user, renderView);
        if (created) {
            renderViews.add(renderView);
        }
        return renderView;
    }

    /**
     * The participant is marked state 5 before removal so that the posted view refresh shows that
     * state. The unsubscribe and view reset happen only while an engine exists. The view is taken
     * out of the grid but stays in renderViews.
     */
    private void removeParticipant(String streamId) {
        // 调整参与者的状态为已退出
        updateParticipantState(streamId, 5);
        // 删除订阅
        if(sdkClient != null) {
            sdkClient.unSubscribeStream(streamId);
            subscribedStreams.remove(streamId);

            resetRenderView(streamId);
        }
        //多人通话 直接把退出的人移除会话
        if (mCallInfo.getSponsor() != null && streamId.equals(mCallInfo.getSponsor().getAvId())) {
            VavManagerAbs.d("退出群聊通话的用户(发起者)" + mCallInfo.getSponsor());
            mCallInfo.setSponsor(null);
        } else {
            Participant needRemove = null;
            List<Participant> responders = mCallInfo.getResponders();
            for (Participant responder : responders) {
                if (TextUtils.equals(responder.getAvId(), streamId)) {
                    needRemove = responder;
                    // The break right after responders.remove() ends the for-each loop before its
                    // iterator would throw ConcurrentModificationException.
                    responders.remove(responder);
                    break;
                }
            }
            if (needRemove != null) {
                VavManagerAbs.d("退出群聊通话的用户" + needRemove);
            }
        }
        MyRenderView renderView = findRenderViewByStreamId(streamId);
        if(renderView != null && mAutoVideoFrameLayout != null) {
            mAutoVideoFrameLayout.removeView(renderView);
        }
        endCallIfAlone();
    }

    private void finishCallSession() {
        // If the room was joined and the engine reports it is connected, logout waits one second
        // on the voip handler. Otherwise it runs now. Either way, state becomes 7 at once.
        state = 7;
        if (joinedRoom && (sdkClient != null && sdkClient.isConnected())) {
            scheduleLogout();
        } else {
            logout();
        }
    }

    /**
     * find participant by streamID
     */
    private Participant findParticipantByAvId(String avId) {
        // The sponsor is checked before the responders. TextUtils.equals treats two nulls as
        // equal, so a null avId matches a participant whose avId is also null.
        Participant inCallChannel = null;
        if (mCallInfo.getSponsor() != null && TextUtils.equals(mCallInfo.getSponsor().getAvId(), avId)) {
            inCallChannel = mCallInfo.getSponsor();
        } else {
            List<Participant> participants = mCallInfo.getResponders();
            Iterator<Participant> iterator = participants.iterator();
            while (iterator.hasNext()) {
                Participant participant = iterator.next();
                if (TextUtils.equals(participant.getAvId(), avId)) {
                    inCallChannel = participant;
                    break;
                }
            }
        }
        return inCallChannel;
    }
    /**
     * find participant by realID
     * @param realId the id of your user
     */
    private Participant findParticipantByRealId(String realId) {
        // Same search order and null handling as findParticipantByAvId, but matched on
        // getRealId().
        Participant inCallChannel = null;
        if (mCallInfo.getSponsor() != null && TextUtils.equals(mCallInfo.getSponsor().getRealId(), realId)) {
            inCallChannel = mCallInfo.getSponsor();
        } else {
            List<Participant> participants = mCallInfo.getResponders();
            Iterator<Participant> iterator = participants.iterator();
            while (iterator.hasNext()) {
                Participant participant = iterator.next();
                if (TextUtils.equals(participant.getRealId(), realId)) {
                    inCallChannel = participant;
                    break;
                }
            }
        }
        return inCallChannel;
    }
    /**
     * agree call
     */
    @Override
    public void agreeCall() {
        // Joining depends on the engine created in initSdk, which showCallActivity runs while
        // state is 0 or 5.
        endCallRinger();
        login();
    }

    @Override
    public synchronized void calling() {
        super.calling();
        if (mCallInfo.isCalling()) {
            for (VAVManager.OnCallStateListener callStateListener : mCallStateListeners) {
                callStateListener.onCalling(mCallInfo);
            }
        }

        startCallRinger(true);
        if (mCallInfo.isVideoType()) {
            startPreview();
            if (!mCallInfo.isRoom() && localViewAttached) {
                mSelfVideoFrameLayout.setVisibility(View.GONE);
            }
        } else {
            if (localViewAttached) {
                mSelfVideoFrameLayout.setVisibility(View.GONE);
            }
        }

        scheduleCallWaitTimer();
        if (mCallInfo.isRoom()) {
            scheduleRoomWaitTimer();
        }
    }
    /**
     * cancel the one-live call
     */
    @Override
    public void cancelCall() {
        // Passing false means listeners also receive onRemoteCancelCall.
        cancelCallInternal(false);
    }

    @Override
    public void enableAudio(boolean enable) {
        if(sdkClient != null) {
            sdkClient.enableAudio(enable);
            isEnableAudio = enable;
        }
    }

    @Override
    public void enableSpeaker(boolean enable) {
        if (enable) {
            getSoundHolder().changeToSpeakerMode();
        } else {
            if (isWiredHeadsetOn()) {
                getSoundHolder().changeToHeadsetMode();
            } else {
                getSoundHolder().changeToEarpieceMode();
            }
        }
        isEnableSpeaker = enable;
    }

    @Override
    public void enableStreamInfo(boolean enable) {
        isEnableStreamInfo = enable;
        for (MyRenderView renderView : renderViews) {
            renderView.setStatusTextVisible(enable);
        }
    }

    @Override
    public void enableVideo(boolean enable) {
        if(sdkClient != null) {
            sdkClient.enableVideo(enable);
            isEnableVideo = enable;
        }
    }

    @Override
    public Class<? extends VavActivity> getActivityClass() {
        return RtcCallActivity.class;
    }

    @Override
    public long getLastCallingFailedInterval() {
        if (lastCallFailTime != 0) {
            return System.currentTimeMillis() - lastCallFailTime;
        }
        return 0;
    }

    @Override
    public void hideCallUi() {
        super.hideCallUi();
        if (viewsSwapped) {
            MyRenderView renderView = (MyRenderView) mCallInfo.getSelf().getBindView();
            int width, height;
            if (localViewAttached) {
                width = mSelfVideoFrameLayout.getWidth();
                height = mSelfVideoFrameLayout.getHeight();
            } else {
                width = getContext().getResources().getDimensionPixelOffset(R.dimen.vav_small_preview_view_width);
                height = getContext().getResources().getDimensionPixelOffset(R.dimen.vav_small_preview_view_height);
            }
            ViewGroup.LayoutParams layoutParams = renderView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            renderView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public synchronized void inCalled(CallInfo callInfo) {
        super.inCalled(callInfo);
        if (callInfo.isValid()) {
            state = 5;

            startCallRinger(false);
            scheduleCallWaitTimer();

            if (VavManagerAbs.mAppStateProvider != null && VavManagerAbs.mAppStateProvider.runInBackground()) {
                mNotificationUtils.showInCallNotification(mAppStateProvider, callInfo, null);
            } else {
                showCallActivity(callInfo);
            }

            if (callInfo.isRoom()) {
                scheduleRoomWaitTimer();
            }
        }

        for (VAVManager.OnCallStateListener callStateListener : mCallStateListeners) {
            callStateListener.onCalled(callInfo);
        }
    }

    @Override
    protected void initVideoLayout() {
        setupVideoLayout();
        localViewAttached = true;
        if (mCallInfo.isVideoType()) {
            startPreview();
        }
    }

    @Override
    public boolean isMuteLocalAudio() {
        // 是否静音本地音频
        return isMuteLocalAudio;
    }

    @Override
    public void login() {
        loginToVoip();
    }

    @Override
    public void logout() {
        cancelLogoutTask();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isPayEndRing) {
                    isPayEndRing = false;
                    startSessionEndRinger();
                } else {
                    endCallRinger();
                    getSoundHolder().abandonAudioFocus();
                }
                cancelCallWaitTimer();
                cancelRoomWaitTimer();
                stopSessionTimer();
                resetInfo();
                state = 0;
                for (VAVManager.OnUserStateListener userStateListener : mUserStateListeners) {
                    userStateListener.onLogouted(mCallInfo);
                }
            }
        });
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        if(sdkClient != null) {
            sdkClient.muteLocalAudio(mute);
            isMuteLocalAudio = mute;
        }
    }

    @Override
    public boolean muteLocalVideo(boolean mute) {
        if (sdkClient != null) {
            sdkClient.muteLocalVideo(mute);
            isMuteLocalVideo = mute;
        }
        //when mute video is false, start preview;
        if(isMuteLocalVideo) {
            stopLocalPreview();
        } else {
            startPreview();
        }
        return true;
    }

    @Override
    public void muteRemoteAudioStream(String streamId) {
        if(sdkClient != null) {
            sdkClient.muteRemoteAudioStream(streamId);
        }
    }

    @Override
    public void muteRemoteVideoStream(String streamId) {
        if(sdkClient != null) {
            sdkClient.muteRemoteVideoStream(streamId);
        }
    }

    @Override
    protected void onBluetoothConnectionStateChanged(boolean isConnected) {
        super.onBluetoothConnectionStateChanged(isConnected);
        int avState = state;
        if (avState == 3 || avState == 4 || avState == 5) {
            if (isConnected) {
                if (isEnableSpeaker) {
                    preEnableSpeaker = 1;
                } else {
                    preEnableSpeaker = 0;
                }
                isEnableSpeaker = false;
                getSoundHolder().changeToBluetooth();
            } else {
                if (mCallInfo.isVideoType()) {
                    isEnableSpeaker = true;
                    getSoundHolder().changeToSpeakerMode();
                } else {
                    if (preEnableSpeaker != -1) {
                        isEnableSpeaker = preEnableSpeaker == 1;
                        if (isEnableSpeaker) {
                            getSoundHolder().changeToSpeakerMode();
                        } else {
                            getSoundHolder().changeToEarpieceMode();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onBusy(String fromRealId) {

        if (mCallInfo.isRoom()) {
            notifyBusyUser(fromRealId);
            removeResponderByRealId(fromRealId);
        } else {
            if (mCallInfo.isCalling()) {
                endCallRinger();
                cancelCallWaitTimer();
                finishCallSession();
            }
            for (VAVManager.OnCallStateListener callStateListener : mCallStateListeners) {
                callStateListener.onBusy(mCallInfo);
            }
            exitFloatingWindowAndClearNotification();
        }
    }

    @Override
    protected void onCancelCall(CallInfo callInfo) {
        if (callInfo == null) return;
        for (VAVManager.OnCallStateListener callStateListener : mCallStateListeners) {
            callStateListener.onRemoteCancelCall(callInfo);
        }
        cancelCallWaitTimer();
        endCallRinger();
        exitFloatingWindowAndClearNotification();
        finishCallSession();
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        Logger2.setLogLevel(LogLevel.DEBUG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHeadsetStateChanged(boolean isConnected) {
        super.onHeadsetStateChanged(isConnected);
        int avState = state;
        if (avState == 3 || avState == 4 || avState == 5) {
            if (isConnected) {
                if (isEnableSpeaker) {
                    preEnableSpeaker = 1;
                } else {
                    preEnableSpeaker = 0;
                }
                isEnableSpeaker = false;
                getSoundHolder().changeToHeadsetMode();
            } else {
                if (mCallInfo.isVideoType()) {
                    isEnableSpeaker = true;
                    getSoundHolder().changeToSpeakerMode();
                } else {
                    if (preEnableSpeaker != -1) {
                        isEnableSpeaker = preEnableSpeaker == 1;
                        if (isEnableSpeaker) {
                            getSoundHolder().changeToSpeakerMode();
                        } else {
                            getSoundHolder().changeToEarpieceMode();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onReject(String fromRealId) {
        if (mCallInfo.isRoom()) {
            notifyBusyUser(fromRealId);
            removeResponderByRealId(fromRealId);
        } else {
            if (mCallInfo.isCalling()) {
                endCallRinger();
                cancelCallWaitTimer();
                finishCallSession();
            } else {
                endCallRinger();
                cancelCallWaitTimer();
                state = 0;
                getSoundHolder().abandonAudioFocus();
            }
            for (VAVManager.OnCallStateListener callStateListener : mCallStateListeners) {
                callStateListener.onRemoteRejectCall(mCallInfo);
            }
            exitFloatingWindowAndClearNotification();
        }
    }

    @Override
    protected void onUiBinding() {
        if (state != 0 && state != 5) {
            initVideoLayout();
        }
    }

    @Override
    public void onWaitCallingTimeout() {
        for (VAVManager.OnCallStateListener callStateListener : mCallStateListeners) {
            callStateListener.onCallTimeout(mCallInfo);
        }
        cancelCallWaitTimer();
        endCallRinger();
        cancelCallInternal(true);
        exitFloatingWindowAndClearNotification();
    }

    @Override
    public void quitVoiceCall() {
        int mTimeCount = getTimeCount();
        for (VAVManager.OnCallStateListener onCallStateListener : mCallStateListeners) {
            onCallStateListener.onCallQuit(mTimeCount, mCallInfo);
        }

        finishCallSession();
    }

    @Override
    public void rejectCall() {
        if (mCallInfo == null) {
            return;
        }
        mNotificationUtils.clearInCallNotification();

        if (mCallInfo.isRoom()) {
            endCallRinger();
            cancelCallWaitTimer();
            for (VAVManager.OnCallStateListener callStateListener : mCallStateListeners) {
                callStateListener.onRemoteRejectCall(mCallInfo);
            }
            finishCallSession();
        } else {
            onReject(mCallInfo.getSelf().getRealId());
        }
    }

    @Override
    protected void resetInfo() {
        resetUiParam();

        subscribedStreams.clear();
        streamMuteStates.clear();
        mCallInfo = null;

        isEnableAudio = true;
        isEnableVideo = true;
        isMuteLocalAudio = false;
        isMuteLocalVideo = false;
        isFrontCamera = true;
        isEnableSpeaker = false;
        isPayEndRing = false;
        joinedRoom = false;
        preEnableSpeaker = -1;
        state = 0;
        // 重置房间参数,(防止重复添加相同的渲染View)
        renderViews.clear();

        //destroy sdk
        ZSRtcEngine.destroyInstance();
        if (sdkClient != null) {
            sdkClient = null;
        }
    }

    @Override
    protected void resetUiParam() {
        localViewAttached = false;
        stopLocalPreview();
        if (mAutoVideoFrameLayout != null) {
            mAutoVideoFrameLayout.removeAllViews();
        }
        if (mSelfVideoFrameLayout != null) {
            mSelfVideoFrameLayout.removeAllViews();
        }
        mAutoVideoFrameLayout = null;
        mSelfVideoFrameLayout = null;
    }

    @Override
    public void showCallActivity(CallInfo callInfo) {
        super.showCallActivity(callInfo);
        viewsSwapped = false;
        if (state == 0 || state == 5) {
            if (mCallInfo.isRoom()) {
                if (!mCallInfo.isVideoType()) {
                    isMuteLocalVideo = true;
                }
            } else {
                if (mCallInfo.isVideoType()) {
                    isMuteLocalVideo = false;
                }
            }

            if (isWiredHeadsetOn() || isBluetoothA2dpOn()) {
                // 耳机接听默认不采用扬声器模式
                isEnableSpeaker = false;
            } else {
                isEnableSpeaker = callInfo.isRoom() || callInfo.isVideoType();
            }
            initSdk();
        }
        startActivity();
    }

    @Override
    protected void showFloatingWindow() {
        if (Build.VERSION.SDK_INT < 23 || (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(getContext()))) {
            if (getFloatingWindowHolder().floatWindowSupport()) {
                if (mCallInfo.isVideoType() && !mCallInfo.isRoom()) {
                    // 默认显示对方的画面
                    View bindView;
                    if (mCallInfo.isCalling()) {
                        bindView = mCallInfo.getSingleResponder().getBindView();
                    } else {
                        bindView = mCallInfo.getSponsor().getBindView();
                    }
                    getFloatingWindowHolder().showFloatingWindow(bindView);
                } else {
                    getFloatingWindowHolder().showFloatingWindow();
                }
            }
        }
    }

    @Override
    public void startPreview() {
        MyRenderView targetRenderView = null;
        for (MyRenderView renderView : renderViews) {
            if (selfStreamId.equals(renderView.getStreamID())) {
                targetRenderView = renderView;
                break;
            }
        }
        if (targetRenderView != null) {
            targetRenderView.setAudioEnabled(false);
            targetRenderView.setCameraEnabled(false);
            sdkClient.setPreview(targetRenderView.getSr());
            sdkClient.startPreview();
        }
    }

    @Override
    public void switchCamera(boolean frontCamera) {
        if(sdkClient != null) {
            sdkClient.setFrontCamera(frontCamera);
            isFrontCamera = frontCamera;
        }
    }

    @Override
    public void switchToVoiceType() {
        super.switchToVoiceType();
        if (mCallInfo.isVideoType()) {
            enableVideo(false);
            muteLocalVideo(true);
            mCallInfo.switchToVoiceType();
            stopLocalPreview();

            String streamId;
            if (mCallInfo.isCalling()) {
                streamId = mCallInfo.getSingleResponder().getAvId();
            } else {
                streamId = mCallInfo.getSponsor().getAvId();
            }
            if (streamId != null) {
                updateStreamMute(streamId, true, false);
            }
            if (localViewAttached) {
                mSelfVideoFrameLayout.removeAllViews();
                mAutoVideoFrameLayout.removeAllViews();
            }
            //更新悬浮窗状态
            if (getFloatingWindowHolder().isShowing()) {
                getFloatingWindowHolder().switchToVoiceType();
            }
        }

        for (VAVManager.OnCallStateListener callStateListener : mCallStateListeners) {
            callStateListener.onSwitchToVoiceType(mCallInfo);
        }
    }

    @Override
    public void switchVideoWindow() {
        // 移除之前的布局
        // 重置下位置 交换位置

        if (mCallInfo != null) {
            MyRenderView friendRenderView = (MyRenderView) mCallInfo.getSelf().getBindView();
            MyRenderView rollRenderView;
            if (mCallInfo.isCalling()) {
                rollRenderView = (MyRenderView) mCallInfo.getSingleResponder().getBindView();
            } else {
                rollRenderView = (MyRenderView) mCallInfo.getSponsor().getBindView();
            }

            mAutoVideoFrameLayout.removeAllViews();
            mSelfVideoFrameLayout.removeAllViews();
            int width, height;
            if (localViewAttached) {
                width = mSelfVideoFrameLayout.getWidth();
                height = mSelfVideoFrameLayout.getHeight();
            } else {
                width = getContext().getResources().getDimensionPixelOffset(R.dimen.vav_small_preview_view_width);
                height = getContext().getResources().getDimensionPixelOffset(R.dimen.vav_small_preview_view_height);
            }
            View smallView = viewsSwapped ? friendRenderView : rollRenderView;
            ViewGroup.LayoutParams layoutParams = smallView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            smallView.setLayoutParams(layoutParams);

            removeViewFromLayouts(rollRenderView);
            removeViewFromLayouts(friendRenderView);
            if (viewsSwapped) {
                mAutoVideoFrameLayout.addView(rollRenderView);
                mSelfVideoFrameLayout.addView(friendRenderView);
            } else {
                mAutoVideoFrameLayout.addView(friendRenderView);
                mSelfVideoFrameLayout.addView(rollRenderView);
            }
            viewsSwapped = !viewsSwapped;
        }
    }

    /**
     * success true skips onRemoteCancelCall; onWaitCallingTimeout uses it after its own timeout
     * notice.
     */
    public void cancelCallInternal(boolean success) {
        if (!success) {
            for (VAVManager.OnCallStateListener callStateListener : mCallStateListeners) {
                callStateListener.onRemoteCancelCall(mCallInfo);
            }
        }
        cancelCallWaitTimer();
        endCallRinger();
        finishCallSession();
    }

    @Override
    protected void idViewRefresher() {}

    @Override
    public boolean sdkPortIsEnable() {
        return true;
    }

    @Override
    public String toAvid(String id) {
        return Md5Util.md5(id);
    }

    @Override
    public void unMuteRemoteAudioStream(String streamId) {
        if(sdkClient != null) {
            sdkClient.unMuteRemoteAudioStream(streamId);
        }
    }

    @Override
    public void unMuteRemoteVideoStream(String streamId) {
        if(sdkClient != null) {
            sdkClient.unMuteRemoteVideoStream(streamId);
        }
    }
    @Override
    public boolean isLogged() {
        return false;
    }

    @Override
    public void updateUserList() {}

    @Override
    protected void customMessage(Object obj) {}
}

/*
 * Defines the contract for a calling manager that logs a user in and out, places, answers, rejects
 * and ends calls, and controls audio, video, camera, speaker and notifications. Nested types
 * supply shared int codes for messages, voip states and user states, and listener interfaces
 * through which an implementation reports login and call events. A provider interface hands back
 * the implementation class, the main Activity class and three notification channels. Callers
 * subscribe through the add/remove listener pairs; apart from the no-op adapter, the interface
 * holds no state or behaviour and fixes no call order.
 */
package com.galrivex.vavbase;

import android.app.Activity;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Handler;

import com.galrivex.vavbase.bean.CallInfo;
import com.galrivex.vavbase.view.AutoLayout;

import java.util.List;
import java.util.Set;

public interface VAVManager {
    /**
     * Interface fields are implicitly public static final, so these are shared constants;
     * WAIT_CALL_TIMEOUT of 60000 is thirty times this 2000, in whatever unit an implementation
     * reads them.
     */
    public static final long RTP_STATUS_TIME = 2000;
    public static final String VOIP_DEF_PWD = "<VOIP_DEFAULT_PASSWORD>";
    public static final long WAIT_CALL_TIMEOUT = 60000;

    /**
     * Gives a manager what it needs from the app: three NotificationChannel getters, the Activity
     * class to open, a runInBackground flag, and getImplClass, whose bound ensures only a
     * VAVManager implementation class can be returned.
     */
    public static interface AppStateProvider {
        NotificationChannel getDefChannel();

        Class<? extends VAVManager> getImplClass();

        NotificationChannel getInCallChannel();

        Class<? extends Activity> getMainActClass();

        NotificationChannel getMsgChannel();

        boolean runInBackground();
    }

    /**
     * Holds int codes only, with no type safety: any int can be passed where one is expected. All
     * nineteen values differ, so switching on them is unambiguous; most lie in 1 to 13, the packet
     * counters and CALL_QUIT_EX in 101 to 105.
     */
    public static class MessageType {
        public static final int AUDIO_DATA = 12;
        public static final int CALL_AGREE = 6;
        public static final int CALL_BUSY = 13;
        public static final int CALL_CANCEL = 5;
        public static final int CALL_FAILED = 11;
        public static final int CALL_INCOMING = 4;
        public static final int CALL_QUIT = 10;
        public static final int CALL_QUIT_EX = 105;
        public static final int CALL_REJECT = 7;
        public static final int CALL_START = 9;
        public static final int CALL_TIMEOUT = 8;
        public static final int LOGIN = 1;
        public static final int LOGOUT = 2;
        /**
         * 1048575 equals 0xFFFFF, far above every other code here, so it cannot collide with them.
         */
        public static final int NOTIFY_VOIP_CALLBACK_STATE_CHANGED = 1048575;
        public static final int PACKET_LOSS = 104;
        public static final int PACKET_OUTOFTIME = 103;
        public static final int PACKET_RECV = 102;
        public static final int PACKET_SENT = 101;
        public static final int USER_LIST = 3;
    }

    /**
     * Twenty callbacks carrying the current CallInfo; the int-taking ones add a count or code
     * whose meaning the interface does not fix.
     */
    public static interface OnCallStateListener {
        void onBusy(CallInfo callInfo);

        void onCallFailed(int i, CallInfo callInfo);

        void onCallQuit(int i, CallInfo callInfo);

        void onCallQuitEx(int i, CallInfo callInfo);

        void onCallStart(CallInfo callInfo);

        void onCallTimeout(CallInfo callInfo);

        void onCallTimerCallback(int i, String str, CallInfo callInfo);

        void onCalled(CallInfo callInfo);

        void onCalling(CallInfo callInfo);

        void onLossPacketReport(int i, CallInfo callInfo);

        void onNotSupport(CallInfo callInfo);

        void onOutofPacketReport(int i, CallInfo callInfo);

        void onRecvPacketReport(int i, CallInfo callInfo);

        void onRemoteAgreeCall(CallInfo callInfo);

        void onRemoteCancelCall(CallInfo callInfo);

        void onRemoteRejectCall(CallInfo callInfo);

        void onSentPacketReport(int i, CallInfo callInfo);

        void onSessionTimeout(CallInfo callInfo);

        void onSwitchToVoiceType(CallInfo callInfo);

        void onUnableResponse(CallInfo callInfo);
    }

    public static interface OnCallTimeOutListener {
        void onWaitCallTimeOut();
    }

    public static interface OnUserListListener {
        void userList(List<String> list);
    }

    /**
     * These six codes run contiguously from -1 to 4, with STATE_OTHER as the lone negative value.
     */
    public static interface OnUserStateListener {
        public static final int STATE_CANCELED = 1;
        public static final int STATE_IN_SERVICE = 3;
        public static final int STATE_JOIN_FAILED = 0;
        public static final int STATE_OTHER = -1;
        public static final int STATE_REFUSE = 4;
        public static final int STATE_TIMEOUT = 2;

        void onLoginError(int i, CallInfo callInfo, Exception exc);

        void onLogined(CallInfo callInfo);

        void onLogouted(CallInfo callInfo);
    }

    public static interface SystemPhoneStateListener {
        void onIdle(String str);

        void onOffHook(String str);

        void onOutCall(String str);

        void onRinging(String str);
    }

    /**
     * Eight distinct codes running contiguously from 0 (STATE_NONE) to 7; the interface does not
     * tie them to getState, which returns a plain int.
     */
    public static class VoipState {
        public static final int STATE_ALIVE = 2;
        public static final int STATE_CALL_COME = 5;
        public static final int STATE_CALL_TO = 4;
        public static final int STATE_INIT_VOIP_INFO = 1;
        public static final int STATE_INSESSION = 3;
        public static final int STATE_NONE = 0;
        public static final int STATE_OUTING = 7;
        public static final int STATE_SYSTEM_CALLING = 6;
    }

    /**
     * Implements all twenty OnCallStateListener methods with empty bodies, so a caller can
     * subclass it and override only the events it cares about instead of writing every method.
     */
    public static class SimpleCallStateListener implements OnCallStateListener {
        @Override
        public void onCallStart(CallInfo callInfo) {
        }

        @Override
        public void onCalling(CallInfo callInfo) {
        }

        @Override
        public void onCalled(CallInfo callInfo) {
        }

        @Override
        public void onRemoteCancelCall(CallInfo callInfo) {
        }

        @Override
        public void onRemoteAgreeCall(CallInfo callInfo) {
        }

        @Override
        public void onRemoteRejectCall(CallInfo callInfo) {
        }

        @Override
        public void onCallTimeout(CallInfo callInfo) {
        }

        @Override
        public void onCallQuit(int i, CallInfo callInfo) {
        }

        @Override
        public void onCallQuitEx(int i, CallInfo callInfo) {
        }

        @Override
        public void onCallTimerCallback(int i, String str, CallInfo callInfo) {
        }

        @Override
        public void onNotSupport(CallInfo callInfo) {
        }

        @Override
        public void onSwitchToVoiceType(CallInfo callInfo) {
        }

        @Override
        public void onUnableResponse(CallInfo callInfo) {
        }

        @Override
        public void onSessionTimeout(CallInfo callInfo) {
        }

        @Override
        public void onCallFailed(int i, CallInfo callInfo) {
        }

        @Override
        public void onRecvPacketReport(int i, CallInfo callInfo) {
        }

        @Override
        public void onSentPacketReport(int i, CallInfo callInfo) {
        }

        @Override
        public void onOutofPacketReport(int i, CallInfo callInfo) {
        }

        @Override
        public void onLossPacketReport(int i, CallInfo callInfo) {
        }

        @Override
        public void onBusy(CallInfo callInfo) {
        }
    }

    /**
     * Interface methods are implicitly public and abstract; every operation below needs a concrete
     * implementing class.
     */
    public boolean isEnableAudio();

    public boolean isEnableStreamInfo();

    public boolean isEnableVideo();

    public boolean isFrontCamera();

    public boolean isLogged();

    public boolean isMuteLocalAudio();

    public boolean isMuteLocalVideo();

    public boolean isRingPlaying();

    public void login();

    public void logout();

    public void onCreate(Context context);

    public void onDestroy();

    public void onWaitCallingTimeout();

    public void quitVoiceCall();

    /**
     * Each add method has a matching remove method taking the same listener type, so a listener
     * can be unsubscribed with the same instance it was added with.
     */
    public void removeOnCallStateListener(OnCallStateListener onCallStateListener);

    public void removeOnUserStateListener(OnUserStateListener onUserStateListener);

    public boolean sdkPortIsEnable();

    public void setNotificationIcon(int i);

    public void setOnCallTimeOutListener(OnCallTimeOutListener onCallTimeOutListener);

    public void setOnUserListListener(OnUserListListener onUserListListener);

    /**
     * Takes two AutoLayout views and reports success through its boolean result, which callers
     * should check.
     */
    public boolean setVideoFrameLayout(AutoLayout autoLayout, AutoLayout autoLayout2);

    public void showCallActivity(CallInfo callInfo);

    public void showNotification();

    public void startPreview();

    public void agreeCall();

    public void addOnCallStateListener(OnCallStateListener onCallStateListener);

    public void addOnUserStateListener(OnUserStateListener onUserStateListener);

    public void cancelCall();

    public void clearNotification();

    public void enableAudio(boolean enable);

    public void enableSpeaker(boolean enable);

    public void enableStreamInfo(boolean enable);

    public void enableVideo(boolean enable);

    public void endCallRinger();

    public void externalError();

    public CallInfo getCallInfo();

    public long getLastCallingFailedInterval();

    /**
     * Listeners come back as a Set, so by the Set contract each one appears at most once in the
     * returned collection.
     */
    public Set<OnCallStateListener> getOnCallStateListeners();

    public Set<OnUserStateListener> getOnUserStateListener();

    public int getState();

    public SystemPhoneStateListener getSystemPhoneStateListener();

    public Handler getVoipHandler();

    public void handleCustomMessage(Object obj);

    public void hideCallUi();

    public boolean isCallActive();

    public boolean isCreated();

    public boolean isEnableSpeaker();

    /**
     * muteLocalAudio returns nothing, while muteLocalVideo below returns a boolean, so only the
     * video call can report its outcome.
     */
    public void muteLocalAudio(boolean mute);

    public boolean muteLocalVideo(boolean mute);

    /**
     * Remote audio and video each have mute and unMute methods taking the same String, to be
     * called as matching pairs.
     */
    public void muteRemoteAudioStream(String str);

    public void muteRemoteVideoStream(String str);

    public void rejectCall();

    public void switchCamera(boolean front);

    public void switchToVoiceType();

    public void switchVideoWindow();

    public String toAvid(String str);

    public void unMuteRemoteAudioStream(String str);

    public void unMuteRemoteVideoStream(String str);

    public void updateUserList();
}

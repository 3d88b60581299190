/*
 * Drives a VOIP call through VoipSdk for the VAV manager framework: showCallActivity stores the
 * call info and creates the SDK, login signs in with the caller's own av id, the call methods act
 * on the SDK, and logout tears the session down. onCreate must run first because it creates the
 * handler the SDK is built with, and showCallActivity must precede login since login reads
 * callInfo. The synchronized methods share state, loggedIn, loggedUser and callInfo under the
 * manager's lock. login, cancelCall and logout, and calling on success, also set the SDK's
 * callState and status report.
 */
package com.example.voip;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obtetia.voip.VoipSdk;
import com.galrivex.vavbase.VAVManager;
import com.galrivex.vavbase.VavManagerAbs;
import com.galrivex.vavbase.bean.CallInfo;
import com.galrivex.vavbase.ui.VavActivity;

import java.io.File;
import java.util.Set;

public class SyimVoipManager extends VavManagerAbs  {

    private VoipHandler voipHandler ;

    private VoipSdk sdk ;
    private int logLevel;

    private static File sdkDir;
    private String appId;
    private boolean encryptionEnabled;

    private boolean loggedIn;
    private String loggedUser;
    private Context context;
    private VAVManager.SystemPhoneStateListener systemPhoneStateListener;
    /**
     * Set to 0 by initSdk and logout, 2 after login, cancelCall and quitVoiceCall, 3 after
     * agreeCall and 4 after calling; read through getState.
     */
    private int state;
    private CallInfo callInfo;


    private Runnable postLoginTask ;
    private Runnable reconnectTask ;
    private Runnable loginTimeoutTask ;
    private Runnable sessionTimeoutTask  ;
    private Runnable callingTimeoutTask  ;

    private VAVManager.OnUserStateListener userStateListener;
    private VAVManager.OnCallStateListener callStateListener;
    private VAVManager.OnUserListListener userListListener;
    private VAVManager.OnCallTimeOutListener callTimeOutListener;

    @Override
    public void addOnCallStateListener(VAVManager.OnCallStateListener callStateListener) {
        this.callStateListener = callStateListener;
    }

    @Override
    public void addOnUserStateListener(VAVManager.OnUserStateListener userStateListener) {
        this.userStateListener = userStateListener;
    }

    /**
     * On an SDK failure the session is ended through logout; on success state becomes 3.
     */
    @Override
    public synchronized void agreeCall() {
        d("同意接听");
        try{
            sdk.agreeCall();
            state = 3;
        }catch (Exception e){
            e.printStackTrace();
            e("同意接听异常"+e.getLocalizedMessage());
            logout();
        }

    }


    @Override
    protected void customMessage(Object o) {

    }

    /**
     * No-op, like the speaker, stream info and video toggles that follow; none of them reach the
     * SDK.
     */
    @Override
    public void enableAudio(boolean enable) {

    }

    @Override
    public void enableSpeaker(boolean enable) {

    }

    @Override
    public void enableStreamInfo(boolean arg0) {

    }

    @Override
    public void enableVideo(boolean arg0) {

    }


    /**
     * Dials the single responder's av id. A nonzero result is only logged: state still becomes 4
     * and the timers are still rearmed, and only an exception logs out.
     */
    @Override
    public synchronized void calling() {
        super.calling();
        try{
            d("准备呼叫："+mCallInfo.getSingleResponder().getAvId());
            int result = sdk.voiceCall(mCallInfo.getSingleResponder().getAvId());

            if (0 == result) {
                sdk.callState = 2;
                sdk.statusReport(2);//状态
            } else {
                e("call result code :"+result);
            }

            state = 4;
            voipHandler.removeCallbacks(sessionTimeoutTask) ;
            // Replaces the 60 000 ms session timeout scheduled by login with a 60 000 ms calling
            // timeout on the same handler.
            voipHandler.postDelayed(callingTimeoutTask, 60000L) ;
            startSessionTimer() ;
        }catch (Exception e){
            e.printStackTrace();
            e("呼叫异常"+e.getLocalizedMessage());
            logout();
        }

    }

    /**
     * Logs out whether or not cancelling succeeded, so the callState and state set just before are
     * reset to 0 by that logout.
     */
    @Override
    public synchronized void cancelCall() {
        d("取消呼叫");
        try{
            sdk.cancelCall();
            sdk.statusReport(1);//状态
            sdk.callState = 1;
            state = 2;
        }catch (Exception e){
            e.printStackTrace();
            e("取消呼叫异常"+e.getLocalizedMessage());
        }
        logout();

    }

    @Override
    public synchronized CallInfo getCallInfo() {
        return callInfo;
    }

    @Override
    public Set<VAVManager.OnCallStateListener> getOnCallStateListeners() {
        return mCallStateListeners;
    }

    @Override
    public synchronized int getState() {
        return state;
    }

    @Override
    public VAVManager.SystemPhoneStateListener getSystemPhoneStateListener() {
        return systemPhoneStateListener;
    }

    @Override
    public Handler getVoipHandler() {
        return voipHandler;
    }




    @Override
    protected void inCalled(CallInfo info) {
        super.inCalled(info);
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        this.context = context;
        voipHandler = new VoipHandler();
    }

    @Override
    protected void initSdk() {
        // The SDK gets a log directory only in debug model, otherwise null; it posts its events to
        // voipHandler, so onCreate must have run.
        sdk = VoipSdk.create(context, voipHandler, isDegModel()?getSdkDir():null, appId, logLevel, encryptionEnabled);
        state = 0;
        d("初始化语音平台管理器");
    }

    @Override
    protected void initVideoLayout() {

    }

    @Override
    public synchronized boolean isLogged() {
        return loggedIn;
    }

    @Override
    public boolean isMuteLocalAudio() {
        return false;
    }



    /**
     * If already logged in, logs out first. An empty own av id returns silently, with neither
     * onLogined nor onLoginError. On success the timeouts are rearmed and postLoginTask is posted;
     * on an exception onLoginError receives code 0 and the exception.
     */
    @Override
    public synchronized void login() {
        if(loggedIn){
            d("已登录VOIP语音平台，用户名："+loggedUser+"，正在退出");
            // logout nulls callInfo, so it is kept here and restored for the new login.
            CallInfo info = callInfo;
            logout();
            callInfo = info;
        }

        if(TextUtils.isEmpty(callInfo.getSelf().getAvId())) return ;

        Exception loginError = null;
        try{
            d("正在登录VOIP语音平台，用户名："+callInfo.getSelf().getAvId());
            sdk.loginAndReport(callInfo.getSelf().getAvId(), "babbbb");
            sdk.callState = 1;
            sdk.statusReport(1);//状态
            state = 2;
            loggedUser = callInfo.getSelf().getAvId();
            loggedIn = true ;
        }catch (Exception e){
            loginError = e;
            e.printStackTrace();

        }
        if(loggedIn){
            voipHandler.removeCallbacks(loginTimeoutTask) ;
            voipHandler.removeCallbacks(sessionTimeoutTask) ;
            voipHandler.postDelayed(sessionTimeoutTask, 60000L) ;
            if (userStateListener != null) {
                userStateListener.onLogined(mCallInfo);
            }

            if (userStateListener != null) {
                userStateListener.onLogined(mCallInfo);
            }
            voipHandler.post(postLoginTask);
        }else{
            if (userStateListener != null) {
                userStateListener.onLoginError(0,mCallInfo, loginError);
            }
        }
    }

    /**
     * Handler tasks are removed and fields reset even when the SDK logout throws, so the manager
     * ends logged out; listeners get mCallInfo, which this method leaves set.
     */
    @Override
    public synchronized void logout() {
        try{
            sdk.logout();
            sdk.statusReport(0);//状态
            sdk.callState = 0;
            d("已退出VOIP语音平台，用户名："+loggedUser);
        }catch (Exception e){
            e.printStackTrace();
            e("退出登陆异常"+e.getLocalizedMessage());
        }

        voipHandler.removeCallbacks(postLoginTask) ;
        voipHandler.removeCallbacks(reconnectTask) ;

        voipHandler.removeCallbacks(loginTimeoutTask) ;
        voipHandler.removeCallbacks(sessionTimeoutTask) ;
        voipHandler.removeCallbacks(callingTimeoutTask) ;

        loggedUser = null;
        // After this, login needs a fresh showCallActivity, since it dereferences callInfo.
        this.callInfo = null;
        state = 0;
        loggedIn = false ;
        if (userStateListener != null) {
            userStateListener.onLogouted(mCallInfo);
        }


    }

    @Override
    public void muteLocalAudio(boolean mute) {

    }

    @Override
    public boolean muteLocalVideo(boolean mute) {
        return false;
    }

    @Override
    public void muteRemoteAudioStream(String jid) {

    }

    @Override
    public void muteRemoteVideoStream(String jid) {

    }
    @Override
    protected void onUiBinding() {

    }

    /**
     * Ends the call and the session; like cancelCall and rejectCall, it always finishes with
     * logout.
     */
    @Override
    public  synchronized void quitVoiceCall(){
        try{
            sdk.quitVoiceCall();
            sdk.stopCall();
            state = 2;
        }catch (Exception e){
            e.printStackTrace();
            e("挂断异常"+e.getLocalizedMessage());
        }
        logout();

    }

    @Override
    public synchronized void rejectCall() {

        d("拒绝接听");

        try{
            sdk.rejectCall();
        }catch (Exception e){
            e.printStackTrace();
            e("拒绝接听异常"+e.getLocalizedMessage());
        }
        logout();
    }



    @Override
    public boolean sdkPortIsEnable() {
        // False until showCallActivity has created the SDK.
        return sdk != null && sdk.isSessionReady();
    }

    @Override
    protected void resetUiParam() {

    }

    @Override
    public void setOnCallTimeOutListener(VAVManager.OnCallTimeOutListener callTimeOutListener) {
        this.callTimeOutListener = callTimeOutListener;
    }

    @Override
    public void setOnUserListListener(VAVManager.OnUserListListener userListListener) {
        this.userListListener = userListListener;
    }



    /**
     * Stores info as both the superclass mCallInfo and this callInfo, then builds a new SDK
     * instance, which also resets state to 0.
     */
    @Override
    public void showCallActivity(CallInfo info) {
        super.showCallActivity(info);
        this.mCallInfo = info ;
        this.callInfo = info;
        initSdk();
    }

    @Override
    public long getLastCallingFailedInterval() {
        return 0;
    }


    @Override
    public void onWaitCallingTimeout() {

    }

    @Override
    public void updateUserList() {
        // Errors are only printed; state is unchanged.
        try{
            sdk.updateUserList();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void resetInfo() {

    }

    @Override
    public void startPreview() {

    }

    @Override
    public void switchVideoWindow() {

    }

    @Override
    public void unMuteRemoteAudioStream(String jid) {

    }

    @Override
    public void unMuteRemoteVideoStream(String jid) {

    }



    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void switchCamera(boolean b) {

    }

    @Override
    public Class<? extends VavActivity> getActivityClass() {
        return null;
    }

    public static File getSdkDir() {
        return sdkDir;
    }

    /** The SDK's events (NotifyServer); logged in (1) and logged out (2) are the engine's own message codes. */
    private class VoipHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 || msg.what == 2) {
                // Copies the message because the looper recycles msg once handleMessage returns;
                // other codes are dropped.
                handleCustomMessage(Message.obtain(msg));
            }
        }
    }
}

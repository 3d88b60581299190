/*
 * Base screen for voice and video calls, driven by the shared manager returned by
 * VavManagerAbs.get(). onCreate uses either the DefaultUiHolder layout or the subclass layout,
 * depending on useDefaultUI. It registers two listener objects that forward the manager's
 * callbacks to overridable protected hooks, and onDestroy unregisters them. The first onResume
 * requests camera, audio and storage permissions; once they pass, doInit binds the video views
 * (default UI only) and calls the subclass's init. Leaving the screen while the manager state is
 * non-zero goes through an overlay-permission check. The mRequestAlertWindowPermission flag stops
 * onStop from hiding the call UI while the overlay settings page is open.
 */
package com.galrivex.vavbase.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.galrivex.vavbase.Logger;
import com.galrivex.vavbase.R;
import com.galrivex.vavbase.VAVManager;
import com.galrivex.vavbase.VavManagerAbs;
import com.galrivex.vavbase.bean.CallInfo;
import com.galrivex.vavbase.utils.PermissionsUtils;

/**
 * VavManager.class 事件监听放在 onCreate中处理
 * 其他视图操作放在init中执行
 */
public abstract class VavActivity extends AppCompatActivity {

    public static final int TYPE_CALL = 1;
    public static final int TYPE_INCALL = 2;
    public static final int TYPE_VOICE_VIEW = 3;
    public static final int TYPE_VIDEO_VIEW = 4;
    /**
     * Created only when useDefaultUI is true, so the hide-timer methods check it for null and do
     * nothing for custom layouts.
     */
    private Handler mHandler;
    /**
     * Overlay-permission prompt built by ask; it is kept so onDestroy can cancel it if it is still
     * open.
     */
    AlertDialog mPermissionDialog;
    /**
     * Shared call manager fetched in onCreate; the listeners and most hooks dereference it, so it
     * must be set before any callback arrives.
     */
    protected VAVManager mVavManager;

    //请求状态码
    private int REQUEST_CODE = 1000;
    /**
     * onRequestPermissionsResult hands this code to PermissionsUtils as the follow-up after a
     * REQUEST_CODE result, and onActivityResult matches it to run the permission check again.
     */
    private int REQUEST_PERMISSION = 16;

    /**
     * Display names for the requested permissions, in the same order as the array in
     * requestPermission; filled in onCreate, before the first onResume reads them.
     */
    public String[] permissionNames;


    /**
     * Makes onResume request permissions only on its first run, not on every return to the
     * foreground.
     */
    private boolean isFirst = true;
    //回调监听先申请权限成功后，再初始化
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void forbitPermissons(int tag) {//拒绝权限时: the caller cancels its call, the called declines
            // When getCallInfo returns null the else branch runs, so rejectCall is the fallback.
            if (mVavManager.getCallInfo() != null && mVavManager.getCallInfo().isCalling()) {
                mVavManager.cancelCall();
            } else {
                mVavManager.rejectCall();
            }
        }

        // Grants reported under any other request code are ignored, so init runs only for the
        // REQUEST_CODE check.
        @Override
        public void passPermissons(int requestCode) {
            //请求成功后初始化
            if (requestCode == REQUEST_CODE) {
                doInit();
            }
        }
    };
    /**
     * Set just before the overlay settings page opens; onStop reads it to keep the call UI while
     * that page covers this one, and onResume rechecks and then clears it.
     */
    private boolean mRequestAlertWindowPermission=false;


    /**
     * Forwards login events to the protected hooks; the exception given to onLoginError is not
     * passed on.
     */
    private VAVManager.OnUserStateListener mUserStateListener = new VAVManager.OnUserStateListener() {
        @Override
        public void onLoginError(int errorCode, CallInfo callInfo, Exception e) {
            VavActivity.this.onLoginError(errorCode,callInfo);
        }

        @Override
        public void onLogined(CallInfo callInfo) {
            VavActivity.this.onLogined(callInfo);
        }

        @Override
        public void onLogouted(CallInfo callInfo) {
            VavActivity.this.onLogouted(callInfo);
        }
    };

    /**
     * Forwards call events to the protected hooks; the manager's onCallTimeout maps to
     * onWaitCallingTimeout and onSessionTimeout maps to onCallTimeOut, so subclasses override by
     * those names.
     */
    private VAVManager.SimpleCallStateListener mCallStateListener = new VAVManager.SimpleCallStateListener() {
        @Override
        public void onBusy(CallInfo callInfo) {
            VavActivity.this.onBusy(callInfo);
        }

        @Override
        public void onCallQuit(int seconds, CallInfo callInfo) {
            VavActivity.this.onCallQuit(seconds,callInfo);
        }

        @Override
        public void onCallQuitEx(int seconds, CallInfo callInfo) {
            VavActivity.this.onCallQuitEx(seconds,callInfo);
        }

        @Override
        public void onCallStart(CallInfo callInfo) {
            VavActivity.this.onCallStart(callInfo);
        }

        @Override
        public void onCallTimerCallback(int seconds, String timeStr, CallInfo callInfo) {
            VavActivity.this.onCallTimerCallback(seconds,timeStr,callInfo);
        }

        @Override
        public void onRemoteAgreeCall(CallInfo callInfo) {
            VavActivity.this.onRemoteAgreeCall(callInfo);
        }

        @Override
        public void onRemoteCancelCall(CallInfo callInfo) {
            VavActivity.this.onRemoteCancelCall(callInfo);
        }

        @Override
        public void onRemoteRejectCall(CallInfo callInfo) {
            VavActivity.this.onRemoteRejectCall(callInfo);
        }

        @Override
        public void onCallTimeout(CallInfo callInfo) {
            VavActivity.this.onWaitCallingTimeout(callInfo);
        }

        @Override
        public void onSessionTimeout(CallInfo callInfo) {
            VavActivity.this.onCallTimeOut(callInfo);
        }

        @Override
        public void onSwitchToVoiceType(CallInfo callInfo) {
            VavActivity.this.onSwitchToVoiceType(callInfo);
        }
    };

    /**
     * Default UI views; null when useDefaultUI is false and again after onDestroy, so every use
     * sits behind a useDefaultUI check or the handler that exists only with it.
     */
    private DefaultUiHolder mUiHolder;
    /**
     * Posted ten seconds after a one-to-one video call starts, to hide the video controls; the
     * hide-timer methods reschedule or cancel it.
     */
    private Runnable mFullScreenRunnable = new Runnable() {
        @Override
        public void run() {
            mUiHolder.hideVideoTypeViews();
        }
    };

    /**
     * Offers three choices: open the overlay settings, close the page, or just dismiss the prompt
     * and stay on the call screen.
     */
    private void ask() {
        mPermissionDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.vav_has_permission_dismiss, getString(R.string.permission_xfc)))
                .setPositiveButton(R.string.vav_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestAlertWindowPermission();
                    }
                })
                .setNeutralButton(R.string.vav_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.vav_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        mPermissionDialog.show();
    }

    private void bindViewToServer() {
        // The manager receives the two video containers; a false result finishes the activity,
        // though doInit still goes on to call init.
        boolean result = mVavManager.setVideoFrameLayout(mUiHolder.fragment_conference_autoBreak,
                mUiHolder.fragment_conference_myself);
        if (!result) {
            finish();
        }
    }

    private void doInit() {
        // Binding happens before init, so init runs with the video layouts already handed to the
        // manager.
        if (useDefaultUI()) {
            bindViewToServer();//绑定视频布局
        }
        init();
    }

    /**
     * 动态获取权限名称
     *
     * @param requestCode
     * @return
     */
    private String[] getPermissionNames(int requestCode) {
        // Any request code other than REQUEST_CODE yields null names.
        if (requestCode == REQUEST_CODE) {
            return permissionNames;
        }
        return null;
    }

    private void hideCallUi() {
        // Called from onStop: asks the manager to hide its call UI when the state is non-zero,
        // then closes this screen unless it is already finishing.
        if (mVavManager.getState() != 0) {
            mVavManager.hideCallUi();
        }

        if (!isFinishing()) {
            finish();
        }
    }

    private void requestAlertWindowPermission() {
        // Set before launching, so the onStop that fires when settings covers this screen skips
        // hideCallUi.
        mRequestAlertWindowPermission=true;
        // The package: URI opens the overlay setting for this app rather than the full list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        // The outcome is read on return in onResume, through the flag, by calling
        // Settings.canDrawOverlays again.
        startActivityForResult(intent, REQUEST_ALERT_WINDOW_PERMISSION);
    }

    /**
     * 请求权限
     */
    private void requestPermission() {
        //请求Android权限情况
        String permissions[] = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        // The names come from getPermissionNames(REQUEST_CODE), so they only match this array
        // while both keep the same order and count; outcomes arrive at permissionsResult.
        PermissionsUtils.getInstance().chekPermissions(this, permissions, getPermissionNames(REQUEST_CODE), permissionsResult, REQUEST_CODE);
    }

    private void showFirstUi() {
        // The initial view set follows the manager state: 4 shows calling views, 5 called views, 3
        // session views; any other state keeps the layout's default views.
        if (mVavManager.getState() == 4) {
            mUiHolder.showCallingViews();
        } else if (mVavManager.getState() == 5) {
            mUiHolder.showCalledViews();
        } else if (mVavManager.getState() == 3) {
            mUiHolder.showSessionViews();
        }
    }
    private int REQUEST_ALERT_WINDOW_PERMISSION = 17;

    /**
     * 已有悬浮框权限时关闭页面，否则提示申请
     */
    public void checkAlertWindowPermission() {
        // Below API 23 overlay drawing needs no runtime grant, so the page closes directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            finish();
        } else {
            ask();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected abstract Class<? extends VavManagerAbs> getManagerImplClass();

    @LayoutRes
    protected int getContentViewLayoutId() {
        return R.layout.vav_activity_rtc_call;
    }

    protected View getStatusBarView() {
        // Status bar placeholder handed to ImmersionBar in onCreate; custom-layout subclasses get
        // null unless they override this.
        if(useDefaultUI()){
            return mUiHolder.getStatusBarView();
        }else{
            return null;
        }
    }

    /**
     * Subclass setup, called from doInit only after the required permissions have passed.
     */
    protected abstract void init();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return under REQUEST_PERMISSION runs the permission check again, which reaches doInit
        // if everything is now granted.
        if (requestCode == REQUEST_PERMISSION) {
            requestPermission();
        }

    }

    @Override
    public void onBackPressed() {
        // With a non-zero manager state, back does not pop the screen directly; the overlay check
        // either finishes it or asks for the permission.
        if (mVavManager!=null && mVavManager.getState() != 0) {
            checkAlertWindowPermission();
        } else {
            super.onBackPressed();
        }
    }
    //对方正忙..
    protected void onBusy(CallInfo callInfo){
        // Like the other call hooks, this only logs unless the default UI is in use.
        Logger.d("对方正忙");
        if(useDefaultUI()){
            if(callInfo.isRoom()){
                mUiHolder.showHint("对方正忙");
            }else{
                mUiHolder.showHint("对方正忙");
            }
         }
    }

    //通话结束
    protected void onCallQuit(int seconds, CallInfo callInfo){
        Logger.d("通话结束，通话时间：" + seconds + "秒");
        // With the default UI, the hint is shown and the screen finishes in the same step; without
        // it, the subclass decides when to close.
        if(useDefaultUI()){
            mUiHolder.showHint("通话结束");
            finish();
        }
    }

    //通话异常断开
    protected void onCallQuitEx(int seconds, CallInfo callInfo){
        Logger.d("通话异常断开，通话时间：" + seconds + "秒");
        if(useDefaultUI()){
            mUiHolder.showHint("网络异常");
            finish();
        }
    }
    // 开始通话
    protected void onCallStart(CallInfo callInfo){
        Logger.d("开始通话");
        if(useDefaultUI()){
            mUiHolder.showSessionViews();
        }
        // Only one-to-one video calls start the 10-second hide timer; for custom layouts mHandler
        // is null and the timer does nothing.
        if(callInfo.isVideoType()&&!callInfo.isRoom()){//视频且非群组
            startHideTimer();
        }
    }

    // 呼叫超时
    protected void onCallTimeOut(CallInfo callInfo){
        Logger.d("呼叫超时");
        if (useDefaultUI()) {
            mUiHolder.showHint("呼叫超时");
            finish();
        }
    }

    /**
     * 通话计时
     * @param seconds 通话秒数
     * @param timeStr 格式化时间
     * @param callInfo
     */
    protected void onCallTimerCallback(int seconds, String timeStr, CallInfo callInfo){
        if(useDefaultUI()){
            mUiHolder.onCallTimerCallback(seconds,timeStr,callInfo);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // FLAG_SECURE keeps the call window out of screenshots and non-secure displays whenever
        // isDegModel returns false; it is set before super.onCreate.
        if(!VavManagerAbs.isDegModel()){
            //배포 모드일때만 실행
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onCreate(savedInstanceState);
        // Keeps the screen awake during the call and lets the window appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Fetched before any view setup, because showFirstUi and the listener registration below
        // both read it.
        mVavManager = VavManagerAbs.get();

        if (useDefaultUI()) {
            // The handler exists only with the default UI, which is why the hide timer does
            // nothing otherwise.
            mHandler = new Handler();
            mUiHolder = new DefaultUiHolder(this);
            setContentView(mUiHolder.getLayoutId());
            mUiHolder.initViews();
        } else {
            setContentView(getContentViewLayoutId());
        }
        // Runs after setContentView, so getStatusBarView can return a view from the inflated
        // layout.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.statusBarView(getStatusBarView());
        immersionBar.init();
        // 初始化沉浸式

        if(useDefaultUI()){
            mUiHolder.setVavManager(mVavManager);
            showFirstUi();
        }

        // Listeners are added only after the views exist, since their hooks write to mUiHolder.
        mVavManager.addOnUserStateListener(mUserStateListener);
        mVavManager.addOnCallStateListener(mCallStateListener);

        // Set after the views are built but before the first onResume calls requestPermission,
        // which reads these names.
        permissionNames = new String[]{"摄像头", "录音", "写存储卡", "读存储卡"};
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling closes a prompt that is still open, so its window does not outlive the
        // activity.
        if(mPermissionDialog!=null){
            mPermissionDialog.cancel();
        }

        if (mVavManager != null) {
            // The same listener instances added in onCreate are removed, so the manager stops
            // calling into this destroyed screen.
            mVavManager.removeOnUserStateListener(mUserStateListener);
            mVavManager.removeOnCallStateListener(mCallStateListener);
        }

        // mUiHolder is nulled here, so default-UI hooks would fail if called later; removing the
        // listeners above first prevents such calls.
        if(useDefaultUI()){
            mUiHolder.release();
            mUiHolder = null;
        }
        if (mHandler != null) {
            // Clearing the queue drops a pending hide runnable that would otherwise reach the
            // nulled holder.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume-down while the ringer is playing silences it and consumes the key, so the volume
        // does not change; any other case falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mVavManager != null && mVavManager.isRingPlaying()) {
                mVavManager.endCallRinger();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onLoginError(int error,CallInfo callInfo){
        // By default any login error closes the screen.
        finish();
    }

    protected void onLogined(CallInfo callInfo){
        if(useDefaultUI()){
            // The calling side gets the calling views and the other side gets the called views.
            if (callInfo.isCalling()) {
                mUiHolder.showCallingViews();
            } else {
                mUiHolder.showCalledViews();
            }
        }
    }

    protected void onLogouted(CallInfo callInfo){
        if (!isFinishing()&& !isDestroyed()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //远程同意接听
    protected void onRemoteAgreeCall(CallInfo callInfo){
        Logger.d("同意接听");

        if (useDefaultUI()) {
            String msg = "同意接听";
            // The calling side sees a different hint text from the called side.
            if (callInfo.isCalling()) {
                msg = "对方同意接听";
            }
            mUiHolder.showHint(msg);
        }
    }

    //远程取消呼叫
    protected void onRemoteCancelCall(CallInfo callInfo){
        Logger.d("对方取消呼叫");
        if (useDefaultUI()) {
            String msg = "对方取消呼叫";
            if (callInfo.isCalling()) {
                msg = "取消呼叫";
            }
            mUiHolder.showHint(msg);
            finish();
        }
    }

    //远程拒绝接听
    protected void onRemoteRejectCall(CallInfo callInfo){
        Logger.d("对方拒绝接听");
        if (useDefaultUI()) {
            String msg = "对方拒绝接听";
            // The check is negated here: the called side gets the alternate text, unlike the agree
            // and cancel hooks, where the calling side does.
            if (!callInfo.isCalling()) {
                msg = "拒绝接听";
            }
            mUiHolder.showHint(msg);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // next stays 0 for unknown request codes; for REQUEST_CODE it becomes REQUEST_PERMISSION,
        // the code onActivityResult later matches to retry the check.
        int next = 0;

        if (requestCode == REQUEST_CODE) {
            next = REQUEST_PERMISSION;
        }
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, getPermissionNames(REQUEST_CODE), grantResults, next);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isFirst) {
            isFirst = false;
            // Permissions are requested from onResume rather than onCreate, and only once; later
            // grants arrive through onActivityResult.
            requestPermission();
        }

        //从悬浮框权限设置页返回后重新检查
        if (mRequestAlertWindowPermission) {
            checkAlertWindowPermission();
        }
        // Cleared on every resume, so the recheck happens once per trip to the settings page.
        mRequestAlertWindowPermission=false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Opening the overlay settings page also stops this activity, and the flag keeps that stop
        // from hiding the call UI and finishing; any other stop hides the call UI and closes this
        // screen.
        if (!mRequestAlertWindowPermission) {
            hideCallUi();
        }
    }

    /**
     * 视频通话时，转为语音通话
     * @param callInfo
     */
    public void onSwitchToVoiceType(CallInfo callInfo){
        if(useDefaultUI()){
            mUiHolder.onSwitchToVoiceType(callInfo);
        }
        // Voice calls keep their controls, so any pending hide posted by onCallStart is cancelled.
        removeHideTimer();
    }

    /**
     * This value decides whether mUiHolder and mHandler exist, so it must return the same result
     * for the activity's whole life.
     */
    protected abstract boolean useDefaultUI();

    //等待通话超时
    protected void onWaitCallingTimeout(CallInfo callInfo) {
        // Shares its log and hint with onCallTimeOut but is reached from the manager's
        // onCallTimeout, not from onSessionTimeout.
        Logger.d("呼叫超时");
        if (useDefaultUI()) {
            mUiHolder.showHint("呼叫超时");
            finish();
        }
    }

    void removeHideTimer(){
        if (mHandler != null) {
            mHandler.removeCallbacks(mFullScreenRunnable);
        }
    }
    void startHideTimer() {
        // Removing first means at most one hide is pending, and the 10 * 1000 ms countdown starts
        // over on each call.
        removeHideTimer();
        if (mHandler != null) {
            mHandler.postDelayed(mFullScreenRunnable, 10 * 1000);
        }
    }
    void switchFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}

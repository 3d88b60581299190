/*
 * Base class for a call manager that keeps one shared call state and turns system, Bluetooth,
 * headset and app events into call actions and listener callbacks. get() builds a single
 * process-wide instance by reflection from the class named by the AppStateProvider set in with().
 * onCreate must run before nearly everything else, because it creates the handler thread, the
 * handlers, the sound, vibration, timer, notification and floating-window helpers, and registers
 * the broadcast receivers. Integer and Message events go through handleCustomMessage to
 * VavHandler, which tries handleFixedMessage first and then the subclass's handleMessage. The
 * field state is read and written by message handling, phone-state callbacks and the call-screen
 * logic; 0 means no call.
 */
package com.galrivex.vavbase;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.CallSuper;

import com.galrivex.vavbase.bean.CallInfo;
import com.galrivex.vavbase.holder.FloatingWindowHolder;
import com.galrivex.vavbase.holder.SoundHolder;
import com.galrivex.vavbase.holder.TimeHolder;
import com.galrivex.vavbase.holder.VibratorHolder;
import com.galrivex.vavbase.ui.VavActivity;
import com.galrivex.vavbase.utils.MyLooper;
import com.galrivex.vavbase.utils.NotificationUtils;
import com.galrivex.vavbase.utils.WakeLocksUtil;
import com.galrivex.vavbase.view.AutoLayout;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Also serves as its own SystemPhoneStateListener (see getSystemPhoneStateListener), so system
 * phone callbacks change the same state field that message handling uses.
 */
public abstract class VavManagerAbs implements VAVManager, VAVManager.SystemPhoneStateListener {
    private static final String TAG = VavManagerAbs.class.getSimpleName();

    /**
     * Gates both d() and e(); logging stays on until setDegModel(false) is called.
     */
    private static boolean degModel = true;

    /**
     * Lazily filled by get() and shared process-wide; nothing in this class resets it.
     */
    private static VAVManager mVAVManager;

    /**
     * Must be set through with() before the first get(); startActivity and hideCallUi also read
     * it.
     */
    protected static AppStateProvider mAppStateProvider;

    protected boolean isMuteLocalAudio;

    protected boolean isMuteLocalVideo;

    private boolean isCreated;

    protected boolean isPayEndRing = false;

    private HandlerThread mHandlerThread;

    /**
     * Bound to the looper of the "VoipThread" background thread; this class only uses it to obtain
     * Message objects and exposes it through getVoipHandler.
     */
    private Handler mVoipHandler;

    /**
     * Built with the no-argument Handler constructor in onCreate, so it runs on the looper of
     * whichever thread called onCreate.
     */
    private VavHandler mHandler;

    /**
     * Static nested class, so it reaches the manager only through the explicit abs field and holds
     * no implicit outer reference.
     */
    private static class VavHandler extends Handler{
        VavManagerAbs abs;

        VavHandler(VavManagerAbs abs){
            this.abs = abs;
        }

        @Override
        public void handleMessage(Message msg) {
            if (abs != null) {
                // Fixed codes are tried first, so the subclass's handleMessage only sees messages
                // whose what is not 1, 2, 4, 5, 7 or 13; Handler's default handling is the last
                // fallback.
                boolean handled = abs.handleFixedMessage(msg);
                if (!handled){
                    handled = abs.handleMessage(msg);
                }
                if(!handled){
                    super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * 0 means no call (see isCallActive); handleFixedMessage, the phone-state callbacks and
     * subclasses set it, and hideCallUi and systemPhoneActivate branch on it.
     */
    protected int state;

    protected Context mContext;


    public abstract Class<? extends VavActivity> getActivityClass();

    protected abstract void initVideoLayout();

    protected void idViewRefresher(){ }

    protected abstract void resetUiParam();

    protected abstract void resetInfo();

    /**
     * Every call-state listener gets the raw seconds, the formatted string from
     * TimeHolder.secondsToTime and the current CallInfo; the floating window's label is only
     * refreshed while the call screen is hidden and the window is showing, and the update is
     * posted through MyLooper.runOnUiThread.
     */
    public void onTimeChange(int secodeCount){
        for (OnCallStateListener l : mCallStateListeners) {
            l.onCallTimerCallback(secodeCount, TimeHolder.secondsToTime(secodeCount), mCallInfo);
        }

        if(!isCallUiShow){
            final String value = TimeHolder.secondsToTime(secodeCount);
            if(mFloatingWindowHolder.isShowing()){
                MyLooper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFloatingWindowHolder.setTvTimeValue(value);
                    }
                });
            }
        }
    }


    /**
     * True from showCallUI until hideCallUi; hideCallUi is a no-op while it is false, and
     * onTimeChange only updates the floating window while it is false.
     */
    private boolean isCallUiShow;

    /**
     * Marks the call screen as visible and removes the floating window and both notifications,
     * since the full screen replaces them.
     */
    private void showCallUI(){
        isCallUiShow = true;
        exitFloatingWindowAndClearNotification();
    }

    @Override
    public void hideCallUi() {
        if (!isCallUiShow) {
            return;
        }
        // UI parameters are reset before the choice between floating window and notification or
        // clearing everything.
        resetUiParam();
        // While a call is still going on, keep it reachable from a floating window and notification
        if (state != 0 && state != 7) {
            showFloatingWindow();
            mNotificationUtils.showVoiceNotification(mAppStateProvider, mCallInfo);
        } else {
            mFloatingWindowHolder.hideFloatingWindow();
            mNotificationUtils.clearVoiceNotification();
        }
        isCallUiShow = false;
    }

    /**
     * Hides the window only if it is showing, but always clears both the in-call and the voice
     * notification.
     */
    protected void exitFloatingWindowAndClearNotification(){
        if(mFloatingWindowHolder.isShowing()){
            mFloatingWindowHolder.hideFloatingWindow();
        }

        mNotificationUtils.clearInCallNotification();
        mNotificationUtils.clearVoiceNotification();
    }


    private FloatingWindowHolder mFloatingWindowHolder;

    protected FloatingWindowHolder getFloatingWindowHolder() {
        return mFloatingWindowHolder;
    }

    /**
     * Below Android M only floatWindowSupport is checked; from M on, the overlay permission from
     * Settings.canDrawOverlays must also be granted. If either check fails, nothing is shown and
     * nothing is reported.
     */
    protected void showFloatingWindow(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            if(mFloatingWindowHolder.floatWindowSupport()){
                mFloatingWindowHolder.showFloatingWindow();
            }
        } else if(Settings.canDrawOverlays(mContext)){
            if(mFloatingWindowHolder.floatWindowSupport()){
                mFloatingWindowHolder.showFloatingWindow();
            }
        }
    }


    /**
     * Cached click intent, shared with NOTIFICATION_CALL_INFO_BEAN; the click receiver resets it
     * to null so the next request stores a fresh bean.
     */
    private Intent mNotificationClickedIntent;
    public static CallInfo NOTIFICATION_CALL_INFO_BEAN;

    private static final String CALL_NOTIFICATION_CLICKED = "callNotificationClicked";

    /**
     * Builds the notification for the running service with the app name and the "running" text;
     * the vibration pattern of a single zero and the null sound are set explicitly on it.
     */
    public Notification buildServiceRunningNotification() {
        Notification.Builder builder = new Notification.Builder(mContext);

        return builder.setContentTitle(getString(R.string.app_name))
                .setTicker(getString(R.string.running))
                .setContentText(getString(R.string.app_name) + getString(R.string.running))
                .setSmallIcon(getNotificationIcon())
                .setWhen(System.currentTimeMillis())
                .setDefaults(8)
                .setVibrate(new long[]{0})
                .setSound(null)
                .build();
    }

    protected NotificationUtils mNotificationUtils;

    protected int mNotificationIcon;

    public Context getContext() {
        return mContext;
    }

    protected String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * The bean is stored only when a new intent is created. Example: a call with A, then with B
     * before any click, returns the same intent and leaves NOTIFICATION_CALL_INFO_BEAN as A until
     * the click receiver clears the intent.
     */
    public Intent getNotificationClickedIntent(CallInfo bean) {
        if (mNotificationClickedIntent == null) {
            mNotificationClickedIntent = new Intent();
            NOTIFICATION_CALL_INFO_BEAN = bean;
            mNotificationClickedIntent.setAction(CALL_NOTIFICATION_CLICKED);
        }
        return mNotificationClickedIntent;
    }

    @Override
    public void setNotificationIcon(int notificationIcon) {
        mNotificationIcon = notificationIcon;
    }

    public int getNotificationIcon() {
        return mNotificationIcon;
    }

    @Override
    public void showNotification() {

    }

    @Override
    public void clearNotification() {

    }


    protected boolean isEnableAudio = true;
    protected boolean isEnableVideo = false;
    protected boolean isFrontCamera = true;
    /**
     * -1 is the value before any speaker state has been saved; this class never changes it.
     */
    protected int preEnableSpeaker = -1;
    protected boolean isEnableSpeaker = false;
    protected boolean isEnableStreamInfo = false;

    protected CallInfo mCallInfo;

    protected OnUserListListener mUserListListener;

    protected OnCallTimeOutListener mCallTimeOutListener;

    /**
     * Copy-on-write sets allow listeners to add or remove themselves while being iterated in a
     * callback, and adding the same listener twice has no effect.
     */
    protected CopyOnWriteArraySet<OnUserStateListener> mUserStateListeners = new CopyOnWriteArraySet<>();

    protected CopyOnWriteArraySet<OnCallStateListener> mCallStateListeners = new CopyOnWriteArraySet<>();

    protected AutoLayout mAutoVideoFrameLayout, mSelfVideoFrameLayout;

    private VibratorHolder mVibratorHolder;

    private SoundHolder mSoundHolder;

    protected TimeHolder mTimeHolder;

    /**
     * Tri-state: null until a broadcast has been seen, and while null, isWiredHeadsetOn and
     * isBluetoothA2dpOn ask SoundHolder instead.
     */
    private Boolean isWiredHeadsetOn = null;
    private Boolean isBluetoothA2dpOn = null;

    @Override
    public int getState() {
        return state;
    }

    @Override
    public CallInfo getCallInfo(){
        return mCallInfo;
    }

    @Override
    public boolean isCallActive() {
        // Any non-zero state counts as active, including the value 6 that the phone-state
        // callbacks set.
        return state != 0;
    }

    @Override
    public boolean isEnableAudio() {
        return isEnableAudio;
    }

    @Override
    public boolean isEnableVideo() {
        return isEnableVideo;
    }

    @Override
    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    @Override
    public boolean isEnableSpeaker() {
        return isEnableSpeaker;
    }

    @Override
    public boolean isEnableStreamInfo() {
        return isEnableStreamInfo;
    }

    @Override
    public boolean isMuteLocalVideo() {
        return isMuteLocalVideo;
    }

    @Override
    public void switchToVoiceType() {
        enableVideo(false);
    }

    @Override
    public String toAvid(String s) {
        return s;
    }

    @Override
    public void addOnUserStateListener(OnUserStateListener listener) {
        mUserStateListeners.add(listener);
    }

    @Override
    public void removeOnUserStateListener(OnUserStateListener listener) {
        mUserStateListeners.remove(listener);
    }

    /**
     * Returns the live set, not a copy, so changes made through it affect later dispatch.
     */
    @Override
    public Set<OnUserStateListener> getOnUserStateListener() {
        return mUserStateListeners;
    }

    @Override
    public void addOnCallStateListener(OnCallStateListener listener) {
        mCallStateListeners.add(listener);
    }

    @Override
    public void removeOnCallStateListener(OnCallStateListener listener) {
        mCallStateListeners.remove(listener);
    }

    @Override
    public Set<OnCallStateListener> getOnCallStateListeners() {
        return mCallStateListeners;
    }

    @Override
    public void setOnUserListListener(OnUserListListener userListListener) {
        mUserListListener = userListListener;
    }

    @Override
    public void setOnCallTimeOutListener(OnCallTimeOutListener callTimeOutListener) {
        mCallTimeOutListener = callTimeOutListener;
    }

    @Override
    public boolean setVideoFrameLayout(AutoLayout autoVideoFrameLayout, AutoLayout selfVideoFrameLayout) {
        mAutoVideoFrameLayout = autoVideoFrameLayout;
        mSelfVideoFrameLayout = selfVideoFrameLayout;
        // onUiBinding runs right after both layouts are stored; null layouts are stored as given.
        onUiBinding();
        return true;
    }

    /**
     * Must be called before the first get(); calls after the instance exists do not replace it.
     */
    public static void with(AppStateProvider appStateProvider){
        mAppStateProvider = appStateProvider;
    }

    public static void setDegModel(boolean debug){
        degModel = debug;
    }

    public static boolean isDegModel(){
        return degModel;
    }

    /**
     * Double-checked creation under the class lock. The provider's implementation class must have
     * an accessible no-argument constructor: a missing provider throws IllegalArgumentException
     * and a failed newInstance throws IllegalStateException.
     */
    public static VAVManager get() {
        if (mVAVManager == null) {
            synchronized (VavManagerAbs.class) {
                if (mVAVManager == null) {
                    AppStateProvider provider = mAppStateProvider;
                    if (null == provider) {
                        throw new IllegalArgumentException("实现类不能为空");
                    } else {
                        try {
                            mVAVManager = (VAVManager) provider.getImplClass().newInstance();
                        } catch (InstantiationException | IllegalAccessException e) {
                            e.printStackTrace();
                            throw new IllegalStateException("实现类实例化失败，必须要有默认的构造方法");
                        }
                    }
                }
            }
        }
        return mVAVManager;
    }

    @Override
    public boolean isCreated(){
        return isCreated;
    }

    /**
     * Java passes an empty array, not null, when no varargs are given, so msg always goes through
     * String.format unless null is passed explicitly; msg must therefore be a valid format string.
     */
    public static void d(String msg, Object... args) {
        if (degModel) {
            if(args == null){
                Log.d(TAG, msg);
            } else {
                Log.d(TAG, String.format(msg, args));
            }

        }
    }

    public static void e(String msg, Object... args) {
        if (degModel) {
            if(args == null){
                Log.e(TAG, msg);
            } else {
                Log.e(TAG, String.format(msg, args));
            }
        }
    }


    /**
     * On a notification click, reopens the call screen with the stored bean and then drops the
     * cached intent; the bean itself stays set.
     */
    private BroadcastReceiver mNotificationClickedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NOTIFICATION_CALL_INFO_BEAN != null) {
                showCallActivity(NOTIFICATION_CALL_INFO_BEAN);
            }
            mNotificationClickedIntent = null;
        }
    };

    /**
     * Only A2DP connection changes update isBluetoothA2dpOn and fire the callback; adapter power
     * changes are only logged.
     */
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                String deviceName = null;
                if (device != null) {
                    deviceName = device.getName();
                }
                // CONNECTING, DISCONNECTING and any unknown state all count as not connected.
                boolean isConnected = false;
                switch (intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1)) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Logger.d("蓝牙已断开连接...[deviceName=" + deviceName + "]");
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        Logger.d("蓝牙正在连接中...[deviceName=" + deviceName + "]");
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        Logger.d("蓝牙已连接...[deviceName=" + deviceName + "]");
                        isConnected = true;
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        Logger.d("蓝牙正在断开连接...[deviceName=" + deviceName + "]");
                        break;
                    default:
                        break;
                }
                // The callback fires on the first broadcast and then only on a change. Example:
                // DISCONNECTED followed by CONNECTING gives false then false, so no second
                // callback.
                if (isBluetoothA2dpOn == null || isBluetoothA2dpOn != isConnected) {
                    isBluetoothA2dpOn = isConnected;
                    onBluetoothConnectionStateChanged(isConnected);
                }
            } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1)) {
                    case BluetoothAdapter.STATE_OFF:
                        Logger.d("蓝牙已经关闭...");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger.d("蓝牙正在打开中...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger.d("蓝牙已经打开...");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger.d("蓝牙正在关闭中...");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Registering for ACTION_HEADSET_PLUG delivers the last sticky broadcast at once, which the
     * isFirst flag absorbs.
     */
    private BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        private boolean isFirst = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                int plugState = intent.getIntExtra("state", 0);
                // Any plug state other than 1, including a missing or unexpected value, counts as
                // unplugged.
                boolean isPlugged = false;
                if (plugState == 0) {
                    Logger.d("耳机未插入");
                } else if (plugState == 1) {
                    Logger.d("耳机已插入");
                    isPlugged = true;
                }
                // The first (sticky) broadcast only records the initial state
                if (isFirst) {
                    isFirst = false;
                    // The initial plug state is stored without calling onHeadsetStateChanged.
                    isWiredHeadsetOn = isPlugged;
                } else {
                    isWiredHeadsetOn = isPlugged;
                    onHeadsetStateChanged(isPlugged);
                }
            }
        }
    };

    @Override
    public void externalError() {
        logout();
    }

    /**
     * A null msg is ignored. A Message is sent as is. An Integer becomes the what of a message
     * obtained from mVoipHandler, but the message is sent through mHandler, so VavHandler
     * processes it. Any other object goes straight to customMessage on the caller's thread.
     */
    @Override
    public void handleCustomMessage(Object msg) {
        if(msg == null){
            return;
        }

        if(msg instanceof Message){
            mHandler.sendMessage((Message) msg);
        } else if(msg instanceof Integer) {
            Message message = mVoipHandler.obtainMessage((Integer) msg);
            mHandler.sendMessage(message);
        } else {
            customMessage(msg);
        }
    }

    @Override
    public Handler getVoipHandler(){
        return mVoipHandler;
    }

    protected Handler getHandler() {
        return mHandler;
    }

    protected SoundHolder getSoundHolder() {
        return mSoundHolder;
    }

    protected abstract void customMessage(Object msg);

    protected abstract boolean handleMessage(Message msg);

    /**
     * Returns true for the codes it consumes so that VavHandler stops there.
     */
    protected boolean handleFixedMessage(Message msg){
        boolean handled = false;

        switch (msg.what) {
            case 1:
                // logged in: state 4 when dialing out, 5 otherwise
                if(mCallInfo.isCalling()){
                    state = 4;
                    calling();
                } else {
                    state = 5;
                }

                for(OnUserStateListener l : mUserStateListeners){
                    l.onLogined(mCallInfo);
                }

                handled = true;
                break;

            case 2:
                state = 0;

                for(OnUserStateListener l : mUserStateListeners){
                    l.onLogouted(mCallInfo);
                }

                handled = true;
                break;

            // Codes 4 and 5 need a CallInfo in msg.obj, and codes 7 and 13 need a String; any
            // other type throws ClassCastException.
            case 4:
                inCalled((CallInfo) msg.obj);
                handled = true;
                break;
            case 7:
                onReject((String) msg.obj);
                handled = true;
                break;
            case 13:
                onBusy((String) msg.obj);
                handled = true;
                break;
            case 5:
                onCancelCall((CallInfo) msg.obj);
                handled = true;
                break;
        }

        return handled;
    }

    protected void onReject(String msg) {

    }

    protected void onBusy(String msg) {

    }

    protected void onCancelCall(CallInfo bean) {

    }

    /**
     * Subclasses overriding this must call super, or audio focus is never requested for an
     * outgoing call.
     */
    @CallSuper
    protected void calling(){
        mSoundHolder.requestAudioFocus();
    }

    @CallSuper
    protected void inCalled(CallInfo bean) {
        mCallInfo = bean;
        if (mCallInfo.isValid()) {
            mSoundHolder.requestAudioFocus();
        }
    }

    /**
     * Marks that the session-end tone applies and removes the in-call notification.
     */
    @CallSuper
    protected void onSession() {
        isPayEndRing = true;
        mNotificationUtils.clearInCallNotification();
    }


    @Override
    public void onCreate(Context context) {
        // The order matters: the thread and handlers come before TimeHolder, which receives
        // mHandler; the receivers are registered last, since the sticky headset broadcast and the
        // Bluetooth check can call back into subclasses at once. isCreated becomes true only at
        // the end.
        this.mContext = context;

        mHandlerThread = new HandlerThread("VoipThread");
        mHandlerThread.start();
        mVoipHandler = new Handler(mHandlerThread.getLooper());
        mHandler = new VavHandler(this);

        mVibratorHolder = VibratorHolder.getInstance(context);

        mSoundHolder = new SoundHolder(mContext);

        mFloatingWindowHolder = new FloatingWindowHolder(VavManagerAbs.this);

        mTimeHolder = new TimeHolder(this, mHandler);

        mNotificationUtils = new NotificationUtils(this);

        registerReceivers();

        isCreated = true;
    }

    @Override
    public void onDestroy(){
        // Receivers are removed before the handlers are emptied and the thread quits, so no new
        // broadcast can queue work on a stopped looper.
        unregisterReceivers();

        mVoipHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();

        mContext = null;
    }

    protected abstract void initSdk();

    private void registerReceivers() {
        IntentFilter notifiClickedfilter = new IntentFilter(CALL_NOTIFICATION_CLICKED);
        mContext.registerReceiver(mNotificationClickedReceiver, notifiClickedfilter);

        IntentFilter herdsretfilter = new IntentFilter();
        herdsretfilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(mHeadsetReceiver, herdsretfilter);

        IntentFilter bluetoothfilter = new IntentFilter();
        bluetoothfilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        bluetoothfilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        mContext.registerReceiver(mBluetoothReceiver, bluetoothfilter);


        // Only the adapter's power state is checked here: an adapter that is on or turning on
        // reports connected once, even with no A2DP device. isBluetoothA2dpOn stays null, so the
        // first A2DP broadcast always fires the callback.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null
                && (BluetoothAdapter.STATE_TURNING_ON == mBluetoothAdapter.getState() || BluetoothAdapter.STATE_ON == mBluetoothAdapter.getState())) {
            onBluetoothConnectionStateChanged(true);
        }
    }

    private void unregisterReceivers() {
        mContext.unregisterReceiver(mNotificationClickedReceiver);
        mContext.unregisterReceiver(mHeadsetReceiver);
        mContext.unregisterReceiver(mBluetoothReceiver);
    }

    protected void onBluetoothConnectionStateChanged(boolean isConnected) {

    }

    @Override
    public SystemPhoneStateListener getSystemPhoneStateListener(){
        return this;
    }

    protected void onHeadsetStateChanged(boolean isPlugged) {

    }

    /**
     * Prefers the state last reported by the headset receiver and asks SoundHolder only while no
     * broadcast has been received.
     */
    public boolean isWiredHeadsetOn() {
        Boolean headsetOn = isWiredHeadsetOn;
        if (headsetOn == null) {
            return mSoundHolder.isWiredHeadsetOn();
        }
        return headsetOn;
    }

    public boolean isBluetoothA2dpOn() {
        Boolean a2dpOn = isBluetoothA2dpOn;
        if (a2dpOn == null) {
            return mSoundHolder.isBluetoothA2dpOn();
        }
        return a2dpOn;
    }

    /**
     * A system phone call takes over: end the current call in whatever way fits its state.
     */
    private synchronized void systemPhoneActivate() {
        // State 3 quits the voice call, 5 rejects and 4 cancels; any other state has nothing to
        // end here.
        d("系统电话通话中,取消本次通话");
        int currentState = state;
        if (currentState == 3) {
            quitVoiceCall();
        } else if (currentState == 5) {
            rejectCall();
        } else if (currentState == 4) {
            cancelCall();
        }
    }

    @Override
    public void onIdle(String number) {
        // The phone is idle again: its own state (6) returns to 0, a call of ours goes on.
        if (state == 6) {
            state = 0;
        }
    }

    @Override
    public void onOffHook(String number) {
        // The current call is ended first; whatever state those calls leave, state is then forced
        // to 6.
        systemPhoneActivate();
        state = 6;
    }

    @Override
    public void onOutCall(String number) {
        // Treated the same as going off-hook: end our call, then mark the phone as busy.
        systemPhoneActivate();
        state = 6;
    }

    @Override
    public void onRinging(String number) {
        // Ringing does not end the current call (off-hook or an outgoing call does); without one, the phone is busy.
        if (state == 0) {
            state = 6;
        }
    }

    protected boolean isRingMode() {
        return ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    protected boolean isSilentMode() {
        return ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    protected boolean isVibrateMode() {
        return ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * forceRing plays the ringer even in silent or vibrate mode; without it, normal mode rings,
     * vibrate mode vibrates and silent mode does neither.
     */
    protected synchronized void startCallRinger(boolean forceRing) {
        if (forceRing || isRingMode()) {
            mSoundHolder.startRinger();
        } else if (isVibrateMode()) {
            mVibratorHolder.callVibrate();
        }
    }

    @Override
    public synchronized void endCallRinger() {
        mSoundHolder.endRinger();
        mVibratorHolder.stopVibrator();
    }

    @Override
    public boolean isRingPlaying() {
        return mSoundHolder.isRingPlaying() || mVibratorHolder.isVibrating();
    }

    /**
     * Plays the end tone only in normal ringer mode; unlike startCallRinger, there is no force
     * option.
     */
    public synchronized void startSessionEndRinger() {
        if (isRingMode()) {
            mSoundHolder.startEndSession();
        }
    }

    public void startSessionTimer() {
        // The local copy and the null check make this a no-op before onCreate.
        TimeHolder timeHolder = mTimeHolder;
        if (timeHolder != null) {
            timeHolder.startTimer();
        }
    }

    public void stopSessionTimer() {
        TimeHolder timeHolder = mTimeHolder;
        if (timeHolder != null) {
            timeHolder.stopTimer();
        }
    }

    /**
     * Returns 0 when no TimeHolder exists yet.
     */
    public int getTimeCount() {
        TimeHolder timeHolder = mTimeHolder;
        if (timeHolder != null) {
            return timeHolder.getTimeCount();
        }
        return 0;
    }

    /**
     * Example: with the app in the background and a main activity class given, the array is {main,
     * call}, so the call screen opens on top of the main activity; otherwise only the call screen
     * is started.
     */
    protected void startActivity() {
        Intent intent = new Intent(mContext, getActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppStateProvider provider = mAppStateProvider;
        Class<?> mainActClass;
        Intent[] intents;
        // When the app runs in the background, put its main activity below the call screen
        if (provider != null && provider.runInBackground()
                && (mainActClass = mAppStateProvider.getMainActClass()) != null) {
            Intent mainIntent = new Intent(mContext, mainActClass);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intents = new Intent[]{mainIntent, intent};
        } else {
            intents = new Intent[]{intent};
        }
        mContext.startActivities(intents);
    }


    @Override
    @CallSuper
    public void showCallActivity(final CallInfo callInfo) {
        mCallInfo = callInfo;


        showCallUI();

        WakeLocksUtil.wakeUpAndUnlock(mContext);
    }



    protected abstract void onUiBinding();

}

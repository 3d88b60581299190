/*
 * Picks one push-service implementation for the device and routes its callbacks to a receiver the
 * app supplies. The static settings (debug logging, the multi-platform switch and the disabled
 * brand list) are meant to be set first. init then reads the phone brand from MobileInfo, maps it
 * to a PushPlatform and creates the matching PushInstance, falling back to NonePush. The token
 * methods delegate to that instance and throw until init has run. Callbacks go through the
 * ReceiverWrapper, which forwards them to the delegate set by setReceiver and then logs them when
 * debugMode is on.
 */
package com.huawei.pushmanage;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.PushInstance;
import com.huawei.hms.PushPlatform;
import com.huawei.hms.PushReceiver;
import com.huawei.hms.hw.HwPush;
import com.huawei.hms.none.NonePush;
import com.huawei.hms.oppo.OppoPush;
import com.huawei.hms.xm.XMPush;

import device.phone.info.MobileInfo;

import java.util.List;

public class PushManager {
    private static final String LOG_TAG = "a";
    /**
     * Off by default, so init takes the default platform unless this is switched on before init
     * runs.
     */
    private static boolean multiPlatformEnabled;
    public static final PushPlatform defaultPlatform = PushPlatform.NONE;
    public static boolean debugMode = false;
    /**
     * Holds brand names matched by an exact, case-sensitive List.contains against the raw brand
     * string. Null means no brand is disabled.
     */
    private static List<String> disabledPlatforms = null;
    private static PushManager instance;
    private Context context;
    /**
     * Set by every path through init. Once it is non-null, later init calls return early.
     */
    private PushPlatform currentPlatform;
    /**
     * Stays null until init runs. checkInitialized guards the token calls against this.
     */
    private PushInstance pushInstance;
    /**
     * One wrapper lasts for the manager's life. Changing the receiver only replaces the wrapper's
     * delegate, so the same wrapper object keeps serving.
     */
    private ReceiverWrapper receiverWrapper = new ReceiverWrapper();

    /**
     * Each callback is forwarded to the app's delegate, if one is set, and then logged in debug
     * mode. With a null delegate the callback is only logged.
     */
    public class ReceiverWrapper implements PushReceiver {
        private PushReceiver delegate;

        /**
         * Builds a log suffix listing every key. Bundle.getString yields null for values not
         * stored as strings, so those values print as null.
         */
        private String describeExtras(Bundle extras) {
            if (extras == null) {
                return "\t没有附带参数";
            }
            StringBuilder temp = new StringBuilder("\n附带参数:");
            for (String key : extras.keySet()) {
                temp.append("\nkey:");
                temp.append(key);
                temp.append(", value:");
                temp.append(extras.getString(key));
            }
            return temp.toString();
        }

        PushReceiver getDelegate() {
            return this.delegate;
        }

        void setDelegate(PushReceiver delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onClickNotification(Context context, int notificationId, Bundle extras) {
            if (this.delegate != null) {
                this.delegate.onClickNotification(context, notificationId, extras);
            }
            if (PushManager.debugMode) {
                Log.d(PushManager.LOG_TAG, "用户点击来通知，ID:" + notificationId + describeExtras(extras));
            }
        }

        @Override
        public void onMessage(Context context, String message, Bundle extras) {
            if (this.delegate != null) {
                this.delegate.onMessage(context, message, extras);
            }
            if (PushManager.debugMode) {
                Log.d(PushManager.LOG_TAG, "接收到自定义消息:" + message + describeExtras(extras));
            }
        }

        @Override
        public void onNotification(Context context, String text, String summary, Bundle extras) {
            if (this.delegate != null) {
                this.delegate.onNotification(context, text, summary, extras);
            }
            if (PushManager.debugMode) {
                Log.d(PushManager.LOG_TAG, "接收到通知消息，标题：" + text + ",摘要：" + summary + describeExtras(extras));
            }
        }

        @Override
        public void onPlatform(PushPlatform platform) {
            if (this.delegate != null) {
                this.delegate.onPlatform(platform);
            }
            if (PushManager.debugMode) {
                Log.d(PushManager.LOG_TAG, "当前选择的推送平台:" + platform.toString());
            }
        }

        @Override
        public void onRegisterFail(String reason) {
            if (this.delegate != null) {
                this.delegate.onRegisterFail(reason);
            }
            if (PushManager.debugMode) {
                Log.e(PushManager.LOG_TAG, "推送注册失败:" + reason);
            }
        }

        @Override
        public void onToken(Context context, String token, Bundle extras) {
            if (this.delegate != null) {
                this.delegate.onToken(context, token, extras);
            }
            if (PushManager.debugMode) {
                Log.d(PushManager.LOG_TAG, "获取到的token:" + token.toString() + describeExtras(extras));
            }
        }
    }

    /**
     * Only consulted while init runs, so it must be set before init to change the platform choice.
     */
    public static void setDisabledPlatforms(List<String> disabledPlatforms) {
        PushManager.disabledPlatforms = disabledPlatforms;
    }

    /**
     * Uses double-checked creation. The outer test skips locking once the manager exists, and the
     * inner test stops two threads that both saw null from creating two managers.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    private PushManager() {
    }

    /**
     * Throws IllegalStateException while init has not yet assigned pushInstance.
     */
    private synchronized void checkInitialized() {
        if (this.pushInstance == null) {
            throw new IllegalStateException("未初始化推送实例！请调用 initPushInstance 方法初始化");
        }
    }

    public synchronized PushPlatform getPlatform() {
        return this.currentPlatform;
    }

    /**
     * This method is not synchronized itself; only the check takes the lock.
     */
    public String getToken() {
        checkInitialized();
        return this.pushInstance.getToken();
    }

    /**
     * Requires init to have run, because pushInstance is used directly with no checkInitialized
     * call first.
     */
    public synchronized void setToken(String token) {
        this.pushInstance.setToken(token);
    }

    public synchronized void requestToken() {
        checkInitialized();
        this.pushInstance.requestToken();
    }

    /**
     * Returns the wrapper itself, so callbacks fed into it are both forwarded and logged.
     */
    public ReceiverWrapper getPushReceiver() {
        return this.receiverWrapper;
    }

    /**
     * Returns the app's delegate, or null when none has been set.
     */
    public PushReceiver getReceiver() {
        return this.receiverWrapper.getDelegate();
    }

    /**
     * Call this before init to receive the onPlatform call that init makes.
     */
    public void setReceiver(PushReceiver receiver) {
        this.receiverWrapper.setDelegate(receiver);
    }

    /**
     * Reports the platform to the receiver before assigning pushInstance. On a first init, any
     * token call made inside onPlatform would therefore hit checkInitialized and throw.
     */
    private void useDefaultPlatform() {
        if (debugMode) {
            Log.d(LOG_TAG, "启用默认推送服务,暂无默认推送服务");
        }
        this.currentPlatform = defaultPlatform;
        this.receiverWrapper.onPlatform(this.currentPlatform);
        this.pushInstance = new NonePush();
    }

    /**
     * Runs its selection once per process: currentPlatform, set on every path below, turns later
     * calls into a logged no-op even if the static settings change. The application context is
     * kept instead of the caller's, so a shorter-lived context passed here is not held.
     */
    public void init(Context context) {
        if (this.currentPlatform != null) {
            Log.d(LOG_TAG, "已设置使用的推送类型，不能重新设置");
            return;
        }
        this.context = context.getApplicationContext();
        if (multiPlatformEnabled) {
            MobileInfo mobileInfo = MobileInfo.getInstance();
            // A null brand fails each brand test below and ends on the default platform.
            String platform = mobileInfo.getBrand();
            if (debugMode) {
                Log.d(LOG_TAG, mobileInfo.toString());
                Log.d(LOG_TAG, "使用的手机品牌：" + platform + ",当前包名：" + this.context.getPackageName());
            }
            // The disabled check is case-sensitive, while the brand tests ignore case. For a brand
            // reported as "Abc" and a disabled list holding "ABC", contains fails, and the brand
            // is still matched by equalsIgnoreCase.
            if (disabledPlatforms == null || !disabledPlatforms.contains(platform)) {
                // Either of two brand strings leads to the same HwPush branch.
                if (platform == null || (!platform.equalsIgnoreCase("HUAWEI") && !platform.equalsIgnoreCase("HONOR"))) {
                    if (platform == null || !platform.equalsIgnoreCase("XIAOMI")) {
                        // A brand matching none of the three tests gets the default platform.
                        if (platform == null || !platform.equalsIgnoreCase("OPPO")) {
                            if (debugMode) {
                                Log.d(LOG_TAG, "非华为和小米手机或不能获取手机信息:" + platform);
                            }
                            useDefaultPlatform();
                        } else {
                            if (debugMode) {
                                Log.d(LOG_TAG, "启用OPPO推送");
                            }
                            this.currentPlatform = PushPlatform.OPPO;
                            this.receiverWrapper.onPlatform(this.currentPlatform);
                            this.pushInstance = new OppoPush(this.context);
                        }
                    } else {
                        if (debugMode) {
                            Log.d(LOG_TAG, "启用小米推送");
                        }
                        this.currentPlatform = PushPlatform.XIAOMI;
                        this.receiverWrapper.onPlatform(this.currentPlatform);
                        this.pushInstance = new XMPush(this.context);
                    }
                } else {
                    if (debugMode) {
                        Log.d(LOG_TAG, "启用华为推送");
                    }
                    this.currentPlatform = PushPlatform.HUAWEI;
                    this.receiverWrapper.onPlatform(this.currentPlatform);
                    this.pushInstance = new HwPush(this.context);
                }
            } else {
                if (debugMode) {
                    Log.d(LOG_TAG, "被禁用的推送平台:" + platform);
                }
                useDefaultPlatform();
            }
        } else {
            if (debugMode) {
                Log.d(LOG_TAG, "没有启用多平台推送功能");
            }
            useDefaultPlatform();
        }
        // Every branch above assigns pushInstance, so this test passes on each path. The debug
        // flag reaches the instance only here, so a later setDebugMode call changes the wrapper's
        // logging but not the instance.
        if (this.pushInstance != null) {
            this.pushInstance.setDebugMode(debugMode);
        }
    }

    /**
     * Read on every callback by the wrapper's logging, but copied into the push instance only
     * during init.
     */
    public static void setDebugMode(boolean debugMode) {
        PushManager.debugMode = debugMode;
    }

    /**
     * Takes effect only when called before init, which reads the flag once.
     */
    public static void setMultiPlatformEnabled(boolean multiPlatformEnabled) {
        PushManager.multiPlatformEnabled = multiPlatformEnabled;
    }
}

package lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.core.ui.manager.ActivityStack;
import app.common.LoginLimiter;
import com.example.app.SyimApp;
import com.example.mvp.view.activity.impl.SecurityPasswordActivity;
import log.Logger2;

/**
 * 锁屏管理类
 */
public class LockScreenManager {
    /**
     * Decides when to show the unlock screen from a recorded time (tokenVersion) kept in
     * LoginLimiter.
     */
    private final String TAG = LockScreenManager.class.getSimpleName();
    private HomeKeyReceiver homeKeyReceiver;
    private LockChecker lockChecker;
    private LoginLimiter settings;
    private DelayedCheckTask delayedCheck = new DelayedCheckTask();
    private volatile Context context;
    private boolean checking;

    public LockScreenManager(Context context, LockChecker lockChecker) {
        this.context = context;
        this.lockChecker = lockChecker;
        this.loadSettings();
    }

    /**
     * Falls back to the application context after release clears the field.
     */
    private Context getContext() {
        return context != null ? context : SyimApp.getAppInstance();
    }

    private void checkLock() {
        if (!this.canLock()) {
            return;
        }

        // Prevents opening the unlock screen twice (onStart and onResume) until this activity pauses.
        if (this.checking) {
            return;
        }

        if (settings.isVerified()) {
            return;
        }

        if (settings.hasToken()) {
            // -1 表示没有记录时间
            if (settings.getTokenVersion() != -1L) {
                long curVersion = System.currentTimeMillis();
                // 记录时间为0、isEnabled 为真或距记录时间超过了自动锁屏时间，都需要打开解锁界面
                if (settings.getTokenVersion() == 0L || settings.isEnabled() || curVersion - settings.getTokenVersion() >
                        settings.getServerTimeMillis()) {
                    settings.setTokenVersion(-1L);
                    this.checking = true;

                    this.startUnlockActivity();
                }
            }
        }

    }

    private boolean canLock() {
        return lockChecker != null && lockChecker.isLockEnabled();
    }

    public void loadSettings() {
        this.settings = LoginLimiter.getInstance();
    }

    /**
     * Drops the home-key receiver. A background check posted by onActivityStop still runs: when the
     * user leaves the app by closing its last screen, that check records the time (no activity left).
     */
    public void release() {
        if (homeKeyReceiver != null) {
            getContext().unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
        this.context = null;
        this.lockChecker = null;
    }

    /**
     * 重置检查状态
     */
    public void clearChecking() {
        this.checking = false;
    }

    public void onActivityResume() {
        this.checkLock();
        // back within the delay: the user is active again, so the recorded time no longer counts
        if (this.canLock()) {
            settings.setTokenVersion(-1L);
        }
    }

    public void onActivityPause() {
        this.checkLock();
        // 清除记录时间
        if (this.canLock()) {
            settings.setTokenVersion(-1L);
        }
        // the unlock screen (if this activity opened one) is in front now; the next return checks again
        this.checking = false;
    }

    /**
     * The activity is no longer visible: records when the app went to the background (see
     * registerHomeKeyReceiver), so that the unlock screen shows once the delay has passed.
     */
    public void onActivityStop() {
        if (this.canLock()) {
            registerHomeKeyReceiver();
        }
    }

    public void onActivityStart() {
        this.checkLock();
    }

    /***
     * 注册Home事件
     */
    public void registerHomeKeyReceiver() {
        if (settings.isVerified()) {
            // registered once per activity; release() unregisters it
            if (homeKeyReceiver == null) {
                this.homeKeyReceiver = new HomeKeyReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                getContext().registerReceiver(homeKeyReceiver, filter);
            }
        } else {
            // Not yet verified: after 50 ms record the time only if the app went to the
            // background.
            SyimApp.getMainHandler().postDelayed(delayedCheck, 50);
        }
    }

    /**
     * 打开解锁界面
     */
    public void startUnlockActivity() {
        Logger2.debug(TAG, "启动解锁界面:" + LockScreenManager.class.getSimpleName());
        Intent intent = new Intent(getContext(), SecurityPasswordActivity.class);
        intent.putExtra("type", 3);
        getContext().startActivity(intent);
    }

    /**
     * Pressing Home clears verification and records the time, so returning later may lock.
     */
    private static class HomeKeyReceiver extends BroadcastReceiver {
        String reasonKey = "reason";
        String homeKeyValue = "homekey";
        String recentAppsValue = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // action can be null for a crafted broadcast, which would throw here.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (TextUtils.equals(reason, homeKeyValue)) {
                    LoginLimiter.getInstance().setVerified(false);
                    LoginLimiter.getInstance().setTokenVersion(System.currentTimeMillis());
                } else if (TextUtils.equals(reason, recentAppsValue)) {

                }

            }
        }
    }

    /**
     * 延迟检查的任务
     */
    private class DelayedCheckTask implements Runnable {
        private boolean checked;

        public boolean isChecked() {
            return checked;
        }

        @Override
        public void run() {
            checked = true;

            // No activities or background state means the user left, so the time is recorded;
            // otherwise it is cleared.
            if (ActivityStack.getInstance().isEmpty() || ActivityStack.getInstance().isInBackground()) {
                settings.setTokenVersion(System.currentTimeMillis());
            } else {
                settings.setTokenVersion(-1L);
            }
        }
    }

}

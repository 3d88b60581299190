/*
 * Backs the app lock. The unlock password, auto-lock delay, wrong-entry count and wait deadline
 * live in SecurityLockPreferences. The verified flag, enabled flag and leave time are held only in
 * memory on the single instance. verifyToken counts wrong entries; at the fifth it resets the
 * count and sets a deadline one minute ahead. getRemainingTries and getLockRemainingSeconds read
 * those stored values back.
 */
package app.common;

import android.text.TextUtils;

import com.example.data.sp.SecurityLockPreferences;

/**
 * 应用锁：解锁密码（token）、自动锁定时间、连续输错后的等待
 */
public class LoginLimiter {
    /** 连续输错这么多次后需等待 */
    private static final int MAX_FAILED_COUNT = 5;
    /**
     * The wait after MAX_FAILED_COUNT wrong entries: 60,000 ms.
     */
    private static final long WAIT_MILLIS = 60 * 1000L;
    private static final LoginLimiter instance = new LoginLimiter();
    private boolean verified;
    private boolean enabled;
    /**
     * -1 means no leave time is recorded. It is held in memory only.
     */
    private long tokenVersion = -1L;

    public static LoginLimiter getInstance() {
        return instance;
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(SecurityLockPreferences.getApplicationLockPwd());
    }

    public void setToken(String password) {
        SecurityLockPreferences.setApplicationLockPwd(password);
    }

    public void clearToken() {
        SecurityLockPreferences.resetApplicationLockPwd();
    }

    /**
     * 校验密码；输错累计次数，满 MAX_FAILED_COUNT 次时要等 WAIT_MILLIS 后才能再试
     */
    public boolean verifyToken(String password) {
        // TextUtils.equals treats two nulls as equal, so with no stored password a null input
        // passes.
        if (TextUtils.equals(password, SecurityLockPreferences.getApplicationLockPwd())) {
            SecurityLockPreferences.setDeBlockingFailedCount(0);
            return true;
        }
        int failed = SecurityLockPreferences.getDeBlockingFailedCount() + 1;
        // Example: four earlier failures make this 5. The count then goes back to 0 and the
        // deadline becomes now plus 60 s.
        if (failed >= MAX_FAILED_COUNT) {
            failed = 0;
            SecurityLockPreferences.setAllowDeBlockingTime(System.currentTimeMillis() + WAIT_MILLIS);
        }
        SecurityLockPreferences.setDeBlockingFailedCount(failed);
        return false;
    }

    /** Wrong PINs still allowed before the wait. */
    public int getRemainingTries() {
        // Five minus the stored count. Right after a fifth failure this shows 5 again, because the
        // count was reset.
        return MAX_FAILED_COUNT - SecurityLockPreferences.getDeBlockingFailedCount();
    }

    public long getLockRemainingSeconds() {
        long remaining = SecurityLockPreferences.getAllowDeBlockingTime() - System.currentTimeMillis();
        // Rounds up to whole seconds: 1 ms left gives 1 and 60,000 ms gives 60. A deadline already
        // past gives 0.
        return remaining > 0 ? (remaining + 999) / 1000 : 0;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** 离开程序的时间，-1 表示没有记录 */
    public long getTokenVersion() {
        return tokenVersion;
    }

    public void setTokenVersion(long tokenVersion) {
        this.tokenVersion = tokenVersion;
    }

    /** 自动锁定时间（秒） */
    public long getServerTimeSeconds() {
        return SecurityLockPreferences.getDelayTime();
    }

    public long getServerTimeMillis() {
        // Example: 30 s stored gives 30,000.
        return getServerTimeSeconds() * 1000;
    }

    public void setServerTime(int seconds) {
        SecurityLockPreferences.setDelayTime(seconds);
    }
}

/*
 * Keeps the delayTime, applicationLockPwd, deBlockingFailedCount and allowDeBlockingTime values in
 * the "app_security_lock" preferences file. Single values go through PreferenceUtil and commit at
 * once, while clearAll empties the whole file in one apply. After a clear, each getter returns its
 * default: 0 for the numbers and an empty string for the password.
 */
package com.example.data.sp;

import android.content.SharedPreferences;

public class SecurityLockPreferences {

    private static SharedPreferences getSecurityLockPreferences() {
        return PreferenceUtil.getSharedPreferences2(getSecurityLockSettingsName());
    }

    /**
     * Removes every key in the file, not only the password. Because apply writes in the
     * background, readers in the process see the cleared state at once, before it reaches disk.
     */
    public static void clearAll() {
        SharedPreferences.Editor editor = getSecurityLockPreferences().edit();
        editor.clear();
        editor.apply();
    }

    public static String getSecurityLockSettingsName() {
        return "app_security_lock";
    }

    public static long getDelayTime() {
        return PreferenceUtil.getLong2(getSecurityLockSettingsName(), "delayTime", 0l);
    }

    public static void setDelayTime(long delayTime) {
        PreferenceUtil.putLong(getSecurityLockSettingsName(), "delayTime", delayTime);
    }

    public static String getApplicationLockPwd() {
        return PreferenceUtil.getString2(getSecurityLockSettingsName(), "applicationLockPwd", "");
    }

    public static void setApplicationLockPwd(String applicationLockPwd) {
        PreferenceUtil.putString(getSecurityLockSettingsName(), "applicationLockPwd", applicationLockPwd);
    }

    /**
     * Writes an empty string rather than removing the key; the getter's default is also empty, so
     * both states read the same.
     */
    public static void resetApplicationLockPwd() {
        PreferenceUtil.putString(getSecurityLockSettingsName(), "applicationLockPwd", "");
    }

    public static int getDeBlockingFailedCount() {
        return PreferenceUtil.getInt2(getSecurityLockSettingsName(), "deBlockingFailedCount", 0);
    }

    public static void setDeBlockingFailedCount(int count) {
        PreferenceUtil.putInt(getSecurityLockSettingsName(), "deBlockingFailedCount", count);
    }

    public static long getAllowDeBlockingTime() {
        return PreferenceUtil.getLong2(getSecurityLockSettingsName(), "allowDeBlockingTime", 0l);
    }

    public static void setAllowDeBlockingTime(long time) {
        PreferenceUtil.putLong(getSecurityLockSettingsName(), "allowDeBlockingTime", time);
    }

}

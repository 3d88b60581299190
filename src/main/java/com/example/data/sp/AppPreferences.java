/*
 * Wraps two SharedPreferences files behind static getters and setters: "app_settings" for general
 * app values and "store_settings" for the ps* values and voipBannerHint. Most accessors go through
 * PreferenceUtil, whose writes commit synchronously and whose reads fall back to the given
 * default, which is null for most strings. resetSettings restores a fixed set of keys in both
 * files. nextBackupSerialNumber hands out increasing numbers that persist across launches.
 */
package com.example.data.sp;

import android.content.SharedPreferences;

import app.common.Feature;
import app.common.FeatureChecker;

/**
 * 应用配置
 */
public class AppPreferences {

    /**
     * Opens the app_settings file directly for isDm and resetSettings, which need the raw
     * SharedPreferences or its editor rather than a PreferenceUtil helper.
     */
    private static SharedPreferences getAppSettingsPreferences() {
        return PreferenceUtil.getSharedPreferences2(getAppSettingsName());
    }

    public static String getWarningMessages() {
        return PreferenceUtil.getString2(getAppSettingsName(), "warningMessages", null);
    }

    /**
     * Writing null removes the key, so getWarningMessages returns its null default again;
     * resetSettings relies on this to clear the message.
     */
    public static void setWarningMessages(String warningMessages) {
        PreferenceUtil.putString(getAppSettingsName(), "warningMessages", warningMessages);
    }

    /**
     * Read straight from the file, with false when the key is absent.
     */
    public static boolean isDm() {
        return getAppSettingsPreferences().getBoolean("dm", false);
    }

    public static String getLastUserServerId() {
        return PreferenceUtil.getString2(getAppSettingsName(), "lastUserServerId", null);
    }

    /**
     * 保存用户的id
     */
    public static void setLastUserServerId(String userServerId) {
        PreferenceUtil.putString(getAppSettingsName(), "lastUserServerId", userServerId);
    }

    public static String getClientFlag() {
        return PreferenceUtil.getString2(getAppSettingsName(), "clientFlag", null);
    }

    public static void setClientFlag(String clientFlag) {
        PreferenceUtil.putString(getAppSettingsName(), "clientFlag", clientFlag);
    }

    /**
     * 推送id
     */
    public static void setLastPushToken(String lastPushToken) {
        PreferenceUtil.putString(getAppSettingsName(), "lastPushToken", lastPushToken);
    }

    public static String getLastPushToken() {
        return PreferenceUtil.getString2(getAppSettingsName(), "lastPushToken", null);
    }

    public static void setLastBuyerInfo(String buyerInfo) {
        PreferenceUtil.putString(getAppSettingsName(), "lastBuyerInfo", buyerInfo);
    }

    public static String getLastBuyerInfo() {
        return PreferenceUtil.getString2(getAppSettingsName(), "lastBuyerInfo", null);
    }

    public static void setLastTicketInfo(String ticketInfo) {
        PreferenceUtil.putString(getAppSettingsName(), "lastTicketInfo", ticketInfo);
    }

    public static String getLastTicketInfo() {
        return PreferenceUtil.getString2(getAppSettingsName(), "lastTicketInfo", null);
    }

    /**
     * Whether PushSetupPrompt may ask (true, the default) or the user chose "don't ask again in this
     * version"; a key of its own, so the notification-permission prompt's choice leaves it alone.
     */
    public static void setPushSetupAsk(boolean ask) {
        PreferenceUtil.putBoolean(getAppSettingsName(), "PushSetupAsk", ask);
    }

    public static boolean isPushSetupAsk() {
        return PreferenceUtil.getBoolean2(getAppSettingsName(), "PushSetupAsk", true);
    }

    /**
     * Whether NotificationPermissionDialog may ask (true, the default; resetSettings sets it back).
     */
    public static boolean isNotificationPermissionAsk() {
        return PreferenceUtil.getBoolean2(getAppSettingsName(), "NotificationPermissionAsk", true);
    }

    /**
     * Returns the stored counter and saves that value plus one, starting at 1 when the key is
     * absent. Example: the first call reads 1, saves 2 and returns 1, and the next call returns 2.
     * The lock on PreferenceUtil.class keeps two threads in this process from reading the same
     * value before either has written.
     */
    public static int nextBackupSerialNumber() {
        synchronized (PreferenceUtil.class) {
            int index = PreferenceUtil.getInt2(getAppSettingsName(), "backupSerialNumber", 1);
            PreferenceUtil.putInt(getAppSettingsName(), "backupSerialNumber", ++index);
            return index - 1;
        }
    }

    /**
     * 重置应用配置信息
     */
    public static void resetSettings() {
        // notifySound and notifyVibration are reset through one editor with apply, which writes to
        // disk in the background, while each setter that follows commits on its own.
        SharedPreferences.Editor editor = getAppSettingsPreferences().edit();
        editor.putBoolean("notifySound", true);
        editor.putBoolean("notifyVibration", true);
        editor.apply();

        // 重置警示信息
        setWarningMessages(null);
        // 重置权限获取标记
        setNotificationPermissionAskFlag(true);
        // Both ask flags go back to true, the value their getters report when the key is absent.
        // The null writes below remove their keys, and setPsLoginExpired writes to store_settings
        // rather than app_settings.
        setPushSetupAsk(true);
        // 重置PS登录状态
        setPsLoginExpired(true);
        // 清除上次购买用户信息
        setLastBuyerInfo(null);
        // 清除工单信息
        setLastTicketInfo(null);
    }


    /**
     * The ps* values live in store_settings, so resetSettings changes only psLoginExpired there
     * and leaves the auth code, phone number and last-obtain time in place.
     */
    public static void setPsAuthCode(String psAuthCode) {
        PreferenceUtil.putString(getStoreSettingsName(), "psAuthCode", psAuthCode);
    }

    public static String getPsAuthCode(){
        return PreferenceUtil.getString2(getStoreSettingsName(), "psAuthCode",null);
    }

    public static void setPsPhoneNumber(String phoneNumber){
        PreferenceUtil.putString(getStoreSettingsName(), "psPhoneNumber", phoneNumber);
    }

    public static String getPsPhoneNumber(){
        return PreferenceUtil.getString2(getStoreSettingsName(), "psPhoneNumber",null);
    }

    /**
     * Stored under psLoginExpired; the getter reports true when nothing is stored, and
     * resetSettings writes true.
     */
    public static void setPsLoginExpired(boolean isLogin) {
        PreferenceUtil.putBoolean(getStoreSettingsName(), "psLoginExpired", isLogin);
    }

    public static boolean isPsLoginExpired() {
        return PreferenceUtil.getBoolean2(getStoreSettingsName(), "psLoginExpired", true);
    }

    public static void setPsLastObtainAuthCodeTime(long time) {
        PreferenceUtil.putLong(getStoreSettingsName(), "psLastObtainAuthCodeTime", time);
    }

    /**
     * Returns 0 when no time has been saved.
     */
    public static long getPsLastObtainAuthCodeTime() {
        return PreferenceUtil.getLong2(getStoreSettingsName(), "psLastObtainAuthCodeTime", 0l);
    }

    public static void setVoipBannerHint(boolean hint) {
        PreferenceUtil.putBoolean(getStoreSettingsName(), "voipBannerHint", hint);
    }

    /**
     * When FeatureChecker reports that VOIP is not supported, this returns false whatever is
     * stored; otherwise it returns the stored flag, which defaults to true.
     */
    public static boolean isVoipBannerHint() {
        return !FeatureChecker.getInstance().supports(Feature.FeatureType.VOIP) ? false : PreferenceUtil.getBoolean2(getStoreSettingsName(), "voipBannerHint", true);
    }

    public static void setNotificationPermissionAskFlag(boolean showNotification) {
        PreferenceUtil.putBoolean(getAppSettingsName(), "NotificationPermissionAsk", showNotification);
    }

    /**
     * Every accessor in this class resolves its key in one of these two files, named by the
     * strings returned here.
     */
    public static String getAppSettingsName() {
        return "app_settings";
    }
    public static String getStoreSettingsName() {
        return "store_settings";
    }
}

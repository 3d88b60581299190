/*
 * Holds developer switches as booleans in the "app_developer" preferences file. Unlike
 * PreferenceUtil's setters, these write through an editor with apply, so readers in the process
 * see the change at once while the disk write happens in the background. Every flag defaults to
 * false except connectPriorityMain, which defaults to true, and PreferenceUtil.resetAll leaves
 * this file untouched.
 */
package com.example.data.sp;

import android.content.SharedPreferences;

public class DeveloperPreferences {

    private static SharedPreferences getDeveloperPreferences() {
        return PreferenceUtil.getSharedPreferences2(getDeveloperSettingsName());
    }

    public static boolean isDsMultitaskUploadControl() {
        return getDeveloperPreferences().getBoolean("dsMultitaskUploadControl", false);
    }

    public static void setDsMultitaskUploadControl(boolean control) {
        getDeveloperPreferences().edit().putBoolean("dsMultitaskUploadControl", control).apply();
    }

    public static boolean isServerConnectControl() {
        return getDeveloperPreferences().getBoolean("serverConnectControl", false);
    }

    public static boolean isDsMultitaskUploadForce() {
        return getDeveloperPreferences().getBoolean("dsMultitaskUploadForce", false);
    }
    public static void setDsMultitaskUploadForce(boolean force) {
        getDeveloperPreferences().edit().putBoolean("dsMultitaskUploadForce", force).apply();
    }

    public static void setServerConnectControl(boolean control) {
        getDeveloperPreferences().edit().putBoolean("serverConnectControl", control).apply();
    }

    /**
     * Defaults to true, so a fresh install reads this flag as on until it is set to false.
     */
    public static boolean isConnectPriorityMain() {
        return getDeveloperPreferences().getBoolean("connectPriorityMain", true);
    }

    public static void setConnectPriorityMain(boolean connectPriorityMain) {
        getDeveloperPreferences().edit().putBoolean("connectPriorityMain", connectPriorityMain).apply();
    }

    public static boolean isRoomOffLineMessageDayBefore() {
        return getDeveloperPreferences().getBoolean("roomOffLineMessageDayBefore", false);
    }

    public static void setRoomOffLineMessageDayBefore(boolean state) {
        getDeveloperPreferences().edit().putBoolean("roomOffLineMessageDayBefore", state).apply();
    }

    public static String getDeveloperSettingsName() {
        return "app_developer";
    }
}

/*
 * Saves the fields of an UpdateInfo, a map of patch names and an update status number in the
 * "app_upgrade" preferences file, and rebuilds them on read. Each UpdateInfo field sits under its
 * own key. getUpdateInfo reassembles an object from those keys with defaults, so it returns an
 * UpdateInfo even when nothing has been saved.
 */
package com.example.data.sp;

import com.example.bean.UpdateInfo;

import java.util.Map;

/**
 * 应用升级信息的存储
 */
public class UpgradePreferences {

    /**
     * Returns null when no map has been stored, because null is passed as the default.
     */
    public static Map<String, String> getPatchesNames() {
        return PreferenceUtil.getStringMap(getUpdateSettingsName(), "patchesNames", null);
    }

    public static void setPatchesNames(Map<String, String> patchesNames) {
        PreferenceUtil.putStringMap(getUpdateSettingsName(), "patchesNames", patchesNames);
    }

    /**
     * Missing keys give empty strings, 0.0 for both versions and false for isRelease, so a blank
     * UpdateInfo comes back rather than null.
     */
    public static UpdateInfo getUpdateInfo() {
        String name = PreferenceUtil.getString2(getUpdateSettingsName(), "updateInfoByName", "");
        String info = PreferenceUtil.getString2(getUpdateSettingsName(), "updateInfoByInfo", "");
        String url = PreferenceUtil.getString2(getUpdateSettingsName(), "updateInfoByUrl", "");
        String apkFilePath = PreferenceUtil.getString2(getUpdateSettingsName(), "apkFilePath", "");
        float version = PreferenceUtil.getFloat2(getUpdateSettingsName(), "updateInfoByVersion", 0.0f);
        float available = PreferenceUtil.getFloat2(getUpdateSettingsName(), "availableVersion", 0.0f);
        boolean isRelease = PreferenceUtil.getBoolean2(getUpdateSettingsName(), "isRelease", false);
        UpdateInfo updateInfo = new UpdateInfo(name, info, url, version, available, isRelease);
        updateInfo.setApkFilePath(apkFilePath);
        return updateInfo;
    }

    /**
     * A null argument is replaced by a default UpdateInfo whose fields overwrite the stored ones,
     * which works as a reset. Each put commits separately, so the keys are written one after
     * another rather than as one edit. A null string field removes its key, which getUpdateInfo
     * then reads back as an empty string.
     */
    public static void setUpdateInfo(UpdateInfo updateInfo) {
        if (updateInfo == null) {
            updateInfo = new UpdateInfo();
        }

        PreferenceUtil.putString(getUpdateSettingsName(), "updateInfoByName", updateInfo.getName());
        PreferenceUtil.putString(getUpdateSettingsName(), "updateInfoByInfo", updateInfo.getInfo());
        PreferenceUtil.putString(getUpdateSettingsName(), "updateInfoByUrl", updateInfo.getUrl());
        PreferenceUtil.putString(getUpdateSettingsName(), "apkFilePath", updateInfo.getApkFilePath());
        PreferenceUtil.putFloat(getUpdateSettingsName(), "updateInfoByVersion", updateInfo.getVersion());
        // isRelease is stored alongside the other fields so getUpdateInfo reads back the saved value.
        PreferenceUtil.putBoolean(getUpdateSettingsName(), "isRelease", updateInfo.isRelease());
        PreferenceUtil.putFloat(getUpdateSettingsName(), "availableVersion", updateInfo.getAvailable());
    }
    /**
     * Returns 0 when nothing has been stored.
     */
    public static int getUpdateStatusType() {
        return PreferenceUtil.getInt2(getUpdateSettingsName(), "updateStatusType", 0);
    }

    public static void setUpdateStatusType(int updateStatusType) {
        PreferenceUtil.putInt(getUpdateSettingsName(), "updateStatusType", updateStatusType);
    }

    public static String getUpdateSettingsName() {
        return "app_upgrade";
    }
}

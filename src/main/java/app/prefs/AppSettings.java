/*
 * Caches five notification and download flags read from DeveloperPreferences when the singleton is
 * built. Getters answer from memory, and each setter writes through to the same preference
 * accessor its field was loaded from. Changes made to DeveloperPreferences by other code are not
 * seen until clearInstance drops the instance and getInstance builds a new one. isReady is the
 * exception, reading SyimApp's beta flag on every call.
 */
package app.prefs;

import com.example.app.SyimApp;
import com.example.data.sp.DeveloperPreferences;

/**
 * 应用设置管理类
 */
public class AppSettings {

    private static AppSettings instance = null;

    // 是否启用通知
    private boolean isNotifyEnabled;

    // 是否启用震动
    private boolean isVibrateEnabled;

    // 是否启用声音
    private boolean isSoundEnabled;

    // 是否启用横幅
    private boolean isBannerEnabled;

    // 是否启用自动下载
    private boolean isAutoDownloadEnabled;

    /**
     * Each field is read from the DeveloperPreferences getter whose setter the matching set method
     * calls, e.g. isNotifyEnabled pairs with DsMultitaskUploadControl.
     */
    private AppSettings() {
        isNotifyEnabled = DeveloperPreferences.isDsMultitaskUploadControl();
        isVibrateEnabled = DeveloperPreferences.isDsMultitaskUploadForce();
        isSoundEnabled = DeveloperPreferences.isRoomOffLineMessageDayBefore();
        isBannerEnabled = DeveloperPreferences.isServerConnectControl();
        isAutoDownloadEnabled = DeveloperPreferences.isConnectPriorityMain();
    }

    /**
     * 获取应用设置实例
     *
     * @return 应用设置实例
     */
    public static AppSettings getInstance() {
        // The second null check inside the lock stops two threads that both saw null from building
        // two instances.
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    /**
     * 清空实例
     */
    public static void clearInstance() {
        // After this, the next getInstance call rebuilds the settings from the stored preferences;
        // instances already held by callers keep their old values.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 获取测试特性是否开启
     */
    public boolean isReady() {
        // Not cached, unlike the other flags.
        return SyimApp.isBetaFeatureEnabled();
    }

    /**
     * 查询是否允许自动下载文件
     *
     * @return 是否允许自动下载文件
     */
    public boolean isAutoDownloadEnabled() {
        return isAutoDownloadEnabled;
    }

    /**
     * 查询是否开启通知
     *
     * @return 是否开启通知
     */
    public boolean isNotifyEnabled() {
        return isNotifyEnabled;
    }

    /**
     * 查询是否开启震动
     *
     * @return 是否开启震动
     */
    public boolean isVibrateEnabled() {
        return isVibrateEnabled;
    }

    /**
     * 查询是否开启声音
     *
     * @return 是否开启声音
     */
    public boolean isSoundEnabled() {
        return isSoundEnabled;
    }

    /**
     * 查询是否开启横幅
     *
     * @return 是否开启横幅
     */
    public boolean isBannerEnabled() {
        return isBannerEnabled;
    }

    /**
     * 设置是否自动下载文件
     *
     * @param enabled 是否自动下载文件(true:启用，false:禁用)
     */
    public void setAutoDownloadEnabled(boolean enabled) {
        // The cache is updated before persisting, so getters see the new value at once.
        isAutoDownloadEnabled = enabled;
        DeveloperPreferences.setConnectPriorityMain(enabled);
    }

    /**
     * 设置是否开启通知
     *
     * @param enabled 是否开启通知(true:启用，false:禁用)
     */
    public void setNotifyEnabled(boolean enabled) {
        isNotifyEnabled = enabled;
        DeveloperPreferences.setDsMultitaskUploadControl(enabled);
    }

    /**
     * 设置是否开启震动
     *
     * @param enabled 是否开启震动(true:启用，false:禁用)
     */
    public void setVibrateEnabled(boolean enabled) {
        isVibrateEnabled = enabled;
        DeveloperPreferences.setDsMultitaskUploadForce(enabled);
    }

    /**
     * 设置是否开启声音
     *
     * @param enabled 是否开启声音(true:启用，false:禁用)
     */
    public void setSoundEnabled(boolean enabled) {
        isSoundEnabled = enabled;
        DeveloperPreferences.setRoomOffLineMessageDayBefore(enabled);
    }

    /**
     * 设置是否开启横幅
     *
     * @param enabled 是否开启横幅(true:启用，false:禁用)
     */
    public void setBannerEnabled(boolean enabled) {
        isBannerEnabled = enabled;
        DeveloperPreferences.setServerConnectControl(enabled);
    }

}

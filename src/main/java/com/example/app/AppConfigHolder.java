/*
 * Holds the process-wide app configuration in a lazily created singleton whose constructor builds
 * DefaultAppConfig, the concrete AppConfig with this app's fixed key, URLs, modes and limits.
 * DefaultAppConfig's constructor builds the supported-feature list once and trims it according to
 * the device's CPU ABI. getSupportedFeatures returns that same list object on every call, so
 * changes made through it are seen by all callers.
 */
package com.example.app;

import android.os.Build;

import com.ljs.sxt.R;

import app.common.Feature.FeatureType;
import log.Logger2;
import app.core.util.CpuUtils;

import java.util.ArrayList;
import java.util.List;

public class AppConfigHolder {
    private static AppConfigHolder instance;
    private AppConfig config;

    private AppConfigHolder() {
        config = new DefaultAppConfig();
        if (null == config) {
            throw new IllegalArgumentException("没有符合条件的参数实例，参数标签名称：syt");
        }
    }

    /**
     * Double-checked lazy creation: the unlocked null test skips the lock once the holder exists,
     * and the second test under the class lock stops two racing threads from each building a
     * holder.
     */
    public static AppConfigHolder getInstance() {
        if (null == instance) {
            synchronized (AppConfigHolder.class) {
                if (null == instance) {
                    instance = new AppConfigHolder();
                }
            }
        }
        return instance;
    }

    public AppConfig getConfig() {
        return config;
    }

    /**
     * A non-static inner class, so it can only be built from a holder instance, which the private
     * constructor does.
     */
    private class DefaultAppConfig extends AbstractAppConfig {
        // 当前应用支持的所有功能 {@link app.common.Feature.FeatureType}
        List<FeatureType> supportedFeatures;

        DefaultAppConfig() {
            // 程序支持的通讯功能
            supportedFeatures = new ArrayList<>();
            supportedFeatures.add(FeatureType.REGISTER_AUTO);
            supportedFeatures.add(FeatureType.QR_CODE_ENCRYPT);
            supportedFeatures.add(FeatureType.REMIND_MESSAGE);
            supportedFeatures.add(FeatureType.SSL);
            supportedFeatures.add(FeatureType.VOIP);
            supportedFeatures.add(FeatureType.SEND_FILE_OTHER);
            supportedFeatures.add(FeatureType.SHORTCUT_BADGER);
            supportedFeatures.add(FeatureType.UPLOAD_FILE_SPLIT);
            supportedFeatures.add(FeatureType.PRIVATE_STORE);
            // the main screen's fifth tab (PrivateCloudLoginFragment) and the cloud screens; isCloudEnabled is true
            supportedFeatures.add(FeatureType.PRIVATE_CLOUD);
            // getPlatformType returns the constant 2, so this ABI check runs on every
            // construction.
            if (getPlatformType() == 2) {
                // 当前手机支持的cpu架构
                Object[] r = CpuUtils.getCpuInfo();
                String cpuABI = Build.CPU_ABI;
                Logger2.debug("syt", "当前手机CPU架构类型为: + " + r[0] + ",ABI=" + cpuABI);
                // Only an ABI string exactly equal to "x86" removes VOIP; for example "x86_64" or
                // "armeabi-v7a" leave the feature list unchanged.
                if (supportedFeatures.contains(FeatureType.VOIP)) {
                    // x86架构不支持语音通话
                    if ("x86".equals(cpuABI)) {
                        Logger2.error("syt", "当前手机CPU架构类型为: ARM，不支持语音通话功能");
                        supportedFeatures.remove(FeatureType.VOIP);
                    }
                }
            }
        }

        @Override
        public String getAppKey() {
            return "syt";
        }

        @Override
        public String getExtraPath() {
            return "";
        }

        @Override
        public String getDownloadUrl() {
            return HostOverride.apply("http://www.cloudapp.example/download/apks/");
        }

        @Override
        public int getServerMode() {
            return 2;
        }

        @Override
        public int getPlatformType() {
            return 2;
        }

        @Override
        public int getStatusBarColor() {
            // Returns a color resource id, not a resolved color value, so callers must look it up
            // through the resources.
            return R.color.status_bar_color;
        }

        @Override
        public boolean isAutoLoginEnabled() {
            return true;
        }

        @Override
        public boolean isCloudEnabled() {
            return true;
        }

        @Override
        public boolean isTestMode() {
            return false;
        }

        @Override
        public int getRetryCount() {
            return 3;
        }

        @Override
        public int getMaxDownloadSize() {
            // Evaluates to 512000.
            return 500 * 1024;
        }

        @Override
        public boolean isLocalFileOnly() {
            return false;
        }

        @Override
        public String getVersionFileName() {
            return "syt_version.xml";
        }

        @Override
        public String getUserAgreementUrl() {
            return super.getUserAgreementUrl();
        }

        @Override
        public List<FeatureType> getSupportedFeatures() {
            // Returns the live field, not a copy, so every caller shares and can modify the one
            // list.
            return supportedFeatures;
        }
    }
}

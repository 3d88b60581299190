/*
 * Defines the app-wide settings contract: keys, server and download addresses, modes, the feature
 * list, agreement links and flags, which callers read through AppConfigHolder's single
 * configuration. The nested AppConfigDefaults supplies fixed answers for the server, agreement,
 * edition and account members. App-specific values such as key, platform type, server mode and
 * feature list are left to subclasses. isSelfHosted is computed from the subclass's getServerMode,
 * so defaults and subclass values combine at call time.
 */
package com.example.app;

import app.common.Feature.FeatureType;

import com.example.bean.Utils.UserUtil;

import java.util.List;

public interface AppConfig {
    String getAppKey();

    String getDownloadUrl();

    String getExtraPath();

    int getPlatformType(); // 手机操作系统 种类

    int getServerMode(); // 服务器部署类型

    int getStatusBarColor();

    boolean isAutoLoginEnabled();

    boolean isCloudEnabled();

    boolean isTestMode();

    int getRetryCount();

    int getMaxDownloadSize();

    boolean isLocalFileOnly();

    String getVersionFileName();

    List<FeatureType> getSupportedFeatures();

    String getUserAgreementUrl();

    String getPrivacyPolicyUrl();

    boolean isAgreementRequired();

    String getServerUrl();

    boolean isSelfHosted();

    int getServerVersion(); // 二维码版本

    int getLoginMode();

    int getExtraMode();

    int getEdition(); // 1 专业版，2 盒子版

    long getUserId();

    boolean isSxtPro();

    boolean isInviteEnabled();

    boolean isAdmin();

    boolean shouldRenameDownloads();

    String getAppName();

    /**
     * Abstract so that concrete configs add only the app-specific members; any of these defaults
     * can still be overridden, as DefaultAppConfig does for getUserAgreementUrl.
     */
    abstract class AppConfigDefaults implements AppConfig {
        @Override
        public boolean isSelfHosted() {
            // Server modes 0 and 2 count as self-hosted and any other mode does not;
            // DefaultAppConfig reports mode 2, so it answers true.
            return getServerMode() == 0 || getServerMode() == 2;
        }

        @Override
        public String getPrivacyPolicyUrl() {
            // The server-facing defaults pass through HostOverride.apply instead of being returned
            // verbatim, so the host actually used is whatever that call yields.
            return HostOverride.apply("http://www.cloudapp.example/yszc.html");
        }

        @Override
        public boolean isAgreementRequired() {
            return true;
        }

        @Override
        public String getUserAgreementUrl() {
            return "file:///android_asset/user_agreement.html";
        }

        @Override
        public String getServerUrl() {
            return HostOverride.apply("http://www.cloudapp.example:8080");
        }

        @Override
        public int getServerVersion() {
            return 1;
        }

        @Override
        public int getLoginMode() {
            return 2;
        }

        @Override
        public int getExtraMode() {
            return 0;
        }

        @Override
        public int getEdition() {
            return 2;
        }

        @Override
        public long getUserId() {
            return 0;
        }

        @Override
        public boolean isSxtPro() {
            return false;
        }

        @Override
        public boolean isInviteEnabled() {
            return true;
        }

        @Override
        public boolean isAdmin() {
            // the account of its own server (main_server: its code's main flag, or the server's isAdmin answer)
            return UserUtil.getMainServerUser() != null;
        }

        @Override
        public boolean shouldRenameDownloads() {
            return false;
        }

        @Override
        public String getAppName() {
            return "SYT";
        }
    }
}

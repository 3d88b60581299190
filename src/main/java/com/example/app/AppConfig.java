package com.example.app;

import app.common.Feature.FeatureType;

import java.util.List;

public interface AppConfig {
    String getAppKey();

    String getDownloadUrl();

    String getExtraPath();

    int getPlatformType(); // 手机操作系统 种类

    int getDeployType(); // 服务器部署类型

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

    abstract class AppConfigDefaults implements AppConfig {
        @Override
        public boolean isSelfHosted() {
            // Deploy types 0 and 2 count as self-hosted. With the default config's type 2, this is
            // true.
            return getDeployType() == 0 || getDeployType() == 2;
        }

        @Override
        public String getPrivacyPolicyUrl() {
            return "http://www.cloudapp.example/yszc.html";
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
            return "http://www.cloudapp.example:8080";
        }
    }
}

/*
 * Answers whether a feature is on by reading the current config's supported-feature set at each
 * call.
 */
package app.common;

import com.example.app.AppConfigHolder;

import app.common.Feature.FeatureType;

/**
 * 检查当前程序是否支持某功能
 */
public class FeatureChecker {
    private static final FeatureChecker instance = new FeatureChecker();

    public static FeatureChecker getInstance() {
        return instance;
    }

    public boolean supports(FeatureType type) {
        return AppConfigHolder.getInstance().getConfig().getSupportedFeatures().contains(type);
    }
}

package app.common;

/**
 * 调试模式（设置 app_settings/dm，即 beta 功能开关）；程序启动时由 SyimApp 设置
 */
public class FeatureFlags {
    private static boolean debugMode;

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isReleaseMode() {
        return !debugMode;
    }
}

/*
 * Reports the build mode from one constant, which makes it release here.
 */
package app.common;

/**
 * 程序的编译模式：发布版为 release，调试版为 debug
 */
public class FeatureFlags {
    private static final boolean DEBUG = false;

    public static boolean isDebugMode() {
        return DEBUG;
    }

    public static boolean isReleaseMode() {
        return !DEBUG;
    }
}

/*
 * Static wrappers over android.util.Log that write debug, error and info messages under one shared
 * tag, each only while the enabled flag is true.
 */
package com.galrivex.voiceandvideo;

import android.util.Log;

public class VavLog {
    /**
     * Starts false as a static boolean, and every method checks it before calling Log.
     */
    private static boolean enabled;
    private static String tag = "VoiceAndVideo";

    public static void debug(String log) {
        if (enabled) {
            Log.d(tag, log);
        }
    }

    public static void error(String log) {
        if (enabled) {
            Log.e(tag, log);
        }
    }

    public static void info(String log) {
        if (enabled) {
            Log.i(tag, log);
        }
    }
}

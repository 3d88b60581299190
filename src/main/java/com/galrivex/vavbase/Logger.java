package com.galrivex.vavbase;

import android.util.Log;

/**
 * Debug log of the voice and video module.
 */
public class Logger {
    /**
     * All messages share the tag "vav", so one logcat filter shows the whole module.
     */
    private static final String TAG = "vav";

    public static void d(String msg) {
        // Debug level only.
        Log.d(TAG, msg);
    }
}

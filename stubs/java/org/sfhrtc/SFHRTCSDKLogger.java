package org.sfhrtc;

import android.util.Log;

/**
 * Stand-in for the RTC SDK's renamed WebRTC (org.sfhrtc, a native library that can't be had): the SDK's log
 * of its own messages. Here the messages go to the Android log.
 */
public class SFHRTCSDKLogger {
    private static final String TAG = "sfhrtc";

    public SFHRTCSDKLogger(String dirPath, Logging.Severity severity) {
    }

    public static void Log(Logging.Severity severity, String file, int line, String method, String msg) {
        String text = file + ":" + line + " " + method + " " + msg;
        if (severity == Logging.Severity.LS_ERROR) {
            Log.e(TAG, text);
        } else if (severity == Logging.Severity.LS_WARNING) {
            Log.w(TAG, text);
        } else {
            Log.i(TAG, text);
        }
    }

    public void dispose() {
    }
}

/*
 * Thin wrapper over Android's Log for tagged messages at four levels. Each level prints only when
 * the app's beta feature flag is on and both tag and message are non-empty. It then calls
 * writeLog, whose body is empty, so nothing reaches a file.
 */
package log;

import android.text.TextUtils;
import android.util.Log;

import com.example.app.SyimApp;

/**
 * Log的相关功能
 */
public final class Logger2 {
    public static void error(final String model, final String msg) {
        if (isDebugEnabled()) {
            if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(msg)) {
                Log.e(model, msg);
            }
        }
        writeLog("e", model, msg);
    }

    /**
     * Unlike the other levels, this prints the exception along with the message and never calls
     * writeLog.
     */
    public static void errorWithException(final String model, final String msg, Exception err) {
        if (isDebugEnabled()) {
            if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(msg)) {
                Log.e(model, msg, err);
            }
        }
    }

    public static void debug(final String model, final String msg) {
        if (isDebugEnabled()) {
            if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(msg)) {
                Log.d(model, msg);
            }
        }
        writeLog("d", model, msg);
    }

    public static void info(final String model, final String msg) {
        if (isDebugEnabled()) {
            if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(msg)) {
                Log.i(model, msg);
            }
        }
        writeLog("i", model, msg);
    }

    public static void warn(final String model, final String msg) {
        if (isDebugEnabled()) {
            if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(msg)) {
                Log.w(model, msg);
            }
        }
        writeLog("w", model, msg);
    }


    /**
     * Gates all console output, reading SyimApp.isBetaFeatureEnabled anew on every call rather
     * than caching it.
     */
    public static boolean isDebugEnabled() {
        return SyimApp.isBetaFeatureEnabled();
    }

    private static void writeLog(final String flag, final String model, final String msg) {
        // 空实现，不写入文件
    }
}

/*
 * Installed as the default uncaught-exception handler, it prints each crash and logs it through
 * CrashLogger. It kills the process only when the crash happened on the main thread.
 */
package com.example.app;

import android.content.Context;
import android.os.Looper;
import android.os.Process;

import log.CrashLogger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;

    private CrashHandler(Context context) {
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (null != instance) {
            return instance;
        }
        instance = new CrashHandler(context);
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Looper.myLooper() is read on the crashing thread, so a background-thread crash ends only
        // that thread and the process keeps running.
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        e.printStackTrace();
        try {
            CrashLogger.logException(e);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (isMainThread) {
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }
}

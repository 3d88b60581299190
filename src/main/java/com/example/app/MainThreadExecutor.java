/*
 * Offers two static dispatch paths: executeInBackground hands tasks to a cached thread pool, and
 * runOnMain runs them on the main looper through this Handler singleton.
 */
package com.example.app;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 切换线程执行
 */
public class MainThreadExecutor extends Handler {
    private static MainThreadExecutor instance = new MainThreadExecutor(Looper.getMainLooper());
    private ExecutorService executor;

    private MainThreadExecutor(Looper looper) {
        super(looper);
        executor = Executors.newCachedThreadPool();
    }

    public static void executeInBackground(Runnable task) {
        instance.getExecutor().execute(task);
    }

    public static void runOnMain(Runnable task) {
        // On the main thread the task runs synchronously before returning; on any other thread it
        // is queued and runs later.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            task.run();
        } else {
            instance.post(task);
        }
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}

/*
 * Holds one process-wide Handler bound to the main looper, created when the class loads, plus a
 * cached thread pool. runOnBackgroundThread hands work to the pool. runOnUiThread runs the task
 * directly when already on the main thread, or otherwise posts it to the main-thread queue.
 */
package com.galrivex.vavbase.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyLooper extends Handler {

	private static MyLooper instance = new MyLooper(Looper.getMainLooper());

	public static MyLooper getInstance() {
		return instance;
	}

	private ExecutorService mExecutor;

	private MyLooper(Looper looper) {
		super(looper);
		mExecutor = Executors.newCachedThreadPool();
	}


	public ExecutorService getExecutor() {
		return mExecutor;
	}

	public static void printLogRunningLooper() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Log.d(MyLooper.class.getSimpleName(), "执行线程-->UI");
		} else {
			Log.d(MyLooper.class.getSimpleName(), "执行线程-->非UI");
		}

	}

	public static void runOnBackgroundThread(Runnable runnable) {
		instance.getExecutor().execute(runnable);
	}

	public static void runOnUiThread(Runnable runnable) {
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			// Already on the main thread, so the task finishes before this call returns.
			runnable.run();
		} else {
			instance.post(runnable);
		}
	}

}

/*
 * Forwards Handler messages to a MessageCallback held only through a WeakReference, so a pending
 * message does not keep that callback reachable; once it is gone, messages are logged and dropped.
 */
package com.example.base.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import log.Logger2;

/**
 * Handler使用WeakReference 解决内存泄漏
 */

public class WeakHandler extends Handler {

    private static final String tag = WeakHandler.class.getSimpleName();
    private WeakReference<MessageCallback> activityRef;
    /**
     * Kept separately so the log can still name the callback class after the weak reference is
     * collected.
     */
    Class activityClass;

    /**
     * activity must be non-null, since getClass() is called on it.
     */
    public WeakHandler(MessageCallback activity) {
        activityClass = activity.getClass();
        activityRef = new WeakReference(activity);
    }

    /**
     * 清除对activity的引用
     */
    public void clearActivityRef() {
        activityClass = null;
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Null after clearActivityRef or once the callback has been garbage-collected.
        MessageCallback activity = activityRef.get();
        if (activity != null) {
            boolean result = activity.handleMessage(msg);
            if (!result) {
                super.handleMessage(msg);
            }
        } else {
            Logger2.error(tag, "收到Handler消息，what:" + msg.what
                    + "，但是Activity:" + (activityClass != null ? activityClass.getName() : null)
                    + "已销毁");
        }
    }

}

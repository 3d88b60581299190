/*
 * Decides which bar is shown, holding at most one current and one pending request. Callers
 * identify themselves by their ManagerCallback, and each record keeps only a weak reference to it.
 * The expected order of calls is: setDuration requests a show, the manager calls onShow, the bar
 * reports back with onShown, and that starts a timeout on the main-thread handler. When the
 * timeout fires, or dismiss is called, the manager calls onDismiss. The bar then reports
 * onDismissed, and the pending request is promoted. The public methods hold one lock while reading
 * or changing the two records.
 */
package com.example.view.Snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Snackbar 管理类
 */

class SnackbarManager {

    /**
     * Implemented by the bar being managed. onShow and onDismiss only ask it to show or hide, and
     * it must later report the result back through onShown or onDismissed.
     */
    interface ManagerCallback {
        /**
         * SnackBar 显示回调
         */
        void onShow();

        /**
         * SnackBar 消失回调
         */
        void onDismiss(int event);
    }

    /**
     * 单例
     */
    private static SnackbarManager instance;

    /**
     * Lazily creates the single shared manager on the first call and returns that same instance
     * afterwards.
     */
    static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    /**
     * Guards currentRecord, nextRecord and record fields inside every public method and inside
     * handleTimeout.
     */
    private final Object lock;
    /**
     * 计时用的handler
     */
    private final Handler handler;

    /**
     * 当前正在显示的信息
     */
    private  SnackbarRecord currentRecord = null;

    /**
     * 计划显示的信息
     */
    private SnackbarRecord nextRecord = null;

    private SnackbarManager() {
        lock = new Object();
        // Runs on the main looper, so timeouts are delivered on the UI thread. Message what 0
        // carries the timed-out record in obj.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        SnackbarManager.this.handleTimeout((SnackbarRecord) message.obj);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * SnackBar 显示及取消回调类
     */
    private static class SnackbarRecord {
        /**
         * A weak reference, so once a bar is collected its record stops matching and
         * dispatchDismiss and showNext skip it.
         */
        final WeakReference<ManagerCallback> callbackRef;
        /**
         * 显示的时间
         */
        int duration;
        /**
         * 是否已暂停计时
         */
        boolean paused;

        SnackbarRecord(int aDuration, ManagerCallback aCallback) {
            this.callbackRef = new WeakReference<>(aCallback);
            this.duration = aDuration;
        }

        /**
         * 是否匹配
         */
        boolean matches(ManagerCallback callback) {
            return callback != null && this.callbackRef.get() == callback;
        }
    }

    /**
     * 回调通知取消显示
     *
     * @param what   取消显示的类型
     */
    private boolean dispatchDismiss(SnackbarRecord record, int what) {
        // Returns false when the bar is gone, which lets setDuration show the next bar at once
        // instead of waiting for onDismissed.
        ManagerCallback callback = record.callbackRef.get();
        if (callback != null) {
            // Timeout messages use the record as obj, so this cancels any pending timeout for this
            // record before hiding it.
            this.handler.removeCallbacksAndMessages(record);
            callback.onDismiss(what);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否显示中
     */
    private boolean isCurrent(ManagerCallback callback) {
        return this.currentRecord != null && this.currentRecord.matches(callback);
    }

    /**
     * 是否为计划显示的下一条
     */
    private boolean isNext(ManagerCallback callback) {
        return this.nextRecord != null && this.nextRecord.matches(callback);
    }

    /**
     * 设置显示时间
     */
    private void scheduleTimeout(SnackbarRecord record) {
        // Codes: -2 never times out, -1 becomes 1500 ms, 0 or any other negative becomes 2750 ms,
        // and a positive value is used as milliseconds; for example, -1 schedules a timeout 1500
        // ms ahead.
        int duration = record.duration;
        if (duration == -2) {
            return;
        }

        if (duration <= 0) {
            duration = duration == -1 ? 1500 : 2750;
        }

        // Clears any earlier timeout so that each record has at most one pending message.
        this.handler.removeCallbacksAndMessages(record);
        this.handler.sendMessageDelayed(Message.obtain(this.handler, 0, record), duration);
    }

    /**
     * 展示下一条消息
     */
    private void showNext() {
        if (this.nextRecord != null) {
            this.currentRecord = this.nextRecord;
            this.nextRecord = null;
            // If the promoted bar has been collected, current is left empty and nothing is shown
            // until the next request.
            ManagerCallback contentViewCallback = this.currentRecord.callbackRef.get();
            if (contentViewCallback != null) {
                //监听存在则进行显示
                contentViewCallback.onShow();
            } else {
                this.currentRecord = null;
            }
        }
    }

    /**
     * 制定回调取消显示
     *
     * @param event    取消的类型
     */
    public void dismiss(ManagerCallback callback, int event) {
        // Only asks the bar to hide. The records stay in place until the bar calls onDismissed.
        synchronized (this.lock) {
            if (this.isCurrent(callback)) {
                this.dispatchDismiss(this.currentRecord, event);
            } else if (this.isNext(callback)) {
                this.dispatchDismiss(this.nextRecord, event);
            }
        }
    }

    /**
     * 超时回调关闭
     */
    void handleTimeout(SnackbarRecord record) {
        synchronized (this.lock) {
            // A message can outlive its record, for example after replacement, so only a record
            // that is still current or next is dismissed, with event 2.
            if (this.currentRecord == record || this.nextRecord == record) {
                this.dispatchDismiss(record, 2);
            }
        }
    }

    /**
     * 判断当前是否有SnackBar显示中或将要显示
     */
    public boolean isCurrentOrNext(ManagerCallback callback) {
        synchronized (this.lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    /**
     * 当前SnackBar已隐藏
     */
    public void onDismissed(ManagerCallback callback) {
        synchronized (this.lock) {
            // Only the current bar's report matters, because it frees the slot and promotes a
            // waiting request.
            if (this.isCurrent(callback)) {
                this.currentRecord = null;
                if (this.nextRecord != null) {
                    this.showNext();
                }
            }
        }
    }

    /**
     * 当前SnackBar已显示
     */
    public void onShown(ManagerCallback callback) {
        synchronized (this.lock) {
            // The timer starts only after the bar reports that it is visible, so the display time
            // does not include the show animation.
            if (this.isCurrent(callback)) {
                this.scheduleTimeout(this.currentRecord);
            }
        }
    }

    /**
     * 暂停计时
     */
    public void pauseTimeout(ManagerCallback callback) {
        synchronized (this.lock) {
            // The paused flag keeps repeated pause or resume calls from cancelling or rescheduling
            // twice.
            if (this.isCurrent(callback) && !this.currentRecord.paused) {
                this.currentRecord.paused = true;
                this.handler.removeCallbacksAndMessages(this.currentRecord);
            }
        }
    }


    /**
     * 恢复计时
     */
    public void resumeTimeout(ManagerCallback callback) {
        synchronized (this.lock) {
            if (this.isCurrent(callback) && this.currentRecord.paused) {
                this.currentRecord.paused = false;
                this.scheduleTimeout(this.currentRecord);
            }
        }
    }

    /**
     * 设置显示时间
     */
    public void setDuration(int duration, ManagerCallback callback) {
        // Also serves as the show request: a current caller is rescheduled with the new duration,
        // and any other caller becomes or updates the pending record.
        synchronized (this.lock) {
            if (this.isCurrent(callback)) {
                this.currentRecord.duration = duration;
                this.handler.removeCallbacksAndMessages(this.currentRecord);
                this.scheduleTimeout(this.currentRecord);
            } else {
                if (this.isNext(callback)) {
                    this.nextRecord.duration = duration;
                } else {
                    this.nextRecord = new SnackbarRecord(duration, callback);
                }

                // If a live bar is showing, it is told to hide with event 4, and the pending
                // record waits for its onDismissed; otherwise the pending record is shown right
                // away.
                if (this.currentRecord != null && this.dispatchDismiss(this.currentRecord, 4)) {
                    return;
                }

                this.currentRecord = null;
                this.showNext();
            }
        }
    }
}

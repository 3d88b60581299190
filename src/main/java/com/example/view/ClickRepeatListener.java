/*
 * Counts rapid presses on a view and reports each burst as a single callback carrying the press
 * count. Every ACTION_DOWN adds to the count. In delayed mode each press re-posts a pending
 * dispatch, so the callback fires 250 ms after the last press, and the optional filter can switch
 * a press to immediate dispatch. dispatchClick resets the count and marks the listener idle. The
 * listener never consumes the touch.
 */
package com.example.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class ClickRepeatListener implements View.OnTouchListener {
    private RepeatClickCallback callback;
    private ClickFilter filter;
    /**
     * Holds the filter's last answer. Without a filter every press is delayed.
     */
    private boolean delayed = true;
    private int delayMillis = 250;
    private Handler handler;
    private View pressedView;
    private int clickCount = 0;
    private boolean idle;

    private Runnable pendingClick = new Runnable() {
        @Override
        public void run() {
            dispatchClick(pressedView);
        }
    };

    /**
     * 主动触发回调
     */
    private void dispatchClick(View view) {
        // In immediate mode both ACTION_DOWN and ACTION_UP reach this method. The UP call finds
        // idle already set and does nothing, so the burst is reported only once.
        if (idle) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        if (null != callback) {
            callback.onRepeatClick(view, clickCount);
        }
        pressedView = null;
        clickCount = 0;
        idle = true;
    }

    public ClickRepeatListener(RepeatClickCallback callback, ClickFilter filter) {
        this.callback = callback;
        this.filter = filter;
        handler = new Handler();
        idle = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (filter != null) {
                // The filter receives the count from before this press and decides, press by
                // press, whether to wait for more.
                delayed = filter.shouldDelay(v, clickCount);
            }
            if (clickCount == 0) {
                idle = false;
            }
            clickCount++;
            if (delayed) {
                handler.removeCallbacks(pendingClick);
                pressedView = v;
                // Each press cancels and re-posts the dispatch, which restarts the 250 ms window.
                // For example, presses at 0, 200 and 400 ms give one callback at 650 ms with count
                // 3.
                handler.postDelayed(pendingClick, delayMillis);
            } else {
                dispatchClick(v);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!delayed) {
                dispatchClick(v);
            }
        }
        return false;
    }

    public interface ClickFilter {
        boolean shouldDelay(View v, int count);
    }

    public interface RepeatClickCallback {
        void onRepeatClick(View v, int count);
    }

}

/*
 * Counts call seconds by posting a runnable to the given Handler every second and reporting each
 * new count to the manager; it also formats seconds as h:mm:ss or mm:ss.
 */
package com.galrivex.vavbase.holder;

import android.os.Handler;

import com.galrivex.vavbase.VavManagerAbs;

public class TimeHolder {
    private VavManagerAbs vmAbs;
    private int timeCount = 0;
    private Handler mHandler;

    public TimeHolder(VavManagerAbs manager, Handler handler) {
        vmAbs = manager;
        mHandler = handler;
    }

    private void onTimeChange(int second) {
        vmAbs.onTimeChange(second);
    }

    /**
     * Hours are shown only when non-zero and are not padded; minutes and seconds always have two
     * digits. For example, 3725 gives 62 minutes and 5 seconds, then 1 hour and 2 minutes, so
     * "1:02:05"; 65 gives "01:05".
     */
    public static String secondsToTime(int second) {
        int min, mSecond, hour, mMin;
        min = second / 60;
        mSecond = second % 60;
        hour = min / 60;
        mMin = min % 60;

        StringBuilder sb = new StringBuilder();
        if (hour >= 10) {
            sb.append(hour);
        } else if (hour != 0) {
            sb.append(hour);
        }
        if (sb.length() != 0){
            sb.append(":");
        }
        if (mMin >= 10) {
            sb.append(mMin);
        } else {
            sb.append(0).append(mMin);
        }
        sb.append(":");

        if (mSecond >= 10) {
            sb.append(mSecond);
        } else {
            sb.append(0).append(mSecond);
        }
        return sb.toString();
    }

    public int getTimeCount() {
        return timeCount;
    }

    public void startTimer() {
        // Resetting first sets the count to 0 and removes any pending tick, so a restart never
        // runs two tick chains.
        stopTimer();
        mHandler.postDelayed(timeRunnable, 1000);
    }

    public void stopTimer() {
        timeCount = 0;
        mHandler.removeCallbacks(timeRunnable);
    }
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // The first tick reports 1 after one second, and each run schedules the next one.
            timeCount++;
            onTimeChange(timeCount);
            mHandler.postDelayed(this, 1000);
        }
    };
}

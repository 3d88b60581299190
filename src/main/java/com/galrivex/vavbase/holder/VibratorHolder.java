/*
 * Holds one process-wide wrapper around the system Vibrator and tracks whether a pattern was
 * started, so a stop only cancels vibration this class began.
 */
package com.galrivex.vavbase.holder;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动控制
 */
public class VibratorHolder {
    private Vibrator vibrator;
    private boolean isVibrating;
    private static VibratorHolder mHolder;

    private VibratorHolder(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * The first context passed creates the instance; later calls ignore their argument.
     */
    public static VibratorHolder getInstance(Context context) {
        if (mHolder == null) {
            mHolder = new VibratorHolder(context);
        }
        return mHolder;
    }

    private void startVibrator(long[] pattern, boolean isRepeat) {
        // A repeat index of 1 loops the pattern from its second element until it is cancelled; -1
        // plays it once.
        vibrator.vibrate(pattern, isRepeat ? 1 : -1);
        isVibrating = true;
    }

    public void callVibrate() {
        startVibrator(new long[]{1000, 2000}, true);
    }

    public boolean isVibrating() {
        return isVibrating;
    }

    public void stopVibrator() {
        if (isVibrating) {
            vibrator.cancel();
            isVibrating = false;
        }
    }
}

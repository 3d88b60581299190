package com.galrivex.vavbase.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Lights the screen for an incoming call (the call screen itself shows over the keyguard).
 */
public class WakeLocksUtil {

    @SuppressWarnings("deprecation")
    public static void wakeUpAndUnlock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The lock is taken only while the screen is not interactive.
        if (pm != null && !pm.isInteractive()) {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at once instead of only keeping it on.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "vav:call");
            // The lock times out after 10 s. Nothing here releases it sooner.
            wakeLock.acquire(10 * 1000L);
        }
    }
}

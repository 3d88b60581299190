package com.example.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import log.Logger2;

import java.util.List;

/**
 * Starts the chat service and tells whether it runs.
 */
public class CoreServiceHelper {
    private static final String TAG = CoreServiceHelper.class.getSimpleName();

    /**
     * On O and above the service is started as a foreground service: BaseService calls
     * startForeground in onCreate and onStartCommand.
     */
    public static void startService(Context context, Class<?> serviceClass, String reason) {
        Logger2.debug(TAG, "启动服务：" + serviceClass.getName() + "，原因：" + reason);
        Intent intent = new Intent(context, serviceClass);
        // From O on, a service started this way must call startForeground within a few seconds, or
        // the system stops the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From O on this lists only the caller's own services. That is enough, since only this
        // app's service classes are asked about.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // A match by class name counts a service running in any process of the app.
                if (serviceClass.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}

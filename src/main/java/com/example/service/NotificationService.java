/*
 * A bound service whose binder answers the AIDL getServiceName call with its own simple class
 * name. onStartCommand does no work and returns START_STICKY, so the system restarts the service
 * after killing it.
 */
package com.example.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import syim.aidl.ISyimServiceAidl;

public class NotificationService extends Service {
    private MyBinder mBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        // One binder is created per service instance, and every onBind returns that same binder.
        mBinder = new MyBinder();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public class MyBinder extends ISyimServiceAidl.Stub {

        @Override
        public String getServiceName() throws RemoteException {
            return NotificationService.class.getSimpleName();
        }
    }
}

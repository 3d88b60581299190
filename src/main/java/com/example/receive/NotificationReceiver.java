/*
 * Receives a broadcast and only writes an info log line under the tag NotificationLaunch; the
 * intent is not read.
 */
package com.example.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("NotificationLaunch", "notification Launch com.ljs.sxt");
    }
}

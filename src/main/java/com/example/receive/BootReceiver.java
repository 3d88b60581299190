package com.example.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听开机启动广播
 */
public class BootReceiver extends BroadcastReceiver {
    /**
     * Receives the broadcast and does nothing with it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

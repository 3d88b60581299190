package com.example.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.bean.Utils.UserUtil;
import com.example.service.CoreServiceHelper;
import com.example.syim.service.ServiceRef;

import core.im.util.SetupState;

/**
 * 监听开机启动广播
 */
public class BootReceiver extends BroadcastReceiver {
    /**
     * After a boot the chat service is started again for a device with accounts stored (terms agreed),
     * as a push does, so their messages come in without the app being opened.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        if (SetupState.getInstance(context).isInitialized() && !UserUtil.getNormalUserInfoFromDB().isEmpty()) {
            CoreServiceHelper.startService(context, ServiceRef.getServiceClass(), "boot completed");
        }
    }
}

/*
 * Receives Huawei push callbacks and passes them on to PushManager and the app's PushReceiver.
 * Tokens are stored through PushManager only when it has none yet, message bytes are decoded as
 * UTF-8 and forwarded, and opening a notification removes it from the tray. showPushMessage only
 * writes to the log, so all debug-mode reports end up there.
 */
package com.huawei.hms.hw;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.huawei.pushmanage.PushManager;

public class HwReceiver extends PushReceiver {
    private final String TAG = HwReceiver.class.getSimpleName();

    public void onToken(Context context, String str, Bundle bundle) {
        String imei = null;
        // imei stays null, so the empty check always takes the else branch and the received token
        // str is stored.
        if (PushManager.getInstance().getToken() == null) {
            if (!TextUtils.isEmpty(imei)) {
                PushManager.getInstance().setToken(imei);
            } else {
                PushManager.getInstance().setToken(str);
            }
        }
        // The bundle is checked because the report reads belongId from it; with debug mode off,
        // nothing is logged.
        if (PushManager.debugMode && bundle != null) {
            StringBuilder append = new StringBuilder().append("获取token和belongId成功，token = ").append(str).append(",imei = ").append(imei).append(",belongId = ");
            showPushMessage(context, 1, append.append(bundle.getString("belongId")).toString());
        }
    }

    public boolean onPushMsg(Context context, byte[] bArr, Bundle bundle) {
        try {
            if (PushManager.debugMode) {
                showPushMessage(context, 2, "收到一条Push消息： " + new String(bArr, "UTF-8"));
            }
            // The receiver gets a null bundle; a decoding or receiver exception is printed and
            // swallowed, and false is returned either way.
            PushManager.getInstance().getPushReceiver().onMessage(context, new String(bArr, "UTF-8"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void onPushState(Context context, boolean z) {
        Log.i("TAG", "Push连接状态为:" + z);
    }

    public void onEvent(Context context, Event event, Bundle bundle) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // pushNotifyId defaults to 0 when absent, and 0 skips the cancel, so only a known
            // notification id is removed.
            int i = bundle.getInt("pushNotifyId", 0);
            if (i != 0) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(i);
            }
            showPushMessage(context, 3, "收到通知附加消息： " + bundle.getString("pushMsg"));
        }
        // The superclass handler runs after the local handling, for every event type.
        super.onEvent(context, event, bundle);
    }

    public void showPushMessage(Context context, int i, String str) {
        Log.i(this.TAG, "type:" + i + ",msg:" + str);
    }
}

/*
 * Handles connectivity changes and the app's own check-network action in the same way. When the
 * network type is not -1, it makes sure a push token exists and asks the push backend for one on a
 * background task when the token is empty. In both cases it then passes the network type on to
 * ActionNotifier.
 */
package com.example.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.example.app.SyimApp;
import com.example.service.smack.ChatServiceApi;
import com.example.syim.actions.ActionKeys;
import com.huawei.pushmanage.PushManager;

import log.Logger2;
import core.im.network.NetworkUtil;
import app.notify.ActionNotifier;

public class NetworkBroadcastReceiver extends BroadcastReceiver {//继承于BroadcastReceiver
    private final String logTag = NetworkBroadcastReceiver.class.getSimpleName();

    private ChatServiceApi smackService;
    private ActionNotifier networkStateNotifier;

    public NetworkBroadcastReceiver(ChatServiceApi smackService) {
        this.smackService = smackService;
        this.networkStateNotifier = ActionNotifier.getInstance();
    }

    private void checkPushRegistration(final Context context) {
        String token = PushManager.getInstance().getToken();
        // An empty token means push registration has not completed, so the request is made again
        // through SyimApp.executeAsync, away from the broadcast's thread.
        if (TextUtils.isEmpty(token)) {
            Logger2.debug(logTag, "检测到" + PushManager.getInstance().getPlatform() + " 推送未注册成功：");

            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    Logger2.debug(logTag, "重新注册推送");
                    PushManager.getInstance().requestToken();
                    // The token is read again right after the request; it stays empty when the
                    // backend delivers the token later, and then nothing is forwarded here.
                    String token = PushManager.getInstance().getToken();
                    Logger2.debug(logTag, "重新注册推送的token:" + token);
                    if (!TextUtils.isEmpty(token)) {
                        // A backend that answers at once: the new token goes to the app's push
                        // receiver, which keeps it (others hand it there when it arrives).
                        PushManager.getInstance().getPushReceiver().onToken(context.getApplicationContext(), token, null);
                    }
                }
            });
        } else {
            Logger2.debug(logTag, "检测到 " + PushManager.getInstance().getPlatform() + " 推送已注册成功：" + token);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int networkState = NetworkUtil.getNetworkType();//判断当前网络连接状态类型
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // A type of -1 only skips the push check; the state is still passed to the notifier
            // below, so listeners learn of it too.
            if (networkState != -1) {
                checkPushRegistration(context);
            }

            Logger2.debug(logTag, "网络状态发生变化，当前状态：" + networkState);
            networkStateNotifier.onNetworkStateChanged(networkState);

        } else if (ActionKeys.getCheckNetworkAction().equals(action)) {
            // Same handling as a connectivity broadcast, so the app can trigger the push check and
            // the state report itself.
            if (networkState != -1) {
                checkPushRegistration(context);
            }

            Logger2.debug(logTag, "主动检查网络状态，当前状态：" + networkState);
            networkStateNotifier.onNetworkStateChanged(networkState);
        }
    }
}

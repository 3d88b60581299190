package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.PushCloud;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Huawei push SDK's HuaweiPush entry point (not on Maven Central), with HMS Core's
 * part: a token request through a connected client registers the app with the push cloud
 * (com.huawei.hms.PushCloud) and answers 0; the token then comes as HMS Core sends it, the broadcast
 * PushReceiver.ACTION_REGISTRATION to the app, and a message for that token as PushReceiver.ACTION_RECEIVE.
 * Not connected: 907122030 (HMS not available); no network: 907122031, and no token comes.
 */
public class HuaweiPush {
    public static final Object PUSH_API = new Object();
    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();

    public static class HuaweiPushApi {
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (!client.isConnected()) {
                return new PendingResult<>(new TokenResult(907122030));
            }
            final Context context = client.getContext();
            final String[] issued = new String[1];
            String token = PushCloud.register(context, "HUAWEI", new PushCloud.Inbox() {
                @Override
                public void deliver(String message) {
                    context.sendBroadcast(toApp(context, PushReceiver.ACTION_RECEIVE, issued[0])
                            .putExtra("msg_data", message.getBytes(StandardCharsets.UTF_8)));
                }
            });
            if (token == null) {
                return new PendingResult<>(new TokenResult(907122031));
            }
            issued[0] = token;
            context.sendBroadcast(toApp(context, PushReceiver.ACTION_REGISTRATION, token).putExtra("belongId", "1"));
            return new PendingResult<>(new TokenResult(0));
        }

        private static Intent toApp(Context context, String action, String token) {
            return new Intent(action).setPackage(context.getPackageName())
                    .putExtra("device_token", token.getBytes(StandardCharsets.UTF_8));
        }
    }
}

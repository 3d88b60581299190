/*
 * Connects to the Huawei Mobile Services client for push and asks it for a push token. The
 * constructor runs init, which builds the client with this object as its connection callbacks and
 * starts connecting; onConnected then calls requestToken. The request does not return the token:
 * it arrives later through setToken, which caches it and forwards it to the receiver registered
 * with PushManager.
 */
package com.huawei.hms.hw;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.PushInstance;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.huawei.pushmanage.PushManager;

public class HwPush implements HuaweiApiClient.OnConnectionFailedListener, HuaweiApiClient.ConnectionCallbacks, PushInstance {
    private static final String TAG = HwPush.class.getSimpleName();
    private HuaweiApiClient client;
    private Context mContext;
    /**
     * Null until setToken runs; once set, requestToken returns at once.
     */
    private String token;

    public String getToken() {
        return this.token;
    }

    public HwPush(Context context) {
        init(context);
    }

    public void init(Context context) {
        // Only the application context is kept, and it is used when the token is forwarded.
        this.mContext = context.getApplicationContext();
        this.client = new HuaweiApiClient.Builder(context).addApi(HuaweiPush.PUSH_API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        this.client.connect();
    }

    public void onConnected() {
        Log.i(TAG, "HuaweiApiClient 连接成功");
        requestToken();
    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "HuaweiApiClient连接失败，错误码：" + connectionResult.getErrorCode());
    }

    public void onConnectionSuspended(int i) {
        Log.i(TAG, "HuaweiApiClient 连接断开");
    }

    public void requestToken() {
        if (this.token != null) {
            return;
        }
        if (this.client.isConnected()) {
            // await blocks until the API answers, so the call runs on a new thread; retCode 0
            // means only that the request was accepted, and the token comes later by broadcast.
            new Thread() {
                public void run() {
                    Log.i(HwPush.TAG, "同步接口获取push token");
                    if (((TokenResult) HuaweiPush.HuaweiPushApi.getToken(HwPush.this.client).await()).getTokenRes().getRetCode() == 0) {
                        Log.i(HwPush.TAG, "获取push token 成功，等待广播");
                    } else {
                        Log.e(HwPush.TAG, "获取push token 失败");
                    }
                }
            }.start();
            return;
        }
        Log.i(TAG, "获取token失败，原因：HuaweiApiClient未连接");
        // Reconnecting leads back to requestToken through onConnected once the connection
        // succeeds; a failed connection is only logged with its error code.
        this.client.connect();
    }

    public void setToken(String str) {
        this.token = str;
        PushManager.getInstance().getPushReceiver().onToken(this.mContext, str, null);
    }

    public void setDebugMode(boolean z) {
    }

    public void logWrite(Context context, boolean z) {
    }
}

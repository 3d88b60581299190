package com.huawei.hms.none;

import android.content.Context;
import android.util.Log;

import com.huawei.hms.PushInstance;

/**
 * The backend PushManager falls back to when no vendor push service is used: there is nothing to
 * register with, so the token is only what setToken stored.
 */
public class NonePush implements PushInstance {
    private static final String TAG = NonePush.class.getSimpleName();
    private String token;
    private boolean debugMode;

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void logWrite(Context context, boolean flag) {
    }

    @Override
    public void requestToken() {
        // Only logs, and only in debug mode. No token ever arrives here, so getToken returns
        // whatever setToken last stored, null until then.
        if (debugMode) {
            Log.d(TAG, "没有推送服务，无法获取token");
        }
    }

    @Override
    public void setDebugMode(boolean flag) {
        this.debugMode = flag;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }
}

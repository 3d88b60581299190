package com.huawei.hms.xm;

import android.content.Context;

import com.huawei.hms.PushInstance;
import com.huawei.pushmanage.PushManager;

/**
 * Stand-in for the app's XIAOMI push backend, which wraps the Xiaomi MiPush SDK (not on Maven Central and
 * not in the first commit). Registration can't reach that service, so a token request reports a
 * registration failure to PushManager's receiver; a token set from outside is kept.
 */
public class XMPush implements PushInstance {
    private String token;

    public XMPush(Context context) {
        init(context);
    }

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
        PushManager.getInstance().getPushReceiver().onRegisterFail("XIAOMI push service not available");
    }

    @Override
    public void setDebugMode(boolean flag) {
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }
}

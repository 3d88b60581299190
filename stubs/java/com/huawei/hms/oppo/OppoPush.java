package com.huawei.hms.oppo;

import android.content.Context;

import com.huawei.hms.PushInstance;
import com.huawei.pushmanage.PushManager;

/**
 * Stand-in for the app's OPPO push backend, which wraps the OPPO push SDK (com.heytap.msp) (not on Maven Central and
 * not in the first commit). Registration can't reach that service, so a token request reports a
 * registration failure to PushManager's receiver; a token set from outside is kept.
 */
public class OppoPush implements PushInstance {
    private String token;

    public OppoPush(Context context) {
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
        PushManager.getInstance().getPushReceiver().onRegisterFail("OPPO push service not available");
    }

    @Override
    public void setDebugMode(boolean flag) {
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }
}

package com.huawei.hms.oppo;

import android.content.Context;

import com.huawei.hms.PushCloud;
import com.huawei.hms.PushInstance;
import com.huawei.pushmanage.PushManager;

/**
 * Stand-in for the app's OPPO push backend, which wraps the OPPO push SDK (com.heytap.msp) (not on Maven Central and
 * not in the first commit). Registration goes to the push service's stand-in (com.huawei.hms.PushCloud):
 * the token it issues is set as that SDK's register callback would, and a message for it reaches
 * PushManager's receiver as the SDK's message callback would; without a network the registration fails.
 */
public class OppoPush implements PushInstance {
    private Context context;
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
        this.context = context.getApplicationContext();
    }

    @Override
    public void logWrite(Context context, boolean flag) {
    }

    @Override
    public void requestToken() {
        if (token != null) {
            return;
        }
        String issued = PushCloud.register(context, "OPPO", new PushCloud.Inbox() {
            @Override
            public void deliver(String message) {
                PushManager.getInstance().getPushReceiver().onMessage(context, message, null);
            }
        });
        if (issued == null) {
            PushManager.getInstance().getPushReceiver().onRegisterFail("OPPO push: no network");
        } else {
            setToken(issued);
        }
    }

    @Override
    public void setDebugMode(boolean flag) {
    }

    /** Stores the token and forwards it to the app's receiver, as HwPush does. */
    @Override
    public void setToken(String token) {
        this.token = token;
        PushManager.getInstance().getPushReceiver().onToken(context, token, null);
    }
}

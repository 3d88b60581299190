/*
 * Operations a push backend such as HwPush implements: set up with a context, request a token, and
 * store or read it.
 */
package com.huawei.hms;

import android.content.Context;

public interface PushInstance {
    public static final int TYPE_HW = 0;

    String getToken();

    void init(Context context);

    void logWrite(Context context, boolean flag);

    void requestToken();

    void setDebugMode(boolean flag);

    void setToken(String token);
}

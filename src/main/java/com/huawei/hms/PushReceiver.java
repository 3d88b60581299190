/*
 * Callbacks the app implements to receive push events: tokens, registration failures, messages,
 * notifications and their clicks, and the active platform.
 */
package com.huawei.hms;

import android.content.Context;
import android.os.Bundle;

public interface PushReceiver {
    void onClickNotification(Context context, int i, Bundle bundle);

    void onMessage(Context context, String str, Bundle bundle);

    void onNotification(Context context, String str, String str2, Bundle bundle);

    void onPlatform(PushPlatform pushPlatform);

    void onRegisterFail(String str);

    void onToken(Context context, String str, Bundle bundle);
}

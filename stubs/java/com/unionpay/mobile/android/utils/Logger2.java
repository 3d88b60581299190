package com.unionpay.mobile.android.utils;

import android.util.Log;

/** Stand-in for the UnionPay payment SDK's log helper (not served): writes to the Android debug log. */
public final class Logger2 {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}

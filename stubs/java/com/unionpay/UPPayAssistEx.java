package com.unionpay;

import android.app.Activity;

/**
 * Stand-in for the UnionPay payment SDK's com.unionpay.UPPayAssistEx (not served; the app's
 * AdaPay pieces call it under the scrambled name com.unionpay.a_2.L). Plain: the UnionPay payment
 * plug-in is not there, so startPay opens nothing and the order stays unpaid.
 */
public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}

package com.chinapnr.android.adapay;

import android.app.Activity;

import com.chinapnr.android.adapay.bean.Payment;

import unnamed.PayUtils;
import unnamed.PaymentLauncher;

/**
 * Stand-in for the AdaPay SDK's entry point com.chinapnr.android.adapay.AdaPay (not served). It
 * hands the payment to the SDK's own pieces in the tree (unnamed.PaymentLauncher and its
 * poller), so a payment is reported paid only when the order's query_url answers "succeeded";
 * the wallet apps it opens are not there, so nothing here pays.
 */
public class AdaPay {
    /** Seconds the poller waits for the order to be paid. */
    private static final int POLLING_TIMEOUT = 120;

    private static PayCallback payCallback;

    public static void doPay(Activity activity, String payInfo, PayCallback callback) {
        payCallback = callback;
        if (PayUtils.checkPayInfo(activity, payInfo)) {
            PayUtils.sendResult("0001", activity == null ? null : activity.getString(R.string.empty_pay_info), callback);
            return;
        }
        Payment payment = PayUtils.parsePayment(payInfo);
        new PaymentLauncher(activity, payment).pay();
    }

    public static PayCallback getPayCallback() {
        return payCallback;
    }

    public static int getPollingTimeout() {
        return POLLING_TIMEOUT;
    }
}

package com.chinapnr.android.adapay;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.chinapnr.android.adapay.bean.Payment;

import paywallet.Wallet;

import unnamed.PayUtils;
import unnamed.PaymentLauncher;

/**
 * Stand-in for the AdaPay SDK's entry point com.chinapnr.android.adapay.AdaPay (not served). It
 * hands the payment to the SDK's own pieces in the tree (unnamed.PaymentLauncher and its
 * poller), so a payment is reported paid only when the order's query_url answers "succeeded".
 * paywallet.Wallet stands in for the wallet app it opens: unless a test switched it to pay, the
 * buyer pays nothing; switched on, it pays the payment's order (order_no, pay_amt) through the
 * platform's notice to the payment's notify_url, and the poller then finds it paid.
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
        if (payment != null && Wallet.pays()) {
            final String notifyUrl = JSON.parseObject(payInfo).getString("notify_url");
            final String orderNo = payment.getOrder_no();
            final String amount = payment.getPay_amt();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Wallet.pay(notifyUrl, orderNo, amount);
                }
            }, "wallet").start();
        }
        new PaymentLauncher(activity, payment).pay();
    }

    public static PayCallback getPayCallback() {
        return payCallback;
    }

    public static int getPollingTimeout() {
        return POLLING_TIMEOUT;
    }
}

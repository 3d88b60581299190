package com.chinapnr.android.adapay;

import com.chinapnr.android.adapay.bean.PayResult;

/**
 * Stand-in for the AdaPay SDK's (com.chinapnr.android.adapay, not served) result callback.
 */
public interface PayCallback {

    void onPayment(PayResult result);
}

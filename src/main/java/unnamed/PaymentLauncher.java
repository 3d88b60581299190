/*
 * Starts a payment on the channel named in a Payment and reports outcomes to the AdaPay callback.
 * The payment and callback sit in static fields, so each new launcher replaces them for the static
 * startPolling and notifyResult. For Alipay, pay opens a URL through an ACTION_VIEW intent and
 * then starts a PaymentPoller. UnionPay receives the pay info through its SDK, and "wx" does
 * nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.chinapnr.android.adapay.AdaPay;
import com.chinapnr.android.adapay.PayCallback;
import com.chinapnr.android.adapay.R;
import com.chinapnr.android.adapay.bean.PayResult;
import com.chinapnr.android.adapay.bean.Payment;

public class PaymentLauncher {

    private Activity activity;
    /**
     * Shared by every instance and the static methods; the most recently constructed launcher
     * wins.
     */
    private static PayCallback callback;
    private static Payment payment;

    public PaymentLauncher(Activity activity, Payment payment) {
        this.activity = activity;
        PaymentLauncher.payment = payment;
        PaymentLauncher.callback = AdaPay.getPayCallback();
    }

    public static void startPolling(Activity activity) {
        PaymentPoller paymentPoller = new PaymentPoller(activity, payment);
        paymentPoller.start();
    }

    /**
     * Payment id, order number and amount are attached only when a payment is present.
     */
    public static void notifyResult(String code, String msg) {
        if (PaymentLauncher.callback == null) {
            return;
        }
        PayResult result = new PayResult();
        result.setResultCode(code);
        result.setResultMsg(msg);
        if (payment != null) {
            result.setId(payment.getId());
            result.setOrderNo(payment.getOrder_no());
            result.setAmount(payment.getPay_amt());
        }
        PaymentLauncher.callback.onPayment(result);
    }

    private void launchAlipay() {
        String url = payment.getExpend().getPay_info();
        if (TextUtils.isEmpty(url)) {
            notifyResult("0001", activity.getString(R.string.empty_pay_info));
            return;
        }
        // 非生产模式在支付信息后附加支付参数，生产模式通过支付宝 scheme 拉起
        if ("false".equals(payment.getProd_mode())) {
            url += ("?payment_id=" + payment.getId()
                    + "&pay_channel=" + payment.getPay_channel()
                    + "&scheme=adapay://demo");
        } else {
            // The pay info is appended as the qrcode value without URL encoding.
            url = "alipays://platformapi/startapp?saId=10000007&qrcode=" + url;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
        // Polling starts right after the intent is sent and does not wait for the other app to
        // return.
        startPolling(activity);
    }

    private void launchWechat() {
    }

    private void launchUnionPay() {
        String tn = payment.getExpend().getPay_info();
        // The pay info is passed as the transaction number, with mode "00".
        com.unionpay.UPPayAssistEx.startPay(activity, null, null, tn, "00");
    }

    public void pay() {
        if (payment == null) {
            notifyResult("0001", activity.getString(R.string.empty_pay_info));
            return;
        }
        // 依据不同的支付通道拉起不同支付
        switch (payment.getPay_channel()) {
            case "alipay":
                launchAlipay();
                break;
            case "union":
                launchUnionPay();
                break;
            case "wx":
                launchWechat();
                break;
        }
    }

}

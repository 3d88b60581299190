/*
 * Polls a payment's query URL every 3 seconds until it gets a final answer or times out, then
 * reports once to the AdaPay callback. The status field gates the outcome: finish acts only while
 * it is 0, then sets 1 or 2 and cancels the timer and the latest call. A success or failure from
 * the server, an empty query URL and a timeout all go through finish, and network errors are
 * ignored so the next tick retries.
 */
package unnamed;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.chinapnr.android.adapay.AdaPay;
import com.chinapnr.android.adapay.PayCallback;
import com.chinapnr.android.adapay.R;
import com.chinapnr.android.adapay.bean.PayResult;
import com.chinapnr.android.adapay.bean.Payment;
import com.chinapnr.android.adapay.bean.responsebean.PayResultRespBean;

import okhttp3.Call;

public class PaymentPoller implements PollingTask {

    private Activity activity;
    private PayCallback callback;
    private Payment payment;
    private CountDownTimer timer;
    private Call call;
    // 0: 查询中, 1: 支付成功, 2: 支付失败或超时
    private int status;

    public PaymentPoller(Activity activity, Payment payment) {
        this.activity = activity;
        this.payment = payment;
        this.callback = AdaPay.getPayCallback();
    }

    @Override
    public void start() {
        status = 0;
        // Without a query URL there is nothing to poll, so the result is reported at once as still
        // processing.
        final String queryUrl = payment.getQuery_url();
        if (TextUtils.isEmpty(queryUrl)) {
            finish("0002", activity.getString(R.string.processing), 2);
            return;
        }
        int timeout = AdaPay.getPollingTimeout();
        // Out-of-range values (at or below 0, or above 120) become 120 seconds.
        if (timeout <= 0 || timeout > 120) {
            timeout = 120;
        }
        // 每 3 秒查询一次支付结果，直到超时
        timer = new CountDownTimer(timeout * 1000, 3000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                queryStatus(queryUrl);
            }

            @Override
            public void onFinish() {
                // A result that already arrived has reported and cancelled the timer, so the
                // timeout must not report again.
                if (status != 0) {
                    return;
                }
                // A timeout is reported as code "0002" (processing), not as a failure.
                finish("0002", activity.getString(R.string.processing), 2);
            }
        };
        timer.start();
    }

    /**
     * Each tick builds a new request and overwrites call, so only the latest in-flight call can be
     * cancelled. The handler is created during the tick, so its results arrive on the timer's
     * thread.
     */
    public void queryStatus(String queryUrl) {
        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder();
        builder.setUrl(queryUrl);
        builder.setCallback(new ResultHandler<PayResultRespBean>() {
            @Override
            public void onSuccess(PayResultRespBean data) {
                // Any other status leaves status at 0, and polling continues.
                if ("succeeded".equals(data.getStatus())) {
                    finish("0000", activity.getString(R.string.success), 1);
                }
            }

            @Override
            public void onFailure(PayResultRespBean data) {
                if ("failed".equals(data.getStatus())) {
                    finish("0001", data.getError_msg(), 2);
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
        // get() can return null, which finish handles with its null check.
        call = builder.build().get();
    }

    /**
     * Safe to call repeatedly: only the first call while status is 0 stops the polling and
     * notifies the callback.
     */
    private void finish(String code, String msg, int targetState) {
        if (status != 0) {
            return;
        }
        status = targetState;
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (callback == null) {
            return;
        }
        PayResult result = new PayResult();
        result.setResultCode(code);
        result.setResultMsg(msg);
        result.setId(payment.getId());
        result.setOrderNo(payment.getOrder_no());
        result.setAmount(payment.getPay_amt());
        callback.onPayment(result);
    }

}

/*
 * Static payment helpers: parse a JSON string into a Payment, wrap a code and message in a
 * PayResult for a callback, and check launch arguments. Parse errors are printed and turn into a
 * null Payment, and a null callback makes sendResult do nothing.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.chinapnr.android.adapay.PayCallback;
import com.chinapnr.android.adapay.bean.PayResult;
import com.chinapnr.android.adapay.bean.Payment;

public class PayUtils {

    public static Payment parsePayment(String payInfo) {
        Payment payment = null;
        try {
            payment = JSON.parseObject(payInfo, Payment.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payment;
    }

    public static void sendResult(String code, String msg, PayCallback callback) {
        if (callback == null) {
            return;
        }
        PayResult result = new PayResult();
        result.setResultCode(code);
        result.setResultMsg(msg);
        callback.onPayment(result);
    }

    /**
     * The sense is inverted: true means the input is unusable (no activity or empty order info),
     * false means it may proceed.
     */
    public static boolean checkPayInfo(Activity activity, String orderInfo) {
        if (activity == null) {
            Log.e("adapay_log", "activity can't be null when start alipay");
            return true;
        }
        if (TextUtils.isEmpty(orderInfo)) {
            Log.e("adapay_log", "order info is empty");
            return true;
        }
        return false;
    }

}

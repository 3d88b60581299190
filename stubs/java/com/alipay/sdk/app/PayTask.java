package com.alipay.sdk.app;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import paywallet.Wallet;

/**
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (alipaysdk-android, not served here). payV2 hands the
 * order string (app_id=…&biz_content={out_trade_no, total_amount, …}&notify_url=…&sign=…) to the buyer's wallet
 * (paywallet.Wallet). Unless a test switched the wallet to pay, the buyer leaves without paying: the SDK's "user
 * cancelled" status 6001, and the order stays unpaid on the server. A paying wallet answers 9000 once the platform's
 * notice reached the mall; the mall decides whether the order is paid.
 */
public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * isShowPayLoading is ignored here. In the Alipay SDK, true shows a loading screen before the
     * wallet opens.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        Map<String, String> fields = new HashMap<>();
        if (orderInfo != null) {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    try {
                        fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        if (Wallet.pays() && fields.containsKey("biz_content")) {
            JSONObject biz = JSON.parseObject(fields.get("biz_content"));
            if (Wallet.pay(fields.get("notify_url"), biz.getString("out_trade_no"), biz.getString("total_amount"))) {
                result.put("resultStatus", "9000");
                result.put("result", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + biz.getString("out_trade_no") + "\"}}");
                result.put("memo", "");
                return result;
            }
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "payment failed");
            return result;
        }
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "no Alipay wallet");
        return result;
    }
}

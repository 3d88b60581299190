/*
 * Defines the payment options as shared PayWay constants and selects which of them a purchase
 * offers.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.example.bean.PayWay;
import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.List;

public class PayWays {
    public static final PayWay WECHAT = new PayWay(2, R.drawable.icon_weixin, "微信");
    public static final PayWay ALIPAY = new PayWay(1, R.drawable.icon_zhifubao, "支付宝", true);
    public static final PayWay POINTS = new PayWay(0, R.drawable.icon_weixin, "积分");
    public static final PayWay ALIPAY_SPECIAL = new PayWay(3, R.drawable.icon_zhifubao, "支付宝", true);

    /**
     * True when some installed activity handles a VIEW intent for the alipays URI; resolving the
     * intent does not launch anything.
     */
    public static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * buyType 0 gives only POINTS, whatever dynamic is. Any other buyType gives ALIPAY_SPECIAL
     * when dynamic is true, else ALIPAY then WECHAT. Each call builds a new list.
     */
    public static List<PayWay> getPayWays(int buyType, boolean dynamic) {
        List<PayWay> list = new ArrayList<>();
        if (buyType == 0) {
            list.add(POINTS);
        } else if (dynamic) {
            list.add(ALIPAY_SPECIAL);
        } else {
            list.add(ALIPAY);
            list.add(WECHAT);
        }
        return list;
    }
}

/*
 * Parses an Alipay authV2 result map: copies resultStatus, result and memo, then splits result on
 * "&" and picks result_code, auth_code and alipay_open_id out of its name=value pairs. Any of
 * these not found stays null.
 */
package app.core.util.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果（AuthTask.authV2 返回的 Map）。result 是 key=value&amp;... 串，从中取出
 * result_code、auth_code、alipay_open_id；removeBrackets 为 true 时去掉值两边的引号。
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
        // Without a result string there are no pairs to parse, so the three parsed fields stay
        // null.
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            // Only the first '=' splits a pair, so a value may itself contain '='; a pair without
            // '=' is skipped.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // With removeBrackets, a value of at least two characters wrapped in double quotes
            // loses them, e.g. "abc" in quotes becomes abc; a lone quote character is left as it
            // is.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // If a name appears twice, the later pair wins.
            if ("alipay_open_id".equals(name)) {
                alipayOpenId = value;
            } else if ("auth_code".equals(name)) {
                authCode = value;
            } else if ("result_code".equals(name)) {
                resultCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }
}

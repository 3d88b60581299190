package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

/**
 * Stand-in for the Huawei push SDK's HuaweiPush entry point (not on Maven Central). Without HMS Core
 * a token request fails (return code 907122030, "HMS not available").
 */
public class HuaweiPush {
    public static final Object PUSH_API = new Object();
    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();

    public static class HuaweiPushApi {
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<>(new TokenResult(client.isConnected() ? 0 : 907122030));
        }
    }
}

package com.huawei.hms.support.api.push;

/**
 * Stand-in for the Huawei push SDK's TokenResult (not on Maven Central): the answer to a token
 * request; the token itself arrives later through PushReceiver.onToken.
 */
public class TokenResult {
    public static class TokenRes {
        private final int retCode;

        public TokenRes(int retCode) {
            this.retCode = retCode;
        }

        public int getRetCode() {
            return retCode;
        }
    }

    private final TokenRes tokenRes;

    public TokenResult(int retCode) {
        this.tokenRes = new TokenRes(retCode);
    }

    public TokenRes getTokenRes() {
        return tokenRes;
    }
}

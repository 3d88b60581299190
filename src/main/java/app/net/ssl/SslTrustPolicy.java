/*
 * Implements ConnectionCheck with both checks fixed to true; each call logs the certificate check
 * it stands for, client for isReady and server for isEnabled.
 */
package app.net.ssl;

import log.Logger2;

public class SslTrustPolicy implements ConnectionCheck {
    private final String TAG = SslTrustPolicy.class.getSimpleName();

    public SslTrustPolicy() {
    }

    @Override
    public boolean isReady() {
        boolean result = true;
        Logger2.debug(this.TAG, "isCheckClientTrustedEnable:" + "" + (result ? "需要验证客户端证书" : "不需要验证客户端证书"));
        return result;
    }

    @Override
    public boolean isEnabled() {
        boolean result = true;
        Logger2.debug(this.TAG, "isCheckServerTrustedEnable:" + "" + (result ? "需要验证服务器证书" : "不需要验证服务器证书"));
        return result;
    }
}

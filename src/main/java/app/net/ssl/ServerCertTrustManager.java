/*
 * An X509TrustManager pinned to one certificate. A server is accepted when the first certificate
 * of its chain is within its validity dates and either equals the pinned certificate or has a
 * signature that verifies with the pinned certificate's public key. The pinned certificate is also
 * the only issuer it reports.
 */
package app.net.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server only when its certificate is the pinned one (or is signed by it) and is in date.
 */
public class ServerCertTrustManager implements X509TrustManager {
    private final X509Certificate serverCert;

    public ServerCertTrustManager(X509Certificate serverCert) {
        this.serverCert = serverCert;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A null or empty chain is refused before chain[0] is read.
        if (chain == null || chain.length == 0) {
            throw new CertificateException("No server certificate");
        }
        X509Certificate peer = chain[0];
        // Dates are checked before the pin comparison, so even an out-of-date copy of the pinned
        // certificate is refused.
        peer.checkValidity();
        if (peer.equals(serverCert)) {
            return;
        }
        try {
            // verify throws when the signature does not match this key; any exception it raises is
            // rewrapped as a CertificateException.
            peer.verify(serverCert.getPublicKey());
        } catch (Exception e) {
            throw new CertificateException("Server certificate does not match the pinned one", e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[]{serverCert};
    }
}

/*
 * Checks that a trust manager built around one certificate accepts a chain that holds that
 * certificate and throws CertificateException for a chain that holds a different one.
 */
package app.net.ssl;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.junit.Test;

/** The pinned server certificate is trusted and any other is refused (test keystores from res/raw). */
public class ServerCertTrustManagerTest {

    /**
     * Reads the keystore from a path relative to the working directory, so the test must run from
     * the module root, and returns the certificate stored under the alias client.
     */
    private static X509Certificate certOf(String raw, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("src/main/res/raw/" + raw)) {
            store.load(in, password.toCharArray());
        }
        return (X509Certificate) store.getCertificate("client");
    }

    @Test(expected = CertificateException.class)
    public void anotherServerIsRefused() throws Exception {
        X509Certificate pinned = certOf("sxt01_client", "<KEYSTORE_PASSWORD_2>");
        X509Certificate other = certOf("jin_fu", "<KEYSTORE_PASSWORD_2>");
        ServerCertTrustManager trust = new ServerCertTrustManager(pinned);
        // This first call must pass, so the expected exception can only come from the second call
        // with the other certificate.
        trust.checkServerTrusted(new X509Certificate[]{pinned}, "ECDHE_ECDSA");
        trust.checkServerTrusted(new X509Certificate[]{other}, "ECDHE_ECDSA");
    }
}

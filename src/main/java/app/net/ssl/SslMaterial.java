/*
 * Holds the byte streams and passwords for one host and turns them into the key manager and trust
 * manager arrays used to set up a client TLS context. Loader.build fills an instance from
 * ServerCertConfig: it opens the PKCS12 raw resource and wraps the PEM certificate text in an
 * in-memory stream. createKeyManagers reads the PKCS12 stream, and createTrustManagers reads the
 * certificate stream.
 */
package app.net.ssl;

import androidx.annotation.NonNull;

import com.example.app.SyimApp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;

/**
 * annotate: SSLContext图纸对象
 */
public class SslMaterial {

    private InputStream keyStream;//pkcs12文件资源-字节流
    private String storePassword;//pkcs12文件密码
    private InputStream certStream;//服务端的cer证书文件 字节流
    private String keyPassword;//keystore中私钥的密码


    /**
     * 获得服务器证书密钥
     *
     * @return 密钥
     */
    public KeyManager[] createKeyManagers() throws Exception {
        //客户端证书管理
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
        //客户端keystore
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // storePassword unlocks the PKCS12 container, and keyPassword on the next line unlocks the
        // private key entry inside it. A wrong value for either makes that call throw.
        keyStore.load(keyStream, storePassword.toCharArray());
        kmf.init(keyStore, keyPassword.toCharArray());

        return kmf.getKeyManagers();
    }

    /**
     * 获得服务器证书
     *
     * @return 信任管理类
     */
    public TrustManager[] createTrustManagers() throws Exception {
        final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        // Parses the certificate from the PEM bytes, and the returned array wraps only this single
        // server certificate.
        final X509Certificate serverCrt = (X509Certificate) certificateFactory.generateCertificate(certStream);
        return new TrustManager[]{new ServerCertTrustManager(serverCrt)};
    }


    private SslMaterial(@NonNull InputStream keyStream, @NonNull String storePassword, @NonNull InputStream certStream, String keyPassword) {
        this.keyStream = keyStream;
        this.storePassword = storePassword;
        this.certStream = certStream;
        this.keyPassword = keyPassword;
    }

    public static class Loader {
        public static SslMaterial build(String host) {
            final ServerCertConfig serverCert = ServerCertConfig.forHost(host);
            if (serverCert == null) return null;

            // The raw resource stream is opened here but is read only later, when
            // createKeyManagers loads it into the KeyStore.
            final InputStream keyStream = SyimApp.getAppInstance().getResources().openRawResource(serverCert.getResId());
            final String password = serverCert.getAlias();//证书别名
            final InputStream certStream;
            try {
                String certPem = serverCert.getCertPem();
                // getBytes() uses the platform default charset, but PEM text is plain ASCII, so
                // the bytes match the characters.
                certStream = new ByteArrayInputStream(certPem.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return new SslMaterial(keyStream, password, certStream, serverCert.getPassword());
        }
    }
}

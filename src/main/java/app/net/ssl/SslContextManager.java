/*
 * Builds and caches one TLS socket factory per host and port, along with the trust managers used
 * to initialise it, behind a single lazily created instance that is reached only through static
 * methods. On a cache miss, getSocketFactory loads SslMaterial for the host and builds a "TLS"
 * SSLContext from its key and trust managers. It then stores both results under the same
 * "host:port" key. getTrustManagers reads only the second map, so it returns null until
 * getSocketFactory has succeeded for that host and port.
 */
package app.net.ssl;

import android.text.TextUtils;
import android.util.Pair;

import androidx.collection.ArrayMap;
import log.Logger2;

import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SslContextManager {
    private static final String TAG = "f";
    private static SslContextManager instance;
    private Map<String, SSLSocketFactory> socketFactories = new ArrayMap<>();
    private Map<String, TrustManager[]> trustManagers = new ArrayMap<>();
    /**
     * Accepts the connection only when the requested host equals the session's peer host, compared
     * with TextUtils.equals; a mismatch is logged and rejected.
     */
    public static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String host, SSLSession session) {
            boolean js = TextUtils.equals(host, session.getPeerHost());
            if (!js) {
                Logger2.error(TAG, "服务器域名校验失败");
            }

            return js;
        }
    };

    private SslContextManager() {
    }

    /**
     * Returns null when SslMaterial yields nothing for the host or when any step throws; the
     * exception is printed and swallowed, so callers see only the null.
     */
    private Pair<SSLSocketFactory, TrustManager[]> createSocketFactory(String host, int port) {
        Pair<SSLSocketFactory, TrustManager[]> openWithCaf = null;
        TrustManager[] trustManagers1;
        SSLSocketFactory socketFactory = null;

        try {

            SslMaterial sslMaterial = SslMaterial.Loader.build(host);

            if (sslMaterial != null) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                trustManagers1 = sslMaterial.createTrustManagers();
                KeyManager[] keyManagers = sslMaterial.createKeyManagers();
                sslContext.init(keyManagers, trustManagers1, new SecureRandom());
                socketFactory = sslContext.getSocketFactory();
                openWithCaf = new Pair<>(
                        socketFactory,
                        trustManagers1);
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // Runs on both success and failure paths and logs whenever no factory was produced,
            // including the no-material case.
            if (socketFactory == null) {
                Logger2.error(TAG, "SSLSocketFactory 创建失败");
            }

        }

        return openWithCaf;
    }

    public static SSLSocketFactory getSocketFactory(String host, int port) {
        return getInstance().getCachedSocketFactory(host, port);
    }

    private SSLSocketFactory getCachedSocketFactory(String host, int port) {
        // Example: "example.com" and 443 give the key "example.com:443"; findTrustManagers builds
        // the same format.
        String key = host + ":" + port;
        SSLSocketFactory socketFactory;
        if (this.socketFactories.containsKey(key)) {
            socketFactory = this.socketFactories.get(key);
        } else {
            Pair<SSLSocketFactory, TrustManager[]> createdPair = this.createSocketFactory(host, port);
            socketFactory = null;
            // A failed build stores nothing, so the next call for the same key tries the build
            // again instead of returning a cached null.
            if (createdPair != null) {
                socketFactory = createdPair.first;
                this.socketFactories.put(key, socketFactory);
                this.trustManagers.put(key, createdPair.second);
            }
        }

        return socketFactory;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    private static SslContextManager getInstance() {
        if (instance == null) {
            synchronized (SslContextManager.class) {
                if (instance == null) {
                    instance = new SslContextManager();
                }
            }
        }

        return instance;
    }

    /**
     * Hits only when both the host string and the port match a pair that earlier produced a socket
     * factory.
     */
    private TrustManager[] findTrustManagers(String domain, int port) {
        String serverKey = domain + ":" + port;
        return this.trustManagers.containsKey(serverKey) ? this.trustManagers.get(serverKey) : null;
    }

    public static TrustManager[] getTrustManagers(String ip, int port) {
        return getInstance().findTrustManagers(ip, port);
    }
}

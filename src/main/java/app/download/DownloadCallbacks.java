package app.download;

import com.liulishuo.okdownload.core.connection.DownloadConnection;
import com.liulishuo.okdownload.core.connection.DownloadUrlConnection;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * What okdownload calls back into when it opens a connection.
 */
public class DownloadCallbacks {

    /**
     * Concurrent because puts and the lookups in SslUrlConnection may run on different threads
     * without extra locking.
     */
    private static final Map<String, HostnameVerifier> hostnameVerifiers = new ConcurrentHashMap<>();

    /** Remembers the host name check for a host:port (see SxtDownloadListener.getHostPort). */
    public static void putHostnameVerifier(String hostPort, HostnameVerifier verifier) {
        // A null key or value is dropped silently, since ConcurrentHashMap throws on either.
        if (hostPort != null && verifier != null) {
            hostnameVerifiers.put(hostPort, verifier);
        }
    }

    /**
     * The connection factory set on okdownload: an https connection to a host:port gets the SSL
     * socket factory that SxtDownloadListener keeps for it, and its host name check.
     */
    public static class DefaultListener extends DownloadUrlConnection.Factory {

        @Override
        public DownloadConnection create(String url) throws IOException {
            // Every URL gets an SslUrlConnection, and plain http connections pass through it
            // unchanged.
            return new SslUrlConnection(url);
        }
    }

    private static class SslUrlConnection extends DownloadUrlConnection {

        SslUrlConnection(String url) throws IOException {
            super(url);
            // Only https connections take a socket factory or host name check; others keep the
            // defaults.
            if (connection instanceof HttpsURLConnection) {
                String hostPort = SxtDownloadListener.getHostPort(url);
                SSLSocketFactory factory = SxtDownloadListener.getInstance().getSslSocketFactory(hostPort);
                if (factory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
                }
                // A null hostPort skips the lookup, since ConcurrentHashMap.get throws on a null
                // key. Without a stored verifier the default check stays.
                HostnameVerifier verifier = hostPort == null ? null : hostnameVerifiers.get(hostPort);
                if (verifier != null) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(verifier);
                }
            }
        }
    }
}

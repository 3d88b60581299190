package com.galrivex;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import app.net.ssl.ServerCertConfig;
import app.net.ssl.SslContextManager;

/**
 * TLS for what goes through HttpsURLConnection's process-wide defaults, which view.MyVideoView
 * installs when it is given a video address: a server the app holds certificate material for
 * (app.net.ssl.CertConfig) is reached with that material through SslContextManager (its pinned
 * certificate and client key, its host check); any other server as before, with the platform's
 * trust and host check.
 */
public class SslUtil {
    // The platform's defaults, taken when this class is first used, before they are replaced.
    private static final SSLSocketFactory PLATFORM_FACTORY = HttpsURLConnection.getDefaultSSLSocketFactory();
    /**
     * Hosts without material are sent to these defaults. They must be read before FACTORY is
     * installed as the default, or forHost would hand connections back to FACTORY itself.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    private static final SSLSocketFactory FACTORY = new HostSocketFactory();

    public static SSLSocketFactory getSslSocketFactory() {
        return FACTORY;
    }

    private static boolean hasMaterial(String host) {
        // A null host counts as having no material and goes to the platform's factory and
        // verifier.
        return host != null && ServerCertConfig.forHost(host) != null;
    }

    public static class SslHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String host, SSLSession session) {
            if (hasMaterial(host)) {
                // A host with material is checked only by SslContextManager's verifier. The
                // platform's verifier is not consulted for it.
                return SslContextManager.hostnameVerifier.verify(host, session);
            }
            return PLATFORM_VERIFIER.verify(host, session);
        }
    }

    /** Picks, per connection, the app's factory for the host when it has one, else the platform's. */
    private static class HostSocketFactory extends SSLSocketFactory {
        private static SSLSocketFactory forHost(String host, int port) {
            if (hasMaterial(host)) {
                // A host with material but no factory from SslContextManager falls back to the
                // platform's factory.
                SSLSocketFactory factory = SslContextManager.getSocketFactory(host, port);
                if (factory != null) {
                    return factory;
                }
            }
            return PLATFORM_FACTORY;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // Cipher suite lists always come from the platform's factory, whichever factory a
            // connection ends up using.
            return PLATFORM_FACTORY.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return PLATFORM_FACTORY.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket() throws IOException {
            // An unconnected socket has no host yet, so it always comes from the platform's
            // factory, without the app's material.
            return PLATFORM_FACTORY.createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // This layers TLS over an already connected socket, such as a proxy tunnel. The host
            // name alone picks the factory.
            return forHost(host, port).createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return forHost(host, port).createSocket(host, port);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return forHost(host, port).createSocket(host, port, localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            // getHostName may do a reverse lookup for an address built from an IP literal. The
            // factory chosen then depends on the name that lookup returns.
            return forHost(host.getHostName(), port).createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return forHost(address.getHostName(), port).createSocket(address, port, localAddress, localPort);
        }
    }
}

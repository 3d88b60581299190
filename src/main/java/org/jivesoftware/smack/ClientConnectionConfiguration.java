/*
 * Extends Smack's connection configuration with a client flag provider and a socket read timeout.
 * The provider is only stored here for other code to read. The timeout takes effect through the
 * socket factory this class returns: each getSocketFactory call wraps the configured factory, or
 * the platform default when none is set. Every socket that wrapper creates gets the timeout before
 * Smack uses it.
 */
package org.jivesoftware.smack;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * ConnectionConfiguration with the two settings the patched Smack had: the client flag provider (its
 * flag is the login resource) and a socket read timeout.
 */
public class ClientConnectionConfiguration extends ConnectionConfiguration {
    private ClientFlagProvider clientFlagProvider;
    /**
     * Milliseconds for SO_TIMEOUT; 0, the value when it is never set, lets reads block without a
     * limit.
     */
    private int socketReadTimeout;

    public ClientConnectionConfiguration(String host, int port) {
        super(host, port);
    }

    public void setClientFlagProvider(ClientFlagProvider clientFlagProvider) {
        this.clientFlagProvider = clientFlagProvider;
    }

    public ClientFlagProvider getClientFlagProvider() {
        return clientFlagProvider;
    }

    public void setSocketReadTimeout(int socketReadTimeout) {
        this.socketReadTimeout = socketReadTimeout;
    }

    /** The configured factory (or the default one) with the read timeout set on each socket. */
    @Override
    public SocketFactory getSocketFactory() {
        // Falling back to the default factory means a configuration without its own factory still
        // gets the timeout.
        final SocketFactory factory = super.getSocketFactory() != null ? super.getSocketFactory() : SocketFactory.getDefault();
        return new SocketFactory() {
            private Socket timed(Socket socket) throws IOException {
                // The field is read when each socket is created, not when the factory is built, so
                // a later setSocketReadTimeout affects only sockets created after it; a read that
                // waits longer throws SocketTimeoutException.
                socket.setSoTimeout(socketReadTimeout);
                return socket;
            }

            public Socket createSocket(String host, int port) throws IOException {
                return timed(factory.createSocket(host, port));
            }

            public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
                return timed(factory.createSocket(host, port, localHost, localPort));
            }

            public Socket createSocket(InetAddress host, int port) throws IOException {
                return timed(factory.createSocket(host, port));
            }

            public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                return timed(factory.createSocket(address, port, localAddress, localPort));
            }
        };
    }
}

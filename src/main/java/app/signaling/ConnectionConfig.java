/*
 * Connection settings for the signaling link, built through a Builder. The builder collects an
 * optional SSL context and hostname verifier and hands them to the config, alongside the peer
 * connection configuration kept by the base class.
 */
package app.signaling;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import app.base.PeerConnectionBase;

import org.sfhrtc.PeerConnection;

public final class ConnectionConfig extends PeerConnectionBase {

    /**
     * Both stay null unless the matching setter was called on the builder.
     */
    SSLContext sslContext = null;
    HostnameVerifier hostnameVerifier = null;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private SSLContext sslContext = null;
        private HostnameVerifier hostnameVerifier = null;
        private PeerConnection.RTCConfiguration configuration = null;
        private int encodeWidth = 0;
        private int encodeHeight = 0;

        Builder() {
        }

        public ConnectionConfig build() {
            // The builder's configuration goes to the base constructor. The encode size is then
            // written into the configuration object the base holds, and stays 0 by 0 unless the
            // builder fields were changed.
            ConnectionConfig config = new ConnectionConfig(configuration);
            config.sslContext = this.sslContext;
            config.hostnameVerifier = this.hostnameVerifier;
            config.configuration.encodeWidth = this.encodeWidth;
            config.configuration.encodeHeight = this.encodeHeight;
            return config;
        }

        public Builder setHostnameVerifier(HostnameVerifier hv) {
            hostnameVerifier = hv;
            return this;
        }

        public Builder setSslContext(SSLContext sc) {
            sslContext = sc;
            return this;
        }
    }

    private ConnectionConfig(PeerConnection.RTCConfiguration conf) {
        super(conf);
    }
}

package org.wlf.filedownloader.file_download.base;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Stand-in for FileDownloader's (org.wlf:FileDownloader, not on Maven Central) SSLSocketFactoryProvider:
 * hands out the socket factory, trust managers and host name check for one server's TLS connections.
 */
public interface SSLSocketFactoryProvider {
    SSLSocketFactory getSSLSocketFactory();

    TrustManager[] getTrustManagers();

    HostnameVerifier getHostnameVerifier();
}

package org.wlf.filedownloader.file_download.base;

import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for FileDownloader's (org.wlf:FileDownloader, not on Maven Central) SSLSocketFactoryProvider:
 * hands out the socket factory for one server's TLS connections.
 */
public interface SSLSocketFactoryProvider {
    SSLSocketFactory getSSLSocketFactory();
}

package com.brivivel.android.lib.common.network;

import java.security.cert.X509Certificate;

/**
 * Stand-in for the file-sync client library's certificate exception (scrambled
 * com.brivivel.android.lib.common.o.c; the library is not in the first commit): the server's certificate
 * was not trusted; it is kept so that the user's side can add it to the known servers.
 */
public class CertificateCombinedException extends Exception {
    private final X509Certificate serverCertificate;

    public CertificateCombinedException(X509Certificate serverCertificate) {
        super("server certificate not trusted: " + serverCertificate.getSubjectX500Principal());
        this.serverCertificate = serverCertificate;
    }

    public X509Certificate getServerCertificate() {
        return serverCertificate;
    }
}

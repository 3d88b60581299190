package com.brivivel.android.lib.common.network;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the file-sync client library's network helpers (scrambled
 * com.brivivel.android.lib.common.o.f; the library is not in the first commit): the store of server
 * certificates the user accepted, a key store file in the app's files folder, and the trust manager that
 * accepts them besides what the system trusts.
 */
public class NetworkUtils {
    private static final String KNOWN_SERVERS_STORE_FILE = "knownServers.bks";
    private static final char[] KNOWN_SERVERS_STORE_PASSWORD = "password".toCharArray();

    public static KeyStore getKnownServersStore(Context context) throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        File file = new File(context.getFilesDir(), KNOWN_SERVERS_STORE_FILE);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, KNOWN_SERVERS_STORE_PASSWORD);
            }
        } else {
            store.load(null, KNOWN_SERVERS_STORE_PASSWORD);
        }
        return store;
    }

    public static void addCertToKnownServersStore(X509Certificate cert, Context context)
            throws GeneralSecurityException, IOException {
        KeyStore store = getKnownServersStore(context);
        store.setCertificateEntry(Integer.toString(cert.hashCode()), cert);
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), KNOWN_SERVERS_STORE_FILE))) {
            store.store(out, KNOWN_SERVERS_STORE_PASSWORD);
        }
    }

    /** Trusts what the system trusts plus the known-servers store; remembers the certificate it refused. */
    public static class KnownServersTrustManager implements X509TrustManager {
        private final X509TrustManager system;
        private final KeyStore knownServers;
        private volatile X509Certificate untrusted;

        public KnownServersTrustManager(KeyStore knownServers) throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            this.system = (X509TrustManager) factory.getTrustManagers()[0];
            this.knownServers = knownServers;
        }

        /** The server certificate refused last, null while none was. */
        public X509Certificate getUntrusted() {
            return untrusted;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            system.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                system.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                try {
                    if (knownServers.getCertificateAlias(chain[0]) != null) {
                        return;
                    }
                } catch (GeneralSecurityException ignored) {
                }
                untrusted = chain[0];
                throw e;
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return system.getAcceptedIssuers();
        }
    }
}

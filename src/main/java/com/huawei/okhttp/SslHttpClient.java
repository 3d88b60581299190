/*
 * Runs requests synchronously over TLS with a socket factory and trust managers supplied by the
 * caller for each call. A new OkHttpClient, with the same timeouts as HttpClient, is built for
 * every request. As a result no connections or dispatcher are shared between calls, and these
 * calls are invisible to HttpClient's cancelByTag. Hostnames are checked by the platform's default
 * HttpsURLConnection verifier.
 */
package com.huawei.okhttp;

import android.util.Pair;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SslHttpClient {

    private static SslHttpClient instance = null;

    /**
     * Read once per instance, so the same verifier is used for every request.
     */
    private HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public static SslHttpClient getInstance() {
        if (null == instance) {
            // Locks on HttpClient.class, the same monitor HttpClient's own singleton creation
            // uses.
            synchronized (HttpClient.class) {
                if (null == instance) {
                    instance = new SslHttpClient();
                }
            }
        }
        return instance;
    }

    public Response executeRequest(Pair<SSLSocketFactory, TrustManager[]> sslPair, Request request)
            throws IOException {
        // sslPair.second must be non-empty and its first entry an X509TrustManager, or this throws
        // ArrayIndexOutOfBoundsException or ClassCastException.
        Call call = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
                .sslSocketFactory(sslPair.first, (X509TrustManager) sslPair.second[0])
                .hostnameVerifier(hostnameVerifier).build().newCall(request);
        return call.execute();
    }

    public String executeForBody(Pair<SSLSocketFactory, TrustManager[]> sslPair, Request request)
            throws IOException {
        Call call = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
                .sslSocketFactory(sslPair.first, (X509TrustManager) sslPair.second[0])
                .hostnameVerifier(hostnameVerifier).build().newCall(request);
        Response response = null;
        try {
            response = call.execute();
            // The body is read fully before the finally block closes the response.
            return response.body().string();
        } finally {
            if (null != response) {
                response.close();
            }
        }
    }
}

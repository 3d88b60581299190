/*
 * Lazily created, synchronized singleton that builds OkHttp clients. Each buildClient call returns
 * a new client configured with the given timeout.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

class HttpClientFactory {

    private static HttpClientFactory instance;

    private HttpClientFactory() { }

    static synchronized HttpClientFactory getInstance() {
        if (instance == null) {
            instance = new HttpClientFactory();
        }
        return instance;
    }

    /**
     * The connect timeout is the full value, and read and write get half of it by integer
     * division: 30 gives 15 seconds, and 1 gives 0, which OkHttp treats as no timeout.
     */
    OkHttpClient buildClient(int timeout) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout / 2, TimeUnit.SECONDS)
                .writeTimeout(timeout / 2, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

}

package com.example.app;

/**
 * The setting that points the code's fixed hosts elsewhere (runs and tests: 127.0.0.1): the Java system
 * property syim.host.override. When it is set, the fixed host names in a URL or host string are replaced
 * by its value, keeping scheme, port and path; when unset, the code's own values stay.
 */
public final class HostOverride {
    private static final String FIXED_HOSTS =
            "www\\.cloudapp\\.example|cloudapp\\.example|app-host\\.example|proxy\\.service\\.example|203\\.0\\.113\\.10";

    private HostOverride() {
    }

    /**
     * Returns the input unchanged when it is null or the property is unset or empty.
     */
    public static String apply(String urlOrHost) {
        String host = System.getProperty("syim.host.override");
        if (urlOrHost == null || host == null || host.isEmpty()) {
            return urlOrHost;
        }
        return urlOrHost.replaceAll(FIXED_HOSTS, host);
    }
}

/*
 * Maps exactly one host name to a fixed address passed through HostOverride.apply; any other,
 * empty or null input returns null.
 */
package app.util;

import android.text.TextUtils;

import com.example.app.HostOverride;

public class ProxyResolver {

    public static String resolveProxyHost(String serverAddr) {
        if (TextUtils.isEmpty(serverAddr)) {
            return null;
        } else {
            if (serverAddr.equals("proxy.service.example")) {
                return HostOverride.apply("203.0.113.10");
            }
        }
        return null;
    }
}

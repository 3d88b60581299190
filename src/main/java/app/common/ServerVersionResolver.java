/*
 * Maps a login's server address to one of two version labels: recognised proxy addresses give
 * VERSION_SXT, and all other addresses give VERSION_SXT_PRO.
 */
package app.common;

import com.example.bean.CodeInfo;

public class ServerVersionResolver extends BaseManager {
    public static ServerVersion getServerVersion(CodeInfo info) {
        return !isProxyServer(info) ? ServerVersion.VERSION_SXT_PRO : ServerVersion.VERSION_SXT;
    }

    private static boolean isProxyServer(CodeInfo info) {
        String url = info.getUser().getServerInfo().getServerUrl();
        int port = info.getUser().getServerInfo().getP5222();
        // The relay host on port 25255 is treated as non-proxy, so it gives VERSION_SXT_PRO, while
        // the relay host on any other port gives VERSION_SXT.
        if ("relay.service.example".equals(url) && port == 25255) {
            return false;
        } else {
            return "relay.service.example".equals(url) || "gateway.service.example".equals(url) || "203.0.113.10".equals(url);
        }
    }

    public static enum ServerVersion {
        VERSION_SXT,
        VERSION_SXT_PRO;

        private ServerVersion() {
        }
    }
}

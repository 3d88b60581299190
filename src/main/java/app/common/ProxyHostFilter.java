/*
 * Answers whether a host and port may be used by delegating to a private default policy held by a
 * lazily created single instance. The default policy accepts seven fixed host names, and one of
 * them must also pass a port check.
 */
package app.common;

import android.text.TextUtils;

import app.util.ServerChecks;

import java.util.ArrayList;
import java.util.List;

public class ProxyHostFilter extends BaseManager implements HostPolicy {
    private static ProxyHostFilter instance = null;
    /**
     * Every check goes through this field; no code here replaces it after construction.
     */
    private HostPolicy policy = new DefaultHostPolicy();

    private ProxyHostFilter() {
    }

    public static ProxyHostFilter getInstance() {
        if (instance == null) {
            synchronized(ProxyHostFilter.class) {
                if (instance == null) {
                    instance = new ProxyHostFilter();
                }
            }
        }

        return instance;
    }

    @Override
    public boolean isHostAllowed(String host, int port) {
        return this.policy.isHostAllowed(host, port);
    }

    private static class DefaultHostPolicy implements HostPolicy {
        private List<String> hosts = new ArrayList<>(4);

        DefaultHostPolicy() {
            this.hosts.add("node2.service.example");
            this.hosts.add("node1.service.example");
            this.hosts.add("alpha.tenant.example");
            this.hosts.add("beta.tenant.example");
            this.hosts.add("gateway.service.example");
            this.hosts.add("node3.service.example");
            this.hosts.add("gamma.tenant.example");
        }

        @Override
        public boolean isHostAllowed(String host, int port) {
            // List.contains compares with String.equals, so matching is exact and case-sensitive,
            // and a null host gives false.
            if (this.hosts.contains(host)) {
                // the gateway host is only accepted on certain ports
                if (TextUtils.equals(host, "gateway.service.example")) {
                    return ServerChecks.isHighPort(port);
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
    }
}

/*
 * Contract for deciding whether a given host and port pair may be used.
 */
package app.common;

public interface HostPolicy {
    boolean isHostAllowed(String host, int port);
}

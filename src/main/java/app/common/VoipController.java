/*
 * Contract for a voice module: one-time setup, a readiness check and a host permission test.
 */
package app.common;

public interface VoipController {
    void initialize();

    boolean isAllowed(String host, int port);

    boolean isReady();
}

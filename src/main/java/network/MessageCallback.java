/*
 * Callback receiving either an error text or a JSON message string.
 */
package network;

public interface MessageCallback {
    void onError(final String error);

    void onMessage(final String jsonString);
}

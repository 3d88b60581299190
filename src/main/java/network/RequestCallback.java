/*
 * Callback reporting only whether a request succeeded, or its error text.
 */
package network;

public interface RequestCallback {
    void onSuccess();

    void onError(final String error);
}

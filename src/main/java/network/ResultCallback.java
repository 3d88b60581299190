/*
 * Callback receiving a response's time, status, message and typed result, or an error.
 */
package network;

// T 代表泛型
public interface ResultCallback<T> {
    void onResult(final String time, final int status, final String statusMessage, final T result);

    void onError(final String error);
}

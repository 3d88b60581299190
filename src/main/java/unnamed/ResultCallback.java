package unnamed;

/**
 * Typed response outcomes: success and failure carry parsed data, and error carries a message.
 */
public interface ResultCallback<T> {
	void onSuccess(T data);
	void onFailure(T data);
	void onError(String msg);
}

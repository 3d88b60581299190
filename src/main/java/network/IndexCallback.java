/*
 * Callback that is handed a total item count as an int.
 */
package network;

public interface IndexCallback {
    public void onIndex(final int totalItem);
}

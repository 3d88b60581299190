/*
 * Tells every registered observer to refresh, passing a null argument.
 */
package app.notify;

import java.util.Observable;

public class RefreshNotifier extends Observable {

    public void publish() {
        this.setChanged();
        this.notifyObservers();
    }
}

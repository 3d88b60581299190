package app.notify;

import java.util.Observable;

/**
 * Tells the ActionObservers (the service's login observer, the push receiver's token observer) that
 * the network state changed; the argument is the network type (-1 none, 1 wifi).
 */
public class ActionNotifier extends Observable {
    private static final ActionNotifier instance = new ActionNotifier();

    public static ActionNotifier getInstance() {
        return instance;
    }

    public void onNetworkStateChanged(int state) {
        // Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers(state);
    }
}

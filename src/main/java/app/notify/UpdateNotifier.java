/*
 * Signals every registered observer that an update happened, with no payload.
 */
package app.notify;

import java.util.Observable;

public class UpdateNotifier extends Observable {

    public void publish(){
        this.setChanged();
        this.notifyObservers();
    }
}

/*
 * Broadcasts an int count to every observer registered on this Observable.
 */
package app.notify;

import java.util.Observable;

/**
 *消息计数通知类
 */

public class CountNotifier extends Observable {


    public void publish(int count){
        this.setChanged();
        this.notifyObservers(count);
    }
}

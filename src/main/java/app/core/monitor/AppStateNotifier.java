/*
 * Tells java.util.Observable observers about foreground and background switches, passing true or
 * false, and remembers the last one.
 */
package app.core.monitor;

import android.content.Context;

import java.util.Observable;

/**
 * 应用前后台切换的通知：观察者收到 Boolean，true 为切到前台，false 为切到后台
 */
public class AppStateNotifier extends Observable {
    private static AppStateNotifier instance;
    /**
     * False until the first publish.
     */
    private boolean foreground;

    private AppStateNotifier() {
    }

    public static synchronized AppStateNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new AppStateNotifier();
        }
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void onForeground() {
        publish(true);
    }

    public void onBackground() {
        publish(false);
    }

    private void publish(boolean foreground) {
        this.foreground = foreground;
        // Without setChanged, notifyObservers would return without calling any observer.
        setChanged();
        notifyObservers(foreground);
    }
}

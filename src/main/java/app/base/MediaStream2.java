package app.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stream of the conference that tells its listeners when it ends.
 */
public abstract class MediaStream2 extends MediaTrack {
    public interface Listener {
        void onEnded();
    }

    /**
     * Copy-on-write, so a listener can be added while onEnded is delivered; one added twice is
     * notified twice.
     */
    protected final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }
}

/*
 * Registers a recording observer with the shared ActionNotifier, sends a lost network state and
 * then a connected one, and checks the order of the observer's callbacks.
 */
package app.notify;

import static org.junit.Assert.assertEquals;

import app.notify.listener.ActionObserver;

import org.junit.After;
import org.junit.Test;

/** Network states reach the ActionObservers: no network cancels before canHandle is asked, wifi starts. */
public class ActionNotifierTest {
    /**
     * Records each callback in call order, so the assertion compares the whole sequence at once.
     */
    private final StringBuilder calls = new StringBuilder();
    private final ActionObserver observer = new ActionObserver() {
        @Override
        protected boolean canHandle() {
            calls.append("canHandle ");
            return true;
        }

        @Override
        protected void onCancel() {
            calls.append("cancel ");
        }

        @Override
        protected void onStart() {
            calls.append("start ");
        }
    };

    /**
     * The notifier is a singleton, so the observer is removed here or it would keep receiving
     * states in later tests.
     */
    @After
    public void tearDown() {
        ActionNotifier.getInstance().deleteObserver(observer);
    }

    @Test
    public void noNetworkCancelsAndWifiStarts() {
        ActionNotifier.getInstance().addObserver(observer);
        ActionNotifier.getInstance().onNetworkStateChanged(-1);
        ActionNotifier.getInstance().onNetworkStateChanged(1);
        // The value -1 leads to onCancel without canHandle being asked. The value 1 asks canHandle
        // first, and because it returns true, onStart follows.
        assertEquals("cancel canHandle start ", calls.toString());
    }
}

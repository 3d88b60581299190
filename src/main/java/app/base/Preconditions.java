package app.base;

import android.util.Log;

/**
 * Checks of the conference code. requireNonNull throws; the other checks only log the failed
 * condition with its stack, so the callers' own null and state handling still runs.
 */
public final class Preconditions {
    private static final String TAG = "Preconditions";

    /**
     * Throws with no message; use it where going on with a null makes no sense.
     */
    public static void requireNonNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(Object obj) {
        if (obj == null) {
            // The new exception only carries the stack into the log; the method returns and the
            // caller goes on with the null.
            Log.e(TAG, "unexpected null", new NullPointerException());
        }
    }

    public static void checkState(boolean state) {
        if (!state) {
            Log.e(TAG, "unexpected state", new IllegalStateException());
        }
    }

    public static void reportError(Exception e) {
        Log.e(TAG, "unexpected error", e);
    }
}

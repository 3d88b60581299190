package core.im.util;

import android.content.Context;

import app.util.VersionManager;

/**
 * Whether the app was set up far enough for the chat service to load its stored users: the user
 * has agreed to the privacy terms.
 */
public class SetupState {
    private static SetupState instance;
    private final Context context;

    private SetupState(Context context) {
        // Holds the application context, so the singleton keeps no Activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized SetupState getInstance(Context context) {
        if (instance == null) {
            instance = new SetupState(context);
        }
        return instance;
    }

    public boolean isInitialized() {
        // Read on every call and never cached, so agreeing later takes effect at once.
        return VersionManager.getInstance(context).isAgreed();
    }
}

package com.alipay.euler.andfix.patch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for AndFix's com.alipay.euler.andfix.patch.PatchManager (Alipay's hot-patch engine, a
 * native library not served on Maven Central). Plain: it keeps the app version the patches were
 * recorded for and loads no patches, since no patch engine runs here.
 */
public class PatchManager {
    private static final String PREFS = "_andfix_";
    private static final String KEY_VERSION = "version";

    private final Context context;

    public PatchManager(Context context) {
        this.context = context;
    }

    /**
     * Records appVersion; returns true when it differs from the version recorded before, that is
     * when the stored patches belong to another version.
     */
    public boolean init(String appVersion) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String last = sp.getString(KEY_VERSION, null);
        sp.edit().putString(KEY_VERSION, appVersion).apply();
        return last != null && !last.equals(appVersion);
    }

    /** No patch engine here: nothing is loaded. */
    public void loadPatch() {
    }
}

package com.alipay.euler.andfix.patch;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for AndFix's com.alipay.euler.andfix.patch.PatchManager (Alipay's hot-patch engine, a
 * native library not served on Maven Central). As AndFix does, it keeps the patches it is given in
 * its own folder (files/apatch) for the app version they were recorded for, and drops them when the
 * version changes; no patch engine runs here, so loading applies nothing.
 */
public class PatchManager {
    private static final String PREFS = "_andfix_";
    private static final String KEY_VERSION = "version";
    private static final String DIR = "apatch";

    private final Context context;
    private final File patchDir;

    public PatchManager(Context context) {
        this.context = context;
        this.patchDir = new File(context.getFilesDir(), DIR);
    }

    /**
     * Records appVersion; returns true when it differs from the version recorded before, that is
     * when the stored patches belong to another version (they are removed then).
     */
    public boolean init(String appVersion) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String last = sp.getString(KEY_VERSION, null);
        sp.edit().putString(KEY_VERSION, appVersion).apply();
        // A first run with no recorded version counts as unchanged and keeps the folder. AndFix
        // clears its patches whenever the stored version is missing or differs.
        boolean changed = last != null && !last.equals(appVersion);
        if (changed) {
            removeAllPatch();
        }
        return changed;
    }

    /** No patch engine here: the stored patches are loaded into nothing. */
    public void loadPatch() {
    }

    /** Copies the patch file into the patch folder (AndFix would load it at once). */
    public void addPatch(String path) throws IOException {
        File src = new File(path);
        if (!patchDir.exists() && !patchDir.mkdirs()) {
            throw new IOException("cannot create " + patchDir);
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(new File(patchDir, src.getName()))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Deletes every stored patch. */
    public void removeAllPatch() {
        File[] files = patchDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

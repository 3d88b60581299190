package org.wlf.filedownloader.base;

/**
 * Stand-in for FileDownloader's (org.wlf:FileDownloader, not on Maven Central) Log: debug lines go to
 * android.util.Log.
 */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}

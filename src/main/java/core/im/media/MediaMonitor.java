/*
 * Watches the external images collection of the media store and passes the path of each newly seen
 * screenshot to a single listener. The constructor registers the observer, so the first
 * getInstance call starts watching for the rest of the process. Each change re-reads the newest
 * image by date added. It reports that image only when its path differs from the last one reported
 * and contains one of the keywords. An optional foreground check can skip that work entirely.
 */
package core.im.media;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * 监听媒体库新增的图片，发现截图时通知（应用在前台时）
 */
public class MediaMonitor {
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screencapture", "截屏", "截图"};
    private static MediaMonitor instance;
    private final Context context;
    private ScreenshotListener listener;
    private ForegroundCheck foregroundCheck;
    private String lastPath;

    /**
     * The main looper handler makes onChange, and so every listener call, run on the main thread.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            onMediaChanged();
        }
    };

    private MediaMonitor(Context context) {
        // Prefers the application context, so the long-lived singleton does not keep the caller's
        // context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The true argument also delivers changes to individual image URIs below the collection
        // URI.
        this.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public static synchronized MediaMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new MediaMonitor(context);
        }
        return instance;
    }

    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    public void setForegroundCheck(ForegroundCheck foregroundCheck) {
        this.foregroundCheck = foregroundCheck;
    }

    void onMediaChanged() {
        // No query runs while no listener is set; a missing foreground check lets every change
        // through.
        if (listener == null || (foregroundCheck != null && !foregroundCheck.shouldRefresh())) {
            return;
        }
        String path = latestImagePath();
        // Comparing with lastPath keeps several change notifications for the same file from
        // reporting one screenshot more than once.
        if (path != null && !path.equals(lastPath) && isScreenshot(path)) {
            lastPath = path;
            listener.onScreenshot(path);
        }
    }

    private String latestImagePath() {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // The DATA column holds the file path; the result is null when the query gives no
            // cursor or no rows.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    static boolean isScreenshot(String path) {
        // Lowercasing with Locale.ROOT keeps matching independent of the device language, e.g.
        // ".../Screenshots/Screenshot_1.png" contains "screenshot"; the Chinese keywords are
        // unaffected by case.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    public interface ScreenshotListener {
        void onScreenshot(String path);
    }

    public interface ForegroundCheck {
        boolean shouldRefresh();
    }
}

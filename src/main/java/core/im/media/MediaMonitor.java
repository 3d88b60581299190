package core.im.media;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the device's image store and reports new screenshots to the listener, while the
 * foreground check allows it (the chat service disconnects its non-main sessions on a screenshot).
 */
public class MediaMonitor {
    public interface ScreenshotListener {
        void onScreenshot(String path);
    }

    public interface ForegroundCheck {
        boolean shouldRefresh();
    }

    private static MediaMonitor instance;
    private final Context context;
    private ScreenshotListener listener;
    private ForegroundCheck foregroundCheck;
    private String lastPath;

    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            onImagesChanged();
        }
    };

    private MediaMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MediaMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new MediaMonitor(context);
        }
        return instance;
    }

    /** Starts watching when a listener is set, and stops when it is cleared. */
    public synchronized void setListener(ScreenshotListener listener) {
        if (this.listener == null && listener != null) {
            context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        } else if (this.listener != null && listener == null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        this.listener = listener;
    }

    public void setForegroundCheck(ForegroundCheck foregroundCheck) {
        this.foregroundCheck = foregroundCheck;
    }

    private void onImagesChanged() {
        ScreenshotListener current = listener;
        if (current == null || (foregroundCheck != null && !foregroundCheck.shouldRefresh())) {
            return;
        }
        String path = latestImagePath();
        // A screenshot is told once, though the store reports each insert several times.
        if (path != null && !path.equals(lastPath) && path.toLowerCase().contains("screenshot")) {
            lastPath = path;
            current.onScreenshot(path);
        }
    }

    private String latestImagePath() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}

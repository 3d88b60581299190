/*
 * Grabs a frame from a local video with MediaMetadataRetriever and writes it to a file through
 * ImageUtils.
 */
package app.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

public class VideoThumbnailSaver {

    public static boolean saveVideoThumbnail(File videoFile, String savePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        // A missing video skips everything and returns false, since bitmap stays null.
        if (videoFile.exists()) {
            try {
                retriever.setDataSource(videoFile.getAbsolutePath());
                // With no time given, the retriever picks a representative frame itself.
                bitmap = retriever.getFrameAtTime();
                boolean hasSaved = ImageUtils.compressBitmapToStream(bitmap, new FileOutputStream(new
                        File(savePath)));

                if (!hasSaved) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // True only when a frame was read and the compression reported success; any exception has
        // already returned false.
        return bitmap != null ? true : false;
    }
}

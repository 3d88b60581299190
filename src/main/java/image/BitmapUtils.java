package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Decodes at a power-free integer sample size derived from the longer side, e.g. 4000x3000
     * with maxWidth 1000 gives inSampleSize 4. Square images are scaled by their width.
     */
    public static Bitmap decodeScaledBitmap(String realFilePath, float maxWidth, float maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 先只读取图片尺寸，再按较长的一边计算采样率
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(realFilePath, opts);
        opts.inJustDecodeBounds = false;

        int scale = 1;
        if (opts.outWidth >= opts.outHeight && opts.outWidth > maxWidth) {
            scale = (int) (opts.outWidth / maxWidth);
        } else if (opts.outWidth < opts.outHeight && opts.outHeight > maxHeight) {
            scale = (int) (opts.outHeight / maxHeight);
        }
        // A max larger than the image yields scale 0, so fall back to 1 (no subsampling).
        opts.inSampleSize = scale > 0 ? scale : 1;
        return BitmapFactory.decodeFile(realFilePath, opts);
    }

    /**
     * The stream is closed after writing; quality 100 keeps maximum JPEG quality.
     */
    public static void saveBitmapAsJpeg(Bitmap bitmap, String filePath) throws FileNotFoundException {
        FileOutputStream outStream = new FileOutputStream(filePath);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        } finally {
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}

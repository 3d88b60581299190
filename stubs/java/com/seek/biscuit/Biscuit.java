// Stand-in for the Biscuit image compressor (com.seek.biscuit, not served on Maven Central):
// compresses one picture with Bitmap.compress into the target folder and reports to the listener.
package com.seek.biscuit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Biscuit {
    private static final String TAG = "Biscuit";

    private final Builder builder;

    private Biscuit(Builder builder) {
        this.builder = builder;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void asyncCompress() {
        new Thread(this::compress, TAG).start();
    }

    private void compress() {
        File source = new File(builder.path);
        try {
            if (source.length() <= builder.ignoreLessThan * 1024) {
                builder.listener.onSuccess(new CompressResult(source.getAbsolutePath()));
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
            if (bitmap == null) {
                throw new IllegalArgumentException("not a picture: " + source);
            }
            String name = source.getName();
            Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            if (!builder.originalName) {
                name = System.currentTimeMillis() + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
            }
            File dir = new File(builder.targetDir);
            dir.mkdirs();
            File target = new File(dir, name);
            try (OutputStream out = new FileOutputStream(target)) {
                // This stub only re-encodes the picture at the given quality and keeps its pixel
                // size, whereas Biscuit also scales or samples the picture down before writing it.
                bitmap.compress(format, builder.quality, out);
            } finally {
                bitmap.recycle();
            }
            if (builder.loggingEnabled) {
                Log.d(TAG, source + " (" + source.length() + ") -> " + target + " (" + target.length() + ")");
            }
            builder.listener.onSuccess(new CompressResult(target.getAbsolutePath()));
        } catch (Exception e) {
            if (builder.loggingEnabled) {
                Log.e(TAG, "compress failed: " + source, e);
            }
            builder.listener.onError(source.getAbsolutePath());
        }
    }

    public static class Builder {
        private final Context context;
        private String path;
        private String targetDir;
        private boolean loggingEnabled;
        private boolean originalName;
        private long ignoreLessThan;
        private int quality = 66;
        private CompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder loggingEnabled(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        public Builder originalName(boolean originalName) {
            this.originalName = originalName;
            return this;
        }

        public Builder listener(CompressListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder targetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        /** Files at or under this size in kB are passed on uncompressed. */
        public Builder ignoreLessThan(long kiloBytes) {
            this.ignoreLessThan = kiloBytes;
            return this;
        }

        public Builder quality(int quality) {
            this.quality = quality;
            return this;
        }

        public Biscuit build() {
            if (targetDir == null) {
                targetDir = context.getCacheDir().getAbsolutePath();
            }
            return new Biscuit(this);
        }
    }
}

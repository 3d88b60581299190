/*
 * Loads URLs into ImageViews through Glide and clears Glide's memory cache. It is a lazily created
 * singleton and also the image picker library's loader. The picker's Activity-based entry points
 * forward to the Context-based methods. When both width and height are nonzero they fix the
 * requested size; otherwise the image is fit-centered.
 */
package imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.example.app.MainThreadExecutor;
import com.example.app.SyimApp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import log.Logger2;

import java.io.Serializable;

public class ImageLoader implements Serializable, com.lzy.imagepicker.loader.ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();
    private static ImageLoader instance;

    private ImageLoader() {
    }

    /**
     * Returns the one shared instance, creating it under the class lock. The second null check
     * stops two threads that both saw null from each creating one.
     */
    public static ImageLoader getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ImageLoader.class) {
            if (instance != null) {
                return instance;
            }
            instance = new ImageLoader();
            return instance;
        }
    }

    @Override
    public void clearMemoryCache() {
        // Clears Glide's memory cache by way of clearDiskCache. The application context is used
        // because this entry point takes none.
        this.clearDiskCache(SyimApp.getAppInstance());
    }

    public void clearDiskCache(final Context context) {
        try {
            // Glide clears its memory cache only on the main thread. Off it, the call is logged
            // and handed to MainThreadExecutor.runOnMain instead. Any exception is printed and
            // swallowed.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).clearMemory();
            } else {
                Logger2.warn(TAG, "只能在主线程清除缓存");
                MainThreadExecutor.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearMemory();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayImage(final Context context, final String url, ImageView imageView, int width, int height) {
        // Both sizes must be nonzero to use override. For example, 200 by 0 falls to the
        // fit-center branch.
        if (width != 0 && height != 0) {
            RequestBuilder<Drawable> builder = Glide.with(context)
                    .load(url);
            // 按照指定大小显示图片
            builder.override(width, height);
            builder.into(imageView);
        } else {
            Glide.with(context)
                    .load(url)
                    // 默认处理方式
                    .fitCenter()
                    .into(imageView);
        }
    }

    public void displayImageResized(final Context context, final String url, ImageView imageView, int width, int height) {
        // Takes the same steps as displayImage, and is what the picker's preview entry uses.
        if (width != 0 && height != 0) {
            RequestBuilder<Drawable> builder = Glide.with(context)
                    .load(url);
            // 按照指定大小显示图片
            builder.override(width, height);
            builder.into(imageView);
        } else {
            Glide.with(context)
                    .load(url)
                    // 默认处理方式
                    .fitCenter()
                    .into(imageView);
        }
    }

    @Override
    public void displayImagePreview(Activity activity, String url, ImageView imageView, int width, int height) {
        this.displayImageResized(activity, url, imageView, width, height);
    }

    @Override
    public void displayImage(Activity activity, String url, ImageView imageView, int width, int height) {
        this.displayImage((Context) activity, url, imageView, width, height);
    }
}

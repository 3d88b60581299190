package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * How the picker draws pictures; the app supplies the implementation (imageloader.ImageLoader).
 */
public interface ImageLoader extends Serializable {

    /**
     * Because the interface extends Serializable, implementations and every non-transient field
     * they hold must be serializable.
     */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}

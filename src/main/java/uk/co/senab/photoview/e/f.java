/*
 * Picks a gesture detector by platform level: the single-pointer base class below Eclair, the
 * pointer-tracking subclass b from Eclair until before Froyo, and FroyoGestureDetector from Froyo
 * on. It attaches the listener before returning, so callers get a ready detector.
 */
package uk.co.senab.photoview.e;

import android.content.Context;
import android.os.Build;

import uk.co.senab.photoview.gestures.FroyoGestureDetector;
import uk.co.senab.photoview.gestures.GestureDetector;
import uk.co.senab.photoview.gestures.OnGestureListener;

/**
 *
 * 工厂方法
 */
public final class f {

    public static GestureDetector a(Context context,
                                          final OnGestureListener listener) {
        GestureDetector mGestureDetector;

        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            mGestureDetector = new CupcakeGestureDetector(context);
        } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
            mGestureDetector = new b(context);
        } else {
            mGestureDetector = new FroyoGestureDetector(context);
        }

        mGestureDetector.setOnGestureListener(listener);

        return mGestureDetector;
    }
}

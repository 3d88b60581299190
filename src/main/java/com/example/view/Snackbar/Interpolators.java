package com.example.view.Snackbar;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * <p/>
 * Holds a reusable interpolator
 *
 */
class Interpolators {

    /**
     * Created once when the class loads and shared by every user of this field.
     */
    static final Interpolator interpolator;

    static {
        new LinearInterpolator();
        interpolator = new a.e.a.a.b();
        new a.e.a.a.a_2();
        new a.e.a.a.c();
        new DecelerateInterpolator();
    }
}

/*
 * Keeps one shared fast-out-slow-in animation interpolator in a package-visible static field,
 * which the static initializer builds once when the class is first loaded.
 */
package com.example.view.Snackbar;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * <p/>
 * Holds a reusable interpolator
 *
 */
class Interpolators {

    /**
     * Assigned only in the static initializer, so it never changes after the class is loaded.
     */
    static final Interpolator interpolator;

    static {
        new LinearInterpolator();
        interpolator = new FastOutSlowInInterpolator();
        new FastOutLinearInInterpolator();
        new LinearOutSlowInInterpolator();
        new DecelerateInterpolator();
    }
}

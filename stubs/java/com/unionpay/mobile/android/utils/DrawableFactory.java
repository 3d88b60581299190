package com.unionpay.mobile.android.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UnionPay payment SDK's drawable builder (not served), called by
 * com.unionpay.drawables.DrawableCache. It builds the drawables with the platform classes: the
 * given layers stacked, a gradient over the given stops, a solid colour with rounded corners.
 */
public final class DrawableFactory {

    public static Drawable createLayeredDrawable(Drawable first, Drawable second, Drawable third, Drawable fourth) {
        List<Drawable> layers = new ArrayList<>();
        for (Drawable d : new Drawable[] {first, second, third, fourth}) {
            if (d != null) {
                layers.add(d);
            }
        }
        return new LayerDrawable(layers.toArray(new Drawable[0]));
    }

    /** The SDK's meaning of type is not known: -1 is drawn top to bottom, any other left to right. */
    public static Drawable createGradientDrawable(int type, int[] colors, float[] stops,
            float left, float top, float right, float bottom) {
        GradientDrawable gradient = new GradientDrawable(type < 0
                ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.LEFT_RIGHT, null);
        gradient.setColors(colors, stops);
        return new InsetDrawable(gradient, (int) left, (int) top, (int) right, (int) bottom);
    }

    /** A radius below 0 means square corners; the stroke width is not drawn by this stand-in. */
    public static Drawable createColorDrawable(int color, int radius, float strokeWidth) {
        if (radius < 0) {
            return new ColorDrawable(color);
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }
}

package com.galrivex.vavbase.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Status bar and navigation bar: whether the call screen shows them and how tall they are, so the
 * floating video tile stays out of them.
 */
public class DisplayUtil {

    public static boolean isStatusBarShown(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        // The status bar counts as shown unless the window has FLAG_FULLSCREEN. System UI
        // visibility flags are not checked here.
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top is 0 before the window is laid out or while the bar is hidden. In that case
        // the framework's dimension is used instead.
        if (frame.top > 0) {
            return frame.top;
        }
        return dimenOfAndroid(activity, "status_bar_height");
    }

    /**
     * True when the window is narrower than the screen below it by a navigation bar: the real
     * screen height exceeds the height the window can use.
     */
    public static boolean isNavBarShown(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A navigation bar hidden through the system UI flag counts as not shown.
        if ((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
            return false;
        }
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // Width is compared as well, because in landscape the bar can sit at the side.
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    public static int getNavigationHeight(Context context) {
        return dimenOfAndroid(context, "navigation_bar_height");
    }

    private static int dimenOfAndroid(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // An identifier of 0 means the framework has no such dimension, so 0 px is returned.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}

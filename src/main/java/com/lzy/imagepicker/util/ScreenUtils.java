package com.lzy.imagepicker.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes for the picker's grid and preview.
 */
public class ScreenUtils {
    /** Columns of the picture grid. */
    private static final int COLUMNS = 4;
    /** Gap between grid cells, in dp. */
    private static final int SPACE_DP = 2;

    public static DisplayMetrics getScreenMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** Width of one cell of the picture grid, in pixels. */
    public static int getImageItemWidth(Activity activity) {
        DisplayMetrics dm = getScreenMetrics(activity);
        // The gap is truncated to whole pixels.
        int space = (int) (SPACE_DP * dm.density);
        // For example, 1080 px wide at density 3 gives a gap of 6, so (1080 - 18) / 4 = 265 px.
        return (dm.widthPixels - space * (COLUMNS - 1)) / COLUMNS;
    }
}

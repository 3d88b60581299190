/*
 * Pairs each prompt kind with a drawable resource for its icon and a color resource for the bar
 * background, read through getIcon and getColor.
 */
package com.example.view.Snackbar;

import com.ljs.sxt.R;

/**
 * snackbar 提示
 */
public enum SnackbarStyle {
    /**
     * 错误的提示
     */
    ERROR(R.drawable.common_bounced_icon_error, R.color.prompt_error),
    /**
     * 警告的提示
     */
    WARNING(R.drawable.common_bounced_icon_warning, R.color.prompt_warning),
    /**
     * 成功的提示
     */
    SUCCESS(R.drawable.common_bounced_icon_successful, R.color.prompt_success);
    private int colorRes;
    private int iconRes;

    /**
     * The icon comes first and the color second, matching the order of the constant declarations
     * above.
     */
    SnackbarStyle(int icon, int color) {
        this.iconRes = icon;
        this.colorRes = color;
    }

    public int getColor() {
        return colorRes;
    }

    public int getIcon() {
        return iconRes;
    }
}

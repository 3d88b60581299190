/*
 * Finds the title bar's views by id inside a given view and fills them from ActivityConfig.
 * bindViews must succeed before updateAll or updateRight are called; unbindViews drops every view
 * reference. A click on the back icon or back text goes to the config's back handling. A click on
 * the right text or right icon goes to onConfirm.
 */
package com.example.base;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ljs.sxt.R;

/**
 * 通用标题栏：左侧返回、居中标题、右侧文字或图标，内容取自 {@link ActivityConfig}
 */
public class DefaultTitleHolder implements View.OnClickListener {
    private final ActivityConfig config;
    private View titleView;
    public ImageView imageBack;
    public TextView textBack;
    public TextView textCenter;
    public TextView textRight;
    public ImageView imageRight;

    public DefaultTitleHolder(ActivityConfig config) {
        this.config = config;
    }

    /**
     * Returns false, without setting any click listeners, when the view is null or has no
     * title_center. Once title_center is found, the other four ids must also exist, because their
     * listeners are set without null checks.
     */
    public boolean bindViews(View view) {
        if (view == null) {
            return false;
        }
        titleView = view;
        imageBack = view.findViewById(R.id.title_back);
        textBack = view.findViewById(R.id.title_back_text);
        textCenter = view.findViewById(R.id.title_center);
        textRight = view.findViewById(R.id.title_right_text);
        imageRight = view.findViewById(R.id.title_right_image);
        if (textCenter == null) {
            return false;
        }
        imageBack.setOnClickListener(this);
        textBack.setOnClickListener(this);
        textRight.setOnClickListener(this);
        imageRight.setOnClickListener(this);
        return true;
    }

    public void updateAll() {
        int color = config.getTitleBarBackgroundColor();
        // A color of 0 keeps the layout's own background.
        if (color != 0) {
            titleView.setBackgroundColor(color);
        }
        textCenter.setText(config.getTitleText());
        boolean back = config.shouldShowBackButton();
        imageBack.setVisibility(back ? View.VISIBLE : View.GONE);
        // A resource of 0 keeps the icon from the layout.
        if (config.getBackIconRes() != 0) {
            imageBack.setImageResource(config.getBackIconRes());
        }
        textBack.setText(config.getTitleBarSubtitle());
        // The back text shows only when the back button shows and the left action type is 1.
        textBack.setVisibility(back && config.getLeftActionType() == 1 ? View.VISIBLE : View.GONE);
        // Mode 3 hides both right views when the config marks the right view invisible. Otherwise
        // the config's count chooses the mode.
        updateRight(config.isRightViewVisible() ? config.getRightActionCount() : 3);
    }

    /**
     * @param mode 0 文字与图标，1 图标，2 文字，3 隐藏
     */
    public void updateRight(int mode) {
        String text = config.getConfirmText();
        int icon = config.getRightIconRes();
        // A view shows only if the mode allows it and it has content. Example: mode 0 with empty
        // text and an icon set shows the icon only.
        boolean showText = (mode == 0 || mode == 2) && !TextUtils.isEmpty(text);
        boolean showIcon = (mode == 0 || mode == 1) && icon != 0;
        textRight.setText(text);
        textRight.setVisibility(showText ? View.VISIBLE : View.GONE);
        // The drawable changes only when the icon is shown, so a hidden icon keeps its old image.
        if (showIcon) {
            imageRight.setImageResource(icon);
        }
        imageRight.setVisibility(showIcon ? View.VISIBLE : View.GONE);
    }

    public void unbindViews() {
        titleView = null;
        imageBack = null;
        textBack = null;
        textCenter = null;
        textRight = null;
        imageRight = null;
    }

    @Override
    public void onClick(View v) {
        // Both back views always call onBackNavigation, and also call onNavigationClick when the
        // config has back enabled. Any other bound view goes to onConfirm.
        if (v == imageBack || v == textBack) {
            config.onBackNavigation();
            if (config.isBackEnabled()) {
                config.onNavigationClick();
            }
        } else {
            config.onConfirm();
        }
    }
}

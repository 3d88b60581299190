/*
 * Builds a transient message bar on top of the material BaseTransientBottomBar, which handles
 * showing, hiding and animation. make walks up from a given view to find a host container,
 * inflates the top-snackbar content layout, and sets text and duration. The setters then change
 * the message TextView, its left icon, the background color and the layout params, each returning
 * this for chaining. setStyle maps a SnackbarStyle onto setBarColor and setIconScaled.
 */
package com.example.view.Snackbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ljs.sxt.R;

/**
 * 顶部显示的提示
 */
public final class TopSnackBar extends BaseTransientBottomBar<TopSnackBar> {

    /**
     * 带自定义容器
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static final class SnackBarLayout extends BaseTransientBottomBar.SnackbarBaseLayout {

        public SnackBarLayout(Context context) {
            super(context);
        }

        public SnackBarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * After the normal measure, each child whose width is MATCH_PARENT is measured again at
         * exactly the width inside the padding, keeping its height. For example, a width of 1080
         * with 16 px padding on each side gives 1048.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int childCount = getChildCount();
            int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    child.measure(View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                }
            }
        }
    }


    /**
     * A typed callback class accepted by the single-slot setCallback.
     */
    public static class TopSnackBarCallback extends BaseCallback<TopSnackBar> {
    }

    /**
     * Remembers the callback from setCallback so that it can be removed when another one replaces
     * it.
     */
    @Nullable
    private BaseCallback<TopSnackBar> callback;

    private TopSnackBar(ViewGroup parent, View content, com.google.android.material.snackbar.ContentViewCallback contentViewCallback, int duration) {
        super(parent, content, contentViewCallback);
    }

    /**
     * 获取传入View的父组件，如果没有则返回
     */
    private static ViewGroup findSuitableParent(View view) {
        // Climbs the parents: it returns the first CoordinatorLayout or the android content frame.
        // Otherwise it keeps overwriting fallback with each other FrameLayout, so the highest one
        // found wins, or null if there is none.
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                } else {
                    fallback = (ViewGroup) view;
                }
            }

            // Guards against a null starting view and stops at a parent that is not a View.
            if (view != null) {
                final ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);

        return fallback;
    }

    @NonNull
    public static TopSnackBar make(@NonNull View view, @NonNull CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            // Throws when the hierarchy has no CoordinatorLayout or FrameLayout at all.
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without attaching, so the bar is not added to the parent here.
        SnackbarContentLayout layout = (SnackbarContentLayout) inflater.inflate(R.layout.design_layout_top_snackbar_include, parent, false);
        // The inflated layout serves as both the content view and the content animation callback.
        TopSnackBar topSnackBar = new TopSnackBar(parent, layout, layout, 0);
        topSnackBar.setText(text);
        topSnackBar.setDuration(duration);
        return topSnackBar;
    }

    /**
     * 设置样式
     */
    public TopSnackBar setStyle(SnackbarStyle style) {
        // Each style sets its background color and its icon at intrinsic size, because 0 by 0
        // takes the setIcon path; a null style leaves the bar unchanged.
        if (style == SnackbarStyle.SUCCESS) {
            setBarColor(this.getContext().getResources().getColor(SnackbarStyle.SUCCESS.getColor()));
            setIconScaled(SnackbarStyle.SUCCESS.getIcon(), 0, 0);
        } else if (style == SnackbarStyle.ERROR) {
            setBarColor(this.getContext().getResources().getColor(SnackbarStyle.ERROR.getColor()));
            setIconScaled(SnackbarStyle.ERROR.getIcon(), 0, 0);
        } else if (style == SnackbarStyle.WARNING) {
            setBarColor(this.getContext().getResources().getColor(SnackbarStyle.WARNING.getColor()));
            setIconScaled(SnackbarStyle.WARNING.getIcon(), 0, 0);
        }
        return this;
    }

    @NonNull
    public TopSnackBar setText(@NonNull CharSequence message) {
        // view is the base class's outer layout, and child 0 is the inflated SnackbarContentLayout
        // holding the message TextView.
        final SnackbarContentLayout contentLayout = (SnackbarContentLayout) this.view.getChildAt(0);
        final TextView tv = contentLayout.getMessageView();
        tv.setText(message);
        return this;
    }

    private TextView getMessageView() {
        return ((SnackbarContentLayout) this.view.getChildAt(0)).getMessageView();
    }

    public TopSnackBar setIcon(int resId) {
        TextView tv = this.getMessageView();
        // Puts the drawable on the left of the text at its intrinsic bounds, replacing any earlier
        // compound drawables.
        tv.setCompoundDrawablesWithIntrinsicBounds(this.getContext().getResources().getDrawable(resId), null, null, null);
        return this;
    }

    public TopSnackBar setIconScaled(int resId, int width, int height) {
        TextView tv = this.getMessageView();
        // Scaling is used only when at least one size is positive. It needs a BitmapDrawable, and
        // a pair such as 48 by 0 reaches createScaledBitmap, which rejects a non-positive size.
        if (width <= 0 && height <= 0) {
            setIcon(resId);
        } else {
            Bitmap bitmap = ((BitmapDrawable) this.getContext().getResources().getDrawable(resId)).getBitmap();
            Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true);
            BitmapDrawable drawable = new BitmapDrawable(result);
            tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        return this;
    }

    /**
     * 设置整个SnackBar的颜色
     */
    public TopSnackBar setBarColor(int color) {
        // Colors the outer layout, replacing its current background drawable.
        this.view.setBackgroundColor(color);
        return this;
    }

    /**
     * 设置回调，此监听只能同时监听一个
     * 已过期，建议使用addCallback
     */
    @Deprecated
    @NonNull
    public TopSnackBar setCallback(TopSnackBarCallback callback) {
        // Replaces only the callback set through this method; callbacks added with addCallback
        // stay registered.
        if (this.callback != null) {
            this.removeCallback(this.callback);
        }
        if (callback != null) {
            this.addCallback(callback);
        }
        this.callback = callback;
        return this;
    }

    public TopSnackBar setTopMargin(int topMargin) {
        // Changes the existing params in place, so the new margin applies at the next layout pass;
        // params without margins are left untouched.
        ViewGroup.LayoutParams params = getView().getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
        }
        return this;
    }

    /**
     * 设置容器高度
     */
    public TopSnackBar setHeight(int aHeight) {
        // Relies on the view already having layout params, such as after make has built it.
        ViewGroup.LayoutParams layoutParams = this.getView().getLayoutParams();
        layoutParams.height = aHeight;
        this.getView().setLayoutParams(layoutParams);
        this.getView().requestLayout();
        return this;
    }

}

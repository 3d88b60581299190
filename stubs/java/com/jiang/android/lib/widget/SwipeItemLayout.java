package com.jiang.android.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Stand-in for the swipe-menu row of com.jiang.android.lib (not on Maven Central): the second child (the
 * content) is dragged left to show the first child (the menu) behind it at the right edge; it settles open
 * or closed and tells its delegate.
 */
public class SwipeItemLayout extends FrameLayout {
    private final ViewDragHelper dragHelper;
    private SwipeListener delegate;
    private int contentLeft;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                return child == content();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                return Math.max(-menuWidth(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return menuWidth();
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                if (delegate != null) {
                    delegate.onSwipeLayoutStartDrag(SwipeItemLayout.this);
                }
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                contentLeft = left;
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                boolean open = xvel < 0 || (xvel == 0 && contentLeft < -menuWidth() / 2);
                settle(open);
            }
        });
    }

    public void setDelegate(SwipeListener delegate) {
        this.delegate = delegate;
    }

    public void close() {
        settle(false);
    }

    private View menu() {
        return getChildAt(0);
    }

    private View content() {
        return getChildAt(1);
    }

    /** How far the content moves: the width of what the menu holds. */
    private int menuWidth() {
        View menu = menu();
        if (menu instanceof android.view.ViewGroup && ((android.view.ViewGroup) menu).getChildCount() > 0) {
            return ((android.view.ViewGroup) menu).getChildAt(0).getMeasuredWidth();
        }
        return 0;
    }

    private void settle(boolean open) {
        View content = content();
        if (content == null) {
            return;
        }
        int target = open ? -menuWidth() : 0;
        if (dragHelper.smoothSlideViewTo(content, target, content.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            contentLeft = target;
            requestLayout();
        }
        if (delegate != null) {
            if (open) {
                delegate.onSwipeLayoutOpened(this);
            } else {
                delegate.onSwipeLayoutClosed(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = menu();
        View content = content();
        if (menu != null && content != null) {
            int width = right - left;
            menu.layout(width - menuWidth(), 0, width - menuWidth() + menu.getMeasuredWidth(), menu.getMeasuredHeight());
            content.layout(contentLeft, 0, contentLeft + content.getMeasuredWidth(), content.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public interface SwipeListener {
        void onSwipeLayoutClosed(SwipeItemLayout swipeItemLayout);

        void onSwipeLayoutOpened(SwipeItemLayout swipeItemLayout);

        void onSwipeLayoutStartDrag(SwipeItemLayout swipeItemLayout);
    }
}

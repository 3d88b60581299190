package com.example.view.ViewPage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose shown page can be dragged away to close the screen (see ScaleViewPager). It keeps
 * the page under the finger, the screen height, the paging state and the fling speed.
 */
public class BaseAnimCloseViewPager extends ViewPager {

    public interface IAnimClose {
        /** The page was released and went back to its place. */
        void onRelease();

        /** The page was dragged far or fast enough: close the screen. */
        void onClose(View view);
    }

    /** The page now on screen. */
    protected View currentShowView;
    /**
     * The display height in pixels, read once in the constructor.
     */
    protected float screenHeight;
    /** The ViewPager scroll state (1 = the user is paging). */
    protected int currentStatus;
    protected IAnimClose animCloseListener;
    private VelocityTracker velocityTracker;

    public BaseAnimCloseViewPager(Context context) {
        this(context, null);
    }

    public BaseAnimCloseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        setBackgroundColor(Color.BLACK);
        // This keeps currentStatus in step with the pager's scroll state, so subclasses can tell
        // paging apart from a drag.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                currentStatus = state;
            }
        });
    }

    public void setAnimCloseListener(IAnimClose animCloseListener) {
        this.animCloseListener = animCloseListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The shown page is looked up on each new touch, before the pager decides whether to
            // intercept the gesture.
            currentShowView = findShownPage();
        }
        return super.onInterceptTouchEvent(ev);
    }

    private View findShownPage() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The shown page is the child whose left edge equals the current scroll. While the
            // pager is between pages, no child matches and the page found earlier is kept.
            if (child.getLeft() == getScrollX()) {
                return child;
            }
        }
        return currentShowView;
    }

    protected void trackVelocity(MotionEvent ev) {
        // The tracker is obtained lazily and recycled in computeVelocity, so each gesture starts
        // with a fresh one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /** Vertical speed of the last movement, pixels per second; 0 when none was tracked. */
    protected float computeVelocity() {
        if (velocityTracker == null) {
            return 0;
        }
        // A unit of 1000 gives pixels per second. Positive values mean downward.
        velocityTracker.computeCurrentVelocity(1000);
        float velocity = velocityTracker.getYVelocity();
        // The tracker is recycled after one reading, so a second call with no new tracked movement
        // returns 0.
        velocityTracker.recycle();
        velocityTracker = null;
        return velocity;
    }

    /** Fades the black background behind the pages (alpha 0..1). */
    protected void setupBackground(float alpha) {
        alpha = Math.max(0f, Math.min(alpha, 1f));
        // For example, alpha 0.5 gives (int) 127.5 = 127.
        setBackgroundColor(Color.argb((int) (alpha * 255), 0, 0, 0));
    }
}

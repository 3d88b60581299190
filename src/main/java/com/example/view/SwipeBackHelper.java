/*
 * The host passes touch events to handleTouchEvent, which decides when a mostly vertical drag
 * begins. While the drag runs, the sliding view follows the finger, shrinks, and fades the content
 * background. On release past closeThreshold the activity closes, either through the callback or
 * after a short slide-out. Otherwise restoreView animates the view back to rest. When the
 * callback's canDrag returns true, no drag is tracked and only the long-press timer runs. Presses
 * in the status-bar band or the bottom band are consumed and ignored.
 */
package com.example.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import java.lang.reflect.Method;

import com.ljs.sxt.R;

/**
 * Drag-to-dismiss helper: moves and scales a view while it is dragged vertically
 * and closes the activity once the drag passes a threshold.
 */
public class SwipeBackHelper {


    /**
     * Set once a move qualifies as a drag. Cleared on release, cancel, a second finger or a
     * pointer change.
     */
    private boolean dragging;

    private Context context;
    private View contentView;
    private View slidingView;
    private SwipeCallback swipeListener;
    private PressStateListener pressListener;

    private LongPressTask longPressTask;

    private ViewConfiguration viewConfiguration;


    /**
     * A drag must end below this many pixels of downward offset to close. The value also enters
     * the translation correction applied while the view is scaled.
     */
    private int closeThreshold = 500;
    /**
     * Read only by isInEdgeZone to mark the bands where presses are ignored.
     */
    private int statusBarHeight;
    private int screenHeight;

    /**
     * Base offsets added to the finger's travel. The restore animation writes its current position
     * here, and resetDragState sets them to zero.
     */
    private float startOffsetY;
    private float startOffsetX;
    /**
     * Current displacement of the sliding view from rest, in raw screen pixels; positive Y is
     * downward.
     */
    private float dragOffsetY;
    private float dragOffsetX;
    /**
     * Lower bound for the view's scale. Background alpha and reported progress use the unclamped
     * value.
     */
    private float minScale = 0.4f;

    /**
     * A value of -1 means no press is being tracked. View coordinates feed the slop test. Raw
     * screen coordinates, which the view's translation does not affect, feed the offsets.
     */
    private float downY = -1f;
    private float rawDownY = -1f;

    private float downX = -1f;
    private float rawDownX = -1f;

    private int activePointerId;
    /**
     * True while the restore animation runs. It blocks a second restore and gates the update and
     * end handlers.
     */
    private boolean restoring = false;

    /**
     * When true, a release past the threshold only calls onClose(true). When false, the helper
     * slides the view out and finishes the activity itself.
     */
    private boolean finishOnRelease = false;
    private boolean debugEnabled = false;
    /**
     * pending means a press is being timed for a long press. triggered means the long press has
     * already been reported.
     */
    private boolean longPressPending = false;
    private boolean longPressTriggered = false;

    public interface SwipeCallback {
        void onDragStart();

        boolean canDrag();

        void onDragProgress(float progress);

        void onRestore();

        void onClose(boolean finish);
    }

    public interface PressStateListener {
        void onPressStateChanged(View view, boolean pressed);
    }

    /**
     * Status bar and screen heights are read only once, here.
     */
    public SwipeBackHelper(Context context) {
        this.context = context;
        viewConfiguration = ViewConfiguration.get(context);
        statusBarHeight = getStatusBarHeight(context);
        screenHeight = getScreenHeight(context);
    }

    public void setSwipeListener(SwipeCallback l) {
        swipeListener = l;
    }

    /**
     * handleTouchEvent ignores every event and returns false until both views are set.
     */
    public void setViews(View content, View swipeView) {
        contentView = content;
        slidingView = swipeView;
    }

    public void setCloseThreshold(int threshold) {
        closeThreshold = threshold;
    }

    public void setFinishOnRelease(boolean finish) {
        finishOnRelease = finish;
    }

    /**
     * 释放后关闭页面
     */
    public void animateOutAndFinish(float velocityY) {
        ValueAnimator scaleAnimator;
        // Direction follows the sign of the argument. The only call site passes the offset after
        // it passed closeThreshold, so with the default threshold the view slides down by its own
        // height.
        if (velocityY > 0) {
            scaleAnimator = ValueAnimator.ofFloat(dragOffsetY, slidingView.getHeight());
        } else {
            scaleAnimator = ValueAnimator.ofFloat(dragOffsetY, -slidingView.getHeight());
        }
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onFinishAnimationUpdate(animation);
            }
        });
        scaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onClose(false) tells the callback that the helper is finishing the activity
                // itself. context must be an Activity, or the casts below throw.
                if (swipeListener != null) {
                    swipeListener.onClose(false);
                }
                ((Activity) context).finish();
                // 移除默认的Activity关闭动画
                ((Activity) context).overridePendingTransition(R.anim.dchlib_anim_empty, R.anim.dchlib_anim_alpha_out_long_time);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        scaleAnimator.setDuration(100);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.start();
    }

    /**
     * Calls Display.getRealMetrics through reflection to get the full display height. If that
     * fails, the exception is printed and the result stays 0, which makes isInEdgeZone true for
     * every press.
     */
    public int getScreenHeight(Context context) {
        WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowService.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, outMetrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outMetrics.heightPixels;
    }

    /**
     * Returns true when the gesture consumes the event and false to let the host handle it
     * normally.
     */
    public boolean handleTouchEvent(MotionEvent ev) {
        if (contentView == null || slidingView == null) {
            return false;
        }
        // A second finger ends the gesture. An active drag springs back and the event is consumed;
        // otherwise the state and long-press timer are dropped and the event passes on.
        if (ev.getPointerCount() > 1) {
            if (dragging) {
                dragging = false;
                restoreView();
                return true;
            } else {
                resetDragState(ev);
                cancelLongPressTimer();
                return false;
            }
        }
        // When canDrag returns true, only the long-press timer is driven, and the event always
        // passes on.
        if (swipeListener != null && swipeListener.canDrag()) {
            logDebug("action dispatch--->");
            if (pressListener != null) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    longPressPending = true;
                    scheduleLongPress();
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    endLongPress();
                } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    cancelLongPressTimer();
                }
            }
            dragging = false;
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            logDebug("action down--->");
            resetDragState(ev);
            downY = ev.getY();
            downX = ev.getX();
            rawDownY = ev.getRawY();
            rawDownX = ev.getRawX();
            // Presses that start in an edge band are consumed before the long-press timer or
            // pointer id is set.
            if (isInEdgeZone()) {
                return true;
            }
            longPressPending = true;
            scheduleLongPress();
            activePointerId = ev.getPointerId(0);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            logDebug("action move--->" + dragging+"---"+rawDownY+"---"+isInEdgeZone());
            if (isInEdgeZone()) {
                return true;
            }
            if (rawDownY == -1f) {
                return true;
            }
            // If the first pointer differs from the one seen at ACTION_DOWN, the gesture ends and
            // an active drag springs back.
            if (activePointerId != ev.getPointerId(0)) {
                if (dragging) {
                    restoreView();
                }
                resetDragState(ev);
                return true;
            }
            float curY = ev.getY();
            float curX = ev.getX();
            // A drag starts only when vertical travel exceeds twice the touch slop and is over 1.5
            // times the horizontal travel. With a slop of 8, moving 20 down and 10 across starts
            // it (20 > 16, 20 > 15); moving 20 down and 14 across does not (21 > 20). After that,
            // every move is handled.
            if (dragging ||
                    (Math.abs(curY - downY) > 2 * viewConfiguration.getScaledTouchSlop()
                            && (Math.abs(curY - downY)) > Math.abs(curX - downX) * 1.5)) {
                downY = curY;
                downX = curX;
                logDebug("action move---> start close");
                cancelLongPressTimer();
                float curRawY = ev.getRawY();
                float curRawX = ev.getRawX();
                if (!dragging) {
                    dragging = true;

                    if (swipeListener != null) {
                        swipeListener.onDragStart();
                    }
                }

                // Offsets come from raw travel since the press, added to the base offsets.
                dragOffsetY = curRawY - rawDownY + startOffsetY;
                dragOffsetX = curRawX - rawDownX + startOffsetX;
                float scale;
                // Progress is 1 minus the vertical offset as a fraction of the view height,
                // clamped to 0..1. A 300 px offset on a 1200 px view gives 0.75, which sets alpha
                // 191. mutate keeps the alpha change from reaching other drawables that share the
                // background's state.
                scale = 1 - Math.abs(dragOffsetY / slidingView.getHeight());
                // 进度
                scale = scale > 1 ? 1 : (scale < 0 ? 0 : scale);
                contentView.getBackground().mutate().setAlpha((int) (255 * scale));
                if (swipeListener != null) {
                    swipeListener.onDragProgress(scale);
                }
                scale = scale < minScale ? minScale : scale;
                // The translation is pulled toward the center by half of (height minus threshold)
                // times the shrink. With height 1200, threshold 500, scale 0.75 and offset 300,
                // this gives 300 − 700 × 0.25 / 2 = 212.5. An upward offset adds the same amount
                // instead.
                if (dragOffsetY > 0) {
                    slidingView.setTranslationY(dragOffsetY - (slidingView.getHeight() - closeThreshold) * (1 - scale) / 2);
                } else {
                    slidingView.setTranslationY(dragOffsetY + (slidingView.getHeight() - closeThreshold) * (1 - scale) / 2);
                }
                slidingView.setTranslationX(dragOffsetX);
                slidingView.setScaleX(scale);
                slidingView.setScaleY(scale);
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            logDebug("action up--->" + dragging);
            if (isInEdgeZone()) {
                return true;
            }
            // Clearing rawDownY marks the press as finished.
            rawDownY = -1f;
            endLongPress();
            if (dragging) {
                // With a non-negative threshold, only a downward offset past it closes. An upward
                // drag of any length springs back.
                if (dragOffsetY > closeThreshold) {
                    if (finishOnRelease) {
                        if (swipeListener != null) {
                            swipeListener.onClose(true);
                        }
                    } else {
                        animateOutAndFinish(dragOffsetY);
                    }
                } else {
                    //关闭失败  回退
                    restoreView();
                }
                dragging = false;
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            cancelLongPressTimer();
            rawDownY = -1f;
            if (dragging) {
                restoreView();
                dragging = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same geometry as the move handler but leaves the background alpha and progress
     * callback alone. Both animations use it to place the view for their animated offset.
     */
    private void applyDragTransform(float offsetX, float offsetY) {
        float scale = 1 - Math.abs(offsetY / slidingView.getHeight());
        scale = scale < minScale ? minScale : scale;
        if (offsetY > 0) {
            slidingView.setTranslationY(offsetY - (slidingView.getHeight() - closeThreshold) * (1 - scale) / 2);
        } else {
            slidingView.setTranslationY(offsetY + (slidingView.getHeight() - closeThreshold) * (1 - scale) / 2);
        }
        slidingView.setTranslationX(offsetX);
        slidingView.setScaleX(scale);
        slidingView.setScaleY(scale);
    }

    /**
     * Runs after the long-press timeout. It reports pressed only if the press is still pending,
     * and marks it triggered so the release reports nothing more.
     */
    private final class LongPressTask implements Runnable {
        @Override
        public void run() {
            if (longPressPending && pressListener != null) {
                pressListener.onPressStateChanged(slidingView, true);
                longPressTriggered = true;
            }
        }
    }

    /**
     * One task instance is reused, so removeCallbacks with it also removes any earlier post.
     */
    private void scheduleLongPress() {
        longPressTriggered = false;
        if (longPressTask == null) {
            longPressTask = new LongPressTask();
        }
        contentView.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * A release before the timeout removes the timer and reports the released state. After the
     * timeout fires, the release reports nothing.
     */
    private void endLongPress() {
        if (longPressPending) {
            if (!longPressTriggered) {
                contentView.removeCallbacks(longPressTask);
                if (pressListener != null) {
                    pressListener.onPressStateChanged(slidingView, false);
                }
            }
            longPressPending = false;
        }
    }

    /**
     * Drops the timer and both flags without reporting any press state.
     */
    private void cancelLongPressTimer() {
        contentView.removeCallbacks(longPressTask);
        longPressPending = false;
        longPressTriggered = false;
    }

    /**
     * Clears the press coordinates and base offsets. dragOffsetX and dragOffsetY are kept, because
     * the restore animation starts from them.
     */
    private void resetDragState(MotionEvent ev) {
        dragging = false;
        downY = -1f;
        downX = -1f;
        rawDownY = -1f;
        rawDownX = -1f;
        startOffsetY = 0;
        startOffsetX = 0;
    }

    /**
     * 恢复
     */
    private void restoreView() {
        // Skipped while a restore is running or when the vertical offset is already 0, which also
        // avoids dividing by zero. The slope keeps the return path straight: an offset of (60,
        // 300) passes (30, 150) halfway.
        if (!restoring && dragOffsetY != 0) {
            final float slope = dragOffsetX / dragOffsetY;
            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(dragOffsetY, 0);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    onRestoreAnimationUpdate(slope, animation);
                }
            });
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // restoring is raised when the animation starts, and update frames are ignored
                    // until then.
                    restoring = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Background alpha is not animated back. It jumps to full here, together with
                    // the offsets snapping to 0, and then onRestore is reported.
                    if (restoring) {
                        contentView.getBackground().mutate().setAlpha(255);
                        dragOffsetY = 0;
                        dragOffsetX = 0;
                        restoring = false;
                        if (swipeListener != null) {
                            swipeListener.onRestore();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            alphaAnimator.setDuration(100).start();
        }
    }

    private void onFinishAnimationUpdate(ValueAnimator animation) {
        // The slide-out moves only Y; X stays at the last drag offset.
        float updateValue = (Float) animation.getAnimatedValue();
        applyDragTransform(dragOffsetX, updateValue);
    }

    private void onRestoreAnimationUpdate(float slope, ValueAnimator animation) {
        if (restoring) {
            dragOffsetY = (Float) animation.getAnimatedValue();
            dragOffsetX = slope * dragOffsetY;
            // Writes the animated position back into the drag state so the stored offsets match
            // what is drawn.
            startOffsetY = dragOffsetY;
            startOffsetX = dragOffsetX;
            applyDragTransform(dragOffsetX, dragOffsetY);
        }
    }

    /**
     * Resolves the platform's status_bar_height dimension and returns 0 when the resource is not
     * found.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        //获取状态栏高度的资源id
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * True for a press above the status bar height or within twice that height of the screen
     * bottom. With a 72 px bar on a 2400 px screen, presses below 2256 are ignored. A reset
     * rawDownY of -1 also counts as inside whenever the bar height is positive.
     */
    private boolean isInEdgeZone() {
        return rawDownY < statusBarHeight || rawDownY > screenHeight - statusBarHeight * 2;
    }

    private void logDebug(String  message) {
        if (debugEnabled) {
            Log.d(SwipeBackHelper.class.getName(), message);
        }
    }
}

/*
 * Draws an on/off switch as a thick horizontal track with a round thumb, with all geometry derived
 * from the measured width. onMeasure fixes the height at half the width and computes the bounds.
 * onTouchEvent lets the thumb follow the finger and snaps it to a side on release, and onDraw
 * clamps and paints the state. A width of 200 gives a thumb radius of 50, a track 100 thick,
 * bounds 50 and 150, a center Y of 50 and a height of 100.
 */
package com.example.view.Switcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SlideSwitch extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 总宽度
     */
    float totalWidth;
    /**
     * 底座左边界X轴位置
     */
    float leftBound;
    /**
     * 底座右边界X轴位置
     */
    float rightBound;
    /**
     * 底座宽度
     */
    float trackWidth;
    /**
     * 底部Y轴中心点
     */
    float centerY;
    /**
     * 滑块半径
     */
    float thumbRadius;
    /**
     * 选中状态
     */
    boolean checked = false;
    /**
     * 滑块中心点X轴位置
     */
    float thumbX = 0;
    /**
     * Null until set; it is checked before each notification.
     */
    OnStateChangedListener listener;

    public interface OnStateChangedListener {
        void onStateChanged(boolean on);
    }

    public SlideSwitch(Context context) {
        super(context);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Touch sets thumbX to the raw finger x, so it is clamped here; with bounds 50..150, x=180
        // draws at 150.
        thumbX = thumbX > rightBound ? rightBound : thumbX;
        thumbX = thumbX < leftBound ? leftBound : thumbX;
        // 画滑块左侧底座（蓝色）
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(trackWidth);
        paint.setColor(Color.BLUE);
        // The track is split at the thumb into a blue left part and a gray right part, and the end
        // circles give it round caps.
        canvas.drawLine(leftBound, centerY, thumbX, centerY, paint);

        // 画滑块右侧底座（灰色）
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbX, centerY, rightBound, centerY, paint);
        paint.setStyle(Paint.Style.FILL);

        // 画底座左右两端的半圆
        paint.setColor(Color.GRAY);
        canvas.drawCircle(rightBound, centerY, trackWidth / 2, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(leftBound, centerY, trackWidth / 2, paint);

        // 画滑块
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(thumbX, centerY, thumbRadius, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the width and forces the height to half of it, so the track and thumb fit
        // vertically.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 2 / 4);
        // 获取宽度和高度
        totalWidth = getMeasuredWidth();
        thumbRadius = totalWidth / 4;
        trackWidth = thumbRadius * 2;
        // Every measure pass puts the thumb at the bound that matches checked.
        thumbX = checked ? thumbRadius * 3 : thumbRadius;
        centerY = getMeasuredWidth() / 4;
        leftBound = thumbRadius;
        rightBound = thumbRadius * 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event moves the thumb under the finger. Returning true keeps the whole
        // gesture coming to this view.
        thumbX = event.getX();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Release past the midpoint turns the switch on; for example, width 200 and a release
            // at x=120 is past 100.
            if (thumbX > (totalWidth / 2)) {
                thumbX = rightBound;
                if (false == checked) {
                    if (null != listener) {
                        // The listener runs before checked is updated, and only when the state
                        // actually flips.
                        listener.onStateChanged(true);
                    }
                    checked = true;
                }
            } else {
                thumbX = leftBound;
                if (true == checked) {
                    if (null != listener) {
                        listener.onStateChanged(false);
                    }
                    checked = false;
                }
            }
        }
        // Redraws after every touch event so the thumb tracks the finger.
        this.postInvalidate();
        return true;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

}

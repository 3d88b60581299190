/*
 * Shows a picture through an image matrix. fitImage scales the picture to fit and centres it
 * whenever the picture or the view size changes, and that fit scale becomes the zoom floor.
 * Touches go to a scale detector and a gesture detector. Their pinch, double-tap and drag handlers
 * all change the same matrix, then call fixBounds to recentre the picture or pull its edges back
 * before the matrix is applied. A confirmed single tap goes to the click listener.
 */
package com.example.view.ImageView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its picture, zooms with two fingers or a double tap (1x to 4x), pans when
 * zoomed, and reports a single tap to its OnZoomImageViewClickListener.
 */
public class ZoomImageView extends AppCompatImageView {

    public interface OnZoomImageViewClickListener extends View.OnClickListener {
    }

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array that getCurrentScale reads the matrix into.
     */
    private final float[] values = new float[9];
    private float baseScale = 1f;
    private OnZoomImageViewClickListener clickListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(ZoomImageView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed past the fit scale (with 1% slack for float drift), go back to it;
                // otherwise double it. With fit 0.5 at 0.5, target is 1.0 and the factor is 2.
                float target = getCurrentScale() > baseScale * 1.01f ? baseScale : baseScale * 2;
                zoomBy(target / getCurrentScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance scrolled since the last event, opposite to the
                // finger's move, so they are negated to drag the picture with the finger.
                matrix.postTranslate(-dx, -dy);
                fixBounds();
                return true;
            }
        });
    }

    public void setOnZoomImageViewClickListener(OnZoomImageViewClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The largest scale at which the whole picture fits. A 1080x1920 view and a 2160x1080
        // picture give min(0.5, 1.78) = 0.5, so the picture is 1080x540, shifted down 690 to
        // centre it.
        baseScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.reset();
        matrix.postScale(baseScale, baseScale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * baseScale) / 2, (getHeight() - d.getIntrinsicHeight() * baseScale) / 2);
        setImageMatrix(matrix);
    }

    private float getCurrentScale() {
        matrix.getValues(values);
        // Both axes are always scaled by the same factor here, so the X entry stands for both.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float fx, float fy) {
        float scale = getCurrentScale();
        // Clamps to the range fit to 4x fit. With fit 0.5, scale 1.5 and factor 2, the request for
        // 3.0 is capped at 2.0, so the matrix is scaled by 2/1.5 about the focus.
        float target = Math.max(baseScale, Math.min(scale * factor, baseScale * MAX_SCALE));
        matrix.postScale(target / scale, target / scale, fx, fy);
        fixBounds();
    }

    /** Keeps the picture centred when smaller than the view and its edges on screen otherwise. */
    private void fixBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        // A picture narrower than the view is centred; a wider one has any gap at its left or
        // right edge closed. For a view 1000 wide and a picture spanning 50 to 1550, dx is -50.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, stop a parent such as a pager from taking the drag, so pans reach
        // onScroll.
        if (getCurrentScale() > baseScale * 1.01f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always consumes the event so the detectors keep getting the rest of the gesture.
        return true;
    }
}

/*
 * Turns double taps on a view into a callback by passing the view's touch events to a
 * GestureDetector. The static setters install a new helper as the view's touch listener or remove
 * it; a null callback also removes it. onTouch returns the detector's result, so the helper
 * consumes exactly the events the detector reports as handled.
 */
package com.example.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DoubleTapHelper implements View.OnTouchListener {
    private GestureDetector gestureDetector;
    private DoubleTapCallback listener;

    public static void setDoubleTapListener(View zoomView, DoubleTapCallback listener) {
        if (null == listener) {
            zoomView.setOnTouchListener(null);
        } else {
            zoomView.setOnTouchListener(new DoubleTapHelper(zoomView.getContext(), listener));
        }
    }

    public static void clearDoubleTapListener(View zoomView) {
        zoomView.setOnTouchListener(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When this returns true, the view's own touch handling does not run for that event.
        return gestureDetector.onTouchEvent(event);
    }

    public interface DoubleTapCallback {
        public void onDoubleTap2();
    }

    public DoubleTapHelper(Context context, DoubleTapCallback callback) {
        // The gesture listener reads the callback field only when a tap arrives, so assigning it
        // after the detector is built is enough.
        setupDetector(context);
        listener = callback;
    }

    private void setupDetector(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                // Runs on the down event of the second tap and then returns the default result
                // from the base listener.
                listener.onDoubleTap2();
                return super.onDoubleTap(e);
            }

            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }
        });
    }
}

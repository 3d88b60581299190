/*
 * Turns a touch stream into drag and fling callbacks on the listener set through
 * setOnGestureListener. A down event records the start position and opens a velocity tracker. Each
 * move measures the distance from that anchor; once it reaches the touch slop, it reports deltas
 * and moves the anchor. An up event after a drag reports a fling when either axis is fast enough,
 * and up or cancel releases the tracker. Coordinates are read through d and e so that a subclass
 * can choose which pointer to follow.
 */
package uk.co.senab.photoview.e;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import uk.co.senab.photoview.gestures.GestureDetector;
import uk.co.senab.photoview.gestures.OnGestureListener;
import uk.co.senab.photoview.log.LogManager;

public class CupcakeGestureDetector implements GestureDetector {

    /**
     * Listener that receives onDrag and onFling; it must be set before a move passes the slop,
     * because it is called without a null check.
     */
    protected OnGestureListener a;
    private VelocityTracker f;
    /**
     * Becomes true once movement since the last down reaches the slop and stays true until the
     * next down resets it.
     */
    private boolean g;

    /**
     * Anchor position: set on down and on each reported drag, so onDrag gets the movement since
     * the previous report, not since down.
     */
    float b;
    float c;
    /**
     * Touch slop in pixels, read once from ViewConfiguration; the drag threshold.
     */
    final float d;
    /**
     * Minimum fling speed in pixels per second, compared against the faster axis on up.
     */
    final float e;


    public CupcakeGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration
                .get(context);
        e = configuration.getScaledMinimumFlingVelocity();
        d = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                f = VelocityTracker.obtain();
                if (null != f) {
                    f.addMovement(ev);
                } else {
                    LogManager.getLogger().i("CupcakeGestureDetector", "Velocity tracker is null");
                }
                b = d(ev);
                c = e(ev);
                g = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                final float x = d(ev);
                final float y = e(ev);
                final float dx = x - b, dy = y - c;

                if (!g) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    g = Math.sqrt((dx * dx) + (dy * dy)) >= d;
                }

                if (g) {
                    a.onDrag(dx, dy);
                    // Moving the anchor makes the next delta incremental; without it every onDrag
                    // would repeat the whole offset since down.
                    b = x;
                    c = y;

                    if (null != f) {
                        f.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Recycle Velocity Tracker
                if (null != f) {
                    f.recycle();
                    f = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (g) {
                    if (null != f) {
                        b = d(ev);
                        c = e(ev);

                        // Compute velocity in pixels per second
                        f.addMovement(ev);
                        // Units of 1000 give pixels per second, the same units as the minimum
                        // fling velocity.
                        f.computeCurrentVelocity(1000);

                        final float vX = f.getXVelocity(), vY = f
                                .getYVelocity();

                        // If the velocity is greater than minVelocity, call
                        // listener
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= e) {
                            // The velocities are negated before they reach the listener, and the
                            // fling is reported at the release position.
                            a.onFling(b, c, -vX,
                                    -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != f) {
                    f.recycle();
                    f = null;
                }
                break;
            }
        }
        // Every event is consumed, whatever its action, so the view keeps receiving the rest of
        // the gesture.
        return true;
    }

    @Override
    public boolean isDragging() {
        return g;
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    /**
     * Hook for the x coordinate; this base reads the event's first pointer.
     */
    float d(MotionEvent ev) {
        return ev.getX();
    }

    float e(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        a = listener;
    }

}

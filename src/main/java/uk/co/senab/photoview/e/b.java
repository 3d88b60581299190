package uk.co.senab.photoview.e;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

/**
 * Adds multi-touch. Moves follow one active pointer id, which passes to another pointer when the
 * active one lifts.
 */
@TargetApi(5)
public class b extends CupcakeGestureDetector {

	private int h = MotionEvent.INVALID_POINTER_ID;
	private int i = 0;

	public b(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Store our initial pointer, so we can handle other pointers
			// appearing
			h = ev.getPointerId(0);
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Kill our active pointer
			h = MotionEvent.INVALID_POINTER_ID;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			final int pointerIndex = uk.co.senab.photoview.Compat.getPointerIndex(ev.getAction());
			final int pointerId = ev.getPointerId(pointerIndex);

			// Check if this event is for our active pointer

			if (pointerId == h) {
				// Take sensible pointer which isn't the pointer going up!

				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				// The reference point is reset to the new pointer, so the next move does not jump
				// by the distance between the fingers.
				h = ev.getPointerId(newPointerIndex);
				b = ev.getX(newPointerIndex);
				c = ev.getY(newPointerIndex);
			}
			break;
		}

		// With no active id, pointer id 0 is looked up. If reading index i throws, d and e fall
		// back to getX() and getY().
		final int pointerIndex = ev.findPointerIndex(h != MotionEvent.INVALID_POINTER_ID ? h : 0);
		i = pointerIndex;

		return super.onTouchEvent(ev);
	}

	@Override
	float d(MotionEvent ev) {
		try {
			return ev.getX(i);
		} catch (Exception e) {
			return ev.getX();
		}
	}

	@Override
	float e(MotionEvent ev) {
		try {
			return ev.getY(i);
		} catch (Exception e) {
			return ev.getY();
		}
	}

}

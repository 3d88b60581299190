/*
 * Draws an AnimatedGifDrawable inline in text and animates it on a timer. The constructor posts a
 * runnable that moves to the next frame and then reposts itself after that frame's delay, so the
 * loop never stops on its own. draw and getSize both measure the current frame through
 * getDrawable.
 */
package com.selrelio.emoji.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.style.DynamicDrawableSpan;

public class AnimatedImageSpan extends DynamicDrawableSpan {
	private Drawable mDrawable;

	/**
	 * d must be an AnimatedGifDrawable, or the casts throw ClassCastException. Handler() with no
	 * argument needs a Looper on the constructing thread.
	 */
	public AnimatedImageSpan(Drawable d) {
		mDrawable = d;
		final Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				((AnimatedGifDrawable) mDrawable).nextFrame();
				handler.postDelayed(this, ((AnimatedGifDrawable) mDrawable).getFrameDuration());
			}
		};
		handler.post(runnable);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		canvas.save();
		// Places the frame's bottom on the line bottom, then raises it by the font descent for
		// baseline alignment. For example, bottom 40, frame bottom 30 and descent 8 give transY =
		// 2.
		int transY = bottom - drawable.getBounds().bottom;
		if (mVerticalAlignment == ALIGN_BASELINE) {
			transY -= paint.getFontMetricsInt().descent;
		}

		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();

	}

	@Override
	public Drawable getDrawable() {
		return ((AnimatedGifDrawable) mDrawable).getDrawable();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();

		// The line's ascent is set to the full frame height with nothing below the baseline. The
		// span width is the frame's right edge.
		if (fm != null) {
			fm.ascent = -rect.bottom;
			fm.descent = 0;

			fm.top = fm.ascent;
			fm.bottom = 0;
		}

		return rect.right;
	}
}

/*
 * Decodes a GIF stream into frames of an AnimationDrawable that callers step through by hand. The
 * class keeps its own current-frame index instead of using the built-in animation clock. nextFrame
 * moves that index forward in a cycle and then notifies the optional listener. getDrawable and
 * getFrameDuration both read the frame at that index.
 */
package com.selrelio.emoji.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class AnimatedGifDrawable extends AnimationDrawable {
	private UpdateListener mListener;
	private int mCurrentIndex = 0;

	public AnimatedGifDrawable(Resources resources, int size, InputStream is, UpdateListener listener) {
		mListener = listener;
		GifDecoder decoder = new GifDecoder();
		decoder.read(is);
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			Bitmap bitmap = decoder.getFrame(i);
			BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
			// A positive size gives each frame a square size-by-size box; zero or less keeps the
			// bitmap's own pixel size.
			if (size > 0) {
				drawable.setBounds(0, 0, size, size);
			} else {
				drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			}
			addFrame(drawable, decoder.getDelay(i));
			if (i == 0) {
				if (size > 0) {
					drawable.setBounds(0, 0, size, size);
				} else {
					drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				}
			}
		}
	}

	public Drawable getDrawable() {
		return getFrame(mCurrentIndex);
	}

	public int getFrameDuration() {
		return getDuration(mCurrentIndex);
	}

	public void nextFrame() {
		mCurrentIndex++;
		// Wraps around: with 3 frames, index 2 becomes 3 and then 0. This needs at least one
		// frame, because the modulo divides by the frame count.
		mCurrentIndex %= getNumberOfFrames();
		if (mListener != null) {
			mListener.update();
		}
	}

	public interface UpdateListener {
		void update();
	}

}

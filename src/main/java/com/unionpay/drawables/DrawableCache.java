/*
 * Builds drawables from integer ids and remembers them through weak references to their
 * ConstantState. The thousands part of an id picks the source: 2000s stack up to four other ids,
 * 3000s build a gradient, and 4000s build a solid color, each read from IconConfig tables at the
 * last three digits. Any other id, or a case that produced null, is decoded from an indexed image
 * blob in data.bin on the class path. One instance is kept, tied to the first Context passed in.
 * clearCache recycles the cached bitmaps and drops that instance.
 */
package com.unionpay.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.graphics.drawable.NinePatchDrawable;

import com.unionpay.mobile.android.utils.DrawableFactory;
import com.unionpay.mobile.android.utils.Logger2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;

public final class DrawableCache {
	/**
	 * References are weak, so the garbage collector may reclaim a state; a cleared reference is
	 * removed at its next lookup.
	 */
	private HashMap<Integer, WeakReference<ConstantState>> cache = new HashMap<Integer, WeakReference<ConstantState>>();
	private Context context = null;

	private DrawableCache(Context context) {
		this.context = context;
	}

	private static DrawableCache instance = null;

	/**
	 * Not synchronized. Once the instance exists, later context arguments are ignored.
	 */
	public static DrawableCache getInstance(Context context) {
		if (instance == null) {
			instance = new DrawableCache(context);
		}
		return instance;
	}

	@SuppressWarnings("resource")
	public Drawable getDrawable(int resid, int w, int h) {
		// Negative ids yield null; iconIds uses -1 for an empty layer.
		if (resid < 0) {
			return null;
		}
		WeakReference<ConstantState> weak = cache.get(resid);
		if (weak != null) {
			ConstantState cs = weak.get();
			if (cs != null) {
				return cs.newDrawable();
			} else {
				cache.remove(resid);
			}
		}

		Drawable ret = null;
		// For example, 2007 gives section 2000 and index 7, while 1018 gives section 1000 and
		// index 18, which falls through to data.bin.
		int index = resid % 1000;
		int section = resid / 1000 * 1000;
		switch (section) {
		case 2000: {
			// 处理层叠图标
			int[] ids = IconConfig.iconIds[index];
			Drawable[] drawables = new Drawable[4];
			for (int i = 0; i < drawables.length; ++i) {
				// Recurses with the same w and h for each layer. Only the first four entries of a
				// row are read.
				drawables[i] = (ids[i] < 0) ? null : getDrawable(ids[i], w, h);
			}
			ret = DrawableFactory.createLayeredDrawable(
					drawables[0], drawables[1], drawables[2], drawables[3]);
			break;
		}
		case 3000: { // 渐变
			ret = DrawableFactory.createGradientDrawable(IconConfig.gradientTypes[index],
					IconConfig.gradientColors[index],
					IconConfig.gradientStops[index],
					IconConfig.gradientInsets[index][0],
					IconConfig.gradientInsets[index][1],
					IconConfig.gradientInsets[index][2],
					IconConfig.gradientInsets[index][3]);
			break;
		}
		case 4000: { // 纯色
			ret = DrawableFactory.createColorDrawable(
					IconConfig.solidColors[index],
					IconConfig.cornerRadii[index],
					IconConfig.strokeWidths[index]);
			break;
		}
		default:
			break;
		}

		// 其余情况从 data.bin 读取图片：文件开头是索引表，每项 8 字节（偏移、长度）
		if (ret == null) {
			InputStream is = ResourceAnchor.class.getClassLoader()
					.getResourceAsStream("assets/data.bin");
			DataInputStream dis = new DataInputStream(is);
			try {
				// The index table holds one 8-byte entry per id starting at 1000, so 1018 skips
				// 144 bytes. skip may move fewer bytes than asked, so the loop repeats.
				int skip = (resid - 1000) * 8;
				while (skip > 0) {
					long len = dis.skip((long) skip);

					if (len < skip) { // 未跳够时继续跳过剩余部分
						skip -= len;
					} else {
						break;
					}
				}

				int offset = dis.readInt();
				int length = dis.readInt();

				// offset counts from the start of the file, and the stream now sits just past the
				// entry. For 1018 that position is 152, so an offset of 5000 skips 4848 bytes.
				int skip2 = offset - (resid - 1000) * 8 - 8;
				while (skip2 > 0) {
					long len = dis.skip(skip2);

					if (len < skip2) { // 未跳够时继续跳过剩余部分
						skip2 -= len;
					} else {
						break;
					}
				}

				dis.mark(length);

				Bitmap bitmap = BitmapFactory.decodeStream(dis);
				Rect pad = new Rect();

				// 如果是点九的图片
				if (bitmap.getNinePatchChunk() != null) {
					ret = new NinePatchDrawable(context.getResources(), bitmap,
							bitmap.getNinePatchChunk(), pad, null);
				} else {
					// -1 means not given. When both are given the size is exact; when one is
					// given, the other follows from the aspect ratio. For example, a 200x100
					// bitmap with h = 50 gives a ratio of 2.0 and ww = 100.
					if (-1 != h && -1 != w) {
						Bitmap result = Bitmap.createScaledBitmap(bitmap, w, h,
								true);
						// createScaledBitmap can return the source itself, so the source is
						// recycled only when a distinct copy was made.
						if (result != bitmap) {
							bitmap.recycle();
						}
						ret =  new BitmapDrawable(context.getResources(), result);
					} else if(-1 != h && -1 == w){
						float times = (float)bitmap.getWidth()/(float)bitmap.getHeight();
						int ww = (int)(times*h);
						Logger2.log("img","w="+ww+",h="+h);
						Bitmap result = Bitmap.createScaledBitmap(bitmap, ww, h,
								true);
						if (result != bitmap) {
							bitmap.recycle();
						}
						ret =  new BitmapDrawable(context.getResources(), result);
					} else if(-1 != w && -1 == h){
						float times = (float)bitmap.getHeight()/(float)bitmap.getWidth();
						int hh = (int)(times*w);
						Bitmap result = Bitmap.createScaledBitmap(bitmap, w, hh,
								true);
						if (result != bitmap) {
							bitmap.recycle();
						}
						ret =  new BitmapDrawable(context.getResources(), result);
					} else
						ret =  new BitmapDrawable(context.getResources(), bitmap);
				}
				dis.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (ret != null) {
			// Later calls get new drawables from this state that share the same bitmap.
			cache.put(resid, new WeakReference<ConstantState>(ret
					.getConstantState()));
		}

		return ret;
	}

	/**
	 * Recycles the bitmaps of states that are still alive, which also affects drawables already
	 * handed out. Clearing the instance makes the next getInstance build a new one with the new
	 * context.
	 */
	public void clearCache() {
		final Collection<WeakReference<ConstantState>> values = cache.values();
		for (WeakReference<ConstantState> value : values) {
			final ConstantState constant = value.get();
			if (constant != null) {
				Drawable drawable = constant.newDrawable();
				if (drawable instanceof BitmapDrawable) {
					BitmapDrawable bd = (BitmapDrawable) drawable;
					Bitmap b = bd.getBitmap();
					b.recycle();
				}
			}
		}

		cache.clear();

		instance = null;
	}
}

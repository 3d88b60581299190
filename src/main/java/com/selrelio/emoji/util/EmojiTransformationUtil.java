/*
 * Replaces bracketed tokens in text with inline emoji images. expressionHandler finds each token
 * with the regex and maps it to a face id through EmojiUtil. It then resolves a drawable whose
 * name is built from that id. The bitmap comes from a process-wide LRU cache keyed by the token
 * text and is decoded only on a miss. Each bitmap is scaled by one of two static matrices (25 dp
 * or 20 dp) and attached as a VerticalImageSpan over the token. Null or empty input is returned
 * unchanged.
 */
package com.selrelio.emoji.util;

import androidx.collection.LruCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import com.selrelio.ui.view.VerticalImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiTransformationUtil {
    /**
     * Matches one opening bracket, one to five characters from the listed class, and one closing
     * bracket, for example "[AB]".
     */
    private static final Pattern EMOTION_URL = Pattern.compile("\\[{1}[A-Z一-龥\0-9,u]{1,5}\\]{1}");
    /**
     * Each matrix is built from the first bitmap that reaches it and is then reused for every
     * later bitmap, whatever that bitmap's size.
     */
    private static Matrix normalMatrix;
    private static Matrix smallMatrix;

    /**
     * @param small 是否等比例缩小
     */
    public static CharSequence expressionHandler(Context context, String text, boolean small) {
        if (TextUtils.isEmpty(text))
            return text;
        // Appends a space so that a final token is not the last character of the text.
        if (text.startsWith("[") && text.endsWith("]"))
            text += " ";
        SpannableString spannableString = SpannableString.valueOf(text);

        Matcher matcher = EMOTION_URL.matcher(spannableString);
        while (matcher.find()) {
            String tempText = matcher.group(0);
            int start = matcher.start();
            int end = matcher.end();

            if (end - start < 8) {

                String tempUrl = EmojiUtil.getInstance().getFaceId(tempText);
                // The resource name is "emoji_sprite_" plus the face id. getIdentifier returns 0
                // when no such drawable exists, so unknown tokens stay as plain text.
                int resId = context.getResources().getIdentifier("emoji_sprite_" + tempUrl, "drawable", context.getPackageName());
                if (resId > 0) {
                    // The cache stores the unscaled decoded bitmap, keyed by the token text and
                    // not by the resource id.
                    Bitmap bitmap = BitmapLruCache.getInstance().get(tempText);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                        BitmapLruCache.getInstance().put(tempText, bitmap);
                    }
                    if (bitmap != null) {
                        int bitmapHeight = bitmap.getHeight();
                        int bitmapWidth = bitmap.getWidth();

                        Matrix matrix = small ? getSmallMatrix(context, bitmapWidth, bitmapHeight) : getNormalMatrix(context,
                                bitmapWidth, bitmapHeight);
                        // Builds a new scaled copy for each match, so the cached source bitmap is
                        // never changed.
                        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                        spannableString.setSpan(new VerticalImageSpan(context, bitmap1, ImageSpan.ALIGN_BASELINE), start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return spannableString;
    }

    private static Matrix getNormalMatrix(Context context, int bitmapWidth, int bitmapHeight) {
        if (normalMatrix == null) {
            // The pixel size is computed once. For example, 25 dp at a display density of 2.0
            // gives 50 px.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
            normalMatrix = madeMatrix(bitmapWidth, bitmapHeight, size, size);
        }
        return normalMatrix;
    }

    private static Matrix getSmallMatrix(Context context, int bitmapWidth, int bitmapHeight) {
        if (smallMatrix == null) {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
            smallMatrix = madeMatrix(bitmapWidth, bitmapHeight, size, size);
        }
        return smallMatrix;
    }

    /**
     * The x factor is scaleHeight/height and the y factor is scaleWidth/width. For a square 100 px
     * source and a 50 px target, both factors are 0.5.
     */
    private static Matrix madeMatrix(int width, int height, int scaleWidth, int scaleHeight) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) scaleHeight / height, (float) scaleWidth / width);
        return matrix;
    }

    /**
     * A lazily created singleton. Its budget is one eighth of the maximum heap in bytes, so a 256
     * MB heap gives 32 MB. Each bitmap is weighed as rowBytes times height; a 100x100 ARGB_8888
     * bitmap weighs 400 × 100 = 40,000.
     */
    private static class BitmapLruCache {

        private static BitmapLruCache mInstance;

        private LruCache<String, Bitmap> mLruCache;

        private BitmapLruCache() {
            int maxMemory = (int) Runtime.getRuntime().maxMemory();
            int cacheSize = maxMemory / 8;
            mLruCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }

        public static BitmapLruCache getInstance() {
            if (mInstance == null) {
                synchronized (BitmapLruCache.class) {
                    if (mInstance == null) {
                        mInstance = new BitmapLruCache();
                    }
                }
            }
            return mInstance;
        }

        public Bitmap get(String key) {
            return mLruCache.get(key);
        }

        public LruCache<String, Bitmap> getLruCache() {
            return mLruCache;
        }

        /**
         * Null values are dropped, because LruCache.put throws on a null value.
         */
        public void put(String key, Bitmap value) {
            if (value != null) {
                mLruCache.put(key, value);
            }
        }
    }
}

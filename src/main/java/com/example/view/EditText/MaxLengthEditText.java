/*
 * Caps the text at the android:maxLength from the layout attributes by installing one InputFilter
 * that trims any insertion or replacement to the room left. When text is trimmed, the
 * ExplodedListener set through setExplodedListener is called first, with the filter's own
 * arguments. With no attributes or no maxLength, no filter is installed.
 */
package com.example.view.EditText;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText limited to its android:maxLength; input that does not fit is cut and reported to the
 * ExplodedListener.
 */
public class MaxLengthEditText extends AppCompatEditText {

    public interface ExplodedListener {
        void onExploded(CharSequence source, int start, int end, Spanned dest, int dstart, int dend);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private ExplodedListener explodedListener;

    public MaxLengthEditText(Context context) {
        this(context, null);
    }

    public MaxLengthEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MaxLengthEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the raw XML attribute, with -1 for absent, so a view built in code gets no limit.
        final int maxLength = attrs == null ? -1 : attrs.getAttributeIntValue(ANDROID_NS, "maxLength", -1);
        if (maxLength >= 0) {
            setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // The room left once the replaced range is removed. For example, maxLength 10,
                    // 8 characters present, nothing selected and 5 typed gives keep 2, so only the
                    // first 2 are kept.
                    int keep = maxLength - (dest.length() - (dend - dstart));
                    if (keep >= end - start) {
                        // Returning null tells the framework to accept the input unchanged.
                        return null;
                    }
                    if (explodedListener != null) {
                        explodedListener.onExploded(source, start, end, dest, dstart, dend);
                    }
                    return keep <= 0 ? "" : source.subSequence(start, start + keep);
                }
            }});
        }
    }

    public void setExplodedListener(ExplodedListener explodedListener) {
        this.explodedListener = explodedListener;
    }
}

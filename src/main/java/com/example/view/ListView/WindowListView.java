package com.example.view.ListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for popup windows: it is as tall as its rows, but no taller than half the screen.
 */
public class WindowListView extends ListView {

    public WindowListView(Context context) {
        super(context);
    }

    public WindowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Half the display height in pixels, e.g. a 1920 px screen caps the list at 960 px.
        int maxHeight = getResources().getDisplayMetrics().heightPixels / 2;
        // AT_MOST lets the list shrink to fit its rows; the height limit the parent passed in is
        // replaced by this cap.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}

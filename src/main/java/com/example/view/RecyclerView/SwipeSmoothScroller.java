/*
 * Smooth scroller that lines the target view up with the start edge of the list, both vertically
 * and horizontally.
 */
package com.example.view.RecyclerView;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class SwipeSmoothScroller extends LinearSmoothScroller {
    public SwipeSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        // -1 is SNAP_TO_START.
        return -1;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return -1;
    }
}

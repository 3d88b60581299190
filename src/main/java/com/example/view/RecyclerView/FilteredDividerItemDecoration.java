/*
 * Reserves and paints a divider below each row except the adapter's last, using the drawable held
 * by DividerItemDecoration. With no drawable or no adapter, no space is reserved; with no
 * drawable, nothing is drawn.
 */
package com.example.view.RecyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider between the rows of a vertical list, leaving out the one after the last row.
 */
public class FilteredDividerItemDecoration extends DividerItemDecoration {

    public FilteredDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With 5 items, only position 4 counts as last; with no adapter, every view counts as
        // last.
        return adapter == null || parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Drawable divider = getDrawable();
        if (divider == null || isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else {
            // Reserves space only below the row, sized to the drawable's height, for onDraw to
            // paint into.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Drawable divider = getDrawable();
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        // Dividers span the width between the list's side paddings.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            // Adding the translation keeps the divider under its row while item animations move
            // it.
            int top = child.getBottom() + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}

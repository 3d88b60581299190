package com.galrivex.vavbase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps of a grid of call members, painted in one colour; which sides of a cell get a gap is
 * decided by the sides object.
 */
public class GridDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final Paint paint = new Paint();
    private final LeftBottomSides sides;

    public GridDecoration(Context context, int spacing, int color, LeftBottomSides sides) {
        this.spacing = spacing;
        this.sides = sides;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position gets -1. Since -1 % span is not 0, such a view gets a
        // left gap.
        sides.apply(outRect, parent.getChildAdapterPosition(view), spacing);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A single Rect is reused for every child during drawing.
        Rect gap = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            sides.apply(gap, parent.getChildAdapterPosition(child), spacing);
            if (gap.left > 0) {
                // The left strip reaches the bottom gap's height below the cell to fill the corner
                // square on its lower left.
                c.drawRect(child.getLeft() - gap.left, child.getTop(), child.getLeft(), child.getBottom() + gap.bottom, paint);
            }
            if (gap.bottom > 0) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + gap.bottom, paint);
            }
        }
    }

    /**
     * A gap left of every cell but the first of its row, and below every cell; span is the number
     * of columns.
     */
    public static class LeftBottomSides {
        private final int span;

        public LeftBottomSides(int span) {
            this.span = span;
        }

        void apply(Rect outRect, int position, int spacing) {
            // span must be positive. For example, with span 3, positions 0, 3 and 6 get no left
            // gap, while 1, 2, 4 and 5 get spacing. No cell gets a top or right gap.
            outRect.set(position % span == 0 ? 0 : spacing, 0, 0, spacing);
        }
    }
}

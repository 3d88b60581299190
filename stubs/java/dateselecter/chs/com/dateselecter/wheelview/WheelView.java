package dateselecter.chs.com.dateselecter.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import dateselecter.chs.com.dateselecter.wheelview.g.c;

/**
 * Stand-in for the date-selector wheel library's WheelView (dateselecter.chs.com.dateselecter, not on Maven
 * Central): shows the adapter's items in a column with the current one in the middle (between two lines
 * when enabled); dragging up or down moves the current item.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private c<?> adapter;
    private int currentItem;
    private float lineWidth = 1f;
    private boolean currentItemLineEnabled = true;
    private float dragStartY;
    private int dragStartItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(c<?> adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getCount();
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setCurrentItemLineEnable(boolean enabled) {
        this.currentItemLineEnabled = enabled;
        invalidate();
    }

    private float itemHeight() {
        return getHeight() / (float) VISIBLE_ITEMS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        float itemHeight = itemHeight();
        paint.setTextSize(adapter.getTextSizePx());
        for (int row = 0; row < VISIBLE_ITEMS; row++) {
            int index = currentItem + row - VISIBLE_ITEMS / 2;
            if (index < 0 || index >= adapter.getCount()) {
                continue;
            }
            paint.setColor(adapter.getColor(index == currentItem));
            float baseline = itemHeight * row + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(adapter.getText(index), getWidth() / 2f, baseline, paint);
        }
        if (currentItemLineEnabled) {
            paint.setColor(adapter.getColor(false));
            paint.setStrokeWidth(lineWidth);
            float top = itemHeight * (VISIBLE_ITEMS / 2);
            canvas.drawLine(0, top, getWidth(), top, paint);
            canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartY = event.getY();
                dragStartItem = currentItem;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (itemHeight() > 0) {
                    setCurrentItem(dragStartItem + Math.round((dragStartY - event.getY()) / itemHeight()));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

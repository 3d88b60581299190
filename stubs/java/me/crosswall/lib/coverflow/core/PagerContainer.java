// Stand-in for me.crosswall.lib:coverflow 1.0.4 (not served): a FrameLayout holding a ViewPager whose
// side pages stay visible; a tap on a side page is reported to the PageItemClickListener.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class PagerContainer extends FrameLayout {
    private final ViewPager pager;
    private PageItemClickListener pageItemClickListener;

    public PagerContainer(Context context) {
        this(context, null);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        // This stub builds its own ViewPager; the library's PagerContainer instead uses the
        // ViewPager declared as its first child in the layout.
        pager = new ViewPager(context);
        pager.setClipChildren(false);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public void setPageItemClickListener(PageItemClickListener listener) {
        this.pageItemClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps outside the centred page land here; the nearest page index is reported.
        if (event.getAction() == MotionEvent.ACTION_UP && pageItemClickListener != null && pager.getWidth() > 0) {
            int pagerLeft = (getWidth() - pager.getWidth()) / 2;
            int offset = (int) Math.floor((event.getX() - pagerLeft) / pager.getWidth());
            int position = pager.getCurrentItem() + offset;
            if (pager.getAdapter() != null && position >= 0 && position < pager.getAdapter().getCount()) {
                View child = pager.getChildAt(Math.min(Math.max(0, position), pager.getChildCount() - 1));
                pageItemClickListener.onItemClick(child, position);
            }
        }
        return pager.dispatchTouchEvent(event) || super.onTouchEvent(event);
    }
}

/*
 * Adds pinned section headers to the swipe-menu list and turns item clicks into section-relative
 * positions. The adapter is unwrapped from the menu and header wrappers on each scroll, so pinning
 * works only when the caller's adapter implements PinnedSectionProvider, and click translation
 * needs a PinnedHeaderAdapter. Scroll callbacks reach the caller's listener before the header is
 * recomputed, and dispatchDraw paints the header over the rows.
 */
package com.huawei.phsm.PinnedSwipeMenuListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.huawei.phsm.PinnedHeaderListView.PinnedHeaderAdapter;
import com.huawei.phsm.PinnedHeaderListView.PinnedHeaderListView;
import com.huawei.phsm.SwipeMenuListView.SwipeMenuListView;

/**
 * Swipe-menu list of a PinnedHeaderAdapter: the header of the section at the top stays pinned,
 * and clicks are reported as (section, position in section), a header view's as (-1, its index).
 */
public class PinnedHeaderSwipeMenuListView extends SwipeMenuListView implements AbsListView.OnScrollListener {

    /**
     * Click callbacks in section terms; onItemLongClick receives the raw list position, which
     * counts any header views added to the list.
     */
    public interface OnSwipeMenuItemListener {
        void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        void onItemLongClick(AdapterView<?> adapterView, View view, int position, long id);
    }

    private OnScrollListener userScrollListener;
    private View pinnedHeader;
    /**
     * View type of the held header; the provider is offered that view for reuse only for a header
     * of the same type.
     */
    private int pinnedType = -1;
    private float headerOffset;

    public PinnedHeaderSwipeMenuListView(Context context) {
        super(context);
        // The real scroll listener is this view; a listener the app sets is kept in
        // userScrollListener and called from here.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    private PinnedHeaderListView.PinnedSectionProvider getProvider() {
        // Looked up afresh on each scroll rather than cached, so it follows whatever adapter is
        // set at the time.
        ListAdapter adapter = getContentAdapter();
        return adapter instanceof PinnedHeaderListView.PinnedSectionProvider ? (PinnedHeaderListView.PinnedSectionProvider) adapter : null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedHeader = null;
        // Resetting the type keeps a header from the old adapter from being passed back as a view
        // to reuse.
        pinnedType = -1;
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(final OnSwipeMenuItemListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            super.setOnItemLongClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
                ListAdapter adapter = getContentAdapter();
                // Example: with one header view, raw 0 is that header (position -1, reported as
                // section -1 and index 0), and raw 3 is adapter row 2.
                int position = rawPosition - getHeaderViewsCount();
                if (position < 0) {
                    // a header view added to the list: section -1 and the header's index
                    listener.onItemClick(parent, view, -1, rawPosition, id);
                    return;
                }
                // Clicks on footer views, which lie past the adapter's rows, or with an adapter
                // lacking section support are ignored.
                if (!(adapter instanceof PinnedHeaderAdapter) || position >= adapter.getCount()) {
                    return;
                }
                PinnedHeaderAdapter sections = (PinnedHeaderAdapter) adapter;
                // Section header rows are not reported as items.
                if (sections.isHeaderPosition(position)) {
                    return;
                }
                listener.onItemClick(parent, view, sections.getSectionForPosition(position),
                        sections.getPositionInSection(position), id);
            }
        });
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemLongClick(parent, view, position, id);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        PinnedHeaderListView.PinnedSectionProvider provider = getProvider();
        int position = firstVisibleItem - getHeaderViewsCount();
        // Cleared before any early return so a stale push-up offset never outlives the header it
        // belonged to.
        headerOffset = 0;
        if (provider == null || provider.getCount() == 0 || position < 0) {
            pinnedHeader = null;
            invalidate();
            return;
        }
        int section = provider.getSectionForPosition(position);
        int type = provider.getHeaderViewType(section);
        pinnedHeader = provider.getSectionHeaderView(section, pinnedType == type ? pinnedHeader : null, this);
        pinnedType = type;
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams lp = pinnedHeader.getLayoutParams();
        // A fixed pixel height from the layout params is measured exactly; otherwise the header
        // takes its natural height.
        int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        pinnedHeader.measure(widthSpec, heightSpec);
        pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
        for (int i = 1; i < visibleItemCount; i++) {
            if (provider.isHeaderPosition(position + i)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < pinnedHeader.getMeasuredHeight()) {
                    // When the next visible section header is nearer the top than the pinned one's
                    // height, the pinned one moves up by the difference; e.g. height 48 and next
                    // top 30 give -18.
                    headerOffset = next.getTop() - pinnedHeader.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeader == null) {
            return;
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), headerOffset);
        // Clipped to the header's own box after the translation, so its drawing never spills below
        // its own height.
        canvas.clipRect(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
        pinnedHeader.draw(canvas);
        canvas.restoreToCount(save);
    }
}

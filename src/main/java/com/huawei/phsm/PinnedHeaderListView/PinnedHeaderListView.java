/*
 * Paints the current section's header over the top of a ListView. The view is its own scroll
 * listener and forwards each callback to any listener the app sets; on each scroll it asks a
 * PinnedSectionProvider adapter for the section of the first visible row, fetches and measures
 * that section's header view, and computes how far the next visible header pushes it up, which
 * dispatchDraw applies when drawing it over the rows.
 */
package com.huawei.phsm.PinnedHeaderListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section at the top pinned while its rows scroll.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * What the list asks of its adapter to pin a section header (PinnedHeaderAdapter).
     */
    public interface PinnedSectionProvider {
        boolean isHeaderPosition(int position);

        int getSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        int getHeaderViewType(int section);

        int getCount();
    }

    private OnScrollListener userScrollListener;
    private PinnedSectionProvider provider;
    private View pinnedHeader;
    private int pinnedSection = -1;
    /**
     * View type of the header currently held; the same view is handed back to the provider for
     * reuse only when the new section's header has the same type.
     */
    private int pinnedType = -1;
    private float headerOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        // Set on the superclass directly because this class's setOnScrollListener only stores the
        // listener.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Non-provider adapters turn pinning off; the old header belonged to the previous adapter,
        // so it is dropped.
        provider = adapter instanceof PinnedSectionProvider ? (PinnedSectionProvider) adapter : null;
        pinnedHeader = null;
        pinnedSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Adapter positions exclude the list's own header views; while one of those is at the top,
        // position is negative and no header is pinned.
        int position = firstVisibleItem - getHeaderViewsCount();
        if (provider == null || provider.getCount() == 0 || position < 0) {
            pinnedHeader = null;
            headerOffset = 0;
            invalidate();
            return;
        }
        int section = provider.getSectionForPosition(position);
        int type = provider.getHeaderViewType(section);
        pinnedHeader = provider.getSectionHeaderView(section, pinnedType == type ? pinnedHeader : null, this);
        pinnedSection = section;
        pinnedType = type;
        measureHeader();
        headerOffset = 0;
        // The next section's header pushes the pinned one up as it reaches it.
        for (int i = 1; i < visibleItemCount; i++) {
            if (provider.isHeaderPosition(position + i)) {
                View next = getChildAt(i);
                if (next != null && pinnedHeader != null && next.getTop() < pinnedHeader.getMeasuredHeight()) {
                    // Example: a header 40 px tall and the next header's top at 25 px give an
                    // offset of -15, so the pinned one slides up 15 px; once the next top is 40 or
                    // more the offset stays 0.
                    headerOffset = next.getTop() - pinnedHeader.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    private void measureHeader() {
        if (pinnedHeader == null) {
            return;
        }
        // Width matches the list's content area; height is exact when the header's layout params
        // give a fixed pixel height, else it is measured unconstrained.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams lp = pinnedHeader.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        pinnedHeader.measure(widthSpec, heightSpec);
        // Laid out at the origin since it is never added as a child; dispatchDraw places it by
        // translating the canvas.
        pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeader == null || provider == null) {
            return;
        }
        int save = canvas.save();
        // Drawn after the rows so it covers them; clipping to the header's height keeps it from
        // painting below its own box.
        canvas.translate(getPaddingLeft(), headerOffset);
        canvas.clipRect(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
        pinnedHeader.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** The adapter that was set, unwrapped from the header/footer wrapper. */
    protected ListAdapter getWrappedAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}

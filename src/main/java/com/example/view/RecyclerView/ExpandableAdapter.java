/*
 * Flattens groups and their children into one RecyclerView list, where each group row is followed
 * directly by its child rows. Subclasses supply the counts, the children, the holders and the
 * binding. Position lookups walk the groups from the start and memoize their results in sparse
 * caches keyed by adapter position, along with cached group and per-group child counts. refresh2
 * has to run after the data changes: it clears every cache, reinstalls the adapter (or its
 * wrapper) on the attached RecyclerView and notifies observers. The adapter position also serves
 * as the view type, so onCreateViewHolder can work out which group or child row it is creating.
 */
package com.example.view.RecyclerView;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.util.Log;

public abstract class ExpandableAdapter<T, G extends RecyclerView.ViewHolder, C extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static int GROUP_VIEW_TYPE = 0; // 用来区分在Adapter中的不同的ViewType
    private static int CHILD_VIEW_TYPE = GROUP_VIEW_TYPE + 1;

    /**
     * Raw group data set through setGroups; the abstract count and child methods decide how it is
     * read.
     */
    protected final List<Map<String, List<T>>> groups = new ArrayList<>();

    private RecyclerView recyclerView;
    private WrapperAdapter wrapperAdapter;
    private View emptyView;
    private boolean locked;

    /**
     * Memo tables keyed by adapter position (the first two) and by group index (the third); they
     * stay valid only until refresh2 clears them.
     */
    private SparseArray<Integer> groupIndexCache = new SparseArray<>();
    private SparseArray<Integer> childIndexCache = new SparseArray<>();
    private SparseArray<Integer> childCountCache = new SparseArray<>();

    /**
     * -1 marks a count not yet computed; computeItemCount and getCachedGroupCount fill these
     * lazily.
     */
    private int cachedItemCount = -1;
    private int cachedGroupCount = -1;

    public abstract int getGroupCount();

    public abstract void onBindGroupViewHolder(G holder, int groupPosition);

    public abstract void onBindChildViewHolder(C holder, int groupIndex, int childIndex);

    public abstract int getChildCount(int groupIndex);

    public abstract T getChild(int groupIndex, int childIndex);

    public abstract G onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract C onCreateChildViewHolder(ViewGroup parent, int viewType);


    private int getCachedChildCount(int groupIndex) {
        Integer childCount = childCountCache.get(groupIndex);
        if (childCount != null) {
            return childCount;
        }
        int count = getChildCount(groupIndex);
        childCountCache.put(groupIndex, count);

        return count;
    }

    private int getCachedGroupCount() {
        if (cachedGroupCount >= 0) {
            return cachedGroupCount;
        }
        cachedGroupCount = getGroupCount();

        return cachedGroupCount;
    }

    @SuppressWarnings("unchecked")
    public void setGroups(List groups) {
        if (!locked) {
            this.groups.clear();
            if (groups != null) {
                this.groups.addAll(groups);
            }
            refresh2();
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setWrapperAdapter(WrapperAdapter wrapperAdapter) {
        this.wrapperAdapter = wrapperAdapter;
    }

    @Override
    public final int getItemCount() {
        return computeItemCount();
    }

    @Override
    public final int getItemViewType(int position) {
        // Each position is its own view type, so onCreateViewHolder receives the position and maps
        // it back to a group or child.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Group rows have no item because getItem returns null for them, so they use the position
        // as id; child rows use their item's hashCode.
        return isGroupPosition(position) ? (long) position : (long) getItem(position).hashCode();
    }

    public final void refresh2() {
        // The caches must be emptied before anything reads the counts again, or lookups would
        // follow the old layout.
        groupIndexCache.clear();
        childIndexCache.clear();
        childCountCache.clear();
        cachedItemCount = -1;
        cachedGroupCount = -1;

        onPreRefresh();

        if (emptyView != null) {
            // Uses the uncached getGroupCount, so the empty view shows exactly when there are zero
            // groups.
            emptyView.setVisibility((getGroupCount() == 0) ? View.VISIBLE : View.GONE);
        }

        if (!isLocked()) {
            if (recyclerView != null) {
                // Installing the registered wrapper keeps the RecyclerView showing the wrapped
                // swipe rows rather than this bare adapter.
                if (wrapperAdapter != null) {
                    recyclerView.setAdapter(wrapperAdapter);
                } else {
                    recyclerView.setAdapter(this);
                }
            }
        }

        notifyDataSetChanged();
    }

    protected void onPreRefresh() {
    }

    protected boolean isLocked() {
        return locked;
    }

    public final int computeItemCount() {
        if (cachedItemCount >= 0) {
            return cachedItemCount;
        }

        int itemCount = 0;
        // Each group adds one header row plus its children: child counts 2 and 1 give (1+2)+(1+1)
        // = 5 rows.
        for (int i = 0; i < getCachedGroupCount(); i++) {
            itemCount += getCachedChildCount(i);
            itemCount += 1;
        }

        cachedItemCount = itemCount;
        return cachedItemCount;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Kept so refresh2 can reset the adapter; WrapperAdapter forwards its own attach call here
        // as well.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        this.recyclerView = null;
    }

    /**
     * Hook for the real type passed to onCreateGroupViewHolder; the default is 0 for groups and 1
     * for children.
     */
    protected int getGroupViewType(int groupPosition) {
        return GROUP_VIEW_TYPE;
    }

    protected int getChildViewType(int groupIndex, int childIndex) {
        return CHILD_VIEW_TYPE;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType carries the adapter position here, because getItemViewType returns the
        // position.
        int itemViewType = isGroupPosition(viewType) ? GROUP_VIEW_TYPE : CHILD_VIEW_TYPE;
        if (itemViewType == GROUP_VIEW_TYPE) {
            return onCreateGroupViewHolder(parent, getGroupViewType(getGroupIndex(viewType)));
        } else {
            return onCreateChildViewHolder(parent, getChildViewType(getGroupIndex(viewType), getChildIndex(viewType)));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d("BindViewHolder","position="+position+",SessionViewHolder="+holder.getClass());
        // The casts assume that onCreateGroupViewHolder and onCreateChildViewHolder returned G and
        // C for the matching row kinds.
        if (isGroupPosition(position)) {
            onBindGroupViewHolder((G) holder, getGroupIndex(position));
        } else {
            onBindChildViewHolder((C) holder, getGroupIndex(position), getChildIndex(position));
        }
    }

    public T getItem(int position) {
        return isGroupPosition(position) ? null : getChild(getGroupIndex(position), getChildIndex(position));
    }

    public final int getGroupIndex(int groupPosition) {
        Integer index = groupIndexCache.get(groupPosition);
        if (index != null) {
            return index;
        }

        // Group g covers rows [start, start + childCount + 1); with child counts 2 and 1, group 0
        // covers rows 0–2 and group 1 covers rows 3–4, so position 4 maps to group 1.
        int groupIndex = 0, position = 0;
        while (groupIndex < getCachedGroupCount()) {
            int childCount = getCachedChildCount(groupIndex);
            int start = position, end = position + childCount + 1;

            if (groupPosition >= start && groupPosition < end) {
                groupIndexCache.put(groupPosition, groupIndex);
                return groupIndex;
            } else {
                groupIndex += 1;
                position = end;
            }
        }

        // Returned for positions outside every group's range, including any position when there
        // are no groups.
        return 0;
    }

    public final int getChildIndex(int groupPosition) {
        Integer index = childIndexCache.get(groupPosition);
        if (index != null) {
            return index;
        }

        int groupIndex = 0, position = 0;
        while (groupIndex < getCachedGroupCount()) {
            int childCount = getCachedChildCount(groupIndex);
            int start = position, end = position + childCount + 1;

            if (groupPosition >= start && groupPosition < end) {
                // The row after the header is child 0, so the header itself yields -1; position 4
                // in group 1 (start 3) gives 4 - 3 - 1 = 0.
                int childIndex = groupPosition - start - 1;
                childIndexCache.put(groupPosition, childIndex);
                return childIndex;
            } else {
                groupIndex += 1;
                position = end;
            }
        }

        return 0;
    }

    public final boolean isGroupPosition(int position) {
        // offset steps through each group's header row, and once it passes the position the row
        // must be a child. With child counts 2 and 1, position 3 meets offset 3 and returns true,
        // while position 4 runs out the loop and returns false.
        for (int i = 0, offset = 0; i < getCachedGroupCount(); i++) {
            if (position == offset) {
                return true;
            } else if (position < offset) {
                return false;
            }
            offset += getCachedChildCount(i) + 1;
        }
        return false;
    }
}

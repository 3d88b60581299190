package com.huawei.phsm.PinnedHeaderListView;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/*
 * PinnedHeaderListView adapter extension
 */
public abstract class PinnedHeaderAdapter extends BaseAdapter implements
        PinnedHeaderListView.PinnedSectionProvider
{
    /**
     * Defaults returned by getHeaderViewType and getChildViewType. They are static and shared by
     * every adapter instance.
     */
    private static int headerViewType = 0;
    private static int childViewType  = 0;

    /**
     * Lookups keyed by list position or by section. They stay valid only until
     * notifyDataSetChanged or notifyDataSetInvalidated clears them. If the data changes without
     * either call, stale answers are returned.
     */
    private SparseArray<Integer> sectionCache = new SparseArray<Integer>();
    private SparseArray<Integer> positionCache = new SparseArray<Integer>();
    private SparseArray<Integer> sectionSizeCache = new SparseArray<Integer>();
    /**
     * -1 means not yet computed. Any value of 0 or more is reused, including 0 for an empty list.
     */
    private int cachedCount = -1;
    private int cachedSectionCount = -1;

    private int getCachedSectionSize(int section)
    {
        Integer cachedSize = sectionSizeCache.get(section);
        if (null != cachedSize)
        {
            return cachedSize;
        }

        int size = getCountForSection(section);
        sectionSizeCache.put(section, size);
        return size;
    }

    private int getCachedSectionCount()
    {
        int size = cachedSectionCount;
        if (size >= 0)
        {
            return size;
        }

        cachedSectionCount = getSectionCount();
        return cachedSectionCount;
    }

    /**
     * This method must be overriden. It must return section views.
     *
     * @param section section position
     * @param convertView view to be reused
     * @param parent parent view
     * @return section view
     */
    @Override
    abstract public View getSectionHeaderView(int section, View convertView,
                                              ViewGroup parent);

    /**
     * This method must be overriden. It must return section size.
     *
     * @param section section position
     * @return section size
     */
    abstract public int getCountForSection(int section);

    /**
     * This method must be overriden. It must return sections count.
     *
     * @return sections count
     */
    public abstract int getSectionCount();

    /**
     * Override this method in order to get header view types count.
     *
     * @return view types count
     */
    public int getHeaderViewTypeCount()
    {
        return 1;
    }

    /**
     * Override this method in order to get header view type.
     *
     * @param section section position
     * @return view type
     */
    @Override
    public int getHeaderViewType(int section)
    {
        return headerViewType;
    }

    /**
     * Override this method in order to get child view types count.
     *
     * @return view types count
     */
    public int getChildViewTypeCount()
    {
        return 1;
    }

    /**
     * Override this method in order to get child view type.
     *
     * @param section section position
     * @param position item position inside section
     * @return view type
     */
    public int getChildViewType(int section, int position)
    {
        return childViewType;
    }

    /**
     * This method will return section number by position.
     *
     * @param position list position
     * @return section number
     */
    @Override
    public final int getSectionForPosition(int position)
    {
        Integer cached = sectionCache.get(position);
        if (null != cached)
        {
            return cached;
        }

        // Each section takes size + 1 list positions, with its header first. For sizes 2 and 3,
        // positions 0–2 belong to section 0 and positions 3–6 to section 1.
        int sections = getCachedSectionCount();
        int sum = 0;
        for (int i = 0; i < sections; i++)
        {
            int newsum = sum + getCachedSectionSize(i) + 1;
            if (position >= sum && position < newsum)
            {
                sectionCache.put(position, i);
                return i;
            }
            sum = newsum;
        }
        // A negative or past-the-end position falls through to section 0 and is not cached.
        return 0;
    }

    /**
     * This method will return position inside section by list position.
     *
     * @param position list position
     * @return position inside section
     */
    public int getPositionInSection(int position)
    {
        Integer cached = positionCache.get(position);
        if (null != cached)
        {
            return cached;
        }

        int sections = getCachedSectionCount();
        int sum = 0;
        for (int i = 0; i < sections; i++)
        {
            int newsum = sum + getCachedSectionSize(i) + 1;
            if (position >= sum && position < newsum)
            {
                // The header itself maps to -1. With sizes 2 and 3, position 3 gives -1 and
                // position 5 gives 1.
                int pos = position - sum - 1;
                positionCache.put(position, pos);
                return pos;
            }
            sum = newsum;
        }
        // Out-of-range positions give 0 and are not cached.
        return 0;
    }

    /**
     * This method will return whether particular list position correspond to
     * section header position.
     *
     * @param position list position
     * @return true if the position is a section header
     */
    @Override
    public final boolean isHeaderPosition(int position)
    {
        // Checks only each section's start position and stops once it has passed the position. A
        // negative position, or an adapter with no sections, gives false.
        int sections = getCachedSectionCount();
        int sum = 0;
        for (int i = 0; i < sections; i++)
        {
            if (position == sum)
            {
                return true;
            }
            else if (position < sum)
            {
                return false;
            }

            sum += getCachedSectionSize(i) + 1;
        }
        return false;
    }

    /**
     * This method should never be overriden. To populate every section header
     * and items, implement <code>getSectionHeaderView</code> and
     * <code>getItemView</code> instead.
     */
    @Override
    public final int getCount()
    {
        int size = cachedCount;
        if (size >= 0)
        {
            return size;
        }

        int sections = getCachedSectionCount();
        int items = 0;
        for (int i = 0; i < sections; i++)
        {
            // The + 1 counts each section's header. Sizes 2 and 3 give a count of 7.
            items += getCachedSectionSize(i) + 1;
        }
        cachedCount = items;

        return items;
    }

    /**
     * This method should never be overriden. To populate every section header
     * and items, implement <code>getSectionHeaderView</code> and
     * <code>getItemView</code> instead.
     */
    @Override
    public final Object getItem(int position)
    {
        return getItem(getSectionForPosition(position),
                getPositionInSection(position));
    }

    /**
     * Return item for particular position inside section
     *
     * @param section section position
     * @param position position inside section
     * @return item object
     */
    public abstract Object getItem(int section, int position);

    /**
     * This method should never be overriden. To populate every section header
     * and items, implement <code>getSectionHeaderView</code> and
     * <code>getItemView</code> instead.
     */
    @Override
    public final long getItemId(int position)
    {
        int section = getSectionForPosition(position);
        int item = getPositionInSection(position);

        // A header position always yields item -1 here, so header rows report id -1.
        if (section == -1 || item == -1)
        {
            return -1;
        }

        return getItemId(section, item);
    }

    /**
     * Return item id for particular position inside section
     *
     * @param section section position
     * @param position position inside section
     * @return item id
     */
    public abstract long getItemId(int section, int position);

    /**
     * Returns the header view type for header positions, the child view type
     * otherwise.
     *
     * @param position list position
     * @return view type
     */
    @Override
    public final int getItemViewType(int position)
    {
        if (isHeaderPosition(position))
        {
            // Offsets header types by the child type count. With the defaults, headers report 1
            // and children report 0, both below getViewTypeCount() of 2, which ListView requires.
            return getChildViewTypeCount()
                    + getHeaderViewType(getSectionForPosition(position));
        }
        else
        {
            return getChildViewType(getSectionForPosition(position),
                    getPositionInSection(position));
        }
    }

    /**
     * This method should never be overriden. To populate every section header
     * and items, implement <code>getSectionHeaderView</code> and
     * <code>getItemView</code> instead.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        if (isHeaderPosition(position))
        {
            return getSectionHeaderView(getSectionForPosition(position),
                    convertView, parent);
        }
        else
        {
            return getItemView(getSectionForPosition(position),
                    getPositionInSection(position), convertView, parent);
        }
    }

    /**
     * This method must be overriden. It must return item views.
     *
     * @param section section position
     * @param position position inside section
     * @param convertView view to be reused
     * @param parent parent view
     * @return item view
     */
    public abstract View getItemView(int section, int position,
                                      View convertView, ViewGroup parent);

    /**
     * This method should never be overriden. To populate every section header
     * and items, implement <code>getSectionHeaderView</code> and
     * <code>getItemView</code> instead.
     */
    @Override
    public final int getViewTypeCount()
    {
        // Every value getItemViewType returns must be below this sum.
        return getHeaderViewTypeCount() + getChildViewTypeCount();
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The caches are cleared before the superclass notifies observers, so the list's next
        // queries recompute positions from the new data.
        sectionCache.clear();
        positionCache.clear();
        sectionSizeCache.clear();
        cachedCount = -1;
        cachedSectionCount = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated()
    {
        // The caches are cleared first for the same reason as in notifyDataSetChanged.
        sectionCache.clear();
        positionCache.clear();
        sectionSizeCache.clear();
        cachedCount = -1;
        cachedSectionCount = -1;
        super.notifyDataSetInvalidated();
    }
}

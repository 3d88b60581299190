/*
 * Tests PinnedHeaderAdapter's flat-position arithmetic through an anonymous subclass backed by the
 * sizes array. For {2, 3}: header 0 is at 0, rows at 1–2; header 1 is at 3, rows at 4–6. Position
 * 5 is therefore section 1, row 1, item "1:1".
 */
package com.huawei.phsm.PinnedHeaderListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sections of 2 and 3 rows flatten to 7 list rows, each section led by its header row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedHeaderAdapterTest {

    /**
     * A mutable field that the adapter reads on each call, so a test can change the data under it.
     */
    private final int[] sizes = {2, 3};

    private final PinnedHeaderAdapter adapter = new PinnedHeaderAdapter() {
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // Views are never built in these tests, so both view methods return null.
            return null;
        }

        @Override
        public int getCountForSection(int section) {
            return sizes[section];
        }

        @Override
        public int getSectionCount() {
            return sizes.length;
        }

        @Override
        public Object getItem(int section, int position) {
            return section + ":" + position;
        }

        @Override
        public long getItemId(int section, int position) {
            // For example, section 1, row 1 gives id 11; header positions report -1 instead.
            return section * 10 + position;
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            return null;
        }
    };

    @Test
    public void mapsListRowsToSectionsAndRows() {
        // 2 + 3 rows plus 2 headers gives 7.
        assertEquals(7, adapter.getCount());
        assertTrue(adapter.isHeaderPosition(3));
        assertFalse(adapter.isHeaderPosition(4));
        assertEquals(1, adapter.getSectionForPosition(5));
        assertEquals(1, adapter.getPositionInSection(5));
        assertEquals("1:1", adapter.getItem(5));
        assertEquals(-1, adapter.getItemId(3));
        // Headers use view type 1 and rows use type 0.
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));
    }

    @Test
    public void recountsAfterDataChange() {
        assertEquals(7, adapter.getCount());
        sizes[1] = 1;
        // The count stays at 7 after the change because the adapter does not recount until
        // notifyDataSetChanged. After that, 2 + 1 rows plus 2 headers gives 5.
        assertEquals(7, adapter.getCount());
        adapter.notifyDataSetChanged();
        assertEquals(5, adapter.getCount());
    }
}

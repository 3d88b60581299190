/*
 * Builds an expandable adapter over groups that are each a one-entry map from a group key to its
 * child list, then checks how flat positions map back to groups and children. The three groups
 * flatten to rows 0 A, 1 a1, 2 a2, 3 B, 4 C, 5 c1, 6 c2 and 7 c3, and each assertion reads one of
 * these rows.
 */
package com.example.view.RecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Groups of 2, 0 and 3 children flatten to 8 rows: each group row followed by its children. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandableAdapterTest {

    private final ExpandableAdapter<String, RecyclerView.ViewHolder, RecyclerView.ViewHolder> adapter =
            new ExpandableAdapter<String, RecyclerView.ViewHolder, RecyclerView.ViewHolder>() {
                @Override
                public int getGroupCount() {
                    return groups.size();
                }

                @Override
                public int getChildCount(int groupIndex) {
                    // Each group holds exactly one entry, so its first value is the child list; an
                    // empty map would throw here.
                    return groups.get(groupIndex).values().iterator().next().size();
                }

                @Override
                public String getChild(int groupIndex, int childIndex) {
                    return groups.get(groupIndex).values().iterator().next().get(childIndex);
                }

                @Override
                public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
                }

                @Override
                public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupIndex, int childIndex) {
                }

                @Override
                public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
                    // No holders are ever created, since the test reads positions only and binds
                    // no views.
                    return null;
                }

                @Override
                public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
                    return null;
                }
            };

    private static Map<String, List<String>> group(String key, String... children) {
        return Collections.singletonMap(key, Arrays.asList(children));
    }

    @Test
    public void mapsFlatPositionsToGroupsAndChildren() {
        adapter.setGroups(Arrays.asList(group("A", "a1", "a2"), group("B"), group("C", "c1", "c2", "c3")));

        // Three group rows plus 2 + 0 + 3 children gives 8.
        assertEquals(8, adapter.getItemCount());
        assertTrue(adapter.isGroupPosition(3));
        assertFalse(adapter.isGroupPosition(5));
        // Row 6 is c2, the second child of the third group, so its group index is 2 and its child
        // index is 1.
        assertEquals(2, adapter.getGroupIndex(6));
        assertEquals(1, adapter.getChildIndex(6));
        // Row 4 is group C's own row, so it has no child index and its item is null.
        assertEquals(-1, adapter.getChildIndex(4));
        assertEquals("c2", adapter.getItem(6));
        assertNull(adapter.getItem(4));
    }
}

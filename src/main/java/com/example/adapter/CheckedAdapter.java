/*
 * Backs an AdapterView list of checkable rows built from an array, showing each item's toString
 * beside a CheckBox. Selection lives in a SparseArray keyed by row position. toggleSelection edits
 * it and asks for a redraw, and getView reads it to set each box.
 */
package com.example.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ljs.sxt.R;

public class CheckedAdapter extends BaseAdapter {

    /**
     * A non-null value at a position marks that row checked. getSelections returns this same live
     * map, not a copy.
     */
    private SparseArray<Object> selections = new SparseArray<>();
    private Object[] items;
    private boolean singleChoice;

    public CheckedAdapter(Object[] items, boolean singleChoice) {
        this.items = items;
        this.singleChoice = singleChoice;
    }

    public SparseArray<Object> getSelections() {
        return selections;
    }

    public void toggleSelection(int position, Object object) {
        // Single choice drops the old mark and sets this position, so toggling the selected row
        // keeps it selected. Multiple choice flips the position: {2} toggled at 5 gives {2, 5},
        // then toggling 2 gives {5}. A null object is stored but still reads as unselected.
        if (singleChoice) {
            this.selections.clear();
            this.selections.put(position, object);
        } else {
            if (this.selections.get(position) == null) {
                this.selections.put(position, object);
            } else {
                this.selections.remove(position);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's hashCode, so equal items share an id and null items get 0.
        return items[position] == null ? 0 : items[position].hashCode();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_selector_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows reuse the holder kept in the tag; the checkbox is reset on every call
            // so a reused row drops its old state.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Object item = items[position];
        viewHolder.text.setText(item == null ? null : item.toString());
        viewHolder.cbCheck.setChecked(selections.get(position) != null);
        return convertView;
    }

    static class ViewHolder {
        @BindView(butterknife.R.id.text)
        TextView text;
        @BindView(R.id.cbCheck)
        CheckBox cbCheck;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

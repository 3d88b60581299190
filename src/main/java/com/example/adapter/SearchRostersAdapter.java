/*
 * Lists roster names, marking those already in addedNames and giving the rest a tappable add
 * label. A tap reports the row's position and name to RosterAddListener. addItem records a name as
 * added and redraws, so that row becomes a disabled label. Positions index rosterNames, both in
 * the click path and in addItem.
 */
package com.example.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.List;

public class SearchRostersAdapter extends BaseAdapter implements View.OnClickListener {
    private List<String> rosterNames;//花名册
    private List<String> addedNames;//已添加的
    private RosterAddListener listener;

    public SearchRostersAdapter(List<String> addedNames, List<String> rosterNames, RosterAddListener listener) {
        this.rosterNames = rosterNames;
        this.addedNames = addedNames;
        this.listener = listener;
    }

    /**
     * Adds the name at index to addedNames unless it is already there, creating the list if none
     * was given. A non-null list from the constructor is changed in place, so its owner sees the
     * addition.
     */
    public synchronized void addItem(int index) {
        if (addedNames == null) {
            addedNames = new ArrayList<>();
        }

        String name = rosterNames.get(index);
        if (!addedNames.contains(name)) {
            addedNames.add(name);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rosterNames == null ? 0 : rosterNames.size();
    }

    @Override
    public Object getItem(int i) {
        return rosterNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Holders ride in the view tag, so recycled rows skip the id lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_roster_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String name = rosterNames.get(position);
        holder.tvUserName.setText(name);

        // Both branches set text, color and enabled state, since a recycled row may come from the
        // other state.
        if (addedNames != null && addedNames.contains(name)) {
            holder.tvStatus.setText(parent.getContext().getString(R.string.added));
            holder.tvStatus.setTextColor(parent.getContext().getResources().getColor(R.color.text_hint));
            holder.tvStatus.setEnabled(false);
        } else {
            holder.tvStatus.setText(parent.getContext().getString(R.string.add));
            holder.tvStatus.setTextColor(parent.getContext().getResources().getColor(R.color.white));

            holder.tvStatus.setEnabled(true);
            // The tag is reset on each bind so a recycled row reports its current position.
            // Disabled added rows deliver no clicks.
            holder.tvStatus.setOnClickListener(this);
            holder.tvStatus.setTag(position);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        try {
            // A missing or non-Integer tag, or a stale position, throws; the exception is only
            // printed, so the tap does nothing.
            int position = (Integer) v.getTag();
            if (listener != null) {
                listener.onRosterAdded(position, rosterNames.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class ViewHolder {
        @BindView(R.id.tvUserName)
        TextView tvUserName;
        @BindView(R.id.tvStatus)
        TextView tvStatus;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives the tapped row's index in rosterNames and its name.
     */
    public interface RosterAddListener {
        void onRosterAdded(int index, String name);
    }
}

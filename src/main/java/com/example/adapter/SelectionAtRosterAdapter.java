/*
 * Lists group members as avatar-and-name rows in a BaseAdapter, with a checkbox shown only in
 * multi-select mode. setData supplies the rows and seeds the selection, while addSelected and
 * removeSelected change it and refresh the list. getView checks each box by whether
 * selectedRosters contains that roster, which relies on Roster equality.
 */
package com.example.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.Roster;
import com.ljs.sxt.R;
import app.core.util.avatar.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName SelectionAtRosterAdapter
 * @Description 群成员多选适配器
 */
public class SelectionAtRosterAdapter extends BaseAdapter {

    /**
     * Fixed at construction; it decides both whether checkboxes appear and whether selectedRosters
     * exists at all.
     */
    private boolean multiSelect;
    private List<Roster> rosters;
    private List<Roster> selectedRosters;

    public SelectionAtRosterAdapter(boolean multiSelect) {
        this.multiSelect = multiSelect;
        // The selection list exists only in multi-select mode, so addSelected, removeSelected and
        // a non-empty selection passed to setData need multiSelect set to true.
        if (multiSelect) {
            selectedRosters = new ArrayList<>();
        }
    }

    public void addSelected(Roster roster) {
        selectedRosters.add(roster);
        notifyDataSetChanged();
    }

    public List<Roster> getSelectedRosters() {
        return selectedRosters;
    }

    public void removeSelected(Roster roster) {
        selectedRosters.remove(roster);
        notifyDataSetChanged();
    }

    /**
     * @param rosters         群成员
     * @param selectedRosters 已选中的群成员
     */
    public void setData(List<Roster> rosters, List<Roster> selectedRosters) {
        this.rosters = rosters;
        // The given selections are added to the current ones rather than replacing them, and
        // unlike addSelected this does not call notifyDataSetChanged.
        if (null != selectedRosters && !selectedRosters.isEmpty()) {
            this.selectedRosters.addAll(selectedRosters);
        }
    }

    @Override
    public int getCount() {
        return rosters == null ? 0 : rosters.size();
    }

    @Override
    public Object getItem(int position) {
        return rosters == null ? null : rosters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_contacts_selector, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
            bindSelection(holder);
        }

        // Avatar, name and checkbox are set anew on every call, since a recycled view still shows
        // the previous row.
        Roster roster = rosters.get(position);
        holder.ivAvatar.setImageBitmap(AvatarLoader.getInstance().loadAvatar(roster.getAvatarFileName(), false));
        holder.tvName.setText(roster.getShowName());

        if (multiSelect) {
            holder.cbSelection.setVisibility(View.VISIBLE);
            // contains uses Roster.equals, so a row counts as selected only if its roster equals
            // one in the list.
            holder.cbSelection.setChecked(selectedRosters.contains(roster));
        } else {
            holder.cbSelection.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void bindSelection(final ViewHolder holder) {
    }

    static class ViewHolder {
        @BindView(R.id.ivAvatar)
        ImageView ivAvatar;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.cbSelection)
        CheckBox cbSelection;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}

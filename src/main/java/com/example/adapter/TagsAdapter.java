/*
 * Lists Smack roster groups as tags, with position 0 reserved for a create-tag item, so group i
 * appears at position i + 1. getItemViewType separates the two kinds, onCreateViewHolder inflates
 * the matching layout, and each holder's click sends its position and group (null for the create
 * item). Each tag row shows the name with its member count and up to six member names.
 */
package com.example.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;

public class TagsAdapter extends BaseClickAdapter<RosterGroup, BaseClickAdapter.BaseClickViewHolder> {

    private List<RosterGroup> groups;

    @Override
    public int getItemCount() {
        // With no groups set, only the create-tag item shows.
        return groups == null ? 1 : groups.size() + 1; // 0 为创建标签
    }

    public ArrayList<String> getGroupNames() {
        // Returns null when no groups were set, and an empty list when the set list is empty.
        ArrayList<String> names = null;
        if (groups != null) {
            names = new ArrayList<>();
            for (RosterGroup g : groups) {
                names.add(g.getName());
            }
        }
        return names;
    }

    @Override
    public void onBindViewHolder(BaseClickAdapter.BaseClickViewHolder holder, int pos) {
        int type = getItemViewType(pos);
        // Type 0, the create item, has nothing to bind.
        if (type == 1) {
            ViewHolder h = (ViewHolder) holder;
            RosterGroup rg = groups.get(pos - 1);
            // For example, a group named Friends with 3 entries shows "Friends  (3)".
            String title = String.format("%s  (%d)", rg.getName(), rg.getEntries().size());
            String members = buildMemberSummary(rg);
            h.tvTag.setText(title);
            h.tvMember.setText(members);
        }
    }

    /**
     * 构建标签成员概述，用,分隔显示成员，最多取前6个；没有成员时返回null
     */
    private String buildMemberSummary(RosterGroup rg) {
        // A member without a name is shown by the part of its user before '@', so names "A", ""
        // (user "b@x") and "C" give "A,b,C".
        if (rg == null || rg.getEntryCount() == 0) {
            return null;
        }
        Collection<RosterEntry> entries = rg.getEntries();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (RosterEntry entry : entries) {
            if (i != 0) {
                sb.append(",");
            }
            if (TextUtils.isEmpty(entry.getName())) {
                String[] u = entry.getUser().split("@");
                sb.append(u[0]);
            } else {
                sb.append(entry.getName());
            }
            // The check comes after appending, so the loop stops once the sixth name (i == 5) is
            // in.
            if (i == 5) {
                break;
            }
            i++;
        }

        return sb.toString();
    }

    /**
     * Has no bound views; a click always reports position 0 with no group.
     */
    class CreateTagViewHolder extends BaseClickAdapter.BaseClickViewHolder {

        public CreateTagViewHolder(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            int pos = getLayoutPosition();
            dispatchItemClick(pos, null);
        }
    }

    @Override
    public BaseClickAdapter.BaseClickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // viewType comes from getItemViewType: 0 only for position 0.
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_create_tag, parent, false);
            return new CreateTagViewHolder(v);
        }
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tags, parent, false);
        return new ViewHolder(v);
    }

    public void setGroups(List<RosterGroup> rosterGroups) {
        this.groups = rosterGroups;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    class ViewHolder extends BaseClickAdapter.BaseClickViewHolder {
        @BindView(R.id.tvTag)
        TextView tvTag;

        @BindView(R.id.tvMember)
        TextView tvMember;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void onClick(View v) {
            int pos = getLayoutPosition();
            // Subtracting 1 skips the create item to reach the matching group.
            dispatchItemClick(pos, groups.get(pos - 1));
        }
    }

}

/*
 * Shows a tag's members followed by action items. With members present, an add item comes after
 * them and a cancel/remove item comes last. An empty list shows only the add item. Delete mode
 * hides the add item, shows a delete icon on each member and turns the last item into cancel.
 * Clicks report the position, with the Roster for member rows and null for action items.
 */
package com.example.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.Roster;
import com.ljs.sxt.R;
import app.core.util.avatar.AvatarLoader;

import java.util.List;

public class TagRostersAdapter extends BaseClickAdapter<Roster, TagRostersAdapter.ViewHolder> {

    private List<Roster> rosters;
    private boolean deleteMode;

    /**
     * Example: 3 members give 5 items (0-2 members, 3 add, 4 remove); in delete mode they give 4
     * (0-2 members, 3 cancel). No members always give 1.
     */
    @Override
    public int getItemCount() {
        // 最后两个item为添加按钮和取消按钮
        if (rosters == null || rosters.isEmpty()) {
            return 1; // 添加item
        } else {
            if (deleteMode) {
                return rosters.size() + 1;
            }
            return rosters.size() + 2;
        }
    }

    public List<Roster> getRosters() {
        return rosters;
    }

    public int getRosterCount() {
        return rosters == null ? 0 : rosters.size();
    }

    public boolean isAddItem(int pos) {
        // With 3 members outside delete mode the add item is position 3; in delete mode there is
        // none, and an empty list puts it at 0.
        return !deleteMode && (rosters == null || rosters.isEmpty() ? pos == 0 : pos == getItemCount() - 2);
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public boolean isCancelItem(int pos) {
        // Always the final position when members exist, in either mode; with no members there is
        // no cancel item.
        return rosters != null && !rosters.isEmpty() && pos == getItemCount() - 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder h, int pos) {
        // Checked in this order; with members present, the add and cancel positions never overlap,
        // and every other position indexes rosters directly.
        if (isAddItem(pos)) {
            h.ivAvatar.setImageResource(R.drawable.icon_add);
            h.tvName.setText("");
            h.ibDeleteRooster.setVisibility(View.GONE);
        } else if (isCancelItem(pos)) {
            // The same slot shows a cancel icon with a label in delete mode, and a remove icon
            // with no label otherwise.
            if (deleteMode) {
                h.ivAvatar.setImageResource(R.drawable.icon_cancel);
            } else {
                h.ivAvatar.setImageResource(R.drawable.roster_list_remove);
            }
            h.tvName.setText(deleteMode ? h.tvName.getContext().getString(R.string.cancel) : "");
            h.ibDeleteRooster.setVisibility(View.GONE);
        } else {
            Roster r = rosters.get(pos);
            Bitmap bitmap = AvatarLoader.getInstance().loadAvatar(r.getAvatarFileName(), false);
            // Falls back to the default avatar when the loader returns no bitmap.
            if (bitmap != null) {
                h.ivAvatar.setImageBitmap(bitmap);
            } else {
                h.ivAvatar.setImageResource(R.drawable.avatar_def);
            }
            h.tvName.setText(r.getShowName());
            // The delete icon on member rows follows the mode on every bind.
            h.ibDeleteRooster.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_roster, parent, false);
        return new ViewHolder(v);
    }

    public void removeRoster(int pos) {
        // A position at or past the end is ignored. Removing the last member while in delete mode
        // leaves delete mode (toggleDeleteMode also notifies), so the add item appears again.
        if (rosters != null && rosters.size() > pos) {
            rosters.remove(pos);
            if (rosters.size() == 0) {
                if (isDeleteMode()) {
                    toggleDeleteMode();
                } else {
                    notifyDataSetChanged();
                }
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public void setRosters(List<Roster> rosters) {
        // The list is stored as given, so removeRoster also changes the caller's list.
        this.rosters = rosters;
        if (rosters == null || rosters.isEmpty()) {
            // An empty or null list forces delete mode off, which keeps the lone item an add item.
            deleteMode = false;
        }
        notifyDataSetChanged();
    }

    public void toggleDeleteMode() {
        // Each toggle redraws all items, because the item count and the last item change.
        deleteMode = !deleteMode;
        notifyDataSetChanged();
    }

    class ViewHolder extends BaseClickAdapter.BaseClickViewHolder {
        @BindView(R.id.ivAvatar)
        ImageView ivAvatar;

        @BindView(R.id.tvName)
        TextView tvName;

        @BindView(R.id.ibDeleteRooster)
        ImageView ibDeleteRooster;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the click happens, so after a removal it still matches the
            // current list.
            int pos = getLayoutPosition();
            if (isAddItem(pos)) {
                dispatchItemClick(pos, null);
            } else if (isCancelItem(pos)) {
                dispatchItemClick(pos, null);
            } else {
                dispatchItemClick(pos, rosters.get(pos));
            }
        }
    }

}

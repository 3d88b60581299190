/*
 * A grid adapter with one cell per Roster, followed by one more cell for adding members. getCount
 * is the member count plus one, and any position at or past rosters.size() is the add cell. Each
 * cell is a FrameLayout holding a vertical avatar and name column and a corner remove icon, built
 * in code and found again by child index when reused. setRosters, removeRoster and setDeleteMode
 * do not redraw, so the caller must notify. Tapping a remove icon only reports the position and
 * Roster to the listener; removeRoster does the removal.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bean.Roster;
import com.example.bean.Room;
import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.List;

import app.core.util.avatar.AvatarLoader;

/**
 * Member grid of a group room (RoomInfoActivity): one cell per member, then the cell that invites
 * more members. In delete mode each member cell but the owner's own shows a remove button, which
 * is reported to the RosterDeleteListener.
 */
public class RoomRosterAdapter extends BaseAdapter {

    public interface RosterDeleteListener {
        void onRosterDelete(int position, Roster roster);
    }

    private final Room room;
    private final RosterDeleteListener deleteListener;
    /**
     * When true, the add cell shows even if room.isAdmin() is false.
     */
    private final boolean roomFreedomFriend;
    /**
     * The adapter keeps its own list. setRosters copies into it, so later changes to the caller's
     * list do not show.
     */
    private final List<Roster> rosters = new ArrayList<>();
    /**
     * Read on each getView call. Changing it takes effect only after the grid redraws.
     */
    private boolean deleteMode;

    public RoomRosterAdapter(Room room, RosterDeleteListener deleteListener, boolean roomFreedomFriend) {
        this.room = room;
        this.deleteListener = deleteListener;
        this.roomFreedomFriend = roomFreedomFriend;
    }

    public synchronized void setRosters(List<Roster> list) {
        // Clears first. A null list leaves only the add cell.
        rosters.clear();
        if (list != null) {
            rosters.addAll(list);
        }
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    /** Removes the member at the position; false when the position is not a member cell. */
    public synchronized boolean removeRoster(int position) {
        // Position rosters.size() is the add cell, not a member. Example: with 3 members, position
        // 3 returns false and nothing is removed.
        if (position < 0 || position >= rosters.size()) {
            return false;
        }
        rosters.remove(position);
        return true;
    }

    /** The members' jids. */
    public synchronized ArrayList<String> getJids() {
        ArrayList<String> jids = new ArrayList<>();
        for (Roster roster : rosters) {
            jids.add(roster.getJid());
        }
        return jids;
    }

    /** Whether the user this room record belongs to is an admin of the room's member list. */
    public synchronized boolean isOwner() {
        for (Roster roster : rosters) {
            // A member counts only if its jid equals the room's owner jid and it is also marked as
            // a room admin. An empty list returns false.
            if (TextUtils.equals(roster.getJid(), room.getOwnerJid()) && roster.isRoomAdmin()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // The extra 1 is the add cell, so an empty member list still gives one cell.
        return rosters.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the add cell.
        return position < rosters.size() ? rosters.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        FrameLayout cell;
        ImageView avatar;
        TextView name;
        ImageView remove;
        if (convertView == null) {
            // The avatar side is 48dp in pixels, and the remove icon is half that. At density 3.0
            // this is a 144 px avatar and a 72 px icon.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
            cell = new FrameLayout(context);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            avatar = new ImageView(context);
            column.addView(avatar, new LinearLayout.LayoutParams(size, size));
            name = new TextView(context);
            name.setSingleLine(true);
            name.setGravity(Gravity.CENTER);
            column.addView(name);
            cell.addView(column);
            remove = new ImageView(context);
            remove.setImageResource(R.drawable.roster_list_remove);
            // The remove icon must be child 1 of the cell, after the column, so that it draws over
            // the avatar's top-end corner and so the reuse branch can find it.
            cell.addView(remove, new FrameLayout.LayoutParams(size / 2, size / 2, Gravity.END | Gravity.TOP));
        } else {
            cell = (FrameLayout) convertView;
            LinearLayout column = (LinearLayout) cell.getChildAt(0);
            avatar = (ImageView) column.getChildAt(0);
            name = (TextView) column.getChildAt(1);
            remove = (ImageView) cell.getChildAt(1);
        }
        // For the add cell, INVISIBLE rather than GONE keeps its slot in the grid while it is
        // hidden. The cell is shown when the constructor flag is true or room.isAdmin() is true.
        if (position >= rosters.size()) {
            avatar.setImageResource(R.drawable.icon_add);
            name.setText(R.string.add);
            remove.setVisibility(View.GONE);
            cell.setVisibility(roomFreedomFriend || room.isAdmin() ? View.VISIBLE : View.INVISIBLE);
            return cell;
        }
        // Resets visibility because a reused view may be a previously hidden add cell.
        cell.setVisibility(View.VISIBLE);
        final Roster roster = rosters.get(position);
        Bitmap bitmap = AvatarLoader.getInstance().loadAvatar(roster.getAvatarFileName(), false);
        if (bitmap != null) {
            avatar.setImageBitmap(bitmap);
        } else {
            avatar.setImageResource(R.drawable.avatar_def);
        }
        name.setText(roster.getShowName());
        // The member whose jid is the room's owner jid never gets a remove icon, even in delete
        // mode.
        boolean removable = deleteMode && !TextUtils.equals(roster.getJid(), room.getOwnerJid());
        remove.setVisibility(removable ? View.VISIBLE : View.GONE);
        // The listener is cleared on cells that are not removable, so a reused cell cannot report
        // a stale position.
        remove.setOnClickListener(!removable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onRosterDelete(position, roster);
                }
            }
        });
        return cell;
    }
}

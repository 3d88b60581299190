/*
 * Groups the user's rooms into sections keyed by an index letter, for a list with pinned section
 * headers. loadRooms fetches the rooms through RoomUtil, sorts them by letter and groups them. The
 * result goes only into the volatile pending fields. The visible letters and sections are replaced
 * only when notifyDataSetChanged moves the pending lists into them, so the list keeps reading the
 * old lists while a load runs. getSectionLetters and getSectionPosition give an index bar the
 * letters and the list position to jump to for each.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bean.Room;
import com.example.bean.User;
import com.example.bean.Utils.RoomUtil;
import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.util.avatar.AvatarLoader;
import app.db.syt.PinyinUtil;

/**
 * The user's group rooms in sections by the index letter of their names (RoomActivity). loadRooms
 * reads the rooms on a worker thread; they show after the next notifyDataSetChanged.
 */
public class RoomAdapter extends com.huawei.phsm.PinnedHeaderListView.PinnedHeaderAdapter {

    private final Context context;
    private final User user;
    private List<String> letters = new ArrayList<>();
    private List<List<Room>> sections = new ArrayList<>();
    /**
     * Written by loadRooms and taken, then set to null, by notifyDataSetChanged. Null means no new
     * load is waiting.
     */
    private volatile List<String> pendingLetters;
    private volatile List<List<Room>> pendingSections;

    public RoomAdapter(Context context, User user) {
        this.context = context;
        this.user = user;
    }

    /** Reads the user's rooms on this server and groups them by index letter. */
    public void loadRooms() {
        // With no user or server info, nothing is written to the pending fields, so the next
        // notify keeps the current sections.
        if (user == null || user.getServerInfo() == null) {
            return;
        }
        // Rooms are looked up by the user's jid and the server's getP5222 value.
        List<Room> rooms = RoomUtil.getRooms(user.getJid(), user.getServerInfo().getP5222());
        // Sorts by letter only. Collections.sort is stable, so rooms with the same letter keep the
        // order RoomUtil returned. Under String.compareTo, "#" sorts before the letters A to Z.
        Collections.sort(rooms, new Comparator<Room>() {
            @Override
            public int compare(Room a, Room b) {
                return letterOf(a).compareTo(letterOf(b));
            }
        });
        // LinkedHashMap keeps the order in which keys are first added. After the sort this is
        // letter order, so index i of letters names section i.
        Map<String, List<Room>> grouped = new LinkedHashMap<>();
        for (Room room : rooms) {
            String letter = letterOf(room);
            List<Room> list = grouped.get(letter);
            if (list == null) {
                list = new ArrayList<>();
                grouped.put(letter, list);
            }
            list.add(room);
        }
        pendingSections = new ArrayList<>(grouped.values());
        pendingLetters = new ArrayList<>(grouped.keySet());
    }

    private static String letterOf(Room room) {
        String name = room.getShowName();
        // A null or empty display name goes into the "#" section. Any other name uses PinyinUtil's
        // index letter.
        return TextUtils.isEmpty(name) ? "#" : PinyinUtil.getIndexLetter(name);
    }

    @Override
    public void notifyDataSetChanged() {
        // Swaps only when a load has finished since the last call. Nulling the pending fields
        // afterwards means later notifies do not swap again.
        if (pendingSections != null) {
            sections = pendingSections;
            letters = pendingLetters;
            pendingSections = null;
            pendingLetters = null;
        }
        super.notifyDataSetChanged();
    }

    public String[] getSectionLetters() {
        return letters.toArray(new String[0]);
    }

    /** List position of the section of the letter (past the list's header row), or -1. */
    public int getSectionPosition(String letter) {
        // Positions count one header row before each section, starting past the list's header row.
        // Example: letters A and B, with 3 rooms under A. A gives 1, and B gives 1 + 3 + 1 = 5.
        int position = 1;
        for (int i = 0; i < letters.size(); i++) {
            if (letters.get(i).equals(letter)) {
                return position;
            }
            position += sections.get(i).size() + 1;
        }
        return -1;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getCountForSection(int section) {
        return sections.get(section).size();
    }

    @Override
    public Object getItem(int section, int position) {
        return sections.get(section).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Every room has id 0.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions for which getPositionInSection returns -1, such as section headers, are not
        // clickable.
        return getPositionInSection(position) != -1;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_roster_room_list_title, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvRecentlySessionItemTitle)).setText(letters.get(section));
        return convertView;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_server_contacts, parent, false);
        }
        Room room = sections.get(section).get(position);
        ImageView ivAvatar = convertView.findViewById(R.id.ivAvatar);
        // The bitmap comes from AvatarLoader. When it returns null, the default avatar is used.
        Bitmap avatar = AvatarLoader.getInstance().loadAvatar(room.getAvatarFileName(), true);
        if (avatar != null) {
            ivAvatar.setImageBitmap(avatar);
        } else {
            ivAvatar.setImageResource(R.drawable.avatar_def);
        }
        ((TextView) convertView.findViewById(R.id.tvName)).setText(room.getShowName());
        // The ivUnRemind mark shows only when the room's remind value is exactly 1.
        convertView.findViewById(R.id.ivUnRemind).setVisibility(room.getRemind() == 1 ? View.VISIBLE : View.GONE);
        // Hides the divider under the last room of each section.
        convertView.findViewById(R.id.vDivider).setVisibility(position == sections.get(section).size() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}

/*
 * Builds a sectioned, pinned-header list of chat targets for one user: a section of group rooms
 * under "群", then contact sections grouped by each roster's start-chat key. loadSessions wraps
 * rooms and rosters in Sessions and hands the section list and a title-to-position map to setData.
 * Every section is a one-entry map of header title to rows, so the view methods read it through
 * iterator().next(); the position map feeds getSectionPosition and getSectionKeys.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.util.avatar.AvatarLoader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.Session;
import com.example.bean.User;
import com.example.bean.Utils.RoomUtil;
import com.example.bean.Utils.RosterUtil;
import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForwardSessionAdapter extends com.huawei.phsm.PinnedHeaderListView.PinnedHeaderAdapter {
    private User user;
    /**
     * Null until the first loadSessions; each element is a one-entry map of header title to its
     * sessions.
     */
    private List<Map<String, List<Session>>> sections;//分区域会话数据
    /**
     * Header title to flat list index, where headers and rows both count; e.g. 2 rooms then
     * contacts A,A,B give 群→0, A→3, B→6.
     */
    private Map<String, Integer> positions;//索引数据


    public ForwardSessionAdapter(User user) {
        this.user = user;
    }

    @Override
    public View getSectionHeaderView(int position, View convertView, ViewGroup parent) {
        TitleViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_title_server_name, null);
            holder = new TitleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TitleViewHolder) convertView.getTag();
        }
        Map<String, List<Session>> sessionSection = sections.get(position);
        String title = sessionSection.entrySet().iterator().next().getKey();
        holder.tvServerName.setText(title);
        return convertView;
    }

    @Override
    public int getCountForSection(int groupPosition) {
        Map<String, List<Session>> sessionSection = sections.get(groupPosition);
        List<Session> sessions = sessionSection.entrySet().iterator().next().getValue();
        return sessions.size();
    }

    @Override
    public Object getItem(int groupPosition, int childPosition) {
        // Null before data is loaded; otherwise the child of the section's only list.
        return sections == null ? null : sections.get(groupPosition).entrySet().iterator().next().getValue().get(childPosition);
    }

    @Override
    public long getItemId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_main_server_contacts, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset first because a recycled row may still show the icon; it is shown again below only
        // for reminding sessions.
        hideRemindIcon(holder);
        Map<String, List<Session>> sessionSection = sections.get(groupPosition);
        Session session = sessionSection.entrySet().iterator().next()
                .getValue().get(childPosition);
        boolean isIof = session.isRemind();
        Bitmap avataBitmap;
        String name;
        // Group sessions load the avatar with the flag true and take the room's name; others pass
        // false and use the roster's name.
        if (session.isGroup()) {
            avataBitmap = AvatarLoader.getInstance().loadAvatar(session.getAvatarFileName(), true);
            name = session.getRoom().getShowName();
        } else {
            avataBitmap = AvatarLoader.getInstance().loadAvatar(session.getAvatarFileName(), false);
            name = session.getRoster().getShowName();
        }
        holder.ivAvatar.setImageBitmap(avataBitmap);
        holder.tvName.setText(name);
        if (isIof) {
            holder.ivUnRemind.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Ties a new session to the user's jid and, as its port, the user's p5222 value; callers set
     * the target.
     */
    private Session createSession(User user) {
        Session session = new Session();
        session.setOwnerJid(user.getJid());
        session.setPort(user.getServerInfo().getP5222());
        return session;
    }


    public int getSectionPosition(String sectionName) {
        if (positions != null && positions.containsKey(sectionName)) {
            return positions.get(sectionName);
        } else {
            return -1;
        }
    }

    /**
     * Needs positions set by loadSessions; keys follow insertion order, so "群" comes first when
     * rooms exist, then contact keys in the order first met.
     */
    public String[] getSectionKeys() {
        Set<String> sectionKeySet = positions.keySet();
        String[] sectionKeys = new String[sectionKeySet.size()];
        int index = 0;
        for (String key : sectionKeySet) {
            sectionKeys[index] = key;
            index++;
        }
        return sectionKeys;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows for which the base class's getPositionInSection gives -1 are not enabled.
        return getPositionInSection(position) == -1 ? false : true;
    }

    @Override
    public int getSectionCount() {
        return sections == null ? 0 : sections.size();
    }

    /**
     * Rebuilds both structures and installs them through setData without calling
     * notifyDataSetChanged; with no user it does nothing.
     */
    public void loadSessions() {
        if (user == null) return;
        List<Map<String, List<Session>>> sessionSections = new ArrayList<>();
        Map<String, Integer> sectionPositions = new LinkedHashMap<>();
        List<Room> rooms = RoomUtil.getRooms(user.getJid(), user.getServerInfo().getP5222());
        Map<String, List<Session>> groupSessionSection = new HashMap<>();
        List<Session> groupSessions = new ArrayList<>();
        // Counts rows placed so far, rooms first then contacts; adding the number of headers so
        // far turns it into a flat list index.
        int sectionIndex = 0;
        //加入群聊
        if (rooms != null && rooms.size() != 0) {
            for (Room room : rooms) {
                sectionIndex++;
                Session session = createSession(user);
                session.setJid(room.getJid());//群聊
                session.setGroup(true);
                session.setRoom(room);
                session.setAvatarFileName(session.getAvatarFileName());
                session.setRemind(room.isRemind());
                groupSessions.add(session);
            }
        }
        // The group section exists only with at least one room, always at index 0 and position 0;
        // the list is then renewed so contacts stay out of it.
        if (sectionIndex > 0) {
            groupSessionSection.put("群", groupSessions);
            sessionSections.add(groupSessionSection);
            sectionPositions.put("群", 0);
            groupSessions = new ArrayList<>();
        }
        //加入联系人
        List<Roster> rosters = RosterUtil.getRosters(user.getJid(), user.getServerInfo().getP5222());
        String lastStartChat = "群";
        // Rows before the open section's first contact, rooms included; moved at each key change.
        int sectionStart = sectionIndex;
        // Contacts merge only when adjacent keys match; a key met again later gets a new section
        // and overwrites its earlier positions entry.
        for (int i = 0; i < rosters.size(); i++) {
            Roster roster = rosters.get(i);
            Session session = createSession(user);
            session.setGroup(false);
            session.setRoster(roster);
            session.setJid(roster.getJid());
            session.setAvatarFileName(roster.getAvatarFileName());
            session.setRemind(roster.isRemind());
            // The last contact must also close the open section, since nothing after the loop
            // flushes it.
            if (i == rosters.size() - 1) {//-------------最后一个
                // A lone contact: e.g. 3 rooms and one contact give 3 + 2 - 1 = 4, right after the
                // room rows.
                if (i == 0) {
                    groupSessions.add(session);
                    Map<String, List<Session>> anotherSessionSection = new HashMap<>();
                    anotherSessionSection.put(roster.getStartChat(), groupSessions);
                    sessionSections.add(anotherSessionSection);
                    sectionPositions.put(roster.getStartChat(), sectionIndex + sessionSections.size() - 1);
                } else if (lastStartChat.equals(roster.getStartChat())) {
                    // Same key as before: the contact joins the open section, which is closed at
                    // sectionStart plus the sections so far minus one.
                    groupSessions.add(session);
                    Map<String, List<Session>> anotherSessionSection = new HashMap<>();
                    anotherSessionSection.put(lastStartChat, groupSessions);
                    sessionSections.add(anotherSessionSection);
                    sectionPositions.put(lastStartChat, sectionStart + sessionSections.size() - 1);
                } else {
                    // New key on the last contact: close the open section, then add a one-row
                    // section placed from sectionIndex, the number of rows before this contact.
                    Map<String, List<Session>> anotherSessionSection = new HashMap<>();
                    anotherSessionSection.put(lastStartChat, groupSessions);
                    sessionSections.add(anotherSessionSection);
                    sectionPositions.put(lastStartChat, sectionStart + sessionSections.size() - 1);
                    groupSessions = new ArrayList<>();
                    groupSessions.add(session);
                    Map<String, List<Session>> anotherSessionSection2 = new HashMap<>();
                    anotherSessionSection2.put(roster.getStartChat(), groupSessions);
                    sessionSections.add(anotherSessionSection2);
                    sectionPositions.put(roster.getStartChat(), sectionIndex + sessionSections.size() - 1);
                }
            } else if (i == 0) {//----------------------不是最后一个
                groupSessions.add(session);
            } else if (lastStartChat.equals(roster.getStartChat())) {
                groupSessions.add(session);
            } else {
                // Key changed: close the finished section, e.g. 2 rooms then A,A,B,B put A at 2 +
                // 2 - 1 = 3, and start a new list with this contact.
                Map<String, List<Session>> anotherSessionSection = new HashMap<>();
                anotherSessionSection.put(lastStartChat, groupSessions);
                sessionSections.add(anotherSessionSection);
                sectionPositions.put(lastStartChat, sectionStart + sessionSections.size() - 1);
                // Set before sectionIndex grows, so it counts the rows before this contact.
                sectionStart = sectionIndex;
                groupSessions = new ArrayList<>();
                groupSessions.add(session);
            }
            lastStartChat = roster.getStartChat();
            sectionIndex++;
        }

        setData(sessionSections, sectionPositions);
    }

    /**
     * Swaps both fields under the adapter's lock so a section list goes in with its matching
     * positions map.
     */
    private synchronized void setData(List<Map<String, List<Session>>> data, Map<String, Integer> sections) {
        this.sections = data;
        this.positions = sections;
    }

    private void hideRemindIcon(ForwardSessionAdapter.ViewHolder holder) {
        holder.ivUnRemind.setVisibility(View.GONE);
    }

    static class ViewHolder {
        @BindView(R.id.ivAvatar)
        ImageView ivAvatar;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.ivUnRemind)
        ImageView ivUnRemind;
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class TitleViewHolder {
        @BindView(R.id.tvServerName)
        TextView tvServerName;
        TitleViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

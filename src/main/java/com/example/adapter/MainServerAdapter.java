/*
 * Shows one account's contacts in a pinned-header list with one section per start-chat key.
 * loadRosters queries the Roster table for the user's jid and p5222 value, and buildSections turns
 * the cursor into single-entry section maps plus a title-to-position map. Those results, with the
 * row count and UserUtil.getMaxUserSize's value for the server, are only staged;
 * notifyDataSetChanged commits them to the current fields just before the list redraws. Call
 * setUser, then loadRosters, then notifyDataSetChanged for new rows to show.
 */
package com.example.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.syt.SytDbHelper;
import app.core.util.avatar.AvatarLoader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.R;

import java.util.concurrent.atomic.AtomicReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainServerAdapter extends com.huawei.phsm.PinnedHeaderListView.PinnedHeaderAdapter {
    private User user;
    private UserProvider userProvider;
    /**
     * Committed sections read by the view methods; each element maps one header title to its
     * contacts.
     */
    private List<Map<String, List<Roster>>> sections;
    /**
     * Committed title-to-position map used by getPosition and getSectionKeys; its insertion order
     * follows the query's sort.
     */
    private Map<String, Integer> positions;
    /**
     * Committed and staged pairs of the cursor row count and the getMaxUserSize value; each
     * notifyDataSetChanged copies the pending pair into the current one.
     */
    private int currentExtra;
    private int currentCount;
    private int pendingExtra;
    private int pendingCount;
    /**
     * Staged data, held until notifyDataSetChanged commits it (a weak hold let a garbage
     * collection in between drop the loaded contacts).
     */
    private AtomicReference<List<Map<String, List<Roster>>>> pendingSections;
    /**
     * Staged positions, paired with pendingSections and committed in the same step.
     */
    private AtomicReference<Map<String, Integer>> pendingPositions;
    /**
     * Returned when nothing is loaded, so getSectionKeys never yields null.
     */
    private final String[] emptyKeys = new String[]{};
    //表字段
    private final String[] rosterColumns = new String[]{"_id",
            "jid",
            "nick_name",
            "alias",
            "status_mode",
            "status_message",
            "roster_group",
            "owner_jid",
            "Subscription",
            "startchat",
            "jid_and_port",
            "p5222",
            "remind",
            "stikynot",
            "blacklist"};
    /**
     * Both placeholders are bound in loadRosters, to the user's jid and to the p5222 value as
     * text.
     */
    private String rosterSelection = "owner_jid = ? and p5222 = ?";

    public MainServerAdapter(Context context, UserProvider userProvider) {
        super();
        this.userProvider = userProvider;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Both getters return values committed by the last notifyDataSetChanged, not ones staged by a
     * later load.
     */
    public int getCurrentExtra() {
        return currentExtra;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    @Override
    public View getSectionHeaderView(int position, View convertView, ViewGroup parent) {
        TitleViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_roster_room_list_title, null);
            holder = new TitleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TitleViewHolder) convertView.getTag();
        }
        // The section's single key is the header title.
        Map<String, List<Roster>> sessionSection = sections.get(position);
        String title = sessionSection.entrySet().iterator().next().getKey();
        holder.tvRecentlySessionItemTitle.setText(title);
        return convertView;
    }

    @Override
    public int getCountForSection(int groupPosition) {
        Map<String, List<Roster>> sessionSection = sections.get(groupPosition);
        List<Roster> rosters = sessionSection.entrySet().iterator().next().getValue();
        return rosters.size();
    }

    @Override
    public Object getItem(int groupPosition, int childPosition) {
        Map<String, List<Roster>> sessionSection = sections.get(groupPosition);
        return sessionSection.entrySet().iterator().next().getValue().get(childPosition);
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
        // Reset because a recycled row may still show the icon; it is shown again only when
        // getRemind() is 1.
        hideRemindIcon(holder);
        Map<String, List<Roster>> sessionSection = sections.get(groupPosition);
        List<Roster> rosters = sessionSection.entrySet().iterator().next().getValue();
        // The divider is hidden under the last row of a section and in one-row sections; e.g. 3
        // rows show it under rows 0 and 1 only.
        if (rosters.size() <= 1 || childPosition == rosters.size() - 1) {
            holder.vDivider.setVisibility(View.GONE);
        } else {
            holder.vDivider.setVisibility(View.VISIBLE);
        }
        Roster roster = rosters.get(childPosition);
        Bitmap avataBitmap = AvatarLoader.getInstance().loadAvatar(roster.getAvatarFileName(), false);
        // Falls back to avatar_def when the loader returns null, so a recycled row never keeps
        // another contact's picture.
        if (avataBitmap != null) {
            holder.ivAvatar.setImageBitmap(avataBitmap);
        } else {
            holder.ivAvatar.setImageResource(R.drawable.avatar_def);
        }
        holder.tvName.setText(roster.getShowName());
        int remind = roster.getRemind();
        if (remind == 1) {
            holder.ivUnRemind.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return getPositionInSection(position) == -1 ? false : true;
    }

    @Override
    public int getSectionCount() {
        return sections == null ? 0 : sections.size();
    }

    public void loadRosters() {
        // Nothing is queried or staged until setUser provides a user.
        if (user == null) return;
        String selection = rosterSelection;
        String[] selectionArgs = new String[]{user.getJid(), user.getServerInfo().getP5222() + ""};
        // Ordering by startchat keeps equal keys adjacent, which buildSections needs to group
        // them; _id orders rows within a key.
        Cursor cursor = SytDbHelper.getInstance()
                .getReadableDatabase()
                .query("Roster", rosterColumns, selection, selectionArgs, null, null, "startchat ASC, _id ASC");
        buildSections(cursor);
    }

    /**
     * Groups consecutive rows by start-chat key and stores each section's position, which works
     * out to rows in earlier sections plus earlier headers plus 6; e.g. keys A,A,A,B,B,C give A→6,
     * B→10, C→13. A section is written when the key changes, and on the last row, which must also
     * flush the open one.
     */
    private void buildSections(Cursor cursor) {
        // A null cursor leaves the staged data as it was.
        if (cursor == null) return;
        List<Map<String, List<Roster>>> rosterSections = new ArrayList<>();
        Map<String, Integer> sectionPositions = new LinkedHashMap<>();

        String lastStartChat = null;
        List<Roster> rosters = null;
        // A 1-based count of rows read, compared with getCount() to spot the last row.
        int rosterIndex = 0;
        while (cursor.moveToNext()) {
            Roster roster = RosterUtil.readRosterByCursorCurrentRow(cursor);
            rosterIndex++;
            // First row, or same key as the previous row: keep collecting.
            if (lastStartChat == null || lastStartChat.equals(roster.getStartChat())) {
                if (rosters == null) {
                    rosters = new ArrayList<>();
                }
                if (rosterIndex == cursor.getCount()) {
                    // All rows share one key, so this is the only section.
                    if (rosterSections.size() == 0) {
                        rosters.add(roster);
                        Map<String, List<Roster>> rosterSection = new HashMap<>();
                        rosterSection.put(roster.getStartChat(), rosters);
                        // For a single section with 3 rows, 3 - 3 + 1 + 0 + 6 - 1 = 6.
                        sectionPositions.put(roster.getStartChat(), rosterIndex - rosters.size() + 1 + sectionPositions.size() + 6 - 1);
                        rosterSections.add(rosterSection);
                    } else if (rosterSections.get(rosterSections.size() - 1).entrySet().iterator().next().getKey().equals(roster.getStartChat())) {
                        rosterSections.get(rosterSections.size() - 1).entrySet().iterator().next()
                                .getValue().add(roster);
                    } else {
                        // The last row continues the open key: add it and write that section;
                        // lastStartChat equals this row's key here.
                        rosters.add(roster);
                        Map<String, List<Roster>> rosterSection = new HashMap<>();
                        rosterSection.put(roster.getStartChat(), rosters);
                        sectionPositions.put(lastStartChat, rosterIndex - rosters.size() + 1 + sectionPositions.size() + 6 - 1);
                        rosterSections.add(rosterSection);
                    }
                } else {
                    rosters.add(roster);
                }
            } else {
                // The last row starts a new key: write the open section, then a one-row section
                // for this row; in A,A,A,B,B,C, B gets 6 - 2 + 1 + 6 - 1 = 10 and C gets 6 - 1 + 1
                // + 2 + 6 - 1 = 13.
                if (rosterIndex == cursor.getCount()) {
                    Map<String, List<Roster>> rosterSection = new HashMap<>();
                    rosterSection.put(lastStartChat, rosters);
                    sectionPositions.put(lastStartChat, rosterIndex - rosters.size() + sectionPositions.size() + 6 - 1);
                    rosterSections.add(rosterSection);
                    rosters = new ArrayList<>();
                    rosters.add(roster);
                    Map<String, List<Roster>> rosterSection2 = new HashMap<>();
                    rosterSection2.put(roster.getStartChat(), rosters);
                    rosterSections.add(rosterSection2);
                    sectionPositions.put(roster.getStartChat(), rosterIndex - rosters.size() + 1 + sectionPositions.size() + 6 - 1);
                } else {
                    // Key changed mid-cursor: write the finished section and start a new list with
                    // this row.
                    Map<String, List<Roster>> rosterSection = new HashMap<>();
                    rosterSection.put(lastStartChat, rosters);
                    // Example: the first title spans 3 rows and row 4 differs, so the stored value
                    // is 4 - 3 + 0 + 6 - 1 = 6.
                    sectionPositions.put(lastStartChat, rosterIndex - rosters.size() + sectionPositions.size() + 6 - 1);
                    rosterSections.add(rosterSection);
                    rosters = new ArrayList<>();
                    rosters.add(roster);
                }
            }
            lastStartChat = roster.getStartChat();
        }
        // The count is read before close; an empty cursor stages empty sections and a count of 0.
        int count = cursor.getCount();
        cursor.close();
        // The data is only staged here: the server's users (this account's contacts) and its user
        // quota (-1 when the server sets none).
        stagePendingData(rosterSections, sectionPositions, count,
                UserUtil.getMaxUserSize(user.getServerInfo().getServerId()));
    }

    /**
     * Wraps each structure in a new AtomicReference, so a later load replaces any staged data not
     * yet committed.
     */
    private synchronized void stagePendingData(List<Map<String, List<Roster>>> sections,
                                               Map<String, Integer> positions,
                                               int rowCount,
                                               int extraCount) {
        pendingSections = new AtomicReference<>(sections);
        pendingPositions = new AtomicReference<>(positions);
        pendingCount = rowCount;
        pendingExtra = extraCount;
    }

    @Override
    public void notifyDataSetChanged() {
        // Commits before calling super so the redraw it triggers reads the new data, not the old.
        commitPendingData();
        super.notifyDataSetChanged();
    }

    private synchronized void commitPendingData() {
        currentCount = pendingCount;
        currentExtra = pendingExtra;
        // Sections move over only when staged and not yet taken; nulling the slot means a notify
        // with no new load keeps the current lists, while the two counts are copied every time.
        if (pendingSections != null && pendingSections.get() != null) {
            sections = pendingSections.get();
            pendingSections.set(null);
        }
        if (pendingPositions != null && pendingPositions.get() != null) {
            positions = pendingPositions.get();
            pendingPositions.set(null);
        }
    }

    /**
     * Empties the committed lists in place without notifying; staged data is untouched.
     */
    public synchronized void clear() {
        if (sections != null) {
            sections.clear();
        }
        if (positions != null) {
            positions.clear();
        }
    }

    /**
     * Returns 0, not -1, for an unknown title or before any commit.
     */
    public int getPosition(String sectionName) {
        if (positions != null && positions.containsKey(sectionName)) {
            return positions.get(sectionName);
        } else {
            return 0;
        }
    }

    /**
     * Keys come out in insertion order, which is the startchat order of the query.
     */
    public String[] getSectionKeys() {
        if (positions == null) return emptyKeys;
        Set<String> sectionKeySet = positions.keySet();
        String[] sectionKeys = new String[sectionKeySet.size()];
        int index = 0;
        for (String key : sectionKeySet) {
            sectionKeys[index] = key;
            index++;
        }
        return sectionKeys;
    }


    private void hideRemindIcon(ViewHolder holder) {
        holder.ivUnRemind.setVisibility(View.GONE);
    }

    /**
     * Supplies a User on request; this class only stores the provider and returns it.
     */
    public interface UserProvider {
        User getUser();
    }

    public User getUser() {
        return user;
    }

    public UserProvider getUserProvider() {
        return userProvider;
    }

    static class ViewHolder {
        @BindView(R.id.ivAvatar)
        ImageView ivAvatar;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.ivUnRemind)
        ImageView ivUnRemind;
        @BindView(R.id.vDivider)
        View vDivider;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    static class TitleViewHolder {
        @BindView(R.id.tvRecentlySessionItemTitle)
        TextView tvRecentlySessionItemTitle;

        TitleViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}

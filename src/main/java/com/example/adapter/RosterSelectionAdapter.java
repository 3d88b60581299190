/*
 * Backs a pinned-header contact picker. loadRosters queries the user's roster rows from the local
 * database, and buildSections groups them by their startchat initial into single-entry section
 * maps and records each header's flat list position. The list then pulls section counts, header
 * views and row views from those sections. Selection lives in a map keyed by jid and port, changed
 * by toggleSelection, selectAll and clearSelection and read each time a row is drawn. Most
 * accessors expect loadRosters to have run first, since sections and sectionPositions stay null
 * until then.
 */
package com.example.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.Roster;
import com.example.bean.User;
import com.ljs.sxt.R;

import app.db.syt.SytDbHelper;
import app.util.ImageUtils;
import app.core.util.avatar.AvatarLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RosterSelectionAdapter extends com.huawei.phsm.PinnedHeaderListView.PinnedHeaderAdapter {
    private User user;
    /**
     * Sections in initial order; each map holds one entry, the initial mapped to its rosters, so
     * readers take the first entry of its iterator.
     */
    private List<Map<String, List<Roster>>> sections;
    /**
     * Maps each initial to the flat list position of its header, counting one slot for every
     * earlier header; insertion order matches section order.
     */
    private Map<String, Integer> sectionPositions;
    /**
     * Value 2 turns on the locked preset selections from setSelectedJids; the two-argument
     * constructor sets -1.
     */
    private int mode;
    private List<String> selectedJids;
    /**
     * Keyed by getJidAndPort, so selecting the same contact twice stores it once.
     */
    private Map<String, Roster> selectedRosters;

    /**
     * Query projection; buildSections reads values by column name, so the order here does not
     * matter.
     */
    private final String[] columns = new String[] {
            "_id",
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
    };

    public RosterSelectionAdapter(Context context, int mode, User user) {
        this.user = user;
        this.mode = mode;
        selectedRosters = new HashMap<>();
    }

    public RosterSelectionAdapter(Context context, User user) {
        this.user = user;
        this.mode = -1 ;
        selectedRosters = new HashMap<>();
    }

    // Groups the cursor rows (sorted by "startchat") into one section per initial and records
    // each section's list position for the index bar.
    private synchronized void buildSections(Cursor cursor) {
        // A null cursor leaves earlier sections untouched; an empty cursor resets both collections
        // to empty.
        if(cursor == null) return;


        sectionPositions = new LinkedHashMap<>();
        this.sections = new ArrayList<>();
        String preCursorString = null;
        List<Roster> rosters = null;
        // One-based count of rows read so far, compared with getCount to spot the final row, which
        // has no later row to close its section.
        int currentCursorIndex = 0;
        while (cursor.moveToNext()) {
            String jid = cursor.getString(cursor.getColumnIndexOrThrow("jid"));
            String nickName = cursor.getString(cursor.getColumnIndexOrThrow("nick_name"));
            String alias = cursor.getString(cursor.getColumnIndexOrThrow("alias"));
            String statusMode = cursor.getString(cursor.getColumnIndexOrThrow("status_mode"));
            String statusMessage = cursor.getString(cursor.getColumnIndexOrThrow("status_message"));
            String group = cursor.getString(cursor.getColumnIndexOrThrow("roster_group"));
            cursor.getString(cursor.getColumnIndexOrThrow("owner_jid"));
            String subscription = cursor.getString(cursor.getColumnIndexOrThrow("Subscription"));
            String alphabet = cursor.getString(cursor.getColumnIndexOrThrow("startchat"));
            cursor.getString(cursor.getColumnIndexOrThrow("jid_and_port"));
            int port = cursor.getInt(cursor.getColumnIndexOrThrow("p5222"));
            int remind = cursor.getInt(cursor.getColumnIndexOrThrow("remind"));
            Roster roster = new Roster();
            roster.setJid(jid);
            roster.setNickName(nickName);
            roster.setAlias(alias);
            roster.setStatusMode(statusMode);
            roster.setStatusMessage(statusMessage);
            roster.setGroup(group);
            roster.setSubscription(subscription);
            roster.setPort(port);
            roster.setRemind(remind);
            roster.setAvatarFileName(ImageUtils.getImageFileName(jid, port));

            currentCursorIndex = currentCursorIndex + 1;
            // A new initial closes the previous section. Its header position is rows read, minus
            // the rosters in it, plus one slot per earlier header, minus one for the current row.
            // For rows A, A, B, section A gets 3 - 2 + 0 - 1 = 0.
            if(preCursorString != null && !preCursorString.equals(alphabet)) {
                // On the final row the new initial's section must also be written here. Continuing
                // A, A, B, section B gets 3 - 1 + 1 = 3, after header A at 0 and its rows at 1 and
                // 2.
                if(currentCursorIndex == cursor.getCount()) {
                    Map<String, List<Roster>> map = new HashMap<String, List<Roster>>();
                    map.put(preCursorString, rosters);
                    sectionPositions.put(preCursorString, currentCursorIndex - rosters.size() + sectionPositions.size() - 1);
                    sections.add(map);
                    rosters = new ArrayList<>();
                    rosters.add(roster);

                    List<Roster> rosters2 = new ArrayList<>();
                    rosters2.add(roster);

                    Map<String, List<Roster>> map2 = new HashMap<String, List<Roster>>();
                    map2.put(alphabet, rosters2);
                    sectionPositions.put(alphabet, currentCursorIndex - rosters2.size() + sectionPositions.size());
                    sections.add(map2);
                    rosters = new ArrayList<>();
                    rosters.add(roster);
                }
                else {
                    Map<String, List<Roster>> map = new HashMap<String, List<Roster>>();
                    map.put(preCursorString, rosters);
                    sectionPositions.put(preCursorString, currentCursorIndex - rosters.size() + sectionPositions.size() - 1);
                    sections.add(map);
                    rosters = new ArrayList<>();
                    rosters.add(roster);
                }

            }
            else {
                // Same initial as the previous row, or the first row: keep collecting, and write a
                // section only when this is the final row.
                if(rosters == null) rosters = new ArrayList<>();

                if(currentCursorIndex == cursor.getCount()) {
                    // Every row shared one initial, so the result is a single section at position
                    // 0.
                    if(sections.size() == 0) {
                        rosters.add(roster);
                        Map<String, List<Roster>> map = new HashMap<String, List<Roster>>();
                        map.put(alphabet, rosters);
                        sectionPositions.put(alphabet, currentCursorIndex - rosters.size() + sectionPositions.size());
                        sections.add(map);
                    }
                    else {
                        // For rows A, B, B: row 2 closed A and started [B]; on row 3 the last head
                        // is A, so [B, B] is written at 3 - 2 + 1 = 2. In this branch
                        // preCursorString equals alphabet.
                        String sectionHead = sections.get(sections.size() - 1).entrySet().iterator().next().getKey();
                        if(sectionHead.equals(alphabet)) {
                            sections.get(sections.size() - 1).entrySet().iterator().next().getValue().add(roster);
                        }
                        else {
                            rosters.add(roster);
                            Map<String, List<Roster>> map = new HashMap<String, List<Roster>>();
                            map.put(alphabet, rosters);
                            sectionPositions.put(preCursorString, currentCursorIndex - rosters.size() + sectionPositions.size());
                            sections.add(map);
                        }
                    }
                }
                else {
                    rosters.add(roster);
                }
            }

            preCursorString = alphabet;
        }

        // The cursor is closed here, so it must not be reused after buildSections returns.
        cursor.close();
    }

    /**
     * Index-bar labels in section order; throws if called before a non-null cursor has been
     * processed, since sectionPositions is still null then.
     */
    public String[] getSectionTitles() {
        Set<String> titles = sectionPositions.keySet();
        String[] strings = new String[titles.size()];
        Iterator it = titles.iterator();
        int i = 0;
        while (it.hasNext()) {
            strings[i++] = (String) it.next();
        }
        return strings;
    }

    /**
     * Returns -1 for an unknown title, or when nothing has been loaded yet.
     */
    public int getSectionPosition(String title) {
        return sectionPositions != null && sectionPositions.containsKey(title) ?
                sectionPositions.get(title) : -1;
    }

    @Override
    public Object getItem(int section, int position) {
        // Both arguments index within sections, not flat list positions.
        Map<String, List<Roster>> sectionMap = sections.get(section);
        Map.Entry<String, List<Roster>> entry = sectionMap.entrySet().iterator().next();
        return entry.getValue().get(position);
    }

    @Override
    public long getItemId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        // Zero until loadRosters has built sections.
        if(sections == null) return 0;

        int ret = sections.size();
        return ret;
    }

    @Override
    public int getCountForSection(int section) {
        int ret = sections.get(section).entrySet().iterator().next().getValue().size();
        return ret;
    }

    // Section headers are not selectable.
    @Override
    public boolean isEnabled(int position) {
        return getPositionInSection(position) != -1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getSectionHeaderView(int position, View convertView, ViewGroup parent) {
        TitleViewHolder holder;
        String title = null;
        // Inflates only when there is no recycled view; otherwise it reuses the holder kept in the
        // view's tag.
        if (convertView == null) {
            final LayoutInflater inflater =
                    (LayoutInflater) parent.getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_roster_room_list_title, null);
            holder = new TitleViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (TitleViewHolder) convertView.getTag();
        }

        // The divider shows only above the second and later sections.
        if (position == 0) {
            holder.llDivideBar.setVisibility(View.GONE);
        }
        else {
            holder.llDivideBar.setVisibility(View.VISIBLE);
        }

        title = sections.get(position).entrySet().iterator().next().getKey();
        holder.tvRecentlySessionItemTitle.setText(title);

        return convertView;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            final LayoutInflater inflater =
                    (LayoutInflater) parent.getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_mass_selection_contacts, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows keep the previous contact's check state, so the box is cleared and
        // re-enabled before this contact's state is applied.
        resetCheckBox(holder);

        Map<String, List<Roster>> sectionMap = sections.get(section);
        Map.Entry<String, List<Roster>> entry = sectionMap.entrySet().iterator().next();
        Roster roster = entry.getValue().get(position);
        Bitmap bitmap = AvatarLoader.getInstance().loadAvatar(roster.getAvatarFileName(), false);
        if(bitmap != null) holder.ivAvatar.setImageBitmap(bitmap);
        else holder.ivAvatar.setImageResource(R.drawable.avatar_def);

        holder.tvName.setText(roster.getShowName());
        // In mode 2 the preset contacts are shown checked and cannot be unchecked.
        if(mode == 2) {
            // Matched by plain jid, while selectedRosters is matched by jid and port.
            if(selectedJids != null && selectedJids.contains(roster.getJid())) {
                holder.cbSelection.setChecked(true);
                holder.cbSelection.setEnabled(false);
            }
        }

        // A locked preset row can also be in selectedRosters; either source checks it.
        if(selectedRosters.containsKey(roster.getJidAndPort())) {
            holder.cbSelection.setChecked(true);
        }

        return convertView;
    }

    /**
     * Filled by the generated ViewHolder binding class, which fails if any of the three ids is
     * missing from the row layout.
     */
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

    static class TitleViewHolder {
        @BindView(R.id.llDivideBar)
        LinearLayout llDivideBar;
        @BindView(R.id.tvRecentlySessionItemTitle)
        TextView tvRecentlySessionItemTitle;

        TitleViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The box is neither clickable nor focusable, so touches reach the list row, and the check
     * mark changes only when the row is redrawn from selection state.
     */
    private void resetCheckBox(ViewHolder holder) {
        holder.cbSelection.setChecked(false);
        holder.cbSelection.setFocusable(false);
        holder.cbSelection.setClickable(false);
        holder.cbSelection.setEnabled(true);
    }

    /**
     * Runs the query and the section build on the calling thread. Sorting by startchat puts rows
     * with one initial next to each other, which buildSections relies on, and _id orders rows
     * within an initial. The port is passed as text because selection arguments are strings.
     */
    public void loadRosters() {
        SQLiteDatabase db = SytDbHelper.getInstance().getReadableDatabase();
        String selection = "owner_jid = ? and p5222 = ?";
        String[] selectionArgs = {this.user.getJid(), this.user.getServerInfo().getP5222() + ""};
        String sortOrder = "startchat ASC, _id ASC";

        Cursor rosterQueryCursor = db.query("Roster", columns, selection, selectionArgs, null, null, sortOrder);
        buildSections(rosterQueryCursor);
    }

    /**
     * Ignored unless mode is 2, so the adapter must be built with that mode first.
     */
    public void setSelectedJids(List<String> selectedJids) {
        if(mode == 2) {
            this.selectedJids = selectedJids;
        }
    }

    /**
     * Adds the contact if absent and removes it if present; rows show the change only once
     * redrawn.
     */
    public void toggleSelection(Roster roster) {
        if(selectedRosters.containsKey(roster.getJidAndPort())) selectedRosters.remove(roster.getJidAndPort());
        else selectedRosters.put(roster.getJidAndPort(), roster);
    }

    /**
     * Returns the live map, so changes by the caller alter which rows show as checked.
     */
    public Map<String, Roster> getSelectedRosters() {
        return this.selectedRosters;
    }

    /**
     * Needs loaded sections; contacts already selected are kept once, because keys are unique.
     */
    public void selectAll() {
        for(int i = 0; i < sections.size(); i++) {
            Map.Entry<String, List<Roster>> entry = sections.get(i).entrySet().iterator().next();
            List<Roster> rosters = entry.getValue();
            for (int j = 0; j < rosters.size(); j++) {
                Roster roster = rosters.get(j);
                selectedRosters.put(roster.getJidAndPort(), roster);
            }
        }
    }

    public void clearSelection() {
        selectedRosters.clear();
    }

    /**
     * Counts contacts only, not header rows, and needs loaded sections.
     */
    public int getTotalCount() {
        int count = 0;
        for(int i = 0; i < sections.size(); i++) {
            count += sections.get(i).entrySet().iterator().next().getValue().size();
        }
        return count;
    }

}

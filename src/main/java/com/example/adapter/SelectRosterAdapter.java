/*
 * Shows the current user's roster as a pinned-header list grouped by each entry's start letter,
 * with a checkbox per person for multi-selection. reloadRosters queries the Roster table sorted by
 * letter and hands the cursor to loadRosters, which builds sections (one single-key map per
 * letter) and sectionPositions (letter to flat header position). The header, count and item
 * callbacks all read from sections. Selection lives in selectedRosters, keyed by jid and port and
 * changed through toggleSelection, selectAll and clearSelection, while checkedJids marks people
 * shown as fixed selections. sections stays null until reloadRosters runs, and getSectionCount
 * reports 0 in that state.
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

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.RosterUtil;
import com.ljs.sxt.R;
import app.db.syt.SytDbHelper;
import app.core.util.avatar.AvatarLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName SelectRosterAdapter
 * @Description 多选人员适配器
 */
public class SelectRosterAdapter extends com.huawei.phsm.PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * 按首字母分组的好友
     */
    private List<Map<String, List<Roster>>> sections;
    /**
     * 已选中的好友，以 jid 和端口为键
     */
    private Map<String, Roster> selectedRosters;
    /**
     * 这些人员显示为已选中且不可更改
     */
    private List<String> checkedJids;
    /**
     * Maps each start letter to the flat list position of its header, counting all earlier headers
     * and items; insertion order follows the sections. For letters A, A, B it holds A→0 and B→3:
     * header A, two A rows, then header B.
     */
    private Map<String, Integer> sectionPositions;

    /**
     * Supplies the owner jid and server port that reloadRosters filters the Roster table by.
     */
    private User user;

    /**
     * Only the selection map is created here; sections and sectionPositions remain null until
     * reloadRosters fills them.
     */
    public SelectRosterAdapter(Context context, User user) {
        this.user = user;
        selectedRosters = new HashMap<>();
    }

    /**
     * 加载好友，按首字母分组
     *
     * @param cursor
     */
    private synchronized void loadRosters(Cursor cursor) {
        // A null cursor leaves the previous sections untouched; otherwise both structures are
        // rebuilt from scratch, and the cursor is closed at the end.
        if (cursor == null) return;
        sectionPositions = new LinkedHashMap<>();
        sections = new ArrayList<>();
        Roster roster;
        String curLetter = null, frontLetter;
        List<Roster> otherRosters = null;
        int count = 0;

        // Rows must arrive sorted by start letter: a group closes only when the letter differs
        // from the previous row, so an unsorted cursor would split one letter into several
        // sections and overwrite its position.
        while (cursor.moveToNext()) {

            roster = RosterUtil.readRosterByCursorCurrentRow(cursor);
            frontLetter = curLetter;
            curLetter = roster.getStartChat();

            // count is the 1-based index of this row; comparing it with cursor.getCount() detects
            // the last row, whose group must be closed inside the loop because nothing runs after
            // it.
            count++;

            // Letter changed: the rosters gathered so far belong to frontLetter and become a
            // finished section. Its header position is the headers already placed plus the items
            // before the group: sectionPositions.size() + (count - 1) - otherRosters.size().
            if (frontLetter != null && !frontLetter.equals(curLetter)) {
                // On the last row the new letter has only this one roster, so its section is
                // closed at once too. For A, A, B: A is stored at 0 + 3 - 2 - 1 = 0, then B at 1 +
                // 3 - 1 = 3.
                if (count == cursor.getCount()) {
                    Map<String, List<Roster>> sectionMap = new HashMap<>();
                    sectionMap.put(frontLetter, otherRosters);
                    sectionPositions.put(frontLetter, sectionPositions.size() + count - otherRosters.size() - 1);
                    sections.add(sectionMap);
                    List<Roster> curRosters = new ArrayList<>();
                    curRosters.add(roster);
                    /**
                     ***小标题***
                     */
                    otherRosters = new ArrayList<>();
                    otherRosters.add(roster);
                    Map<String, List<Roster>> map2 = new HashMap<>();
                    map2.put(curLetter, otherRosters);
                    sectionPositions.put(curLetter, sectionPositions.size() + count - otherRosters.size());
                    sections.add(map2);
                    otherRosters = new ArrayList<>();
                    otherRosters.add(roster);
                } else {
                    // Not the last row: close the previous letter and start collecting the new one
                    // with this roster.
                    Map<String, List<Roster>> sectionMap = new HashMap<>();
                    sectionMap.put(frontLetter, otherRosters);
                    sectionPositions.put(frontLetter, sectionPositions.size() + count - otherRosters.size() - 1);
                    sections.add(sectionMap);
                    otherRosters = new ArrayList<>();
                    otherRosters.add(roster);
                }
            } else {
                // Same letter as the previous row, or the first row; the list is created on the
                // first row.
                if (otherRosters == null) otherRosters = new ArrayList<>();
                if (count == cursor.getCount()) {
                    // No section exists yet, so every row shared one letter and the whole cursor
                    // becomes a single section with its header at 0 (0 + count - count).
                    if (sections.size() == 0) {
                        otherRosters.add(roster);
                        Map<String, List<Roster>> sectionMap = new HashMap<>();
                        sectionMap.put(curLetter, otherRosters);
                        sectionPositions.put(curLetter, sectionPositions.size() + count - otherRosters.size());
                        sections.add(sectionMap);
                    } else {
                        // Otherwise the last row completes the running group: if the last finished
                        // section already carries this letter the roster is appended there, else a
                        // new section is added.
                        Map.Entry<String, List<Roster>> tempLastMap = sections.get(sections.size() - 1).entrySet().iterator().next();
                        if (tempLastMap.getKey().equals(curLetter)) {
                            tempLastMap.getValue().add(roster);
                        } else {
                            otherRosters.add(roster);
                            Map<String, List<Roster>> lastMap = new HashMap<>();
                            lastMap.put(curLetter, otherRosters);
                            // frontLetter equals curLetter on this path, so the position is stored
                            // under the current letter.
                            sectionPositions.put(frontLetter, sectionPositions.size() + count - otherRosters.size());
                            sections.add(lastMap);
                        }
                    }
                } else {
                    // Middle rows of a group only accumulate; the section is written when the
                    // letter changes or the cursor ends.
                    otherRosters.add(roster);
                }
            }

        }
        cursor.close();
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

    /**
     * Returns a recycled row's checkbox to unchecked and enabled before getItemView applies this
     * roster's state. The box is made non-focusable and non-clickable so taps reach the list row
     * instead of toggling the box directly.
     */
    private void resetCheckBox(ViewHolder holder) {
        holder.cbSelection.setChecked(false);
        holder.cbSelection.setFocusable(false);
        holder.cbSelection.setClickable(false);
        holder.cbSelection.setEnabled(true);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        TitleViewHolder holder;
        // The header is inflated once and its holder kept in the view tag, so recycled headers
        // skip the id lookups.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_roster_room_list_title, null);
            holder = new TitleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TitleViewHolder) convertView.getTag();
        }

        // llDivideBar is hidden for section 0 only; the view is reused, so its visibility must be
        // set both ways.
        if (section == 0) {
            holder.llDivideBar.setVisibility(View.GONE);
        } else {
            holder.llDivideBar.setVisibility(View.VISIBLE);
        }
        // Each section map is built with a single put, so its one key is the letter shown as the
        // title.
        Map.Entry<String, List<Roster>> tempSessionMap = sections.get(section).entrySet().iterator().next();
        String tempSession = tempSessionMap.getKey();
        holder.tvRecentlySessionItemTitle.setText(tempSession);
        holder.tvRecentlySessionItemTitle.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.input_text_hint));
        return convertView;
    }

    @Override
    public int getSectionCount() {
        if (sections == null) {
            return 0;
        }
        return sections.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Size of the roster list under the section's single letter key.
        return sections.get(section).entrySet().iterator().next().getValue().size();
    }

    /**
     * 得到每个item的值
     *
     * @param section
     * @param position
     * @return
     */
    @Override
    public Object getItem(int section, int position) {
        return sections.get(section).entrySet().iterator().next().getValue().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_mass_selection_contacts, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The reset must come first: a recycled view may still be checked or disabled from the
        // roster it showed before.
        resetCheckBox(holder);

        Roster roster = sections.get(section).entrySet().iterator().next().getValue().get(position);

        // Falls back to the default avatar when the loader returns no bitmap for the roster's
        // avatar file.
        Bitmap avatarBitmap = AvatarLoader.getInstance().loadAvatar(roster.getAvatarFileName(), false);
        if (avatarBitmap != null)
            holder.ivAvatar.setImageBitmap(avatarBitmap);
        else
            holder.ivAvatar.setImageResource(R.drawable.avatar_def);

        holder.tvName.setText(roster.getShowName());

        // People in checkedJids are matched by bare jid and shown checked and disabled;
        // toggleSelection does not consult this list.
        if (checkedJids != null && checkedJids.contains(roster.getJid())) {
            holder.cbSelection.setChecked(true);
            holder.cbSelection.setEnabled(false);
        }

        // Selections made in this adapter are keyed by jid plus port, a different key from
        // checkedJids.
        if (selectedRosters.containsKey(roster.getJidAndPort())) {
            holder.cbSelection.setChecked(true);
        }

        return convertView;
    }

    /**
     * 小标题所在的位置不可点击
     *
     * @param flatPosition 伪position
     * @return boolean
     */
    @Override
    public boolean isEnabled(int flatPosition) {
        // A flat position is disabled exactly when getPositionInSection reports -1 for it.
        int position = getPositionInSection(flatPosition);
        return position != -1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 从数据库加载当前用户的好友
     */
    public void reloadRosters() {
        // Rows are limited to the current user's jid and server port and sorted by start letter,
        // then _id, the order loadRosters depends on to form contiguous letter groups.
        String[] selectionArgs = new String[2];
        selectionArgs[0] = user.getJid();
        selectionArgs[1] = "" + user.getServerInfo().getP5222();
        String sortOrder = "startchat ASC, _id ASC";
        SQLiteDatabase db = SytDbHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query(
                "Roster", null, "owner_jid = ? and p5222 = ?", selectionArgs, null, null, sortOrder);
        // loadRosters closes the cursor; nothing here notifies the list view, so a refresh has to
        // follow this call.
        loadRosters(cursor);
    }

    /**
     * 获取小标题所在的位置
     *
     * @return 小标题所在的位置，不存在时为 -1
     */
    public int getSectionPosition(String key) {
        if (null != sectionPositions && sectionPositions.containsKey(key)) {
            return sectionPositions.get(key);
        }
        return -1;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller alter the adapter's
     * selection.
     */
    public Map<String, Roster> getSelectedRosters() {
        return selectedRosters;
    }

    public String[] getSectionKeys() {
        // sectionPositions is a LinkedHashMap, so the keys come out in section order.
        Set<String> keys = sectionPositions.keySet();
        String[] result = new String[keys.size()];
        Iterator<String> iterator = keys.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            result[i] = iterator.next();
            i++;
        }
        return result;
    }

    public void setCheckedJids(List<String> jids) {
        checkedJids = jids;
    }

    /**
     * Adds the roster when its jid-and-port key is absent and removes it otherwise, so two calls
     * restore the original state.
     */
    public void toggleSelection(Roster Roster) {
        if (selectedRosters.containsKey(Roster.getJidAndPort())) {
            selectedRosters.remove(Roster.getJidAndPort());
        } else {
            selectedRosters.put(Roster.getJidAndPort(), Roster);
        }

    }

    public void selectAll() {

        // Puts every loaded roster in the selection; rosters already selected are overwritten
        // under the same key.
        for (int i = 0; i < sections.size(); i++) {

            List<Roster> rosterList = sections.get(i).entrySet().iterator().next().getValue();

            for (int j = 0; j < rosterList.size(); j++) {

                Roster roster = rosterList.get(j);

                selectedRosters.put(roster.getJidAndPort(), roster);

            }

        }

    }

    public void clearSelection() {
        selectedRosters.clear();
    }

    public int getTotalCount() {

        int totalCount = 0;

        // Sums the group sizes, which gives the number of roster rows with headers excluded.
        for (int i = 0; i < sections.size(); i++) {

            List<Roster> rosterList = sections.get(i).entrySet().iterator().next().getValue();

            totalCount = totalCount + rosterList.size();

        }

        return totalCount;

    }

}

/*
 * Shows the user's contacts from the local Roster table as an expandable list grouped by the
 * startchat column, with a check box for each contact so several can be picked. refresh queries
 * and parses rows into a pending cache, and onPreRefresh later moves that cache into the live
 * groups2 and groupIndex, then applies the preset selection once. Row clicks toggle entries in
 * selectedRosters, and getSelectedRosters or getSelectedJids read the result in selection order.
 * Parsing and the swap are both synchronized on the adapter, so they never interleave.
 */
package com.example.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.example.view.RecyclerView.ExpandableAdapter;
import com.example.view.RecyclerView.SwipeMenuAdapter;
import com.ljs.sxt.R;

import app.util.ImageUtils;
import app.core.util.avatar.AvatarLoader;
import app.db.syt.SytDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 好友选择列表
 */
public class RosterSelectorAdapter extends ExpandableAdapter<Roster, RosterSelectorAdapter.TitleViewHolder,
        RosterSelectorAdapter.ContentViewHolder> implements Refreshable {
    /**
     * loadFromCursor reads every name here through getColumnIndexOrThrow, so dropping one makes
     * parsing throw IllegalArgumentException.
     */
    private final String[] columns = new String[]{"_id",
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
            "remind"};

    private User user;
    private Context context;
    private boolean presetRemovable;//为true时可取消预选

    /**
     * Live data with one entry per group, in cursor order. Each entry is a map holding exactly one
     * key, the startchat value, mapped to that group's contacts, and every reader takes the map's
     * first entry.
     */
    private final List<Map<String, List<Roster>>> groups2;
    /**
     * Maps each group name to the flat position of its header, where every header is followed by
     * its children. For example, groups A with 2 contacts and B with 3 give A at 0 and B at 3.
     */
    private final Map<String, Integer> groupIndex;
    /**
     * Keyed by getJidAndPort, so a contact is held once. LinkedHashMap keeps the order in which
     * entries were added.
     */
    private final Map<String, Roster> selectedRosters;//已选定的列表项
    private List<String> presetJids;//预选列表
    /**
     * Cleared by the first onPreRefresh that finds presetJids set, so the preset is applied only
     * once and later refreshes keep the user's changes.
     */
    private boolean needsRestore = true;

    /**
     * Pending result of the last load, or null when nothing new is waiting; in that case
     * onPreRefresh leaves the live data as it is.
     */
    private AtomicReference<List<Map<String, List<Roster>>>> cachedGroups;
    private AtomicReference<Map<String, Integer>> cachedGroupIndex;

    public RosterSelectorAdapter(Context context, User user, List<String> presetJids, boolean presetRemovable) {
        this.context = context;
        this.user = user;
        this.presetJids = presetJids;
        this.presetRemovable = presetRemovable;

        groups2 = new ArrayList<>();
        groupIndex = new LinkedHashMap<>();
        selectedRosters = new LinkedHashMap<>();
    }

    /**
     * Held until onPreRefresh swaps it in (a weak hold let a garbage collection drop the loaded data).
     */
    private synchronized void cacheData(List<Map<String, List<Roster>>> groupKeys, Map<String, Integer> groupIndex) {
        // Replaces any earlier pending result, so only the newest load gets swapped in.
        this.cachedGroups = new AtomicReference<>(groupKeys);
        this.cachedGroupIndex = new AtomicReference<>(groupIndex);
    }

    /**
     * Rows must arrive sorted by startchat so that equal values are contiguous; a value that
     * reappears after another forms a second group and replaces its groupIndex entry. The cursor
     * is consumed and closed, and a null cursor leaves the pending cache unchanged.
     */
    private synchronized void loadFromCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        // Local builders, so the live fields stay as they are until onPreRefresh swaps these in.
        Map<String, Integer> groupIndex = new LinkedHashMap<>();
        List<Map<String, List<Roster>>> groups2 = new ArrayList<>();

        String lastStartChat = null;//最后字母
        List<Roster> rosts = null;
        // 1-based count of rows read so far. Comparing it with getCount finds the last row, where
        // the open group must be stored because no later row will close it.
        int index = 0;
        while (cursor.moveToNext()) {
            String jid = cursor.getString(cursor.getColumnIndexOrThrow("jid"));
            String nickName = cursor.getString(cursor.getColumnIndexOrThrow("nick_name"));
            String alias = cursor.getString(cursor.getColumnIndexOrThrow("alias"));
            String statusMode = cursor.getString(cursor.getColumnIndexOrThrow("status_mode"));
            String statusMessage = cursor.getString(cursor.getColumnIndexOrThrow("status_message"));
            String group = cursor.getString(cursor.getColumnIndexOrThrow("roster_group"));
            String owner = cursor.getString(cursor.getColumnIndexOrThrow("owner_jid"));
            String subscription = cursor.getString(cursor.getColumnIndexOrThrow("Subscription"));
            String startChat = cursor.getString(cursor.getColumnIndexOrThrow("startchat"));
            String jidAndPort = cursor.getString(cursor.getColumnIndexOrThrow("jid_and_port"));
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

            index++;
            // A changed key closes the group collected in rosts. lastStartChat is null only on the
            // first row, which therefore takes the else branch.
            if (lastStartChat != null && !lastStartChat.equals(startChat)) {
                //构造新数组
                if (index == cursor.getCount()) {
                    //最后一项，直接添加新分组
                    Map<String, List<Roster>> map = new HashMap<>();
                    map.put(lastStartChat, rosts);
                    // Header position = rows before the group (index - 1 - rosts.size()) plus
                    // headers before it (groupIndex.size()). For rows A,A,B at index 3 this gives
                    // 3 - 2 + 0 - 1 = 0.
                    groupIndex.put(lastStartChat, index - rosts.size() + groupIndex.size() - 1);//记录组号
                    groups2.add(map);

                    List<Roster> rosters = new ArrayList<>();
                    rosters.add(roster);

                    rosters = new ArrayList<>();
                    rosters.add(roster);

                    map = new HashMap<>();
                    map.put(startChat, rosters);
                    // On the last row the new one-contact group is stored at once.
                    // groupIndex.size() already counts the group just closed, so rows A,A,B give 3
                    // - 1 + 1 = 3.
                    groupIndex.put(startChat, index - rosters.size() + groupIndex.size());//记录组号
                    groups2.add(map);


                    rosts = new ArrayList<>();
                    rosts.add(roster);

                } else {
                    //添加新分组
                    Map<String, List<Roster>> map = new HashMap<>();
                    map.put(lastStartChat, rosts);

                    groupIndex.put(lastStartChat, index - rosts.size() + groupIndex.size() - 1);//记录组号
                    groups2.add(map);

                    rosts = new ArrayList<>();
                    rosts.add(roster);

                }
            } else {
                if (rosts == null) {
                    rosts = new ArrayList<>();
                }

                if (index == cursor.getCount()) {
                    //最后一项，哪一组的？
                    if (groups2.size() == 0) {
                        //直接添加
                        rosts.add(roster);

                        Map<String, List<Roster>> map = new HashMap<>();
                        map.put(startChat, rosts);

                        // With no stored group, the whole result is one group: rows A,A,A give 3 -
                        // 3 + 0 = 0.
                        groupIndex.put(startChat, index - rosts.size() + groupIndex.size());//记录组号
                        groups2.add(map);

                    } else {
                        // If the last stored group already has this key, the row joins that stored
                        // list rather than forming a second group with the same name.
                        String lastGroupName = groups2.get(groups2.size() - 1).entrySet().iterator().next().getKey();

                        if (lastGroupName.equals(startChat)) {
                            //加入组
                            groups2.get(groups2.size() - 1).entrySet().iterator().next().getValue().add(roster);
                        } else {
                            //组分保存
                            rosts.add(roster);

                            Map<String, List<Roster>> map = new HashMap<>();
                            map.put(startChat, rosts);

                            // For rows A,A,B,B,B at index 5, rosts holds three B rows and one
                            // group is stored, so B gets 5 - 3 + 1 = 3.
                            groupIndex.put(startChat, index - rosts.size() + groupIndex.size());//记录组号
                            groups2.add(map);

                        }
                    }

                } else {
                    //未结束，直接添加，直接往集合内添加
                    rosts.add(roster);
                }
            }

            lastStartChat = startChat;
        }

        cursor.close();

        cacheData(groups2, groupIndex);
    }

    /**
     * Header row holder; its fields are filled by ButterKnife.bind through the matching binding
     * class.
     */
    class TitleViewHolder extends SwipeMenuAdapter.SwipeViewHolder {
        @BindView(R.id.llDivideBar)
        LinearLayout llDivideBar;
        @BindView(R.id.tvRecentlySessionItemTitle)
        TextView tvRecentlySessionItemTitle;

        TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(TitleViewHolder.this, itemView);
        }
    }

    /**
     * Contact row holder; the whole row, not the check box, receives clicks.
     */
    class ContentViewHolder extends SwipeMenuAdapter.SwipeViewHolder implements View.OnClickListener {
        @BindView(R.id.ivAvatar)
        ImageView ivAvatar;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.cbSelection)
        CheckBox cbSelection;

        ContentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(ContentViewHolder.this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getWrappedPosition gives the holder's flat position, which the superclass splits
            // into group and child indexes to find the tapped contact in groups2.
            Roster roster = groups2.get(getGroupIndex(getWrappedPosition())).entrySet().iterator().next().getValue()
                    .get(getChildIndex(getWrappedPosition()));

            toggleSelection(roster);
            refresh2();
        }
    }

    /**
     * Clears state left on a recycled holder by the previous contact. With the box neither
     * focusable nor clickable, taps reach the row's listener instead.
     */
    private void resetCheckBox(ContentViewHolder holder) {
        holder.cbSelection.setChecked(false);
        holder.cbSelection.setFocusable(false);
        holder.cbSelection.setClickable(false);
        holder.cbSelection.setEnabled(true);//组建无法调整（不点击），这里可以全部打开
    }

    /**
     * Moves the pending results into the live fields and nulls each cache so it is applied once.
     * Then, on the first call with presetJids set, rebuilds selectedRosters from the preset.
     */
    @Override
    protected synchronized void onPreRefresh() {
        super.onPreRefresh();

        if (cachedGroups != null && cachedGroups.get() != null) {
            groups2.clear();
            groups2.addAll(cachedGroups.get());
            cachedGroups = null;
        }

        if (cachedGroupIndex != null && cachedGroupIndex.get() != null) {
            groupIndex.clear();
            groupIndex.putAll(cachedGroupIndex.get());
            cachedGroupIndex = null;
        }

        //数据刷新后，自动选择预装入
        if (needsRestore && presetJids != null) {
            needsRestore = false;
            // Any earlier selection is dropped, so the selection equals the preset.
            selectedRosters.clear();//清空选择

            // Every contact whose jid matches a preset jid is selected. Preset jids not found in
            // the loaded groups are skipped without error.
            for (String jid : presetJids) {
                for (Map<String, List<Roster>> datas : groups2) {
                    for (Roster roster : datas.entrySet().iterator().next().getValue()) {
                        if (TextUtils.equals(jid, roster.getJid())) {
                            selectedRosters.put(roster.getJidAndPort(), roster);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean isLocked() {
        return true;
    }

    @Override
    public int getGroupCount() {
        return groups2.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return groups2.get(groupPosition).entrySet().iterator().next().getValue().size();
    }

    @Override
    public Roster getChild(int groupPosition, int childPosition) {
        return groups2.get(groupPosition).entrySet().iterator().next().getValue().get(childPosition);
    }

    /**
     * Returns the flat header position recorded in groupIndex, or -1 for a name with no loaded
     * group.
     */
    public int getGroupPosition(String name) {
        if (groupIndex != null && groupIndex.containsKey(name)) {
            return groupIndex.get(name);
        }

        return -1;
    }

    public List<String> getSelectedJids() {
        List<Roster> rosters = getSelectedRosters();
        List<String> jids = new ArrayList<>(rosters.size());
        for (Roster r : rosters) {
            jids.add(r.getJid());
        }
        return jids;
    }

    /**
     * Returns a fresh list in the order entries were added: preset contacts come first, in
     * presetJids order, and later picks follow.
     */
    public List<Roster> getSelectedRosters() {
        List<Roster> rosters = new ArrayList<>(selectedRosters.size());
        for (Map.Entry<String, Roster> r : selectedRosters.entrySet()) {
            rosters.add(r.getValue());
        }
        return rosters;
    }

    @Override
    public TitleViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_roster_room_list_title, parent,
                false);

        return new TitleViewHolder(itemView);
    }

    @Override
    public void onBindGroupViewHolder(TitleViewHolder holder, int groupPosition) {
        if (groupPosition == 0) {
            holder.llDivideBar.setVisibility(View.GONE);
        } else {
            holder.llDivideBar.setVisibility(View.VISIBLE);
        }

        String groupName = groups2.get(groupPosition).entrySet().iterator().next().getKey();
        holder.tvRecentlySessionItemTitle.setText(groupName);
        //此处改变grouptitle字体颜色
        int color = ContextCompat.getColor(context, R.color.input_text_hint);
        holder.tvRecentlySessionItemTitle.setTextColor(color);
    }

    @Override
    public ContentViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mass_selection_contacts, parent,
                false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(ContentViewHolder holder, int groupPosition, int childPosition) {
        resetCheckBox(holder);

        Roster roster = groups2.get(groupPosition).entrySet().iterator().next().getValue().get(childPosition);

        // Falls back to the default avatar drawable when no bitmap is returned.
        Bitmap bitmap = AvatarLoader.getInstance().loadAvatar(roster.getAvatarFileName(), false);
        if (bitmap != null) {
            holder.ivAvatar.setImageBitmap(bitmap);
        } else {
            holder.ivAvatar.setImageResource(R.drawable.avatar_def);
        }

        holder.tvName.setText(roster.getShowName());

        if (selectedRosters.containsKey(roster.getJidAndPort())) {
            holder.cbSelection.setChecked(true);
        }

        // Left disabled so the box only shows state; the row click does the toggling.
        holder.cbSelection.setEnabled(false);

    }

    /**
     * Adds the contact when it is absent and removes it when it is present. A preset contact,
     * matched by jid, stays selected while presetRemovable is false. Only the map changes here.
     */
    public void toggleSelection(Roster roster) {
        if (selectedRosters.containsKey(roster.getJidAndPort())) {
            if (!presetRemovable && presetJids != null && presetJids.contains(roster.getJid())) {
                //不能取消预选
            } else {
                selectedRosters.remove(roster.getJidAndPort());
            }
        } else {
            selectedRosters.put(roster.getJidAndPort(), roster);
        }
    }

    @Override
    public void refresh() {
        // Restricts rows to the current user's contacts with the same p5222 value. Sorting by
        // startchat keeps each group contiguous, as loadFromCursor needs, and _id fixes the order
        // within a group.
        String selection = "owner_jid = ? and p5222 = ?";
        String[] args = new String[]{user.getJid(), "" + user.getServerInfo().getP5222()};
        String orderBy = "startchat ASC, _id ASC";
        SQLiteDatabase db = SytDbHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query("Roster", columns, selection, args, null, null, orderBy);

        // This only fills the pending cache; the shown lists change when onPreRefresh runs.
        loadFromCursor(cursor);
    }
}

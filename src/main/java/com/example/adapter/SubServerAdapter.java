/*
 * Feeds a pinned-header list with one section per sub-server user that has at least one contact or
 * room. loadServers builds the section lists and only parks them in a cache. notifyDataSetChanged
 * then swaps the cache into the live fields and redraws, so the two must be called in that order.
 * Each section is a map with a single entry, from server name to its sessions, and headers holds
 * that server's id and name at the same index. Header views show each server's connection state
 * through ServerHeaderViewHelper, or are drawn inline with a spinning icon while connecting.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.base.SyimBaseActivity;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.Session;
import com.example.bean.User;
import com.example.bean.Utils.RoomUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.UserUtil;
import com.example.service.smack.ChatServiceApi;
import com.example.viewhelper.ServerHeaderViewHelper;
import com.ljs.sxt.R;
import app.core.util.avatar.AvatarLoader;

import java.util.concurrent.atomic.AtomicReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SubServerAdapter extends com.huawei.phsm.PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * Index i here lines up with index i in headers; every lookup reads the map's first and only
     * entry.
     */
    private List<Map<String, List<Session>>> groups;
    /**
     * Keyed by server name, in the order the sections were added; loadServers fills it.
     */
    private Map<String, Integer> serverIndexes;
    private List<ServerHeaderViewHelper.ServerItem> headers;
    private Context context;
    /**
     * loadServers stores its results here; notifyDataSetChanged copies them into the fields above
     * (held strongly: a weak hold let a garbage collection drop data built but not yet shown).
     */
    private AtomicReference<List<Map<String, List<Session>>>> groupsRef;
    private AtomicReference<Map<String, Integer>> indexesRef;
    private AtomicReference<List<ServerHeaderViewHelper.ServerItem>> headersRef;

    /**
     * May be null, in which case every header is shown as connecting (state 1).
     */
    private ChatServiceApi connectionManager;
    /**
     * One animation instance is shared by every header that is drawn as connecting.
     */
    private Animation rotateAnimation;

    private ServerHeaderViewHelper headerHelper;
    private ServerHeaderViewHelper.OnSelectListener selectListener;

    public SubServerAdapter(SyimBaseActivity act) {
        this.context = act;
        connectionManager = act.getChatService();
        // The linear interpolator keeps the rotation at a constant speed, with no easing at the
        // start or end of each turn.
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_round_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        headerHelper = new ServerHeaderViewHelper(act);
    }

    /**
     * Fills the fields every session of one server shares: the owner's JID and the port taken from
     * the server info's P5222 value.
     */
    private Session newSession(User su) {
        Session s = new Session();
        s.setOwnerJid(su.getJid());

        s.setPort(su.getServerInfo().getP5222());
        return s;
    }

    /**
     * Rows are recycled, so the icon is reset here and shown again only for sessions that have a
     * reminder set.
     */
    private void hideRemindIcon(ViewHolder h) {
        h.ivUnRemind.setVisibility(View.GONE);
    }

    /**
     * Copies each cached list into its field; with nothing loaded yet the previous data stays.
     */
    private synchronized void restoreCache() {
        // restoreCache and saveCache lock the same adapter, and saveCache replaces all three
        // references together, so a restore never mixes lists from two different loads.
        if (groupsRef != null && groupsRef.get() != null) {
            groups = groupsRef.get();
        }
        if (indexesRef != null && indexesRef.get() != null) {
            serverIndexes = indexesRef.get();
        }
        if (headersRef != null && headersRef.get() != null) {
            headers = headersRef.get();
        }
    }

    private synchronized void saveCache(List<Map<String, List<Session>>> groups, Map<String, Integer> serverIndexes,
            List<ServerHeaderViewHelper.ServerItem> headers) {
        // An empty result is stored too, so a load that finds no servers empties the list on the
        // next notifyDataSetChanged.
        groupsRef = new AtomicReference<List<Map<String, List<Session>>>>(groups);
        indexesRef = new AtomicReference<Map<String, Integer>>(serverIndexes);
        headersRef = new AtomicReference<List<ServerHeaderViewHelper.ServerItem>>(headers);
    }

    @Override
    public int getCountForSection(int i) {
        // Gives the size of the section's single session list; this expects a load to have been
        // restored and i to be below getSectionCount.
        return groups.get(i).entrySet().iterator().next().getValue().size();
    }

    @Override
    public Object getItem(int i, int i1) {
        // Before the first restored load there is no data, so the result is null.
        if (groups == null) {
            return null;
        }

        return groups.get(i).entrySet().iterator().next().getValue().get(i1);
    }

    @Override
    public long getItemId(int i, int i1) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getItemView(int i, int i1, View view, ViewGroup viewGroup) {
        // Reuses the holder kept in the view's tag when the list hands back a recycled row.
        ViewHolder h;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_main_server_contacts, null);
            h = new ViewHolder(view);
            view.setTag(h);
        } else {
            h = (ViewHolder) view.getTag();
        }
        // Hidden first, because a recycled row may still show the previous row's reminder icon.
        hideRemindIcon(h);

        Session session = groups.get(i).entrySet().iterator().next().getValue().get(i1);

        boolean isRemind = session.isRemind();
        Bitmap bitmap;
        String name;

        // Rooms take their name from the Room and load their avatar with the group flag set;
        // contacts use the Roster's name.
        if (session.isGroup()) {
            bitmap = AvatarLoader.getInstance().loadAvatar(session.getAvatarFileName(), true);
            name = session.getRoom().getShowName();
        } else {
            bitmap = AvatarLoader.getInstance().loadAvatar(session.getAvatarFileName(), false);
            name = session.getRoster().getShowName();
        }

        h.ivAvatar.setImageBitmap(bitmap);
        h.tvName.setText(name);

        if (isRemind) {
            h.ivUnRemind.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // A position that maps to no item inside a section (-1) is not clickable.
        return getPositionInSection(position) != -1;
    }

    /**
     * Rebuilds the sections from the database. Results go only to the cache, so the list
     * changes only on the next notifyDataSetChanged.
     */
    public void loadServers() {
        // Runs the database queries on the calling thread and only writes the cache at the end.
        List<User> subServerUsers = UserUtil.getSubServerUsers();

        List<Map<String, List<Session>>> groups = new ArrayList<>();
        Map<String, Integer> indexes = new LinkedHashMap<>();
        List<ServerHeaderViewHelper.ServerItem> headers = new ArrayList<>();

        String key;

        // Counts the sections kept so far, including the current one; a skipped server takes its
        // increment back.
        int size = 0;
        if (subServerUsers != null && !subServerUsers.isEmpty()) {
            for (User user : subServerUsers) {
                size += 1;

                // A new single-entry map for each server, matching the one-entry layout that the
                // getters read.
                Map<String, List<Session>> m = new HashMap<>();

                List<Session> children = new ArrayList<>();
                // Contacts come first in the section, followed by rooms.
                List<Roster> rosters = RosterUtil.getRosters(user.getJid(), user.getServerInfo().getP5222());
                if (rosters != null && !rosters.isEmpty()) {
                    for (Roster s : rosters) {
                        Session session = newSession(user);
                        session.setGroup(false);
                        session.setRoster(s);
                        session.setJid(s.getJid());
                        session.setAvatarFileName(s.getAvatarFileName());
                        session.setRemind(s.isRemind());
                        children.add(session);
                    }
                }
                List<Room> rooms = RoomUtil.getRooms(user.getJid(), user.getServerInfo().getP5222());
                if (rooms != null && rooms.size() != 0) {

                    for (Room room : rooms) {
                        Session session = newSession(user);

                        session.setJid(room.getJid());
                        session.setGroup(true);
                        session.setRoom(room);
                        session.setAvatarFileName(session.getAvatarFileName());
                        session.setRemind(room.isRemind());
                        children.add(session);
                    }
                }


                // A server with neither contacts nor rooms gets no section, header or index entry.
                if ((rosters == null || rosters.isEmpty()) && (rooms == null || rooms.isEmpty())) {
                    size -= 1;
                    continue;
                }

                // Two users with the same server name get separate sections, but the second put
                // replaces the first entry in indexes.
                key = user.getServerInfo().getServerName();

                // With distinct names indexes.size() is size - 1 here, so the value is 2*size - 1
                // - children.size(). For example, a first server with 3 sessions gives 1 - 3 + 0 =
                // -2, and a second one with 2 sessions gives 2 - 2 + 1 = 1.
                indexes.put(key, size - children.size() + indexes.size() + 1 - 1);
                m.put(key, children);
                headers.add(new ServerHeaderViewHelper.ServerItem(user.getServerInfo().getServerId(), user
                        .getServerInfo().getServerName()));
                groups.add(m);
            }
        }


        saveCache(groups, indexes, headers);
    }

    @Override
    public int getSectionCount() {
        // Reports no sections until a load has been restored.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View v, ViewGroup parent) {
        TitleViewHolder h;
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recently_session_title, null);
            h = new TitleViewHolder(v);
            v.setTag(h);
        } else {
            h = (TitleViewHolder) v.getTag();
        }

        // headers and groups share indexes, so this is the server of section groupPosition.
        ServerHeaderViewHelper.ServerItem item = headers.get(groupPosition);
        // 0 未连接，1 连接中，2 已连接
        int state = connectionManager == null ? 1 : connectionManager
                .getConnectionState(item.serverId);
        // The constructor always creates the helper, so this branch binds the whole header and
        // returns early. That skips both the inline drawing and the divider handling below.
        if (headerHelper != null) {
            headerHelper.bindServerIcon(h, state, item);
            headerHelper.bindPrivateFile(h, item, selectListener);
            headerHelper.bindServerName(h, state, item);
            headerHelper.bindServerStatus(h, state, item, selectListener);
            headerHelper.bindBackupServerStatus(h, state, item, selectListener);


            // Stores the state for this server id inside the helper.
            headerHelper.setConnectionState(item.serverId, state);

            return v;
        }

        h.tvServerName.setText(item.name);



        // The tags record the position and state the header was last drawn for; a missing tag
        // counts as -1.
        int itemPosition = h.ivServerStatus.getTag() == null ? -1 : Integer.valueOf(h.ivServerStatus.getTag()
                .toString());
        int stateTag = h.tvServerStatus.getTag() == null ? -1 : Integer.valueOf(h.tvServerStatus.getTag().toString());

        // Redraws only when the view now serves another section or the state changed. For example,
        // tags 2 and 1 with state now 2 switch the header to connected and stop the spin. An
        // unchanged header keeps its running animation.
        if (itemPosition != groupPosition || stateTag != state) {

            // 2 is connected and 0 is disconnected; any other value, 1 included, is drawn as
            // connecting with the rotating icon.
            if (state == 2) {
                h.ivServerStatus.setImageResource(R.drawable.icon_server_status_connected);
                h.ivServerStatus.clearAnimation();
                h.tvServerStatus.setText(parent.getContext().getString(R.string.connected));
                h.tvServerStatus.setTextColor(parent.getContext().getResources()
                        .getColor(R.color.server_connected));
                h.tvServerName.setTextColor(parent.getContext().getResources()
                        .getColor(R.color.server_connected));
            } else if (state == 0) {
                h.ivServerStatus.setImageResource(R.drawable.icon_server_status_disconnection);
                h.ivServerStatus.clearAnimation();
                h.tvServerStatus.setText(parent.getContext().getString(R.string.disconnected));
                h.tvServerStatus.setTextColor(parent.getContext().getResources()
                        .getColor(R.color.server_disconnected));
                h.tvServerName.setTextColor(parent.getContext().getResources()
                        .getColor(R.color.server_disconnected));
            } else {
                h.ivServerStatus.setImageResource(R.drawable.icon_connecting);
                h.ivServerStatus.startAnimation(rotateAnimation);
                h.tvServerStatus.setText(parent.getContext().getString(R.string.connecting));
                h.tvServerStatus.setTextColor(parent.getContext().getResources()
                        .getColor(R.color.server_connecting));
                h.tvServerName.setTextColor(parent.getContext().getResources()
                        .getColor(R.color.server_connecting));
            }

            // Tags are set only after drawing, so the next call can tell whether the view is
            // already current.
            h.ivServerStatus.setTag(groupPosition);
            h.tvServerStatus.setTag(state);
        }

        // Only the first header hides its divider bar.
        if (groupPosition == 0) {
            h.vDivideBar.setVisibility(View.GONE);
        } else {
            h.vDivideBar.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * The listener is passed to the helper's bindings the next time a header is drawn; setting it
     * does not redraw anything.
     */
    public void setOnSelectListener(ServerHeaderViewHelper.OnSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is restored before the base class is notified, so the redraw already reads the
        // newly loaded lists.
        restoreCache();
        super.notifyDataSetChanged();
    }

    /**
     * ButterKnife.bind fills these fields from the row view through the matching binding class.
     */
    static class ViewHolder {
        @BindView(R.id.ivAvatar)
        ImageView ivAvatar;

        @BindView(R.id.tvName)
        TextView tvName;

        @BindView(R.id.ivUnRemind)
        ImageView ivUnRemind;

        ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * bind looks up the binding for this exact class, and that binding fills the inherited header
     * fields as well as these four.
     */
    static class TitleViewHolder extends ServerHeaderViewHelper.ServerHeaderViewHolder {
        @BindView(R.id.vDivideBar)
        View vDivideBar;
        @BindView(R.id.tvServerName)
        TextView tvServerName;
        @BindView(R.id.ivServerStatus)
        ImageView ivServerStatus;
        @BindView(R.id.tvServerStatus)
        TextView tvServerStatus;

        TitleViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}

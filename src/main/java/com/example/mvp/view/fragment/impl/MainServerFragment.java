/*
 * Shows the current account's contact list in a pinned-header swipe list, topped by six fixed
 * header rows, with a letter index and a status bar for the server. Chat-service observers and
 * view callbacks mostly post numbered messages to the fragment's handler, and handleMessage does
 * the screen work. Code 1 redraws the list and index, code 3 reloads the list, and both lead to
 * code 2, which redraws the status bar. Code 4 handles the server list, code 5 retries a server
 * switch, and code 6 sets the invite badge. onCreateView builds the header holders and the
 * adapter, and onInitData registers four observers that onDestroyData removes again.
 */
package com.example.mvp.view.fragment.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.adapter.MainServerAdapter;
import com.example.base.ServiceActivity;
import com.example.bean.Roster;
import com.example.bean.ServerDetails;
import com.example.bean.ServerListInfo;
import com.example.bean.Session;
import com.example.bean.User;
import com.example.mvp.base.BaseMvpFragment;
import com.example.mvp.view.activity.impl.BindBackupServerActivity;
import com.example.mvp.view.activity.impl.ChooseWayToLoginRegisterActivity;
import com.example.mvp.view.activity.impl.InvitationActivity;
import com.example.mvp.view.activity.impl.MainActivity;
import com.example.mvp.view.activity.impl.MassSelectionActivity;
import com.example.mvp.view.activity.impl.RequestPartnerActivity;
import com.example.mvp.view.activity.impl.RoomActivity;
import com.example.mvp.view.activity.impl.RosterInfoActivity;
import com.example.mvp.view.activity.impl.TagsActivity;
import com.example.service.smack.ChatServiceApi;
import com.example.view.ListView.LetterListView;
import com.example.view.popup.ServerListPopup;
import com.example.viewhelper.ServerHeaderViewHelper;
import com.huawei.phsm.PinnedSwipeMenuListView.PinnedHeaderSwipeMenuListView;
import com.huawei.phsm.SwipeMenuListView.SwipeMenu;
import com.huawei.phsm.SwipeMenuListView.SwipeMenuListView;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.ImService;

import app.chat.xmpp.XmppService;
import log.Logger2;
import app.view.ChatOptionView;
import app.mvp.presenter.MainServerPresenter;
import app.server.view.MainServerView;
import app.util.DensityUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the presenter's view, as the listener for the server popup's selection, and as the
 * adapter's source for the logged-in user.
 */
public class MainServerFragment extends
        BaseMvpFragment<MainServerView, ChatOptionView, MainServerPresenter>
        implements MainServerView, ServerListPopup.OnServerSelectedListener, MainServerAdapter.UserProvider {

    private final String logTag = MainServerFragment.class.getSimpleName();

    private MainServerAdapter adapter;

    @BindView(R.id.llContentView)
    LinearLayout llContentView;

    @BindView(R.id.llServerStatusBar)
    LinearLayout llServerStatusBar;
    @BindView(R.id.tvServerStatus)
    TextView tvServerStatus;
    @BindView(R.id.ivServerStatus)
    ImageView ivServerStatus;
    @BindView(R.id.tvServerName)
    TextView tvServerName;
    @BindView(R.id.tvDetails)
    TextView tvDetails;
    @BindView(R.id.tvBackupServerStatus)
    TextView tvBackupServerStatus;
    @BindView(R.id.rlIsBindingMainServer)
    RelativeLayout rlIsBindingMainServer;

    /**
     * Wraps llServerStatusBar; updateServerStatus creates it on first use and then reuses it.
     */
    private StatusBarHolder statusBarHolder;

    private class StatusBarHolder extends ServerHeaderViewHelper.ServerHeaderViewHolder {

        /**
         * 构造函数
         *
         * @param parent 父容器
         */
        public StatusBarHolder(View parent) {
            super(parent);
        }
    }

    private ServerHeaderViewHelper headerHelper;
    /**
     * Passed to headerHelper's backup-status and server-status binds, so taps in the status bar
     * arrive here.
     */
    private ServerHeaderViewHelper.OnSelectListener headerActionListener =
            new ServerHeaderViewHelper.OnSelectListener() {
                @Override
                public void onSessionSelected(Session thisSession) {
                }

                @Override
                public void onBindBackupServer(String serverId) {
                    ChatServiceApi chatService = getChatService();
                    // getChatSession can return null for a server with no session, and the null
                    // check below covers that case.
                    XmppService imService = chatService.getChatSession(serverId);
                    // only a logged-in main server binds a backup one
                    if (imService != null && imService.getCurrentUser().isMainServer()) {
                        // 跳转绑定备份服务器界面
                        Intent intent = new Intent(getContext(), BindBackupServerActivity.class);
                        intent.putExtra("serverId", serverId);
                        startActivity(intent);
                    }
                }

                @Override
                public void onPrivateFileClick(String serverId) {
                }

                /** The status bar's server: the list of accounts to switch the page to. */
                @Override
                public void onMainServerClick(String serverId) {
                    // Asks the presenter to load the servers; showServerInfo, which receives a
                    // server list, is what can open the switch popup.
                    refreshServerInfo();
                }
            };

    private ServerListPopup serverSwitchPopup;

    @BindView(R.id.llv)
    LetterListView llv;

    @BindView(R.id.rEmpty)
    RelativeLayout rEmpty;

    @BindView(R.id.phsmMainServerListView)
    PinnedHeaderSwipeMenuListView phsmMainServerListView;

    /**
     * Holder for one header row. Binding happens in the constructor through the generated binding
     * class, so every field is set once the holder exists.
     */
    static class ViewHolder {
        @BindView(R.id.ivAvatar)
        ImageView ivAvatar;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvExtra)
        TextView tvExtra;
        @BindView(R.id.tvFlag)
        TextView tvFlag;
        @BindView(R.id.vDividerLine)
        View vDividerLine;
        @BindView(R.id.vDividerBar)
        View vDividerBar;
        @BindView(R.id.vFlag)
        View vFlag;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * True from onInitData until onDestroyData. While it is false, onServerSelected re-posts
     * itself instead of switching.
     */
    private boolean isActive;

    /**
     * Indexed by the ITEM_* values and null until initHeaderViews runs. updateServerStatus and
     * message 6 both read it.
     */
    private ViewHolder[] headerViewHolders;

    /**
     * These six values are indices into headerViews and headerViewHolders and are also compared
     * with the id of a header click. Their values, 0 to 5, follow the order in which
     * initHeaderViews adds the rows.
     */
    private int ITEM_VIP_CARD = 0;
    private int ITEM_APPLY_PARTNER = 1;
    private int ITEM_INVITE = 2;
    private int ITEM_MASS_MESSAGE = 3;
    private int ITEM_GROUP_CHATS = 4;
    private int ITEM_TAGS = 5;

    private View[] headerViews;

    /**
     * The invite row's title view, kept by createHeaderView so that updateServerStatus can rewrite
     * it with the number of places left.
     */
    private TextView inviteText;

    private LetterListView.TouchingLetterListener letterListener = new LetterListView.TouchingLetterListener() {
        @Override
        public void onTouchingLetterChanged(String letter) {
            // getPosition returns -1 for a letter with no section; the list only scrolls when a
            // real position comes back.
            int position = adapter.getPosition(letter);
            if (position != -1) {
                phsmMainServerListView.setSelection(position);
            }
        }
    };

    private PinnedHeaderSwipeMenuListView.OnSwipeMenuItemListener itemClickListener = new PinnedHeaderSwipeMenuListView.OnSwipeMenuItemListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, int id, long rowId) {
            // A position of -1 marks one of the fixed header rows, and id then tells which one.
            // Any other position is a contact row.
            if (position == -1) {
                // 头部的点击
                if (id == ITEM_VIP_CARD) {

                } else if (id == ITEM_APPLY_PARTNER) {

                    // 如果已经是合作伙伴，则不能跳至申请该页面
                    XmppService imService = getChatService().getChatSession(getChatService().getCurrentUser().getServerInfo().getServerId());
                    // When the session's server details mark the account as a partner, a toast is
                    // shown and the application screen is not opened.
                    if(null != imService){
                        ServerDetails serverInfo = imService.getServerDetails();
                        if(null != serverInfo){
                            if(serverInfo.isPartner()){
                                getActivity2().showToastWithRes(R.string.you_are_partner);
                                return;
                            }
                        }
                    }

                    Intent intent = new Intent(getActivity2(), RequestPartnerActivity.class);
                    startActivity(intent);
                } else if (id == ITEM_INVITE) {
                    // An extra of -1 means no limit is shown. With a limit of 10 and 10 users, the
                    // toast appears and nothing opens; with 9 users, the invitation screen opens.
                    if (adapter.getCurrentExtra() != -1
                            && adapter.getCurrentExtra() <= adapter.getCurrentCount()) {
                        // 用户已经达到上限，可以去删除
                        getActivity2().showToast("当前服务器到达上限，可删除已有用户，添加新用户");
                        return;
                    }
                    Intent intent = new Intent(getActivity2(), InvitationActivity.class);
                    // The invitation screen receives the current user's server name under the key
                    // serverNameKey.
                    intent.putExtra("serverNameKey", adapter.getUser().getServerInfo().getServerName());
                    startActivity(intent);
                } else if (id == ITEM_MASS_MESSAGE) {
                    Intent intent = new Intent(getActivity2(), MassSelectionActivity.class);
                    startActivity(intent);
                } else if (id == ITEM_GROUP_CHATS) {
                    Intent intent = new Intent(getActivity2(), RoomActivity.class);
                    startActivity(intent);
                } else if (id == ITEM_TAGS) {
                    Intent intent = new Intent(getContext(), TagsActivity.class);
                    intent.putExtra("serverId", adapter.getUser().getServerInfo().getServerId());
                    startActivity(intent);
                }
            } else {
                if (adapter != null) {
                    // The adapter resolves the position and id pair to a Roster, which
                    // RosterInfoActivity receives together with the two flags below.
                    Roster thisRoster = (Roster) adapter.getItem(position, id);

                    Intent intent = new Intent(getContext(), RosterInfoActivity.class);
                    intent.putExtra("rosterInfo", thisRoster);
                    intent.putExtra("adminInfo", true);
                    intent.putExtra("fromChatAct", false);
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
            // A long click only shows a toast with the position.
            getActivity2().showToast("click item's title section:" + position);
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Every swipe-menu item returns false and does nothing here.
            return false;
        }
    };

    /**
     * Redraws the status bar and the header rows from the current user and the connection state of
     * serverId. It returns early when there is no activity, no helper or no service, and it hides
     * both bars when the adapter has no user.
     */
    private void updateServerStatus(String serverId, String serverName) {
        if (getActivity2() == null
                || headerHelper == null) {
            return;
        }

        ChatServiceApi chatService = getActivity2().getChatService();
        if (chatService == null) {
            return;
        }
        if (adapter == null
                || adapter.getUser() == null) {
            rlIsBindingMainServer.setVisibility(View.GONE);
            llServerStatusBar.setVisibility(View.GONE);
            return;
        } else {
            rlIsBindingMainServer.setVisibility(View.VISIBLE);
            llServerStatusBar.setVisibility(View.VISIBLE);
        }

        // The holder is built once, on the first call that reaches this point.
        if (statusBarHolder == null) {
            statusBarHolder = new StatusBarHolder(llServerStatusBar);
        }

        ServerHeaderViewHelper.ServerItem serverItem = new ServerHeaderViewHelper.ServerItem(serverId, serverName);

        // The state is read once and passed to every bind, so the icon, name and status agree for
        // this redraw.
        int connectionState = chatService.getConnectionState(serverId);
        headerHelper.bindServerIcon(statusBarHolder, connectionState, serverItem);
        headerHelper.bindPrivateFile(statusBarHolder, serverItem, null);
        headerHelper.bindServerName(statusBarHolder, connectionState, serverItem);
        headerHelper.bindBackupServerStatus(statusBarHolder, connectionState, serverItem, headerActionListener);
        headerHelper.bindServerStatus(statusBarHolder, connectionState, serverItem, headerActionListener);
        headerHelper.setConnectionState(serverId, connectionState);

        // 判断是不是合作伙伴
        String use_end_date = "";
        boolean isPartner = false;

        // Partner status and end date come from the session of the adapter's user. When there is
        // no session or no details, the date stays empty and the row shows as not a partner.
        XmppService imService = getChatService().getChatSession(adapter.getUser().getServerInfo().getServerId());
        if (imService != null) {
            ServerDetails serverInfo = imService.getServerDetails();
            if (serverInfo != null) {
                use_end_date = serverInfo.getUse_end_date();
                isPartner = serverInfo.isPartner();
            }

        }
        // 设置VIP卡的截止日期
        headerViewHolders[ITEM_VIP_CARD].tvExtra.setText(getString(R.string.expiration_date, use_end_date));

        // 设置申请合作伙伴的状态
        headerViewHolders[ITEM_APPLY_PARTNER].tvExtra.setVisibility(View.GONE);

        // A partner gets the "you are partner" title without the red dot; anyone else gets the
        // apply title with the dot.
        if (isPartner) {
            headerViewHolders[ITEM_APPLY_PARTNER].vFlag.setVisibility(View.GONE);
            headerViewHolders[ITEM_APPLY_PARTNER].tvName.setText(R.string.you_are_partner);
        }else{
            headerViewHolders[ITEM_APPLY_PARTNER].vFlag.setVisibility(View.VISIBLE);
            headerViewHolders[ITEM_APPLY_PARTNER].tvName.setText(R.string.apply_partner);
        }

        // With an extra of -1, only the name is shown. With 7 users of 10, the name shows both
        // numbers, the invite row shows 3, and the row uses the content color. With 10 of 10, it
        // shows 0 in the hint color.
        if (adapter.getCurrentExtra() == -1) {
            tvServerName.setText(serverName);
            if (inviteText != null) {
                inviteText.setText(getString(R.string.invite_new_user));
                inviteText.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.text_content));
            }
        } else {
            tvServerName.setText(getString(R.string.server_name_and_user_count, serverName, adapter.getCurrentCount(),
                    adapter.getCurrentExtra()));
            if (inviteText != null) {
                inviteText.setText(getString(R.string.invite_new_user_count, adapter.getCurrentExtra() - adapter.getCurrentCount()));
                if (adapter.getCurrentExtra() > adapter.getCurrentCount()) {
                    inviteText.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.text_content));
                } else {
                    inviteText.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.text_hint));
                }

            }
        }

    }

    /**
     * Creates the popup on first use and reuses it afterwards. It is shown at the bottom center of
     * llContentView, raised by the menu bar height plus the status bar height, if the activity has
     * one, plus 10. For example, 150 + 72 + 10 gives 232.
     */
    private synchronized void showServerSwitchPopup(ServerListInfo serverAccountInfo) {
        if (serverSwitchPopup == null) {
            serverSwitchPopup = new ServerListPopup(getContext(), getChatService(), this);
        }
        serverSwitchPopup.setServerList(serverAccountInfo);

        int pb_height = (int) getContext().getResources().getDimension(R.dimen.main_menu_bar_height);
        int statusBarHeight = DensityUtils.hasStatusBar(getActivity2()) ? DensityUtils.getStatusBarHeight(getActivity2()) : 0;
        int xOffSet = 0;

        serverSwitchPopup.showAtLocation(llContentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                xOffSet, pb_height + statusBarHeight + 10);
    }

    /**
     * 构建列表头部
     */
    private View createHeaderView(int position, LayoutInflater inflater, int icon, int title, boolean withDivider, boolean withBar) {
        // Inflated without a parent, then stored at its ITEM index in both arrays. Later lookups
        // by index depend on this.
        View headerView = inflater.inflate(R.layout.item_main_header, null);
        headerViews[position] = headerView;
        headerViewHolders[position] = new ViewHolder(headerView);
        headerViewHolders[position].ivAvatar.setImageResource(icon);
        headerViewHolders[position].tvName.setText(getString(title));
        headerViewHolders[position].vDividerLine.setVisibility(withDivider ? View.VISIBLE : View.GONE);
        headerViewHolders[position].vDividerBar.setVisibility(withBar ? View.VISIBLE : View.GONE);

        // The invite row's title view is kept for the count text written by updateServerStatus.
        if (position == ITEM_INVITE) {
            inviteText = headerViewHolders[position].tvName;
        }

        // 只有申请合作伙伴显示红点
        if(position != ITEM_APPLY_PARTNER){
            headerViewHolders[position].vFlag.setVisibility(View.GONE);
        }

        return headerView;
    }

    /**
     * 初始化列表头部信息
     */
    private void initHeaderViews() {
        // Six slots, one for each ITEM value from 0 to 5.
        headerViewHolders = new ViewHolder[6];
        headerViews = new View[6];
        LayoutInflater inflater = (LayoutInflater) getActivity2().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        phsmMainServerListView.addHeaderView(
                createHeaderView(ITEM_VIP_CARD, inflater, R.drawable.icon_vip_card_info, R.string.vip_card_info, true, false));
        phsmMainServerListView.addHeaderView(
                createHeaderView(ITEM_APPLY_PARTNER, inflater, R.drawable.icon_add_partner, R.string.apply_partner, false, true));
        phsmMainServerListView.addHeaderView(
                createHeaderView(ITEM_INVITE, inflater, R.drawable.icon_add_new_roster, R.string.invite_new_user, true, false));
        phsmMainServerListView.addHeaderView(
                createHeaderView(ITEM_MASS_MESSAGE, inflater, R.drawable.icon_mass_message, R.string.mass_message, true, false));
        phsmMainServerListView.addHeaderView(
                createHeaderView(ITEM_GROUP_CHATS, inflater, R.drawable.icon_group_chats, R.string.group, true, false));
        phsmMainServerListView.addHeaderView(
                createHeaderView(ITEM_TAGS, inflater, R.drawable.icon_tags, R.string.tag, false, false));
        // Placeholder text shown before server details are known; updateServerStatus replaces the
        // VIP line and hides the partner line.
        headerViewHolders[ITEM_VIP_CARD].tvExtra.setVisibility(View.VISIBLE);
        headerViewHolders[ITEM_VIP_CARD].tvExtra.setText(getString(R.string.expiration_date));
        headerViewHolders[ITEM_APPLY_PARTNER].tvExtra.setVisibility(View.VISIBLE);
        headerViewHolders[ITEM_APPLY_PARTNER].tvExtra.setText(getString(R.string.apply_partner_status));
    }

    /**
     * Posts message 2. With a user, arg1 is 1 and the bundle carries the server id and name;
     * without one, arg1 is 0 and the status bar gets hidden.
     */
    private void sendUserInfoMessage() {
        Message message2 = getHandler().obtainMessage();
        message2.what = 2;
        if (getUser() != null) {
            User logonUser = getUser();
            Bundle bundle = new Bundle();
            bundle.putString("ServerID", logonUser.getServerInfo().getServerId());
            bundle.putString("ServerName", logonUser.getServerInfo().getServerName());
            message2.setData(bundle);
            message2.arg1 = 1;
        } else {
            message2.arg1 = 0;
        }
        message2.sendToTarget();
    }

    /**
     * Called by the popup and by message 5. While the fragment is inactive, it re-posts itself as
     * message 5 every 300 ms until onInitData has set isActive.
     */
    @Override
    public void onServerSelected(String serverId) {
        // 界面未激活时延迟重试
        if (!isActive) {
            Message message = getHandler().obtainMessage();
            message.what = 5;
            message.obj = serverId;

            getHandler().sendMessageDelayed(message, 300);
            return;
        }

        // The service is only asked to switch when there is no user or the chosen server differs
        // from the current one.
        if (getUser() == null
                || !serverId.equals(getUser().getServerInfo().getServerId())) {
            ((ImService)getChatService()).setCurrentServer(serverId);
        }

        if (serverSwitchPopup != null && serverSwitchPopup.isShowing()) {
            serverSwitchPopup.dismiss();
        }
    }


    @Override
    public MainServerAdapter getMainAdapter() {
        return adapter;
    }

    @Override
    public void setSelected(int totalUnreadMsgCount) {
        Message message = getHandler().obtainMessage();
        message.what = 6;
        message.arg1 = totalUnreadMsgCount;
        message.sendToTarget();

        this.refreshObserver.update(null, null);
    }


    /**
     * Follows activity, then service, then current user. It returns null and logs which link was
     * missing when any of them is absent.
     */
    @Override
    public User getUser() {
        User logonUser = null;
        ServiceActivity activity2 = getActivity2();
        if (activity2 != null) {
            ChatServiceApi chatService = activity2.getChatService();
            if (chatService != null) {
                logonUser = chatService.getCurrentUser();
                if (logonUser == null) {
                    Logger2.error(logTag, "无主通讯账户登录");
                }
            } else {
                Logger2.error(logTag, "获取 Service 失败");
            }
        } else {
            Logger2.error(logTag, "获取 Activity 失败");
        }
        return logonUser;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Refreshes the list and the letter index. The index is hidden when there is no
            // adapter or no rows, and filled with the section keys otherwise. The status bar is
            // then redrawn through message 2.
            case 1:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() == 0) {
                        llv.setVisibility(View.GONE);
                    } else {
                        llv.setLetters(adapter.getSectionKeys());
                        llv.setVisibility(View.VISIBLE);
                        llv.invalidate();
                    }
                } else {
                    llv.setVisibility(View.GONE);
                }

                sendUserInfoMessage();

                return true;
            // arg1 is 1 when sendUserInfoMessage found a user, so the bundle holds that user's
            // server id and name.
            case 2:
                if (msg.arg1 == 1) {
                    Bundle data = msg.getData();
                    String serverId = data.getString("ServerID");
                    String serverName = data.getString("ServerName");
                    updateServerStatus(serverId, serverName);
                } else {
                    llServerStatusBar.setVisibility(View.GONE);
                }
                return true;
            // Reloads the list for the current user, then redraws the status bar.
            case 3:
                refreshServerList();
                sendUserInfoMessage();
                return true;
            case 4:
                // arg1 is 0 when showServerInfo found no logged-in user, so only a toast is shown.
                if (msg.arg1 == 0) {
                    // 当前尚未准备好登录
                    getActivity2().showToast("正在获取用户信息，请稍后再试");
                } else {
                    if (msg.obj != null) {
                        ServerListInfo serverAccountInfo = (ServerListInfo) msg.obj;
                        // Two or more accounts open the popup, exactly one is switched to directly
                        // when it differs from the current one, and none is only logged.
                        if (serverAccountInfo.getUsers().size() > 1) {
                            showServerSwitchPopup(serverAccountInfo);
                        } else if (serverAccountInfo.getUsers().size() == 1) {
                            String serverId = serverAccountInfo.getUsers().get(0).getServerInfo().getServerId();
                            // 只有一个账号时直接切换到该账号
                            if (getUser() == null
                                    || !getUser().getServerInfo().getServerId().equals(serverId)) {
                                ((ImService) getChatService()).setCurrentServer(serverId);
                            }

                            Logger2.debug(logTag, "只有一个服务器，不需要切换，所以不显示切换服务器的列表");
                        } else {
                            Logger2.error(logTag, "没有服务器了");
                        }
                    }
                }
                return true;
            case 5:
                // Retry of onServerSelected that was posted while the fragment was inactive; obj
                // holds the server id.
                onServerSelected(msg.obj.toString());
                return true;
            case 6:
                // the account's friend requests waiting for an answer, on the invite row (the
                // invitation screen leads to them)
                int totalUnreadMsgCount = msg.arg1;
                if (totalUnreadMsgCount == 0) {
                    if (headerViewHolders[ITEM_INVITE] != null) {
                        headerViewHolders[ITEM_INVITE].tvFlag.setVisibility(View.GONE);
                    }
                } else {
                    if (headerViewHolders[ITEM_INVITE] != null) {
                        // Counts above 99 show as "99+". For example, 150 gives "99+" and 12 gives
                        // "12". A count of 0 hides the badge.
                        String text = totalUnreadMsgCount > 99 ? "99+" : String.valueOf(totalUnreadMsgCount);
                        headerViewHolders[ITEM_INVITE].tvFlag.setText(text);
                        headerViewHolders[ITEM_INVITE].tvFlag.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void showServerInfo(ServerListInfo serverAccountInfo) {
        // 获取当前有多少服务器，显示服务器Popup
        if (serverAccountInfo == null
                || serverAccountInfo.getUsers() == null) {

        } else {
            User logonUser = getUser();
            boolean isPrepared = logonUser == null ? false : true;
            serverAccountInfo.setCurrentUser(logonUser);
            Message message = getHandler().obtainMessage();
            message.what = 4;
            message.arg1 = isPrepared ? 1 : 0;
            message.arg2 = serverAccountInfo.getUsers().size();
            message.obj = serverAccountInfo;
            message.sendToTarget();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The adapter is not touched here; message 1 does the refresh in handleMessage.
        getHandler().sendEmptyMessage(1);
    }

    @Override
    protected boolean needsHandler() {
        return true;
    }

    public boolean isUserVisible() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_server;
    }

    @OnClick({R.id.btnBind, R.id.tvDetails})
    public void onClick(View view) {
        // btnBind opens the login and register chooser with intentionType 1. tvDetails switches
        // the host activity, cast to MainActivity, to the page returned by indexOfTab(3).
        switch (view.getId()) {
            case R.id.btnBind:
                Intent translucentIntent = new Intent(getActivity2(),
                        ChooseWayToLoginRegisterActivity.class);
                translucentIntent.putExtra("intentionType", 1);
                startActivity(translucentIntent);
                break;
            case R.id.tvDetails:
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.selectPage(mainActivity.indexOfTab(3));
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list and the letter view are used right after the base call, which has to have bound
        // them already.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        phsmMainServerListView.setOnMenuItemClickListener(menuItemClickListener);
        phsmMainServerListView.setSwipeDirection(1);
        phsmMainServerListView.setOnItemClickListener(itemClickListener);

        llv.setOnTouchingLetterChangedListener(letterListener);

        // Header holders and inviteText exist from here on, before the adapter is created and
        // before any status redraw reads them.
        initHeaderViews();
        adapter = new MainServerAdapter(getActivity2(), this);
        phsmMainServerListView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the list each time the fragment resumes, so a login or logout made elsewhere
        // shows up.
        refreshServerList();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected MainServerPresenter createPresenter() {
        return new MainServerPresenter();
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        headerHelper = new ServerHeaderViewHelper(getActivity2());

        isActive = true;

        getChatService().addConnectionObserver(dataObserver2);
        getChatService().addMessageObserver(refreshObserver);
        // friend requests: the invite row's count
        getChatService().addAuditObserver(userObserver);
        ((ImService)getChatService()).addServerObserver(serverObserver);
        refreshServerList();
        refreshUserInfo();
    }

    public void refreshServerInfo() {
        presenter.loadServers();
    }

    public void refreshUserInfo() {
        this.presenter.refreshUserInfo();
    }

    /**
     * Connection changes post message 3, which reloads the list and redraws the status bar.
     */
    private Observer dataObserver2 = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            Message message = getHandler().obtainMessage();
            message.what = 3;
            message.sendToTarget();
        }
    };

    /**
     * Server changes post message 3 and also refresh the user information through the presenter.
     */
    private Observer serverObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            Message message = getHandler().obtainMessage();
            message.what = 3;
            message.sendToTarget();

            refreshUserInfo();
        }
    };

    /**
     * Only asks the presenter to refresh user information.
     */
    private Observer userObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            refreshUserInfo();
        }
    };

    /**
     * Posts message 3; setSelected also calls it directly.
     */
    private Observer refreshObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            Message message = getHandler().obtainMessage();
            message.what = 3;
            message.sendToTarget();
        }
    };

    @Override
    protected void onDestroyData() {
        super.onDestroyData();

        isActive = false;

        getChatService().removeConnectionObserver(dataObserver2);
        getChatService().removeMessageObserver(refreshObserver);
        getChatService().removeAuditObserver(userObserver);
        ((ImService)getChatService()).removeServerObserver(serverObserver);
    }

    /**
     * Uses the adapter, so it needs onCreateView to have run. With a user, it hides the empty view
     * and has the presenter reload the contacts. Without one, it clears the adapter, shows rEmpty
     * as the empty view and hides the status bar. Without a service, it does nothing.
     */
    public void refreshServerList() {
        if (getActivity2() == null) {
            return;
        }

        if (getActivity2().getChatService() != null) {
            if (getActivity2().getChatService().getCurrentUser() != null) {
                adapter.setUser(getActivity2().getChatService().getCurrentUser());
                // The empty view is detached, so rEmpty only appears while no user is logged in.
                phsmMainServerListView.setEmptyView(null);
                rEmpty.setVisibility(View.GONE);
                presenter.reloadRosters();
            } else {
                adapter.setUser(null);
                adapter.clear();
                adapter.notifyDataSetChanged();

                phsmMainServerListView.setEmptyView(rEmpty);
                llServerStatusBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as refreshUserInfo, open to callers outside this class.
     */
    public void onUserInfoChanged() {
        refreshUserInfo();
    }

}

/*
 * Shows a chat room's detail screen: the member grid, the do-not-disturb switch, and entries to
 * rename, clear history, report, kick members, and leave or dissolve the room. Kick, leave,
 * dissolve, clear-history and add-friend actions first open a confirmation dialog whose request
 * code returns in onDialogResult, which shows a loading dialog with a numeric id and calls the
 * presenter. Presenter results reach the on...Result callbacks, which turn them into handler
 * messages keyed by what (1 members, 2 mute, 3 exit or dissolve, 4 kick, 5 friend status).
 * handleMessage then updates the views and, for codes 1 to 4, dismisses the matching loading
 * dialog. Member loading starts from onServiceBound, and the admin-only controls are set from the
 * loaded roster.
 */
package com.example.mvp.view.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.adapter.RoomRosterAdapter;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.mvp.base.BaseMvpActivity;
import com.example.service.smack.ChatServiceApi;
import com.example.view.AbsListView.WrapContentGridView;
import com.ljs.sxt.R;

import app.core.ui.manager.ActivityStack;
import log.Logger2;
import app.view.RoomDetailView;
import app.mvp.presenter.RoomPresenter;
import app.chat.view.RoomRosterView;
import app.util.ServerChecks;

/**
 * 群详情界面，显示群成员，提供设置免打扰、退出或解散群等功能
 */
public class RoomInfoActivity extends BaseMvpActivity<RoomRosterView, RoomDetailView, RoomPresenter>
        implements RoomRosterView {
    /**
     * Log tag used by refreshAdminUi.
     */
    private final String TAG8 = RoomInfoActivity.class.getSimpleName();

    @BindView(R.id.gvRoomRoster)
    WrapContentGridView gvRoomRoster;
    @BindView(R.id.tvEmptyGrid)
    TextView tvEmptyGrid;
    @BindView(R.id.switchRemind)
    Switch switchRemind;
    @BindView(R.id.btnDeleteRoster)
    Button btnDeleteRoster;
    @BindView(R.id.llClearHistoryChats)
    LinearLayout llClearHistoryChats;
    @BindView(R.id.llUpdateRoomName)
    LinearLayout llUpdateRoomName;
    @BindView(R.id.rlUpdateRoomName)
    RelativeLayout rlUpdateRoomName;
    @BindView(R.id.vClearDivideLine)
    View vClearDivideLine;
    @BindView(R.id.vClearDivideBar)
    View vClearDivideBar;

    /**
     * Room shown by this screen, read from the "roomInfo" extra or saved state and updated in
     * place as its admin and remind states change.
     */
    private Room room;
    private RoomRosterAdapter rosterAdapter;
    /**
     * Jid whose friend status is being checked; it is sent back as the obj of message 5 and
     * cleared once the add-friend dialog (63) is answered.
     */
    private String pendingJid;
    /**
     * True while a friend-status check is in flight, so further member taps are ignored until
     * message 5 arrives.
     */
    private boolean addFriendPending;
    /**
     * Set while a mute change is in flight; it makes the switch listener ignore the setChecked
     * calls that handleMessage case 2 makes to sync the switch.
     */
    private boolean remindChanging;
    /**
     * Toggled by the title's right button in onConfirm; when true the adapter shows delete
     * controls.
     */
    private boolean editMode;
    /**
     * Position and member picked for kicking, kept between the confirm dialog (31) and the kick
     * result so case 4 can remove that position from the adapter.
     */
    private int kickPosition;
    private Roster kickRoster;
    /**
     * 是否允许非好友加好友
     */
    private boolean roomFreedomFriend;

    /**
     * Sends the user's toggle to the server unless a change is already pending.
     */
    private CompoundButton.OnCheckedChangeListener remindCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (remindChanging)
                return;
            setRemind(room, isChecked);
        }
    };
    /**
     * Attached only by refreshAdminUi. The last grid cell is the invite entry: it opens the invite
     * screen with the current member jids under request code 2781. Any other cell starts a
     * friend-status check for that member.
     */
    private AdapterView.OnItemClickListener rosterItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == rosterAdapter.getCount() - 1) {//动员群友
                Intent intent = new Intent(RoomInfoActivity.this, CreateOrAddedByRoomActivity.class);
                intent.putExtra("intentType", 2);
                intent.putExtra("onRoomUserNames", rosterAdapter.getJids());
                intent.putExtra("addMemberRoom", room);
                RoomInfoActivity.this.startActivityForResult(intent, 2781);
            } else {
                Roster roster = (Roster) rosterAdapter.getItem(position);
                if (null != roster && !TextUtils.isEmpty(roster.getJid()))
                    requestAddFriend(room.getServerId(), roster.getJid(), room.getP5222());
            }
        }
    };

    /**
     * In delete mode the adapter reports the tapped member here; the kick itself waits for the
     * user's answer to dialog 31.
     */
    private RoomRosterAdapter.RosterDeleteListener rosterActionListener = new RoomRosterAdapter.RosterDeleteListener() {
        @Override
        public void onRosterDelete(int position, Roster roster) {
            //点击踢人,弹出确认对话框
            kickPosition = position;
            kickRoster = roster;
            showChoiceDialog(31,
                    getString(R.string.kick_member),
                    getString(R.string.kick_member_hint, roster.getShowName()));
        }
    };

    /** Results from the presenter reach the screen as handler messages (handleMessage). */
    @Override
    protected boolean needsHandler() {
        return true;
    }

    @Override
    protected RoomPresenter createPresenter() {
        return new RoomPresenter();
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On first start the room comes from the launching intent; after recreation it comes from
        // the bundle that onSaveInstanceState wrote under the same key. room is set before
        // super.onCreate, so it is already available while the base class's onCreate runs.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        room = bundle.getParcelable("roomInfo");
        super.onCreate(savedInstanceState);
        roomFreedomFriend = getResources()
                .getBoolean(R.bool.room_freedom_friend);
        // The adapter gets the room, the kick listener and the resource flag that allows members
        // to add each other as friends.
        rosterAdapter = new RoomRosterAdapter(room, rosterActionListener, roomFreedomFriend);
        gvRoomRoster.setEmptyView(tvEmptyGrid);
        gvRoomRoster.setSelector(new ColorDrawable(0));// 设置选择器的颜色,透明色
        gvRoomRoster.setAdapter(rosterAdapter);
        // Five members per row.
        gvRoomRoster.setNumColumns(5);
        editMode = false;
        // The check state is set before the listener is attached, so this initial value sends no
        // mute request.
        switchRemind.setChecked(room.isRemind());
        switchRemind.setOnCheckedChangeListener(remindCheckListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (room != null)
            outState.putParcelable("roomInfo", room);
    }

    @Override
    public int getRightActionCount() {
        return 0;
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    @Override
    public boolean isRightViewVisible() {
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.room_details);
    }

    @Override
    public String getConfirmText() {
        return getString(R.string.edit);
    }

    /**
     * Admins get no right icon; others get the base class's default.
     */
    @Override
    public int getRightIconRes() {
        if (room.isAdmin())
            return 0;
        return super.getRightIconRes();
    }

    @Override
    public void refreshMembers() {
        // Posted to the UI thread so the presenter may call this from any thread; it does nothing
        // before the adapter exists.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rosterAdapter != null)
                    gvRoomRoster.refresh();
            }
        });
    }

    @Override
    public void onDissolveResult(boolean dissolved) {
        // Shares what=3 with onExitResult. arg2 221 is the dissolve loading-dialog id, which case
        // 3 dismisses and uses to pick its failure text.
        Message message = getHandler().obtainMessage();
        message.what = 3;
        message.arg1 = dissolved ? 1 : 0;
        message.arg2 = 221;
        message.sendToTarget();
    }

    @Override
    public void onExitResult(boolean left) {
        // arg2 204 is the exit loading-dialog id, which case 3 dismisses and compares against to
        // pick the exit texts.
        Message message = getHandler().obtainMessage();
        message.what = 3;
        message.arg1 = left ? 1 : 0;
        message.arg2 = 204;
        message.sendToTarget();
    }

    @Override
    public void onMembersLoaded(boolean loaded) {
        // Result of the member load started in onServiceBound.
        Message message = getHandler().obtainMessage();
        message.what = 1;
        message.arg1 = loaded ? 1 : 0;
        message.sendToTarget();
    }

    @Override
    public void onKickResult(boolean kicked) {
        // The kicked member's position is not in the message; case 4 reads it from kickPosition.
        Message message = getHandler().obtainMessage();
        message.what = 4;
        message.arg1 = kicked ? 1 : 0;
        message.sendToTarget();
    }

    @Override
    public void onMuteResult(boolean changed) {
        Message message = getHandler().obtainMessage();
        message.what = 2;
        message.arg1 = changed ? 1 : 0;
        message.sendToTarget();
    }

    @Override
    public void onFriendStatus(int status) {
        // Carries the status code in arg1 and the jid being checked as obj.
        Message message = getHandler().obtainMessage();
        message.what = 5;
        message.arg1 = status;
        message.obj = pendingJid;
        message.sendToTarget();
    }

    /**
     * Runs the messages built by the callbacks above; cases 1 to 4 dismiss the loading dialog
     * their request opened, every handled case returns true, and unknown codes return false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1://加载群信息
                dismissLoadingDialog(170);
                if (msg.arg1 == 1) {
                    // An empty roster leaves the grid to its empty view and skips the admin
                    // refresh.
                    if (rosterAdapter.getCount() > 0) {
                        gvRoomRoster.refresh();

                        // maybe owner changed, we need to refresh UI
                        room.setAdmin(rosterAdapter.isOwner());
                        refreshAdminUi();
                    }
                } else {
                    showToastWithRes(R.string.load_failed);
                    // If the members cannot be loaded the screen is closed.
                    finish();
                }
                return true;
            case 2://设置免打扰
                dismissLoadingDialog(187);
                // The switch already shows the user's new choice while room still holds the old
                // one. On success, e.g. old false, both the switch and room become true and an
                // open ChatActivity is told as well; on failure the switch goes back to false.
                // remindChanging is still true here, so these setChecked calls never reach
                // setRemind.
                boolean currentIsRemind = room.isRemind();
                if (msg.arg1 == 1) {
                    switchRemind.setChecked(!currentIsRemind);
                    room.setRemind(!currentIsRemind);
                    Activity activity = ActivityStack.getInstance().findActivity(ChatActivity.class);
                    if (activity != null) {
                        ((ChatActivity) activity).setRemind(!currentIsRemind);
                    }
                    showToastWithRes(R.string.setting_succeed);
                } else {
                    switchRemind.setChecked(currentIsRemind);
                    showMessageDialogWithRes(R.string.set_remind,
                            R.string.set_remind_failed);
                    room.setRemind(currentIsRemind);
                }
                // Only now does the switch accept user input again.
                remindChanging = false;
                switchRemind.setEnabled(true);
                return true;
            case 3:
                dismissLoadingDialog(msg.arg2);
                if (msg.arg1 == 1) {
                    // Success closes the screen with result code 57070 for both exit and dissolve.
                    setResult(57070);
                    finish();
                } else {
                    // Any arg2 other than 204 is treated as dissolve, so 221 selects the dissolve
                    // title and failure text.
                    int tipResId = msg.arg2 == 204 ? R.string.exit_room : R.string.dissolve_room;
                    int failedHint = msg.arg2 == 204 ? R.string.exit_room_failed : R.string.dissolve_room_failed;
                    showConfirmDialogWithRes(0, tipResId, failedHint);

                }
                return true;
            case 4://踢人
                dismissLoadingDialog(47);
                if (msg.arg1 == 1) {
                    // removeRoster reports whether the position was removed; the grid is redrawn
                    // only then.
                    if (rosterAdapter.removeRoster(kickPosition)) {
                        gvRoomRoster.refresh();
                    }
                } else {
                    showMessageDialogWithRes(R.string.kick_member,
                            R.string.kick_member_failed);
                }
                return true;
            case 5:// 判断被拉的用户是否为系统好友
                // Cleared first so a new member tap can start another check, whatever status came
                // back.
                addFriendPending = false;
                int friendStatus = msg.arg1;
                // Status 2 is refused with a toast, 1 means already a friend, 0 offers to send a
                // request; other values show nothing. Only the part before '@' is displayed, e.g.
                // "user@host" becomes "user".
                if (friendStatus == 2) {
                    showToastWithRes(R.string.can_not_add_friend_to_me);
                } else if (friendStatus == 1) {
                    showToastWithRes(R.string.is_friend);
                } else if (friendStatus == 0) {//不是好友,询问是否加好友
                    String showName = pendingJid.split("@")[0];
                    showChoiceDialogWithCancel(63,
                            getString(R.string.invitation_new_user),
                            getString(R.string.dialog_cancel),
                            getString(R.string.add),
                            getString(R.string.add_user_to_friend, showName));
                }
                return true;
        }
        return false;
    }

    /**
     * 解散群
     */
    public void dissolveRoom(Room room) {
        // Id 221 matches the arg2 sent by onDissolveResult.
        showLoadingDialogWithRes(221, R.string.dissolve_room_ing);
        presenter.dissolveRoom(room);
    }


    /**
     * 退出群
     */
    public void exitRoom(Room room) {
        // Id 204 matches the arg2 sent by onExitResult.
        showLoadingDialogWithRes(204, R.string.exit_room_ing);
        presenter.exitRoom(room);
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // Dialog 170 is dismissed by handleMessage case 1.
        showLoadingDialogWithRes(170, R.string.load_room_info);
        loadRoomInfo(room);
    }

    /**
     * 加载群信息
     *
     * @param room
     */
    public void loadRoomInfo(Room room) {
        presenter.loadMembers(room);
    }

    /**
     * 查询群成员的好友状态
     */
    public void requestAddFriend(String serverId, String jid, int p5222) {
        // Only one check at a time; taps during a pending check are dropped.
        if (!addFriendPending) {
            pendingJid = jid;
            addFriendPending = true;
            presenter.checkFriendStatus(serverId, jid, p5222);
        }
    }

    /**
     * 加好友请求
     */
    public void sendFriendRequest(String myServerId, String toJid) {
        presenter.sendFriendRequest(myServerId, toJid);
    }

    @Override
    public void onBackPressed() {
        // Both back paths report RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onBackNavigation() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public int getPageType() {
        return 1;
    }

    /**
     * 踢出群成员
     */
    public void kickMember(Room room, String memberJid) {
        // Dialog 47 is dismissed by handleMessage case 4.
        showLoadingDialogWithRes(47, R.string.kick_member_ing);
        presenter.kickMember(room, memberJid);
    }

    @Override
    public void onHistoryCleared(final boolean cleared) {
        // Posted to the UI thread because this result does not go through the handler; 79 is the
        // dialog id opened in onDialogResult.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog(79);
                if (cleared) {
                    showToastWithRes(R.string.clearing_succeed);
                } else {
                    showToastWithRes(R.string.clearing_failed);
                }
            }
        });

    }

    /**
     * 设置群消息免打扰
     */
    public void setRemind(Room room, boolean remind) {
        // Dialog 187 is dismissed by case 2; the switch stays disabled and remindChanging stays
        // set until that result arrives.
        showLoadingDialogWithRes(187,
                R.string.set_remind_ing);
        remindChanging = true;
        switchRemind.setEnabled(false);
        presenter.setRoomMute(room, remind);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2781 is the invite screen: when it reports RESULT_OK this screen closes with
        // RESULT_CANCELED. 100 is the rename screen: its data is passed on to the caller with
        // result code 57343.
        if (requestCode == 2781) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(57343, data);
            finish();
        }
    }

    /**
     * 根据用户是否为群管理员刷新界面
     */
    private void refreshAdminUi() {
        // Admins get the dissolve text, title icon 0, the rename row and, unless ServerChecks
        // marks the room as a proxy room, the clear-history entry; other members get the exit
        // text, title icon 3 and neither entry.
        if (room.isAdmin()) {
            Logger2.debug(TAG8, "用户是该群管理员");
            //当用户是群主时修改群属性，删除群，
            setTitleRightIcon(0);
            btnDeleteRoster.setText(R.string.dissolve_room);
            llUpdateRoomName.setVisibility(View.VISIBLE);
            if (ServerChecks.isProxyRoom(room)) {
                setClearSectionVisible(false);
            } else {
                setClearSectionVisible(true);
            }
        } else {
            Logger2.debug(TAG8, "用户不是该群管理员");
            setClearSectionVisible(false);
            setTitleRightIcon(3);
            btnDeleteRoster.setText(R.string.exit_room);
            llUpdateRoomName.setVisibility(View.GONE);
        }

        // Member taps are handled only when the resource flag allows friend requests between
        // members or the user is admin.
        if (roomFreedomFriend || room.isAdmin()) {
            gvRoomRoster.setOnItemClickListener(rosterItemClickListener);
        }
    }

    /**
     * 是否在界面显示 清空聊天记录 入口
     *
     * @param isVisibility
     */
    private void setClearSectionVisible(boolean isVisibility) {
        // The entry and its two dividers are shown or hidden together.
        int visibility = isVisibility ? View.VISIBLE : View.GONE;
        llClearHistoryChats.setVisibility(visibility);
        vClearDivideLine.setVisibility(visibility);
        vClearDivideBar.setVisibility(visibility);
    }

    @Override
    public RoomRosterAdapter getRosterAdapter() {
        return rosterAdapter;
    }

    @OnClick({R.id.btnDeleteRoster, R.id.llClearHistoryChats, R.id.rlUpdateRoomName, R.id.rlComplaint})
    public void onClick(View view) {
        // The same button dissolves for admins and exits for others; each first asks for
        // confirmation with dialog 255 or 238.
        if (view.getId() == R.id.btnDeleteRoster) {//房间创建人 解散房间  普通退出房间
            if (room.isAdmin()) {
                showSnackOrDialogWithRes(255, R.string.dissolve_room, R.string.dissolve_room_hint);
            } else {
                showSnackOrDialogWithRes(238, R.string.exit_room, R.string.exit_room_hint);
            }
        } else if (view.getId() == R.id.llClearHistoryChats) {//清空聊天记录
            // Confirming dialog 79 leads to presenter.clearHistory in onDialogResult.
            showChoiceDialog(79,
                    getString(R.string.clear_history_chats),
                    getString(R.string.clear_history_chats_hint, "所有群聊成员的聊天记录"));
        } else if (view.getId() == R.id.rlUpdateRoomName) {
            //进入修改群名称 界面
            Intent intent = new Intent(this, ServerNameActivity.class);
            // Opens the rename screen; its result comes back under request code 100 in
            // onActivityResult.
            intent.putExtra("roomInfo", room);
            intent.putExtra("changeType", 4);
            intent.putExtra("preShow", room.getShowName());
            startActivityForResult(intent, 100);
        } else if (view.getId() == R.id.rlComplaint) {
            Intent intent = new Intent(this, ComplaintActivity.class);
            // The report is sent from the room owner's jid to the room's jid.
            intent.putExtra("cfrom", room.getOwnerJid());
            intent.putExtra("cto", room.getJid());
            startActivity(intent);// 进入房间投诉界面
        }
    }

    @Override
    public void onConfirm() {
        // Each press of the title's right button flips between edit and done; the adapter's delete
        // mode follows and the grid is redrawn.
        editMode = !editMode;
        if (editMode) {
            getTitleRightText().setText(R.string.accomplish);
        } else {
            getTitleRightText().setText(R.string.edit);
        }
        rosterAdapter.setDeleteMode(editMode);
        gvRoomRoster.refresh();
    }

    @Override
    public ChatServiceApi getService() {
        return getChatService();
    }

    @Override
    public void onDialogResult(int requestCode, boolean ok) {
        // Maps confirmation codes to actions: 238 exit, 255 dissolve, 31 kick kickRoster, 63
        // friend request to pendingJid, 79 clear history. Dialog 63 clears pendingJid on either
        // answer; a cancel on the others does nothing.
        if (requestCode == 238) {//退出群
            if (ok)
                exitRoom(room);
        } else if (requestCode == 255) {//解散群
            if (ok)
                dissolveRoom(room);
        } else if (requestCode == 31) {//点击踢人窗口
            if (ok)
                kickMember(room, kickRoster.getJid());
        } else if (requestCode == 63) {//点击加好友，群友窗口
            if (ok) {
                sendFriendRequest(room.getServerId(), pendingJid);
                // The toast appears as soon as the request is handed to the presenter, without
                // waiting for a reply.
                showToastWithRes(R.string.add_friend_request_send);
            }
            pendingJid = null;
        } else if (requestCode == 79 && ok) {//清空聊天记录
            showLoadingDialogWithRes(79, R.string.clearing_chat_history);
            presenter.clearHistory(room);
        }
    }
}

/*
 * Shows one contact's details screen and turns its switches, buttons and rows into presenter
 * requests. Setup runs in two stages: onCreate reads the roster and flags from the launch extras
 * or from saved state and sets the switches and row visibility, then onServiceBound, once the chat
 * service is available, loads the tags, the avatar and the name lines. Remind, blacklist and
 * delete requests each open a loading dialog with its own id. Their outcomes arrive through
 * setMuteEnabled, setCanEdit and setHasPassword, which post messages 2, 5 and 3 to the activity
 * handler so that handleMessage updates the views on the UI thread. Successful edits set
 * dataChanged, which decides whether leaving the screen returns the edited roster.
 */
package com.example.mvp.view.activity.impl;

import app.core.ui.manager.ActivityStack;
import com.example.bean.ServerInfo;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.app.AppConfigHolder;
import com.example.app.SyimApp;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.base.BaseMvpActivity;
import com.example.service.smack.ChatServiceApi;
import com.ljs.sxt.R;

import app.common.Feature;
import app.common.FeatureChecker;
import app.common.StringUtils2;
import app.view.RosterView;
import app.mvp.presenter.RosterPresenter;
import app.chat.view.RoomSettingsView;
import app.util.ServerChecks;
import app.core.util.avatar.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人页
 * 联系人信息
 */
public class RosterInfoActivity extends BaseMvpActivity<RoomSettingsView,RosterView,RosterPresenter> implements  RoomSettingsView {
    //联系人信息
    private Roster roster;
    //判断是否是管理员
    private boolean isAdminView;
    //是否从聊天界面打开
    private boolean fromChatActivity;
    /**
     * Set to true only after a remind, blacklist or alias change succeeds. exitWithResult reads it
     * to choose between returning the roster and RESULT_CANCELED.
     */
    private boolean dataChanged;
    /**
     * True from requestRemind until handleMessage case 2 has handled the outcome. While it is
     * true, switch changes made by code do not start a new request.
     */
    private boolean remindPending;
    /**
     * Same role as remindPending, for the blacklist switch; it is cleared in handleMessage case 5.
     */
    private boolean blacklistPending;
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.tvJid)
    TextView tvJid;
    @BindView(R.id.tvShowName)
    TextView tvShowName;
    @BindView(R.id.tvAdminBadge)
    TextView tvAdminBadge;
    @BindView(R.id.tvAlias)
    TextView tvAlias;
    @BindView(R.id.tvTags)
    TextView tvTags;
    @BindView(R.id.switchRemind)
    Switch switchRemind;
    @BindView(R.id.switchBlacklist)
    Switch switchBlacklist;
    @BindView(R.id.btnDeleteRoster)
    Button btnDeleteRoster;
    @BindView(R.id.btnSendMessage)
    Button btnSendMessage;
    @BindView(R.id.rlClearHistoryChats)
    RelativeLayout rlClearHistoryChats;
    @BindView(R.id.rlUpdateTags)
    RelativeLayout rlUpdateTags;
    @BindView(R.id.rlBlacklist)
    RelativeLayout rlBlacklist;
    @BindView(R.id.vBlacklist)
    View vBlacklist;
    @BindView(R.id.vUpdateTags)
    View vUpdateTags;
    @BindView(R.id.vClearHistoryChats)
    View vClearHistoryChats;
    //黑名单和提醒
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Both switches share this listener, and it tells them apart by view id. Each pending
            // flag stops the listener from starting a second request while one is in flight,
            // including when handleMessage sets the switch state itself.
            switch (compoundButton.getId()) {
                case R.id.switchRemind: {
                    if (!remindPending) {
                        requestRemind(roster, b);
                    }
                    break;
                }
                case R.id.switchBlacklist: {
                    if (!blacklistPending) {
                        requestBlacklist(roster, b);
                    }
                }
            }
        }
    };
    /**
     * 返回结果
     */
    private void exitWithResult() {
        // For example, a successful alias edit sets dataChanged, so the caller gets code 163 with
        // the updated roster under "rosterInfo". If nothing succeeded, the caller gets
        // RESULT_CANCELED.
        if (dataChanged) {
            Intent data = new Intent();
            data.putExtra("rosterInfo", roster);
            setResult(163, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Fills the account line, the admin badge and the name lines. It needs the chat service, so it
     * runs from onServiceBound and again after an alias edit.
     */
    private synchronized void refreshRosterInfo() {
        // Keeps only the part before the first '@'. For example, "alice@host" is shown as "alice".
        String jid = roster.getJid().split("@")[0];
        if (FeatureChecker.getInstance().supports(Feature.FeatureType.ACCOUNT_ADDRANDOM_NUMBER_AUTO)) {
            // The random suffix is removed from the shown account.
            jid = StringUtils2.stripRandomSuffix(jid);
        }
        //判断是否使区分服务器
        switch (AppConfigHolder.getInstance().getConfig().getServerMode()){
            // In server mode 2 the badge is shown only when the user looked up by the roster's
            // serverId is not the main server. Every other mode hides it.
            case 2:
                User userByServerId = getChatService().findUserByJid(roster.getServerId());
                if (userByServerId.isMainServer()){
                    tvAdminBadge.setVisibility(View.GONE);
                }else {
                    tvAdminBadge.setVisibility(View.VISIBLE);
                }
                break;
                default:
                    tvAdminBadge.setVisibility(View.GONE);
        }
        tvJid.setText(getString(R.string.roster_account, jid));
        // The alias is preferred as the main name. With alias "Bob" and nickname "bobby",
        // tvShowName shows "Bob" and tvAlias shows the nickname line. With no alias, tvShowName
        // shows "bobby" and tvAlias is hidden. If both are empty, both views are hidden.
        if (TextUtils.isEmpty(roster.getAlias())) {
            tvAlias.setVisibility(View.GONE);
            if (TextUtils.isEmpty(roster.getNickName())){
                tvShowName.setVisibility(View.GONE);
            }else {
                tvShowName.setText(roster.getNickName());
                tvShowName.setVisibility(View.VISIBLE);
            }
        } else {
            tvShowName.setText(roster.getAlias());
            tvShowName.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(roster.getNickName())) {
                tvAlias.setVisibility(View.GONE);
            } else {
                tvAlias.setText(getString(R.string.roster_nick_name, roster.getNickName()));
                tvAlias.setVisibility(View.VISIBLE);
            }
        }
    }

    // 获取标签
    private String getSelectedTags() {
        // Reads the contact's tags from the chat service and joins them with commas. For example,
        // ["work","family"] becomes "work,family".
        List<String> tags = getService()
                .getRosterTags(roster.getServerId(), roster.getJid());
        // A null or empty list returns null rather than "", so callers pass null to setText.
        if (tags == null || tags.isEmpty()) {
            return null;
        }
        StringBuilder tagsBuilder = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            if (i != 0) {
                tagsBuilder.append(",");
            }
            tagsBuilder.append(tags.get(i));
        }
        return tagsBuilder.toString();
    }

    /**
     * Admin view shows the tag row, and shows the clear-history row only for contacts that are not
     * proxy rosters. Non-admin view hides both rows and labels the delete button as leaving the
     * server.
     */
    private void updateRosterViews() {
        if (isAdminView) {
            btnDeleteRoster.setText(getString(R.string.delete_friend));
            if (ServerChecks.isProxyRoster(roster)) {
                rlClearHistoryChats.setVisibility(View.GONE);
                vClearHistoryChats.setVisibility(View.GONE);
            } else {
                rlClearHistoryChats.setVisibility(View.VISIBLE);
                vClearHistoryChats.setVisibility(View.VISIBLE);
            }
            rlUpdateTags.setVisibility(View.VISIBLE);
            vUpdateTags.setVisibility(View.VISIBLE);
        } else {
            rlClearHistoryChats.setVisibility(View.GONE);
            rlUpdateTags.setVisibility(View.GONE);
            vUpdateTags.setVisibility(View.GONE);
            btnDeleteRoster.setText(getString(R.string.delete_friend_exit_server));
        }
        // A remind value of 1 means on. The switch state is set before the listener is attached,
        // so this first setChecked does not send a request.
        switchRemind.setChecked(roster.getRemind() == 1);
        switchRemind.setOnCheckedChangeListener(checkedChangeListener);
        // In server mode 2 the blacklist row and its divider are hidden for non-admin views.
        // Otherwise their layout visibility is left unchanged.
        if (AppConfigHolder.getInstance().getConfig().getServerMode() ==2) {
            if (!isAdminView) {
                rlBlacklist.setVisibility(View.GONE);
                vBlacklist.setVisibility(View.GONE);
            }
        }
        // As with the remind switch, the state is set before the listener is attached so that
        // loading does not trigger a blacklist request.
        switchBlacklist.setChecked(roster.isBlacklist());
        switchBlacklist.setOnCheckedChangeListener(checkedChangeListener);
        // Shows a bitmap from the avatar file name right away. onServiceBound may later replace it
        // with a drawable from the service.
        ivAvatar.setImageBitmap(AvatarLoader.getInstance()
                .loadAvatar(roster.getAvatarFileName(), false));
    }

    @Override
    public String getTitleText() {
        return getString(R.string.roster_details);
    }

    @Override
    public void setCanEdit(boolean canEdit) {
        // Delivers the blacklist outcome to handleMessage case 5 on the handler thread; arg1 is 1
        // for success and 0 for failure.
        Message msg = getHandler().obtainMessage();
        msg.what = 5;
        msg.arg1 = canEdit ? 1 : 0;
        msg.sendToTarget();
    }

    @Override
    public ChatServiceApi getService() {
        return getChatService();
    }

    @Override
    public void setHasPassword(boolean hasPassword) {
        // Runs the database lookup only for a successful delete in non-admin view. arg2 then
        // records whether any normal users remain, and handleMessage case 3 uses that to pick the
        // result code.
        int hasNormalUser = 0;
        if (hasPassword && !isAdminView) {
            ArrayList<User> normalUsers = UserUtil.getNormalUserInfoFromDB();
            hasNormalUser = (normalUsers != null && normalUsers.size() > 0) ? 1 : 0;
        }
        Message msg = getHandler().obtainMessage();
        msg.what = 3;
        msg.arg1 = hasPassword ? 1 : 0;
        if (hasPassword && !isAdminView) {
            msg.arg2 = hasNormalUser;
        }
        msg.sendToTarget();
    }
    //创建Presenter
    @Override
    protected RosterPresenter createPresenter() {
        return new RosterPresenter();
    }

    @Override
    public void onBackNavigation() {
        exitWithResult();
    }

    /**
     * Opens loading dialog 3276, which handleMessage case 3 closes when the delete outcome
     * arrives.
     */
    public void deleteRoster(Roster roster, boolean isAdminView) {
        showLoadingDialogWithRes(3276, R.string.delete_friend);
        //删除联系人
        presenter.updateContact(roster,isAdminView);

    }
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Remind outcome, posted by setMuteEnabled.
            case 2: {
                dismissLoadingDialog(3003);
                boolean remind = roster.getRemind() == 1;
                // On success the stored remind value and the switch are both flipped from their
                // previous state. On failure the switch goes back to the stored state. The flag is
                // cleared only afterwards, so that setChecked cannot re-enter requestRemind
                // through the listener.
                if (msg.arg1 == 1) {
                    dataChanged = true;
                    roster.setRemind(!remind);
                    switchRemind.setChecked(!remind);
                    showToastWithRes(R.string.setting_succeed);
                } else {
                    showMessageDialogWithRes(R.string.set_remind, R.string.set_remind_failed);
                    switchRemind.setChecked(remind);
                }
                remindPending = false;
                switchRemind.setEnabled(true);
                break;
            }
            // Delete outcome, posted by setHasPassword. arg2 is 0 unless setHasPassword set it.
            case 3: {
                dismissLoadingDialog(3276);
                if (msg.arg1 == 1) {
                    // For example, a non-admin delete with no normal users left in the database
                    // has arg2 0, so the result is 161. An admin view, or remaining normal users,
                    // gives 162.
                    if (isAdminView || msg.arg2 != 0) {
                        setResult(162);
                    } else {
                        setResult(161);
                    }
                    finish();
                } else {
                        showMessageDialogWithRes(R.string.delete_friend, R.string.delete_friend_failed);
                }
                break;
            }
            // Blacklist outcome, posted by setCanEdit. It is handled the same way as case 2, with
            // the blacklist switch and loading dialog 4095.
            case 5: {
                dismissLoadingDialog(4095);
                boolean blacklist = roster.getBlacklist() == 1;
                if (msg.arg1 == 1) {
                    dataChanged = true;
                    roster.setBlacklist(!blacklist);
                    switchBlacklist.setChecked(!blacklist);
                    showToastWithRes(R.string.setting_succeed);
                } else {
                    showMessageDialogWithRes(R.string.hint, R.string.setting_failed);
                    switchBlacklist.setChecked(blacklist);
                }
                blacklistPending = false;
                switchBlacklist.setEnabled(true);
                break;
            }
            default:
                return false;
        }
        return true;
    }

    /**
     *黑名单
     */
    public void requestBlacklist(Roster roster, boolean b) {
        // Disables the switch and sets the pending flag until handleMessage case 5 runs, so the
        // user cannot toggle it again mid-request.
        showLoadingDialogWithRes(4095, R.string.setting_now);
        blacklistPending = true;
        switchBlacklist.setEnabled(false);
        presenter.removeContact(roster,b);
    }
    /**
     * 提醒
     */
    public void requestRemind(Roster roster, boolean b) {
        // Mirrors requestBlacklist for the remind switch; loading dialog 3003 is closed in
        // handleMessage case 2.
        showLoadingDialogWithRes(3003, R.string.set_remind_ing);
        remindPending = true;
        switchRemind.setEnabled(false);
        presenter.blockContact(roster,b);
    }

    @Override
    public void setAllowMembers(final boolean allow) {
        // Reports the clear-history outcome. It posts to the UI thread directly instead of going
        // through handleMessage, and closes loading dialog 3822, which onDialogResult opened.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog(3822);
                showToastWithRes(allow ? R.string.clearing_succeed : R.string.clearing_failed);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4 is the alias editor, which returns the new text as "updatedText". Request 5 is
        // the tag editor; its tags are read again from the service, not from the returned data.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            dataChanged = true;
            String alias = data.getStringExtra("updatedText");
            roster.setAlias(alias);
            refreshRosterInfo();
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            String tags = getSelectedTags();
            tvTags.setText(tags);
        }
    }

    @Override
    public void onBackPressed() {
        exitWithResult();
    }

    /**
     * Clicks are routed here by the generated binding. rlUpdateAlias and rlComplaint have no
     * fields, but they still reach this method.
     */
    @OnClick({R.id.ivAvatar, R.id.btnDeleteRoster, R.id.btnSendMessage,
            R.id.rlClearHistoryChats, R.id.rlUpdateAlias, R.id.rlUpdateTags,R.id.rlComplaint})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAvatar: {
                Intent intent = new Intent(this, AvatarActivity.class);
                // Passes the server info of the user found by the roster's serverId, together with
                // the contact jid, to the avatar screen.
                ServerInfo serverInfo = getChatService().findUserByJid(roster.getServerId()).getServerInfo();
                intent.putExtra("serverInfo", serverInfo);
                intent.putExtra("jid", roster.getJid());
                startActivity(intent);
                break;
            }
            case R.id.btnDeleteRoster: {
                // The choice dialog's answer comes back to onDialogResult under id 3549.
                showChoiceDialog(3549,
                        getString(R.string.delete_friend),
                        getString(R.string.ask_delete_friend_action));

                break;
            }
            case R.id.btnSendMessage: {
                // When the screen was opened from a chat, the message button simply closes it and
                // returns to that chat. Otherwise any open chat screen is closed first, and a new
                // one is started with this roster and the admin flag.
                if (fromChatActivity) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    prepareOpenChat();
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("sessionRoster", roster);
                    intent.putExtra("adminInfo", isAdminView);
                    intent.putExtra("fromInfoAct", true);
                    startActivity(intent);
                }
                break;
            }
            case R.id.rlClearHistoryChats: {
                // The answer comes back to onDialogResult under id 3822.
                showChoiceDialog(3822,
                        getString(R.string.clear_history_chats),
                        getString(R.string.clear_history_chats_hint,"双方的历史聊天记录"));
                break;
            }
            case R.id.rlUpdateAlias: {
                Intent intent = new Intent(this, ServerNameActivity.class);
                intent.putExtra("changeType", 3);
                intent.putExtra("rosterInfo", roster);
                startActivityForResult(intent, 4);
                break;
            }
            case R.id.rlUpdateTags: {
                Intent intent = new Intent(this, UpdateTagsActivity.class);
                intent.putExtra("rosterInfo", roster);
                // The current tag text is passed as the preselected value; for an empty tag list
                // this is "".
                intent.putExtra("selectedTags", tvTags.getText().toString());
                startActivityForResult(intent, 5);
                break;
            }
            //投诉记录界面
            case R.id.rlComplaint: {
                Intent intent = new Intent(this, ComplaintActivity.class);
                intent.putExtra("cfrom", roster.getOwnerJid());
                intent.putExtra("cto", roster.getJid());
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle;
        // A restored state uses the same keys that onSaveInstanceState writes, so a recreated
        // screen gets the same roster and flags back.
        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
        } else {
            bundle = savedInstanceState;
        }
        roster = bundle.getParcelable("rosterInfo");
        //是管理员打开
        if (getResources().getBoolean(R.bool.admin_distinction)) {
            // When the admin_distinction resource is false, every view is treated as the admin
            // view. When it is true, the view is admin only if "adminInfo" is present and true.
            isAdminView = bundle.containsKey("adminInfo") && bundle.getBoolean("adminInfo");
        }else {
            isAdminView = true;
        }
        fromChatActivity = bundle.containsKey("fromChatAct")
                && bundle.getBoolean("fromChatAct");
        // The roster and flags are read before super.onCreate. updateRosterViews runs after it,
        // when the bound views are used.
        super.onCreate(savedInstanceState);
        //更新联系人界面
        updateRosterViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("rosterInfo", roster);
        outState.putBoolean("adminInfo", isAdminView);
        outState.putBoolean("fromChatAct", fromChatActivity);
    }

    @Override
    public void setMuteEnabled(boolean enabled) {
        // Delivers the remind outcome to handleMessage case 2; arg1 is 1 for success and 0 for
        // failure.
        Message msg = getHandler().obtainMessage();
        msg.what = 2;
        msg.arg1 = enabled ? 1 : 0;
        msg.sendToTarget();
    }

    @Override
    public void onDialogResult(int requestCode, boolean result) {
        super.onDialogResult(requestCode, result);
        // Dialog 3549 confirms the delete. Dialog 3822 confirms clearing history, which reuses
        // 3822 as its loading dialog id. A negative answer does nothing.
        if (requestCode == 3549) {
            if (result) {
                deleteRoster(roster, isAdminView);
            }
        } else if (requestCode == 3822) {
            if (result) {
                showLoadingDialogWithRes(3822,
                        R.string.clearing_chat_history);
                //清除聊天记录
                presenter.addContact(roster);
            }
        }
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // Tags are loaded only in admin view, because updateRosterViews hides the tag row
        // otherwise.
        if (isAdminView) {
            String tags = getSelectedTags();
            tvTags.setText(tags);
        }
        //加载联系人头像
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Fetched off the UI thread through SyimApp.executeAsync, then posted back to the
                // UI thread. A null result keeps the bitmap set in updateRosterViews.
                final Drawable avatarDrawable = getService().getAvatar(
                        roster.getServerId(), roster.getJid(), roster.getPort(), ChatServiceApi.AvatarMode.AVATAR_FORCE);
                if (avatarDrawable != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ivAvatar.setImageDrawable(avatarDrawable);
                        }
                    });
                }
            }
        });

        // Runs here rather than in onCreate because it looks up the server user through the chat
        // service.
        refreshRosterInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_roster_info;
    }

    @Override
    public int getTitleBarStyle() {
        return 0;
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
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    public int getTitleBarMode() {
        return 1;
    }

    /**
     * A chat screen still open below this one is closed first, so only the new one stays.
     */
    private void prepareOpenChat() {
        ActivityStack.getInstance().finishActivity(ChatActivity.class);
    }

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        return true;
    }
}

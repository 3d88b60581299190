package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.RosterUtil;
import com.example.mvp.base.UpdateActivityWrapper;
import com.ljs.sxt.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.chat.view.FragmentTabsView;
import app.mvp.presenter.MainPresenter;
import app.util.NotificationPermissionDialog;
import app.util.PushSetupPrompt;
import app.view.AddressBookView;

/**
 * 主界面基类：底部菜单栏与 R.id.mainFragmentContent 中的 Fragment 切换。
 * Fragment 的切换由 MainPresenter 的模型（app.presenter.MainPresenter）完成，它回调
 * selectTab 让子类高亮对应菜单；未读数由模型在后台线程算出后经 setTabIndex / showTab /
 * showTabUsers 回到这里。
 */
public abstract class BaseMainActivity extends UpdateActivityWrapper<FragmentTabsView, AddressBookView, MainPresenter>
        implements FragmentTabsView {

    protected ImageView ivRecentlySession;
    protected ImageView ivAddressBook;
    protected ImageView ivSetting;
    protected ImageView ivStore;
    protected ImageView ivCloud;
    protected TextView tvRecentlySession;
    protected TextView tvAddressBook;
    protected TextView tvSetting;
    protected TextView tvStore;
    protected TextView tvCloud;
    private TextView tvRecentlySessionUnread;
    private TextView tvAddressBookUnread;
    private TextView tvCloudUnread;

    /**
     * 私有云未读数待刷新：showMainFragment(4) 读取并清除
     */
    protected boolean cloudFlagPending = true;

    /** The page shown (selectTab's position), -1 before the first. */
    private int currentPage = -1;

    /** Messages received or chats read or deleted: the sessions badge is counted again. */
    private final Observer unreadObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            presenter.refreshUnreadCount();
        }
    };

    /** Friend requests arrived or answered: the contacts badge is counted again. */
    private final Observer auditObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            presenter.refreshUnauditedCount();
        }
    };

    /** 通知权限与推送设置提示：每个界面实例只检查一次，用户可选择本版本不再提示 */
    private NotificationPermissionDialog permissionDialog;
    private PushSetupPrompt pushSetupPrompt;

    /**
     * 菜单全部置为未选中
     */
    protected abstract void resetMenuIcons();

    /**
     * 高亮 index 对应的菜单
     */
    protected abstract void showMainFragment(int index);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ivRecentlySession = findViewById(R.id.ivRecentlySession);
        ivAddressBook = findViewById(R.id.ivAddressBook);
        ivSetting = findViewById(R.id.ivSetting);
        ivStore = findViewById(R.id.ivStore);
        ivCloud = findViewById(R.id.ivCloud);
        tvRecentlySession = findViewById(R.id.tvRecentlySession);
        tvAddressBook = findViewById(R.id.tvAddressBook);
        tvSetting = findViewById(R.id.tvSetting);
        tvStore = findViewById(R.id.tvStore);
        tvCloud = findViewById(R.id.tvCloud);
        tvRecentlySessionUnread = findViewById(R.id.tvRecentlySessionUnread);
        tvAddressBookUnread = findViewById(R.id.tvAddressBookUnread);
        tvCloudUnread = findViewById(R.id.tvCloudUnread);

        // 菜单顺序与 getFragmentClasses 的下标一致
        int[] menuIds = {R.id.rlRecentlySession, R.id.rlAddressBook, R.id.rlSetting, R.id.rlStore, R.id.rlCloud};
        for (int i = 0; i < menuIds.length; i++) {
            final int index = i;
            findViewById(menuIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the sessions tab tapped again while it shows: on to the next unread session
                    if (index == 0 && currentPage == 0) {
                        presenter.scrollToUnreadSession();
                    } else {
                        selectPage(index);
                    }
                }
            });
        }
        permissionDialog = NotificationPermissionDialog.create(this);
        pushSetupPrompt = PushSetupPrompt.create(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        permissionDialog.dismissDialog();
        pushSetupPrompt.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.refreshUnreadCount();
        permissionDialog.checkOnResume();
        pushSetupPrompt.checkAndShow();
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // 待审核好友数需要服务
        presenter.refreshUnauditedCount();
        getChatService().addChatObserver(unreadObserver);
        getChatService().addAuditObserver(auditObserver);
    }

    @Override
    protected void onUnbindService() {
        super.onUnbindService();
        getChatService().removeChatObserver(unreadObserver);
        getChatService().removeAuditObserver(auditObserver);
    }

    /**
     * selectionPage 选择打开的页面（0 会话，11/12 通讯录主/副服务器）；后台登录时账号不存在或
     * 密码错误，服务带着该用户打开本界面
     */
    private void handleIntent(Intent intent) {
        selectPage(intent.getIntExtra("selectionPage", 0));
        openSession(intent);
        User notFound = intent.getParcelableExtra("backgroundLoginNotFind");
        if (notFound != null) {
            showMessageDialogNoCallback(RosterUtil.getShowNameByJid(notFound.getJid()), getString(R.string.user_not_find));
        }
        User pwdErr = intent.getParcelableExtra("backgroundLoginPwdErr");
        if (pwdErr != null) {
            showMessageDialogNoCallback(RosterUtil.getShowNameByJid(pwdErr.getJid()), getString(R.string.password_error));
        }
    }

    /**
     * 新消息通知带着会话（sessionRoster / sessionRoom 与 adminInfo，ChatActivity 读取的键）打开本界面时，
     * 接着打开该会话的聊天界面
     */
    private void openSession(Intent intent) {
        if (intent.hasExtra("sessionRoster") || intent.hasExtra("sessionRoom")) {
            Intent chat = new Intent(this, ChatActivity.class);
            Room room = intent.getParcelableExtra("sessionRoom");
            Roster roster = intent.getParcelableExtra("sessionRoster");
            if (room != null) {
                chat.putExtra("sessionRoom", room);
            } else {
                chat.putExtra("sessionRoster", roster);
            }
            chat.putExtra("adminInfo", intent.getBooleanExtra("adminInfo", false));
            // handled once: a re-created screen does not open the chat again
            intent.removeExtra("sessionRoster");
            intent.removeExtra("sessionRoom");
            startActivity(chat);
        }
    }

    /**
     * 切换到 getFragmentClasses 中下标为 index 的页面（11/12 为通讯录的主/副服务器页）
     */
    public void selectPage(int index) {
        presenter.showFragment(index);
    }

    /**
     * 重新读取账号，私有云未读数经 showTabUsers 显示
     */
    protected void loadUnreadCloudCount() {
        presenter.refresh();
    }

    /**
     * MainPresenter 用作 Fragment 的容器 id
     */
    @Override
    public int getTabCount() {
        return R.id.mainFragmentContent;
    }

    /**
     * 页面切换完成后的回调：高亮对应菜单
     */
    @Override
    public void selectTab(int position) {
        currentPage = position;
        resetMenuIcons();
        showMainFragment(position);
    }

    /**
     * 会话未读消息数（后台线程回调）
     */
    @Override
    public void setTabIndex(final int unreadCount) {
        showBadge(tvRecentlySessionUnread, unreadCount);
    }

    /**
     * 待审核好友数（后台线程回调）
     */
    @Override
    public void showTab(int unauditedCount) {
        showBadge(tvAddressBookUnread, unauditedCount);
    }

    /**
     * 各账号私有云未读数之和（后台线程回调）
     */
    @Override
    public void showTabUsers(List<User> users) {
        int count = 0;
        if (users != null) {
            for (User user : users) {
                count += user.getPrivateCloudUnreadCount();
            }
        }
        showBadge(tvCloudUnread, count);
    }

    private void showBadge(final TextView badge, final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    badge.setText(count > 99 ? "99+" : String.valueOf(count));
                    badge.setVisibility(View.VISIBLE);
                } else {
                    badge.setVisibility(View.GONE);
                }
            }
        });
    }
}

/*
 * Lists the servers the user can forward a chat to, and opens ForwardSelectionSessionActivity for
 * the server chosen. onCreate decides whether the launch is an external share (no "fromSyim" key)
 * and asks the presenter for the list. showUserList stores the list and posts message 1, and
 * handleMessage then fills the list, takes the chat from the share intent, or hands the extras to
 * another launch of the app when no server is present. With exactly one server, its sessions open
 * at once; results from the session screen, and the dialogs, decide when this screen finishes.
 */
package com.example.mvp.view.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.example.adapter.ForwardServerAdapter;
import com.example.bean.Chat;
import com.example.bean.User;
import com.example.mvp.base.BaseMvpActivity;
import com.example.service.CoreServiceHelper;
import com.example.syim.service.ServiceRef;
import com.example.view.AbsListView.WrapContentListView;
import com.ljs.sxt.R;

import app.chat.view.UserListView;
import app.mvp.presenter.ChatHistoryPresenter;
import app.util.DeviceUtils;
import app.view.IntentChatView;

import java.util.List;

public class ForwardSelectionServerActivity extends BaseMvpActivity<UserListView, IntentChatView, ChatHistoryPresenter> implements UserListView {

    @BindView(R.id.wclvSubServers)
    WrapContentListView wclvSubServers;
    @BindView(R.id.llSubServers)
    LinearLayout llSubServers;

    private List<User> servers;
    private ForwardServerAdapter serverAdapter;
    private boolean fromExternal;
    private Chat forwardChat;

    /**
     * A tap opens the tapped server's sessions with request code 170, so this screen finishes only
     * if that screen returns RESULT_OK.
     */
    private AdapterView.OnItemClickListener serverClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            User user = (User) serverAdapter.getItem(position);
            openSessionSelection(170, user);
        }
    };

    /**
     * The adapter is created only on the first non-empty list and is then reused. For example,
     * zero servers hide the list and show dialog 3003, one server opens its sessions with code
     * 171, and three servers wait for a tap.
     */
    private synchronized void refreshServerList() {
        int count = 0;
        if (null != servers && 0 != servers.size()) {
            count += servers.size();

            if (null == serverAdapter) {
                serverAdapter = new ForwardServerAdapter();
                wclvSubServers.setAdapter(serverAdapter);
            }
            serverAdapter.setUsers(servers);
            serverAdapter.notifyDataSetChanged();
        } else {
            llSubServers.setVisibility(View.GONE);
        }

        if (0 == count)
            showConfirmDialogWithRes(3003, R.string.app_name, R.string.not_logged_server);
        else {
            // An external share also starts the core service before any session screen opens.
            if (this.fromExternal)
                CoreServiceHelper.startService(this, ServiceRef.getServiceClass(), "external share");
            if (count == 1) // Only one server: go straight to its sessions
                openSessionSelection(171, servers.get(0));
        }
    }

    private void openSessionSelection(int requestCode, User user) {
        Intent intent = new Intent(this, ForwardSelectionSessionActivity.class);
        intent.putExtra("externalShare", this.fromExternal);
        intent.putExtra("userInfo", user);
        intent.putExtra("chatInfo", this.forwardChat);
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.selection_server);
    }

    @Override
    protected ChatHistoryPresenter createPresenter() {
        return new ChatHistoryPresenter();
    }

    public void loadServers() {
        presenter.refreshChat();
    }

    @Override
    public void onBackNavigation() {
        finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // server list loaded
                if (!fromExternal) {
                    refreshServerList();
                } else {
                    // An external share reaches this branch. With no servers, the extras are
                    // passed on with fromExternal set to 2 to launch the app package, or dialog
                    // 3005 is shown when there are none.
                    int count = 0;
                    if (null != servers) count += servers.size();

                    if (0 == count) {
                        Bundle bundle = this.getIntent().getExtras();
                        if (null == bundle) {
                            showConfirmDialogWithRes(3005, R.string.app_name, R.string.chat_illegal);
                        } else {
                            bundle.putInt("fromExternal", 2);
                            DeviceUtils.launchApp(this, "com.ljs.sxt", bundle);
                            finish();
                        }
                    } else { // Servers available: take the chat to forward from the intent
                        // The chat to forward is built from the share intent; if none can be
                        // built, dialog 3005 ends the screen.
                        this.forwardChat = presenter.getChatFromIntent(getIntent());
                        if (null == forwardChat) {
                            showConfirmDialogWithRes(3005, R.string.app_name, R.string.chat_illegal);
                        } else {
                            refreshServerList();
                        }
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    public void showUserList(List<User> users) {
        this.servers = users;
        // Posts message 1 so the list update runs in handleMessage.
        getHandler().sendEmptyMessage(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (170 == requestCode) {
            if (Activity.RESULT_OK == resultCode)
                finish();
        } else if (171 == requestCode) {
            // Request 171 comes from the automatic single-server open, so any result ends this
            // screen.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle;
        // A recreated activity reads the saved state, otherwise the intent extras; if both are
        // absent, fromExternal keeps its default of false.
        if (null == savedInstanceState) {
            Intent intent = getIntent();
            bundle = intent.getExtras();
        } else {
            bundle = savedInstanceState;
        }
        if (null != bundle) {
            fromExternal = !bundle.containsKey("fromSyim");
        }
        super.onCreate(savedInstanceState);

        wclvSubServers.setOnItemClickListener(serverClickListener);
        // Only internal launches carry the chat in the bundle; external shares get it later from
        // the intent in handleMessage.
        if (!fromExternal)
            forwardChat = (Chat) bundle.getParcelable("forwardChat");

        loadServers();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Internal launches save "fromSyim" so that recreation stays internal; external launches
        // save nothing and are read again from the intent extras.
        if (!fromExternal) {
            outState.putBoolean("fromSyim", true);
            outState.putParcelable("forwardChat", this.forwardChat);
        }
    }

    @Override
    public void onMessageDialogShown(int code) {
        super.onMessageDialogShown(code);
        // Codes 3003 (no server), 3004 and 3005 (no usable chat) all close the screen once their
        // dialog is shown.
        if (3003 == code) {
            finish();
        } else if (3004 == code) {
            finish();
        } else if (3005 == code) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forward_selection_server;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    @Override
    public int getPageType() {
        return 1;
    }

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        return true;
    }
}

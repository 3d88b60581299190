package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.example.adapter.BaseClickAdapter;
import com.example.adapter.OnItemClickListener;
import com.example.adapter.UploadFileServerAdapter;
import com.example.bean.User;
import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

import app.cloud.account.CloudAccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The share target of other apps (ACTION_SEND / SEND_MULTIPLE, manifest): chooses the cloud account to receive the
 * shared files; with one account it uploads right away, with several it shows a list. The account must have upload
 * permission on its server (its main server, or a cloud user there); the files go to the file-sync client's upload
 * screen (ReceiveExternalFilesActivity) for the account made current.
 */
public class UploadToPrivateCloudActivity extends MvpNothingActivity {
    @BindView(R.id.tvSelectServer)
    TextView tvSelectServer;
    @BindView(R.id.serverListRecyclerView)
    RecyclerView serverListRecyclerView;

    private boolean multiServerMode;

    private OnItemClickListener<User> serverClickListener = new OnItemClickListener<User>() {
        @Override
        public void onItemClick(int position, User t) {
            // Permission is checked before switching account, so a denied server never becomes the
            // active account.
            if (!hasUploadPermission(t)) {
                showNoPermissionDialog();
                return;
            }

            if (CloudAccountManager.getInstance().switchAccount(t.getServerInfo().getServerId())) {
                startUploadTask();
            } else {
                showToast("切换用户失败");
                if (!multiServerMode) {
                    finish();
                }
            }
        }
    };

    private boolean hasUploadPermission(User user) {
        String serverId = user.getServerInfo().getServerId();
        return CloudAccountManager.getInstance().isInRosterOrMainServer(serverId);
    }

    private void showNoPermissionDialog() {
        showConfirmDialog(1, getString(R.string.hint), "没有上传文件到该服务器的权限");
    }

    private void startUploadTask() {
        // The screen closes whether or not the task was added; failure shows only a toast.
        if (!CloudAccountManager.openReceiveExternal(this, getIntent())) {
            showToast("文件上传任务添加失败");
        }

        finish();
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_to_private_cloud;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.selection_server);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onMessageDialogShown(int action) {
        super.onMessageDialogShown(action);

        // In single-account mode closing the no-permission dialog ends the screen; in list mode
        // the user can pick another server.
        if (action == 1 && !multiServerMode) {
            finish();
        }
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();

        // the accounts whose cloud account is stored (logged in to their server's cloud once)
        List<User> cloudUsers = new ArrayList<>();
        List<User> friendsList = getChatService().getFriends();
        if (friendsList != null) {
            for (User user : friendsList) {
                if (CloudAccountManager.getInstance().hasAccount(user.getServerInfo().getServerId())) {
                    cloudUsers.add(user);
                }
            }
        }
        // With no friends or no cloud accounts the screen exits at once.
        if (cloudUsers.isEmpty() || CloudAccountManager.getInstance().getAccountCount() == 0) {
            showToast("登录" + getString(R.string.app_name) + "账号后方可上传文件");
            finish();
            return;
        }

        if (cloudUsers.size() == 1) {
            // With one cloud account its user is taken; the account it goes to is made the current one.
            serverClickListener.onItemClick(0, cloudUsers.get(0));
        } else {
            multiServerMode = true;

            serverListRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

            serverListRecyclerView.addItemDecoration(dividerItemDecoration);

            BaseClickAdapter listAdapter = new UploadFileServerAdapter(cloudUsers);
            listAdapter.setOnItemClickListener(serverClickListener);
            serverListRecyclerView.setAdapter(listAdapter);
        }
    }
}

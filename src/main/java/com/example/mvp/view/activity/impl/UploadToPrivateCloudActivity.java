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

import java.util.List;

/**
 * Chooses the cloud account to receive a shared file; with one account it uploads right away, with
 * several it shows a list.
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

        List<User> friendsList = getChatService().getFriends();

        int accountCount = CloudAccountManager.getInstance().getAccountCount();
        // With no friends or no cloud accounts the screen exits at once.
        if (friendsList == null || friendsList.isEmpty() || accountCount == 0) {
            showToast("登录" + getString(R.string.app_name) + "账号后方可上传文件");
            finish();
            return;
        }

        if ( accountCount == 1) {
            // With one account the first friend entry is taken as its user.
            if (!hasUploadPermission(friendsList.get(0))) {
                showNoPermissionDialog();
                return;
            }

            // startUploadTask already calls finish, so this second call has no further effect.
            startUploadTask();
            finish();
        } else {
            multiServerMode = true;

            serverListRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

            serverListRecyclerView.addItemDecoration(dividerItemDecoration);

            BaseClickAdapter listAdapter = new UploadFileServerAdapter(friendsList);
            listAdapter.setOnItemClickListener(serverClickListener);
            serverListRecyclerView.setAdapter(listAdapter);
        }
    }
}

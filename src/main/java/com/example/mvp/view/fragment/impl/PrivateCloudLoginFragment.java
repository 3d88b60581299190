package com.example.mvp.view.fragment.impl;

import com.example.bean.User;
import com.google.android.material.snackbar.Snackbar;

import app.cloud.account.CloudAccountManager;
import app.cloud.account.StatusListener;

import java.util.Observable;
import java.util.Observer;

public class PrivateCloudLoginFragment extends PrivateCloudFragment {
    private static final long RETRY_DELAY_MS = 3000;
    private String serverId;
    private String retryServerId;

    /** The retry of a failed login, while this page is still shown. */
    private final Runnable retryLogin = new Runnable() {
        @Override
        public void run() {
            if (isAdded() && !isHidden() && retryServerId != null) {
                CloudAccountManager.getInstance().loginById(retryServerId);
            }
        }
    };

    /**
     * Callbacks may arrive off the main thread, so each status is handled on the UI thread. Status
     * 0 means no account, 1 waiting, 2 logging in, 3 logged in, 4 failed; other values are
     * ignored.
     */
    private StatusListener loginCallback = new StatusListener() {
        @Override
        public void onStatusChanged(String accountId, int status) {
            if (getActivity2() == null) {
                return;
            }
            getActivity2().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (status) {
                        case 1:
                            Snackbar.make(rootView, "等待登录私享云服务器...", Snackbar.LENGTH_SHORT).show();
                            break;
                        case 0:
                            Snackbar.make(rootView, "该用户无私享云账号，无法登录", Snackbar.LENGTH_SHORT).show();
                            break;
                        case 2:
                            getActivity2().showLoadingDialog(1, "正在登录私享云服务器");
                            break;
                        case 3:
                            // Dialog id 1 pairs with the showLoadingDialog call for status 2.
                            getActivity2().dismissLoadingDialog(1);

                            // Unregister before opening the file view, so later status changes for
                            // this account no longer drive this fragment.
                            CloudAccountManager.getInstance().removeListener(accountId, loginCallback);
                            CloudAccountManager.openFileDisplay(getActivity2(), accountId, null);
                            break;
                        case 4:
                            getActivity2().dismissLoadingDialog(1);
                            Snackbar.make(rootView, "登录私享云服务器失败，正在重试", Snackbar.LENGTH_SHORT).show();
                            // A failed login retries with no limit while this listener stays
                            // registered, each try RETRY_DELAY_MS after the failure (not at once, so
                            // a lasting failure does not keep the server and the screen busy).
                            retryServerId = accountId;
                            rootView.removeCallbacks(retryLogin);
                            rootView.postDelayed(retryLogin, RETRY_DELAY_MS);
                            break;
                    }
                }
            });
        }
    };

    // No base hook of this form exists in PrivateCloudFragment; kept as the subclass's own entry.
    public void onLoginStateChange(int status) {

        // On status 1 the listener for the current server is detached; serverId is null if no user
        // has loaded yet.
        if (status == 1) {
            CloudAccountManager.getInstance().removeListener(serverId, loginCallback);
        }
    }

    @Override
    protected void openPrivateCloud(User user) {
        // Remember the server id so onLoginStateChange can detach the same listener later.
        serverId = user.getServerInfo().getServerId();
        CloudAccountManager.getInstance().checkAccountStatus(getActivity2(), serverId, loginCallback);
    }

    // 当前碎片界面不可见时，隐藏Dialog
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            getActivity2().dismissLoadingDialog(1);
            rootView.removeCallbacks(retryLogin);
        }
    }

    // 收到状态变化通知时刷新列表
    private Observer stateObserver = new Observer() {
        @Override
        public void update(Observable o, Object presence) {
            loadServers();
        }
    };

    @Override
    protected void onInitData() {
        super.onInitData();
        getChatService().addRosterObserver(stateObserver);
    }

    @Override
    protected void onDestroyData() {
        super.onDestroyData();
        getChatService().removeRosterObserver(stateObserver);
        // a closed page neither opens the cloud nor retries its login any more
        if (rootView != null) {
            rootView.removeCallbacks(retryLogin);
        }
        if (serverId != null) {
            CloudAccountManager.getInstance().removeListener(serverId, loginCallback);
        }
    }

}

package com.example.mvp.view.fragment.impl;

import com.google.android.material.snackbar.Snackbar;

import app.cloud.account.CloudAccountManager;
import app.cloud.account.StatusListener;

public class RecentSessionLoginFragment extends RecentlySessionFragment {
    private String sessionServerId;

    /**
     * Same status handling as PrivateCloudLoginFragment: 0 no account, 1 waiting, 2 logging in, 3
     * logged in, 4 failed and retried.
     */
    private StatusListener loginCallback = new StatusListener() {
        @Override
        public void onStatusChanged(String accountId, int status) {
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
                            getActivity2().dismissLoadingDialog(1);

                            // Detach before opening the file view so this fragment stops reacting
                            // to the account.
                            CloudAccountManager.getInstance().removeListener(accountId, loginCallback);
                            CloudAccountManager.openFileDisplay(getActivity2(), accountId, null);
                            break;
                        case 4:
                            getActivity2().dismissLoadingDialog(1);
                            Snackbar.make(rootView, "登录私享云服务器失败，正在重试", Snackbar.LENGTH_SHORT).show();
                            // Retries immediately on every failure while the listener stays
                            // attached.
                            CloudAccountManager.getInstance().loginById(accountId);
                            break;
                    }
                }
            });
        }
    };

    @Override
    public void onStatusRemoved(int status) {
        super.onStatusRemoved(status);

        // Status 1 detaches the listener for the last server opened; sessionServerId is null if
        // none was opened.
        if (status == 1) {
            CloudAccountManager.getInstance().removeListener(sessionServerId, loginCallback);
        }
    }

    @Override
    protected void openUserCloud(String serverId) {
        // Kept so onStatusRemoved can remove the listener from the same server.
        if (sessionServerId != null) {
            CloudAccountManager.getInstance().removeListener(sessionServerId, loginCallback);
        }
        sessionServerId = serverId;
        CloudAccountManager.getInstance().checkAccountStatus(getActivity2(), serverId, loginCallback);
    }

    // 当前碎片界面不可见时，隐藏Dialog
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Dialog id 1 is the one shown for status 2.
        if (hidden) {
            getActivity2().dismissLoadingDialog(1);
        }
    }

    @Override
    public void onDestroy() {
        if (sessionServerId != null) {
            CloudAccountManager.getInstance().removeListener(sessionServerId, loginCallback);
        }
        super.onDestroy();
    }
}

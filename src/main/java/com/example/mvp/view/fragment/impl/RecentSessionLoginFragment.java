/*
 * Logs into a private cloud server picked from the recent-session list and opens its file display
 * once the login succeeds. openUserCloud registers loginCallback with CloudAccountManager for one
 * server id at a time and replaces any earlier registration. The callback moves each status report
 * onto the UI thread, where it shows a snackbar, the loading dialog or the file display. A failed
 * login is retried by the retryLogin runnable posted on rootView, and onStatusRemoved and
 * onDestroy detach the listener.
 */
package com.example.mvp.view.fragment.impl;

import com.google.android.material.snackbar.Snackbar;

import app.cloud.account.CloudAccountManager;
import app.cloud.account.StatusListener;

public class RecentSessionLoginFragment extends RecentlySessionFragment {
    private static final long RETRY_DELAY_MS = 3000;
    private String sessionServerId;
    private String retryServerId;

    /** The retry of a failed login, while this fragment is still added. */
    private final Runnable retryLogin = new Runnable() {
        @Override
        public void run() {
            // isAdded guards the delayed run, so a retry posted before the fragment was removed
            // does not start a login for a page that is no longer attached.
            if (isAdded() && retryServerId != null) {
                CloudAccountManager.getInstance().loginById(retryServerId);
            }
        }
    };

    private StatusListener loginCallback = new StatusListener() {
        @Override
        public void onStatusChanged(String accountId, int status) {
            // Status reports may arrive on another thread, so views and dialogs are touched only
            // inside this UI-thread runnable.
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

                            // Detaching after a success stops further reports for this account, so
                            // no later failure can schedule a retry once the file display is open.
                            CloudAccountManager.getInstance().removeListener(accountId, loginCallback);
                            CloudAccountManager.openFileDisplay(getActivity2(), accountId, null);
                            break;
                        case 4:
                            getActivity2().dismissLoadingDialog(1);
                            Snackbar.make(rootView, "登录私享云服务器失败，正在重试", Snackbar.LENGTH_SHORT).show();
                            // Retries RETRY_DELAY_MS after every failure while the listener stays
                            // attached (not at once, so a lasting failure does not keep the server
                            // and the screen busy).
                            retryServerId = accountId;
                            // Removing before posting keeps at most one retry pending: two
                            // failures 1000 ms apart still lead to a single login, 3000 ms after
                            // the second one.
                            rootView.removeCallbacks(retryLogin);
                            rootView.postDelayed(retryLogin, RETRY_DELAY_MS);
                            break;
                    }
                }
            });
        }
    };

    @Override
    public void onStatusRemoved(int status) {
        super.onStatusRemoved(status);

        // Status 1 detaches the login listener from the session server id that was stored last.
        if (status == 1) {
            CloudAccountManager.getInstance().removeListener(sessionServerId, loginCallback);
        }
    }

    @Override
    protected void openUserCloud(String serverId) {
        // Only one server is watched at a time: the listener on the previous id is removed before
        // the new id is stored and checked.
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
        if (hidden) {
            // Hiding closes the loading dialog with id 1, the one that status 2 opens.
            getActivity2().dismissLoadingDialog(1);
        }
    }

    @Override
    public void onDestroy() {
        // rootView is null when no view was created, so the pending retry is removed only when
        // there is a view to post it on.
        if (rootView != null) {
            rootView.removeCallbacks(retryLogin);
        }
        if (sessionServerId != null) {
            CloudAccountManager.getInstance().removeListener(sessionServerId, loginCallback);
        }
        super.onDestroy();
    }
}

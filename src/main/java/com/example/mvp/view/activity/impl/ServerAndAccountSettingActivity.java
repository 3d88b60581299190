package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.app.SyimApp;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.UserUtil;
import com.example.bean.User;
import com.example.mvp.base.MvpNothingActivity;
import com.example.service.smack.ChatServiceApi;
import com.ljs.sxt.R;

import app.core.ui.manager.ActivityStack;

/**
 * Settings of the current server account (SettingFragment opens it): shows the server and account
 * it is logged in to and leads to renaming the server, changing the login password, backing up and
 * recovering the account, binding a new server, logging the account out and shutting the chat
 * service down. The server options are shown only to the main server's account.
 */
public class ServerAndAccountSettingActivity extends MvpNothingActivity {

    /**
     * These request codes tell the dialogs apart in onDialogResult and in dismissLoadingDialog, so
     * they must stay distinct.
     */
    private static final int DIALOG_LOGOUT = 1;
    private static final int DIALOG_SHUTDOWN = 2;
    private static final int LOADING_LOGOUT = 3;

    TextView tvLoginToServer;
    TextView tvLoginAccount;
    LinearLayout llMainServerOption;
    LinearLayout llBindNewServer;
    RelativeLayout rlShutdownServer;

    private User user;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server_and_account_setting;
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
    public String getTitleText() {
        return getString(R.string.server_and_account_setting);
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        user = getChatService().getCurrentUser();
        // With no current user, the labels and the option visibility are left as they are, and
        // user stays null, so onClick ignores every row.
        if (user == null) {
            return;
        }
        tvLoginToServer.setText(getString(R.string.login_to_server, user.getServerInfo().getServerName()));
        tvLoginAccount.setText(getString(R.string.login_account, RosterUtil.getShowNameByJid(user.getJid())));
        // Both server options share one visibility. rlShutdownServer is not changed here.
        int visibility = user.isMainServer() ? View.VISIBLE : View.GONE;
        llMainServerOption.setVisibility(visibility);
        llBindNewServer.setVisibility(visibility);
    }

    public void onClick(View view) {
        // the rows act on the account the screen shows, known once the service is bound
        if (user == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.rlUpdateServerName:
                Intent server = new Intent(this, ServerNameActivity.class);
                server.putExtra("user", user);
                // preShow carries the current server name. changeType and its value are read by
                // ServerNameActivity.
                server.putExtra("changeType", 1);
                server.putExtra("preShow", user.getServerInfo().getServerName());
                startActivity(server);
                break;
            case R.id.rlUpdateLoginPwd:
                Intent password = new Intent(this, UpdateLoginPasswordActivity.class);
                password.putExtra("user", user);
                startActivity(password);
                break;
            case R.id.rlBackupAccount:
                startActivity(new Intent(this, BackupActivity.class));
                break;
            case R.id.rlRecoverAccount:
                startActivity(new Intent(this, RestoreAccountActivity.class));
                break;
            case R.id.rlBindNewServer:
                Intent bind = new Intent(this, ChooseWayToLoginRegisterActivity.class);
                // intentionType 1 is used here. logout passes 3 once the last account is gone, and
                // ChooseWayToLoginRegisterActivity acts on the value.
                bind.putExtra("intentionType", 1);
                startActivity(bind);
                break;
            case R.id.rlLogout:
                showChoiceDialog(DIALOG_LOGOUT, getString(R.string.logout),
                        getString(R.string.logout_account_hint, RosterUtil.getShowNameByJid(user.getJid())));
                break;
            case R.id.rlShutdownServer:
                showChoiceDialog(DIALOG_SHUTDOWN, getString(R.string.shutdown_server), getString(R.string.shutdown_server_hint));
                break;
            default:
        }
    }

    @Override
    protected void onDialogResult(int requestCode, boolean yes) {
        // super runs for every answer, before a "no" answer returns early.
        super.onDialogResult(requestCode, yes);
        if (!yes) {
            return;
        }
        if (requestCode == DIALOG_LOGOUT) {
            logout();
        } else if (requestCode == DIALOG_SHUTDOWN) {
            // every screen closes and the chat service stops (SyimApp.releaseServices): no session
            // stays logged in and nothing is received until the app is opened again
            ActivityStack.getInstance().finishAll();
            SyimApp.releaseServices();
        }
    }

    /**
     * Logs the account out and forgets it on this device (its server account stays). With other
     * accounts left the main screen shows them; with none the app starts over at the login
     * chooser, as after a reset.
     */
    private void logout() {
        final ChatServiceApi service = getChatService();
        // The service and the server id are taken on the UI thread before the background task
        // starts, so the task does not read the user field.
        final String serverId = user.getServerInfo().getServerId();
        showLoadingDialogWithRes(LOADING_LOGOUT, R.string.logout_ing);
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                service.removeLocalAccount(serverId);
                // The database is checked after the removal, so the account just logged out is not
                // counted among the ones left.
                final boolean accountsLeft = !UserUtil.getAllUserInfoFromDB().isEmpty();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is dismissed before this screen, or every screen, is
                        // finished.
                        dismissLoadingDialog(LOADING_LOGOUT);
                        showToastWithRes(R.string.logout_account_succeed);
                        if (accountsLeft) {
                            finish();
                        } else {
                            // Every screen is closed first, so the login chooser starts on its
                            // own.
                            ActivityStack.getInstance().finishAll();
                            Intent intent = new Intent(SyimApp.getAppInstance(), ChooseWayToLoginRegisterActivity.class);
                            // The start goes through the application context rather than an
                            // activity, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("intentionType", 3);
                            SyimApp.getAppInstance().startActivity(intent);
                        }
                    }
                });
            }
        });
    }
}

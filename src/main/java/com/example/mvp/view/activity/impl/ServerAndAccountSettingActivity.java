package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.bean.Utils.RosterUtil;
import com.example.bean.User;
import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

/**
 * Settings of the current server account (SettingFragment opens it): shows the server and account
 * it is logged in to and leads to renaming the server, changing the login password, backing up and
 * recovering the account, binding a new server, logging out and shutting the service down. The
 * server options are shown only to the main server's account.
 */
public class ServerAndAccountSettingActivity extends MvpNothingActivity {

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
    protected void onServiceBound() {
        super.onServiceBound();
        user = getChatService().getCurrentUser();
        if (user == null) {
            return;
        }
        tvLoginToServer.setText(user.getServerInfo().getServerName());
        tvLoginAccount.setText(RosterUtil.getShowNameByJid(user.getJid()));
        int visibility = user.isMainServer() ? View.VISIBLE : View.GONE;
        llMainServerOption.setVisibility(visibility);
        llBindNewServer.setVisibility(visibility);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlUpdateServerName:
                Intent server = new Intent(this, ServerNameActivity.class);
                server.putExtra("user", user);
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
                bind.putExtra("intentionType", 1);
                startActivity(bind);
                break;
            case R.id.rlLogout:
                getChatService().clearAllData();
                finish();
                break;
            case R.id.rlShutdownServer:
                getChatService().shutdown();
                finish();
                break;
            default:
        }
    }
}

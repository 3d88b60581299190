/*
 * Shows account text passed in the "accountInfo" extra, lets the user copy it, and on login parses
 * it as a restorable code. A code that passes the checks in parseAccountInfo is merged with the
 * users already on the device by UserMergeTask through SyimApp.executeAsync. UiUpdateTask then
 * calls finishWithUsers on the UI thread, which marks the account as resumed and either closes or
 * opens LoginRegisterActivity with the users still to log in.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.app.AppConfigHolder;
import com.example.app.SyimApp;
import com.example.bean.CodeInfo;
import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

import app.common.ServerVersionResolver;
import app.util.DeviceUtils;
import app.util.QrCodeParser;
import app.xmpp.error.CodeParseException;

/**
 * 找回账号的界面
 */
public class ResumptiveAccountActivity extends MvpNothingActivity {
    @BindView(R.id.etAccountInfo)
    TextView etAccountInfo;
    @BindView(R.id.btnCopy)
    Button btnCopy;
    @BindView(R.id.btnLogin)
    Button btnLogin;
    private String accountInfoText;
    private CodeInfo parsedCode;

    @Override
    public String getTitleText() {
        return this.getString(R.string.retrieve_account);
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    protected boolean needsImmersionBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_resumptive_account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.accountInfoText = extras.getString("accountInfo");
        }
        // A missing extra leaves accountInfoText null and the field empty.
        this.etAccountInfo.setText(this.accountInfoText);
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
    }

    @OnClick({R.id.btnCopy, R.id.btnLogin})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnCopy:
                copyAccountInfo();
                break;
            case R.id.btnLogin:
                // parsedCode stays null when parsing fails, and every failure has already shown
                // its own dialog, so login just stops.
                parseAccountInfo(accountInfoText);
                if (this.parsedCode == null) {
                    return;
                }
                startUserMerge(parsedCode);
        }
    }

    /**
     * 开始用户合并
     */
    private void startUserMerge(CodeInfo parsedCode) {
        SyimApp.executeAsync(new UserMergeTask(this, parsedCode));
    }

    /**
     * 用户合并结束，发起登录
     */
    final void finishWithUsers(CodeInfo parsedCode) {
        // After UserMergeTask the code holds only users not already on the device; an empty list
        // means every user matched an existing one and got its password updated, so nothing is
        // left to log in.
        if (parsedCode.getUsers() == null || parsedCode.getUsers().isEmpty()) {
            this.getChatService().setAccountResumed(true);
            this.finish();
        } else {
            this.getChatService().setAccountResumed(true);
            Intent intent = new Intent(this, LoginRegisterActivity.class);
            intent.putExtra("codeContent", parsedCode);
            intent.putExtra("intentionType", 4);
            this.startActivity(intent);
            this.finish();
        }
    }

    /**
     * 复制账号信息至粘贴板
     */
    private void copyAccountInfo() {
        DeviceUtils.copyToClipboard(this, this.accountInfoText);
        this.showToastWithRes(R.string.coped_to_shear_plate);
    }

    /**
     * 展示不可恢复
     */
    private void showNotRestorable() {
        this.showMessageDialogNoCallback(this.getString(R.string.hint), "该账号内容不可恢复");
    }

    private void parseAccountInfo(String textContent) {
        try {
            CodeInfo info = QrCodeParser.parseQrCode(textContent);
            if (!info.available()) {
                showParseError();
                return;
            }
            // serverVersion stays null when the code has no user, so with isSxtPro on such a code
            // fails the next check.
            ServerVersionResolver.ServerVersion serverVersion = null;
            if (info.getUser() != null) {
                serverVersion = ServerVersionResolver.getServerVersion(info);
            }
            boolean checkEmpty = AppConfigHolder.getInstance().getConfig().isSxtPro();
            if (checkEmpty && serverVersion != ServerVersionResolver.ServerVersion.VERSION_SXT) {
                showParseError();
                return;
            }
            // Codes whose version exceeds the configured server version are rejected: with 2
            // configured, a version 3 code fails and a version 2 code passes.
            int maxScVersion = AppConfigHolder.getInstance().getConfig().getServerVersion();
            if (info.getVersion() > maxScVersion) {
                showParseError();
                return;
            }
            // Only action 3 sets parsedCode; any other action gets the not-restorable dialog.
            if (info.getAction() == 3) {//可恢复的码信息
                this.parsedCode = info;
            } else {
                showNotRestorable();
            }
        } catch (CodeParseException e) {
            e.printStackTrace();
            showParseError();
        }
    }

    /**
     * 显示解析错误
     */
    private void showParseError() {
        this.showMessageDialogWithRes(R.string.code_parse_failed, R.string.unknown_code);
    }
}

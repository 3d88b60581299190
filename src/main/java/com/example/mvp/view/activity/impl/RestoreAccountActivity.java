/*
 * Restores an account from a backup, either a backup file picked from a list or a text code typed
 * in InputStringCodeActivity. Both routes end with a decoded CodeInfo held in pendingCode, which
 * must carry action 3, and a password dialog with tag 161. The entered password is compared with
 * the code's private key. A match opens LoginRegisterActivity with the code, and three misses in a
 * row end with an error dialog. File list and decoded-file results reach the views through handler
 * messages 1 and 2.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.adapter.BackupListAdapter;
import com.example.bean.CodeInfo;
import com.example.mvp.base.BaseMvpActivity;
import com.example.view.Dialog.MessageDialog;
import com.ljs.sxt.R;

import app.view.CodeFileView;
import app.mvp.presenter.FileSelectPresenter;
import app.chat.view.QrCodeView;
import app.util.QrCodeParser;

import java.io.File;

/**
 * 通过备份找回账号
 */
public class RestoreAccountActivity extends BaseMvpActivity<QrCodeView, CodeFileView, FileSelectPresenter> implements QrCodeView {
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.ivUnRemind)
    ImageView ivUnRemind;
    @BindView(R.id.listBackups)
    ListView listBackups;
    @BindView(R.id.tvEmptyList)
    TextView tvEmptyList;
    // 输入备份密码的次数
    private int wrongPasswordCount;
    private BackupListAdapter backupAdapter;
    /**
     * Set by showCodeInfo or parseCodeText, cleared when the code is rejected or the password
     * dialog is cancelled, and read when the password is checked.
     */
    private CodeInfo pendingCode;
    /**
     * 备份文件的点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Adapter items are File objects; the tapped file goes to the presenter's uploadFile.
            File localFile = (File) backupAdapter.getItem(position);
            restoreBackup(localFile);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_restore_account;
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.backup_list);
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public int getTitleBarStyle() {
        return 0;
    }


    @Override
    protected boolean needsImmersionBar() {
        return true;
    }

    @Override
    public int getTitleBarMode() {
        return 1;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    @Override
    protected FileSelectPresenter createPresenter() {
        return new FileSelectPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tvName.setText(this.getString(R.string.restore_by_text_code));
        this.ivUnRemind.setVisibility(View.GONE);
        // The empty view shows while the adapter holds no backups, including before showFiles
        // delivers the list.
        this.listBackups.setEmptyView(this.tvEmptyList);
        this.backupAdapter = new BackupListAdapter();
        this.listBackups.setAdapter(this.backupAdapter);
        this.listBackups.setOnItemClickListener(this.itemClickListener);
        this.ivAvatar.setImageResource(R.drawable.icon_text_code_way);
        // Asks the presenter for the backup files; the list arrives later through showFiles.
        loadBackups();
    }

    @Override
    public void onDialogResult(int dialogTag, MessageDialog.InputBuilder.InputResult result) {
        super.onDialogResult(dialogTag, result);
        if (dialogTag == 161) {
            // Counted on every result of dialog 161, confirmed or not; a cancel resets it below.
            this.wrongPasswordCount++;
            if (result.confirmed) {
                // Both places that open dialog 161 assign pendingCode first, so it is set when a
                // confirmed password is checked here.
                if (!TextUtils.isEmpty(result.text) && result.text.equals(this.pendingCode.getPrivateKey())) {//输入的正确密码
                    Intent intent = new Intent(this, LoginRegisterActivity.class);
                    intent.putExtra("codeContent", this.pendingCode);
                    startActivity(intent);
                    finish();
                } else {//输入错误密码
                    // Example: three wrong entries give counts 1, 2 and 3; the first two re-open
                    // the dialog, the third resets the count and shows a final error without
                    // re-prompting, keeping pendingCode.
                    if (this.wrongPasswordCount == 3) {//已经输错了3次
                        wrongPasswordCount = 0;
                        showMessageDialogWithRes(R.string.recover_account, R.string.password_error);
                    } else {
                        this.showAlertDialogWithRes(161, R.string.password_error_retry, R.string.input_backup_pwd_hint);//再次弹出密码框
                    }
                }
            } else {//点击返回取消事件
                this.pendingCode = null;
                this.wrongPasswordCount = 0;
            }
        }
    }

    @OnClick(R.id.cvTextCodeRestore)
    public void onClick() {
        // Request code 164 is matched in onActivityResult to read the typed code.
        startActivityForResult(new Intent(this, InputStringCodeActivity.class), 164);
    }

    @Override
    public void showCodeInfo(CodeInfo codeInfo) {
        this.pendingCode = codeInfo;
        // Validation happens in handleMessage case 2, not here, and pendingCode may be null when
        // decoding failed.
        this.getHandler().sendEmptyMessage(2);
    }

    /**
     * 恢复备份
     */
    public void restoreBackup(File localFile) {
        this.presenter.uploadFile(localFile);
    }

    /**
     * 加载备份文件列表
     */
    public void loadBackups() {
        this.presenter.openFilePicker();
    }

    @Override
    public void showFiles(File[] jsonFiles) {
        this.backupAdapter.loadBackups(jsonFiles);
        // Message 1 makes handleMessage refresh the list, so the redraw runs from the handler
        // rather than from this callback.
        this.getHandler().sendEmptyMessage(1);
    }

    @Override
    public void onBackNavigation() {
        finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1://备份文件已经加载完毕通知刷新显示
                this.backupAdapter.notifyDataSetChanged();
                return true;
            case 2://输入备份密码
                // Checks run in the same order as parseCodeText: a null code first, then whether
                // the action is 3.
                if (this.pendingCode == null) {
                    this.showMessageDialogWithRes(R.string.recover_account, R.string.decode_failed);//解码失败
                    this.pendingCode = null;
                } else if (this.pendingCode.getAction() != 3) {//非备份action
                    this.showMessageDialogWithRes(R.string.recover_account, R.string.decode_not_backup_action);
                    this.pendingCode = null;
                } else {//codeInfo不为空并且action为备份
                    this.showAlertDialogWithTwoRes(161, R.string.warning, R.string.input_backup_password_message, R.string.input_backup_password);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 164 && resultCode == RESULT_OK) {
            // Without a "result" string extra the typed code is ignored silently.
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("result")) {
                String textCode = data.getExtras().getString("result");
                this.parseCodeText(textCode);
            }
        }
    }

    private void parseCodeText(String textContent) {
        // An empty string returns without any dialog.
        if (TextUtils.isEmpty(textContent)) {
            return;
        }
        try {
            CodeInfo info = QrCodeParser.parseQrCode(textContent);
            // An unavailable code and a parse exception both end in showParseFailure, while an
            // available code with an action other than 3 gets its own text-code message.
            if (info.available()) {
                if (info.getAction() == 3) {
                    this.pendingCode = info;
                    this.showAlertDialogWithTwoRes(161, R.string.warning, R.string.input_backup_password_message, R.string.input_backup_password);
                } else {
                    this.showMessageDialogWithRes(R.string.recover_account, R.string.decode_not_backup_action_by_text_code);
                }
            } else {
                showParseFailure();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showParseFailure();
        }
    }

    /**
     * 显示解析错误
     */
    private void showParseFailure() {
        this.showMessageDialogWithRes(R.string.code_parse_failed, R.string.unknown_text_code);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        return true;
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }
}

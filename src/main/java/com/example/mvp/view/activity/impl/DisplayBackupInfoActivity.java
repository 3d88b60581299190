/*
 * Shows a backup's name, time and content, passed in as intent extras, and lets the user copy the
 * content to the clipboard or hand it to an SMS app. The title bar's confirm button and the back
 * key both finish the screen.
 */
package com.example.mvp.view.activity.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.mvp.base.BaseMvpActivity;
import com.example.mvp.base.MvpView;
import com.ljs.sxt.R;

import app.mvp.presenter.GroupInfoPresenter;
import app.view.SettingsView;

public class DisplayBackupInfoActivity extends BaseMvpActivity<Object, SettingsView, GroupInfoPresenter> implements MvpView {

    @Override
    public String getTitleText()
    {
        return getString(R.string.backup_account);
    }

    @Override
    protected GroupInfoPresenter createPresenter()
    {
        return new GroupInfoPresenter();
    }

    @BindView(R.id.tvBackupName) TextView tvBackupName;
    @BindView(R.id.tvBackTime) TextView tvBackTime;
    @BindView(R.id.tvContent) TextView tvContent;
    /**
     * Both buttons share this handler and dispatch on view id; each acts on backupContent, which
     * onCreate sets.
     */
    @OnClick({R.id.btnCopyTextCode,R.id.btnSendTextCode}) public void onClick(View view){
        switch (view.getId()){
            case R.id.btnSendTextCode :
                // An "smsto:" URI with no number opens a compose screen with no recipient, and
                // sms_body pre-fills the text.
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent("android.intent.action.SENDTO", smsToUri);
                intent.putExtra("sms_body", backupContent);
                startActivity(intent);
                break;
            case R.id.btnCopyTextCode :
                // Below API 11 only the android.text ClipboardManager exists; from API 11 the
                // android.content one is used. Both take the text through setText.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(backupContent);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(backupContent);
                }
                showToastWithRes(R.string.copy_succeed);
                break;
        }
    }

    private String backupContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras bundle and its three keys are expected to be supplied by the caller.
        String backupName = getIntent().getExtras().getString("backupName");
        String backupTime = getIntent().getExtras().getString("backupTime");
        backupContent = getIntent().getExtras().getString("backupContent");
        // Keeps only the text before the first dot, e.g. "backup_01.txt" becomes "backup_01".
        backupName = backupName.substring(0,backupName.indexOf("."));
        tvBackupName.setText(getString(R.string.backup_name,backupName));
        tvBackTime.setText(backupTime);
        // Lets long content scroll inside the TextView.
        tvContent.setMovementMethod(new ScrollingMovementMethod());
        tvContent.setText(backupContent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_display_backup_info;
    }

    @Override
    public int getRetryStyle() {
        return 0;
    }

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    public String getConfirmText() {
        return getString(R.string.accomplish);
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    /** "Done" at the title bar's right closes the screen. */
    @Override
    public void onConfirm() {
        finish();
    }

    /**
     * Back only finishes, the same as onConfirm.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}

/*
 * Collects a backup password, starts a backup and hands the result to a display screen. While the
 * user types, the start button is enabled only for 6 to 20 characters. Both the button and the
 * keyboard's Done action go through submitBackup, which also requires
 * InputValidator.isAlphanumeric to accept the text. startBackup shows loading dialog 1 and passes
 * the password to the presenter. When the presenter calls showInvite, the result is posted as
 * message 1, and handleMessage closes the dialog, opens DisplayBackupInfoActivity with the three
 * values and finishes this screen.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.mvp.base.BaseMvpActivity;
import com.ljs.sxt.R;

import app.view.TitleView;
import app.mvp.presenter.ForwardPresenter;
import app.chat.view.InviteView;
import app.util.InputValidator;

public class BackupActivity extends BaseMvpActivity<InviteView, TitleView, ForwardPresenter> implements InviteView {
    @BindView(R.id.etBackupPwd)
    EditText etBackupPwd;
    @BindView(R.id.btnStartBackup)
    Button btnStartBackup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etBackupPwd.addTextChangedListener(passwordWatcher);
        etBackupPwd.setOnEditorActionListener(editorActionListener);
    }


    @OnClick(R.id.btnStartBackup)
    public void onClick() {
        submitBackup();
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done checks the length rule again because the keyboard action does not go through
            // the button. Out of range, it toasts and returns true to consume the action; a valid
            // text is submitted, and returning false lets the default handling continue.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String passwordText = etBackupPwd.getText().toString();
                if (passwordText.length() < 6 || passwordText.length() > 20) {
                    showToastWithRes(R.string.input_backup_pwd_hint);
                    return true;
                }
                submitBackup();
            }
            return false;
        }
    };

    private void submitBackup() {
        if (validatePassword()) {
            startBackup(etBackupPwd.getText().toString());
        }
    }
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Worked case: five characters leave the button disabled, six through twenty enable
            // it, and twenty-one disable it again.
            if (s.length() >= 6 && s.length() <= 20) {
                btnStartBackup.setEnabled(true);
            } else {
                btnStartBackup.setEnabled(false);
            }
        }
    };

    private boolean validatePassword() {
        String password = etBackupPwd.getText().toString();
        if (!InputValidator.isAlphanumeric(password)) {
            showToastWithRes(R.string.input_backup_pwd_hint);
            return false;
        }
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.set_backup_pwd);
    }

    @Override
    public void showInvite(String md5, String date, String content) {
        // Routed through the handler so the screen change runs in handleMessage on the handler's
        // thread, whatever thread showInvite is called on.
        Message msg = getHandler().obtainMessage();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("backupName", md5);
        bundle.putString("backupTime", date);
        bundle.putString("backupContent", content);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    protected ForwardPresenter createPresenter() {
        return new ForwardPresenter();
    }

    @Override
    public int getRightActionCount() {
        return 0;
    }

    protected boolean isKeyboardHandled() {
        return true;
    }

    public void startBackup(String pwd) {
        // Dialog key 1 is the one handleMessage dismisses when the result arrives.
        showLoadingDialogWithRes(1, R.string.start_backup_ing);
        presenter.showError(pwd);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what == 1, the result message built in showInvite, is consumed; returning false
        // leaves any other message to other handling.
        if (msg.what != 1) {
            return false;
        } else {
            dismissLoadingDialog(1);
            Intent intent = new Intent(this, DisplayBackupInfoActivity.class);
            // backupName, backupTime and backupContent pass through unchanged as the new screen's
            // extras.
            intent.putExtras(msg.getData());
            startActivity(intent);
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /** The title bar (layout_title) carries the title and the back button. */
    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_backup;
    }

    @Override
    public int getTitleBarStyle() {
        return 1;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        return true;
    }
}

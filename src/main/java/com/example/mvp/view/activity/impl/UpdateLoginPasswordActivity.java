/*
 * Lets the user set a new login password for the User passed in the launching intent. Both fields
 * must hold 6–20 characters before the update button is enabled, and submitting runs further
 * checks before the user and new password go to the presenter. The presenter's answer comes back
 * through setNotifyEnabled, which posts a message that handleMessage turns into a success or
 * failure dialog after closing the loading dialog that updatePassword opened. The text watchers,
 * the Done key and submitPassword all read the shared password and confirmPassword fields, so each
 * sees the latest text.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.bean.User;
import com.example.mvp.base.BaseMvpActivity;
import com.example.service.smack.ChatServiceApi;
import com.ljs.sxt.R;

import app.view.UserFieldView;
import app.mvp.presenter.UserStatusPresenter;
import app.chat.view.NotifyView;
import app.util.RandomStrings;

public class UpdateLoginPasswordActivity extends BaseMvpActivity<NotifyView, UserFieldView, UserStatusPresenter> implements NotifyView{
    @BindView(R.id.etInputPwd)
    EditText etInputPwd;
    @BindView(R.id.etConfirmPwd)
    EditText etConfirmPwd;
    @BindView(R.id.btnUpdate)
    Button btnUpdate;

    /**
     * Read from the intent extras in onCreate and sent unchanged with the new password.
     */
    private User user;
    /**
     * password and confirmPassword mirror the two fields and stay null until the first edit, which
     * TextUtils.isEmpty treats as empty.
     */
    private String password;
    private String confirmPassword;

    /**
     * Handles the Done key on the confirm field. With no password it moves focus to the first
     * field, with no confirmation it returns true to consume the key, and with both present it
     * runs the same checks as the button.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (TextUtils.isEmpty(password)) {
                    etInputPwd.setSelection(0);
                    etInputPwd.requestFocus();
                } else {
                    if (TextUtils.isEmpty(confirmPassword)) {
                        return true;
                    } else {
                        submitPassword();
                    }
                }
            }

            // Returning false lets the system apply its default Done handling.
            return false;
        }
    };

    private TextWatcher inputPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is enabled only when both fields are 6–20 characters; equality is checked
            // in submitPassword, not here. For example, "abc123" with an empty confirmation leaves
            // the button disabled.
            password = s.toString();
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                btnUpdate.setEnabled(false);
            } else if (isPasswordValid(password) && isPasswordValid(confirmPassword)) {
                btnUpdate.setEnabled(true);
            } else {
                btnUpdate.setEnabled(false);
            }
        }
    };


    private TextWatcher confirmPwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same rule as inputPwdWatcher, so editing either field re-evaluates the button.
            confirmPassword = s.toString();
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
                btnUpdate.setEnabled(false);
            } else if (isPasswordValid(password) && isPasswordValid(confirmPassword)) {
                btnUpdate.setEnabled(true);
            } else {
                btnUpdate.setEnabled(false);
            }
        }
    };

    /**
     * 6 ~ 20个字符
     */
    private boolean isPasswordValid(String password) {
        // Both bounds are inclusive: lengths 6 and 20 pass, 5 and 21 fail.
        return password != null && password.length() >= 6 && password.length() <= 20;
    }


    /**
     * Checks run in order and the first failure shows its dialog and stops: empty, then length and
     * content (both decided by RandomStrings), then a mismatch. A mismatch also clears both fields
     * and refocuses the first, so the user retypes both.
     */
    private void submitPassword() {
        if (TextUtils.isEmpty(password)) {
            showMessageDialogWithRes(R.string.update_login_password, R.string.password_not_be_null);
            return;
        }

        if (!RandomStrings.isPasswordLengthInRange(password)) {
            showMessageDialogWithRes(R.string.update_login_password, R.string.password_length_error);
            return;
        }

        if (!RandomStrings.isPasswordValid(password)) {
            showMessageDialogWithRes(R.string.update_login_password, R.string.password_content_error);
            return;
        }

        if (!TextUtils.equals(password, confirmPassword)) {
            showMessageDialogWithRes(R.string.update_login_password, R.string.input_pwd_unlikeness);
            etInputPwd.setText("");
            etConfirmPwd.setText("");
            etInputPwd.requestFocus();
            return;
        }

        updatePassword(password);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.update_login_password);
    }

    @Override
    public ChatServiceApi getService() {
        return getChatService();
    }

    @Override
    public void onBackNavigation() {
        finish();
    }

    /**
     * Only what == 1 is handled, as posted by setNotifyEnabled, and arg1 == 1 means success.
     * Loading dialog 2 is the one updatePassword opened. The success dialog is given action 1,
     * which onMessageDialogShown answers by finishing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 1) {
            return false;
        }
        boolean result = msg.arg1 == 1;

        dismissLoadingDialog(2);

        if (result) {
            showConfirmDialogWithRes(1, R.string.update_login_password, R.string.update_login_pwd_succeed);
        } else {
            showMessageDialogWithRes(R.string.update_login_password, R.string.update_login_pwd_failed);
        }

        return true;
    }

    @Override
    protected UserStatusPresenter createPresenter() {
        return new UserStatusPresenter();
    }

    public void updatePassword(final String newPassword) {
        // Loading dialog id 2 must match the dismissLoadingDialog(2) in handleMessage.
        showLoadingDialogWithRes(2, R.string.update_login_pwd_ing);
        presenter.sendNotice(user, newPassword);
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_login_password;
    }

    @OnClick(R.id.btnUpdate)
    public void onClick() {
        submitPassword();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Requires the launching intent to carry extras with a User parcelable under "user".
        user = bundle.getParcelable("user");

        etInputPwd.addTextChangedListener(inputPwdWatcher);
        etConfirmPwd.addTextChangedListener(confirmPwdWatcher);
        // Only the confirm field reacts to the Done key.
        etConfirmPwd.setOnEditorActionListener(editorActionListener);
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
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
    public int getTitleBarMode() {
        return 1;
    }

    @Override
    public void setNotifyEnabled(boolean result) {
        // NotifyView callback for the update result. Instead of touching dialogs here, it posts
        // what = 1 with arg1 = 1 or 0 to this activity's handler for handleMessage.
        Message message = getHandler().obtainMessage();
        message.arg1 = result ? 1 : 0;
        message.what = 1;

        message.sendToTarget();
    }

    @Override
    public void onMessageDialogShown(int action) {
        super.onMessageDialogShown(action);

        // Action 1 is the id given to the success dialog in handleMessage, so that dialog closes
        // the screen.
        if (1 == action) {
            finish();
        }
    }

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        return true;
    }
}

/*
 * Lets the user set a six-character payment password, or change it when one already exists.
 * onServiceBound asks the service whether a password is set and stores the answer in hasOldPwd.
 * That flag hides the old-password row and picks the title, and both the watcher and
 * validateInputs read it. A click runs validateInputs, which stops at the first failing rule with
 * a dialog. Only then does submitPayPwd send the old and new values through modifyPayPassword.
 */
package com.example.mvp.view.activity.impl;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.mvp.base.MvpNothingActivity;
import com.example.view.Dialog.MessageDialog;
import com.ljs.sxt.R;

import network.RequestCallback;

public class PayPwdSetupActivity extends MvpNothingActivity {
    /**
     * This is false until onServiceBound runs. Before binding, the old-password field is neither
     * required nor hidden.
     */
    private boolean hasOldPwd;


    @BindView(R.id.etOldPwd)
    EditText etOldPwd;
    @BindView(R.id.llOldPwd)
    LinearLayout llOldPwd;
    @BindView(R.id.etNewPwd)
    EditText etNewPwd;
    @BindView(R.id.llNewPwd)
    LinearLayout llNewPwd;
    @BindView(R.id.etAffirmPwd)
    EditText etAffirmPwd;
    @BindView(R.id.llAffirmPwd)
    LinearLayout llAffirmPwd;
    @BindView(R.id.btnStartBind)
    Button btnStartBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three fields share one watcher, which rechecks every field whenever any of them
        // changes.
        etOldPwd.addTextChangedListener(pwdWatcher);
        etNewPwd.addTextChangedListener(pwdWatcher);
        etAffirmPwd.addTextChangedListener(pwdWatcher);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_pwd_setup;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    /** The title bar names the mode (set or change), which onServiceBound learns from the service. */
    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.pay_pwd);
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    private TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is enabled only when each required field holds exactly 6 characters, and
            // the old field counts only when hasOldPwd is true. For example, a new value of
            // "12345" or "1234567" keeps the button disabled. Whether the two new values match is
            // left to validateInputs.
            String oldPwd = etOldPwd.getText().toString();
            String newPwd = etNewPwd.getText().toString();
            String affirmPwd = etAffirmPwd.getText().toString();
            if ((hasOldPwd && (TextUtils.isEmpty(oldPwd) || oldPwd.length() != 6)) || TextUtils.isEmpty(newPwd) || newPwd.length() != 6
                    || TextUtils.isEmpty(affirmPwd) || affirmPwd.length() != 6) {
                btnStartBind.setEnabled(false);
            } else {
                btnStartBind.setEnabled(true);
            }
        }
    };

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // This answer decides the mode for the rest of the screen: the title text, whether the old
        // row is visible, and which old value submitPayPwd sends.
        hasOldPwd = getService().isPayPasswordSet();
        if (hasOldPwd) {
            getTitleCenterText().setText(R.string.update_pay_pwd);
        } else {
            llOldPwd.setVisibility(View.GONE);
            getTitleCenterText().setText(R.string.setup_pay_pwd);
        }
    }

    /**
     * Checks run in a fixed order: old value, new value, confirmation, equality, then complexity.
     * The first failure shows a dialog and returns false. The length checks here reject only fewer
     * than 6 characters; the exact-6 rule comes from the watcher that gates the button.
     */
    private boolean validateInputs() {
        String oldPwd = etOldPwd.getText().toString();
        String newPwd = etNewPwd.getText().toString();
        String affirmPwd = etAffirmPwd.getText().toString();
        if (hasOldPwd && (TextUtils.isEmpty(oldPwd) || oldPwd.length() < 6)) {
            MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(this);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.old_pay_pwd_hint);
            builder.setPositiveButton(R.string.ok, null);
            builder.create().show();
            return false;
        }
        if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6) {
            MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(this);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.new_pay_pwd_hint);
            builder.setPositiveButton(R.string.ok, null);
            builder.create().show();
            return false;
        }
        if (TextUtils.isEmpty(affirmPwd) || affirmPwd.length() < 6) {
            MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(this);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.affirm_pay_pwd_hint);
            builder.setPositiveButton(R.string.ok, null);
            builder.create().show();
            return false;
        }
        if (!TextUtils.equals(newPwd, affirmPwd)) {
            MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(this);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.new_pay_pwd_unlike);
            builder.setPositiveButton(R.string.ok, null);
            builder.create().show();
            // Clearing both new fields fires the watcher, which disables the button until they are
            // filled again.
            etNewPwd.setText(null);
            etAffirmPwd.setText(null);
            etNewPwd.requestFocus();
            return false;
        }
        if (!isComplexPassword(newPwd)) {
            MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(this);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.cannot_setup_simple_pay_pwd);
            builder.setPositiveButton(R.string.ok, null);
            builder.create().show();
            etNewPwd.setText(null);
            etAffirmPwd.setText(null);
            etNewPwd.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Rejects "123456" and any value whose characters each rise by exactly one. For example,
     * "345678" is rejected and "135790" is accepted.
     */
    private boolean isComplexPassword(String password) {
        if (TextUtils.equals("123456", password)) {
            return false;
        }

        char[] chars = password.toCharArray();
        // isAscendingSequence needs at least two characters, because it reads index pos + 1.
        // validateInputs has already ensured at least 6 characters before this call.
        if (isAscendingSequence(chars, 0)) {
            return false;
        }

        return true;
    }

    // True when every character from pos on is exactly one greater than the one before it
    private boolean isAscendingSequence(char[] chars, int pos) {
        // Reaching the last index means every pair checked so far differed by one.
        if (pos == chars.length - 1) {
            return true;
        }
        // This compares character codes, so "abcdef" also counts as ascending, while "123457"
        // fails at its last pair.
        if (chars[pos + 1] - chars[pos] == 1) {
            return isAscendingSequence(chars, pos + 1);
        } else {
            return false;
        }
    }

    @OnClick(R.id.btnStartBind)
    public void onViewClicked() {
        if (validateInputs()) {
            submitPayPwd();
        }
    }

    private void submitPayPwd() {
        String old;
        if (!hasOldPwd) {
            // When no password is set, the fixed string "123456" is sent as the old value.
            old = "123456";
        } else {
            old = etOldPwd.getText().toString();
        }
        String pwd = etNewPwd.getText().toString();
        getService().modifyPayPassword(old, pwd, new RequestCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(PayPwdSetupActivity.this);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(R.string.setting_succeed);
                        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                            // The screen closes only after the user confirms the success dialog.
                            finish();
                        });
                        builder.create().show();
                    }
                });

            }

            @Override
            public void onError(String errorMsg) {
                // The error dialog is also built through runOnUiThread, and errorMsg is appended
                // to the failure text.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(PayPwdSetupActivity.this);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(getString(R.string.setting_failed) + "，原因：" + errorMsg);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.create().show();
                    }
                });

            }
        });
    }
}

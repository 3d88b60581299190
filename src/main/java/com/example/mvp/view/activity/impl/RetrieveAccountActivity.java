/*
 * Runs a password-reset screen: the user enters a phone number, requests an auth code, types the
 * code and a new password twice, then confirms. A text watcher and the service countdown callback
 * both call refreshButtonState. That method decides whether the get-code and confirm buttons are
 * enabled from the phone, the code length, the countdown flag and the bound chat service. Request
 * callbacks switch to the UI thread before touching views. A successful reset opens
 * ResumptiveAccountActivity with the returned ticket as its account info.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.mvp.base.MvpNothingActivity;
import com.example.view.Dialog.MessageDialog;
import com.example.view.EditText.ClearEditText;
import com.ljs.sxt.R;

import network.IndexCallback;
import network.RequestCallback;
import network.ResultCallback;
import app.util.LinkUtils;
import app.util.RandomStrings;

public class RetrieveAccountActivity extends MvpNothingActivity {
    @BindView(R.id.btnConfirm)
    Button btnConfirm;
    @BindView(R.id.btnObtainAuthCode)
    TextView btnObtainAuthCode;
    @BindView(R.id.etAuthCode)
    EditText etAuthCode;
    @BindView(R.id.cetConfirmPwd)
    ClearEditText cetConfirmPwd;
    @BindView(R.id.cetNewPwd)
    ClearEditText cetNewPwd;
    @BindView(R.id.cetPhoneNumber)
    ClearEditText cetPhoneNumber;
    /**
     * Set when a code request is sent and cleared by either request callback; while it is true,
     * refreshButtonState keeps the get-code button disabled.
     */
    private boolean authCodeCountingDown;


    private TextWatcher phoneAndCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String mobile = cetPhoneNumber.getText().toString();
            // Refreshes only when the phone has 10 or 11 characters or the code has 5 or 6, so
            // other lengths leave the buttons as they were. For example, typing the 11th digit
            // refreshes but typing the 7th does not.
            if (mobile.length() == 11 || mobile.length() == 10)
                refreshButtonState();
            String code = etAuthCode.getText().toString();
            if (code.length() == 6 || code.length() == 5)
                refreshButtonState();
        }
    };

    private IndexCallback countDownListener = new IndexCallback() {
        @Override
        public void onIndex(int seconds) {
            // Views are changed inside runOnUiThread, so the tick can arrive on any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The button is enabled only at zero; any other value is shown as remaining
                    // time, e.g. 42 is formatted into obtain_auth_code_at_time.
                    setObtainAuthCodeEnabled(seconds == 0);
                    if (seconds == 0) {
                        btnObtainAuthCode.setText(getString(R.string.obtain_auth_code));
                        // After re-enabling at zero, refreshButtonState re-checks the phone and
                        // the service, which may disable the button again.
                        refreshButtonState();
                    } else
                        btnObtainAuthCode.setText(getString(R.string.obtain_auth_code_at_time, seconds));
                }
            });
        }
    };

    private RequestCallback authCodeCallback = new RequestCallback() {
        @Override
        public void onError(final String errorMessage) {
            onAuthCodeFailed(errorMessage);
        }

        @Override
        public void onSuccess() {
            onAuthCodeSent();
        }
    };

    /**
     * Get-code needs no pending request, a bound and ready chat service, and a phone passing
     * LinkUtils.isPhoneNumber. Confirm needs a valid phone plus a code of exactly 6 characters.
     */
    private void refreshButtonState() {
        String mobile = this.cetPhoneNumber.getText().toString();
        setObtainAuthCodeEnabled(!authCodeCountingDown && getChatService() != null && getChatService().isReady()
                && LinkUtils.isPhoneNumber(mobile));
        // An 11-character entry that fails the check gets a toast and is fully selected, so the
        // next keystroke replaces it; shorter invalid entries pass silently.
        if (mobile.length() == 11 && !LinkUtils.isPhoneNumber(mobile)) {
            self();
            showToast("手机号格式不正确");
            this.cetPhoneNumber.setSelection(0, mobile.length());
        }
        // A 5-character code triggers a refresh from the watcher but still leaves confirm disabled
        // here.
        if (LinkUtils.isPhoneNumber(mobile) && etAuthCode.getText().toString().length() == 6) {
            self();
            hideKeyboard();
            btnConfirm.setEnabled(true);
        } else {
            btnConfirm.setEnabled(false);
        }
    }

    private void resetPassword() {
        String mobile = cetPhoneNumber.getText().toString();
        String code = etAuthCode.getText().toString();
        String password = cetNewPwd.getText().toString();
        final MessageDialog.LoadingBuilder builder = new MessageDialog.LoadingBuilder(this);
        builder.setMessage(R.string.reset_pwd_ing);
        final MessageDialog dialog = builder.create();
        dialog.show();

        // Each callback dismisses the loading dialog on the UI thread; an error shows the message
        // in a dialog with one OK button.
        getChatService().resetPassword(mobile, password, code, new ResultCallback<String>() {
            @Override
            public void onError(final String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(RetrieveAccountActivity.this);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(getString(R.string.reset_pwd_failed, errorMessage));
                        builder.setPositiveButton(R.string.ok, null);
                        builder.create().show();
                    }
                });
            }

            @Override
            public void onResult(String account, int authStatus, String channelId, final String ticket) {
                // The callback's thread waits five seconds before the dialog is dismissed; an
                // interrupt only ends the wait early and is logged.
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // The ticket from the result, not the account value, is what the next
                        // screen receives as its account info.
                        openResumptiveAccount(ticket);
                    }
                });
            }
        });
    }

    @Override
    public String getTitleText() {
        return getString(R.string.retrieve_account);
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cetPhoneNumber.addTextChangedListener(phoneAndCodeWatcher);
        etAuthCode.addTextChangedListener(phoneAndCodeWatcher);
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        getChatService().addCountdownCallback(countDownListener);
        // A phone number the service already knows is filled in and locked, so codes can only be
        // requested for that number.
        String mobile = getChatService().getPhoneNumber();
        if (!TextUtils.isEmpty(mobile)) {
            cetPhoneNumber.setText(mobile);
            this.cetPhoneNumber.setEnabled(false);
            refreshButtonState();
        }
    }

    @Override
    protected void onUnbindService() {
        super.onUnbindService();
        // Removing the same listener instance registered in onServiceBound stops countdown ticks
        // from reaching this activity after unbinding.
        getChatService().removeCountdownCallback(countDownListener);
    }

    private void setObtainAuthCodeEnabled(boolean enabled) {
        btnObtainAuthCode.setEnabled(enabled);
        if (enabled) btnObtainAuthCode.setTextColor(getColor(R.color.blue_theme));
        else btnObtainAuthCode.setTextColor(getColor(R.color.input_text_hint));
    }

    public void onAuthCodeFailed(final String errorMessage) {
        self();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag lets refreshButtonState re-enable the get-code button straight
                // after a failed request.
                authCodeCountingDown = false;
                self();
                showToast("获取验证码失败：" + errorMessage);
                refreshButtonState();
            }
        });
    }

    public void onAuthCodeSent() {
        self();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Success also clears the flag, so from here on the countdown callback, which
                // disables the button for any nonzero seconds, keeps it off.
                authCodeCountingDown = false;
                self();
                showToast("获取验证码成功");
                refreshButtonState();
            }
        });
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_retrieve_account;
    }

    private void openResumptiveAccount(String accountInfo) {
        Intent intent = new Intent(this, ResumptiveAccountActivity.class);
        intent.putExtra("accountInfo", accountInfo);
        startActivity(intent);
    }

    @OnClick({R.id.btnConfirm, R.id.btnObtainAuthCode})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm:// 确认重置密码
                String password = cetNewPwd.getText().toString();
                final String confirmPassword = cetConfirmPwd.getText().toString();
                String hint = null;
                // Checks run in order and only the first failure sets hint: empty password,
                // length, content, empty confirmation, mismatch. For example, a length failure is
                // reported even when the confirmation is empty, because later checks are skipped.
                if (TextUtils.isEmpty(password)) hint = getString(R.string.input_new_pwd);
                else if (!RandomStrings.isPasswordLengthInRange(password))
                    hint = getString(R.string.password_length_error, 8, 20);
                else if (!RandomStrings.isPasswordValid(password))
                    hint = getString(R.string.password_content_error);
                else if (TextUtils.isEmpty(confirmPassword))
                    hint = getString(R.string.confirm_new_pwd);
                else if (!TextUtils.equals(password, confirmPassword))
                    hint = getString(R.string.input_pwd_unlikeness);
                if (!TextUtils.isEmpty(hint)) {
                    MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(this);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(hint);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.create().show();
                    return;
                }
                resetPassword();
                break;
            case R.id.btnObtainAuthCode:// 获取验证码
                String mobile = cetPhoneNumber.getText().toString();
                // Invalid numbers are rejected with a toast before any state changes.
                if (!LinkUtils.isPhoneNumber(mobile)) {
                    self();
                    showToast("手机号格式不正确");
                    return;
                }
                // The flag and the disabled button are set before the request, so another tap
                // cannot send a second request while this one is outstanding.
                authCodeCountingDown = true;
                setObtainAuthCodeEnabled(false);
                self();
                hideKeyboard();
                // authCodeCallback routes the outcome to onAuthCodeFailed or onAuthCodeSent.
                getService().requestAuthCode(cetPhoneNumber.getText().toString(), authCodeCallback);
                break;
        }
    }
}

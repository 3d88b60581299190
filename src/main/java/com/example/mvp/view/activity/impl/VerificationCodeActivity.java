/*
 * Verifies a phone number with an SMS code. The obtain button asks the chat service to send a
 * code. The service reports a countdown through countdownCallback, which is registered once the
 * service is bound and removed in onDestroy; the button stays disabled and shows the remaining
 * count until the count reaches zero. commit checks the number format and then calls loginMall.
 * Only status 200 counts as success: type 3 just closes the screen, and any other type forwards
 * the phone, the code and all original extras to LoginRegisterActivity. Errors and non-200 status
 * messages are shown as toasts.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

import app.util.LinkUtils;
import network.IndexCallback;
import network.RequestCallback;
import network.ResultCallback;

/**
 * 短信验证码界面：手机号和它收到的验证码登录商城（loginMall，商城核对验证码）。verificationType 0/1：注册前
 * 验证手机号，登录成功后带着 phone、authCode 及原有 extras（codeContent、intentionType、inputName、inputPwd）
 * 进入 LoginRegisterActivity；verificationType 3：服务在商城登录失效时打开，重新登录商城后关闭。
 */
public class VerificationCodeActivity extends MvpNothingActivity {

    private EditText etPhone;
    private EditText etAuthCode;
    private Button btnObtainAuthCode;

    /**
     * Read once from the intent. Only the value 3 is handled separately; any other value,
     * including the default 0, leads to register after a successful login.
     */
    private int verificationType;

    /**
     * onIndex is switched to the UI thread before touching the button, so the service may call it
     * from any thread. Example: index 60 disables the button and shows 60 in
     * obtain_auth_code_at_time; index 0 or below re-enables it and restores the plain label.
     */
    private final IndexCallback countdownCallback = new IndexCallback() {
        @Override
        public void onIndex(final int index) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (index <= 0) {
                        btnObtainAuthCode.setEnabled(true);
                        btnObtainAuthCode.setText(R.string.obtain_auth_code);
                    } else {
                        btnObtainAuthCode.setEnabled(false);
                        btnObtainAuthCode.setText(getString(R.string.obtain_auth_code_at_time, String.valueOf(index)));
                    }
                }
            });
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verification_code;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verificationType = getIntent().getIntExtra("verificationType", 0);
        etPhone = findViewById(R.id.etPhone);
        etAuthCode = findViewById(R.id.etAuthCode);
        btnObtainAuthCode = findViewById(R.id.btnObtainAuthCode);
        // An optional prefill. The user can still edit the number, and commit reads the field, not
        // this extra.
        String phone = getIntent().getStringExtra("phone");
        if (phone != null) {
            etPhone.setText(phone);
        }

        btnObtainAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAuthCode();
            }
        });
        findViewById(R.id.btnCommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // Registered only here because getChatService is available once the service is bound;
        // onDestroy removes the same callback instance.
        getChatService().addCountdownCallback(countdownCallback);
    }

    @Override
    protected void onDestroy() {
        // The service can still be unbound if the screen closes before binding finished; then
        // there is nothing to remove.
        if (getChatService() != null) {
            getChatService().removeCountdownCallback(countdownCallback);
        }
        super.onDestroy();
    }

    private void requestAuthCode() {
        String phone = etPhone.getText().toString();
        // The same format check as in commit. An invalid number gets a toast, and no code is
        // requested.
        if (!LinkUtils.isPhoneNumber(phone)) {
            showToastWithRes(R.string.phone_type_err);
            return;
        }
        // Nothing is done on success; the button changes only through countdownCallback.
        getChatService().requestAuthCode(phone, new RequestCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(error);
                    }
                });
            }
        });
    }

    private void commit() {
        final String phone = etPhone.getText().toString();
        // The code is not checked locally; an empty code still goes to the mall, which decides.
        final String authCode = etAuthCode.getText().toString();
        if (!LinkUtils.isPhoneNumber(phone)) {
            showToastWithRes(R.string.phone_type_err);
            return;
        }
        // the mall checks the code (and logs the phone in, which background logins need later)
        getChatService().loginMall(phone, authCode, new ResultCallback<Boolean>() {
            @Override
            public void onResult(String time, final int status, final String statusMessage, Boolean result) {
                // Both the result and the error are moved to the UI thread before touching views
                // or finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 200 is the mall's success code
                        if (status != 200) {
                            // On a non-200 status the screen stays open, so the user can correct
                            // the code and commit again.
                            showToast(statusMessage);
                        } else if (verificationType == 3) {
                            // For type 3 a successful login is all that is needed, so the screen
                            // simply returns to whatever opened it.
                            finish();
                        } else {
                            register(phone, authCode);
                        }
                    }
                });
            }

            @Override
            public void onError(final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(error);
                    }
                });
            }
        });
    }

    /** The verified phone goes on to the registration of the code's account. */
    private void register(String phone, String authCode) {
        Intent intent = new Intent(this, LoginRegisterActivity.class);
        // All incoming extras are copied first; phone and authCode are put afterwards, so they
        // override any earlier "phone" extra.
        intent.putExtras(getIntent());
        intent.putExtra("phone", phone);
        intent.putExtra("authCode", authCode);
        startActivity(intent);
        // Finishing here means Back from the registration screen skips this screen.
        finish();
    }
}

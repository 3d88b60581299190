/*
 * Drives a six-digit PIN keypad whose behaviour depends on an integer mode read in onCreate from
 * saved state or launch extras. Setting a new PIN takes two entries that must match before
 * LoginLimiter stores it; the other modes check the entry with LoginLimiter.verifyToken, and
 * unlock mode also honours a lock-out countdown. Key presses flow onClick → inputDigit →
 * updatePwdIndicators, and the sixth digit calls onInputComplete. A wrong entry shows red borders
 * and disables the keys, and 500 ms later a handler message reaches handleMessage, which clears
 * the entry. Leaving returns the mode as result code, with a "result" extra of -1 on success or 0
 * on cancel.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.mvp.base.BaseMvpActivity;
import com.example.mvp.base.MvpView;
import com.ljs.sxt.R;

import app.common.LoginLimiter;
import app.view.LoadingView;
import app.mvp.presenter.RoomListPresenter;
import app.util.VibratorHelper;

/**
 * 密码输入类界面
 * 0  设置新密码（第一次输入）
 * 1  确认新密码（再次输入）
 * 2、4、5  验证已设置的密码并返回结果
 * 3  解锁界面
 */
public class SecurityPasswordActivity extends BaseMvpActivity<Object, LoadingView, RoomListPresenter> implements MvpView {

    /**
     * Stays -1 when the activity starts with neither saved state nor extras; switchMode and
     * onInputComplete then take their default branches, so no title or hint is set. A bundle
     * without "type" gives 0 from Bundle.getInt, the new-PIN mode.
     */
    private int mode = -1;

    @BindView(R.id.au_tv_title)
    TextView auTvTitle;

    @BindView(R.id.au_tv_tishi)
    TextView auTvTishi;

    @BindView(R.id.au_refer_pwd)
    View auReferPwd;
    @BindView(R.id.au_iv_pwd3)
    ImageView auIvPwd3;
    @BindView(R.id.au_iv_pwd2)
    ImageView auIvPwd2;
    @BindView(R.id.au_iv_pwd1)
    ImageView auIvPwd1;
    @BindView(R.id.au_iv_pwd4)
    ImageView auIvPwd4;
    @BindView(R.id.au_iv_pwd5)
    ImageView auIvPwd5;
    @BindView(R.id.au_iv_pwd6)
    ImageView auIvPwd6;
    /**
     * Filled in onCreate in the order 1 to 6, so index i changes state once i+1 digits have been
     * entered.
     */
    private ImageView[] pwdImageViews;

    @BindView(R.id.au_refer_btn)
    View auReferBtn;
    @BindView(R.id.au_btn_5)
    Button auBtn5;
    @BindView(R.id.au_btn_4)
    Button auBtn4;
    @BindView(R.id.au_btn_6)
    Button auBtn6;
    @BindView(R.id.au_btn_2)
    Button auBtn2;
    @BindView(R.id.au_btn_1)
    Button auBtn1;
    @BindView(R.id.au_btn_3)
    Button auBtn3;
    @BindView(R.id.au_btn_8)
    Button auBtn8;
    @BindView(R.id.au_btn_7)
    Button auBtn7;
    @BindView(R.id.au_btn_9)
    Button auBtn9;
    @BindView(R.id.au_btn_0)
    Button auBtn0;
    @BindView(R.id.au_btn_delete)
    Button auBtnDelete;
    @BindView(R.id.au_btn_back)
    Button auBtnBack;
    /**
     * Holds the back and delete buttons as well as the ten digits, so setKeysEnabled(false)
     * freezes the whole keypad while error feedback is shown.
     */
    private Button[] keyButtons;

    /**
     * Keeps the completed first entry while mode 1 asks for it again. It is also written to the
     * saved state so a recreation in mode 1 can still compare against it.
     */
    private String firstPassword;//第一次输入的密码
    private String confirmPassword;//确认密码
    /**
     * Holds the digits typed so far as decimal characters and is never null. Reaching length 6
     * triggers onInputComplete.
     */
    private String inputPassword = "";

    @Override
    protected boolean needsHandler() {
        // getHandler() schedules the reset after a wrong entry, so this screen asks the base class
        // for a handler.
        return true;
    }

    @Override
    public boolean isServiceCheckEnabled() {
        return false;
    }

    @Override
    public boolean isLockEnabled() {
        return false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_security_password;
    }

    @Override
    protected RoomListPresenter createPresenter() {
        return new RoomListPresenter();
    }


    /**
     * Runs for message 0, which is sent 500 ms after a wrong entry. It empties the entry, replaces
     * the red error borders with the normal indicator background, and re-enables the keypad.
     */
    @Override
    public boolean handleMessage(Message msg) {
        inputPassword = "";
        auBtnDelete.setEnabled(false);

        for (int i = 0; i < pwdImageViews.length; i++) {
            pwdImageViews[i].setImageDrawable(null);
            pwdImageViews[i].setBackgroundResource(R.drawable.selector_input_security_pwd_bg);
            pwdImageViews[i].setEnabled(true);
        }
        setKeysEnabled(true);

        return true;
    }

    @OnClick({R.id.au_btn_5, R.id.au_btn_4, R.id.au_btn_6, R.id.au_btn_2, R.id.au_btn_1, R.id.au_btn_3, R.id.au_btn_8, R.id.au_btn_7, R.id.au_btn_9, R.id.au_btn_0, R.id.au_btn_delete, R.id.au_btn_back})
    public void onClick(View view) {
        // Maps each button to a code for inputDigit: its digit 0 to 9, 10 for delete and 11 for
        // back.
        switch (view.getId()) {
            case R.id.au_btn_5:
                inputDigit(5);
                break;
            case R.id.au_btn_4:
                inputDigit(4);
                break;
            case R.id.au_btn_6:
                inputDigit(6);
                break;
            case R.id.au_btn_2:
                inputDigit(2);
                break;
            case R.id.au_btn_1:
                inputDigit(1);
                break;
            case R.id.au_btn_3:
                inputDigit(3);
                break;
            case R.id.au_btn_8:
                inputDigit(8);
                break;
            case R.id.au_btn_7:
                inputDigit(7);
                break;
            case R.id.au_btn_9:
                inputDigit(9);
                break;
            case R.id.au_btn_0:
                inputDigit(0);
                break;
            case R.id.au_btn_delete://删除
                inputDigit(10);
                break;
            case R.id.au_btn_back://返回
                inputDigit(11);
                break;
            default:
                break;
        }
    }

    /**
     * Starts at 0, so the very first back press in unlock mode only records the time.
     */
    private long lastBackPressTime;

    @Override
    public void onBackPressed() {
        // Cancelling in modes 0, 2, 4 and 5 returns the mode as result code with "result" 0. Mode
        // 1 steps back to the first entry instead of leaving.
        switch (mode) {
            case 0: //设置新密码，取消返回
                Intent intent = new Intent();
                intent.putExtra("result", 0);
                setResult(mode, intent);
                finish();
                break;
            case 1: //确认新密码，回到第一次输入
                switchMode(0);
                break;
            case 2:
            case 4:
            case 5: //验证已设置的密码，取消返回
                Intent intent2 = new Intent();
                intent2.putExtra("result", 0);
                setResult(mode, intent2);
                finish();
                break;
            case 3: //解锁界面，3秒内连按两次返回键回到手机桌面
                // Example: presses at 10 000 ms and 11 500 ms differ by 1 500 ms, which is under 3
                // 000, so the home screen is launched without finishing this activity. Presses at
                // 10 000 ms and 14 000 ms differ by 4 000 ms, so the second one only restarts the
                // window.
                if (System.currentTimeMillis() - lastBackPressTime < 3000) {
                    LoginLimiter.getInstance().setTokenVersion(0);
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);     //打开手机桌面
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    LoginLimiter.getInstance().setEnabled(true);
                    startActivity(homeIntent);
                } else {
                    lastBackPressTime = System.currentTimeMillis();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delete (10) clears the whole entry rather than one digit, and back (11) acts like the system
     * back key. A digit is appended as one character. Indicators are refreshed after every code,
     * and a length of 6 completes the entry.
     */
    private void inputDigit(int clickedId) {
        if (clickedId == 10)//删除
        {
            inputPassword = "";
        } else if (clickedId == 11)//返回
        {
            onBackPressed();
        } else//数字
        {
            // In unlock mode a digit is dropped while LoginLimiter reports a lock-out, and a
            // dialog shows the seconds still to wait.
            if (mode == 3) {
                long RemainingSecond = LoginLimiter.getInstance().getLockRemainingSeconds();
                if (RemainingSecond > 0) {
                    showMessageDialogNoCallback(getString(R.string.failed_count_out), getString(R.string.wait_second_try, RemainingSecond));

                } else {
                    inputPassword += clickedId;
                }
            } else {
                inputPassword += clickedId;
            }
        }

        updatePwdIndicators();

        if (inputPassword.length() == 6) {
            onInputComplete();
        }
    }

    private void showErrorFeedback() {
        VibratorHelper.getInstance().vibrateLong();
    }

    private void setKeysEnabled(boolean enabled) {
        for (int i = 0; i < keyButtons.length; i++) {
            keyButtons[i].setEnabled(enabled);
        }
    }

    /**
     * Sets the title and hint for the new mode and resets the entry fields that mode needs.
     * onCreate, onBackPressed and onInputComplete rely on these side effects on the password
     * fields.
     */
    private void switchMode(int newMode) {
        mode = newMode;
        switch (newMode) {
            case 1: //确认新密码
                auTvTitle.setText(R.string.verification_password);
                auTvTishi.setVisibility(View.VISIBLE);
                auTvTishi.setText(R.string.input_again);
                // Must run before inputPassword is cleared on the next line, because the completed
                // first entry is what mode 1 compares against.
                firstPassword = inputPassword; //第一次输入密码
                inputPassword = "";
                confirmPassword = "";

                updatePwdIndicators();

                break;
            case 2: //验证已设置的密码
                auTvTitle.setText(R.string.password);
                auTvTishi.setVisibility(View.VISIBLE);
                auTvTishi.setText(R.string.input_have_set_pwd);
                inputPassword = "";
                break;
            case 3: //解锁界面
                auTvTitle.setText(R.string.unlock);
                auTvTishi.setVisibility(View.VISIBLE);
                auTvTishi.setText(R.string.input_have_set_pwd);

                // Unlock mode has no back key on the keypad, which leaves only the system back key
                // and its double-press rule.
                auBtnBack.setVisibility(View.GONE);
                auBtnDelete.setEnabled(false);

                LoginLimiter.getInstance().setEnabled(true);
                break;
            case 4: //验证已设置的密码
                auTvTitle.setText(R.string.password);
                auTvTishi.setVisibility(View.VISIBLE);
                auTvTishi.setText(R.string.input_have_set_pwd);
                inputPassword = "";
                break;
            case 5: //验证已设置的密码
                auTvTitle.setText(R.string.password);
                auTvTishi.setVisibility(View.VISIBLE);
                auTvTishi.setText(R.string.input_have_set_pwd);
                inputPassword = "";
                break;
            case 0: //设置新密码
                auTvTitle.setText(R.string.password_input_hint);
                auTvTishi.setVisibility(View.VISIBLE);
                auTvTishi.setText(R.string.password_input_six_number);
                // Returning from mode 1 with back discards the first entry, so the user starts the
                // new PIN over.
                firstPassword = "";
                inputPassword = "";
                confirmPassword = "";

                updatePwdIndicators();
                break;
            default:
                break;
        }
    }

    private void showSuccessFeedback() {
        VibratorHelper.getInstance().vibrateTick();
    }

    /**
     * Reached only from inputDigit once inputPassword holds six digits.
     */
    private void onInputComplete() {
        switch (mode) {
            case 0: //第一次输入完成，进入确认
                switchMode(1);
                break;
            case 1: //确认新密码
                confirmPassword = inputPassword; //确认密码


                // isEmpty guards against a missing first entry, for example after a recreation in
                // mode 1 whose saved bundle had no "firstPassword".
                if (!TextUtils.isEmpty(firstPassword) && firstPassword.equals(confirmPassword)) //两次密码相同
                {
                    LoginLimiter.getInstance().setToken(firstPassword);

                    Intent intent = new Intent();
                    intent.putExtra("result", -1);
                    setResult(mode, intent);
                    finish();
                } else {
                    showErrorFeedback();

                    for (int i = 0; i < pwdImageViews.length; i++) {
                        pwdImageViews[i].setBackgroundResource(R.drawable.au_border_shape_err);
                    }
                    setKeysEnabled(false);

                    // The reset is delayed 500 ms so the red borders stay visible. The keys are
                    // disabled meanwhile, so no digit can be added to the full entry.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getHandler().sendEmptyMessage(0);
                        }
                    }, 500);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                verifyPassword(); //验证密码
                break;
            default:
                break;
        }

    }

    /**
     * Enables delete only when something has been typed. It marks the first length indicators by
     * disabling them and leaves the rest enabled. The break covers a length above six, where no
     * indicator state changes.
     */
    private void updatePwdIndicators() {
        int length = inputPassword.length();
        if (length > 0) {
            auBtnDelete.setEnabled(true);
        } else {
            auBtnDelete.setEnabled(false);
        }

        for (int i = 0; i < pwdImageViews.length; i++) {
            if (length <= pwdImageViews.length) {
                if (i < length) {
                    pwdImageViews[i].setEnabled(false);
                } else {
                    pwdImageViews[i].setEnabled(true);
                }
            } else {
                break;
            }
        }
    }

    private void verifyPassword() {
        if (!LoginLimiter.getInstance().verifyToken(inputPassword)) {
            showErrorFeedback();
            // the wrong PIN is counted: the hint names the tries left, or the wait once they are used up
            long wait = LoginLimiter.getInstance().getLockRemainingSeconds();
            auTvTishi.setText(wait > 0 ? getString(R.string.wait_second_try, wait)
                    : getString(R.string.pin_wrong_tries_left, LoginLimiter.getInstance().getRemainingTries()));

            for (int i = 0; i < pwdImageViews.length; i++) {
                pwdImageViews[i].setBackgroundResource(R.drawable.au_border_shape_err);
            }
            setKeysEnabled(false);

            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getHandler().sendEmptyMessage(0);
                }
            }, 500);
        } else { //输入正确的密码
            // On success the limiter state is changed before leaving. Unlock mode (3) finishes
            // without setting a result, while modes 2, 4 and 5 return the mode with "result" -1.
            showSuccessFeedback();
            LoginLimiter.getInstance().setTokenVersion(-1);
            LoginLimiter.getInstance().setEnabled(false);

            switch (mode) {
                case 2:
                case 4:
                case 5:
                    Intent intent = new Intent();
                    intent.putExtra("result", -1);
                    setResult(mode, intent);
                    finish();
                    break;
                case 3: //解锁界面
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state bundle (onSaveInstanceState below) takes priority over the launch extras.
        Bundle bundle = savedInstanceState;
        if (bundle == null)
            bundle = getIntent().getExtras();

        if (bundle != null) {
            this.mode = bundle.getInt("type");
        }

        pwdImageViews = new ImageView[]{auIvPwd1, auIvPwd2, auIvPwd3, auIvPwd4, auIvPwd5, auIvPwd6};
        keyButtons = new Button[]{auBtn0, auBtn1, auBtn2, auBtn3, auBtn4, auBtn5, auBtn6, auBtn7, auBtn8, auBtn9, auBtnBack, auBtnDelete};

        // switchMode(1) copies the still-empty inputPassword into firstPassword, so the saved
        // first entry has to be restored after this call, not before.
        switchMode(mode);
        // confirming a new PIN (mode 1) goes on with the first entry kept over the recreation
        if (savedInstanceState != null && mode == 1) {
            firstPassword = savedInstanceState.getString("firstPassword");
        }
    }

    /** The mode (and the first entry of a new PIN) survive a rotation or any other recreation. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", mode);
        // Only mode 1 needs the first entry. Partly typed digits are not saved, so every mode
        // restarts with an empty entry after recreation.
        if (mode == 1) {
            outState.putString("firstPassword", firstPassword);
        }
    }

}

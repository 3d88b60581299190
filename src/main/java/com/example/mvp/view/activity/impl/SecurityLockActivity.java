/*
 * Drives an on/off switch backed by the LoginLimiter token. Each switch change launches
 * SecurityPasswordActivity with a "type" extra equal to its request code: 0 sets up the lock, 2
 * verifies, 4 confirms while a token exists, and 5 turns the lock off. onActivityResult reads an
 * int "result" extra to settle the switch, clear the token or close the screen. The
 * skipSwitchEvent and updatingPassword flags pass intent from code that calls setChecked to the
 * checked-change listener or the result handler. updateLockText follows the switch, while
 * updateLockViews follows the token and shows the password and delay rows only when a token
 * exists.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.mvp.base.BaseMvpActivity;
import com.example.mvp.base.MvpView;
import com.example.view.Dialog.MessageDialog;
import com.ljs.sxt.R;

import app.common.LoginLimiter;
import app.view.MessageView;
import app.mvp.presenter.ContactListPresenter;
import app.util.DateUtils;

/**
 * 安全锁页面
 */

public class SecurityLockActivity extends BaseMvpActivity<Object, MessageView,
        ContactListPresenter> implements MvpView {
    @BindView(R.id.tvSecurityLock)
    TextView tvSecurityLock;
    @BindView(R.id.securityLockSwitch)
    Switch securityLockSwitch;
    @BindView(R.id.rlUpdateSecurityLockPwd)
    RelativeLayout rlUpdateSecurityLockPwd;
    @BindView(R.id.tvDelayProtectTime)
    TextView tvDelayProtectTime;
    @BindView(R.id.rlDelayProtectTime)
    RelativeLayout rlDelayProtectTime;
    @BindView(R.id.vDivideBar)
    View vDivideBar;
    @BindView(R.id.vLine1)
    View vLine1;
    LoginLimiter loginLimiter;
    private CompoundButton.OnCheckedChangeListener initialSwitchListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                pendingRequestType = 0;
                Intent intent = new Intent(SecurityLockActivity.this, SecurityPasswordActivity.class);
                intent.putExtra("type", 0);
                startActivityForResult(intent, 0);
            } else {
                pendingRequestType = 4;
                Intent intent = new Intent(SecurityLockActivity.this, SecurityPasswordActivity.class);
                intent.putExtra("type", 4);
                startActivityForResult(intent, 4);
            }
        }
    };

    /**
     * 待执行的请求类型
     */
    private int pendingRequestType;

    /**
     * True only between onCreate and the first onResume. The type 2 check therefore runs once per
     * creation, and not again when the password screen returns and the activity resumes.
     */
    private boolean checkLockOnResume;

    /**
     * 忽略切换事件的标识
     */
    private boolean skipSwitchEvent = false;

    /**
     * 更新密码的标识
     */
    private boolean updatingPassword = false;

    @Override
    public String getTitleText() {
        return getString(R.string.security_lock);
    }

    @Override
    public int getLoadingStyle() {
        return 0;
    }

    @Override
    protected ContactListPresenter createPresenter() {
        return new ContactListPresenter();
    }

    /** The title bar (layout_title) carries the title and the back button. */
    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_security_lock;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public boolean isRightViewVisible() {
        return false;
    }

    @Override
    public int getTitleBarStyle() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginLimiter = LoginLimiter.getInstance();

        // 设置延迟保护时间
        tvDelayProtectTime.setText(DateUtils.formatDuration((int) loginLimiter.getServerTimeSeconds()));
        // 设置锁切换初始化
        securityLockSwitch.setChecked(loginLimiter.hasToken());
        // The initial state is set before any checked-change listener is attached, so restoring it
        // launches no password screen. securityLockSwitchListener, set last, is the listener that
        // receives later changes.
        securityLockSwitch.setOnCheckedChangeListener(initialSwitchListener);
        securityLockSwitch.setOnTouchListener(null);
        securityLockSwitch.setOnCheckedChangeListener(securityLockSwitchListener);
        // 切换文字
        updateLockText();
        // 更新锁的视图
        updateLockViews();

        // 标识检查锁
        checkLockOnResume = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取得返回值
        Bundle bundle = (data == null ? null : data.getExtras());
        // A missing Intent, extras bundle or "result" key counts as 0. For example, data == null
        // gives result 0, which is handled the same as an explicit 0.
        int result =
                (bundle == null || !bundle.containsKey("result")) ? 0 :
                        bundle.getInt("result");

        // 处理Activity返回结果
        switch (requestCode) {
            case 0:
                // 初始化锁的返回
                if (result == 0) {
                    // After the change-password row, a zero result only clears updatingPassword
                    // and leaves the switch on. After switching on, skipSwitchEvent is set first,
                    // so unchecking here does not reach the listener and start a type 5 request.
                    if (updatingPassword) {
                        updatingPassword = false;
                    } else {
                        skipSwitchEvent = true;
                        securityLockSwitch.setChecked(false);
                    }
                } else {
                    updatingPassword = false;
                    // With a nonzero result the switch is set on, which runs no listener if it is
                    // already on, and the rows are refreshed from the token state.
                    securityLockSwitch.setChecked(true);
                    // 更新锁的视图
                    updateLockViews();
                }
                break;
            case 2:
                // 校验的返回：result为0时关闭页面；否则保持ON状态
                if (result == 0) {
                    // Result 0 from the type 2 check started in onResume closes this screen.
                    finish();
                } else {
                    securityLockSwitch.setChecked(true);
                }
                break;
            case 4:
                // 已有令牌时开启的返回：result为0时关闭开关；否则保持ON状态
                if (result == 0) {
                    securityLockSwitch.setChecked(false);
                } else {
                    securityLockSwitch.setChecked(true);
                    // 更新锁的视图
                    updateLockViews();
                }
                break;
            case 5:
                // 关闭锁的返回：result为0时锁保持ON；否则清除令牌并关闭
                if (result == 0) {
                    // The listener unchecked the switch before starting request 5. A zero result
                    // checks it again, with skipSwitchEvent set so the listener does not start a
                    // type 4 request.
                    skipSwitchEvent = true;
                    securityLockSwitch.setChecked(true);
                } else {
                    // With a nonzero result the token is cleared. The switch is already off, so
                    // setChecked(false) fires no listener, and updateLockViews then hides the
                    // token rows.
                    loginLimiter.clearToken();
                    securityLockSwitch.setChecked(false);
                    // 更新锁的视图
                    updateLockViews();
                }
                break;
        }
    }

    @OnClick({R.id.securityLockSwitch, R.id.rlUpdateSecurityLockPwd, R.id.rlDelayProtectTime})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.securityLockSwitch:
                // Switch taps are handled by the checked-change listener, not here.
                break;
            case R.id.rlUpdateSecurityLockPwd:
                // Tells the request 0 result handler that a zero result must leave the switch on
                // rather than uncheck it.
                updatingPassword = true;
                Intent intent = new Intent(this, SecurityPasswordActivity.class);
                intent.putExtra("type", 0);
                startActivityForResult(intent, 0);
                break;
            case R.id.rlDelayProtectTime:
                // The entered value comes back in onDialogResult under the same id, 170.
                showInputDialog(170, R.string.delay_protect_time, R.string.delay_time_range,
                        InputType.TYPE_CLASS_NUMBER);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果有令牌，需要校验密码
        if (checkLockOnResume && loginLimiter.hasToken()) {
            Intent intent = new Intent(this, SecurityPasswordActivity.class);
            intent.putExtra("type", 2);
            startActivityForResult(intent, 2);
        }
        checkLockOnResume = false;
    }

    private CompoundButton.OnCheckedChangeListener securityLockSwitchListener = new CompoundButton
            .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                // onActivityResult中设置的切换不再处理
                if (skipSwitchEvent) {
                    // The flag covers exactly one event. It is cleared before returning so that
                    // the next real change is handled.
                    skipSwitchEvent = false;
                    return;
                }
                if (isChecked) {
                    // 如果没有令牌，需要初始化锁
                    if (!loginLimiter.hasToken()) {
                        // With no token, request 0 sets up the lock. The switch stays on while
                        // that screen is open, and case 0 of onActivityResult decides whether it
                        // stays on.
                        pendingRequestType = 0;
                        Intent intent = new Intent(SecurityLockActivity.this,
                                SecurityPasswordActivity.class);
                        intent.putExtra("type", 0);
                        startActivityForResult(intent, 0);
                        updateLockText();
                    } else {
                        // 已经有令牌，表示已经处于ON的状态，保持此种状态
                        pendingRequestType = 4;
                        Intent intent = new Intent(SecurityLockActivity.this,
                                SecurityPasswordActivity.class);
                        intent.putExtra("type", 4);
                        startActivityForResult(intent, 4);
                        // The switch is already on here, so this call does not trigger the
                        // listener again.
                        securityLockSwitch.setChecked(true);
                        // 切换文字
                        updateLockText();
                        // 更新锁的视图
                        updateLockViews();
                    }
                } else {
                    pendingRequestType = 5;
                    Intent intent = new Intent(SecurityLockActivity.this,
                            SecurityPasswordActivity.class);
                    intent.putExtra("type", 5);
                    startActivityForResult(intent, 5);
                    // The switch is already off here, so no new event fires. Case 5 of
                    // onActivityResult turns it back on if the result is 0.
                    securityLockSwitch.setChecked(false);
                    // 切换文字
                    updateLockText();
                    // 更新锁的视图
                    updateLockViews();
                }
            } finally {
                // 切换文字
                updateLockText();
            }
        }
    };

    @Override
    public void onDialogResult(int dialogId, MessageDialog.InputBuilder.InputResult result) {
        super.onDialogResult(dialogId, result);
        // Only a confirmed, non-empty entry from dialog 170 is acted on. A cancelled dialog or
        // blank text changes nothing.
        if (dialogId == 170 && result.confirmed && !TextUtils.isEmpty(result.text)) {
            int time;
            try {
                time = Integer.valueOf(result.text);
            } catch (NumberFormatException e) {
                // Text that is not numeric, or is too large for an int, becomes -1 and falls into
                // the out-of-range branch below.
                time = -1;
            }
            // Accepts 0 to 1800 inclusive. "30" is stored, while "1801", "-5" or "abc" show the
            // range hint and keep the old value.
            if (time < 0 || time > 1800) {
                showMessageDialogWithRes(R.string.delay_protect_time, R.string.delay_time_range_hint);
            } else {
                loginLimiter.setServerTime(Integer.valueOf(result.text));
                // The label is rebuilt from the value read back through getServerTimeSeconds, not
                // from the typed text.
                tvDelayProtectTime.setText(DateUtils.formatDuration((int) loginLimiter.getServerTimeSeconds()));
            }
        }
    }

    private void updateLockText() {
        // Follows the switch position, not the token. While a request 0 is pending, the text can
        // read close while updateLockViews still hides the rows.
        if (securityLockSwitch.isChecked()) {
            tvSecurityLock.setText(getString(R.string.close_security_lock));
        } else {
            tvSecurityLock.setText(getString(R.string.open_security_lock));
        }
    }

    private void updateLockViews() {
        if (!loginLimiter.hasToken()) {
            rlUpdateSecurityLockPwd.setVisibility(View.GONE);
            rlDelayProtectTime.setVisibility(View.GONE);

            vDivideBar.setVisibility(View.GONE);
            vLine1.setVisibility(View.GONE);
        } else {
            rlUpdateSecurityLockPwd.setVisibility(View.VISIBLE);
            rlDelayProtectTime.setVisibility(View.VISIBLE);

            vDivideBar.setVisibility(View.VISIBLE);
            vLine1.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Handles, one at a time, the accounts the presenter hands over through showUsers. The first
 * becomes currentAccount and the rest wait in remainingAccounts. For the current account the user
 * can type a password to log in, or confirm a logout. When dialog 211 or 210 is shown,
 * currentAccount is cleared and switchToNextAccount moves on, or leaves the screen once none
 * remain. Handler messages refresh the views (1), prompt about the current account while resumed
 * (2) and report a finished logout (3). The connection observer, service binding and onNewIntent
 * all call presenter.logout.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.bean.User;
import com.example.mvp.base.BaseMvpActivity;
import com.ljs.sxt.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.common.LoginLimiter;
import app.util.RandomStrings;
import app.view.ErrorUserView;
import app.mvp.presenter.ErrorHandlingPresenter;
import app.chat.view.ErrorView;
import app.core.util.avatar.AvatarLoader;
import app.xmpp.error.ErrorCodes;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.packet.XMPPError;

public class RemoteLoginActivity extends BaseMvpActivity<ErrorView, ErrorUserView, ErrorHandlingPresenter>
        implements ErrorView {

    private User currentAccount;
    private List<User> remainingAccounts;

    /**
     * True between onResume and onStop; the account prompt of message 2 is shown only then.
     */
    private boolean resumed2;
    /**
     * Makes the lock release in onResume run once per creation.
     */
    private boolean firstResume2;
    /**
     * True once the prompt for currentAccount has been queued. It is reset when the account
     * changes or the prompt is dropped or dismissed, so that it is offered again.
     */
    private boolean accountShown;

    /**
     * fromType 0 enables the lock release on first resume, and it also decides where the screen
     * goes when the accounts run out.
     */
    private int fromType;

    /**
     * Zero means no earlier back press.
     */
    private long lastBackPressTime;

    @BindView(R.id.rivAvatar)
    RoundedImageView rivAvatar;
    @BindView(R.id.tvRemainCount)
    TextView tvRemainCount;
    @BindView(R.id.tvServerName)
    TextView tvServerName;
    @BindView(R.id.tvAccount)
    TextView tvAccount;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.btnLogout)
    Button btnLogout;

    /**
     * Every notification from the chat service's connection observable asks the presenter to log
     * out again. The observer is added in onServiceBound and removed in onUnbindService.
     */
    private Observer loginStateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            presenter.logout();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_login;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.error_account_handler);
    }

    @Override
    public int getRightActionCount() {
        return 0;
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    protected boolean needsHandler() {
        return true;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    public int getTitleBarStyle() {
        return 3;
    }

    @Override
    protected ErrorHandlingPresenter createPresenter() {
        return new ErrorHandlingPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstResume2 = true;

        Bundle bundle = savedInstanceState;
        if (bundle != null) {
            fromType = bundle.getInt("fromType");
        } else {
            // Without saved state, the launch intent must carry extras; if the key is absent,
            // getInt gives 0.
            fromType = getIntent().getExtras().getInt("fromType");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The logout call is made only after the service is bound; onServiceBound makes the same
        // call once binding completes.
        if (isServiceBound()) {
            presenter.logout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (firstResume2) {
            firstResume2 = false;
            if (fromType == 0 &&
                    LoginLimiter.getInstance().hasToken() && LoginLimiter.getInstance().isEnabled()) {
                releaseLock();
            }
        }

        resumed2 = true;

        // An account that arrived while the screen was stopped, or whose prompt was dropped, gets
        // its prompt queued again here.
        if (!accountShown && currentAccount != null) {
            getHandler().sendEmptyMessage(2);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("fromType", fromType);
    }

    @Override
    protected void onStop() {
        super.onStop();

        resumed2 = false;

        // Dismissing the prompt on stop clears accountShown, so the next onResume queues it again.
        if (hasMessageDialog(5)) {
            dismissMessageDialog(5);

            accountShown = false;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2: {
                // resumed2 is checked again because the message may be handled after onStop. If
                // the prompt is not shown, accountShown is reset so that onResume retries.
                if (resumed2 && currentAccount != null) {
                    showConfirmDialog(5, getString(R.string.hint),
                            getString(R.string.remote_login_dialog_hint, currentAccount.getUserName()));
                } else {
                    accountShown = false;
                }

                return true;
            }

            case 1: {
                refreshAccountView();

                return true;
            }

            case 3: {
                showConfirmDialogWithRes(210, R.string.hint, R.string.logout_account_succeed);

                return true;
            }
        }

        return false;
    }

    private void refreshAccountView() {
        if (currentAccount != null) {
            rivAvatar.setImageBitmap(AvatarLoader.getInstance().loadAvatar(currentAccount.getAvatarFileName(), false));

            tvServerName.setText(currentAccount.getServerInfo().getServerName());
            tvAccount.setText(currentAccount.getUserName());

            // The prompt is queued once per account, not on every refresh.
            if (!accountShown) {
                accountShown = true;
                getHandler().sendEmptyMessage(2);
            }
        }

        // The count excludes the current account, because showUsers removes it from the list.
        if (remainingAccounts != null && remainingAccounts.size() > 0) {
            tvRemainCount.setText(getString(R.string.error_account_remain_count, remainingAccounts.size()));
            tvRemainCount.setVisibility(View.VISIBLE);
        } else {
            tvRemainCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void showUsers(List<User> users) {
        // Example: users [A, B, C] with no current account makes A current and leaves [B, C]; a
        // later list while A is current just drops A. The passed list is modified and kept. A null
        // or empty list changes nothing.
        if (users != null && !users.isEmpty()) {
            if (currentAccount != null) {
                // Removal matches by User.equals.
                users.remove(currentAccount);
            } else {
                currentAccount = users.get(0);
                accountShown = false;
                users.remove(0);
            }

            remainingAccounts = users;

            getHandler().sendEmptyMessage(1);
        }
    }

    public void switchToNextAccount() {
        // Nothing to switch before showUsers has delivered a list.
        if (remainingAccounts == null) {
            return;
        }

        // While currentAccount is set, this only drops it from the list and stays. Callers clear
        // currentAccount first, as onMessageDialogShown does, to advance.
        if (currentAccount != null) {
            remainingAccounts.remove(currentAccount);
        } else if (!remainingAccounts.isEmpty()) {

            // Clears the password typed for the previous account.
            etPassword.setText("");

            currentAccount = remainingAccounts.remove(0);

            accountShown = false;
            getHandler().sendEmptyMessage(1);
        } else {

            // No accounts remain. With fromType 0, the app goes to the main screen's first page if
            // the service data is ready, otherwise to the login choice with intentionType 3. Other
            // fromTypes open the login choice only when data is not ready. Either way this screen
            // finishes.
            if (fromType == 0) {
                if (getChatService().isDataReady()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("selectionPage", 0);

                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ChooseWayToLoginRegisterActivity.class);
                    intent.putExtra("intentionType", 3);

                    startActivity(intent);
                }
            } else {
                if (!getChatService().isDataReady()) {
                    Intent intent = new Intent(this, ChooseWayToLoginRegisterActivity.class);
                    intent.putExtra("intentionType", 3);

                    startActivity(intent);
                }
            }

            finish();
        }
    }

    /**
     * Both buttons stay disabled from a login attempt until showUserError reports its outcome.
     */
    public void setButtonsEnabled(boolean enabled) {
        btnLogin.setEnabled(enabled);
        btnLogout.setEnabled(enabled);
    }

    @Override
    public void showUserError(User user, XMPPError xmppError) {
        // The dialogs and buttons are touched on the UI thread, since this callback may arrive on
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog(213);

                setButtonsEnabled(true);

                // Success also comes through this callback. Dialog 211 advances to the next
                // account once shown; other codes show their message in dialog 212, which clears
                // the password for a retry.
                if (xmppError.getCode() == ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS)) {
                    showConfirmDialogWithRes(211, R.string.hint, R.string.login_success);
                } else {

                    String messageToShow = ErrorCodes.messageOf(xmppError);
                    showConfirmDialog(212, getString(R.string.hint), messageToShow);
                }
            }
        });
    }

    @Override
    public void finishLoading() {
        // Goes through message 3 so the logout dialog is shown from handleMessage.
        getHandler().sendEmptyMessage(3);
    }

    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis();
        // Example: a press at 10000 ms shows the toast; a second press at 12000 ms is 2000 ms
        // later and sends the task to the back. A press 3000 ms or more after the last toast shows
        // the toast again. Back never finishes this screen.
        if (lastBackPressTime == 0 || (time - lastBackPressTime) >= 3000L) {
            lastBackPressTime = time;

            showToastWithRes(R.string.click_again_exit_app);
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onDialogResult(int tag, boolean resultOk) {
        super.onDialogResult(tag, resultOk);

        // 209 is the logout confirmation opened from onClick; only a positive answer removes the
        // current account.
        if (tag == 209 && resultOk) {
            presenter.removeUser(currentAccount);
        }
    }

    @Override
    public void onMessageDialogShown(int tag) {
        super.onMessageDialogShown(tag);

        // Tags 211 and 210 both advance as soon as their dialog is shown.
        if (tag == 211) {
            currentAccount = null;
            switchToNextAccount();
        } else if (tag == 210) {
            currentAccount = null;
            switchToNextAccount();
        } else if (tag == 212) {
            etPassword.setText("");
            etPassword.requestFocus();
        }
    }

    @OnClick({R.id.btnLogin, R.id.btnLogout})
    public void onClick(View view) {
        // no account shown yet (the list is still being read): nothing to log in or out
        if (currentAccount == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btnLogin: {
                String password = etPassword.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    etPassword.requestFocus();
                    showToastWithRes(R.string.password_input_hint);

                    return;
                } else if (!RandomStrings.isPasswordLengthInRange(password)) {
                    // the length every password of the app has (registration, reset)
                    showToast(getString(R.string.password_length_error, 8, 20));

                    return;
                }

                // Buttons and loading dialog 213 stay until showUserError reports the outcome.
                setButtonsEnabled(false);
                showLoadingDialogWithRes(213, R.string.logging);

                // The typed password is stored on the account object before it is handed to
                // startChat.
                currentAccount.setPassword(password);
                presenter.startChat(currentAccount);

                break;
            }

            case R.id.btnLogout: {
                showChoiceDialog(209, getString(R.string.hint),
                        getString(R.string.logout_account_hint, currentAccount.getUserName()));
                break;
            }
        }
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();

        // The observer is registered before the first logout call it would otherwise miss.
        getChatService().addConnectionObserver(loginStateObserver);

        presenter.logout();
    }

    @Override
    protected void onUnbindService() {
        super.onUnbindService();

        getChatService().removeConnectionObserver(loginStateObserver);
    }
}

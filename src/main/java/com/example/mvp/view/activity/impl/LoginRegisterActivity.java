/*
 * Drives the last step of an account flow opened from a scanned code: registering a new account,
 * logging in to an existing one, or restoring a list of backed-up accounts one by one. onCreate
 * reads the CodeInfo and typed values from the intent extras and maps the code's action to a
 * stage, which decides the title, the visible inputs and what the commit button does. Register and
 * login run as Runnables handed to runWhenBound, and their results come back on the UI thread as
 * toasts or numbered dialogs. onDialogResult, onMessageDialogShown and handleMessage pick the next
 * step by request code, and navigateNext or restoreOrNavigate leaves the screen. stage,
 * restoreIndex, account and newUserRegistered are shared by these paths and only touched from the
 * UI thread.
 */
package com.example.mvp.view.activity.impl;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.app.AppConfigHolder;
import com.example.bean.CodeInfo;
import com.example.bean.User;
import com.example.mvp.base.BaseMvpActivity;
import com.example.service.smack.ChatServiceApi;
import com.example.view.EditText.PasswordTransformation;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.OnKeyboardListener;
import com.ljs.sxt.R;

import app.common.Feature;
import app.common.FeatureChecker;
import log.Logger2;
import app.view.CodeScanView;
import app.mvp.presenter.UserCardPresenter;
import app.chat.view.UserActionView;
import app.core.ui.manager.ActivityStack;
import app.util.DensityUtils;
import app.util.ServerChecks;
import app.xmpp.error.CodeParseException;
import app.xmpp.error.ErrorCodes;

import org.jivesoftware.smack.packet.XMPPError;

import java.util.List;

/**
 * Acts as the UserActionView for UserCardPresenter; the presenter reports back through
 * setUserAdmin and getService, and the scan results arrive through xmppCallback.
 */
public class LoginRegisterActivity extends BaseMvpActivity<UserActionView, CodeScanView, UserCardPresenter>
        implements UserActionView {

    /**
     * Taken from the "phone" and "authCode" extras; sent to registerWithPhone, copied into the
     * account after a successful register, and passed back to VerificationCodeActivity by
     * navigateNext.
     */
    String phoneNumber;
    String verificationCode;
    /**
     * Values the user typed earlier, returned through the "inputName" and "inputPwd" extras;
     * updateViewsForStage uses them to refill the fields in stages 1 and 2.
     */
    private String inputName;
    private String inputPassword;

    /**
     * Registers one account with the chat service and reports the outcome on the UI thread;
     * isAutoMode is true only when the user confirmed an "already logged" dialog (request code
     * 13).
     */
    final class RegisterTask implements Runnable {
        final boolean isAutoMode;
        final User account;

        RegisterTask(boolean isAutoMode, User account) {
            this.isAutoMode = isAutoMode;
            this.account = account;
        }

        public void run() {
            // In auto mode the service is first queried for the account's server, before the
            // registration request is sent.
            if (isAutoMode)
                connectServer(account);
            
            final XMPPError error;
            // Proxy-server codes register with only the invitation code; every other code also
            // sends the phone number and verification code from the intent extras.
            if (ServerChecks.isProxyServer(codeInfo)) {
                error = getChatService().register(account, account.getIsMainServer() == 1, 
                        codeInfo.getInvitationCode());
            } else {
                error = getChatService().registerWithPhone(account, account.getIsMainServer() == 1, 
                        codeInfo.getInvitationCode(), phoneNumber, verificationCode);
            }
            // The result is handled on the UI thread because the handler changes views and opens
            // dialogs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog(2);
                    // On success the account is marked as a new user with all setup steps still
                    // pending, and the inviter and nickname come from the scanned code.
                    if (error.getCode() == ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS)) {
                        account.setPhone(phoneNumber);
                        account.setAuthCode(verificationCode);
                        account.setNewUser(true);
                        account.setDeleted(false);
                        account.setServerNameSetup(false);
                        account.setAvaAndNicknameSetuped(false);
                        account.setFriendToAdmin(false);
                        account.setInviter(codeInfo.getInviter());
                        account.setBeNicknamed(codeInfo.getUser().getNickName());
                        // Read later by LoginTask: a new user keeps these setup flags instead of
                        // having them reset again, and only a new user can be made a friend of the
                        // admin.
                        newUserRegistered = true;
                        showToastWithRes(R.string.register_success);
                        presenter.unblockUser(account);
                        // 跳转至输入密码页
                        stage = 3;
                        // The screen switches to the login stage with the new password filled in;
                        // with REGISTER_AUTO enabled the login starts at once, without auto mode.
                        updateViewsForStage();
                        etPassword.setText(account.getPassword());
                        if (FeatureChecker.getInstance().supports(Feature.FeatureType.REGISTER_AUTO))
                            loginUser(account, false);
                    } else {
                        // The error code picks one of three dialogs: 18 (confirm, then leave) for
                        // payment_required off the main server, conflict, timeout or connection
                        // failure; 19 (cancel or retry) for any other known code; 17 (confirm) for
                        // UNKNOWN and for payment_required on the main server.
                        String errMsg = ErrorCodes.messageOf(error);
                        boolean isItemRequest;
                        boolean isConfirm;
                        if (error.getCode() == ErrorCodes.getErrorCodeBy(XMPPError.Condition.payment_required)) {
                            isConfirm = true;
                            isItemRequest = false;
                            if (account.isMainServer()) {
                                isItemRequest = false;
                                isConfirm = false;
                            }
                        } else if (error.getCode() == ErrorCodes.codeOf(XMPPError.Condition.conflict)
                                || error.getCode() == ErrorCodes.codeOf(XMPPError.Condition.request_timeout)
                                || error.getCode() == ErrorCodes.codeOf(ErrorCodes.ErrorCode.CONNECTION_SERVER_FAILED)) {
                            isConfirm = true;
                            isItemRequest = false;
                        } else if (error.getCode() != ErrorCodes.codeOf(ErrorCodes.ErrorCode.UNKNOWN)) {
                            isConfirm = false;
                            isItemRequest = true;
                        } else {
                            isConfirm = false;
                            isItemRequest = false;
                        }
                        
                        // For example, a conflict error sets isConfirm, so dialog 18 opens and
                        // onMessageDialogShown then calls navigateNext.
                        if (isConfirm) {
                            showConfirmDialog(18, getString(R.string.register_failed, account.getUserName()), errMsg);
                        } else if (isItemRequest) {
                            // 注册失败
                            showChoiceDialogWithCancel(19, getString(R.string.register_failed, account.getUserName()),
                                    getString(R.string.cancel), getString(R.string.retry), errMsg);
                        } else {
                            showConfirmDialog(17, getString(R.string.register_failed, account.getUserName()), errMsg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Logs one account in through the chat service; isRestore is true when the scanned code's
     * action is 3, so every login during a restore runs in restore mode.
     */
    final class LoginTask implements Runnable {
        final boolean isAutoMode;
        final User account;
        final boolean isRestore;

        LoginTask(boolean isAutoMode, User account, boolean isRestore) {
            this.isAutoMode = isAutoMode;
            this.account = account;
            this.isRestore = isRestore;
        }

        public void run() {
            if (isAutoMode)
                connectServer(account);

            // The login call returns an XMPPError whose code is compared with SUCCESS, so a
            // success is also reported as an error object.
            final XMPPError error = getChatService().loginWithMode(account, isRestore);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog(3);
                    if (error.getCode() == ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS)) { // 登录成功
                        // During a restore a successful login blocks the account through the
                        // presenter and moves on to the next backed-up account, or leaves the
                        // screen when none are left.
                        if (codeInfo.getAction() == 3) {
                            presenter.blockUser(account);
                            restoreOrNavigate();
                        } else {
                            // newUserRegistered is true only if RegisterTask succeeded on this
                            // screen, so a plain login marks the account as not new.
                            account.setNewUser(newUserRegistered);
                            account.setDeleted(false);
                            boolean isToAdmin;
                            String inviter = codeInfo.getInviter();
                            // The account becomes a friend of the admin only when all five checks
                            // hold: registered here, invites enabled in the app config, an inviter
                            // in the code, not the main server, and REGISTER_AUTO supported; only
                            // then is the user info synced through the presenter.
                            if (newUserRegistered && AppConfigHolder.getInstance().getConfig().isInviteEnabled()
                                    && !TextUtils.isEmpty(inviter)
                                    && !account.isMainServer()
                                    && FeatureChecker.getInstance().supports(Feature.FeatureType.REGISTER_AUTO)) {
                                syncUserInfo(account, codeInfo);
                                isToAdmin = true;
                            } else {
                                isToAdmin = false;
                            }

                            account.setFriendToAdmin(isToAdmin);
                            // An account that was not just registered gets its setup flags cleared
                            // here; a newly registered one already had them set in RegisterTask.
                            if (!newUserRegistered) {
                                account.setServerNameSetup(false);
                                account.setAvaAndNicknameSetuped(false);
                                account.setInviter(codeInfo.getInviter());
                                account.setBeNicknamed(codeInfo.getUser().getNickName());
                            }
                            presenter.blockUser(account);
                            showToastWithRes(R.string.login_success);
                            Intent intent = new Intent(LoginRegisterActivity.this, MainActivity.class);
                            intent.putExtra("intentionType", intentionType);
                            // The incoming extras are copied onto the intent as well, so
                            // MainActivity also receives the code, phone and input values this
                            // screen was started with.
                            intent.putExtras(getIntent().getExtras());
                            // selectionPage is 11 for a main-server account and 12 otherwise.
                            if (account.isMainServer()) {
                                intent.putExtra("selectionPage", 11);
                            } else {
                                intent.putExtra("selectionPage", 12);
                            }
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        String errMsg = ErrorCodes.messageOf(error);
                        // In restore mode a failed login always offers ignore or retry (16);
                        // otherwise an unknown user or wrong password gets a plain confirm (20),
                        // and any other error offers cancel or retry (21).
                        if (codeInfo.getAction() == 3) {
                            // 还原模式下登录失败，询问忽略或重试
                            showChoiceDialogWithCancel(16, getString(R.string.login_failed, account.getUserName()), getString(R.string.ignore), getString(R.string.retry), errMsg);
                        } else if (error.getCode() == ErrorCodes.codeOf(ErrorCodes.ErrorCode.USER_NOT_FOUND) 
                                || error.getCode() == ErrorCodes.codeOf(ErrorCodes.ErrorCode.PASSWORD_MISMATCHING)) {
                            showConfirmDialog(20, getString(R.string.login_failed, account.getUserName()), errMsg);
                        } else {
                            // 登录失败
                            showChoiceDialogWithCancel(21, getString(R.string.login_failed, account.getUserName()), 
                                    getString(R.string.cancel), getString(R.string.retry), errMsg);
                        }
                    }
                }
            });
        }
    }

    @BindView(R.id.llAccount)
    LinearLayout llAccount;
    @BindView(R.id.etAccount)
    EditText etAccount;
    @BindView(R.id.llPassword)
    LinearLayout llPassword;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.llConfirmPassword)
    LinearLayout llConfirmPassword;
    @BindView(R.id.etConfirmPassword)
    EditText etConfirmPassword;
    @BindView(R.id.llLoginAndRegister)
    LinearLayout llLoginAndRegister;
    @BindView(R.id.btnCommit)
    Button btnCommit;
    @BindView(R.id.llBackup)
    LinearLayout llBackup;
    @BindView(R.id.tvBackupInfo)
    TextView tvBackupInfo;
    @BindView(R.id.sv)
    ScrollView sv;
    /**
     * Passed on to every activity this screen starts; a value of 4 puts a restore into stage 5
     * instead of 4.
     */
    int intentionType = -1;//标识用户进行的操作（注册，登录，还原）
    /**
     * Parsed from the "codeContent" extra in onCreate; it can be replaced in xmppCallback by the
     * scan result before dialog 14 opens.
     */
    CodeInfo codeInfo;
    private User account; //当前正在还原的账号
    private final String tag = LoginRegisterActivity.class.getSimpleName();
    private int restoreIndex; //数据还原服务当前还原的用户索引
    /**
     * restoreIndex is decremented before get, so accounts are restored from the last list entry to
     * the first; with 3 accounts the indexes used are 2, 1, 0.
     */
    private Runnable updateUserRunnable = new Runnable() { //还原下一个账号
        @Override
        public void run() {
            account = codeInfo.getUsers().get(--restoreIndex);
            updateUser(account);
        }
    };
    /**
     * Set in onCreate and cleared by the first onResume, so the auto-register and restore start
     * only once per creation of the screen.
     */
    private boolean refresh;

    @Override
    public int getTitleBarStyle() {
        return 0;
    }

    @Override
    public int getTitleBarMode() {
        return 1;
    }

    @Override
    public int getBackIconRes() {
        return R.drawable.icon_title_back;
    }

    /**
     * Stage 2 and any unmapped stage show the register title; stage 1 also falls through to it.
     */
    @Override
    public String getTitleText() {
        if (stage == 2) {
            return getString(R.string.register);
        } else if (stage == 3) {
            return getString(R.string.login);
        } else if (stage == 4 || stage == 5) {
            return getString(R.string.restore_backup);
        }
        return getString(R.string.register);
    }

    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @OnClick(R.id.btnCommit)
    public void onClick() {
        // Stages 1 and 2 both register after the password check; stages 3, 4 and 5 log in with the
        // typed name and password. The account name is always lowercased.
        if (stage == 2) {
            // 注册账号
            String name = etAccount.getText().toString().toLowerCase();
            String passWord = etPassword.getText().toString();
            String passWordAgain = etConfirmPassword.getText().toString();
            if (!validatePasswords(passWord, passWordAgain)) {
                return;
            }
            // Inside this branch stage is 2, so the account is marked as not on the main server
            // (0).
            if (stage == 2) {
                codeInfo.getUser().setIsMainServer(0);
            } else {
                codeInfo.getUser().setIsMainServer(1);
            }
            codeInfo.getUser().setUserName(name);
            codeInfo.getUser().setPassword(passWord);
            
            // shareCode starts the register path through the presenter; registerUser is reached
            // later from handleMessage or a dialog result.
            presenter.shareCode(codeInfo);
        } else if (stage == 1) {
            // 注册账号
            String name = etAccount.getText().toString().toLowerCase();
            String passWord = etPassword.getText().toString();
            if (!validatePasswords(passWord, etConfirmPassword.getText().toString()))
                return;
            // Inside this branch stage is 1, so the account is marked as on the main server (1).
            if (stage == 2) {
                codeInfo.getUser().setIsMainServer(0);
            } else {
                codeInfo.getUser().setIsMainServer(1);
            }
            codeInfo.getUser().setUserName(name);
            codeInfo.getUser().setPassword(passWord);

            presenter.shareCode(codeInfo);
        } else {
            String name = etAccount.getText().toString().toLowerCase();
            String pass = etPassword.getText().toString();
            codeInfo.getUser().setUserName(name);
            codeInfo.getUser().setPassword(pass);
            //登录账号
            presenter.showCode(codeInfo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras and the stage are read before super.onCreate; the bound views are first touched
        // after it.
        Bundle bundle = getIntent().getExtras();
        intentionType = bundle.containsKey("intentionType") ? bundle.getInt("intentionType") : -1;
        codeInfo = bundle.getParcelable("codeContent");

        phoneNumber = bundle.getString("phone");
        verificationCode = bundle.getString("authCode");
        inputName = bundle.getString("inputName");
        inputPassword = bundle.getString("inputPwd");

        // A CodeParseException is only printed, and stage then keeps whatever value it had.
        try {
            computeStage();
        } catch (CodeParseException e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        etAccount.setTransformationMethod(new PasswordTransformation());
        updateViewsForStage();
        // Registers xmppCallback with the presenter so scan results for this screen reach the
        // callback below.
        presenter.openCard(xmppCallback);
        refresh = true;
    }

    /**
     * Maps the code's action to a stage: 4 to 1, 1 to 2, 2 to 3, and 3 to 5 when intentionType is
     * 4 or to 4 otherwise; any other action leaves stage unchanged.
     */
    private void computeStage() throws CodeParseException {//确定输入框显示模式
        if (codeInfo.getAction() == 4) {
            stage = 1;
        } else if (codeInfo.getAction() == 1) {
            stage = 2;
        } else if (codeInfo.getAction() == 2) {
            stage = 3;
        } else if (codeInfo.getAction() == 3) {
            if (intentionType == 4) {
                stage = 5;
            } else {
                stage = 4;
            }
        }
    }

    /**
     * 1 and 2 are register, 3 is login, 4 and 5 are restore; read by the title, the views, onClick
     * and onResume.
     */
    int stage;

    /**
     * Called at the end of stages 1 and 2 in updateViewsForStage and does nothing.
     */
    private void onStageReady() {
    }

    /**
     * 更新界面显示
     */
    public void updateViewsForStage() {
        // Stage 1 refills only the account and password fields; stage 2 also copies the saved
        // password into the confirmation field so validatePasswords passes without retyping.
        if (stage == 1) {
            llBackup.setVisibility(View.GONE);   // 隐藏 数据还原的按钮
            btnCommit.setText(getString(R.string.register));    // 设置 按钮的 文字
            if (!TextUtils.isEmpty(inputName))  // 设置 输入 用户的 名字
                etAccount.setText(inputName);
            if (!TextUtils.isEmpty(inputPassword)) // 设置 输入 的密码
                etPassword.setText(inputPassword);
            onStageReady();
        } else if (stage == 2) {
            llBackup.setVisibility(View.GONE);
            btnCommit.setText(getString(R.string.register));
            if (!TextUtils.isEmpty(inputName))
                etAccount.setText(inputName);
            if (!TextUtils.isEmpty(inputPassword)) {
                etPassword.setText(inputPassword);
                etConfirmPassword.setText(inputPassword);
            }
            
            onStageReady();
        } else if (stage == 3) {
            llBackup.setVisibility(View.GONE);
            llConfirmPassword.setVisibility(View.GONE);
            // Login hides the confirmation row and moves the account row down by 50 dp, then
            // focuses the password field when a user name is already filled in.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llAccount.getLayoutParams();
            params.topMargin = DensityUtils.dpToPx(50);
            llAccount.setLayoutParams(params);
            btnCommit.setText(getString(R.string.login));
            etAccount.setText(codeInfo.getUser().getUserName());
            if (TextUtils.isEmpty(codeInfo.getUser().getUserName())) {
                etAccount.requestFocus();
            } else {
                etPassword.requestFocus();
            }
            // Removes the focus listeners of both inputs once the login layout is set.
            clearFocusListeners();
        } else if (stage == 4 || stage == 5) {
            // In the restore stages the whole input block is hidden; the restore runs from
            // onResume without user input.
            llLoginAndRegister.setVisibility(View.GONE);
        }
    }

    /**
     * 清空焦点事件处理器
     */
    private void clearFocusListeners() {
        etAccount.setOnFocusChangeListener(null);
        etPassword.setOnFocusChangeListener(null);
    }

    /**
     * Set by RegisterTask on success and read by LoginTask to tell a fresh registration from a
     * plain login.
     */
    boolean newUserRegistered;

    public void loginUser(User user, boolean initializedToOneMore) {
        // The loading text shows progress as size minus restoreIndex out of size; with 3 accounts
        // and restoreIndex 2 it reads 1 of 3.
        boolean isRestore = codeInfo.getAction() == 3;
        if (codeInfo.getAction() == 3) {
            showLoadingDialog(3, getString(R.string.restoring_progress, codeInfo.getUsers().size() - restoreIndex, codeInfo.getUsers().size()));
        } else {
            showLoadingDialogWithRes(3, R.string.logging);
        }

        // initializedToOneMore becomes the task's auto mode, which makes the task query the server
        // with connectServer before logging in.
        runWhenBound(new LoginTask(initializedToOneMore, user, isRestore));
    }

    /**
     * Queries the chat service with the account's server id; both tasks call this first when their
     * auto flag is set, and dialog results 14 and 15 call it directly.
     */
    final void connectServer(User account) {
        getChatService().isOnline(account.getServerInfo().getServerId());
    }

    /**
     * Shows the registering dialog under request code 2 and queues the RegisterTask; the flag
     * becomes the task's auto mode.
     */
    public void registerUser(User account, boolean initializedToOneMore) {
        showLoadingDialogWithRes(2, R.string.registering);
        runWhenBound(new RegisterTask(initializedToOneMore, account));
    }

    /**
     * 校验两次输入的密码是否非空且一致
     */
    private boolean validatePasswords(String passWord, String passWordAgain) {
        // An empty password stops the check first, then an empty confirmation; each shows its own
        // hint and focuses the empty field.
        boolean isPassed = TextUtils.isEmpty(passWord) ? false : true;
        if (!isPassed) {
            showMessageDialogWithRes(R.string.hint, R.string.password_input_hint);
            etPassword.requestFocus();
            return false;
        }
        isPassed = TextUtils.isEmpty(passWordAgain) ? false : true;
        if (!isPassed) {
            showMessageDialogWithRes(R.string.hint, R.string.confirm_password_input_hint);
            etConfirmPassword.requestFocus();
            return false;
        }
        // On a mismatch both fields are cleared and focus returns to the first one, so the user
        // retypes both.
        boolean isEqual = passWord.equals(passWordAgain);
        if (!isEqual) {
            showMessageDialogWithRes(R.string.hint, R.string.confirm_password_error);
            etPassword.setText("");
            etConfirmPassword.setText("");
            etPassword.requestFocus();
        }
        return isEqual;
    }

    /**
     * Hands the account to the presenter; in the restore flow its reply comes back through
     * setUserAdmin and handleMessage.
     */
    public void updateUser(User user) {
        presenter.showCard(user);
    }

    public void syncUserInfo(User account, CodeInfo codeInfo) {
        presenter.applyCode(account, codeInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
    }

    @Override
    protected void onUnbindService() {
        super.onUnbindService();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_register;
    }

    @Override
    protected UserCardPresenter createPresenter() {
        return new UserCardPresenter();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean needsImmersionBar() {
        return true;
    }

    @Override
    protected void setupImmersionBar(ImmersionBar mImmersionBar) {
        mImmersionBar.setOnKeyboardListener(new OnKeyboardListener() {
            @Override
            public void onKeyboardChange(boolean onKeyboardShown, int keyboardHeight) {
                if (onKeyboardShown) {
                    Logger2.debug(tag, "开启键盘：" + keyboardHeight);
                } else {
                    Logger2.debug(tag, "关闭键盘：" + keyboardHeight);
                }
            }
        });
        super.setupImmersionBar(mImmersionBar);
    }

    @Override
    public ChatServiceApi getService() {
        return getChatService();
    }

    /**
     * Sends the result through the activity handler as message 3, with arg1 1 for true, so
     * handleMessage processes it.
     */
    @Override
    public void setUserAdmin(boolean toAdmin, User user) {
        Message msg = getHandler().obtainMessage();
        msg.what = 3;
        msg.arg1 = toAdmin ? 1 : 0;
        msg.obj = user;
        msg.sendToTarget();
    }

    public void goNext() {
        navigateNext();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 3 chooses the next step by the code's action: 2 logs in the code's user, 3 logs
        // in the account being restored, 4 and 1 register the code's user.
        if (msg.what == 3) {
            boolean isUserAdmin = (msg.arg1 == 1);
            // When the flag is set, a choice dialog opens instead (12 for login, 11 for restore,
            // 13 for register); its yes button repeats the action in auto mode through
            // onDialogResult.
            if (codeInfo.getAction() == 2) {
                if (isUserAdmin) {
                    showChoiceDialog(12, getString(R.string.account_incompatible),
                            getString(R.string.login_account_server_has_logged, codeInfo.getUser().getUserName()));
                } else {
                    loginUser(codeInfo.getUser(), false);
                }
            } else if (codeInfo.getAction() == 3) {
                // In restore mode the account name in the dialog comes from the message object
                // rather than the scanned code.
                if (isUserAdmin) {
                    User user = (User) msg.obj;
                    showChoiceDialog(11, getString(R.string.account_incompatible),
                            getString(R.string.login_account_server_has_logged, user.getUserName()));
                } else {
                    loginUser(account, false);
                }
            } else if (codeInfo.getAction() == 4 || codeInfo.getAction() == 1) {
                if (isUserAdmin) {
                    showChoiceDialog(13, getString(R.string.account_incompatible),
                            getString(R.string.register_account_server_has_logged, codeInfo.getUser().getUserName()));
                } else {
                    registerUser(codeInfo.getUser(), false);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * While restoreIndex is above zero the next account is scheduled after 200 ms; at zero the
     * screen opens MainActivity if the service data is ready and otherwise falls back to
     * navigateNext.
     */
    final void restoreOrNavigate() {
        if (restoreIndex > 0) {
            getHandler().postDelayed(updateUserRunnable, 200);
        } else {
            final ChatServiceApi chatService = getChatService();
            if (chatService.isDataReady()) {
                final Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("intentionType", intentionType);
                // selectionPage is 11 when the service has a current user and 12 otherwise.
                if (chatService.getCurrentUser() != null) {
                    intent.putExtra("selectionPage", 11);
                } else {
                    intent.putExtra("selectionPage", 12);
                }
                startActivity(intent);
                finish();
            } else {
                navigateNext();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leaves through navigateNext, which finishes this screen.
        navigateNext();
    }

    /**
     * 结束当前界面，根据条件跳转至验证码界面或登录注册方式选择界面
     */
    private void navigateNext() {
        // Only register actions (4 or 1) on a non-proxy server go back to the verification screen;
        // every other case returns to the login or register choice screen.
        if (!ServerChecks.isProxyServer(codeInfo) &&
                (codeInfo.getAction() == 4 || codeInfo.getAction() == 1)) {
            // Action 4 asks for verification type 1, action 1 for type 0.
            final int verificationType = codeInfo.getAction() == 4 ? 1 : 0;
            Intent intent = new Intent(LoginRegisterActivity.this, VerificationCodeActivity.class);
            intent.putExtra("codeContent", codeInfo);
            intent.putExtra("intentionType", intentionType);
            intent.putExtra("verificationType", verificationType);
            // The typed name and password travel back as "inputName" and "inputPwd", so a later
            // visit can refill the fields in updateViewsForStage.
            intent.putExtra("inputName", etAccount.getText().toString().toLowerCase());
            intent.putExtra("inputPwd", etPassword.getText().toString());
            intent.putExtra("phone", phoneNumber);
            intent.putExtra("authCode", verificationCode);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(LoginRegisterActivity.this, ChooseWayToLoginRegisterActivity.class);
            intent.putExtra("intentionType", intentionType);
            startActivity(intent);
            finish();
        }
        // After leaving, the service heartbeat is stopped when the service has no friends in its
        // list.
        if (getChatService().getFriends().isEmpty()) {
            getChatService().stopHeartbeat();
        }
    }

    private CodeScanView.ScanCallback xmppCallback = new CodeScanView.ScanCallback() {
        @Override
        public void onScanSuccess(int reqCode, CodeInfo codeInfo2, String msg) {
            if (reqCode == 0) {
                // When a current user already exists and the scanned account is on the main
                // server, the new code is kept and dialog 14 asks before continuing; otherwise the
                // account goes straight to updateUser.
                if (getChatService().getCurrentUser() != null && codeInfo2.getUser().isMainServer()) {
                    codeInfo = codeInfo2;
                    showSnackOrDialogWithRes(14, R.string.hint, R.string.main_server_exist_login);
                } else {
                    updateUser(codeInfo2.getUser());
                }
            } else if (reqCode == 1) {
                showConfirmDialog(4, getString(R.string.server_config_title), getString(R.string.server_config_not_full));
            } else if (reqCode == 2) {
                showMessageDialogNoCallback(getString(R.string.user_input_error), msg);
            }
        }

        @Override
        public void onScanFailure(int reqCode, CodeInfo codeInfo2, String msg) {
            // A failure with request code 0 still passes the account on to updateUser.
            if (reqCode == 0) {
                updateUser(codeInfo2.getUser());
            } else if (reqCode == 1) {
                showConfirmDialog(4, getString(R.string.server_config_title), getString(R.string.server_config_not_full));
            } else if (reqCode == 2) {
                showMessageDialogNoCallback(getString(R.string.user_input_error), msg);
            }
        }

        @Override
        public void onScanCancel(int reqCode, CodeInfo codeInfo2, String msg) {
            // A cancel only shows a toast, and only for request code 0.
            if (reqCode == 0) {
                showToastWithRes(R.string.backup_info_full);
            }
        }
    };

    @Override
    public void onDialogResult(int requestCode, boolean yesButtonPressed) {
        super.onDialogResult(requestCode, yesButtonPressed);
        // Yes on 11, 12 and 13 repeats the step in auto mode (true); 12 and 13 first run
        // cleanupEmptyUsers, and no on them leaves the screen or moves to the next restore.
        if (requestCode == 11) { // 还原流程，已登录服务器
            if (yesButtonPressed) {
                loginUser(account, true);
            } else {
                restoreOrNavigate();
            }
        } else if (requestCode == 12) { // 登录流程，已登录服务器
            if (yesButtonPressed) {
                cleanupEmptyUsers();
                loginUser(codeInfo.getUser(), true);
            } else {
                navigateNext();
            }
        } else if (requestCode == 13) { // 注册流程，已登录服务器
            if (yesButtonPressed) {
                cleanupEmptyUsers();
                registerUser(codeInfo.getUser(), true);
            } else {
                navigateNext();
            }
        } else if (requestCode == 14) { // 已存在主服务器
            if (yesButtonPressed) {
                cleanupEmptyUsers();
                // For 14 and 15 the service's current user is queried first, then the login or
                // register runs without auto mode.
                connectServer(getChatService().getCurrentUser());
                if (codeInfo.getAction() == 3) {
                    loginUser(account, false);
                } else {
                    loginUser(codeInfo.getUser(), false);
                }
            } else {
                navigateNext();
            }
        } else if (requestCode == 15) {
            if (yesButtonPressed) {
                cleanupEmptyUsers();
                connectServer(getChatService().getCurrentUser());
                registerUser(codeInfo.getUser(), false);
            } else {
                navigateNext();
            }
        } else if (requestCode == 19) { // 注册失败，询问重试
            if (yesButtonPressed) {
                registerUser(codeInfo.getUser(), false);
            } else {
                // After a failed register or login, cancel leaves the screen only with
                // REGISTER_AUTO enabled and a non-main-server account; otherwise the screen stays
                // open.
                if (FeatureChecker.getInstance().supports(Feature.FeatureType.REGISTER_AUTO)
                        && !codeInfo.getUser().isMainServer())
                    navigateNext();
            }
        } else if (requestCode == 21) { // 登录失败，询问重试
            if (yesButtonPressed) {
                loginUser(codeInfo.getUser(), false);
            } else {
                if (FeatureChecker.getInstance().supports(Feature.FeatureType.REGISTER_AUTO)
                        && !codeInfo.getUser().isMainServer())
                    navigateNext();
            }
        } else if (requestCode == 16) { // 登录失败，在还原模式下，询问重试
            if (yesButtonPressed) {
                // Retry raises restoreIndex before the next run, and the runnable lowers it again,
                // so the same account is tried again; ignore moves on to the next one.
                advanceRestore();
            } else {
                restoreOrNavigate();
            }
        }
    }

    @Override
    public void onLoadingDialogShown(int requestCode, DialogInterface dialog) {
        super.onLoadingDialogShown(requestCode, dialog);
        // Request code 2 is the loading dialog opened by registerUser.
        if (2 == requestCode) {
            showToastWithRes(R.string.cancel_register);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For stage 2 with a non-main-server account and REGISTER_AUTO enabled, registration
        // starts without pressing the button; the restore stages start at the end of the account
        // list.
        if (refresh) {
            refresh = false;
            if (stage == 2) {
                if (codeInfo.getUser().getIsMainServer() == 0
                        && FeatureChecker.getInstance().supports(Feature.FeatureType.REGISTER_AUTO))
                    presenter.shareCode(codeInfo);
            } else if (stage == 4 || stage == 5) {
                // restoreIndex starts at the list size, so the first run restores the last
                // account; an empty list schedules nothing.
                restoreIndex = codeInfo.getUsers().size();
                if (restoreIndex > 0)
                    getHandler().postDelayed(updateUserRunnable, 200);
            }
        }
    }

    private void advanceRestore() {
        // The runnable is scheduled only while restoreIndex stays between 0 and the list size
        // inclusive.
        restoreIndex++;
        if (restoreIndex >= 0 && codeInfo != null && codeInfo.getUsers() != null && restoreIndex <= codeInfo.getUsers().size())
            getHandler().postDelayed(updateUserRunnable, 200);
    }

    @Override
    public void onMessageDialogShown(int requestCode) {
        super.onMessageDialogShown(requestCode);
        // Codes 4, 5 and 18 always leave the screen; 17 leaves only with REGISTER_AUTO enabled and
        // a non-main-server account.
        if (requestCode == 4 || requestCode == 5) {
            navigateNext();
        } else if (requestCode == 17) { // 注册失败
            if (FeatureChecker.getInstance().supports(Feature.FeatureType.REGISTER_AUTO)
                    && !codeInfo.getUser().isMainServer())
                navigateNext();
        } else if (requestCode == 18) { // 注册失败
            navigateNext();
        }
    }

    private void cleanupEmptyUsers() {
        if (getChatService() != null) {
            List<User> users = getChatService().getFriends();
            if (users != null) {
                // With an empty friend list the ActivityStack finishes this activity class; the
                // caller still goes on to log in or register right after.
                if (users.isEmpty()) {
                    ActivityStack.getInstance().finishActivity(LoginRegisterActivity.class);
                }
            }
        }
    }

    // handleMessage 处理本界面经 getHandler() 发出的消息
    @Override
    protected boolean needsHandler() {
        // Enables the handler that getHandler returns, which setUserAdmin and the restore
        // scheduling both use.
        return true;
    }

    @Override
    public boolean isServiceCheckEnabled() {
        return false;
    }
}

/*
 * Validates the server settings and account fields carried by a scanned CodeInfo, saves scanned
 * users, sends a friend request to an inviter and checks whether a scanned user is already stored.
 * showCodeInfo and showCodeError run the same two checks, checkServerConfig then
 * checkAccountInput. They report through notifyResult with result 1 for incomplete server
 * settings, 2 for a bad username or password and 0 when both pass. Database and network work runs
 * as tasks on the three-thread executor or through SyimApp.executeAsync. The saved flag links the
 * task of showScanResult to later showScanUser tasks.
 */
package app.presenter;

import android.text.TextUtils;

import app.common.Feature;
import app.common.FeatureChecker;
import app.common.StringUtils2;
import app.mvp.presenter.UserCardPresenter;
import app.util.RandomStrings;
import app.util.ThreadPoolUtil;
import app.view.CodeScanView;
import com.example.app.SyimApp;
import com.example.bean.CodeInfo;
import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;
import com.ljs.sxt.R;
import log.Logger2;

import java.util.concurrent.Executor;

/**
 * 邀请码处理
 */
public class AccountRegisterPresenter extends LifecycleAwarePresenter<UserCardPresenter> implements CodeScanView {

    private final String TAG = AccountRegisterPresenter.class.getSimpleName();
    /**
     * Receives every outcome from notifyResult; while it is null, outcomes are dropped silently.
     */
    private CodeScanView.ScanCallback scanCallback;
    /**
     * The three type values choose both the validation rules applied and which callback method
     * notifyResult calls.
     */
    private int TYPE_REGISTER = 1;
    private int TYPE_ADD = 2;
    private int TYPE_INVITE = 3;
    /**
     * Set by the showScanResult task from the row id of its save; once true, showScanUser tasks
     * skip saving.
     */
    private boolean saved;
    private Executor executor = ThreadPoolUtil.createExecutor(3);

    public AccountRegisterPresenter(UserCardPresenter presenter) {
        super(presenter);
    }

    /**
     * Maps type to a callback method: TYPE_REGISTER goes to onScanFailure, TYPE_ADD to
     * onScanSuccess and TYPE_INVITE to onScanCancel, with result, codeInfo and message passed
     * unchanged; any other type reports nothing.
     */
    private void notifyResult(int type, int result, CodeInfo codeInfo, String message) {
        if (scanCallback == null) {
            return;
        }
        if (type == TYPE_REGISTER) {
            scanCallback.onScanFailure(result, codeInfo, message);
        } else if (type == TYPE_ADD) {
            scanCallback.onScanSuccess(result, codeInfo, message);
        } else if (type == TYPE_INVITE) {
            scanCallback.onScanCancel(result, codeInfo, message);
        }
    }

    /**
     * 检测服务器配置
     *
     * @return true表示没有问题，false表示有问题
     */
    private boolean checkServerConfig(int type, CodeInfo codeInfo) {
        ServerInfo serverInfo = codeInfo.getUser().getServerInfo();
        String domain = serverInfo.getServerUrl();
        String invitationCode = codeInfo.getInvitationCode();
        int httpPort = serverInfo.getP5222();
        int mucPort = serverInfo.getP7777();
        int pushPort = serverInfo.getP9090();
        // The domain must be non-empty and the getP5222 and getP9090 ports non-zero; a zero port
        // counts as missing.
        boolean allValid = !TextUtils.isEmpty(domain) && !(httpPort == 0)
                && !(pushPort == 0);

        // Registration also needs an invitation code; the other types pass on the server fields
        // alone.
        if (type == TYPE_REGISTER) {
            return allValid && !TextUtils.isEmpty(invitationCode);
        }
        return allValid;
    }

    /**
     * 检查用户名和密码
     *
     * @return true表示没有问题，false表示有问题
     */
    private boolean checkAccountInput(int type, CodeInfo codeInfo) {
        String userName = codeInfo.getUser().getUserName();
        // Under auto-registration on a non-main server, the username is taken from the nickname
        // instead of the stored name, with a random suffix when ACCOUNT_ADDRANDOM_NUMBER_AUTO is
        // supported.
        if (TYPE_REGISTER == type && FeatureChecker.getInstance().supports(Feature.FeatureType.REGISTER_AUTO) && (codeInfo.getUser().getIsMainServer() != 1)) {
            if (FeatureChecker.getInstance().supports(Feature.FeatureType.ACCOUNT_ADDRANDOM_NUMBER_AUTO)) {
                userName = StringUtils2.appendRandomSuffix(codeInfo.getUser().getNickName());
            } else {
                userName = codeInfo.getUser().getNickName();
            }
        }
        // Each failed check reports result 2 with its own message and stops, so only the first
        // problem found reaches the callback.
        if (TextUtils.isEmpty(userName)) {
            notifyResult(type, 2, codeInfo, SyimApp.getAppInstance().getString(R.string.account_not_be_null));
            return false;
        }
        if (!RandomStrings.isNameLengthValid(userName)) {
            notifyResult(type, 2, codeInfo, SyimApp.getAppInstance().getString(R.string.account_length_error));
            return false;
        }
        // The username may hold only lowercase letters, digits and Chinese characters.
        if (!RandomStrings.isUserNameValid(userName)) {
            notifyResult(type, 2, codeInfo, SyimApp.getAppInstance().getString(R.string.account_content_error));
            return false;
        }

        // The username is written back before the password checks, so a later password failure
        // still leaves the new username on the user.
        codeInfo.getUser().setUserName(userName);
        String password = codeInfo.getUser().getPassword();
        // Same condition as for the username: an 8-character random password replaces the stored
        // one.
        if (TYPE_REGISTER == type && FeatureChecker.getInstance().supports(Feature.FeatureType.REGISTER_AUTO) && (codeInfo.getUser().getIsMainServer() != 1)) {
            password = RandomStrings.randomMixedString(8);
        }

        if (TextUtils.isEmpty(password)) {
            notifyResult(type, 2, codeInfo, SyimApp.getAppInstance().getString(R.string.password_not_be_null));
            return false;
        }

        if (!RandomStrings.isPasswordLengthInRange(password)) {
            // The length message is formatted with the bounds 8 and 20.
            notifyResult(type, 2, codeInfo, SyimApp.getAppInstance().getString(R.string.password_length_error, Integer.valueOf(8), Integer.valueOf(20)));
            return false;
        }

        if (!RandomStrings.isPasswordValid(password)) {
            notifyResult(type, 2, codeInfo, SyimApp.getAppInstance().getString(R.string.password_content_error));
            return false;
        }
        // Only reached when every check passed; the callers then report result 0.
        codeInfo.getUser().setPassword(password);
        return true;
    }

    @Override
    public void setScanCallback(ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    @Override
    public void showScanUser(final User user) {
        // Runs on the shared executor; a user already saved by showScanResult is not saved again.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (saved) {
                    return;
                }
                UserUtil.saveUserInfoToDB(user);
            }
        });
    }

    @Override
    public void showScanResult(final User user) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long rowId = UserUtil.saveUserInfoToDB(user);
                // A row id of 0 is taken as no save; any other value sets saved.
                saved = (rowId != 0);
            }
        });
    }

    @Override
    public void showCodeInfo(CodeInfo codeInfo) {
        // Server settings failing reports 1 here; an account failure has already reported 2 inside
        // checkAccountInput; success reports 0 with an empty message.
        if (!checkServerConfig(TYPE_ADD, codeInfo)) {
            notifyResult(TYPE_ADD, 1, codeInfo, SyimApp.getAppInstance().getString(R.string.server_config_not_full));
            return;
        }
        if (!checkAccountInput(TYPE_ADD, codeInfo)) {
            return;
        }
        notifyResult(TYPE_ADD, 0, codeInfo, "");
    }

    /**
     * 检查用户是否存在
     */
    public void onUserLoaded(boolean exist, final User user) {
        presenter.updateCard(exist, user);
    }

    @Override
    public void showCodeUser(final User user, final CodeInfo info) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String jid = null;
                // Without a service the task ends without a friend request and without any report.
                ChatServiceApi service = presenter.getService();
                if (service == null) {
                    return;
                }
                try {
                    // The JID is the inviter name, "@" and the user's server URL; the request goes
                    // out on the user's server id, and jid stays null in the log line if the
                    // failure comes before it is built.
                    jid = info.getInviter() + "@" + user.getServerInfo().getServerUrl();
                    service.addFriend(user.getServerInfo().getServerId(), jid);
                } catch (Exception e) {
                    Logger2.error(TAG, "添加好友失败：" + jid);
                    e.printStackTrace();
                }

            }
        });

    }


    @Override
    public void showCodeError(CodeInfo codeInfo) {
        // Same sequence as showCodeInfo but with TYPE_REGISTER, which also requires an invitation
        // code and may generate the username and password.
        if (!checkServerConfig(TYPE_REGISTER, codeInfo)) {
            notifyResult(TYPE_REGISTER, 1, codeInfo, SyimApp.getAppInstance().getString(R.string.server_config_not_full));
            return;
        }
        if (!checkAccountInput(TYPE_REGISTER, codeInfo)) {
            return;
        }
        notifyResult(TYPE_REGISTER, 0, codeInfo, "");
    }

    @Override
    public void showScanAddFriend(final User scanUser) {
        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                // Looks up a stored user by server URL and port; only whether one exists is passed
                // on, together with the scanned user rather than the stored one.
                User user = UserUtil.getUser(scanUser.getServerInfo().getServerUrl(), scanUser.getServerInfo().getP5222());
                onUserLoaded(user != null, scanUser);
            }
        };
        SyimApp.executeAsync(pollTask);
    }

}

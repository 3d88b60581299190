/*
 * Manages accounts stored in an error state for the wrapped ErrorHandlingPresenter: loading them
 * from UserUtil, signing one out of its server, and retrying its login. Each action runs as a task
 * on SyimApp.executeAsync and reports back through onUsers, onCompleted or onError.
 */
package app.presenter;

import app.mvp.presenter.ErrorHandlingPresenter;
import app.view.ErrorUserView;
import com.example.app.SyimApp;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;
import app.xmpp.error.ErrorCodes;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.XMPPError;

/**
 * 错误用户列表Presenter
 */
public class ErrorUserPresenter extends LifecycleAwarePresenter<ErrorHandlingPresenter> implements ErrorUserView {
    public ErrorUserPresenter(ErrorHandlingPresenter presenter) {
        super(presenter);
    }

    @Override
    public void removeUser(final User user) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                presenter.getService()
                        .exitAccount(user.getServerInfo().getServerId(), null);
                // onCompleted follows exitAccount whatever it did; the call's result is not
                // checked.
                presenter.onCompleted();
            }
        });
    }

    @Override
    public void showErrorUsers() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                ArrayList<User> unsafeUsers = UserUtil.getErrorStateUsers();
                presenter.onUsers(unsafeUsers);
            }
        });
    }

    @Override
    public void retryUser(final User user) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                ChatServiceApi service = presenter.getService();
                // Without a service the retry ends silently, with no onError call.
                if (service != null) {
                    XMPPError error = service.login(user);
                    // Only a SUCCESS code resets the stored status to 0; onError gets the error on
                    // success too, so the view decides what to show.
                    if (error.getCode() == ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS))
                        UserUtil.updateUserStatus(user, 0);
                    presenter.onError(user, error);
                }
            }
        });
    }
}

/*
 * Sends a password change for a user's server through the chat service and reports the server's
 * answer to the UserStatusPresenter through onLoginChecked. Without a service it reports false at
 * once on the caller's thread. Otherwise the change runs in a task passed to SyimApp.executeAsync.
 */
package app.presenter;

import com.example.app.SyimApp;
import com.example.bean.User;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;

import app.mvp.presenter.UserStatusPresenter;
import app.view.UserFieldView;

public class LoginCheckPresenter extends LifecycleAwarePresenter<UserStatusPresenter> implements UserFieldView {

    public LoginCheckPresenter(UserStatusPresenter presenter) {
        super(presenter);
    }

    public void onLoginChecked(boolean result) {
        // The flag is passed straight to setOnline.
        presenter.setOnline(result);
    }

    @Override
    public void setUserMemo(final User user, final String password) {
        final ChatServiceApi service = presenter.getService();
        if (service == null) {
            onLoginChecked(false);
            return;
        }
        Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                // Whether the server took the new password is what is passed to setOnline.
                boolean result = service.changePassword(user.getServerInfo().getServerId(), password);
                onLoginChecked(result);
            }
        };
        SyimApp.executeAsync(checkTask);
    }

}

/*
 * Asks the chat service whether a user exists under the given name, answering false when no
 * service is available; the check runs on the caller's thread.
 */
package app.presenter;

import com.example.bean.User;
import com.example.mvp.base.LifecycleAwarePresenter;

import app.mvp.presenter.UserCheckPresenter;
import app.view.PermissionView;

public class UserVerifyPresenter extends LifecycleAwarePresenter<UserCheckPresenter> implements PermissionView {

    public UserVerifyPresenter(UserCheckPresenter presenter) {
        super(presenter);
    }

    @Override
    public boolean checkRemark(User user, String name) {
        if (getService() == null) {
            return false;
        }
        return getService().userExists(user, name);
    }
}

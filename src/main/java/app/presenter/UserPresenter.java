/*
 * Looks up user data for a detail screen and passes it to the wrapped presenter, with each lookup
 * running in a task posted with SyimApp.executeAsync. showUserDetail asks the chat service whether
 * a file exists for the user's server id and reports the answer through setLoading. finish reads
 * the main server user from local storage and passes it to showUserInfo.
 */
package app.presenter;

import com.example.app.SyimApp;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.base.LifecycleAwarePresenter;

import app.mvp.presenter.UserDetailPresenter;
import app.view.UserDetailView;

public class UserPresenter extends LifecycleAwarePresenter<UserDetailPresenter> implements UserDetailView {
    public UserPresenter(UserDetailPresenter presenter) {
        super(presenter);
    }

    @Override
    public void showUserDetail(final User user) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // getService is called twice. A missing service counts as false, and no remote
                // call is made.
                boolean result = getService() != null ? getService().isFileExists(user.getServerInfo().getServerId()) : false;
                presenter.setLoading(result);
            }
        });

    }

    public void showMainServerUser(User user) {
        presenter.showUserInfo(user);
    }

    @Override
    public void finish() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                showMainServerUser(UserUtil.getMainServerUser());
            }
        });
    }
}

/*
 * Loads the normal users from the local database on SyimApp's background executor and passes the
 * list to the presenter's showUsers, so refreshView returns before the load finishes.
 */
package app.presenter;

import com.example.app.SyimApp;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.base.LifecycleAwarePresenter;
import app.mvp.presenter.UserListPresenter;
import app.view.RefreshableView;

import java.util.ArrayList;

public class UserInfoPresenter extends LifecycleAwarePresenter<UserListPresenter> implements RefreshableView {
    public UserInfoPresenter(UserListPresenter presenter) {
        super(presenter);
    }

    @Override
    public void refreshView() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                ArrayList<User> users = UserUtil.getNormalUserInfoFromDB();
                presenter.showUsers(users);
            }
        });
    }
}

/*
 * Loads the normal user accounts from the database and switches each account's message reminders
 * on or off, reporting to the wrapped RosterListPresenter through setRoster and setStatus. Both
 * run as tasks on SyimApp.executeAsync, apart from the no-service case of updateRemind.
 */
package app.presenter;

import app.common.MessageRemindManager;
import app.mvp.presenter.RosterListPresenter;
import app.view.UserListView;
import com.example.app.SyimApp;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户列表Presenter
 */
public class UserListPresenter extends LifecycleAwarePresenter<RosterListPresenter> implements UserListView {
    public UserListPresenter(RosterListPresenter presenter) {
        super(presenter);
    }

    public void onUsersLoaded(List<User> userList) {
        presenter.setRoster(userList);
    }

    public void showRemindResult(int position, boolean status) {
        presenter.setStatus(position, status);
    }

    @Override
    public void showUsers() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                ArrayList<User> users = UserUtil.getNormalUserInfoFromDB();
                onUsersLoaded(users);
            }
        });
    }

    @Override
    public void updateRemind(final int position, final User user, final boolean remind) {
        final ChatServiceApi api = presenter.getService();
        // Without a service the row is told false at once, on the calling thread, and nothing is
        // scheduled.
        if (api == null) {
            showRemindResult(position, false);
        } else {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    boolean b = api.setMessageMuted(user.getServerInfo().getServerId(), "*", remind);
                    // Only when the server call returns true do the MessageRemindManager entry and
                    // the stored user setting change, added for true and removed for false.
                    if (b) {
                        if (remind)
                            MessageRemindManager.getInstance().addUserReminder(user.getServerInfo().getServerId());
                        else
                            MessageRemindManager.getInstance().removeUserReminder(user.getServerInfo().getServerId());
                        UserUtil.updateRemind(user.getServerInfo().getServerUrl(), user.getServerInfo().getP5222(), remind);
                    }
                    // position passes through unchanged, so setStatus can update the row that
                    // asked.
                    showRemindResult(position, b);
                }
            });
        }
    }
}

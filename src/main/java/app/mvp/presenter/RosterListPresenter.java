/*
 * Joins a member admin screen (MemberAdminView) with a UserListView model from
 * app.presenter.UserListPresenter, not the class of that name in this package. loadRoster asks the
 * model to show users, and setRoster puts a user list on the view. updateUser passes a code, a
 * user and a flag to the model's updateRemind. View calls are skipped, and getService returns
 * null, when no view is attached.
 */
package app.mvp.presenter;

import app.view.UserListView;
import app.chat.view.MemberAdminView;

import com.example.bean.User;
import com.example.mvp.base.BasePresenter;
import com.example.service.smack.ChatServiceApi;

import java.util.List;

public class RosterListPresenter extends BasePresenter<MemberAdminView, UserListView> {

    @Override
    public ChatServiceApi getService() {
        MemberAdminView view = getView();

        return view != null ? view.getService() : null;
    }

    @Override
    protected UserListView createModel() {
        return new app.presenter.UserListPresenter(this);
    }

    public void loadRoster() {
        model.showUsers();
    }

    public void setRoster(List<User> users) {
        MemberAdminView view = getView();

        if (view != null) {
            view.showGroupUsers(users);
        }
    }

    public void setStatus(int position, boolean awayMode) {
        MemberAdminView view = getView();

        if (view != null) {
            view.setItemSelected(position, awayMode);
        }
    }

    public void updateUser(int code, User user, boolean selected) {
        model.updateRemind(code, user, selected);
    }
}

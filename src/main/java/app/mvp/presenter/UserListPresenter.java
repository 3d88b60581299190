/*
 * Connects a member list screen (MemberListView) with a RefreshableView model from
 * UserInfoPresenter. reload asks the model to refresh, and showUsers puts a list on the view if
 * one is attached.
 */
package app.mvp.presenter;

import app.view.RefreshableView;
import app.presenter.UserInfoPresenter;
import app.chat.view.MemberListView;

import com.example.bean.User;
import com.example.mvp.base.BasePresenter;

import java.util.List;

public class UserListPresenter extends BasePresenter<MemberListView, RefreshableView> {

    @Override
    protected RefreshableView createModel() {
        // Builds the model that backs this presenter and hands it this presenter.
        return new UserInfoPresenter(this);
    }

    public void reload() {
        model.refreshView();
    }

    public void showUsers(List<User> users) {
        MemberListView view = getView();

        if (view != null) {
            view.showMembers(users);
        }
    }
}

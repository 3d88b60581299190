/*
 * Links a ServerMemberView to a ContactListPresenter2 model. The three no-argument actions map one
 * to one onto the model's dialog show, dismiss and confirm calls. The two flag setters and
 * updateUsers push their values to the view, each only when a view is attached.
 */
package app.mvp.presenter;

import app.presenter.ContactListPresenter2;
import app.server.view.ServerMemberView;
import app.view.DialogView;

import com.example.bean.User;
import com.example.mvp.base.BasePresenter;

import java.util.List;

/**
 * Settings tab presenter; the account list and the clear/reset actions come from the model.
 */
public class OfflineMessagePresenter extends BasePresenter<ServerMemberView, DialogView> {

    @Override
    protected DialogView createModel() {
        return new ContactListPresenter2(this);
    }

    public void loadOfflineMessages() {
        model.showDialog();
    }

    public void dismissDialog() {
        model.dismissDialog();
    }

    public void clearOffline() {
        model.confirmDialog();
    }

    public void setVisible(boolean visible) {
        // Each view call in this class is guarded the same way: when getView returns null, the
        // value is dropped and nothing is retried.
        ServerMemberView view = getView();
        if (view != null) {
            view.setEditing(visible);
        }
    }

    public void setSelected(boolean selected) {
        ServerMemberView view = getView();
        if (view != null) {
            view.setSubscribed(selected);
        }
    }

    /**
     * The list is passed on without a null or empty check, so the view receives whatever the
     * caller gave.
     */
    public void updateUsers(List<User> users) {
        ServerMemberView view = getView();
        if (view != null) {
            view.showServerMembers(users);
        }
    }
}

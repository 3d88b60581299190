/*
 * Couples a chat settings screen (ChatSettingsView) with a UserOperationView model created as
 * ServerPresenter. User actions go to the model: addUser, deleteUser and refresh call model
 * methods with matching names, blockUser calls updateUser, and sendFile calls uploadAvatar. The
 * boolean setters pass their flags to view setters whose names differ from their own, and they are
 * skipped when no view is attached; getService returns null in that case.
 */
package app.mvp.presenter;

import app.view.UserOperationView;
import app.presenter.ServerPresenter;
import app.chat.view.ChatSettingsView;

import com.example.bean.User;
import com.example.mvp.base.BasePresenter;
import com.example.service.smack.ChatServiceApi;

import java.io.File;

public class ContactPresenter extends BasePresenter<ChatSettingsView, UserOperationView> {

    @Override
    public ChatServiceApi getService() {
        ChatSettingsView view = getView();

        return view != null ? view.getChatService() : null;
    }

    public void addUser(User user) {
        model.addUser(user);
    }

    public void refresh() {
        model.refreshUsers();
    }

    @Override
    protected UserOperationView createModel() {
        return new ServerPresenter(this);
    }

    public void deleteUser(User user) {
        model.deleteUser(user);
    }

    public void blockUser(User user) {
        model.updateUser(user);
    }

    public void setMuted(boolean mute) {
        ChatSettingsView view = getView();

        if (view != null) {
            view.setAllowInvite(mute);
        }
    }

    public void setFilter(boolean deleteEnabled, boolean blocked) {
        ChatSettingsView view = getView();

        if (view != null) {
            // Both flags reach setMuteState in the order they arrive: deleteEnabled first, then
            // blocked.
            view.setMuteState(deleteEnabled, blocked);
        }
    }

    public void setVisible(boolean muted) {
        ChatSettingsView view = getView();

        if (view != null) {
            view.setMuted(muted);
        }
    }

    public void setEnabled(boolean adminTools) {
        ChatSettingsView view = getView();

        if (view != null) {
            view.showAdminTools(adminTools);
        }
    }

    public void sendFile(User user, File file) {
        model.uploadAvatar(user, file);
    }
}

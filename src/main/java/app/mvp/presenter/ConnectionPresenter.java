/*
 * Joins a switch screen (SwitchView) with a UserRemindView model from AutoClearPresenter. The view
 * supplies the chat service and receives the switch state, and setStarred forwards a user and a
 * flag to the model's setRemind.
 */
package app.mvp.presenter;

import app.view.UserRemindView;
import app.presenter.AutoClearPresenter;
import app.chat.view.SwitchView;

import com.example.bean.User;
import com.example.mvp.base.BasePresenter;
import com.example.service.smack.ChatServiceApi;

public class ConnectionPresenter extends BasePresenter<SwitchView, UserRemindView> {
    @Override
    public ChatServiceApi getService() {
        // Returns null when no view is attached, so the service is not available before a screen
        // attaches.
        return getView() != null ? getView().getService() : null;
    }

    @Override
    protected UserRemindView createModel() {
        return new AutoClearPresenter(this);
    }

    public void setSearchable(boolean visible) {
        SwitchView view = getView();

        if (view != null) {
            view.setSwitchEnabled(visible);
        }
    }

    public void setStarred(User user, boolean visible) {
        UserRemindView model = getModel();
        model.setRemind(user, visible);
    }
}

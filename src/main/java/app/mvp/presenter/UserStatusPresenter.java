package app.mvp.presenter;

import app.chat.view.NotifyView;
import app.presenter.LoginCheckPresenter;
import app.view.UserFieldView;

import com.example.bean.User;
import com.example.mvp.base.BasePresenter;

/**
 * Login password presenter; the change goes to the model, its result to the view.
 */
public class UserStatusPresenter extends BasePresenter<NotifyView, UserFieldView> {

    @Override
    protected UserFieldView createModel() {
        return new LoginCheckPresenter(this);
    }

    /**
     * The user and the new password go to the model; the outcome comes back later through
     * setOnline.
     */
    public void sendNotice(User user, String password) {
        model.setUserMemo(user, password);
    }

    /**
     * The result is dropped when no view is attached.
     */
    public void setOnline(boolean result) {
        NotifyView view = getView();
        if (view != null) {
            view.setNotifyEnabled(result);
        }
    }
}

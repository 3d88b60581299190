/*
 * Links a ProfileView to a UserPresenter model. Its own methods only touch the view, turning the
 * loading indicator on or off or showing a user's profile. Both do nothing when no view is
 * attached.
 */
package app.mvp.presenter;

import app.chat.view.ProfileView;
import app.presenter.UserPresenter;
import app.view.UserDetailView;

import com.example.bean.User;
import com.example.mvp.base.BasePresenter;

/**
 * Main-server user presenter; the user and the loading state go to the view.
 */
public class UserDetailPresenter extends BasePresenter<ProfileView, UserDetailView> {

    @Override
    protected UserDetailView createModel() {
        return new UserPresenter(this);
    }

    /**
     * No loading state is tracked here; each flag goes straight to the view, so callers must send
     * the closing false themselves.
     */
    public void setLoading(boolean loading) {
        ProfileView view = getView();
        if (view != null) {
            view.showLoading(loading);
        }
    }

    public void showUserInfo(User user) {
        ProfileView view = getView();
        if (view != null) {
            view.showProfile(user);
        }
    }
}

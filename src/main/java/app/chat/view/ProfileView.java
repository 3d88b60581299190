package app.chat.view;

import com.example.bean.User;
import com.example.mvp.base.MvpView;

/**
 * Screen contract for showing one user's profile, with a progress indicator shown while it loads.
 */
public interface ProfileView extends MvpView {

    /**
     * Display the user's profile.
     *
     * @param user user to display
     */
    void showProfile(User user);

    /**
     * Show or hide a progress indicator.
     *
     * @param active flag to indicate whether to show or hide a progress indicator
     */
    void showLoading(boolean active);

}

/*
 * Shows a user list, reports a Smack XMPPError against one user, and ends the loading state.
 */
package app.chat.view;

import com.example.bean.User;
import com.example.mvp.base.MvpView;

import java.util.List;

import org.jivesoftware.smack.packet.XMPPError;

public interface ErrorView extends MvpView {
    void finishLoading();

    void showUserError(User user, XMPPError error);

    void showUsers(List<User> userList);
}

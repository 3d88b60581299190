/*
 * Connects an error screen (ErrorView) with an ErrorUserView model built by ErrorUserPresenter.
 * logout, startChat and removeUser send work to the model through showErrorUsers, retryUser and
 * removeUser. onError, onCompleted and onUsers carry results back to the view. Each view call is
 * dropped while getView returns null, so a result that arrives with no screen attached is lost.
 */
package app.mvp.presenter;

import app.view.ErrorUserView;
import app.presenter.ErrorUserPresenter;
import app.chat.view.ErrorView;

import com.example.bean.User;
import com.example.mvp.base.BasePresenter;
import com.example.service.smack.ChatServiceApi;

import java.util.List;

import org.jivesoftware.smack.packet.XMPPError;

public class ErrorHandlingPresenter extends BasePresenter<ErrorView, ErrorUserView> {

        @Override
        public ChatServiceApi getService() {
            ErrorView view = getView();

            return view != null ? view.getService() : null;
        }

        @Override
        protected ErrorUserView createModel() {
            return new ErrorUserPresenter(this);
        }

        public void logout() {
            model.showErrorUsers();
        }

        public void startChat(User user) {
            model.retryUser(user);
        }

        public void removeUser(User user) {
            model.removeUser(user);
        }

        public void onError(User user, XMPPError xmppError) {
            ErrorView view = getView();

            if (view != null) {
                // Passes the Smack XMPPError together with the user it concerns, so the view can
                // show both at once.
                view.showUserError(user, xmppError);
            }
        }

        public void onCompleted() {
            ErrorView view = getView();

            if (view != null) {
                view.finishLoading();
            }
        }

        public void onUsers(List<User> users) {
            ErrorView view = getView();

            if (view != null) {
                view.showUsers(users);
            }
        }
}

/*
 * A presenter whose model is a ShareIntentPresenter built with this presenter; it passes intent
 * parsing and chat opening to the model and gives a user list to the view when one is attached.
 */
package app.mvp.presenter;

import android.content.Intent;

import app.chat.view.UserListView;
import app.presenter.ShareIntentPresenter;
import app.view.IntentChatView;

import com.example.bean.Chat;
import com.example.bean.User;
import com.example.mvp.base.BasePresenter;

import java.util.List;

/**
 * Share-target presenter; the shared content and the account list come from the model.
 */
public class ChatHistoryPresenter extends BasePresenter<UserListView, IntentChatView> {

    @Override
    protected IntentChatView createModel() {
        return new ShareIntentPresenter(this);
    }

    public Chat getChatFromIntent(Intent intent) {
        return model.parseChat(intent);
    }

    public void refreshChat() {
        model.openChat();
    }

    public void showUsers(List<User> users) {
        UserListView view = getView();
        // When no view is attached, the list is dropped.
        if (view != null) {
            view.showUserList(users);
        }
    }
}

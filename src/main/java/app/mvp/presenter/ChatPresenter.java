/*
 * Links a message screen (MessageView) with a ChatForwardView model built as
 * app.presenter.FileSharePresenter. sendMessage shows a chat and nickname on the view when one is
 * attached, and cancelChat hands the chat to the model's showChat.
 */
package app.mvp.presenter;

import app.view.ChatForwardView;
import app.presenter.FileSharePresenter;
import app.chat.view.MessageView;

import com.example.bean.Chat;
import com.example.mvp.base.BasePresenter;

public class ChatPresenter extends BasePresenter<MessageView, ChatForwardView> {

    @Override
    protected ChatForwardView createModel() {
        return new FileSharePresenter(this);
    }

    public void sendMessage(Chat chat, String nickname) {
        MessageView view = getView();

        if (view != null) {
            view.showChatMessage(chat, nickname);
        }
    }

    public void cancelChat(Chat chat) {
        model.showChat(chat);
    }
}

/*
 * Shows a title and the message content of one chat.
 */
package app.chat.view;

import com.example.bean.Chat;
import com.example.mvp.base.MvpView;

public interface MessageView extends MvpView {

    void showTitle(String title);

    void showChatMessage(Chat chat, String content);

}

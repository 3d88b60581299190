/*
 * Sets the online status switch, with MvpView's getService redeclared to return ChatServiceApi.
 */
package app.chat.view;

import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

public interface OptionsView extends MvpView {
    void setOnlineStatus(boolean status);

    @Override
    ChatServiceApi getService();
}

/*
 * Sets the notification on/off state, with MvpView's getService redeclared to return
 * ChatServiceApi.
 */
package app.chat.view;

import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

public interface NotifyView extends MvpView {
    void setNotifyEnabled(boolean notify);

    @Override
    ChatServiceApi getService();
}

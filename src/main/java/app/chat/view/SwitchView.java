/*
 * Sets one on/off switch, with MvpView's getService redeclared to return ChatServiceApi.
 */
package app.chat.view;

import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

public interface SwitchView extends MvpView {
    void setSwitchEnabled(boolean enabled);

    @Override
    ChatServiceApi getService();
}

/*
 * Sets whether a given user is an admin, with getService redeclared to return ChatServiceApi.
 */
package app.chat.view;

import com.example.bean.User;
import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

public interface UserActionView extends MvpView {
    void setUserAdmin(boolean admin, User userInfo);

    @Override
    ChatServiceApi getService();
}

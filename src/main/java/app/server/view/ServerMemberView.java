/*
 * Contract for a server member screen: it shows members, toggles the editing and subscription
 * states, and redeclares getService to return ChatServiceApi.
 */
package app.server.view;

import com.example.bean.User;
import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

import java.util.List;

public interface ServerMemberView extends MvpView {
    void showServerMembers(List<User> serverMembers);

    void setEditing(boolean editing);

    void setSubscribed(boolean subscribed);

    @Override
    ChatServiceApi getService();
}

/*
 * Contract for member admin: it marks list items as selected by position, shows group users, and
 * redeclares MvpView's getService to return ChatServiceApi.
 */
package app.chat.view;

import com.example.bean.User;
import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

import java.util.List;

public interface MemberAdminView extends MvpView {
    void setItemSelected(int position, boolean isSelected);

    @Override
    ChatServiceApi getService();

    void showGroupUsers(List<User> userList);
}

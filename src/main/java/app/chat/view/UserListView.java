/*
 * A single callback that displays a list of User beans.
 */
package app.chat.view;

import com.example.bean.User;
import com.example.mvp.base.MvpView;

import java.util.List;

public interface UserListView extends MvpView {

    void showUserList(List<User> userList);

}

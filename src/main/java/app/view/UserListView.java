package app.view;

import com.example.bean.User;
import com.example.mvp.base.Releasable;

/**
 * 用户列表接口
 */
public interface UserListView extends Releasable {
    /**
     * 查询用户列表
     */
    void showUsers();

    /**
     * 更新提醒
     */
    void updateRemind(int position, User user, boolean remind);
}

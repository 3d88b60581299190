package app.view;

import com.example.bean.User;
import com.example.mvp.base.Releasable;

/**
 * 异常状态用户列表接口
 */
public interface ErrorUserView extends Releasable {
    /**
     * 删除用户
     */
    void removeUser(User user);

    /**
     * 获取异常状态用户列表
     */
    void showErrorUsers();

    /**
     * 重试用户
     */
    void retryUser(User user);
}

package app.view;

import com.example.bean.User;
import com.example.mvp.base.Releasable;

/**
 * 用户详情接口
 */
public interface UserDetailView extends Releasable {
    /**
     * 显示用户信息
     */
    void showUserDetail(User user);

    /**
     * 退出
     */
    void finish();
}

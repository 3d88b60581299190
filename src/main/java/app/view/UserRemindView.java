package app.view;

import com.example.bean.User;
import com.example.mvp.base.Releasable;

/**
 * 用户提醒接口
 */
public interface UserRemindView extends Releasable {

    /**
     * 设置提醒状态
     */
    void setRemind(User user, boolean remind);
}

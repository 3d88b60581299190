package app.view;

import com.example.bean.User;
import com.example.mvp.base.Releasable;

/**
 * 用户资料接口
 */
public interface UserFieldView extends Releasable {
    /**
     * 设置用户备注信息
     */
    void setUserMemo(User user, String memo);
}

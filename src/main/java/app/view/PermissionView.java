package app.view;

import com.example.bean.User;
import com.example.mvp.base.Releasable;

/**
 * 备注检查接口
 */
public interface PermissionView extends Releasable {
    /**
     * 检查用户备注
     */
    boolean checkRemark(User user, String remark);
}

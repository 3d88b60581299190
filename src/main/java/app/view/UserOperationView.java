package app.view;

import com.example.bean.User;
import com.example.mvp.base.Releasable;

import java.io.File;

/**
 * 人员操作接口
 */
public interface UserOperationView extends Releasable {
    /**
     * 添加人员
     *
     * @param user 人员对象
     */
    void addUser(User user);

    /**
     * 删除人员
     *
     * @param user 人员对象
     */
    void deleteUser(User user);

    /**
     * 修改人员
     *
     * @param user 人员对象
     */
    void updateUser(User user);

    /**
     * 刷新列表
     */
    void refreshUsers();

    /**
     * 上传头像
     */
    void uploadAvatar(User user, File file);
}

package app.view;

import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.mvp.base.Releasable;

/**
 * 备注设置接口
 */
public interface RoomMemberView extends Releasable {
    /**
     * 设置备注
     */
    void setUserRemark(User user, String remark);

    /**
     * 设置群名称
     */
    void setRoomName(Room room, String group);

    /**
     * 设置备注
     */
    void setRosterRemark(Roster roster, String remark);

    /**
     * 显示备注结果
     */
    void showRemarkResult(String jid, String remark);
}

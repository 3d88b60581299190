package app.view;

import com.example.bean.Room;
import com.example.mvp.base.Releasable;

/**
 * 群详情接口
 */
public interface RoomDetailView extends Releasable {
    /**
     * 显示群信息
     */
    void showRoomInfo(String owner, String keyword, int printIndex);

    /**
     * 添加群
     */
    void addRoom(Room room);

    /**
     * 删除群
     */
    void removeRoom(Room room);

    /**
     * 更新群
     */
    void updateRoom(Room room);

    /**
     * 显示成员
     */
    void showMembers(String jid, String name);

    /**
     * 显示群详情
     */
    void showRoomDetail(Room filter);

    /**
     * 重命名群
     */
    void renameRoom(Room room, String query);

    /**
     * 群免打扰
     */
    void setRoomMute(Room mRoom, boolean b);
}

package app.view;

import com.example.bean.Room;
import com.example.mvp.base.Releasable;

/**
 * 群信息接口
 */
public interface RoomInfoView extends Releasable {
    /**
     * 更新Room信息
     */
    void updateRoomInfo(Room room);
}

package app.view;

import com.example.mvp.base.Releasable;

/**
 * 群列表接口
 */
public interface RoomView extends Releasable {
    /**
     * 刷新群列表
     */
    void refreshRoom();
}

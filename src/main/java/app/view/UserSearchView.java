package app.view;

import com.example.bean.Roster;
import com.example.mvp.base.Releasable;

import java.util.List;

/**
 * 联系人搜索接口
 */
public interface UserSearchView extends Releasable {
    /**
     * 显示联系人列表
     */
    void showRosters(List<Roster> rosters, String keyword);

    /**
     * 根据状态显示联系人列表
     */
    void showRostersByState(List<Roster> rosters, int state, String keyword);
}

package app.view;

import com.example.bean.Roster;
import com.example.mvp.base.Releasable;

/**
 * 联系人接口
 */
public interface RosterView extends Releasable {
    /**
     * 删除联系人
     */
    void deleteRoster(Roster roster);

    /**
     * 设置星标状态
     */
    void setRosterStar(Roster mRoster, boolean star);

    /**
     * 设置屏蔽状态
     */
    void setRosterBlack(Roster roster, boolean b);

    /**
     * Sets roster mute.
     */
    void setRosterMute(Roster roster, boolean b);
}

package app.view;

import com.example.mvp.base.Releasable;

/**
 * 联系人接口
 */
public interface RosterDeleteView extends Releasable {
    /**
     * 显示联系人名称
     */
    void showRosterName(String user);

    /**
     * 隐藏加载
     */
    void hideRosterLoading();
}

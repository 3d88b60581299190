package app.view;

import com.example.mvp.base.Releasable;

/**
 * 可刷新View接口
 */
public interface RefreshableView extends Releasable {
    /**
     * 刷新View
     */
    void refreshView();
}

package app.view;

import com.example.mvp.base.Releasable;

/**
 * 标题接口
 */
public interface TitleView extends Releasable {
    /**
     * 显示标题
     */
    void showTitle(String title);
}

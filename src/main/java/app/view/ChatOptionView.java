package app.view;

import com.example.mvp.base.Releasable;

/**
 * 聊天设置接口
 */
public interface ChatOptionView extends Releasable {
    /**
     * 重新加载
     */
    void reload();

    /**
     * 隐藏设置
     */
    void hideOptions();

    /**
     * 显示设置
     */
    void showOptions();
}

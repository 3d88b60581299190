package app.view;

import com.example.bean.Chat;
import com.example.mvp.base.Releasable;

/**
 * 转发聊天接口
 */
public interface ChatForwardView extends Releasable {
    /**
     * 显示聊天
     */
    void showChat(Chat chat);
}

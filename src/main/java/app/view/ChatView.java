package app.view;

import com.example.bean.Chat;
import com.example.mvp.base.Releasable;

/**
 * 聊天接口
 */
public interface ChatView extends Releasable {
    /**
     * 连接
     */
    void onConnected();

    /**
     * 消息发送结果
     */
    void onMessageSent(boolean result, String id, int code, String message);

    /**
     * 群加入
     */
    void onRoomJoined(boolean result, String jid, int code);

    /**
     * 状态改变
     */
    void onStateChanged(String id, int state);

    /**
     * 清空聊天
     */
    void clearChat();

    /**
     * 添加聊天
     */
    void appendChat(Chat chat);

    /**
     * 移除聊天
     */
    void removeChat(String id);

    /**
     * 更新聊天
     */
    void updateChat(Chat chat);

    /**
     * 滚动到尾部
     */
    void scrollToBottom();
}

package app.view;

import android.content.Intent;

import com.example.bean.Chat;
import com.example.mvp.base.Releasable;

/**
 * 从Intent打开聊天的接口
 */
public interface IntentChatView extends Releasable {
    /**
     * 从Intent解析聊天
     */
    Chat parseChat(Intent intent);

    /**
     * 打开聊天
     */
    void openChat();
}

package app.view;

import com.example.mvp.base.Releasable;

/**
 * 聊天列表接口
 */
public interface ChatListView extends Releasable {
    /**
     * 清除全部
     */
    void clearAll();

    /**
     * 删除指定联系人的聊天记录
     */
    void deleteChats(String jid);
}

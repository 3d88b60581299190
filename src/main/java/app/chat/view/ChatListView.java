/*
 * Contract for a chat list screen: the caller pushes chats, services, errors and an empty flag in,
 * and reads back the unread count, the connection state, and the chat's name and id.
 */
package app.chat.view;

import com.example.bean.Chat;
import com.example.bean.ValueAddedService;
import com.example.mvp.base.MvpView;

import java.util.List;

public interface ChatListView extends MvpView {
    /**
     * Takes chats and users as separate lists, together with which tab is selected.
     */
    void showChatLists(List<Chat> chats, List<Chat> users, boolean isTab2Selected);

    void setEmpty(boolean flag);

    void showChats(List<Chat> chatList);

    void showServices(ValueAddedService.FileVAS file, ValueAddedService.VoipVAS voice);

    int getUnreadCount();

    boolean isConnected();

    String getChatName();

    void showError(String error);

    void showRecentChats(List<Chat> recentChat);

    String getChatId();
}

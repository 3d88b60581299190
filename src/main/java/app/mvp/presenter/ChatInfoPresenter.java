/*
 * Sits between a chat list screen (ChatListView) and a ChatView model built by
 * app.presenter.ChatPresenter. openChat, setPresence, pinChat and the other model calls pass their
 * arguments unchanged to the model, reached either through the model field or through getModel().
 * The show and set methods hand data to the view. When getView returns null, the view calls are
 * skipped and the getters fall back to null, 0 or false.
 */
package app.mvp.presenter;

import app.view.ChatView;
import app.chat.view.ChatListView;

import com.example.bean.Chat;
import com.example.bean.ValueAddedService;
import com.example.mvp.base.BasePresenter;
import com.example.mvp.base.Releasable;

import java.util.List;

public class ChatInfoPresenter extends BasePresenter<ChatListView, ChatView> {

    public void sendNotification(boolean status, String name, int progress, String color) {
        model.onMessageSent(status, name, progress, color);
    }

    public void setServices(ValueAddedService.FileVAS fileVas, ValueAddedService.VoipVAS voipVas) {
        ChatListView view = getView();

        if (view != null) {
            view.showServices(fileVas, voipVas);
        }
    }

    public void showChats(List<Chat> chats) {
        ChatListView view = getView();

        if (view != null) {
            view.showRecentChats(chats);
        }
    }

    public void openChat(Chat model) {
        this.model.appendChat(model);
    }

    public String getNickname() {
        ChatListView view = getView();

        // getNickname returns the view's getChatId value and getAvatarUrl returns its getChatName
        // value; both give null when no view is attached.
        return view != null ? view.getChatId() : null;
    }

    public String getAvatarUrl() {
        ChatListView view = getView();

        return view != null ? view.getChatName() : null;
    }

    public int getUnreadCount() {
        ChatListView view = getView();

        // Without a view the unread count reads as 0, which a caller cannot tell apart from a real
        // count of zero.
        return view != null ? view.getUnreadCount() : 0;
    }

    @Override
    protected ChatView createModel() {
        return new app.presenter.ChatPresenter(this);
    }

    public boolean isConnected() {
        ChatListView view = getView();

        // The && short-circuits, so isConnected answers false when no view is attached instead of
        // dereferencing null.
        return view != null && view.isConnected();
    }

    public void clearHistory() {
        model.onConnected();
    }

    public void reloadHistory() {
        model.scrollToBottom();
    }

    public void setPresence(boolean available, String newShowStatus, int priority) {
        model.onRoomJoined(available, newShowStatus, priority);
    }

    public void search(String db) {
        getModel().removeChat(db);
    }

    public void appendChats(List<Chat> list) {
        ChatListView view = getView();

        if (view != null) {
            view.showChats(list);
        }
    }

    public void mergeChats(List<Chat> recentChats, List<Chat> interestingChats, boolean hideSystemMessages) {
        ChatListView view = getView();

        if (view != null) {
            view.showChatLists(recentChats, interestingChats, hideSystemMessages);
        }
    }

    public void start() {
        // start is the only call here that checks the model for null before using it; clearChat
        // runs only when a model exists, while the other model calls assume createModel produced
        // one.
        Releasable releasable = model;
        if (releasable != null) {
            ((ChatView) releasable).clearChat();
        }
    }

    public void setTyping(boolean typing) {
        ChatListView view = getView();

        if (view != null) {
            view.setEmpty(typing);
        }
    }

    public void showTitle(String unreadCount) {
        ChatListView view = getView();

        if (view != null) {
            view.showError(unreadCount);
        }
    }

    public void saveDraft(String type, int active) {
        getModel().onStateChanged(type, active);
    }

    public void pinChat(Chat chat1) {
        model.updateChat(chat1);
    }
}

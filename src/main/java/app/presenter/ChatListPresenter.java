/*
 * Runs chat-list clearing and per-contact chat deletion as tasks on SyimApp.executeAsync, then
 * tells the wrapped MessageListPresenter to redraw: refreshList after a clear, reset after a
 * deletion.
 */
package app.presenter;

import app.mvp.presenter.MessageListPresenter;
import app.view.ChatListView;
import com.example.adapter.Refreshable;
import com.example.app.SyimApp;
import com.example.bean.Utils.ChatUtil;
import com.example.mvp.base.LifecycleAwarePresenter;

/**
 * 聊天列表Presenter
 */
public class ChatListPresenter extends LifecycleAwarePresenter<MessageListPresenter> implements ChatListView {
    public ChatListPresenter(MessageListPresenter presenter) {
        super(presenter);
    }

    public void onChatsCleared() {
        presenter.refreshList();
    }

    public void onRosterDeleted() {
        presenter.reset();
    }

    @Override
    public void clearAll() {
        // The adapter is read before the task is scheduled; with no adapter, nothing is refreshed
        // and the list is never told.
        final Refreshable adapter = presenter.getAdapter();
        if (adapter == null)
            return;
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                adapter.refresh();
                onChatsCleared();
            }
        });
    }

    @Override
    public void deleteChats(final String jid) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // The rows are deleted first, so reset sees the list without this contact's chats.
                ChatUtil.deleteChatsByRoster(jid);
                onRosterDeleted();
            }
        });
    }
}

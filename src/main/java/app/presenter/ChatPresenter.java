/*
 * Backs a chat screen. It loads the conversation's stored messages in pages of ten, newest page
 * first, and tracks the ids of the oldest and newest loaded messages. It also forwards stickynote,
 * title, admin and service lookups to the wrapped presenter. Paging work runs on a private
 * single-thread executor, so the tasks that change currentPage, firstChatId and lastChatId run one
 * at a time. Other work goes through SyimApp.executeAsync. scrollToBottom sets the page count and
 * ids that onConnected and clearChat then rely on. After release, paging requests are only logged.
 */
package app.presenter;

import android.text.TextUtils;

import com.example.app.SyimApp;
import com.example.bean.Chat;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.RoomUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.VASUtil;
import com.example.bean.ValueAddedService;
import com.example.mvp.base.LifecycleAwarePresenter;

import app.chat.xmpp.XmppService;
import app.mvp.presenter.ChatInfoPresenter;
import app.view.ChatView;
import log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 聊天界面
 */
public class ChatPresenter extends LifecycleAwarePresenter<ChatInfoPresenter> implements ChatView {
    /**
     * Single worker with a queue of 50 waiting tasks. It is created in the constructor and set to
     * null by release.
     */
    private ExecutorService queryExecutor;

    /**
     * Pages run from 1 (oldest) to pageCount (newest), and currentPage is the oldest page loaded
     * so far. Example: 23 messages give pageCount 3 and lastPageSize 3, so pages 3 and 2 hold ten
     * rows each and page 1 holds three.
     */
    private int currentPage;
    private int pageCount;
    private int lastPageSize;

    // 首条聊天记录ID
    private int firstChatId = 0;
    // 末条聊天记录ID
    private int lastChatId = 0;

    /**
     * Conversation id, cached by getJid.
     */
    private String jid;

    public ChatPresenter(ChatInfoPresenter presenter) {
        super(presenter);
        queryExecutor = createQueryExecutor();
    }

    // 把当前会话的未读消息全部标记为已读
    private void updateReadStatus() {
        // Counting first means the bulk update is written only when something is unread. This runs
        // through SyimApp.executeAsync, not the query executor.
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                final int unreadMessageCount = ChatUtil.getUnReadMessageCount(getJid());
                if (unreadMessageCount > 0) {
                    ChatUtil.updateChatAllToRead(getJid());
                }
            }
        });
    }


    private ExecutorService createQueryExecutor() {
        // One thread, no keep-alive. With AbortPolicy, a task that arrives while one runs and 50
        // already wait is rejected with RejectedExecutionException, thrown back to the caller of
        // runQuery.
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(50), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    private void runQuery(Runnable r) {
        // After release the field is null, so a late paging request is logged and dropped.
        if (queryExecutor == null || queryExecutor.isShutdown()) {
            Logger2.error("ChatActModel", "界面关闭，线程池已经释放，不能再执行新的查询任务");
        } else {
            queryExecutor.execute(r);
        }
    }

    private String getJid() {
        // The first non-null value from getAvatarUrl is kept. If that call returns null, the
        // lookup is repeated on the next call.
        if (jid == null) {
            jid = presenter.getAvatarUrl();
        }
        return jid;
    }


    // 查询最新的聊天记录
    private List<Chat> loadNewChats() {
        List<Chat> chats = ChatUtil.getNewChats(getJid(), lastChatId);
        // lastChatId moves to the id of the last row returned, so the next call fetches only later
        // rows. On null or an empty list it stays where it was.
        if (chats != null && !chats.isEmpty()) {
            lastChatId = chats.get(chats.size() - 1).get_id();
        }
        return chats;
    }


    @Override
    public void onConnected() {
        // pageCount 0 means there is no history, and currentPage 1 means the oldest page is
        // already shown. Both cases pass null to appendChats.
        if (0 == pageCount || 1 == currentPage) {
            // 首屏没有历史聊天记录的情况
            showPreviousChats(null);
        } else {
            runQuery(new Runnable() {
                @Override
                public void run() {
                    // The decrement happens inside the task so it is serialised with the other
                    // paging queries. Continuing the 23-message example: going from page 3 to 2
                    // loads ten rows, and going from 2 to 1 loads the lastPageSize of 3. With 20
                    // messages lastPageSize is 0, so page 1 stays at ten.
                    currentPage--;
                    int pageSize = 10;
                    if (currentPage == 1 && lastPageSize != 0) {
                        pageSize = lastPageSize;
                    }
                    List<Chat> chats = ChatUtil.getPreviousPageChats(getJid(), firstChatId, pageSize);
                    if (!chats.isEmpty()) {
                        // firstChatId moves back to the oldest row just loaded, so the next page
                        // continues before it. An empty result keeps the old boundary.
                        firstChatId = chats.get(0).get_id();
                    }
                    showPreviousChats(chats);
                }
            });
        }
    }

    @Override
    public void onMessageSent(final boolean isGroup, final String jid, final int port, final String stikynot) {
        // Nothing happens when jid is empty or port is 0.
        if (!TextUtils.isEmpty(jid) && port != 0) {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    if (isGroup) {
                        RoomUtil.setStikynot(jid, port, stikynot);
                    } else {
                        RosterUtil.setStikynot(jid, port, stikynot);
                    }
                    // The chat is marked read after the stickynote is written. updateReadStatus
                    // posts one more async task.
                    updateReadStatus();
                }
            });
        }
    }


    @Override
    public void onRoomJoined(final boolean isGroup, final String jid, final int port) {
        // Invalid ids clear the title right away on the calling thread.
        if (TextUtils.isEmpty(jid) || port == 0) {
            presenter.showTitle(null);
            return;
        }
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // A missing room or roster row also gives a null title.
                if (isGroup) {
                    Room room = RoomUtil.getRoom(jid, port);
                    if (room != null) {
                        presenter.showTitle(room.getStikynot());
                    } else {
                        presenter.showTitle(null);
                    }
                } else {
                    Roster roster = RosterUtil.getRoster(jid, port);
                    if (roster != null) {
                        presenter.showTitle(roster.getStikynot());
                    } else {
                        presenter.showTitle(null);
                    }
                }
            }
        });

    }

    @Override
    public void onStateChanged(final String jid, final int subServerId) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Any exception here, including a null admin row or a missing activity or chat
                // service, ends in setTyping(false).
                try {
                    Roster subServerAdmin = RosterUtil.getSubServerAdmin(jid, subServerId);
                    presenter.setTyping(presenter.getActivity().getChatService().isRoomAdmin(subServerAdmin.getServerId(), subServerAdmin.getJid()));
                } catch (Exception e) {
                    presenter.setTyping(false);
                }
            }
        });

    }


    public void showChats(List<Chat> chats) {
        presenter.showChats(chats);
    }

    @Override
    public void clearChat() {
        runQuery(new Runnable() {
            @Override
            public void run() {
                // The range is read with the current lastChatId before loadNewChats moves it. The
                // new list therefore starts past the boundary this query used.
                List<Chat> chats = ChatUtil.getRangeChats(getJid(), lastChatId, firstChatId);
                String alias = presenter.getNickname();
                // isGroup is true when there is no nickname, or when no row is found for the
                // nickname and getUnreadCount. The lookup is a room when isConnected is true and a
                // roster otherwise.
                boolean isGroup = alias == null || (presenter.isConnected()
                        ? RoomUtil.getRoom(alias, presenter.getUnreadCount()) == null
                        : RosterUtil.getRoster(alias, presenter.getUnreadCount()) == null);
                List<Chat> list = loadNewChats();
                showRangeChats(chats, list, isGroup);
                updateReadStatus();
            }
        });
    }

    @Override
    public void appendChat(final Chat chat) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // this account's row of the message, with its files
                ChatUtil.deleteChatByPackageId(chat);
            }
        });
    }


    @Override
    public void removeChat(final String jid) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                ValueAddedService.FileVAS file = (ValueAddedService.FileVAS) VASUtil.getVas(jid, "C02");
                ValueAddedService.VoipVAS voip = (ValueAddedService.VoipVAS) VASUtil.getVas(jid, "C03");
                presenter.setServices(file, voip);
            }
        });
    }

    @Override
    public void release() {
        super.release();
        // Pending queries are discarded, not run; a second release finds nothing to stop.
        if (queryExecutor == null) {
            return;
        }
        // shutdownNow interrupts the running query and returns the queued ones; only their count
        // is logged.
        List<Runnable> tasks = queryExecutor.shutdownNow();
        Logger2.error("ChatActModel", "界面关闭时还有" + (tasks == null ? 0 : tasks.size()) + "个查询任务没有完成,忽略掉");
        // With the field null, runQuery logs and drops any later request.
        queryExecutor = null;
    }

    @Override
    public void updateChat(final Chat chat) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // the receiver is told first (control/cancel); the session then marks the row revoked
                XmppService session = getService() == null ? null : getService().getChatSession(chat.getServerId());
                if (session != null) {
                    session.revokeMessage(chat);
                }
            }
        });

    }

    // 把上一页的聊天记录交给界面显示
    public void showPreviousChats(List<Chat> chats) {
        presenter.appendChats(chats);
    }

    public void showRangeChats(List<Chat> chats, List<Chat> newChats, boolean isGroup) {
        presenter.mergeChats(chats, newChats, isGroup);
    }

    @Override
    public void scrollToBottom() {
        runQuery(new Runnable() {
            @Override
            public void run() {
                int chatCount = ChatUtil.getChatCountByJidAndPort(getJid(), -1);
                lastChatId = ChatUtil.getChatMaxIdByJidAndPort(getJid());
                // pageCount is chatCount divided by 10, rounded up, and lastPageSize is the
                // remainder. For example, 23 gives 3 and 3, 20 gives 2 and 0, and 0 gives 0 and 0.
                pageCount = chatCount % 10 != 0 ? chatCount / 10 + 1 : chatCount / 10;
                lastPageSize = chatCount % 10;
                // With no messages an empty list, not null, is shown, and the ids are left
                // unchanged.
                if (pageCount == 0) {
                    List<Chat> chats = new ArrayList<>();
                    showChats(chats);
                } else {
                    // Starting at the newest page lets onConnected walk back down to page 1.
                    currentPage = pageCount;
                    List<Chat> chats = ChatUtil.getInitializedChats(getJid(), lastChatId, 10);
                    // The oldest loaded chat sets firstChatId (rows deleted meanwhile may leave none).
                    if (!chats.isEmpty()) {
                        firstChatId = chats.get(0).get_id();
                    }
                    showChats(chats);
                }
                // Runs on both branches, after the list has been handed to the view.
                updateReadStatus();
            }
        });

    }
}

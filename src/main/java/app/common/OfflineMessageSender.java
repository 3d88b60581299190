package app.common;

import com.example.bean.Chat;
import com.example.bean.OfflineFileMessageContent;
import com.example.bean.WebPageInfo;

import app.chat.xmpp.XmppService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the messages the chat service could not send because the server's session was not logged
 * in, and sends them through the session once it has logged in again.
 */
public class OfflineMessageSender {
    private static final OfflineMessageSender instance = new OfflineMessageSender();

    /**
     * Each queued message is a lambda holding the arguments as they were passed. It is replayed
     * against the session given to sendQueued.
     */
    private interface PendingMessage {
        void send(XmppService session);
    }

    /** Queued messages by server id, in the order they were queued. */
    private final Map<String, List<PendingMessage>> pending = new HashMap<>();

    public static OfflineMessageSender getInstance() {
        return instance;
    }

    public void queueMessage(String serverId, String target, String body, boolean isGroup, Chat chat) {
        queue(serverId, session -> session.sendMessage(target, body, isGroup, chat));
    }

    public void queueTextMessage(String serverId, String target, String body, boolean isGroup, Chat chat) {
        queue(serverId, session -> session.sendTextMessage(target, body, isGroup, chat));
    }

    public void queueVoiceMessage(String serverId, String target, int duration, String path, boolean isGroup, Chat chat) {
        queue(serverId, session -> session.sendVoiceMessage(target, duration, path, isGroup, chat));
    }

    public void queueFileMessage(String serverId, String target, OfflineFileMessageContent content, String path, String fileName, boolean isGroup, Chat chat) {
        queue(serverId, session -> session.sendFileMessage(target, content, path, fileName, isGroup, chat));
    }

    public void queueWebPageMessage(String serverId, String target, WebPageInfo info, boolean isGroup, Chat chat) {
        queue(serverId, session -> session.sendWebPageMessage(target, info, isGroup, chat));
    }

    /** Sends, in order, what was queued for the server; called once its session has logged in. */
    public void sendQueued(String serverId, XmppService session) {
        List<PendingMessage> messages;
        // The list is taken out under the lock and sent outside it, so a send never holds the
        // lock. Messages queued meanwhile start a new list and wait for the next sendQueued.
        synchronized (pending) {
            messages = pending.remove(serverId);
        }
        // Nothing queued for this server id, so nothing is sent.
        if (messages != null) {
            for (PendingMessage message : messages) {
                message.send(session);
            }
        }
    }

    private void queue(String serverId, PendingMessage message) {
        // HashMap is not thread-safe, so every access goes through the pending lock. Duplicates
        // are not collapsed: a message queued twice is sent twice.
        synchronized (pending) {
            List<PendingMessage> messages = pending.get(serverId);
            if (messages == null) {
                messages = new ArrayList<>();
                pending.put(serverId, messages);
            }
            messages.add(message);
        }
    }
}

/*
 * Chat service built on SmackServiceImpl's hooks. It creates a CloudChatConnection per user,
 * attaches the call listeners to the VAVManager, and publishes on one notifier whenever sessions
 * or users change, so screens that registered as observers refresh. It also keeps the server
 * chosen on the main screen and resolves the current user from it, falling back to other users.
 * Users read from the database are separate from the live session users.
 */
package com.shsy.syimpro.service;

import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.view.activity.impl.RemoteLoginActivity;
import com.example.service.smack.ChatServiceApi;
import com.example.service.smack.SmackServiceImpl;
import com.galrivex.vavbase.VAVManager;

import app.chat.xmpp.CloudChatConnection;
import app.chat.xmpp.XmppService;
import app.common.OfflineMessageSender;
import app.notify.UpdateNotifier;
import log.Logger2;

import java.util.List;
import java.util.Observer;

/**
 * The chat service the manifest declares: started by CoreServiceHelper and bound by the screens
 * through SmackServiceImpl.LocalBinder. Each server's session is a CloudChatConnection.
 */
public class SxtService extends SmackServiceImpl implements ImService {
    private static final String TAG = SxtService.class.getSimpleName();

    /** Tells the screens that the list of users, or the state of one of them, changed. */
    private final UpdateNotifier userListNotifier = new UpdateNotifier();
    /** The server the main screen shows; null means the default server. */
    private volatile String currentServerId;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    protected XmppService createSession(@NonNull ChatServiceApi factory, User user) {
        return new CloudChatConnection(factory, user);
    }

    @Override
    protected void startVoip() {
        // Registers the same two listeners that stopVoip removes; the pairs must stay matched so
        // no listener outlives the manager.
        VAVManager manager = getVavManager();
        manager.addOnCallStateListener(callStateListener);
        manager.addOnUserStateListener(userStateListener);
    }

    @Override
    protected void stopVoip() {
        VAVManager manager = getVavManager();
        manager.removeOnCallStateListener(callStateListener);
        manager.removeOnUserStateListener(userStateListener);
        // The manager is destroyed only after both listeners are detached.
        manager.onDestroy();
    }

    @Override
    protected void onSessionAdded(XmppService session) {
        // Queued offline messages for this server are sent as soon as its session exists, before
        // observers hear about it.
        OfflineMessageSender.getInstance().sendQueued(session.getCurrentUser().getServerInfo().getServerId(), session);
        userListNotifier.publish();
    }

    @Override
    protected void onSessionRemoved(XmppService session) {
        userListNotifier.publish();
    }

    @Override
    protected void onSessionsReloaded() {
        userListNotifier.publish();
    }

    @Override
    protected void onUserRemoved(String serverId) {
        // serverId must not be null. When the removed user is the one shown, the selection falls
        // back to the default server.
        if (serverId.equals(currentServerId)) {
            currentServerId = null;
        }
        userListNotifier.publish();
    }

    @Override
    protected void onUserDeleted(User user) {
        userListNotifier.publish();
    }

    @Override
    protected void onUserConflict(User user) {
        Logger2.error(TAG, "帐号在别处登录：" + user);
        userListNotifier.publish();
    }

    /** A login elsewhere took the account: the remote-login screen tells the user. */
    @Override
    protected void onUserConflictLogout(User user) {
        Intent intent = new Intent(this, RemoteLoginActivity.class);
        // A service has no activity task of its own, so the screen must start in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromType", 1);
        startActivity(intent);
    }

    @Override
    protected void onCleanup() {
        // Drops every observer, so screens must register again after cleanup.
        userListNotifier.deleteObservers();
    }

    @Override
    protected void onLogoutComplete() {
        currentServerId = null;
        userListNotifier.publish();
    }

    @Override
    public User getCurrentUser() {
        // Falls back step by step: the chosen server, then the default server, then the first
        // friend, else null. For example, with no selection and no default server, the first entry
        // of getFriends is returned.
        String serverId = currentServerId != null ? currentServerId : getDefaultServer();
        User user = serverId != null ? findUserByJid(serverId) : null;
        if (user == null) {
            List<User> users = getFriends();
            if (!users.isEmpty()) {
                user = users.get(0);
            }
        }
        return user;
    }

    @Override
    public void setCurrentServer(String serverId) {
        currentServerId = serverId;
        // Server-list screens are told through notifyServersUpdated, not through the user-list
        // notifier.
        notifyServersUpdated();
    }

    @Override
    public void addUserListObserver(Observer observer) {
        userListNotifier.addObserver(observer);
    }

    @Override
    public void removeUserListObserver(Observer observer) {
        userListNotifier.deleteObserver(observer);
    }

    @Override
    public List<User> getNormalUsers() {
        return UserUtil.getNormalUserInfoFromDB();
    }

    /** A push means something waits on a server: log in where that is allowed. */
    @Override
    public void onPushReceived() {
        loginIfAllowed();
    }

    /** Once the privacy terms are agreed, the stored users are loaded, as onCreate does when they already were. */
    @Override
    public void onPrivacyAgreed() {
        loadStoredUsers();
    }

    public double getTicketBalance() {
        // Exposes the inherited getBalance under this name.
        return getBalance();
    }
}

package com.galrivex;

import com.brivivel.android.lib.resources.shares.ShareType;
import com.galrivex.pcm.PcmBean;
import com.galrivex.pcm.ThumbBean;
import com.galrivex.pcm.ThumbGroup;

import java.util.List;

/**
 * What the private cloud (the file-sync client) asks of the chat app, per chat server: the
 * account to log in with, the contacts to share with, the unread cloud notices, and word of
 * comments and shares made in the cloud. The app's CloudAccountManager answers it.
 */
public interface CloudBridge {

    interface LoginCallback {
        void onLoginSuccess();

        void onLoginFailure();
    }

    interface ContactsCallback {
        void onLoaded(List<ThumbGroup> groups, List<ThumbBean> contacts);
    }

    /**
     * The contacts arrive through the callback rather than as a return value.
     */
    void loadContacts(String serverId, ContactsCallback callback);

    /**
     * The outcome is reported through onLoginSuccess or onLoginFailure.
     */
    void login(String serverId, LoginCallback listener);

    /**
     * Every method that takes a serverId answers for that one chat server only.
     */
    void onCommentAdded(String serverId, String username, String cid, String relativePath, String absolutePath);

    void onFileShared(String serverId, String username, String cid, ShareType shareType, String absolutePath);

    void onFileUnshared(String serverId, String username, String cid, ShareType shareType, String absolutePath);

    String getPassword(String serverId);

    String getUserName(String serverId);

    String getServerUrl(String serverId);

    boolean isInRosterOrMainServer(String serverId);

    List<PcmBean> getUnreadPcmBeans(String serverId);

    void forwardFile(String path);

    /**
     * Both icon methods return an int that the app supplies. The cloud side takes the value as
     * given.
     */
    int getFaceIconRes();

    int getKeyboardIconRes();
}

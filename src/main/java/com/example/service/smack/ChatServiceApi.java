package com.example.service.smack;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.annotation.StringRes;

import com.example.bean.Chat;
import com.example.bean.Commodity;
import com.example.bean.FileInfo;
import com.example.bean.OfflineFileMessageContent;
import com.example.bean.Order;
import com.example.bean.PayOrder;
import com.example.bean.PercentageOrder;
import com.example.bean.PreferentialCard;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.ServerDetails;
import com.example.bean.User;
import com.example.bean.WebPageInfo;
import com.example.syim.actions.ActionKeys;
import com.galrivex.vavbase.VAVManager;

import network.IndexCallback;
import network.MessageCallback;
import network.PageResult;
import network.RequestCallback;
import network.ResultCallback;
import app.chat.xmpp.XmppService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.wlf.filedownloader.file_download.base.SSLSocketFactoryProvider;

/**
 * 聊天服务对外API接口
 */
public interface ChatServiceApi {

    /**
     * Tag shared by implementations, taken once from ActionKeys when the interface is first
     * loaded.
     */
    public static final String LOGOUT_ACTION = ActionKeys.getCheckNetworkAction();

    public void showPendingWarning();
    boolean isReady();
    void restartLogin();
    void loadStoredUsers();
    void shutdown();
    void notifyServersUpdated();
    void startVerification();
    void checkUsersState();
    void stopHeartbeat();
    /**
     * Runs the task on the service's own thread rather than the caller's; use postToMainThread for
     * work that touches views.
     */
    void runOnServiceThread(final Runnable runnable);
    Handler getHandler();
    /**
     * Posts to the main thread, so callers coming from the service thread can update the UI
     * through it.
     */
    void postDelayedTask(final Runnable runnable);

    Context getContext();
    String getString(@StringRes int resId);
    String getString(@StringRes int resId, Object... formatArgs);

    boolean isNetworkAvailable();
    /** True while some session is logged in and syncing (isNetworkAvailable is also true with none). */
    boolean isSyncing();
    /** Shows the title on the screen in front. */
    void updateTitle(String title);
    /**
     * Observers added here stay registered until removed; pair each add with a remove to avoid
     * holding on to screens that are gone.
     */
    void addServerObserver(Observer observer);
    void removeServerObserver(Observer observer);
    public void addCountdownCallback(IndexCallback statusCallback);
    public void removeCountdownCallback(IndexCallback statusCallback);

    boolean hasAdmin();
    boolean isMallLoggedIn();
    boolean hasPartnerServer();
    boolean isPayPasswordSet();
    void setMallAutoLogin(boolean autoLogin);
    void applyLoginStateAll(boolean isEnable);

    /** Resets the client: every account, chat, roster and setting on this device is dropped. */
    public void clearAllData();
    /** Sends the account's presence: available, or unavailable. */
    boolean setOnlineStatus(String serverId, boolean online);

    /**
     * Adds the jid to the roster of the server's account and asks for its subscription (a friend
     * request); blocking, and throws when the request itself fails, so keep it off the main thread.
     */
    boolean addFriend(final String serverId, final String jid) throws Exception;
    public User getCurrentUser();
    void reconnectAll();
    void refreshMallBalance(RequestCallback callback);

    void requestAuthCode(final String serverUrl, final RequestCallback callback);
    void modifyPayPassword(final String id, final String urlInfo, final RequestCallback callback);

    /**
     * Money is passed as a double; values such as 0.1 are not held exactly, so callers should
     * round before display or comparison.
     */
    void payOrder(final String id, final String sessionId, final String targetId, final double money, final String moneyId, final String contentText, final RequestCallback callback);
    public void createPayment(final PayOrder payOrder, final MessageCallback callback);
    void submitApplication(final String sessionId, final String targetId, final String paymentId, final String appId, final String statusText, final String content, final String title, final String extraData, final RequestCallback callback);

    public void submitPreferentialOrder(final String id, final List<PreferentialCard> cards, final int quantity, final String receiverName, final String phone, final String provinceCode, final String cityCode, final String regionCode, final String address, final String remark, final String carrierCode, final String bankCode, final ResultCallback<String> callback);
    public void fetchOrders(final int status, final ResultCallback<PageResult<Order>> callback);
    public void fetchCommodities(final ResultCallback<List<Commodity>> callback);
    /**
     * Kept only for existing callers; fetchUserCards takes the store, goods and quantity the card
     * lookup depends on.
     */
    @Deprecated
    public void fetchInvitationCard(final ResultCallback<PreferentialCard> callback);
    public void fetchUserCard(final String storeId, final String goodsId, final int quantity, final ResultCallback<PreferentialCard> callback);
    public void fetchPercentageOrders(final ResultCallback<List<PercentageOrder>> callback);

    /**
     * Blocking call that throws on failure, unlike the callback-based queries around it.
     */
    /** A new registration (invitation) code from the server's HTTP port; "" when the server has no room for more accounts. */
    String getRegCode(final String serverId) throws Exception;
    void queryServerInfo(final String domain, final RequestCallback callback);
    void updateShopInfo(final String serverUrl, final String groupId, final RequestCallback callback);
    /** Asks the mall for an invoice of the order. */
    void openTicket(String orderId, String title, String taxNumber, double money, String email, String address, RequestCallback callback);
    void queryCenterInfo(final RequestCallback callback);

    XmppService getChatSession(String sessionId);
    /**
     * Ties a chat session to an id so getChatSession can return it later for that same id.
     */
    void showStorageWarning(XmppService session, String sessionId);
    void addConnectionObserver(final Observer observer);
    void removeConnectionObserver(final Observer observer);
    public Drawable getAvatar(final String fromUserId, final String toUserId, final int chatType, final AvatarMode mode);
    public boolean forwardMessage(final Chat chat, final XmppService targetSession);
    boolean deleteAccount(String sessionId);
    /** Deletes every chat record and the chat files on this device; the number of rows deleted. */
    int clearChats();
    int getRosterCount(String serverId);

    /**
     * Returns a String, unlike the boolean send methods below; packetId and isResend let a resend
     * reuse an earlier message's id.
     */
    String getFileDownloadUrl(final String sessionId, final String textContent, final boolean isRead, final boolean isResend, final Chat chat, final String packetId);
    public boolean sendImageMessage(final String sessionId, final String filePath, final String fileName, final boolean isAsync, final Chat chat);
    public boolean sendVoiceMessage(final String sessionId, final String filePath, final int duration, final String packetId, final boolean isAsync, final Chat chat);
    public boolean sendTextMessage(final String sessionId, final String thumbnailPath, final String videoUrl, final boolean isAsync, final Chat chat);
    public boolean sendWebPageMessage(final String sessionId, final String title, final WebPageInfo webPageInfo, final boolean isAsync, final Chat chat);
    boolean sendFileMessage(final String sessionId, final String fileName, final OfflineFileMessageContent offlineFileMessageContent, final String filePath, final String fileUrl, final boolean isAsync, final Chat chat);
    public void submitReport(final String chatId, final String filePath, final int isDownloading, final String videoUrl, final RequestCallback callback);
    public void exchangeCommodities(String callbackJson, List<Commodity> commodities, MessageCallback callback);
    /**
     * Sends an already built packet to the room as is, with no message object wrapped around it.
     */
    public boolean sendRawPacket(final String roomId, final Packet packet);

    /**
     * memberJids lists the users to add when the room is created; configFields holds room settings
     * keyed by field name.
     */
    public MultiUserChat createMultiUserChat(final String serverId, final String roomName, final String password, final HashMap<String, String> configFields, final String[] memberJids);
    XmppService findSessionByDeviceId(String roomId);
    void updateMessageStatus(final String roomJid);
    /** The jids of the server's cloud users (who may use its private cloud), as the server last told them. */
    ArrayList<String> getCloudUserJids(String serverId);
    public List<String> getRoomMembers(final String roomId, final String isEncrypted);

    public void syncRoster();
    void queryServerExpiry(String rosterJid, String notificationTitle, ResultCallback<String> callback);

    /**
     * Registration and login report failure through the returned XMPPError instead of throwing.
     */
    XMPPError register(User user, boolean isAdmin, String inviteCode);
    XMPPError registerWithPhone(User user, boolean notMuc, String newMember, String fromUid, String showMemberStatus);
    XMPPError login(User user);
    List<User> getFriends();
    User findUserByJid(String jid);
    XMPPError loginWithMode(User user, boolean block);

    void loginMall(String jid, String level, ResultCallback<Boolean> callback);
    void requestQrLogin(final String pid, final String payId, final String currency, final ResultCallback<String> roomName);

    /** Sets a new account password with the SMS code sent to the phone. */
    void resetPassword(String phone, String password, String code, ResultCallback<String> callback);

    /** Marks that the accounts were restored from a backup code. */
    void setAccountResumed(boolean resumed);

    /** The accounts stored on this device. */
    List<User> getLocalUsers();
    public void logRequest(final String roomJid, final String roomName, final String desc);
    public void bindServer(final String sessionId, final String memberId, final String memberName, final String type, final RequestCallback callback);

    List<String> getMemberJids(String roomName);
    public boolean updateRoomMembers(final String picLocal, final String creatorId, final List<String> picUrlAll, final List<String> list);
    public void setRoomAdmin(final String sessionId, final boolean files, final String admin, final RequestCallback callback);
    void saveMallLogin(String roomJid, String nickname);
    /** Removes the contact from the account's roster, with its chats and roster row here. */
    boolean deleteFriend(String serverId, String userName);
    boolean acceptFriendRequest(String jid, String nickname);
    boolean leaveRoom(String serverId, String roomJid);
    boolean modifyRoomSubject(final String roomJid, final String bankAccount, final String roomName);
    boolean updateRosterGroup(final String jid, final String nickname, final String groupName);
    public boolean setRoomMuted(final String serverId, final String roomJid, final boolean muted);
    /** Tells the contact (or the room) to delete the chats with this account; the caller deletes its own. */
    boolean clearChatHistory(String serverId, String jid, boolean isRoom);
    /** Clears the account's messages on the server and its chats on this device. */
    boolean clearServerMessages(String serverId);
    /** Turns the server's clear task (auto clear of chats) for the account on or off. */
    boolean setAutoClear(String serverId, boolean autoClear);
    boolean addRoomMembers(String from, String roomName, List<String> list);
    /** Adds members to the room (CreateOrAddedByRoomActivity's "add"): they become members and are invited. */
    boolean createRoom(String serverId, String roomJid, String password, String[] memberJids);
    public boolean sendInvitation(final String serverId, final String roomJid, final String[] memberJids, final String reason);
    /** Puts the contact on the account's block list (blacklist), or takes it off. */
    boolean setRosterBlocked(String serverId, String rosterJid, boolean blocked);
    public boolean updateRoomNickname(final String onlineJid, final String roomPassword, final String roomId);
    public boolean sendNotice(final String roomId, final String groupName, final String rosterNickname, final boolean needAuth);
    public boolean setMessageMuted(final String serverId, final String jid, final boolean muted);
    List<Roster> getRoomRosters(String selectedRoster, String isEncrypted);
    void setRosters(String localUser, List<Roster> roster);
    boolean userExists(User user, String remark);

    void queryPayState(String sessionId, int count, RequestCallback callback);
    ServerDetails getServerDetails(String serverName);
    ServerDetails getPartnerServer(String serverName);
    boolean isRoomAdmin(String roomJid, String rosterJid);

    List<RosterGroup> getRosterGroups(String roomId);
    /** Roster groups (tags) of a server's account; each returns false when the session or group is missing. */
    boolean addRostersToGroup(String serverId, String groupName, List<String> rosterJids);
    boolean removeRosterFromGroup(String serverId, String groupName, String rosterJid);
    boolean deleteRosterGroup(String serverId, String groupName);
    boolean renameRosterGroup(String serverId, String groupName, String newName);
    List<Roster> getGroupRosters(String serverId, String groupName);
    /** The contact's tags (roster groups), or every tag of the account when rosterJid is null; null without a session. */
    List<String> getRosterTags(String serverId, String rosterJid);
    /** Puts the contact into the added tags and takes it out of the removed ones. */
    boolean updateRosterTags(String serverId, String rosterJid, List<String> added, List<String> removed);
    /** Logs the account out and forgets it on this device (the server account stays). */
    boolean removeLocalAccount(String serverId);
    /** Whether the server's address and port answer (a connectivity check). */
    boolean checkServer(String serverId);
    boolean removeAccount(String roomJid);
    boolean joinRoom(String serverId, Room room);
    boolean setRosterRemark(final String serverId, final String rosterJid, final String remark);
    boolean isRoomListLoaded(String serverId);
    boolean isRoomMember(final String serverId, final String roomJid);
    boolean rejectFriendRequest(String serverId, String userJid);
    boolean destroyRoom(String serverId, String roomJid);
    /** Takes the members out of the room: the account itself leaves, others lose their membership. */
    boolean removeRoomMembers(String serverId, String roomJid, String[] memberJids, String reason);
    public boolean setRosterPermission(final String serverId, final String rosterJid, final int permission);
    /** Changes the login password of the server's account. */
    boolean changePassword(String serverId, String password);
    /** The account's own nickname on its server. */
    boolean setNickname(String serverId, String nickname);
    /** Renames the account's server (the name this device shows for it). */
    boolean renameServer(String serverId, String name);
    boolean addPendingServer(String roomJid);
    /** Makes the contacts (and the account, the server's admin) the server's cloud users; admin only. */
    boolean setCloudUsers(String serverId, List<String> jids);
    ArrayList<String> getRoomAdmins(String serverId, String roomJid);
    /** User names on the server that match the name; null when the account is not logged in. */
    ArrayList<String> searchUsers(String serverId, String name);
    /** Marks the server's account exited and deletes its data on this device. */
    boolean exitAccount(String serverId, String friendName);

    List<Roster> getRoomRosters(Room room);

    /** Told when the cloud files listed here change (CloudFileUtil). */
    void addCloudFileObserver(Observer observer);
    void removeCloudFileObserver(Observer observer);
    void addRosterObserver(Observer observer);
    void removeRosterObserver(Observer observer);
    void addChatObserver(Observer observer);
    public void addMessageObserver(final Observer observer);
    public void removeMessageObserver(final Observer observer);
    void removeChatObserver(Observer observer);
    List<User> getAllUsers();
    List<User> getNormalUsers();
    void resetAllSessions();
    void onPrivacyAgreed();
    void onPushReceived();
    /**
     * Throws when the presence check cannot complete, so a false result means the user is offline,
     * not that the check failed.
     */
    public boolean isUserOnline(final String jid) throws Exception;
    List<User> getMainServerUsers();
    /** The users of the logged-in sessions. */
    List<User> getLoggedInUsers();
    public boolean isFriend(final String serverId, final String rosterJid);

    String getFileLocalPath(FileInfo fileInfo);
    boolean uploadAvatar(String serverId, File file, String jid);
    /** Puts the file on the server's HTTP port, as an offline file for the target (the account's cloud when null). */
    boolean uploadFile(final String serverId, final File file, final String target);
    /** Puts the file into the account's cloud on the server's HTTP port under the id given. */
    boolean uploadCloudFile(String serverId, File file, String fileId);
    /** Deletes a file the account put on the server (a cloud file, or an offline file once fetched). */
    boolean deleteFile(String serverId, String fileId);
    /** Shares the account's cloud file with its cloud users (property 0 or 4) or takes the share back (3). */
    boolean shareCloudFile(String serverId, FileInfo fileInfo, int property);
    /** Fetches the account's cloud information (name, users) from the server again. */
    boolean refreshCloud(String serverId);
    /** Told when cloud notices arrive or are read (PcmUtil). */
    void addCloudNoticeObserver(Observer observer);
    void removeCloudNoticeObserver(Observer observer);

    boolean isRosterExists(final String serverId, String userJid);
    public boolean isFileExists(final String filePath);
    public boolean isOnline(String serverId);
    void onConnectionClosed(String roomJid, boolean accept, String messageId);

    VAVManager getVavManager();
    VAVManager.OnCallStateListener getCallStateListener();
    /** The session of the call's own account (its self on its server), which sends its signalling; null if none. */
    XmppService getCallSession(com.galrivex.vavbase.bean.CallInfo info);
    /** Observes the friend requests waiting for an answer (AuditUtil's changes). */
    void addAuditObserver(Observer observer);
    void removeAuditObserver(Observer observer);

    public boolean isDataReady();
    public String getDefaultServer();
    public String getPhoneNumber();
    public Drawable getRoomAvatar(final Room room, final AvatarMode mode);
    public double getBalance();
    public List<PreferentialCard> getPreferentialCards();

    /** The mall account holds admin seats (AdminQty of the center info). */
    boolean isMember();

    /** The local accounts whose server is bound to the mall account (its partner servers). */
    List<User> getBoundUsers();
    public List<PreferentialCard> getProductCards();
    public void clearSession();
    /** The account's connection: 0 not connected (its login failed), 1 connecting, 2 connected. */
    public int getConnectionState(final String serverId);
    /** True when the account's server has a backup server. */
    boolean hasBackupServer(String serverId);
    /** True while the account is on its main server (not on the backup one). */
    boolean isMainServerInUse(String serverId);
    /** The main server's state: 1 disconnected, 2 connected. */
    int getMainServerState(String serverId);
    /** The backup server's state: 0 none, 1 disconnected, 2 connected. */
    int getBackupServerState(String serverId);
    /**
     * Gives the socket factory the file downloader uses for the given url.
     */
    SSLSocketFactoryProvider getSslSocketFactory(final String url);

    /**
     * Decides where an avatar may come from, which matters on metered networks.
     */
    public static enum AvatarMode {
        /** 默认加载头像 */
        AVATAR_DEFAULT,
        /** 从本地加载头像 */
        AVATAR_LOCAL,
        /** 仅在WiFi环境下下载头像 */
        AVATAR_WIFI_DOWNLOAD,
        /** 强制加载头像 */
        AVATAR_FORCE,
    }

    /**
     * 电话通话监听接口
     */
    public static interface PhoneCallListener {
        /**
         * Each callback receives the number involved in that call state change.
         */
        void onRinging(String incomingNumber);

        void onIdle(String incomingNumber);

        void onOutCall(String phoneNumber);

        void onOffHook(String incomingNumber);
    }
}

package app.chat.xmpp;

import com.example.bean.Chat;
import com.example.bean.CodeInfo;
import com.example.bean.FileInfo;
import com.example.bean.OfflineFileMessageContent;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.ServerDetails;
import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.bean.WebPageInfo;

import app.xmpp.error.CodeParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.wlf.filedownloader.file_download.base.SSLSocketFactoryProvider;

/**
 * One XMPP session for one server account, as the chat service and the screens use it.
 */
public interface XmppService {

    // login and state
    User getCurrentUser();

    /**
     * This declares no checked exception, so the caller learns the outcome only from the returned
     * XMPPError.
     */
    XMPPError login();

    /**
     * Unlike login, this also declares CodeParseException, so callers handle that as well as the
     * returned XMPPError.
     */
    XMPPError register(String userName, String password, boolean isAdmin, String inviteCode, String phoneNumber, String authCode) throws CodeParseException;

    boolean logout();

    boolean deleteAccount();

    boolean changePassword(String password);

    /** The account's own nickname (its vCard NICKNAME). */
    boolean setNickname(String nickname);

    /** Clears the account's messages on the server (group set "clear", needClear 1) and its chats here. */
    boolean clearServerMessages();

    /** Turns the server's clear task for this account on or off (group set "clear", needClear 0). */
    boolean setAutoClear(boolean autoClear);

    /** Deletes the chats with the contact or room here and tells the other side to do the same. */
    boolean clearChatHistory(String jid, boolean isRoom);

    boolean isLogined();

    boolean isReconnecting();

    boolean isServiceRunning();

    boolean isReady();

    boolean isVerified();

    boolean isOnline();

    /**
     * This is the only state query that declares Exception, so callers need a try block here and
     * not for the others.
     */
    boolean checkConnection() throws Exception;

    void setAutoReconnect(boolean autoReconnect);

    void setRetryLimit(int retryLimit);

    void setStatus(int status);

    void setLoginState(int status);

    boolean setOnlineStatus(boolean online);

    void resetSession();

    void closeConnection();

    void disconnectAll();

    void clearNotifications();

    void refreshServerInfo();

    int getConnectionState();

    int getSyncState();

    int getConnectionFailedCount();

    /** True when a backup server is known. */
    boolean hasNetwork();

    /** True while the main server (not the backup) is the one in use. */
    boolean isInitialized();

    /** Backup server state: 0 none, 1 disconnected, 2 connected. */
    int getOnlineCount();

    ServerInfo getServerInfo2();

    String getDeviceId();

    ServerDetails getServerDetails();

    void setServerDetails(ServerDetails details);

    /** A new registration code from the server's HTTP port (?action=getRegCode); "" when the server is full. */
    String getRegCode() throws Exception;

    SSLSocketFactoryProvider getSslSocketFactoryProvider();

    CodeInfo getCodeInfo(String nickname, String regCode);

    // messages and files. A send with chat null stores a new row of this account (sending, 163) first; with a chat
    // row (a new one the screen stored, or a failed one sent again) that row is sent. The row then reads sent (164),
    // failed (165), and received (166) once the receiver's receipt comes.
    void sendMessage(String target, String body, boolean isGroup, Chat chat);

    void sendTextMessage(String target, String body, boolean isGroup, Chat chat);

    /** A recorded voice (an AMR file at path, duration in seconds). */
    void sendVoiceMessage(String target, int duration, String path, boolean isGroup, Chat chat);

    /**
     * A picture, video or file: the file (fileName, its local path) is put on the server's HTTP port first (one
     * offlineFile request, or 888 blocks), with its thumbnail (path) for a picture or video, then the message goes.
     */
    void sendFileMessage(String target, OfflineFileMessageContent content, String path, String fileName, boolean isGroup, Chat chat);

    /** Takes back a message this account sent: its row and the receiver's read "revoked" (161). */
    boolean revokeMessage(Chat chat);

    void sendWebPageMessage(String target, WebPageInfo info, boolean isGroup, Chat chat);

    void sendNotice(String target, String content, boolean isGroup);

    /**
     * A new call from this account to the contact (or the present members of the room), voice or video: a new
     * channel (the RTC room) and packet id (the call record's), as the call engine takes it (showCallActivity).
     */
    com.galrivex.vavbase.bean.CallInfo newCall(String target, boolean isRoom, boolean video);

    /**
     * Call signalling (mime type rtc/call_voice, rtc/call_video, rtc/cancel, rtc/busy, rtc/refuse, rtc/nonsupport,
     * body {channelId, packetID, multiUser}): the caller's to the callee (a room call's to the room), the callee's
     * to the caller (in a room to the room). False when the session is not logged in.
     */
    boolean sendCallSignal(com.galrivex.vavbase.bean.CallInfo info, String mimeType);

    /**
     * The outcome comes back as the boolean, with no checked exception.
     */
    boolean sendPacket(Packet packet);

    boolean setMessageMuted(String jid, boolean muted);

    /**
     * The address of a chat file on the server's HTTP port: the file (fileId.ext as its sender put it there) or its
     * thumbnail (small_fileId.ext, a video's small_fileId.jpg); version is the file's block-size version.
     */
    String getFileDownloadUrl(String fileId, boolean isThumbnail, boolean auto, Chat chat, String version);

    String getFileUrl(FileInfo info);

    /**
     * This overload takes no file id, unlike the one below.
     */
    boolean uploadFile(File file, String target);

    /** Puts the file on the server's HTTP port under the given id, for the target (this account's cloud when null). */
    boolean uploadFile(File file, String fileId, String target);

    /** Deletes a file this account put on the server's HTTP port (a cloud file, or an offline file once fetched). */
    boolean deleteFile(String fileId);

    /** Tells the cloud users that the file is shared (property 0 or 4) or no longer shared (3). */
    boolean shareCloudFile(FileInfo fileInfo, int property);

    /** The jids of the server's cloud users (the group reply's cloud user list), this account among them when it is one. */
    ArrayList<String> getCloudUsers();

    /** Makes the jids (and this account, the server's admin) the server's cloud users; admin only. */
    boolean setCloudUsers(List<String> jids);

    boolean uploadAvatar(File file, String target);

    /**
     * This takes a user name, not a jid.
     */
    void downloadAvatar(String userName);

    // roster
    boolean isFriend(String userJid);

    /**
     * This takes a user name, not a jid like most roster calls.
     */
    boolean userExists(String userName);

    /** The user names of the server's accounts whose name or nickname holds the text (jabber:iq:search). */
    ArrayList<String> searchUsers(String text) throws Exception;

    boolean isRosterLoaded();

    boolean isRosterExists(String userJid);

    boolean isRosterOnline(String userJid);

    int getRosterCount();

    List<String> getContactNames();

    List<RosterGroup> getRosterGroups();

    Set<String> getFriendList();

    Set<String> getBlackList();

    /**
     * This declares Exception, while addRosters reports only through its boolean. Moving a caller
     * from one to the other changes its error handling.
     */
    boolean addRosterEntry(String userJid, String name, String groupName) throws Exception;

    boolean addRosters(List<String> jids);

    void updateRosters(List<Roster> rosters);

    /**
     * This sets one group by name; updateRosterTags adds and removes several tags in one call.
     */
    boolean updateRosterGroup(String userJid, String groupName);

    /** Adds the contact to the tags (roster groups) added, creating them, and takes it out of those removed. */
    boolean updateRosterTags(String userJid, List<String> added, List<String> removed);

    boolean setRosterRemark(String userJid, String remark);

    /**
     * This takes a user name, while setRosterRemark and setRosterPermission take a jid.
     */
    boolean setRosterVisible(String userName, boolean visible);

    boolean setRosterPermission(String userJid, int permission);

    boolean acceptFriendRequest(String userJid);

    boolean rejectFriendRequest(String userJid);

    /**
     * This takes a user name, while acceptFriendRequest and rejectFriendRequest take a jid.
     */
    boolean removeFriend(String userName);

    // rooms
    boolean isRoomLoaded();

    boolean isRoomListLoaded();

    boolean isJoinedRoom(String roomJid);

    boolean isRoomMember(String roomJid);

    ArrayList<String> getRoomJids();

    /**
     * This takes a Room, while getRoomRosters below takes the room's jid. Both return Roster
     * lists.
     */
    List<Roster> getRoomMembers(Room room);

    List<Roster> getRoomRosters(String roomJid);

    List<String> getRoomMemberNames(String roomJid);

    ArrayList<String> getRoomAdmins(String roomJid);

    /** A new members-only room of the name, this account its owner, the members invited; null when it fails. */
    MultiUserChat createRoom(String roomName, String password, HashMap<String, String> config, String[] members);

    boolean joinRoom(Room room);

    boolean leaveRoom(String roomJid);

    /**
     * The reason comes before the participants here, the reverse of sendInvitation.
     */
    boolean inviteToRoom(String roomJid, String reason, String[] participants);

    /**
     * The members come before the reason here, the reverse of inviteToRoom.
     */
    boolean sendInvitation(String roomJid, String[] members, String reason);

    /**
     * This takes a List, while removeRoomMembers takes an array and a reason.
     */
    boolean addRoomMembers(String roomJid, List<String> members);

    boolean updateRoomMembers(String roomJid, List<String> added, List<String> removed);

    boolean setRoomSubject(String roomJid, String subject);

    boolean updateRoomNickname(String roomJid, String nickname);

    /** Destroys the room on the server (its owner only). */
    boolean destroyRoom(String roomJid);

    /** Takes the members out of the room: this account leaves it, others lose their membership (an admin's kick). */
    boolean removeRoomMembers(String roomJid, String[] members, String reason);

    /**
     * This takes the room's jid, while downloadRoomAvatar takes its name.
     */
    boolean setRoomMuted(String roomJid, boolean muted);

    /**
     * This takes the room's name, not its jid.
     */
    void downloadRoomAvatar(String roomName);
}

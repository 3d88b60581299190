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

    XMPPError login();

    XMPPError register(String userName, String password, boolean isAdmin, String inviteCode, String phoneNumber, String authCode) throws CodeParseException;

    boolean logout();

    boolean deleteAccount();

    boolean changePassword(String password);

    boolean isLogined();

    boolean isReconnecting();

    boolean isServiceRunning();

    boolean isReady();

    boolean isVerified();

    boolean isOnline();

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

    String getSessionToken() throws Exception;

    SSLSocketFactoryProvider getSslSocketFactoryProvider();

    CodeInfo getCodeInfo(String nickname, String regCode);

    // messages and files
    void sendMessage(String target, String body, boolean isGroup, Chat chat);

    void sendTextMessage(String target, String body, boolean isGroup, Chat chat);

    void sendVoiceMessage(String target, int duration, String path, boolean isGroup, Chat chat);

    void sendFileMessage(String target, OfflineFileMessageContent content, String path, String fileName, boolean isGroup, Chat chat);

    void sendWebPageMessage(String target, WebPageInfo info, boolean isGroup, Chat chat);

    void sendNotice(String target, String content, boolean isGroup);

    boolean sendPacket(Packet packet);

    boolean setMessageMuted(String jid, boolean muted);

    /**
     * The address of a chat file on the server's HTTP port: the file (fileId.ext as its sender put it there) or its
     * thumbnail (small_fileId.ext, a video's small_fileId.jpg); version is the file's block-size version.
     */
    String getFileDownloadUrl(String fileId, boolean isThumbnail, boolean auto, Chat chat, String version);

    String getFileUrl(FileInfo info);

    boolean uploadFile(File file, String target);

    void uploadAvatar(File file, String target);

    void downloadAvatar(String userName);

    // roster
    boolean isFriend(String userJid);

    boolean userExists(String userName);

    boolean isRosterLoaded();

    boolean isRosterExists(String userJid);

    boolean isRosterOnline(String userJid);

    int getRosterCount();

    List<String> getContactNames();

    List<RosterGroup> getRosterGroups();

    Set<String> getFriendList();

    Set<String> getBlackList();

    boolean addRosterEntry(String userJid, String name, String groupName) throws Exception;

    boolean addRosters(List<String> jids);

    void updateRosters(List<Roster> rosters);

    boolean updateRosterGroup(String userJid, String groupName);

    boolean setRosterRemark(String userJid, String remark);

    boolean setRosterVisible(String userName, boolean visible);

    boolean setRosterPermission(String userJid, int permission);

    boolean acceptFriendRequest(String userJid);

    boolean rejectFriendRequest(String userJid);

    boolean removeFriend(String userName);

    // rooms
    boolean isRoomLoaded();

    boolean isRoomListLoaded();

    boolean isJoinedRoom(String roomJid);

    boolean isRoomMember(String roomJid);

    ArrayList<String> getRoomJids();

    List<Roster> getRoomMembers(Room room);

    List<Roster> getRoomRosters(String roomJid);

    List<String> getRoomMemberNames(String roomJid);

    ArrayList<String> getRoomAdmins(String roomJid);

    MultiUserChat createRoom(String roomName, String nickname, HashMap<String, String> config, String[] members);

    boolean joinRoom(Room room);

    boolean leaveRoom(String roomJid);

    boolean inviteToRoom(String roomJid, String reason, String[] participants);

    boolean sendInvitation(String roomJid, String[] members, String reason);

    boolean addRoomMembers(String roomJid, List<String> members);

    boolean updateRoomMembers(String roomJid, List<String> added, List<String> removed);

    boolean setRoomSubject(String roomJid, String subject);

    boolean updateRoomNickname(String roomJid, String nickname);

    boolean setRoomMuted(String roomJid, boolean muted);

    void downloadRoomAvatar(String roomName);
}

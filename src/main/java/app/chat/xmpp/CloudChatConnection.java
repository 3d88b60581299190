/*
 * Connects a user to one of two chat servers, a main one and a backup one, whose addresses come
 * from an HTTP lookup; it pings both in the background and picks the current one in
 * getServerInfo2. The lookup runs inside connectXmpp whenever needsServerRefresh is set, which
 * happens at start, after clearHistory, and when refreshRoster finds a server entry online.
 * Incoming messages with "inform/cloud" or "rtc/..." mime types are handled here: cloud notices
 * become stored unread records and shared-file rows, and call signalling becomes CallInfo objects
 * passed to the VAVManager. All other messages go to the superclass. Roster reports and group
 * replies keep the local roster table, its blacklist flags, the cloud user map and the cloud login
 * state in step. The address helpers rewrite everything after "@" to either the selected server
 * URL or serverHost.
 */
package app.chat.xmpp;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.app.AppConfigHolder;
import com.example.app.SyimApp;
import com.example.bean.Audit;
import com.example.bean.Chat;
import com.example.bean.CodeInfo;
import com.example.bean.FileInfo;
import com.example.bean.RemoteServerInfo;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.bean.Utils.AuditUtil;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.CloudFileUtil;
import com.example.bean.Utils.PcmUtil;
import com.example.bean.Utils.RoomUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.UserUtil;
import com.example.bean.VoipServerInfo;
import com.example.service.smack.ChatServiceApi;
import com.huawei.okhttp.HttpClient;
import com.ljs.sxt.R;
import com.galrivex.pcm.PcmBean;
import com.galrivex.vavbase.VAVManager;
import com.galrivex.vavbase.bean.CallInfo;
import com.galrivex.vavbase.bean.Participant;
import com.galrivex.vavbase.bean.Server;

import androidx.collection.ArrayMap;
import app.cloud.account.CloudAccountManager;
import app.common.Feature;
import app.common.FeatureChecker;
import app.db.syt.PinyinUtil;
import app.net.ssl.SslContextManager;
import app.prefs.AppSettings;
import app.util.CallInfoUtils;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.CallNotifier;
import app.util.ImageUtils;
import com.galrivex.voiceandvideo.b.Md5Util;
import app.util.ProxyResolver;
import app.core.util.avatar.AvatarLoader;
import app.xmpp.error.CodeParseException;
import log.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ClientConnectionConfiguration;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.LoginResult;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.MimeType;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/**
 * Keeps parallel main and backup fields for the remote entry, the chat connection parameters, the
 * voice/video parameters, the ping task and the ping status; most methods choose between the two
 * through isInitialized and getServerInfo2.
 */
public class CloudChatConnection extends BaseXmppSession {
    private final String TAG = CloudChatConnection.class.getSimpleName();
    /**
     * 服务器信息
     */
    private RemoteServerInfo mainRemoteServerInfo = null, backupRemoteServerInfo = null;//服务器连接信息
    /**
     * Built from the matching RemoteServerInfo in applyRemoteServerInfos. Each stays null until a
     * lookup returns an entry of that kind, and a later lookup without such an entry leaves the
     * old value in place.
     */
    private ServerInfo mainServerInfo, backupServerInfo;
    /**
     * Voice/video parameters for each server. They become VoipServerInfo.DEF when the entry lacks
     * an app id or an app secret; getServerInfo2 copies the chosen one into voipServerInfo.
     */
    private VoipServerInfo mainVoipServerInfo, backupVoipServerInfo;

    /**
     * Cloud users keyed by bare jid normalised with formatGroupName, each mapped to its cloud name
     * or to null. It is rebuilt from the "clouduserlist" value in applyServerInfo and read by the
     * share, lookup and permission methods.
     */
    private Map<String, String> cloudUsers = new ArrayMap<>();
    /** Contacts whose accounts the server no longer has (the group reply's stopFriends). */
    private final java.util.Set<String> stoppedFriends = new java.util.concurrent.CopyOnWriteArraySet<>();
    /**
     * From the group reply's "cloudname" key; it is only overwritten when that key is present. An
     * empty or null value means the account has no cloud.
     */
    private String cloudName;
    /**
     * applyServerInfo only moves the state between 0 and 1. Any other value set through
     * setCloudState is kept until cloudName becomes empty, which resets it to 0.
     */
    private int cloudState = 0;//0 表示没有云 ，1表示拥有云空间

    /**
     * 用来记录是否需要重新获取所有服务器信息
     */
    private boolean needsServerRefresh = true, serverInfoChanged;
    /**
     * connectServer creates a new task every time it is called. Each task pings one server's P5222
     * port every 60 seconds on the chat service handler and reports changes to the listener below.
     */
    private KeepAliveManager mainReconnectTask, backupReconnectTask;//保持心跳的对象
    /**
     * Records the main server's reachability for getConnectionState and clears the chat service
     * session on every reported change.
     */
    private KeepAliveManager.StateListener mainReconnectListener = new KeepAliveManager.StateListener() {
        @Override
        public void onConnectionStateChanged(boolean connected) {
            mainStatus = connected ? STATUS_CONNECTED : STATUS_DISCONNECTED;
            chatService.clearSession();
        }
    };
    /**
     * Same as the main listener but for the backup server; getOnlineCount reports the status it
     * records.
     */
    private KeepAliveManager.StateListener backupReconnectListener = new KeepAliveManager.StateListener() {
        @Override
        public void onConnectionStateChanged(boolean connected) {
            backupStatus = connected ? STATUS_CONNECTED : STATUS_DISCONNECTED;
            chatService.clearSession();
        }
    };
    /**
     * The cached result of getServerInfo2. Null forces a new choice on the next call.
     * isInitialized compares it by identity with backupServerInfo, so it must be one of the stored
     * instances or a fresh copy.
     */
    private ServerInfo currentServerInfo;
    /**
     * These raw values are returned by getOnlineCount and getConnectionState, so callers see 1 for
     * unreachable and 2 for reachable.
     */
    private final static int STATUS_DISCONNECTED = 1, STATUS_CONNECTED = 2;
    private int backupStatus = STATUS_DISCONNECTED, mainStatus = STATUS_DISCONNECTED;
    /**
     * The raw body of the last server lookup, exposed through getServerInfoResponse. A failed
     * request leaves the previous value here.
     */
    private String serverInfoResponse;

    public CloudChatConnection(@NonNull ChatServiceApi chatService, User user) {
        super(chatService, user);

    }

    /**
     * Joins a user name with the call's server URL, which configureServer sets to serverHost; for
     * example "u1" becomes "u1@" followed by serverHost.
     */
    private String buildJidWithServer(String showName, CallInfo callInfo) {
        return showName + "@" +
                callInfo.getServer().getUrl();
    }

    /**
     * Builds a call with the sponsor taken from `from` and the responders from multiUser. Callers
     * still choose the direction (calling or called) and the kind (voice or video). A room without
     * a stored Room row is named after the part of its jid before the first underscore.
     */
    private CallInfo.Builder buildCallInfo(String packetID, boolean isRoom, String channelId, String roomJid, String from, List<String> multiUser) {
        VAVManager vavManager = chatService.getVavManager();
        String roomName = null;
        if (isRoom) {
            Room room = RoomUtil.getRoom(roomJid, serverPort);
            if (room != null) {
                roomName = room.getShowName();
            } else {
                roomName = roomJid.split("_")[0];
            }
        }

        // Identity fields come from the superclass login data. The server, channel and participant
        // settings are passed in as callbacks that fill the builder's own objects.
        return new CallInfo.Builder(getNickname(), getUsername(), getPassword2(), getHost())
                .setPacketID(packetID)
                .setServer(server -> configureServer(server))
                .setChannel(channel -> channel.setId(channelId))
                .setSelf(participant -> fillSelfParticipant(vavManager, participant))
                .setSponsor(participant -> fillSponsorParticipant(from, vavManager, participant))
                .setResponders(list -> fillResponderParticipants(multiUser, vavManager, list))
                .setRoomId(isRoom ? roomJid : null)
                .setRoomName(roomName);
    }

    /**
     * Starts an outgoing call: this user is the sponsor, the channel id is random and the packet
     * id is new. For a room, the responders are its members other than this user; otherwise the
     * single target is the only responder.
     */
    @Override
    public CallInfo newCall(String target, boolean isRoom, boolean video) {
        String self = currentUser.getJid().split("@")[0];
        List<String> multiUser = new ArrayList<>();
        if (isRoom) {
            // Members are compared by their part before "@", so "b@h1" and "b@h2" count once. This
            // user's own name is skipped.
            for (String member : getRoomMemberNames(target)) {
                String name = member.split("@")[0];
                if (!TextUtils.equals(name, self) && !multiUser.contains(name)) {
                    multiUser.add(name);
                }
            }
        } else {
            multiUser.add(target.split("@")[0]);
        }
        // A random UUID without its hyphens, which gives a 32-character hex channel id.
        String channelId = java.util.UUID.randomUUID().toString().replace("-", "");
        CallInfo.Builder builder = buildCallInfo(Packet.nextID(), isRoom, channelId, target, currentUser.getJid(), multiUser)
                .calling().setTimestamp(System.currentTimeMillis());
        return (video ? builder.isVideo() : builder.isVoice()).build();
    }

    /**
     * Sends one call signal and returns false when not logged in, otherwise the result of
     * sendPacket. The body carries the channel id, the call's packet id and the responders' real
     * ids, which handleIncomingMessage reads on the other side.
     */
    @Override
    public boolean sendCallSignal(CallInfo info, String mimeType) {
        if (!isLogined()) {
            return false;
        }
        JSONObject body = new JSONObject();
        body.put("channelId", info.getChannel().getId());
        body.put("packetID", CallInfoUtils.getPacketId(info));
        JSONArray multiUser = new JSONArray();
        for (Participant responder : info.getResponders()) {
            multiUser.add(responder.getRealId());
        }
        body.put("multiUser", multiUser);
        Message message;
        if (info.isRoom()) {
            // The room id is readdressed to the conference domain of the current server by the
            // createMessage override.
            message = createMessage(true, info.getRoomId(), Message.Type.groupchat);
        } else {
            // A caller writes to its single responder and a callee writes back to the sponsor. The
            // peer's id is joined with serverHost, and createMessage then rewrites it to the
            // current server URL.
            Participant other = info.isCalling() ? info.getSingleResponder() : info.getSponsor();
            message = createMessage(false, CallInfoUtils.joinAddress(other.getRealId(), serverHost), Message.Type.chat);
        }
        // the offer goes under the call's packet id (the records' id on both sides, a busy callee's too)
        boolean offer = "rtc/call_voice".equals(mimeType) || "rtc/call_video".equals(mimeType);
        // Cancel, busy, refuse and nonsupport signals each get a fresh packet id.
        message.setPacketID(offer ? CallInfoUtils.getPacketId(info) : Packet.nextID());
        MimeType.set(message, mimeType);
        message.setBody(encodeText(body.toJSONString()));
        return sendPacket(message);
    }

    /**
     * Run when a roster entry drops to "none". On the main server only this contact's data goes.
     * Elsewhere, the whole local account of that server id is removed if the contact is on its
     * roster. In both cases the jid leaves allowedJids.
     */
    private void handleDeletedByFriend(String jid) {
        Logger2.debug(TAG, "我被 " + jid + " 删除了");
        if (currentUser.isMainServer()) {
            //从主服务器上删除好友
            deleteFriendData(jid);
        } else {
            if (chatService.isRosterExists(currentUser.getServerInfo().getServerId(), jid)) {
                chatService.removeLocalAccount(currentUser.getServerInfo().getServerId());
            }
        }
        allowedJids.remove(jid);
    }

    /**
     * hasNetwork is true when a backup ServerInfo exists, and isInitialized is false only while
     * the backup is the current choice. So this returns the backup entry exactly when connected
     * through the backup, and the main entry otherwise.
     */
    private RemoteServerInfo getActiveRemoteServerInfo() {
        return hasNetwork() && !isInitialized() ?
                backupRemoteServerInfo : mainRemoteServerInfo;
    }

    /**
     * Takes the first comma-separated field of the stored key; for example "s1,x" gives "s1". An
     * empty or null key gives null.
     */
    private String getServerId3() {
        String key = getServerKeyRaw();//获取当前服务器的key信息
        if (!TextUtils.isEmpty(key)) {
            return key.split(",")[0];
        }
        return null;
    }

    /**
     * The sign is the MD5 of the server id, a "|" and the MD5 of a fixed literal; a null id is
     * concatenated as the text "null".
     */
    private String buildServerSign() {
        return Md5Util.md5(getServerId3() + "|" +
                Md5Util.md5("SIGN_SALT"));
    }

    /**
     * Turns the lookup result into server fields. A null or empty list changes nothing. A
     * one-entry list is always taken as the main server, whatever its isMain flag says. With
     * several entries, each is filed by isMain, and a later entry of the same kind replaces an
     * earlier one.
     */
    private void applyRemoteServerInfos(List<RemoteServerInfo> list) {
        if (list == null) {
            return;
        }

        if (list.size() == 1) {
            mainRemoteServerInfo = list.get(0);
            // The third ServerInfo argument is a fixed 7777 for every entry; the other ports come
            // from the entry.
            mainServerInfo = new ServerInfo(mainRemoteServerInfo.getServerUrl(),
                    mainRemoteServerInfo.getP5222(), 7777, mainRemoteServerInfo.getP9090());
            mainVoipServerInfo = new VoipServerInfo(mainRemoteServerInfo.getViewServerUrl(),
                    mainRemoteServerInfo.getViewServerPort(),
                    mainRemoteServerInfo.getViewServerSKey());
            // the RTC app of the server, as for a main server among several below
            if (TextUtils.isEmpty(mainRemoteServerInfo.getAppId()) || TextUtils.isEmpty(mainRemoteServerInfo.getAppSecret())) {
                mainVoipServerInfo = VoipServerInfo.DEF;
            } else {
                mainVoipServerInfo.setAppId(mainRemoteServerInfo.getAppId());
                mainVoipServerInfo.setAppSecret(mainRemoteServerInfo.getAppSecret());
            }
        } else {
            // Entries are processed in list order, so with two backups only the last one is kept.
            for (int i = 0; i < list.size(); i++) {
                RemoteServerInfo remoteServerInfo = list.get(i);
                if (remoteServerInfo.isMain()) {
                    mainRemoteServerInfo = remoteServerInfo;
                    mainServerInfo = new ServerInfo(remoteServerInfo.getServerUrl(),
                            remoteServerInfo.getP5222(), 7777, remoteServerInfo.getP9090());
                    mainVoipServerInfo = new VoipServerInfo(remoteServerInfo.getViewServerUrl(),
                            remoteServerInfo.getViewServerPort(),
                            remoteServerInfo.getViewServerSKey());
                    if (TextUtils.isEmpty(remoteServerInfo.getAppId()) || TextUtils.isEmpty(remoteServerInfo.getAppSecret())) {
                        mainVoipServerInfo = VoipServerInfo.DEF;
                    } else {
                        mainVoipServerInfo.setAppId(remoteServerInfo.getAppId());
                        mainVoipServerInfo.setAppSecret(remoteServerInfo.getAppSecret());
                    }
                } else {
                    backupRemoteServerInfo = remoteServerInfo;
                    backupServerInfo = new ServerInfo(remoteServerInfo.getServerUrl(),
                            remoteServerInfo.getP5222(), 7777, remoteServerInfo.getP9090());
                    backupVoipServerInfo = new VoipServerInfo(remoteServerInfo.getViewServerUrl(),
                            remoteServerInfo.getViewServerPort(),
                            remoteServerInfo.getViewServerSKey());
                    if (TextUtils.isEmpty(remoteServerInfo.getAppId()) || TextUtils.isEmpty(remoteServerInfo.getAppSecret())) {
                        backupVoipServerInfo = VoipServerInfo.DEF;
                    } else {
                        backupVoipServerInfo.setAppId(remoteServerInfo.getAppId());
                        backupVoipServerInfo.setAppSecret(remoteServerInfo.getAppSecret());
                    }
                }
            }
        }
    }

    /**
     * Calls always use serverHost and serverPort from the superclass, not the server picked by
     * getServerInfo2.
     */
    private void configureServer(Server server) {
        server.setUrl(serverHost);
        server.setPort(serverPort);
    }

    /**
     * This user is marked with state 1 from the start, with an avatar from its own file name and
     * the display name from the roster lookup of its jid.
     */
    private void fillSelfParticipant(VAVManager vavManager, Participant participant) {
        participant.setRealId(currentUser.getJid().split("@")[0]);
        participant.setAvId(vavManager.toAvid(participant.getRealId()));
        String selfImage = currentUser.getAvatarFileName();
        Bitmap bitmap = AvatarLoader.getInstance().loadAvatar(selfImage, false);
        participant.setAvatarBitmap(bitmap);
        participant.setState(1);
        participant.setShowName(RosterUtil.getShowNameByJid(currentUser.getJid()));
    }

    /**
     * The sponsor's display name is set only when a roster row exists for `from`; otherwise it is
     * left to the Participant default.
     */
    private void fillSponsorParticipant(String from, VAVManager vavManager, Participant participant) {
        participant.setRealId(from.split("@")[0]);
        participant.setAvId(vavManager.toAvid(participant.getRealId()));
        String image = ImageUtils.getImageFileName(from, serverPort);
        Bitmap bitmap = AvatarLoader.getInstance().loadAvatar(image, false);
        participant.setAvatarBitmap(bitmap);
        participant.setState(1);
        Roster roster = RosterUtil.getRoster(from, serverPort);
        if (roster != null) {
            participant.setShowName(roster.getShowName());
        }
    }

    /**
     * Each member name is joined with serverHost to find its avatar file and roster row. Every
     * responder starts in state 0, which the inline note calls calling.
     */
    private void fillResponderParticipants(List multiUser, VAVManager vavManager, List list) {
        for (int i = 0; i < multiUser.size(); i++) {
            String member = (String) multiUser.get(i);
            String participant = CallInfoUtils.joinAddress(member, serverHost);
            String image = ImageUtils.getImageFileName(participant, serverPort);
            Bitmap bitmap = AvatarLoader.getInstance().loadAvatar(image, false);
            Participant p = new Participant(participant.split("@")[0],
                    bitmap);
            p.setAvId(vavManager.toAvid(p.getRealId()));
            p.setState(0);//正在呼叫
            Roster roster = RosterUtil.getRoster(participant, serverPort);
            if (roster != null) {
                p.setShowName(roster.getShowName());
            }
            list.add(p);
        }
    }

    /**
     * Used when an offer arrives during another call. It tells the call state listener and stores
     * a chat record with status 201 under the offer's packet id, which for offers equals the
     * call's packet id (see sendCallSignal).
     */
    private void handleBusyCall(CallInfo callInfo, String packetID, String roomJid, String from, long timestamp) {
        Logger2.debug(TAG, "当前正在通话中的信息：" + chatService.getVavManager().getCallInfo());
        Logger2.debug(TAG, "自己正忙时收到的呼叫：" + callInfo);
        chatService.getCallStateListener().onBusy(callInfo);

        // Video calls are stored with message type 5 and voice calls with type 2.
        int mime_type = callInfo.isVideoType() ? 5 : 2;
        int port = CallInfoUtils.getServerPort(callInfo);
        String jid = buildJidWithServer(callInfo.getSelf().getRealId(), callInfo);
        Chat chat = new Chat(packetID, callInfo.isRoom(), roomJid, from,
                jid, callInfo.toString(),
                0, port,
                timestamp, mime_type, 0);
        chat.setMessageStatus(201);
        chatService.forwardMessage(chat, this);
    }

    /**
     * 获取多服务器的所属信息
     * 返回值 ：true 表示服务器信息获取成功，服务器信息有变化，如果为false 数据获取失败，需要重试
     */
    private boolean fetchServerInfos() {
        // Never set, so the method returns true exactly when a main or backup entry exists after
        // applying, and that entry may be left over from an earlier lookup.
        boolean isSuc = false;
        String serverUrl = AppConfigHolder.getInstance().getConfig().getServerUrl();
        // The server id and its sign go in the query string; serverUrl comes from the app
        // configuration.
        String url = serverUrl + "/manage-web/imei/getserverinfo?server_id=" + getServerId3() + "&sign=" + buildServerSign();
        Request request = new Request.Builder().url(url).build();
        try {
            // A failed request is only logged; the parse step below then handles whatever response
            // is stored.
            serverInfoResponse = HttpClient.getInstance().executeRequest(request).body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.debug(TAG, "开始获取服务器信息，请求地址：" + url + "\n返回结果：" + serverInfoResponse);
        List<RemoteServerInfo> list;
        try {
            // A missing or malformed body throws here, including the null case. The flag is still
            // cleared, so no new lookup happens until something sets needsServerRefresh again.
            list = JSON.parseArray(serverInfoResponse).toJavaList(RemoteServerInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(TAG, "从中心服务器获取登陆服务器的信息错误：" + serverInfoResponse);
            needsServerRefresh = false;
            return false;
        }
        applyRemoteServerInfos(list);

        //已经获取过服务器信息，不再需要发送请求
        needsServerRefresh = false;
        // Makes the next getServerInfo2 call choose a server again from the new entries.
        serverInfoChanged = true;
        Logger2.debug(TAG, "获取服务器信息结束，主服务器信息=" + mainRemoteServerInfo + ",备份服务器信息=" + backupRemoteServerInfo);

        //备份服务器如果不在线，那么尝试重新连接备份服务器，否则清理连接
        if (backupRemoteServerInfo != null && !backupRemoteServerInfo.isOnLine()) {
            connectServer(false);
        } else {
            backupStatus = STATUS_CONNECTED;
            disconnectServer(false);
        }
        //主服务器如果不在线，那么尝试重新连接主服务器，否则清理当前连接
        if (mainRemoteServerInfo != null && !mainRemoteServerInfo.isOnLine()) {
            connectServer(true);
        } else {
            mainStatus = STATUS_CONNECTED;
            disconnectServer(true);
        }
        // Runs after both statuses are settled, whichever branch each took.
        chatService.clearSession();
        return (mainRemoteServerInfo != null || backupRemoteServerInfo != null) ? true : isSuc;
    }

    /**
     * 发送私有云通知消息
     */
    private void sendCloudNotice(int flag, String filepath, String fileId, String jid) {
        // A notice without file details: only action, file name and file id are sent.
        sendCloudNotice(flag, filepath, fileId, jid, null);
    }

    /**
     * A cloud notice (action 0 shared, 1 no longer shared, 2 commented); a file of this server's cloud (the chat
     * server's HTTP port, not the file-sync server) also carries its share kind (fileProperty 0 view only, 4
     * downloadable), size and time, from which its users list it.
     */
    private void sendCloudNotice(int flag, String filepath, String fileId, String jid, FileInfo fileInfo) {
        // The caller passes an already formatted jid; a null jid is not checked here.
        Message message = new Message(jid, Message.Type.chat);
        message.setPacketID(Packet.nextID());
        MimeType.set(message, "inform/cloud");
        // Only the last path element goes out as the file name; for example "/a/b/doc.pdf" is sent
        // as "doc.pdf".
        File file = new File(filepath);
        JSONObject object = new JSONObject();
        object.put("action", String.valueOf(flag));
        object.put("fileName", file.getName());
        object.put("fileId", fileId);
        if (fileInfo != null) {
            object.put("fileProperty", fileInfo.getFileProperty());
            object.put("fileSize", fileInfo.getFileSize());
            object.put("createTime", fileInfo.getCreateDate());
        }
        message.setBody(encodeText(object.toJSONString()));
        //设置消息回执
        DeliveryReceiptManager.addDeliveryReceiptRequest(message);
        // When the connection is not connected and authenticated the notice is dropped silently;
        // there is no return value to report it.
        if (connection.isConnected() && connection.isAuthenticated()) {
            connection.sendPacket(message);
        }
    }

    /** Property 3 takes the file's share back (notice 1), 0 and 4 share it (notice 0), to every cloud user but this one. */
    @Override
    public boolean shareCloudFile(FileInfo fileInfo, int property) {
        if (!isLogined()) {
            return false;
        }
        // The new property is set on the instance returned by getCloneInstance, and that instance
        // supplies the file details of each notice.
        FileInfo shared = FileInfo.getCloneInstance(fileInfo);
        shared.setFileProperty(property);
        for (String jid : cloudUsers.keySet()) {
            if (!TextUtils.equals(formatGroupName(jid), formatGroupName(currentUser.getJid()))) {
                sendCloudNotice(property == 3 ? 1 : 0, fileInfo.getFileName(), fileInfo.getId(), formatJid(jid), shared);
            }
        }
        return true;
    }

    @Override
    public ArrayList<String> getCloudUsers() {
        // Returns a new list of the map's keys, in the map's order.
        return new ArrayList<>(cloudUsers.keySet());
    }

    /** The group set "cloud" with the jids as its cloud user list, then the server's answer read again. */
    @Override
    public boolean setCloudUsers(List<String> jids) {
        // Each jid is normalised with formatGroupName and all are sent as one comma-joined value.
        // The method returns false only when sendGroupSet fails.
        List<String> users = new ArrayList<>();
        for (String jid : jids) {
            users.add(formatGroupName(jid));
        }
        if (!sendGroupSet("cloud", currentUser.getJid(), TextUtils.join(",", users))) {
            return false;
        }
        refreshServerInfo();
        return true;
    }

    /**
     * isInitialized is true unless the backup is current, so the main entry is flagged by default.
     * The flag makes refreshRoster stop counting that server as online until a new lookup replaces
     * the entry.
     */
    private void markCurrentServerOffline() {
        if (isInitialized()) {//当前的服务器是主服务器
            if (mainRemoteServerInfo != null) {
                mainRemoteServerInfo.setIsOnline(0);
            }
        } else {//当前的服务器是备用服务器
            if (backupRemoteServerInfo != null) {
                backupRemoteServerInfo.setIsOnline(0);
            }
        }
    }

    /**
     * 连接服务器，并且保持当前连接的状态
     */
    private void connectServer(boolean main) {//true 表示主服务器，否则表示备用服务器
        disconnectServer(main);
        if (main) {
            if (mainServerInfo != null) {
                mainReconnectTask = new KeepAliveManager(mainServerInfo.getServerUrl(),
                        mainServerInfo.getP5222(), chatService.getHandler(), 60 * 1000L, mainReconnectListener);
                mainReconnectTask.startPing();
            }
        } else {
            if (backupServerInfo != null) {
                backupReconnectTask = new KeepAliveManager(backupServerInfo.getServerUrl(),
                        backupServerInfo.getP5222(), chatService.getHandler(), 60 * 1000L, backupReconnectListener);
                backupReconnectTask.startPing();
            }
        }
    }

    /**
     * Stops pinging but keeps the task object; connectServer replaces it.
     */
    private void disconnectServer(boolean main) {
        if (main) {
            if (mainReconnectTask != null) {
                mainReconnectTask.stopPing();
            }
        } else {
            if (backupReconnectTask != null) {
                backupReconnectTask.stopPing();
            }
        }
    }

    /**
     * A null or empty collection is returned as it is; otherwise a new list holds each jid
     * rewritten to serverHost.
     */
    private Collection<String> convertJids(Collection<String> jids) {
        if (jids == null || jids.isEmpty()) {
            return jids;
        }
        List<String> out = new ArrayList<>();
        for (String jid : jids) {
            out.add(formatGroupName(jid));
        }
        return out;
    }

    @Override
    public void clearHistory() {
        // Set before the superclass call so the next connectXmpp repeats the server lookup.
        needsServerRefresh = true;
        super.clearHistory();
    }

    @Override
    public CodeInfo getCodeInfo(String nickname, String regCode) {
        ServerInfo serverInfo = currentUser.getServerInfo();
        String key = getServerId3() + ",nothing";
        return new CodeInfo.InvitationCodeBuilder()
                .serverInfo(serverInfo)
                .nickName(nickname)
                .regCode(regCode)
                .key(key)
                .inviterJid(currentUser.getUserName()).build();
    }

    @Override
    protected void connectXmpp() throws Exception {
        // The lookup's result is ignored. getServerInfo2 below then falls back to the user's
        // stored server info when no entry qualifies.
        if (needsServerRefresh) {
            fetchServerInfos();
        }
        ServerInfo serverInfo = getServerInfo2();
        if (serverInfo == null) {
            throw new CodeParseException(chatService.getString(R.string.connect_server_fail));
        }
        connectionConfiguration = createConnectionConfig(serverInfo.getServerUrl(), serverInfo.getP5222());
        // Automatic reconnection, the initial presence and compression are all turned off. The
        // socket read timeout is 30 seconds, and debug output follows the beta feature flag.
        connectionConfiguration.setReconnectionAllowed(false);
        connectionConfiguration.setSendPresence(false);
        connectionConfiguration.setCompressionEnabled(false);
        connectionConfiguration.setDebuggerEnabled(SyimApp.isBetaFeatureEnabled());
        connectionConfiguration.setClientFlagProvider(this);
        connectionConfiguration.setSocketReadTimeout(30 * 1000);
        //设置ssl
        if (FeatureChecker.getInstance().supports(Feature.FeatureType.SSL)) {
            // With the SSL feature on, the socket factory and trust managers are fetched for this
            // exact host and port. When the server is not available, a null socket factory is set
            // instead.
            if (isServerAvailable()) {
                sslSocketFactory = SslContextManager.getSocketFactory(serverInfo.getServerUrl(), serverInfo.getP5222());
                trustManagers = SslContextManager.getTrustManagers(serverInfo.getServerUrl(), serverInfo.getP5222());
                if (sslSocketFactory != null) {
                    connectionConfiguration.setSocketFactory(sslSocketFactory);
                }
            } else {
                connectionConfiguration.setSocketFactory(null);
            }
        }
        connectionConfiguration.setSASLAuthenticationEnabled(true);
        // This is a static flag, so it changes debug output for every Connection, not only this
        // one.
        Connection.DEBUG_ENABLED = SyimApp.isBetaFeatureEnabled();
        connection = new XMPPConnection(connectionConfiguration);
        connection.connect();
        // On failure the current server entry is flagged offline before the exception, so
        // refreshRoster no longer counts it.
        if (!connection.isConnected()) {
            markCurrentServerOffline();
            throw new CodeParseException(chatService.getString(R.string.connect_server_fail));
        }
    }

    @Override
    protected boolean ensureConnected() {
        // Here it only reports whether the VOIP feature is supported; handleIncomingMessage uses
        // it to answer offers with "rtc/nonsupport".
        return FeatureChecker.getInstance().supports(Feature.FeatureType.VOIP);
    }

    @Override
    public int getOnlineCount() {
        // Returns 0 when no backup entry was fetched, otherwise the backup's ping status of 1 or
        // 2.
        if (backupRemoteServerInfo == null) {//表示没有备份服务器
            return 0;
        } else {
            return backupStatus;
        }
    }

    @Override
    public void refreshRoster() {
        // While either server entry is online, this only schedules a server lookup for the next
        // connectXmpp and skips the superclass roster refresh.
        if ((mainRemoteServerInfo != null && mainRemoteServerInfo.isOnLine())
                || (backupRemoteServerInfo != null && backupRemoteServerInfo.isOnLine())) {
            needsServerRefresh = true;
        } else {
            super.refreshRoster();
        }
    }

    @Override
    protected Message createMessage(boolean isRoom, String jid, Message.Type chatType) {
        // Room messages go to "name@conference.<current server URL>" and single chats to
        // "name@<current server URL>".
        return super.createMessage(isRoom, isRoom ? formatUserName(jid) : formatJid(jid), chatType);
    }

    @Override
    public void setRetryLimit(int retryLimit) {
        super.setRetryLimit(retryLimit);
    }

    @Override
    protected boolean handleIncomingMessage(String packetID, String jid, String from, boolean isRoom, String mime_type, String body, long timestamp, long delayTimestamp, Message message) {
        // A cloud notice is stored as an unread record under the current server id. Only notices
        // that carry fileProperty, as sent by shareCloudFile, also update the shared-file list.
        if ("inform/cloud".equals(mime_type)) {//私有云通知消息
            JSONObject object = JSON.parseObject(decodeBody(body));
            PcmBean pcmBean = new PcmBean();
            pcmBean.setServerId(currentUser.getServerInfo().getServerId());
            pcmBean.setPacketId(packetID);
            pcmBean.setReadFlag(0);
            pcmBean.setFileId(object.getString("fileId"));
            pcmBean.setFileName(object.getString("fileName"));
            pcmBean.setAction(object.getIntValue("action"));
            boolean result = PcmUtil.save(pcmBean);
            Logger2.debug(TAG, "添加一个私有云未读通知的计数:" + result);
            if (object.containsKey("fileProperty")) {
                // The creator is the sender's jid normalised to serverHost.
                applyCloudFileNotice(formatGroupName(jid), pcmBean.getAction(), object);
            }
            return true;
        } else if ("rtc/call_voice".equals(mime_type) || "rtc/call_video".equals(mime_type) ||
                "rtc/cancel".equals(mime_type) || "rtc/busy".equals(mime_type) ||
                "rtc/refuse".equals(mime_type) || "rtc/nonsupport".equals(mime_type)) {
            Logger2.debug(TAG, "收到语音视频相关的包,mimeType=" + mime_type + ",msg=" + message.toXML());
            // All six call types carry the same JSON; a missing multiUser array gives an empty
            // list.
            JSONObject object = JSON.parseObject(decodeBody(body));
            String channelId = object.getString("channelId");
            String packetId = object.getString("packetID");
            List<String> multiUser = new ArrayList<>();
            JSONArray array = object.getJSONArray("multiUser");
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    multiUser.add(array.getString(i));
                }
            }
            VAVManager vavManager = chatService.getVavManager();
            // A phone without calls (the VOIP feature off, e.g. an x86 one) answers an offer that it can't take.
            if (!ensureConnected() && !isRoom && ("rtc/call_voice".equals(mime_type) || "rtc/call_video".equals(mime_type))) {
                sendCallSignal(buildCallInfo(packetId, isRoom, channelId, jid, from, multiUser).called().build(), "rtc/nonsupport");
                return true;
            }
            // Without a VAVManager, every call type, including cancel and busy, only raises a
            // calling notification.
            if (vavManager == null) {
                CallInfo.Builder builder = buildCallInfo(packetId, isRoom, channelId, jid, from, multiUser);
                builder.calling();
                CallInfo callInfo = builder.build();
                CallNotifier.getInstance().notifyCalling(chatService.getContext(), callInfo);
            } else {
                if (isRoom && ("rtc/call_voice".equals(mime_type) ||
                        "rtc/call_video".equals(mime_type))) {
                    // A room offer that does not list this user's part before "@" among its
                    // responders is dropped.
                    if (!multiUser.contains(currentUser.getJid().split("@")[0])) {
                        return true;
                    }
                }
                // Age is measured from the delay timestamp. For example, a signal delayed 90
                // seconds counts as timed out: a cancel, busy or refuse is dropped, while an offer
                // goes on but is marked not valid.
                boolean isOutTime = ((System.currentTimeMillis() - delayTimestamp) > 60 * 1000) ? true : false;
                if (isOutTime && !"rtc/call_voice".equals(mime_type) && !"rtc/call_video".equals(mime_type)) {//查看消息如果是超过1分钟的消息，不再需要处理
                    Logger2.debug(TAG, "该通话消息超时，忽略掉:" + object.toJSONString());
                    return true;
                }
                if ("rtc/call_voice".equals(mime_type)) {
                    CallInfo callInfo = buildCallInfo(packetId, isRoom, channelId, jid, from, multiUser)
                            .isVoice().called().isValid(isOutTime ? false : true).setTimestamp(timestamp).build();
                    // During a call the offer is recorded as busy. Otherwise it is handed to the
                    // VAVManager as custom message 4, which the video branch below also uses.
                    if (vavManager.isCallActive()) {//表示自己正在通话中
                        handleBusyCall(callInfo, packetID, jid, from, timestamp);
                    } else {
                        Logger2.debug(TAG, "收到语音的呼叫：" + callInfo.toString());
                        android.os.Message msg = new android.os.Message();
                        msg.what = 4;
                        msg.obj = callInfo;
                        vavManager.handleCustomMessage(msg);
                    }
                    return true;
                }
                if ("rtc/call_video".equals(mime_type)) {
                    CallInfo callInfo = buildCallInfo(packetId, isRoom, channelId, jid, from, multiUser)
                            .setRoomId(isRoom ? jid : null)
                            .isVideo().called().isValid(isOutTime ? false : true).setTimestamp(timestamp).build();
                    if (vavManager.isCallActive()) {//表示自己正在通话中
                        handleBusyCall(callInfo, packetID, jid, from, timestamp);
                    } else {
                        Logger2.debug(TAG, "收到视频的呼叫：" + callInfo.toString());
                        android.os.Message msg = new android.os.Message();
                        msg.what = 4;
                        msg.obj = callInfo;
                        vavManager.handleCustomMessage(msg);
                    }
                    return true;
                }
                if ("rtc/cancel".equals(mime_type)) {
                    // A cancel for the call in progress is matched by channel id and passed on as
                    // message 5. Any other cancel goes to the state listener with an info that is
                    // always built as video.
                    if (vavManager.getCallInfo() != null && TextUtils.equals(channelId,
                            vavManager.getCallInfo().getChannel().getId())) {
                        CallInfo callInfo = vavManager.getCallInfo();
                        android.os.Message msg = new android.os.Message();
                        msg.what = 5;
                        msg.obj = callInfo;
                        vavManager.handleCustomMessage(msg);
                    } else {
                        CallInfo callInfo = buildCallInfo(packetId, isRoom, channelId, jid, from, multiUser)
                                .setRoomId(isRoom ? jid : null).isVideo().called().build();
                        chatService.getCallStateListener().onRemoteCancelCall(callInfo);
                    }
                    return true;
                }
                if ("rtc/busy".equals(mime_type)) {
                    // A busy reply for the current call passes the sender's user part as message
                    // 13.
                    if (vavManager.getCallInfo() != null && TextUtils.equals(channelId,
                            vavManager.getCallInfo().getChannel().getId())) {
                        android.os.Message msg = new android.os.Message();
                        msg.what = 13;
                        msg.obj = from.split("@")[0];
                        vavManager.handleCustomMessage(msg);
                    } else {
                        buildCallInfo(packetId, isRoom, channelId, jid, from, multiUser)
                                .setRoomId(isRoom ? jid : null)
                                .calling()
                                .build();
                    }
                    return true;
                }
                if ("rtc/refuse".equals(mime_type)) {
                    // A refuse reply for the current call passes the sender's user part as message
                    // 7.
                    if (vavManager.getCallInfo() != null && TextUtils.equals(channelId,
                            vavManager.getCallInfo().getChannel().getId())) {
                        android.os.Message msg = new android.os.Message();
                        msg.what = 7;
                        msg.obj = from.split("@")[0];
                        vavManager.handleCustomMessage(msg);
                    } else {
                        buildCallInfo(packetId, isRoom, channelId, jid, from, multiUser)
                                .setRoomId(isRoom ? jid : null)
                                .calling()
                                .build();
                    }
                    return true;
                }
                if ("rtc/nonsupport".equals(mime_type)) {
                    Logger2.error(TAG, "对方不支持通话功能，取消呼叫...");
                    // A room nonsupport reply changes nothing. A single-chat one cancels the
                    // current call even when its channel id differs; only the record update needs
                    // the channel to match.
                    if (!isRoom) {//单聊，收到对方的回复说不支持通话功能，所以呼叫状态不成立
                        // the record of the call reads "not supported" (192) rather than cancelled
                        if (vavManager.getCallInfo() != null && TextUtils.equals(channelId, vavManager.getCallInfo().getChannel().getId())) {
                            ChatUtil.updateChatMessageStatus(CallInfoUtils.getPacketId(vavManager.getCallInfo()), 192);
                        }
                        vavManager.cancelCall();
                    }
                }
                return true;
            }
            return true;
        }
        return super.handleIncomingMessage(packetID, jid, from, isRoom, mime_type, body, timestamp, delayTimestamp, message);
    }

    /**
     * A notice about a file of this server's cloud from its owner: shared (0) lists it among this account's cloud
     * files (again, with its share kind), no longer shared (1) takes it off the list as its creator's deleted file
     * (a copy saved here stays).
     */
    private void applyCloudFileNotice(String creator, int action, JSONObject notice) {
        // Action 2 and any other value build the FileInfo but store nothing. The MIME type comes
        // from the file extension and is null when the platform does not know it.
        FileInfo info = new FileInfo();
        info.setId(notice.getString("fileId"));
        info.setFileName(notice.getString("fileName"));
        info.setCreator(creator);
        info.setUserJidAndPort(currentUser.getJidAndPort());
        if (action == 0) {
            info.setFileProperty(notice.getIntValue("fileProperty"));
            info.setFileSize(notice.getLongValue("fileSize"));
            info.setCreateDate(notice.getLongValue("createTime"));
            // The MIME type is looked up from the extension returned by
            // FileUtils.getFileExtension.
            info.setFileType(android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    FileUtils.getFileExtension(new File(info.getFileName()))));
            CloudFileUtil.saveSharedFileInfo(info);
        } else if (action == 1) {
            info.setCreatorDeleted(true);
            CloudFileUtil.updateFileInfo(info);
        }
    }

    @Override
    protected void initAccountInfo() {
        super.initAccountInfo();
        String nick = chatService.getPhoneNumber();
        // The stored phone is replaced only when it differs from the number the chat service
        // reports.
        if (!TextUtils.equals(nick, currentUser.getPhone())) {
            updatePhone(nick);
        }
    }

    protected ClientConnectionConfiguration createConnectionConfig(@NonNull String host, int port) {
        // isProxyEnabled returns false in this class, so configurations go straight to the given
        // host unless a subclass overrides it.
        if (isProxyEnabled()) {
            String proxyHost = ProxyResolver.resolveProxyHost(host);
            if (!TextUtils.isEmpty(proxyHost)) {
                return new ClientConnectionConfiguration(proxyHost, port);
            }
        }

        return new ClientConnectionConfiguration(host, port);
    }

    @Override
    public boolean isServerReachable() throws Exception {
        // Throws when there is no network. Otherwise it returns whether the connection reports
        // admin rights, after storing that flag for the current server's URL and P5222 port.
        if (!isNetworkAvailable()) {
            throw new XMPPException("Not Authenticated");
        }
        boolean isAdmin = LoginResult.isAdmin(connection);
        UserUtil.updatePermission(currentUser.getServerInfo().getServerUrl(), currentUser.getServerInfo().getP5222(), isAdmin);

        return isAdmin;
    }

    @Override
    protected void sendToRoomMembers(Collection<String> memeberIds, Packet stanza) {
        // Handles added roster entries. A RESULT IQ is a full roster report and rebuilds the local
        // table; a SET IQ is a push that only adds permissions and notices.
        String packetXML = stanza == null ? "收到空包" : stanza.toXML();
        Logger2.debug(TAG, "entriesAdded:" + packetXML);

        Collection<String> jids = convertJids(memeberIds);
        Logger2.debug(TAG, "好友信息添加：" + jids);
        if (connection.isAuthenticated()) {
            if (stanza instanceof IQ) {
                IQ iq = (IQ) stanza;
                if (iq.getType().equals(IQ.Type.RESULT)) {
                    // Every reported jid is allowed, whatever its subscription type.
                    allowedJids.addAll(jids);
                    // Starts as every stored contact of this user. Only "both" entries are taken
                    // out, so stored rows of reported contacts in any other state are deleted
                    // below too.
                    List<Roster> rosterList = RosterUtil.getRosters(currentUser.getJid(), serverPort);
                    List<String> friendRosterJids = new ArrayList<>(rosterList.size());
                    if (!rosterList.isEmpty()) {
                        for (Roster roster : rosterList) {
                            friendRosterJids.add(roster.getJid());
                        }
                    }

                    List<ContentValues> list = null;
                    for (String jid : jids) {
                        RosterEntry entry = roster.getEntry(formatJid(jid));
                        String type = entry.getType().toString();
                        if (type == null) {
                            return;
                        }
                        if (type.equals("none")) {//不同意请求，表示被删除（好友/自己）
                        } else if (type.equals("to")) {
                            //表示发送订阅信息，没有确认完成
                        } else if (type.equals("from")) {
                            //订阅对方同意
                            String user = entry.getUser();
                            try {
                                registerAccount(user, null, "好友");
                                sendFriendAddedMessage(user);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (type.equals("both")) {
                            // the row is written anew (an existing one updated), so that a name, group or
                            // blacklist changed elsewhere shows here too
                            friendRosterJids.remove(jid);
                            ContentValues values = buildRosterValues(entry);
                            // Null values, for a contact whose account the server dropped, are
                            // skipped, so no row is written for it.
                            if (values != null) {
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                list.add(values);
                            }
                        }
                    }
                    if (!friendRosterJids.isEmpty()) {//表示固存中的好友在服务器上已经没数据信表示
                        for (String mJid : friendRosterJids) {
                            RosterUtil.deleteRoster(mJid, serverPort);
                            ChatUtil.updateOfflineMessageStatus(mJid, serverPort);
                        }
                    }
                    // Rows are saved one by one; saveOrUpdate returning -1 counts as a failure in
                    // the log.
                    if (list != null) {
                        ContentValues[] contentValues = new ContentValues[list.size()];
                        int successCount = 0;
                        for (int index = 0; index < list.size(); index++) {
                            contentValues[index] = list.get(index);
                            if (RosterUtil.saveOrUpdate(contentValues[index]) != -1) {
                                successCount += 1;
                            }
                        }
                        Logger2.debug(TAG, "本次应插入数据" + jids.size() + "条，插入成功：" + successCount);
                    }
                    Logger2.debug(TAG, "好友信息：" + jids.toString() + "\nPacket:" + stanza.toXML());
                } else if (iq.getType().equals(IQ.Type.SET)) {
                    // For a push, "both" only allows the contact and sends the friend-added
                    // notice; no roster row is written on this path.
                    for (String jid : jids) {
                        RosterEntry entry = roster.getEntry(formatJid(jid));
                        String type = entry.getType().toString();
                        if (type == null) {
                            return;
                        }
                        if (type.equals("none")) {//不同意请求，表示被删除（好友/自己）
                        } else if (type.equals("to")) {
                            //表示发送订阅信息，没有确认完成
                        } else if (type.equals("from")) {
                            //订阅对方同意
                            String user = entry.getUser();
                            try {
                                registerAccount(user, null, "好友");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (type.equals("both")) {
                            allowedJids.add(jid);
                            sendFriendAddedMessage(formatGroupName(entry.getUser()));
                            Logger2.debug(TAG, "添加好友111：" + stanza.toXML());
                        }
                    }
                }
            }
        }
    }

    public String getServerInfoResponse() {
        return serverInfoResponse;
    }

    @Override
    protected void sendToAdmins(Collection<String> memeberIds, Packet stanza) {
        // Each removed jid is normalised and its roster row deleted; no other data is touched
        // here.
        Collection<String> addresses = convertJids(memeberIds);
        for (String address : addresses) {
            RosterUtil.deleteRoster(address, serverPort);
        }
        Logger2.debug(TAG, "好友信息删除：" + addresses);
    }

    public String getPassword3() {
        // Returns the password stored on the current user object.
        return getCurrentUser().getPassword();
    }

    @Override
    protected void sendToParticipants(Collection<String> leaveMemberIds, Packet stanza) {
        Collection<String> jids = convertJids(leaveMemberIds);
        // A non-null stanza must be a RosterPacket, or the cast throws ClassCastException.
        RosterPacket rosterPacket = stanza != null ? (RosterPacket) stanza : null;
        RosterPacket.Item[] rosterItems = null;
        if (rosterPacket != null) {
            Collection<RosterPacket.Item> temp = rosterPacket.getRosterItems();
            if (temp != null) {
                rosterItems = new RosterPacket.Item[temp.size()];
                temp.toArray(rosterItems);
            }
        }
        int index = 0;
        for (String jid : jids) {
            // Roster items are paired with jids by position, so both collections must keep the
            // same order and size.
            // The roster has applied the change when it reports it: its entry tells the subscription as it now stands
            // (the packet matched to the report may be an earlier push of the same contact when a push changed
            // nothing the roster reports, e.g. a "both" read as the earlier "from" still asking).
            RosterEntry current = roster == null ? null : roster.getEntry(formatJid(jid));
            // With no packet items, or fewer items than jids, the later jids rely on the current
            // roster entry alone.
            RosterPacket.Item pushed = rosterItems != null && rosterItems.length > index ? rosterItems[index] : null;
            if (current != null || pushed != null) {
                // A pending status takes precedence over the type: while a request is pending only
                // a log line is written, and the type is not examined.
                RosterPacket.ItemStatus status = current != null ? current.getStatus() : pushed.getItemStatus();
                if (status != null) {
                    if (status.toString().equals(RosterPacket.ItemStatus.UNSUBSCRIPTION_PENDING.toString())) {
                        //表示自己删除该好友
                        Logger2.debug(TAG, "删除好友：" + jids);
                    } else if (status.toString().equals(RosterPacket.ItemStatus.SUBSCRIPTION_PENDING.toString())) {
                    }
                } else {
                    RosterPacket.ItemType type = current != null ? current.getType() : pushed.getItemType();
                    if (type != null) {
                        if (type == RosterPacket.ItemType.both) {
                            allowedJids.add(jid);
                            // The row is rebuilt from the live roster entry; buildRosterValues
                            // returns null for a dropped account, and then nothing is saved.
                            ContentValues contentValues = buildRosterValues(roster.getEntry(formatJid(jid)));
                            if (contentValues != null) {
                                long result = RosterUtil.saveOrUpdate(contentValues);
                                Logger2.debug(TAG, "添加好友成功后更新到好友列表：" + result + "," + jids);
                            }
                        } else if (type == RosterPacket.ItemType.none) {//我被对方删除了
                            handleDeletedByFriend(jid);
                            Logger2.debug(TAG, "我被对方删除好友的包：" + (stanza == null ? jid : stanza.toXML()));
                        }
                    }
                }
            }
            index++;
        }
        Logger2.debug(TAG, "好友信息更新：" + jids);
    }

    /**
     * Gives the base URL of the cloud service for the server in use, or null before any lookup.
     */
    public String buildCloudUrl() {
        RemoteServerInfo info = getActiveRemoteServerInfo();
        String url = null;
        if (info == null) {
            // no server information fetched yet: no cloud to log in to
            return null;
        }
        if (info.getCloudport() != 0) {
            url = "https://" + info.getServerUrl() + ":" + info.getCloudport();
        } else {
            // Without a cloud port the URL uses buildBaseUrl and a fixed port, 38427 unless the
            // backup is current, in which case 38426.
            int port = isInitialized() ? 38427 : 38426;
            url = buildBaseUrl() + info.getServerUrl() + ":" + port;
        }
        return url;
    }

    @Override
    protected void onSessionStart() {
        Logger2.debug(TAG, currentUser.getUserName() + ",连接断开,开始ping用户服务器...");
        // Both ping tasks are restarted; connectServer stops any old one first.
        connectServer(true);
        connectServer(false);
    }

    public String getCloudName() {
        // An empty name is returned as null, so callers only need a null check.
        if (TextUtils.isEmpty(cloudName)) {
            return null;
        }
        return cloudName;
    }

    @Override
    protected void onPingTimeout() {
        // The server in use is flagged offline before the superclass handles the timeout.
        markCurrentServerOffline();
        super.onPingTimeout();
    }

    /** The contact's Roster row; null for no entry, or for a contact whose account the server no longer has. */
    protected ContentValues buildRosterValues(RosterEntry entry) {
        if (entry == null || stoppedFriends.contains(formatGroupName(entry.getUser()))) {
            return null;
        }
        ContentValues contentValues = new ContentValues();
        // Every stored jid uses serverHost, the same form that applyContactLists and the roster
        // handlers compare against.
        String formatJid = formatGroupName(entry.getUser());
        contentValues.put("jid", formatJid);//xmpp格式
        String nickName = getNickName2(formatJid);
        contentValues.put("nick_name", nickName);//好友的昵称

        // For example, "u1@h" with port 5222 is stored as "u1@h@5222".
        contentValues.put("jid_and_port", formatJid + "@" + getCurrentUser().getServerInfo().getP5222());
        String alias = entry.getName();
        contentValues.put("alias", alias);//备注

        // The presence is read from the live roster by the entry's user address, and its type and
        // status fill the two status columns.
        Presence presence = roster.getPresence(entry.getUser());

        presence.getType().ordinal();
        int value = getPresenceValue(presence);
        contentValues.put("status_mode", value);

        String statusMessage = presence.getStatus();
        contentValues.put("status_message", statusMessage);//联系人的状态信息
        String rosterGroupName = getFirstGroupName(entry.getGroups());
        contentValues.put("roster_group", rosterGroupName);//联系人所在的组
        contentValues.put("owner_jid", getCurrentUser().getJid());//本人的jid
        contentValues.put("Subscription", entry.getType().toString());//订阅的状态
        contentValues.put("p5222", getCurrentUser().getServerInfo().getP5222());
        contentValues.put("remind", 0);
        // The blacklist flag comes from the current blacklist; applyContactLists keeps it in step
        // later.
        contentValues.put("blacklist", getBlackList().contains(formatJid) ? 1 : 0);
        //依次取备注、昵称、jid 作为索引字母的来源
        String showChar = !TextUtils.isEmpty(alias) ? alias : !TextUtils.isEmpty(nickName) ? nickName : formatJid;
        // The first non-empty of alias, nickname and jid gives the index letter; for example, no
        // alias and nickname "Ann" uses "Ann".
        contentValues.put("startchat", PinyinUtil.getIndexLetter(showChar));
        return contentValues;
    }

    @Override
    protected void handleReceipt(String from, String jid, String mid, Packet stanza) {
        // Both addresses are normalised to serverHost before processReceipt matches them.
        from = formatGroupName(from);
        jid = formatGroupName(jid);
        processReceipt(from, jid, mid, stanza);
    }

    @Override
    protected void onDisconnected() {
        Logger2.debug(TAG, "收到切换服务器的命令");
        // Handles the server-switch command: the session is reset and reconnected, then the chat
        // service is told the connection closed, with the flag set to true.
        resetSession();
        reconnect2();
        chatService.onConnectionClosed(getServerJid(), true, "收到切换服务器的命令");
    }

    public int getCloudState() {
        // The value is 0 or 1 unless setCloudState stored something else.
        return cloudState;
    }

    @Override
    protected String getServerHost() {
        // Calling this may trigger a server choice in getServerInfo2.
        return getServerInfo2().getServerUrl();
    }

    @Override
    protected void handleFriendRequest(String jid, Presence request) {
        // one pending request a requester (AuditUtil.insert replaces an older one); SearchRosterActivity lists it
        Audit audit = new Audit();
        // The presence's packet id, status text and sender are kept as a type-0 audit row timed
        // now.
        audit.setPackageId(request.getPacketID());
        audit.setFromJid(formatGroupName(jid));
        audit.setToJid(currentUser.getJid());
        audit.setPort(serverPort);
        audit.setType(0);
        audit.setContent(request.getStatus());
        audit.setDate(System.currentTimeMillis());
        AuditUtil.insert(audit);
        Logger2.debug(TAG, "好友请求：" + jid);
    }

    /**
     * The group reply's blackList marks the contacts' rows; its stopFriends are contacts whose accounts the
     * server no longer has: their rows and chats go, and so do their roster entries.
     */
    private void applyContactLists(HashMap info) {
        // The value must be a Collection of strings, since it is cast without a check.
        if (info.get("stopFriends") != null) {
            for (String jid : (Collection<String>) info.get("stopFriends")) {
                String contact = formatGroupName(jid);
                // Adding to the set first makes buildRosterValues return null for these contacts
                // before their data is deleted and their roster entries removed.
                stoppedFriends.add(contact);
                deleteFriendData(contact);
                removeFriend(contact);
                allowedJids.remove(contact);
            }
        }
        // Blacklist flags are compared for every stored contact, and only rows whose flag differs
        // are written.
        for (Roster row : RosterUtil.getRosters(currentUser.getJid(), serverPort)) {
            boolean blocked = getBlackList().contains(row.getJid());
            if (blocked != row.isBlacklist()) {
                RosterUtil.updateBlacklist(row.getJid(), serverPort, blocked);
            }
        }
    }

    @Override
    protected void applyServerInfo(HashMap info) {
        // The superclass runs first, then the contact lists, and only then are the cloud fields
        // read from the same reply.
        super.applyServerInfo(info);
        applyContactLists(info);
        if (info.containsKey("cloudname")) {
            cloudName = (String) info.get("cloudname");
        }
        if (info.containsKey("clouduserlist")) {
            // Entries are "jid:cloud name" or a bare "jid" (a user name or a jid), kept by bare jid; e.g.
            // "a@h:a,b" maps a@h to a and b@h to null. Entries with more colons are ignored.
            cloudUsers.clear();
            String userlist = (String) info.get("clouduserlist");
            if (!TextUtils.isEmpty(userlist)) {
                // Empty entries, as produced by ",," or a trailing comma, are skipped.
                for (String nickname : userlist.split(",")) {
                    if (!TextUtils.isEmpty(nickname)) {
                        String[] temp = nickname.split(":");
                        if (temp.length == 1) {
                            cloudUsers.put(formatGroupName(temp[0]), null);
                        }
                        if (temp.length == 2) {
                            cloudUsers.put(formatGroupName(temp[0]), temp[1]);
                        }
                    }
                }
            }
        }
        // An empty name resets the state to 0 even when it was set to another value elsewhere.
        if (TextUtils.isEmpty(cloudName)) {
            // no cloud account (any more)
            cloudState = 0;
        } else if (cloudState == 0 || cloudState == 1) {//云名称不为空，表示拥有云空间
            // the cloud account waits for its login (1), which starts now
            cloudState = 1;
            // The cloud login starts only with the private cloud feature and an initialized
            // CloudAccountManager; otherwise the state stays at 1.
            if (FeatureChecker.getInstance().supports(Feature.FeatureType.PRIVATE_CLOUD) && CloudAccountManager.isInitialized()) {
                CloudAccountManager.getInstance().beginLogin(this);
            }
        }
    }

    @Override
    protected void handlePresence(Presence presence, Packet stanza) {
        Logger2.debug(TAG, "状态变化包：" + presence.toXML());
        // The resource after "/" is dropped; a null sender gives a null jid, which the isEmpty
        // check below skips.
        String from = presence.getFrom() == null ? null : presence.getFrom().split("/")[0];
        final String jid = formatGroupName(from);
        if (TextUtils.equals("status_message", presence.getStatus()) &&
                presence.getType() == Presence.Type.available) {
            Logger2.debug(TAG, "好友：" + presence.getFrom() + " 上线了");
            if (!TextUtils.isEmpty(jid)) {//此时应该对好友发送之前的离线消息包
                // Waits 15 seconds on the task executor before resending to that contact. An
                // interrupt is logged and the resend is skipped.
                taskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(15 * 1000);
                            Logger2.debug(TAG, "开始发送可能丢失的包：" + jid);
                            sendMissedChats(jid);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        // Unavailable presences with priority 1 and mode "away" are only logged; nothing is
        // stored.
        if (presence.getType() == Presence.Type.unavailable) {
            if (presence.getPriority() == 1 && TextUtils.equals("away", presence.getMode().toString())) {
                Logger2.debug(TAG, "好友：" + presence.getFrom() + " 下线了");
            }
        }
    }

    public String getServerKeyRaw() {
        // The comma-separated key of the user's stored server info, which getServerId3 splits.
        return getCurrentUser().getServerInfo().getKey();
    }

    /** The cloud name of the cloud user (its user name or jid), null for another account. */
    public String getCloudUserNickname(String jid) {
        // Null also comes back for a cloud user listed without a name.
        return cloudUsers.get(formatGroupName(jid));
    }

    public String getCloudUserJid(String nickname) {
        // A linear scan that returns the first match in map order. A null nickname matches the
        // first user listed without a name, and no match gives null.
        for (Map.Entry<String, String> entry : cloudUsers.entrySet()) {
            if (TextUtils.equals(entry.getValue(), nickname)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    protected String buildRegCodeUrl() {
        // Returns an empty string without network. The proxy branch does not run here, since
        // isProxyEnabled is false. A result looks like the base URL, the server URL, ":", P9090,
        // the servlet path, then the jid and session id.
        StringBuilder builder = new StringBuilder();
        if (isNetworkAvailable()) {
            builder.append(buildBaseUrl());
            if (isProxyEnabled()) {
                String proxyHost = ProxyResolver.resolveProxyHost(serverHost);
                if (!TextUtils.isEmpty(proxyHost)) {
                    builder.append(proxyHost);
                } else {
                    builder.append(getServerInfo2().getServerUrl());
                }
            } else {
                builder.append(getServerInfo2().getServerUrl());
            }
            builder.append(":");
            builder.append(getServerInfo2().getP9090());
            builder.append("/plugins/sample/servlet?action=getRegCode&jid=");
            builder.append(currentUser.getJid());
            builder.append("&sessionId=");
            builder.append(getConnectionId());
        }
        return builder.toString();
    }

    @Override
    public boolean setSoundEnabled(boolean enabled) {
        // The superclass result is returned as it is.
        boolean result = super.setSoundEnabled(enabled);
        currentServerInfo = null;//下次获取时重新选择服务器
        return result;
    }

    /**
     * 添加好友完成后，发送一条提示信息给对方
     */
    public void sendFriendAddedMessage(final String jid) {
        // Runs on the executor: it stores a local "friend added" chat, then sends the contact a
        // text with a delivery receipt request. Any failure is only logged.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String content = chatService.getContext()
                            .getString(R.string.friend_added);
                    // This user is both sender and owner of the record, with message type -1 and
                    // the current time.
                    Chat chat = new Chat(Packet.nextID(), false, jid, currentUser.getJid(),
                            currentUser.getJid(),
                            content, 0,
                            currentUser.getServerInfo().getP5222(), DateUtils.getNow().getTime(),
                            -1, 0);
                    chat.setIsGroup(false);
                    chatService.forwardMessage(chat, CloudChatConnection.this);
                    String msg = chatService.getContext()
                            .getString(R.string.friend_message);
                    Message message = createMessage(false, jid, Message.Type.chat);
                    applyGroupChatType(message, false);
                    message.setBody(encodeText(msg));

                    //设置消息回执
                    DeliveryReceiptManager.addDeliveryReceiptRequest(message);
                    sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void sendCloudAction2(String nickname, String fileId, String localPath) {
        // Sends a notice with action 2 to the cloud user with that name; an unknown name leaves a
        // null jid.
        String jid = getCloudUserJid(nickname);
        sendCloudNotice(2, localPath, fileId,
                formatJid(jid));
    }

    @Override
    public boolean hasNetwork() {
        // True exactly when a backup ServerInfo has been built; getActiveRemoteServerInfo relies
        // on it.
        return backupServerInfo != null;
    }

    public void sendCloudAction0(String nickname, String fileId, String localPath) {
        // Sends a notice with action 0 to the cloud user with that name, without file details.
        String jid = getCloudUserJid(nickname);
        sendCloudNotice(0, localPath, fileId,
                formatJid(jid));
    }

    @Override
    public boolean isInitialized() {
        // True when no server is chosen yet or the choice is not the backup instance; identity
        // matters, not equal contents.
        return currentServerInfo == null || currentServerInfo != backupServerInfo ? true : false;
    }

    @Override
    public ServerInfo getServerInfo2() {
        // Chooses the server again when none is cached or a lookup changed the entries, and keeps
        // the result until it is cleared.
        if (currentServerInfo == null || serverInfoChanged) {//需要确定当前的服务器信息，先尝试优先的服务器，不行再尝试另一个服务器
            RemoteServerInfo info1, info2;//info1优先的服务器，info2为备用服务器
            ServerInfo serverInfo1, serverInfo2;//info1优先的服务器，info2为备用服务器
            VoipServerInfo voipServerInfo1, voipServerInfo2;
            boolean preferBackup;//优先备用服务器时，不检查服务器是否运行
            // These three settings swap the order to backup first. In that order isRunServer is
            // not checked, so any backup with a ServerInfo wins.
            if (AppSettings.getInstance().isReady() && AppSettings.getInstance().isBannerEnabled()
                    && !AppSettings.getInstance().isAutoDownloadEnabled()) {
                preferBackup = true;
                info1 = backupRemoteServerInfo;
                info2 = mainRemoteServerInfo;

                serverInfo1 = backupServerInfo;
                serverInfo2 = mainServerInfo;

                voipServerInfo1 = backupVoipServerInfo;
                voipServerInfo2 = mainVoipServerInfo;
            } else {
                preferBackup = false;
                info1 = mainRemoteServerInfo;
                info2 = backupRemoteServerInfo;

                serverInfo1 = mainServerInfo;
                serverInfo2 = backupServerInfo;

                voipServerInfo1 = mainVoipServerInfo;
                voipServerInfo2 = backupVoipServerInfo;
            }
            //先判断info1，再判断info2
            if (info1 != null && serverInfo1 != null && (preferBackup || info1.isRunServer())) {
                currentServerInfo = serverInfo1;
                voipServerInfo = voipServerInfo1;
            } else if (info2 != null && serverInfo2 != null && (preferBackup || info2.isRunServer())) {
                currentServerInfo = serverInfo2;
                voipServerInfo = voipServerInfo2;
            }
            // When no candidate qualifies but an earlier choice exists, that choice and its
            // voice/video parameters stay. Only a null choice falls back to a copy of the user's
            // stored server info with DEF.
            if (currentServerInfo == null) {
                Logger2.error(TAG, "服务器的连接参数信息为空，需要用到二维码原始数据连接");
                voipServerInfo = VoipServerInfo.DEF;
                currentServerInfo = new ServerInfo(currentUser.getServerInfo());//使用二维码中的服务器信息
            }
            serverInfoChanged = false;
            Logger2.debug(TAG, "切换连接的服务器，当前服务器信息：" + currentServerInfo);
        }
        return currentServerInfo;
    }

    @Override
    protected String formatJid(String jid) {
        if (jid == null || jid.isEmpty()) {
            return jid;
        }
        // Only the part before the first "@" is kept; for example, "u1@h/r" becomes "u1@" followed
        // by the current server URL, dropping the resource.
        String[] nodeArray = jid.split("@");
        return nodeArray[0] + "@" + getServerInfo2().getServerUrl();
    }

    public void sendCloudAction1(String nickname, String fileId, String localPath) {
        // Sends a notice with action 1 to the cloud user with that name, without file details.
        String jid = getCloudUserJid(nickname);
        sendCloudNotice(1, localPath, fileId,
                formatJid(jid));
    }

    @Override
    protected String formatUserName(String jid) {
        if (jid == null || jid.isEmpty()) {
            return jid;
        }
        String[] nodeArray = jid.split("@");
        // Rewrites any address to "name@conference." followed by the current server URL; null and
        // empty input come back unchanged.
        return nodeArray[0] + "@conference." + getServerInfo2().getServerUrl();
    }

    @Override
    public String formatGroupName(String jid) {
        if (jid == null || jid.isEmpty()) {
            return jid;
        }
        String[] nodeArray = jid.split("@");
        // Uses serverHost rather than the chosen server, which gives the form used for local rows,
        // map keys and comparisons.
        return nodeArray[0] + "@" + serverHost;
    }

    @Override
    protected String formatRoomId(String roomId) {
        if (roomId == null || roomId.isEmpty()) {
            return roomId;
        }
        String[] nodeArray = roomId.split("@");
        // The conference form built on serverHost, unlike formatUserName, which uses the current
        // server URL.
        String realId = nodeArray[0] + "@conference." + serverHost;
        return realId;
    }

    public void setCloudState(int cloudState) {
        this.cloudState = cloudState;
    }

    @Override
    public boolean isOnline(String jid) {
        // Calling getServerInfo2 here makes sure a server is chosen before the superclass check.
        if (getServerInfo2() == null) {
            return false;
        }
        return super.isOnline(jid);
    }

    @Override
    public int getConnectionState() {
        // Reports the main server's ping status, 1 or 2.
        return mainStatus;
    }

    public boolean isInRosterOrMainServer() {
        // On the main server every account may use the cloud.
        if (currentUser.isMainServer()) {//主服务器，直接返回true
            return true;
        }
        // elsewhere only a cloud user of that server may put files there
        return cloudUsers.containsKey(formatGroupName(currentUser.getJid()));
    }

    @Override
    public void resetSession() {
        super.resetSession();
        // The attempt counter is reset only when it is at most 2; for example, 2 becomes 0 while 3
        // stays 3.
        if (2 >= connectAttempts) {
            connectAttempts = 0;
        }
    }

    @Override
    protected boolean isGroupChatEnabled() {
        // Always false in this class.
        return false;
    }

    @Override
    protected boolean isProxyEnabled() {
        // Always false, which turns off the proxy branches in createConnectionConfig and
        // buildRegCodeUrl.
        return false;
    }
}

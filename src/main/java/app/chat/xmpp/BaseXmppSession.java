package app.chat.xmpp;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.example.bean.Chat;
import com.example.bean.CodeInfo;
import com.example.bean.FileInfo;
import com.example.bean.OfflineFileMessageContent;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.ServerDetails;
import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.RoomUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.UserUtil;
import com.example.bean.VoipServerInfo;
import com.example.bean.WebPageInfo;
import com.example.service.smack.ChatServiceApi;

import app.net.ssl.ServerCertConfig;
import app.net.ssl.SslContextManager;
import app.vcard.packet.VcardUpdatePresence;
import app.util.CipherUtil;
import app.util.ImageUtils;
import app.xmpp.error.CodeParseException;
import app.xmpp.error.ErrorCodes;
import log.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jivesoftware.smack.ClientConnectionConfiguration;
import org.jivesoftware.smack.ClientFlagProvider;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SyimRosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.MUCAdmin;
import org.jivesoftware.smackx.search.UserSearchManager;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.MimeType;
import org.jivesoftware.smackx.packet.TestrrIQ;
import org.jivesoftware.smackx.packet.VCard;
import org.jivesoftware.smackx.packet.Version;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.wlf.filedownloader.file_download.base.SSLSocketFactoryProvider;

/**
 * One XMPP session for one server account on Smack 3.2.1: connection and login, messages with delivery
 * receipts, roster, presence, rooms and the server's group information. The server choice, the roster
 * bookkeeping and the custom message kinds are left to the subclass (CloudChatConnection).
 */
public abstract class BaseXmppSession implements XmppService, ClientFlagProvider {
    private static final String TAG = "BaseXmppSession";
    /** Presence status that tells contacts to resend the chats this account may have missed. */
    private static final String STATUS_MESSAGE = "status_message";

    protected final ChatServiceApi chatService;
    protected User currentUser;
    protected XMPPConnection connection;
    protected ClientConnectionConfiguration connectionConfiguration;
    protected org.jivesoftware.smack.Roster roster;
    protected String serverHost;
    protected int serverPort;
    protected SSLSocketFactory sslSocketFactory;
    protected TrustManager[] trustManagers;
    protected VoipServerInfo voipServerInfo = VoipServerInfo.DEF;
    /** Contacts with a two-way subscription. */
    protected final Set<String> allowedJids = new CopyOnWriteArraySet<>();
    /** Accounts the server lists for this one (the group reply's ulist). */
    protected final Set<String> cachedJids = new CopyOnWriteArraySet<>();
    protected final ExecutorService executor = Executors.newSingleThreadExecutor();
    protected final ExecutorService taskExecutor = Executors.newCachedThreadPool();
    protected int connectAttempts;

    private final Set<String> blackList = new CopyOnWriteArraySet<>();
    private final Map<String, MultiUserChat> rooms = new ConcurrentHashMap<>();
    private ServerDetails serverDetails;
    private String deviceId;
    private volatile boolean autoReconnect = true, rosterLoaded, roomsLoaded;
    private int retryLimit = 3, status, loginState;

    public BaseXmppSession(@NonNull ChatServiceApi chatService, User user) {
        this.chatService = chatService;
        this.currentUser = user;
        this.serverHost = user.getServerInfo().getServerUrl();
        this.serverPort = user.getServerInfo().getP5222();
    }

    // ---- hooks of the subclass ----

    /** Creates {@link #connectionConfiguration} and {@link #connection} and connects. */
    protected abstract void connectXmpp() throws Exception;

    protected abstract boolean ensureConnected();

    protected abstract String getServerHost();

    protected abstract String formatJid(String jid);

    protected abstract String formatUserName(String jid);

    protected abstract String formatRoomId(String roomId);

    public abstract String formatGroupName(String jid);

    protected abstract boolean isGroupChatEnabled();

    protected abstract boolean isProxyEnabled();

    protected abstract String buildRegCodeUrl();

    /** Roster entries added (the roster packet they came from). */
    protected abstract void sendToRoomMembers(Collection<String> memeberIds, Packet stanza);

    /** Roster entries deleted. */
    protected abstract void sendToAdmins(Collection<String> memeberIds, Packet stanza);

    /** Roster entries updated. */
    protected abstract void sendToParticipants(Collection<String> leaveMemberIds, Packet stanza);

    protected abstract void handlePresence(Presence presence, Packet stanza);

    protected abstract void handleReceipt(String from, String jid, String mid, Packet stanza);

    /** A switch-server command arrived. */
    protected abstract void onDisconnected();

    /** The connection dropped. */
    protected abstract void onSessionStart();

    // ---- connection and login ----

    @Override
    public String getClientFlag() {
        return "android";
    }

    private void connect() throws Exception {
        if (connection != null && connection.isConnected()) {
            return;
        }
        connectXmpp();
        serverHost = getServerHost();
        connection.addConnectionListener(new ConnectionListener() {
            @Override
            public void connectionClosed() {
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                Logger2.error(TAG, currentUser.getUserName() + " connection closed: " + e.getMessage());
                boolean conflict = e.getMessage() != null && e.getMessage().contains("conflict");
                chatService.onConnectionClosed(getServerJid(), !conflict && autoReconnect,
                        conflict ? "stream:error (conflict)" : String.valueOf(e.getMessage()));
                onSessionStart();
                if (!conflict && autoReconnect && connectAttempts < retryLimit) {
                    reconnect2();
                }
            }

            @Override
            public void reconnectingIn(int seconds) {
            }

            @Override
            public void reconnectionSuccessful() {
            }

            @Override
            public void reconnectionFailed(Exception e) {
            }
        });
    }

    @Override
    public XMPPError login() {
        try {
            connect();
            if (!connection.isAuthenticated()) {
                connectionConfiguration.setRosterLoadedAtLogin(false);
                connection.login(currentUser.getUserName(), currentUser.getPassword(), getClientFlag());
                onLoggedIn();
            }
            connectAttempts = 0;
            return new ErrorCodes(ErrorCodes.ErrorCode.SUCCESS);
        } catch (XMPPException e) {
            connectAttempts++;
            return errorOf(e, ErrorCodes.ErrorCode.PASSWORD_MISMATCHING);
        } catch (Exception e) {
            connectAttempts++;
            Logger2.error(TAG, "login failed: " + e);
            return new ErrorCodes(ErrorCodes.ErrorCode.CONNECTION_SERVER_FAILED);
        }
    }

    /**
     * The app condition the server names in the error text, the standard condition's own code, or the
     * given fallback (a SASL failure carries no error element).
     */
    private XMPPError errorOf(XMPPException e, ErrorCodes.ErrorCode fallback) {
        XMPPError error = e.getXMPPError();
        String text = error != null ? error.getMessage() : e.getMessage();
        for (ErrorCodes.ErrorCode code : new ErrorCodes.ErrorCode[]{ErrorCodes.ErrorCode.USER_COUNT_FULL,
                ErrorCodes.ErrorCode.REGCODE_AVAILABLE, ErrorCodes.ErrorCode.ACCOUNT_EXIST, ErrorCodes.ErrorCode.VERIFY_CODE_NOT_FOUND,
                ErrorCodes.ErrorCode.VERIFY_CODE_OUT_OF_TIME, ErrorCodes.ErrorCode.USER_NOT_FOUND}) {
            if (text != null && text.contains(code.toString())) {
                return new ErrorCodes(code);
            }
        }
        if (error == null) {
            return e.getMessage() != null && e.getMessage().startsWith("No response")
                    ? new ErrorCodes(ErrorCodes.ErrorCode.NO_RESPONSE_FROM_SERVER) : new ErrorCodes(fallback);
        }
        if ("conflict".equals(error.getCondition())) {
            return new ErrorCodes(ErrorCodes.ErrorCode.ACCOUNT_EXIST);
        }
        return error;
    }

    /** After login: receipts, messages, roster, presence, account and server information, rooms. */
    private void onLoggedIn() {
        DeliveryReceiptManager receipts = DeliveryReceiptManager.getInstanceFor(connection);
        receipts.setAutoReceiptsEnabled(true);
        receipts.addReceiptReceivedListener(new DeliveryReceiptManager.ReceiptReceivedListener() {
            @Override
            public void onReceiptReceived(String fromJid, String toJid, String receiptId, Packet receipt) {
                handleReceipt(StringUtils.parseBareAddress(fromJid), StringUtils.parseBareAddress(toJid), receiptId, receipt);
            }
        });
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                onMessage((Message) packet);
            }
        }, new PacketTypeFilter(Message.class));
        roster = connection.getRoster();
        SyimRosterListener rosterListener = new SyimRosterListener() {
            @Override
            public void entriesAdded(Collection<String> addresses, Packet packet) {
                sendToRoomMembers(addresses, packet);
            }

            @Override
            public void entriesUpdated(Collection<String> addresses, Packet packet) {
                sendToParticipants(addresses, packet);
            }

            @Override
            public void entriesDeleted(Collection<String> addresses, Packet packet) {
                sendToAdmins(addresses, packet);
            }

            @Override
            public void presenceChanged(Presence presence, Packet packet) {
                handlePresence(presence, packet);
            }
        };
        rosterListener.listen(connection);
        roster.addRosterListener(rosterListener);
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                rosterLoaded = true;
            }
        }, new AndFilter(new PacketTypeFilter(RosterPacket.class), new IQTypeFilter(IQ.Type.RESULT)));
        try {
            roster.reload();
        } catch (Exception e) {
            Logger2.error(TAG, "roster reload failed: " + e);
        }
        connection.addPacketListener(new app.vcard.listener.RosterListener() {
            @Override
            protected void onVcardUpdate(final String jid) {
                taskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        downloadAvatar(StringUtils.parseBareAddress(jid));
                    }
                });
            }
        }, app.vcard.listener.RosterListener.getFilter());
        setOnlineStatus(true);
        initAccountInfo();
        joinStoredRooms();
    }

    /** Called after login; fetches the server's information about this account. */
    protected void initAccountInfo() {
        refreshServerInfo();
    }

    @Override
    public XMPPError register(String userName, String password, boolean isAdmin, String inviteCode, String phoneNumber, String authCode) throws CodeParseException {
        try {
            connect();
            Map<String, String> attributes = new HashMap<>();
            attributes.put("isAdmin", isAdmin ? "1" : "0");
            if (!TextUtils.isEmpty(inviteCode)) {
                attributes.put("regcode", inviteCode);
            }
            if (!TextUtils.isEmpty(phoneNumber)) {
                attributes.put("phone", phoneNumber);
            }
            if (!TextUtils.isEmpty(authCode)) {
                attributes.put("authCode", authCode);
            }
            connection.getAccountManager().createAccount(userName, password, attributes);
            return new ErrorCodes(ErrorCodes.ErrorCode.SUCCESS);
        } catch (XMPPException e) {
            return errorOf(e, ErrorCodes.ErrorCode.UNKNOWN);
        } catch (CodeParseException e) {
            throw e;
        } catch (Exception e) {
            throw new CodeParseException(e);
        }
    }

    /** Connects and logs in again on the session's thread. */
    protected void reconnect2() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                closeConnection();
                XMPPError error = login();
                if (error.getCode() != ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS) && autoReconnect
                        && connectAttempts < retryLimit) {
                    reconnect2();
                }
            }
        });
    }

    @Override
    public boolean logout() {
        closeConnection();
        return true;
    }

    /** Removes the account's local data (the server account stays). */
    @Override
    public boolean deleteAccount() {
        String serverId = currentUser.getServerInfo().getServerId();
        ChatUtil.deleteChatsByServerId(serverId);
        return UserUtil.deleteUserByServerId(serverId) > 0;
    }

    @Override
    public boolean changePassword(String password) {
        try {
            connection.getAccountManager().changePassword(password);
            currentUser.setPassword(password);
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "change password failed: " + e);
            return false;
        }
    }

    @Override
    public boolean setNickname(String nickname) {
        try {
            VCard vCard = new VCard();
            vCard.load(connection);
            vCard.setNickName(nickname);
            vCard.save(connection);
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "nickname not saved: " + e);
            return false;
        }
    }

    @Override
    public boolean clearServerMessages() {
        if (!sendGroupSet("clear", currentUser.getJid(), "1")) {
            return false;
        }
        clearHistory();
        return true;
    }

    @Override
    public boolean setAutoClear(boolean autoClear) {
        return sendGroupSet("clear", currentUser.getJid(), autoClear ? "0" : null);
    }

    /** The other side deletes its chats with this account (or the room) when the control message arrives. */
    @Override
    public boolean clearChatHistory(String jid, boolean isRoom) {
        Message message = createMessage(isRoom, isRoom ? formatRoomId(jid) : formatJid(jid), isRoom ? Message.Type.groupchat : Message.Type.chat);
        applyGroupChatType(message, isRoom);
        MimeType.set(message, isRoom ? Chat.MIME_TYPE_CONTROL_CLEAR_CHAT : Chat.MIME_TYPE_CONTROL_CLEAR_USER);
        message.setBody(decodeText(currentUser.getJid()));
        return sendPacket(message);
    }

    @Override
    public void closeConnection() {
        if (connection != null && connection.isConnected()) {
            connection.disconnect(new Presence(Presence.Type.unavailable));
        }
        rooms.clear();
    }

    @Override
    public void disconnectAll() {
        autoReconnect = false;
        closeConnection();
    }

    @Override
    public boolean isLogined() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    /** Whether the session is to be logged in again when it is not. */
    @Override
    public boolean isReconnecting() {
        return autoReconnect;
    }

    /** False once the service stopped the session (status 3 cancelled, 4 login refused, 5 conflict, 6 removed, 10 verification). */
    @Override
    public boolean isServiceRunning() {
        return status == 0;
    }

    @Override
    public boolean isReady() {
        return isLogined() && rosterLoaded;
    }

    /** False while the account waits for verification (status 10). */
    @Override
    public boolean isVerified() {
        return status != 10;
    }

    @Override
    public boolean isOnline() {
        return isLogined();
    }

    /** A round trip to the server; no answer in time counts as a ping timeout. */
    @Override
    public boolean checkConnection() throws Exception {
        if (!isLogined()) {
            return false;
        }
        Version version = new Version();
        version.setTo(serverHost);
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(version.getPacketID()));
        connection.sendPacket(version);
        Packet reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        if (reply == null) {
            onPingTimeout();
            return false;
        }
        return true;
    }

    protected void onPingTimeout() {
        closeConnection();
        if (autoReconnect) {
            reconnect2();
        }
    }

    @Override
    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    @Override
    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void setLoginState(int status) {
        this.loginState = status;
    }

    /** Available with the status that makes contacts resend missed chats, or unavailable. */
    @Override
    public boolean setOnlineStatus(boolean online) {
        Presence presence = new Presence(online ? Presence.Type.available : Presence.Type.unavailable);
        presence.setStatus(STATUS_MESSAGE);
        return sendPacket(presence);
    }

    /** After a successful login: running again, and reconnected when dropped. */
    @Override
    public void resetSession() {
        autoReconnect = true;
        status = 0;
    }

    /** Clears the session's failure state after a successful login. */
    @Override
    public void clearNotifications() {
        status = 0;
        connectAttempts = 0;
    }

    @Override
    public int getConnectionState() {
        return isLogined() ? 2 : 1;
    }

    @Override
    public int getSyncState() {
        return loginState;
    }

    @Override
    public int getConnectionFailedCount() {
        return connectAttempts;
    }

    @Override
    public User getCurrentUser() {
        return currentUser;
    }

    @Override
    public ServerInfo getServerInfo2() {
        return currentUser.getServerInfo();
    }

    @Override
    public String getDeviceId() {
        return deviceId != null ? deviceId : currentUser.getServerImei();
    }

    @Override
    public ServerDetails getServerDetails() {
        return serverDetails;
    }

    @Override
    public void setServerDetails(ServerDetails details) {
        this.serverDetails = details;
    }

    /** GETs the URL of buildRegCodeUrl; its body is the code. Null when not logged in. */
    @Override
    public String getRegCode() throws Exception {
        String url = buildRegCodeUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try (Response response = httpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("getRegCode: HTTP " + response.code());
            }
            return response.body().string().trim();
        }
    }

    protected String getConnectionId() {
        return connection == null ? null : connection.getConnectionID();
    }

    @Override
    public SSLSocketFactoryProvider getSslSocketFactoryProvider() {
        return new SSLSocketFactoryProvider() {
            @Override
            public SSLSocketFactory getSSLSocketFactory() {
                return sslSocketFactory;
            }

            @Override
            public TrustManager[] getTrustManagers() {
                return trustManagers;
            }

            @Override
            public HostnameVerifier getHostnameVerifier() {
                return SslContextManager.hostnameVerifier;
            }
        };
    }

    /** A server that has TLS material (a client certificate and a pinned certificate). */
    protected boolean isServerAvailable() {
        return ServerCertConfig.forHost(getServerHost()) != null;
    }

    /** Whether the session is logged in, so that server requests can be made. */
    protected boolean isNetworkAvailable() {
        return isLogined();
    }

    protected String buildBaseUrl() {
        return sslSocketFactory != null ? "https://" : "http://";
    }

    /** The id of this session's server (the service keys its sessions by it). */
    protected String getServerJid() {
        return currentUser.getServerInfo().getServerId();
    }

    public boolean isServerReachable() throws Exception {
        return isLogined();
    }

    /** The server picks its connection again on the next connect. */
    public boolean setSoundEnabled(boolean enabled) {
        return enabled;
    }

    public void clearHistory() {
        ChatUtil.deleteChatsByServerId(currentUser.getServerInfo().getServerId());
    }

    // the VoIP server values handed to CallInfo.Builder(url, key, appId, appSecret)
    protected String getNickname() {
        return voipServerInfo.getUrl();
    }

    protected String getUsername() {
        return voipServerInfo.getSKey();
    }

    protected String getPassword2() {
        return voipServerInfo.getAppId();
    }

    protected String getHost() {
        return voipServerInfo.getAppSecret();
    }

    // ---- server information (group IQ) ----

    @Override
    public void refreshServerInfo() {
        if (!isLogined()) {
            return;
        }
        TestrrIQ request = new TestrrIQ();
        request.setMobiletype("android");
        request.setUser(currentUser.getJid());
        IQ reply = sendIQ(request);
        if (reply instanceof TestrrIQ) {
            TestrrIQ info = (TestrrIQ) reply;
            HashMap<String, Object> map = new HashMap<>();
            map.put("imei", info.getImei());
            map.put("cloudname", info.getCloudname());
            map.put("clouduserlist", info.getClouduserlist());
            map.put("blackList", info.getBlackList());
            map.put("ulist", info.getHeadChangeUserList());
            applyServerInfo(map);
        }
    }

    /** Takes the server id (imei), the black list and the listed accounts from a group reply. */
    protected void applyServerInfo(HashMap info) {
        if (info.get("imei") != null) {
            deviceId = (String) info.get("imei");
        }
        blackList.clear();
        if (info.get("blackList") != null) {
            blackList.addAll((Collection<String>) info.get("blackList"));
        }
        if (info.get("ulist") != null) {
            cachedJids.addAll((Collection<String>) info.get("ulist"));
        }
    }

    /** Sends a group IQ that changes one thing on the server (opertionType), true on a result. */
    protected boolean sendGroupSet(String operation, String user, String value) {
        TestrrIQ request = new TestrrIQ();
        request.setType(IQ.Type.SET);
        request.setOpertionType(operation);
        request.setUser(user);
        if ("phone".equals(operation)) {
            request.setPhone(value);
        } else if ("admin".equals(operation)) {
            request.setAdmin(value);
        } else if ("clear".equals(operation)) {
            // needClear 1 clears now; the task name marks the account's clear task (auto clear) as on
            request.setNeedClear("1".equals(value) ? "1" : "0");
            request.setTaskName("0".equals(value) ? "autoClear" : null);
        } else if ("cloud".equals(operation)) {
            // the cloud's users (admin only): the jids, comma-separated
            request.setClouduserlist(value);
        }
        IQ reply = sendIQ(request);
        return reply != null && reply.getType() == IQ.Type.RESULT;
    }

    private IQ sendIQ(IQ request) {
        if (!isLogined()) {
            return null;
        }
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
        connection.sendPacket(request);
        IQ reply = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        return reply;
    }

    protected void updatePhone(String phone) {
        currentUser.setPhone(phone);
        sendGroupSet("phone", currentUser.getJid(), phone);
    }

    // ---- messages ----

    /** Message body cipher: the text to put on the wire. */
    protected String decodeText(String text) {
        return CipherUtil.decrypt(text);
    }

    /** Message body cipher: the text of a received body. */
    protected String decodeBody(String body) {
        return CipherUtil.encrypt(body);
    }

    protected Message createMessage(boolean isRoom, String jid, Message.Type chatType) {
        return new Message(jid, chatType);
    }

    protected void applyGroupChatType(Message message, boolean isGroup) {
        message.setType(isGroup ? Message.Type.groupchat : Message.Type.chat);
    }

    protected void sendMessage(Message message) {
        sendPacket(message);
    }

    @Override
    public boolean sendPacket(Packet packet) {
        if (!isLogined()) {
            return false;
        }
        connection.sendPacket(packet);
        return true;
    }

    /** Sends a chat row's message (with a receipt request) and marks the row sent. */
    private void sendChat(String target, String body, String mimeType, boolean isGroup, Chat chat) {
        Message message = createMessage(isGroup, target, isGroup ? Message.Type.groupchat : Message.Type.chat);
        applyGroupChatType(message, isGroup);
        if (chat != null && chat.getPackageID() != null) {
            message.setPacketID(chat.getPackageID());
        }
        if (mimeType != null) {
            MimeType.set(message, mimeType);
        }
        message.setBody(decodeText(body));
        DeliveryReceiptManager.addDeliveryReceiptRequest(message);
        if (sendPacket(message)) {
            ChatUtil.updateChatMessageTransferStatus(message.getPacketID(), 164);
        }
    }

    @Override
    public void sendMessage(String target, String body, boolean isGroup, Chat chat) {
        sendChat(target, body, null, isGroup, chat);
    }

    @Override
    public void sendTextMessage(String target, String body, boolean isGroup, Chat chat) {
        sendChat(target, body, Chat.MIME_TYPE_TEXT, isGroup, chat);
    }

    @Override
    public void sendVoiceMessage(String target, int duration, String path, boolean isGroup, Chat chat) {
        sendChat(target, chat.getContent(), Chat.MIME_TYPE_AUDIO_AMR, isGroup, chat);
    }

    @Override
    public void sendFileMessage(String target, OfflineFileMessageContent content, String path, String fileName, boolean isGroup, Chat chat) {
        sendChat(target, chat.getContent(), Chat.MIME_TYPE_FILE, isGroup, chat);
    }

    @Override
    public void sendWebPageMessage(String target, WebPageInfo info, boolean isGroup, Chat chat) {
        sendChat(target, info.getUrl(), Chat.MIME_TYPE_WEB, isGroup, chat);
    }

    @Override
    public void sendNotice(String target, String content, boolean isGroup) {
        sendChat(target, content, Chat.MIME_TYPE_INFORM_CLIENT, isGroup, null);
    }

    /** Sends again the chats to this contact that got no receipt. */
    protected void sendMissedChats(String jid) {
        for (Chat chat : ChatUtil.getMissChats(currentUser.getJid(), serverPort, jid)) {
            sendChat(formatJid(jid), chat.getContent(), null, false, chat);
        }
    }

    protected void processReceipt(String from, String jid, String mid, Packet stanza) {
        ChatUtil.updateChatMessageStatusToObtain(mid);
    }

    private void onMessage(Message message) {
        String body = message.getBody();
        if (body == null || message.getType() == Message.Type.error) {
            return;
        }
        boolean isRoom = message.getType() == Message.Type.groupchat;
        String bare = StringUtils.parseBareAddress(message.getFrom());
        String jid = isRoom ? formatRoomId(bare) : formatGroupName(bare);
        String from = isRoom ? formatGroupName(StringUtils.parseResource(message.getFrom())) : jid;
        if (isRoom && TextUtils.equals(from, formatGroupName(currentUser.getJid()))) {
            return;
        }
        long now = System.currentTimeMillis();
        DelayInformation delay = (DelayInformation) message.getExtension("delay", "urn:xmpp:delay");
        if (delay == null) {
            delay = (DelayInformation) message.getExtension("x", "jabber:x:delay");
        }
        long delayTimestamp = delay != null ? delay.getStamp().getTime() : now;
        String mimeType = MimeType.get(message);
        if (Chat.MIME_TYPE_CONTROL_SERVER_CHANGED.equals(mimeType)) {
            onDisconnected();
            return;
        }
        if (Chat.MIME_TYPE_CONTROL_CLEAR_USER.equals(mimeType) || Chat.MIME_TYPE_CONTROL_CLEAR_CHAT.equals(mimeType)) {
            ChatUtil.deleteChatsByRoster(jid + "@" + serverPort);
            return;
        }
        handleIncomingMessage(message.getPacketID(), jid, from, isRoom, mimeType, body, delayTimestamp, delayTimestamp, message);
    }

    /** Stores an ordinary received message as a chat row and hands it to the service. */
    protected boolean handleIncomingMessage(String packetID, String jid, String from, boolean isRoom, String mime_type, String body, long timestamp, long delayTimestamp, Message message) {
        int type = Chat.MIME_TYPE_WEB.equals(mime_type) ? 10 : 0;
        Chat chat = new Chat(packetID, isRoom, jid, from, currentUser.getJid(), decodeBody(body), 0, serverPort, timestamp, type, 0);
        return chatService.forwardMessage(chat, this);
    }

    @Override
    public boolean setMessageMuted(String jid, boolean muted) {
        return RosterUtil.updateRemind(formatGroupName(jid), serverPort, muted) > 0;
    }

    // ---- files and avatars ----

    private String servletUrl() {
        return buildBaseUrl() + getServerHost() + ":" + getServerInfo2().getP9090() + "/plugins/sample/servlet";
    }

    @Override
    public String getFileDownloadUrl(String fileId, boolean isThumbnail, boolean auto, Chat chat, String version) {
        OfflineFileMessageContent content = chat == null ? null : chat.getOfflineFileMessageContent();
        String ext = content == null || TextUtils.isEmpty(content.getExtension()) ? ""
                : content.getExtension().startsWith(".") ? content.getExtension() : "." + content.getExtension();
        String name = fileId + ext;
        if (isThumbnail) {
            name = "small_" + fileId + (chat != null && chat.getMessageType() == 8 ? ".jpg" : ext);
        }
        return servletUrl() + "?action=getFile&fileId=" + name + "&version=" + (version == null ? "" : version);
    }

    @Override
    public String getFileUrl(FileInfo info) {
        return servletUrl() + "?action=getFile&fileId=" + info.getId();
    }

    private OkHttpClient httpClient() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (sslSocketFactory != null) {
            client.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
        }
        return client.build();
    }

    /** Posts the whole file as an offline file for the target (for this account's cloud when there is none). */
    @Override
    public boolean uploadFile(File file, String target) {
        return uploadFile(file, file.getName(), target);
    }

    /** Posts the whole file under the given id, as an offline file for the target (this account's cloud when null). */
    @Override
    public boolean uploadFile(File file, String fileId, String target) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("jid", target != null ? target : currentUser.getJid())
                .addFormDataPart("fileId", fileId)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        try (Response response = httpClient().newCall(new Request.Builder().url(servletUrl() + "?action=offlineFile").post(body).build()).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            Logger2.error(TAG, "upload failed: " + e);
            return false;
        }
    }

    @Override
    public boolean deleteFile(String fileId) {
        RequestBody body = new FormBody.Builder().add("jid", currentUser.getJid()).add("fileId", fileId).build();
        try (Response response = httpClient().newCall(new Request.Builder().url(servletUrl() + "?action=delFile").post(body).build()).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            Logger2.error(TAG, "delete failed: " + e);
            return false;
        }
    }

    /** Puts the picture into this account's (or the room's) vCard. */
    @Override
    public boolean uploadAvatar(File file, String target) {
        try {
            VCard vCard = new VCard();
            vCard.load(connection);
            vCard.setAvatar(file.toURI().toURL());
            vCard.save(connection);
            sendPacket(new VcardUpdatePresence());
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "avatar upload failed: " + e);
            return false;
        }
    }

    @Override
    public void downloadAvatar(String userName) {
        String jid = formatGroupName(userName);
        saveAvatar(jid, new File(ImageUtils.getAvatarDir(), ImageUtils.getImageFileName(jid, serverPort)));
    }

    @Override
    public void downloadRoomAvatar(String roomName) {
        String roomId = formatRoomId(roomName);
        saveAvatar(roomId, new File(ImageUtils.getAvatarDir(), ImageUtils.getCacheFileName(roomId, serverHost, serverPort)));
    }

    private void saveAvatar(String jid, File file) {
        try {
            VCard vCard = new VCard();
            vCard.load(connection, jid);
            byte[] avatar = vCard.getAvatar();
            if (avatar != null) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(avatar);
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "avatar download failed for " + jid + ": " + e);
        }
    }

    // ---- roster ----

    /** Subscribes to the contact and adds it to the roster under the group. */
    protected void registerAccount(String jid, String name, String groupName) throws XMPPException {
        roster.createEntry(formatJid(jid), name, new String[]{groupName});
    }

    @Override
    public boolean addRosterEntry(String userJid, String name, String groupName) throws Exception {
        registerAccount(userJid, name, groupName);
        return true;
    }

    @Override
    public boolean addRosters(List<String> jids) {
        try {
            for (String jid : jids) {
                registerAccount(jid, null, "好友");
            }
            return true;
        } catch (XMPPException e) {
            return false;
        }
    }

    @Override
    public boolean acceptFriendRequest(String userJid) {
        Presence subscribed = new Presence(Presence.Type.subscribed);
        subscribed.setTo(formatJid(userJid));
        if (!sendPacket(subscribed)) {
            return false;
        }
        try {
            registerAccount(userJid, null, "好友");
            return true;
        } catch (XMPPException e) {
            return false;
        }
    }

    @Override
    public boolean rejectFriendRequest(String userJid) {
        Presence unsubscribed = new Presence(Presence.Type.unsubscribed);
        unsubscribed.setTo(formatJid(userJid));
        return sendPacket(unsubscribed);
    }

    @Override
    public boolean removeFriend(String userName) {
        RosterEntry entry = roster == null ? null : roster.getEntry(formatJid(userName));
        if (entry == null) {
            return false;
        }
        try {
            roster.removeEntry(entry);
            return true;
        } catch (XMPPException e) {
            return false;
        }
    }

    protected void deleteFriendData(String jid) {
        RosterUtil.deleteRoster(jid, serverPort);
        ChatUtil.deleteChatsByRoster(jid + "@" + serverPort);
    }

    public void refreshRoster() {
        try {
            roster.reload();
        } catch (Exception e) {
            Logger2.error(TAG, "roster reload failed: " + e);
        }
    }

    @Override
    public void updateRosters(List<Roster> rosters) {
        for (Roster item : rosters) {
            setRosterRemark(item.getJid(), item.getAlias());
        }
    }

    @Override
    public boolean updateRosterGroup(String userJid, String groupName) {
        RosterEntry entry = roster.getEntry(formatJid(userJid));
        if (entry == null) {
            return false;
        }
        try {
            for (RosterGroup group : entry.getGroups()) {
                group.removeEntry(entry);
            }
            RosterGroup group = roster.getGroup(groupName);
            (group != null ? group : roster.createGroup(groupName)).addEntry(entry);
            return true;
        } catch (XMPPException e) {
            return false;
        }
    }

    @Override
    public boolean updateRosterTags(String userJid, List<String> added, List<String> removed) {
        RosterEntry entry = roster == null ? null : roster.getEntry(formatJid(userJid));
        if (entry == null) {
            return false;
        }
        try {
            for (String tag : added != null ? added : new ArrayList<String>()) {
                RosterGroup group = roster.getGroup(tag);
                (group != null ? group : roster.createGroup(tag)).addEntry(entry);
            }
            for (String tag : removed != null ? removed : new ArrayList<String>()) {
                RosterGroup group = roster.getGroup(tag);
                if (group != null && group.contains(entry)) {
                    group.removeEntry(entry);
                }
            }
            return true;
        } catch (XMPPException e) {
            return false;
        }
    }

    @Override
    public boolean setRosterRemark(String userJid, String remark) {
        RosterEntry entry = roster == null ? null : roster.getEntry(formatJid(userJid));
        if (entry == null) {
            return false;
        }
        entry.setName(remark);
        RosterUtil.updateAlias(formatGroupName(userJid), serverPort, remark);
        return true;
    }

    /** A hidden contact is on the account's block list (XEP-0191), which the group reply lists as blackList. */
    @Override
    public boolean setRosterVisible(String userName, final boolean visible) {
        final String jid = formatJid(userName);
        IQ request = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<" + (visible ? "unblock" : "block") + " xmlns=\"urn:xmpp:blocking\"><item jid=\""
                        + StringUtils.escapeForXML(jid) + "\"/></" + (visible ? "unblock" : "block") + ">";
            }
        };
        request.setType(IQ.Type.SET);
        IQ reply = sendIQ(request);
        return reply != null && reply.getType() == IQ.Type.RESULT;
    }

    @Override
    public boolean setRosterPermission(String userJid, int permission) {
        return sendGroupSet("admin", formatJid(userJid), String.valueOf(permission));
    }

    @Override
    public boolean isFriend(String userJid) {
        return allowedJids.contains(formatGroupName(userJid));
    }

    /**
     * Whether the server has this account: the server answers a disco#info of an account's bare jid only
     * when the account exists. A session that was not logged in logs in for the question (under its own
     * resource, so that the account's session is not replaced) and out after it.
     */
    @Override
    public boolean userExists(String userName) {
        boolean wasLoggedIn = isLogined();
        try {
            if (!wasLoggedIn) {
                connect();
                connection.login(currentUser.getUserName(), currentUser.getPassword(), getClientFlag() + "-check");
            }
            ServiceDiscoveryManager.getInstanceFor(connection).discoverInfo(formatJid(userName));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (!wasLoggedIn) {
                closeConnection();
            }
        }
    }

    @Override
    public ArrayList<String> searchUsers(String text) throws Exception {
        UserSearchManager search = new UserSearchManager(connection);
        Form answer = search.getSearchForm(serverHost).createAnswerForm();
        answer.setAnswer("nick", text);
        ArrayList<String> names = new ArrayList<>();
        ReportedData found = search.getSearchResults(answer, serverHost);
        Iterator<ReportedData.Row> rows = found == null ? null : found.getRows();
        while (rows != null && rows.hasNext()) {
            names.add(StringUtils.parseName(String.valueOf(rows.next().getValues("jid").next())));
        }
        return names;
    }

    @Override
    public boolean isRosterLoaded() {
        return rosterLoaded;
    }

    @Override
    public boolean isRosterExists(String userJid) {
        return roster != null && roster.contains(formatJid(userJid));
    }

    @Override
    public boolean isRosterOnline(String userJid) {
        return isOnline(userJid);
    }

    public boolean isOnline(String jid) {
        return roster != null && roster.getPresence(formatJid(jid)).isAvailable();
    }

    @Override
    public int getRosterCount() {
        return roster == null ? 0 : roster.getEntryCount();
    }

    @Override
    public List<String> getContactNames() {
        List<String> names = new ArrayList<>();
        if (roster != null) {
            for (RosterEntry entry : roster.getEntries()) {
                names.add(formatGroupName(entry.getUser()));
            }
        }
        return names;
    }

    @Override
    public List<RosterGroup> getRosterGroups() {
        return roster == null ? new ArrayList<RosterGroup>() : new ArrayList<>(roster.getGroups());
    }

    @Override
    public Set<String> getFriendList() {
        return allowedJids;
    }

    @Override
    public Set<String> getBlackList() {
        return blackList;
    }

    /** The contact's vCard nickname, or its user name. */
    protected String getNickName2(String jid) {
        try {
            VCard vCard = new VCard();
            vCard.load(connection, formatJid(jid));
            if (!TextUtils.isEmpty(vCard.getNickName())) {
                return vCard.getNickName();
            }
        } catch (Exception e) {
            Logger2.error(TAG, "no vCard for " + jid);
        }
        return StringUtils.parseName(jid);
    }

    /** 0 offline, 1 online, 2 away, 3 busy. */
    protected int getPresenceValue(Presence presence) {
        if (presence == null || !presence.isAvailable()) {
            return 0;
        }
        Presence.Mode mode = presence.getMode();
        return mode == Presence.Mode.away || mode == Presence.Mode.xa ? 2 : mode == Presence.Mode.dnd ? 3 : 1;
    }

    protected String getFirstGroupName(Collection<RosterGroup> groups) {
        Iterator<RosterGroup> iterator = groups.iterator();
        return iterator.hasNext() ? iterator.next().getName() : null;
    }

    // ---- rooms ----

    private MultiUserChat room(String roomJid) {
        return rooms.get(formatRoomId(roomJid));
    }

    /** Joins the rooms stored for this account. */
    private void joinStoredRooms() {
        List<Room> stored = RoomUtil.getRooms(currentUser.getJid(), serverPort);
        if (stored != null) {
            for (Room item : stored) {
                joinRoom(item);
            }
        }
        roomsLoaded = true;
    }

    @Override
    public boolean joinRoom(Room room) {
        String roomId = formatRoomId(room.getJid());
        try {
            MultiUserChat muc = new MultiUserChat(connection, roomId);
            muc.join(StringUtils.parseName(currentUser.getJid()));
            rooms.put(roomId, muc);
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "join " + roomId + " failed: " + e);
            return false;
        }
    }

    @Override
    public boolean leaveRoom(String roomJid) {
        MultiUserChat muc = rooms.remove(formatRoomId(roomJid));
        if (muc == null) {
            return false;
        }
        muc.leave();
        return true;
    }

    @Override
    public MultiUserChat createRoom(String roomName, String nickname, HashMap<String, String> config, String[] members) {
        String roomId = formatRoomId(roomName);
        try {
            MultiUserChat muc = new MultiUserChat(connection, roomId);
            muc.create(nickname);
            Form form = muc.getConfigurationForm().createAnswerForm();
            if (config != null) {
                for (Map.Entry<String, String> field : config.entrySet()) {
                    form.setAnswer(field.getKey(), field.getValue());
                }
            }
            muc.sendConfigurationForm(form);
            rooms.put(roomId, muc);
            if (members != null) {
                inviteToRoom(roomId, null, members);
            }
            return muc;
        } catch (Exception e) {
            Logger2.error(TAG, "create " + roomId + " failed: " + e);
            return null;
        }
    }

    @Override
    public boolean inviteToRoom(String roomJid, String reason, String[] participants) {
        MultiUserChat muc = room(roomJid);
        if (muc == null) {
            return false;
        }
        for (String participant : participants) {
            muc.invite(formatJid(participant), reason);
        }
        return true;
    }

    @Override
    public boolean sendInvitation(String roomJid, String[] members, String reason) {
        return inviteToRoom(roomJid, reason, members);
    }

    @Override
    public boolean addRoomMembers(String roomJid, List<String> members) {
        return updateRoomMembers(roomJid, members, null);
    }

    @Override
    public boolean updateRoomMembers(String roomJid, List<String> added, List<String> removed) {
        MultiUserChat muc = room(roomJid);
        if (muc == null) {
            return false;
        }
        try {
            if (added != null && !added.isEmpty()) {
                muc.grantMembership(added);
            }
            if (removed != null && !removed.isEmpty()) {
                muc.revokeMembership(removed);
            }
            return true;
        } catch (XMPPException e) {
            return false;
        }
    }

    @Override
    public boolean setRoomSubject(String roomJid, String subject) {
        MultiUserChat muc = room(roomJid);
        try {
            muc.changeSubject(subject);
            RoomUtil.updateSubject(formatRoomId(roomJid), serverPort, subject);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean updateRoomNickname(String roomJid, String nickname) {
        MultiUserChat muc = room(roomJid);
        try {
            muc.changeNickname(nickname);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean destroyRoom(String roomJid) {
        String roomId = formatRoomId(roomJid);
        MultiUserChat muc = rooms.remove(roomId);
        try {
            (muc != null ? muc : new MultiUserChat(connection, roomId)).destroy(null, null);
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "destroy " + roomId + " failed: " + e);
            return false;
        }
    }

    @Override
    public boolean removeRoomMembers(String roomJid, String[] members, String reason) {
        String roomId = formatRoomId(roomJid);
        MultiUserChat muc = rooms.containsKey(roomId) ? rooms.get(roomId) : new MultiUserChat(connection, roomId);
        boolean removed = isLogined();
        for (String member : members) {
            if (TextUtils.equals(formatGroupName(member), formatGroupName(currentUser.getJid()))) {
                leaveRoom(roomJid);
                continue;
            }
            try {
                muc.revokeMembership(formatJid(member));
            } catch (XMPPException e) {
                Logger2.error(TAG, "remove " + member + " from " + roomId + " failed: " + e);
                removed = false;
                continue;
            }
            try {
                muc.kickParticipant(StringUtils.parseName(member), reason);
            } catch (Exception e) {
                Logger2.debug(TAG, member + " is not in " + roomId + " now");
            }
        }
        return removed;
    }

    @Override
    public boolean setRoomMuted(String roomJid, boolean muted) {
        return RoomUtil.updateRemind(formatRoomId(roomJid), serverPort, muted) > 0;
    }

    @Override
    public boolean isRoomLoaded() {
        return roomsLoaded;
    }

    @Override
    public boolean isRoomListLoaded() {
        return roomsLoaded;
    }

    @Override
    public boolean isJoinedRoom(String roomJid) {
        MultiUserChat muc = room(roomJid);
        return muc != null && muc.isJoined();
    }

    @Override
    public boolean isRoomMember(String roomJid) {
        return rooms.containsKey(formatRoomId(roomJid));
    }

    @Override
    public ArrayList<String> getRoomJids() {
        return new ArrayList<>(rooms.keySet());
    }

    @Override
    public ArrayList<String> getRoomAdmins(String roomJid) {
        ArrayList<String> admins = new ArrayList<>();
        try {
            for (Affiliate affiliate : room(roomJid).getAdmins()) {
                admins.add(affiliate.getJid());
            }
        } catch (Exception e) {
            Logger2.error(TAG, "no admins of " + roomJid + ": " + e);
        }
        return admins;
    }

    @Override
    public List<String> getRoomMemberNames(String roomJid) {
        List<String> names = new ArrayList<>();
        MultiUserChat muc = room(roomJid);
        if (muc != null) {
            Iterator<String> occupants = muc.getOccupants();
            while (occupants.hasNext()) {
                names.add(StringUtils.parseResource(occupants.next()));
            }
        }
        return names;
    }

    /** The room's owners and admins (room admins) and members, this account among them; a stranger as a bare roster. */
    @Override
    public List<Roster> getRoomRosters(String roomJid) {
        List<Roster> members = new ArrayList<>();
        for (String affiliation : new String[]{"owner", "admin", "member"}) {
            // the muc#admin list query (prosody answers no list on Smack 3.2.1's muc#owner one for owners and admins)
            MUCAdmin request = new MUCAdmin();
            request.setTo(formatRoomId(roomJid));
            request.setType(IQ.Type.GET);
            request.addItem(new MUCAdmin.Item(affiliation, null));
            IQ reply = sendIQ(request);
            if (!(reply instanceof MUCAdmin) || reply.getType() != IQ.Type.RESULT) {
                Logger2.error(TAG, "no " + affiliation + " list of " + roomJid);
                continue;
            }
            Iterator<MUCAdmin.Item> items = ((MUCAdmin) reply).getItems();
            while (items.hasNext()) {
                String jid = formatGroupName(items.next().getJid());
                Roster member = RosterUtil.getRoster(jid, serverPort);
                if (member == null) {
                    member = new Roster();
                    member.setJid(jid);
                    member.setOwnerJid(currentUser.getJid());
                    member.setPort(serverPort);
                    member.setNickName(StringUtils.parseName(jid));
                }
                member.setRoomAdmin(!"member".equals(affiliation));
                members.add(member);
            }
        }
        return members;
    }

    @Override
    public List<Roster> getRoomMembers(Room room) {
        return getRoomRosters(room.getJid());
    }
}

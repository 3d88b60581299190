/*
 * Runs one account's XMPP session on Smack. connect() opens the connection through the subclass's
 * connectXmpp, login() authenticates, and onLoggedIn then wires the listeners for receipts,
 * messages, subscription requests, roster changes, vCard updates and rooms. An outgoing chat is
 * first stored as a row through ChatUtil and then sent by sendChat, which also sets the row's
 * transfer status. An incoming message passes onMessage, which acts on the control kinds, and then
 * handleIncomingMessage, which stores the message and forwards it to ChatServiceApi. Listener
 * threads, the single-thread executor for reconnects and the cached pool for uploads, avatars and
 * room work all share the connection, the roster, the map of joined rooms and the black list. Most
 * server calls check isLogined first and report failure as false or null rather than throwing.
 */
package app.chat.xmpp;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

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
import com.example.bean.Utils.UploadFileUtil;
import com.example.bean.Utils.UserUtil;
import com.example.bean.VoipServerInfo;
import com.example.bean.WebPageInfo;
import com.example.service.smack.ChatServiceApi;

import app.net.ssl.ServerCertConfig;
import app.net.ssl.SslContextManager;
import app.vcard.packet.VcardUpdatePresence;
import app.util.BlockUploader;
import app.util.CipherUtil;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.xmpp.error.CodeParseException;
import app.xmpp.error.ErrorCodes;
import log.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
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
import okhttp3.progress.ProgressListener;
import okhttp3.subsection.FileBlock;
import okhttp3.subsection.MD5;

import org.jivesoftware.smack.ClientConnectionConfiguration;
import org.jivesoftware.smack.ClientFlagProvider;
import org.jivesoftware.smack.Connection;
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
import org.jivesoftware.smack.filter.PacketFilter;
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
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.DefaultUserStatusListener;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.DissolutionListener;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.JoingroupInfo;
import org.jivesoftware.smackx.packet.MUCAdmin;
import org.jivesoftware.smackx.packet.MUCUser;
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
    /**
     * Built by the subclass in connectXmpp. connect() reuses it while it is connected and asks for
     * a new one otherwise, so code that runs before the first connect must check it for null.
     */
    protected XMPPConnection connection;
    protected ClientConnectionConfiguration connectionConfiguration;
    /**
     * Taken from the connection in onLoggedIn, so it stays null until the first login. This is why
     * most roster methods check it before use.
     */
    protected org.jivesoftware.smack.Roster roster;
    /**
     * Starts as the account's server URL and is replaced by the subclass's getServerHost after
     * each connect. checkConnection, searchUsers and downloadRoomAvatar address the server by this
     * value.
     */
    protected String serverHost;
    /**
     * The account's 5222 port value. Besides being a socket port, it is the port part of every
     * local key (jid@port) and the port argument of every ChatUtil, RoomUtil and RosterUtil
     * lookup.
     */
    protected int serverPort;
    /**
     * When the subclass sets this, buildBaseUrl switches to https and httpClient casts
     * trustManagers[0] to X509TrustManager. The first trust manager must therefore be an X509 one.
     */
    protected SSLSocketFactory sslSocketFactory;
    protected TrustManager[] trustManagers;
    protected VoipServerInfo voipServerInfo = VoipServerInfo.DEF;
    /** Contacts with a two-way subscription. */
    protected final Set<String> allowedJids = new CopyOnWriteArraySet<>();
    /** Accounts the server lists for this one (the group reply's ulist). */
    protected final Set<String> cachedJids = new CopyOnWriteArraySet<>();
    /**
     * Holds a single thread. reconnect2 queues each retry here, so retries run one after another
     * and never overlap.
     */
    protected final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Unbounded pool for work started from listener callbacks: avatar downloads, joins on
     * invitation, room removal and file uploads. It keeps these blocking server round trips off
     * the threads that deliver packets.
     */
    protected final ExecutorService taskExecutor = Executors.newCachedThreadPool();
    /**
     * Counts failed logins since the last success. login resets it to zero on success, and the
     * close listener and reconnect2 stop retrying once it reaches retryLimit.
     */
    protected int connectAttempts;

    /**
     * Replaced from each group reply in applyServerInfo and changed one jid at a time by
     * setRosterVisible after the server confirms.
     */
    private final Set<String> blackList = new CopyOnWriteArraySet<>();
    /**
     * Rooms joined or created in this session, keyed by formatRoomId. closeConnection empties it,
     * so after a reconnect rooms count as joined again only once loadRooms has rejoined them.
     */
    private final Map<String, MultiUserChat> rooms = new ConcurrentHashMap<>();
    private ServerDetails serverDetails;
    /**
     * The imei from the latest group reply. getDeviceId falls back to the account's stored server
     * imei while this is still null.
     */
    private String deviceId;
    /**
     * rosterLoaded turns true on the first roster result and roomsLoaded at the end of loadRooms;
     * nothing here sets either back to false. All three flags are volatile because listener and
     * executor threads write them while other threads read them.
     */
    private volatile boolean autoReconnect = true, rosterLoaded, roomsLoaded;
    /**
     * With the default retryLimit of 3, three failed logins in a row end the automatic retries.
     * status 0 means running. loginState is only stored and returned by getSyncState.
     */
    private int retryLimit = 3, status, loginState;

    /**
     * Only copies the host and port from the account's ServerInfo. Nothing connects until login,
     * register or userExists calls connect().
     */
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

    /**
     * Gives the address put on stanzas: message targets, roster entries, presences and MUC
     * affiliations. formatGroupName instead gives the form used as a local key, as in allowedJids,
     * RosterUtil rows and room senders.
     */
    protected abstract String formatJid(String jid);

    protected abstract String formatUserName(String jid);

    /**
     * Gives the key of the rooms map and of Room rows. Every room method passes its argument
     * through this before any lookup, so callers may pass either form.
     */
    protected abstract String formatRoomId(String roomId);

    public abstract String formatGroupName(String jid);

    protected abstract boolean isGroupChatEnabled();

    protected abstract boolean isProxyEnabled();

    /**
     * getRegCode returns null when this gives an empty URL.
     */
    protected abstract String buildRegCodeUrl();

    /** Roster entries added (the roster packet they came from). */
    protected abstract void sendToRoomMembers(Collection<String> memeberIds, Packet stanza);

    /** Roster entries deleted. */
    protected abstract void sendToAdmins(Collection<String> memeberIds, Packet stanza);

    /** Roster entries updated. */
    protected abstract void sendToParticipants(Collection<String> leaveMemberIds, Packet stanza);

    protected abstract void handlePresence(Presence presence, Packet stanza);

    /** A friend request (a subscription request) that waits for the user to accept or reject it. */
    protected abstract void handleFriendRequest(String jid, Presence request);

    /**
     * Called for every delivery receipt with both addresses cut to bare jids. processReceipt holds
     * the base handling, which marks the row received.
     */
    protected abstract void handleReceipt(String from, String jid, String mid, Packet stanza);

    /** A switch-server command arrived. */
    protected abstract void onDisconnected();

    /** The connection dropped. */
    protected abstract void onSessionStart();

    // ---- connection and login ----

    @Override
    public String getClientFlag() {
        // Used as the XMPP resource on login. userExists appends "-check", so its temporary login
        // uses a different resource from the session's own.
        return "android";
    }

    /**
     * Returns at once while a connection is up. Otherwise connectXmpp builds and connects one, and
     * a close listener is attached to it.
     */
    private void connect() throws Exception {
        if (connection != null && connection.isConnected()) {
            return;
        }
        connectXmpp();
        // Read back after connectXmpp because the subclass may connect to a host other than the
        // account's URL.
        serverHost = getServerHost();
        connection.addConnectionListener(new ConnectionListener() {
            @Override
            public void connectionClosed() {
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                Logger2.error(TAG, currentUser.getUserName() + " connection closed: " + e.getMessage());
                // A stream conflict means the server ended this session in favour of another
                // login. It is reported with a fixed reason and never retried here.
                boolean conflict = e.getMessage() != null && e.getMessage().contains("conflict");
                // The second argument tells the service whether a retry will follow: false for a
                // conflict or once automatic reconnection is off.
                chatService.onConnectionClosed(getServerJid(), !conflict && autoReconnect,
                        conflict ? "stream:error (conflict)" : String.valueOf(e.getMessage()));
                onSessionStart();
                // A retry starts only while failed logins stay below retryLimit. A clean close
                // through closeConnection reaches connectionClosed instead, so a logout never
                // retries.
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
                // Runs only after a fresh authentication, so calling login on an authenticated
                // connection does not add a second set of listeners to it.
                onLoggedIn();
            }
            connectAttempts = 0;
            return new ErrorCodes(ErrorCodes.ErrorCode.SUCCESS);
        } catch (XMPPException e) {
            // Counts toward retryLimit. Example: a refusal whose text holds not-authorized gives
            // PASSWORD_MISMATCHING; any other refusal goes to errorOf with UNKNOWN as the
            // fallback.
            connectAttempts++;
            // only the server's refusal of the name and password (SASL not-authorized) is a wrong password
            return errorOf(e, String.valueOf(e.getMessage()).contains("not-authorized")
                    ? ErrorCodes.ErrorCode.PASSWORD_MISMATCHING : ErrorCodes.ErrorCode.UNKNOWN);
        } catch (Exception e) {
            // Socket, TLS or other non-XMPP failures all become CONNECTION_SERVER_FAILED, with the
            // cause only in the log.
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
        // The server's error text is preferred to the exception's own message when the exception
        // carries an error element.
        XMPPError error = e.getXMPPError();
        String text = error != null ? error.getMessage() : e.getMessage();
        // The first listed code whose toString appears in the text wins. For example, a refusal
        // text holding ACCOUNT_EXIST's name maps to ACCOUNT_EXIST before any condition is checked.
        for (ErrorCodes.ErrorCode code : new ErrorCodes.ErrorCode[]{ErrorCodes.ErrorCode.USER_COUNT_FULL,
                ErrorCodes.ErrorCode.REGCODE_AVAILABLE, ErrorCodes.ErrorCode.ACCOUNT_EXIST, ErrorCodes.ErrorCode.VERIFY_CODE_NOT_FOUND,
                ErrorCodes.ErrorCode.VERIFY_CODE_OUT_OF_TIME, ErrorCodes.ErrorCode.USER_NOT_FOUND}) {
            if (text != null && text.contains(code.toString())) {
                return new ErrorCodes(code);
            }
        }
        // Without an error element, a message starting with "No response" means the reply timed
        // out and gives NO_RESPONSE_FROM_SERVER; anything else gives the fallback.
        if (error == null) {
            return e.getMessage() != null && e.getMessage().startsWith("No response")
                    ? new ErrorCodes(ErrorCodes.ErrorCode.NO_RESPONSE_FROM_SERVER) : new ErrorCodes(fallback);
        }
        // A conflict condition (a name already taken, as registration reports it) is mapped to
        // ACCOUNT_EXIST. Any other condition returns the server's XMPPError unchanged.
        if ("conflict".equals(error.getCondition())) {
            return new ErrorCodes(ErrorCodes.ErrorCode.ACCOUNT_EXIST);
        }
        return error;
    }

    /** After login: receipts, messages, roster, presence, account and server information, rooms. */
    private void onLoggedIn() {
        DeliveryReceiptManager receipts = DeliveryReceiptManager.getInstanceFor(connection);
        // Smack answers receipt requests on incoming messages by itself. The listener below only
        // sees receipts for messages sent from here.
        receipts.setAutoReceiptsEnabled(true);
        receipts.addReceiptReceivedListener(new DeliveryReceiptManager.ReceiptReceivedListener() {
            @Override
            public void onReceiptReceived(String fromJid, String toJid, String receiptId, Packet receipt) {
                handleReceipt(StringUtils.parseBareAddress(fromJid), StringUtils.parseBareAddress(toJid), receiptId, receipt);
            }
        });
        // Every message stanza reaches onMessage, group chats included. Error stanzas and stanzas
        // without a body are dropped there.
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                onMessage((Message) packet);
            }
        }, new PacketTypeFilter(Message.class));
        roster = connection.getRoster();
        // a friend request waits for the user (an audit) instead of being approved by Smack itself
        roster.setSubscriptionMode(org.jivesoftware.smack.Roster.SubscriptionMode.manual);
        // Only subscribe presences reach onSubscriptionRequest. Other presences reach the subclass
        // through the roster listener.
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                onSubscriptionRequest((Presence) packet);
            }
        }, new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                return packet instanceof Presence && ((Presence) packet).getType() == Presence.Type.subscribe;
            }
        });
        // Each roster change goes to the subclass hook of that position, along with the stanza
        // that caused it: added to sendToRoomMembers, updated to sendToParticipants, deleted to
        // sendToAdmins and presence to handlePresence.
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
        // Marks the roster loaded on the first roster result IQ, which the reload below triggers.
        // isReady waits for this flag as well as the login.
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                rosterLoaded = true;
            }
        }, new AndFilter(new PacketTypeFilter(RosterPacket.class), new IQTypeFilter(IQ.Type.RESULT)));
        // A failed reload is only logged. The session stays logged in, and isReady stays false
        // until some later roster result arrives.
        try {
            roster.reload();
        } catch (Exception e) {
            Logger2.error(TAG, "roster reload failed: " + e);
        }
        // A contact's vCard update presence starts a fresh download of that contact's avatar on
        // the pool, since downloading means a vCard round trip.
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
        // Presence goes out only after all listeners are in place. Rooms come last because
        // loadRooms blocks on the group IQ and on every join.
        setOnlineStatus(true);
        initAccountInfo();
        listenToRooms();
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
        // Each try first closes the old connection so that connect() builds a new one. A failed
        // try queues the next one right behind it on the single executor, with no delay in
        // between, until retryLimit is reached or autoReconnect turns off.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                closeConnection();
                XMPPError error = login();
                // Failure is judged by comparing the returned error's code with SUCCESS's code,
                // since login returns an error object even on success.
                if (error.getCode() != ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS) && autoReconnect
                        && connectAttempts < retryLimit) {
                    reconnect2();
                }
            }
        });
    }

    @Override
    public boolean logout() {
        // Leaves autoReconnect as it is, but a clean disconnect does not reach
        // connectionClosedOnError, so no retry follows. disconnectAll also turns retries off.
        closeConnection();
        return true;
    }

    /** Removes the account's local data (the server account stays). */
    @Override
    public boolean deleteAccount() {
        // Deletes all chat rows and user rows stored under this account's server id. The result is
        // true only when at least one user row went.
        String serverId = currentUser.getServerInfo().getServerId();
        ChatUtil.deleteChatsByServerId(serverId);
        return UserUtil.deleteUserByServerId(serverId) > 0;
    }

    @Override
    public boolean changePassword(String password) {
        try {
            // The stored password changes only after the server accepts the new one, so a failure
            // leaves the local copy matching the server.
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
            // The vCard is loaded before the change and saved whole, so its other fields, such as
            // the avatar, are sent back as they were.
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
        // Local chats are deleted only when the server confirmed its own clear with a result.
        if (!sendGroupSet("clear", currentUser.getJid(), "1")) {
            return false;
        }
        clearHistory();
        return true;
    }

    @Override
    public boolean setAutoClear(boolean autoClear) {
        // true sends "0", which sendGroupSet turns into needClear 0 with the task name autoClear.
        // false sends null, which gives needClear 0 and no task name.
        return sendGroupSet("clear", currentUser.getJid(), autoClear ? "0" : null);
    }

    /** The other side deletes its chats with this account (or the room) when the control message arrives. */
    @Override
    public boolean clearChatHistory(String jid, boolean isRoom) {
        // The receiver (onMessage) deletes its chats keyed by the sender jid and the port for
        // either kind. The body carries this account's jid, encrypted like any chat body.
        Message message = createMessage(isRoom, isRoom ? formatRoomId(jid) : formatJid(jid), isRoom ? Message.Type.groupchat : Message.Type.chat);
        applyGroupChatType(message, isRoom);
        MimeType.set(message, isRoom ? Chat.MIME_TYPE_CONTROL_CLEAR_CHAT : Chat.MIME_TYPE_CONTROL_CLEAR_USER);
        message.setBody(encodeText(currentUser.getJid()));
        return sendPacket(message);
    }

    @Override
    public void closeConnection() {
        // Sends an unavailable presence on the way out. The rooms map is emptied even when the
        // connection was already down, so isJoinedRoom and isRoomMember report false until the
        // rooms are joined again.
        if (connection != null && connection.isConnected()) {
            connection.disconnect(new Presence(Presence.Type.unavailable));
        }
        rooms.clear();
    }

    @Override
    public void disconnectAll() {
        // autoReconnect is turned off before closing, so no close callback can start a retry.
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
        // True only once the session is logged in and a roster result has arrived, which
        // onLoggedIn's reload requests.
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
        // A Version IQ serves as the ping. The collector is created before sending so a fast reply
        // cannot be missed, and cancelled afterwards so the connection stops feeding it. Any reply
        // counts as alive, an error reply included; only silence within Smack's reply timeout
        // starts onPingTimeout.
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

    /**
     * Drops the connection and, while automatic reconnection is on, queues a fresh login.
     * Subclasses may override this.
     */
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
        // The same status text goes out for both types, including the unavailable one.
        Presence presence = new Presence(online ? Presence.Type.available : Presence.Type.unavailable);
        presence.setStatus(STATUS_MESSAGE);
        return sendPacket(presence);
    }

    /** After a successful login: running again, and reconnected when dropped. */
    @Override
    public void resetSession() {
        // Lets a session stopped by the service run again. The failure count is left as it is;
        // clearNotifications resets that.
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
        // Only 2 (logged in) or 1 (not) are given here.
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
        // The response is closed by the try. A non-2xx status throws an IOException with its code,
        // and a success returns the body with surrounding whitespace trimmed.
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
        // The provider reads the fields on each call, so a caller asking again after the subclass
        // changes them gets the current factory and trust managers.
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
        // Looks up the TLS material for the host the subclass currently picks.
        return ServerCertConfig.forHost(getServerHost()) != null;
    }

    /** Whether the session is logged in, so that server requests can be made. */
    protected boolean isNetworkAvailable() {
        return isLogined();
    }

    protected String buildBaseUrl() {
        // Gives only the scheme; callers such as servletUrl append host, port and path. It is
        // https exactly when a socket factory is set.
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

    /**
     * Deletes by server id, the same scope deleteAccount uses.
     */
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
        // Sends a get group IQ for this account and waits for the reply, using it only when it is
        // a TestrrIQ. The reply's fields go into a map so that applyServerInfo, which subclasses
        // may override, always sees the same keys. cloudname, clouduserlist and stopFriends are
        // not read by the base applyServerInfo.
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
            map.put("stopFriends", info.getStopFriends());
            map.put("ulist", info.getHeadChangeUserList());
            applyServerInfo(map);
            // the server's clearing (a clear now, or the account's clearing task) names the time before which chats go
            if (!TextUtils.isEmpty(info.getNeedClearTime())) {
                // Deletes this account's local chats older than the given time.
                ChatUtil.deleteChatsByUser(currentUser, Long.parseLong(info.getNeedClearTime()));
            }
        }
    }

    /** Takes the server id (imei), the black list and the listed accounts from a group reply. */
    protected void applyServerInfo(HashMap info) {
        // A reply without an imei keeps the previous deviceId. The black list is replaced as a
        // whole each time, while cachedJids only grows, so accounts from earlier replies stay in
        // it.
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
        // The value's meaning depends on the operation. For a clear, "1" gives needClear 1 with no
        // task; "0" gives needClear 0 with the task name autoClear; null gives needClear 0 with no
        // task. Operations other than the four named send only the type, operation and user.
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
        // True only on a result. No reply and an error reply both give false, and nothing here
        // tells them apart.
        return reply != null && reply.getType() == IQ.Type.RESULT;
    }

    private IQ sendIQ(IQ request) {
        // Gives null when the session is not logged in or when no reply with the request's packet
        // id arrives within Smack's reply timeout. An error reply is returned as it is, so callers
        // must check its type.
        if (!isLogined()) {
            return null;
        }
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
        connection.sendPacket(request);
        IQ reply = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        return reply;
    }

    /**
     * The local phone changes even when the server refuses or does not answer, because
     * sendGroupSet's result is not checked.
     */
    protected void updatePhone(String phone) {
        currentUser.setPhone(phone);
        sendGroupSet("phone", currentUser.getJid(), phone);
    }

    // ---- messages ----

    /** Message body cipher: the text to put on the wire. */
    protected String encodeText(String text) {
        // Every outgoing body, control bodies included, passes through this; decodeBody must undo
        // it on the receiving side.
        return CipherUtil.encrypt(text);
    }

    /** Message body cipher: the text of a received body. */
    protected String decodeBody(String body) {
        return CipherUtil.decrypt(body);
    }

    /**
     * The base builds a plain message of the given type; subclasses can override this to add to
     * it.
     */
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
        // Returns false without sending while not logged in. true only means the packet was handed
        // to the connection.
        if (!isLogined()) {
            return false;
        }
        connection.sendPacket(packet);
        return true;
    }

    /** The message kind (mime_type) a chat row of this type goes as; null for none (a plain text). */
    protected static String mimeOf(int messageType) {
        // Example: type 3 gives the offline jpg kind. A type with no case, such as 0 or 2, gives
        // the text kind.
        switch (messageType) {
            case 1:
                return Chat.MIME_TYPE_AUDIO_AMR;
            case 3:
                return Chat.MIME_TYPE_OFFLINE_JPG;
            case 4:
                return Chat.MIME_TYPE_FILE;
            case 8:
                return Chat.MIME_TYPE_FILE_VIDEO;
            case 10:
                return Chat.MIME_TYPE_WEB;
            default:
                return Chat.MIME_TYPE_TEXT;
        }
    }

    /** The chat row type of a received message kind; -1 for the kinds that are no chat row. */
    protected static int typeOf(String mimeType) {
        // Reverses mimeOf for the six listed kinds. A missing kind and any unlisted kind both give
        // 0, so they are stored as text.
        if (mimeType == null || Chat.MIME_TYPE_TEXT.equals(mimeType)) {
            return 0;
        } else if (Chat.MIME_TYPE_AUDIO_AMR.equals(mimeType)) {
            return 1;
        } else if (Chat.MIME_TYPE_OFFLINE_JPG.equals(mimeType)) {
            return 3;
        } else if (Chat.MIME_TYPE_FILE.equals(mimeType)) {
            return 4;
        } else if (Chat.MIME_TYPE_FILE_VIDEO.equals(mimeType)) {
            return 8;
        } else if (Chat.MIME_TYPE_WEB.equals(mimeType)) {
            return 10;
        }
        return 0;
    }

    /**
     * A new row of a message the account sends to target (a contact's or a room's jid), not yet stored: sending
     * (163), read (it counts in no unread figure), under the target's jid and the account's port.
     */
    public static Chat newOutgoingChat(String ownerJid, int port, String target, boolean isGroup, int messageType, String content) {
        // The row's id comes from Smack's nextID and later becomes the message's packet id, so
        // receipts, revocations and resends find the row by it. Example: target u1 on port 5222
        // gives the jidAndPort u1@5222.
        Chat chat = new Chat(Packet.nextID(), isGroup, target, ownerJid, ownerJid, content, 1, port,
                System.currentTimeMillis(), messageType, 1);
        chat.setJidAndPort(target + "@" + port);
        chat.setSendStatus(163);
        return chat;
    }

    /** A new row as newOutgoingChat, stored. */
    private Chat storeOutgoingChat(String target, boolean isGroup, int messageType, String content) {
        // Uses this account's jid and port, and stores the row before anything is sent.
        Chat chat = newOutgoingChat(currentUser.getJid(), serverPort, target, isGroup, messageType, content);
        ChatUtil.saveMessageInfoToDB(chat);
        return chat;
    }

    /**
     * Sends a message with a receipt request under the row's packet id (a new id without a row). The row reads sent
     * (164) before the message leaves, so a fast receipt (166) is not overwritten, or failed (165) when the session
     * is not logged in.
     */
    private boolean sendChat(String target, String body, String mimeType, boolean isGroup, Chat chat) {
        Message message = createMessage(isGroup, target, isGroup ? Message.Type.groupchat : Message.Type.chat);
        applyGroupChatType(message, isGroup);
        // Reusing the row's id makes a resend carry the same packet id, so the receiver's
        // duplicate check in handleIncomingMessage drops the copy.
        if (chat != null && chat.getPackageID() != null) {
            message.setPacketID(chat.getPackageID());
        }
        if (mimeType != null) {
            MimeType.set(message, mimeType);
        }
        message.setBody(encodeText(body));
        // The receipt request is added before the login check, so a message sent later keeps the
        // same form.
        DeliveryReceiptManager.addDeliveryReceiptRequest(message);
        // With no session the row is marked failed (165) and nothing is queued; the caller or
        // sendMissedChats must send it again.
        if (!isLogined()) {
            if (chat != null) {
                ChatUtil.updateChatMessageTransferStatus(message.getPacketID(), 165);
            }
            return false;
        }
        if (chat != null) {
            ChatUtil.updateChatMessageTransferStatus(message.getPacketID(), 164);
        }
        connection.sendPacket(message);
        return true;
    }

    /** The body a row goes with: a voice row its recording (voiceBody), any other its content. */
    private String bodyOf(Chat chat) {
        // For a voice row this can be null when the recording file is gone.
        return chat.getMessageType() == 1 ? voiceBody(chat) : chat.getContent();
    }

    /** A voice message's body: {"time": seconds, "data": the AMR file in Base64}; null when the file is gone. */
    private static String voiceBody(Chat chat) {
        // Example: a 3-second recording gives {"time":3,"data":"..."}, and handleIncomingMessage
        // reads the same two keys. NO_WRAP keeps the Base64 free of line breaks inside the JSON
        // string.
        try {
            byte[] data = FileUtils.readFileBytes(new File(chat.getFileLocalPath()));
            JSONObject body = new JSONObject();
            body.put("time", chat.getVoiceTime());
            body.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
            return body.toJSONString();
        } catch (Exception e) {
            Logger2.error(TAG, "voice file unreadable: " + e);
            return null;
        }
    }

    @Override
    public void sendMessage(String target, String body, boolean isGroup, Chat chat) {
        // Sent without a mime_type. The receiver's typeOf treats a missing kind as text.
        if (chat == null) {
            chat = storeOutgoingChat(target, isGroup, 0, body);
        }
        sendChat(target, body, null, isGroup, chat);
    }

    @Override
    public void sendTextMessage(String target, String body, boolean isGroup, Chat chat) {
        if (chat == null) {
            chat = storeOutgoingChat(target, isGroup, 0, body);
        }
        // Sends the row's stored content rather than the body argument, so a resend of an existing
        // row sends what was stored.
        sendChat(target, chat.getContent(), Chat.MIME_TYPE_TEXT, isGroup, chat);
    }

    @Override
    public void sendVoiceMessage(String target, int duration, String path, boolean isGroup, Chat chat) {
        // A new voice row has empty content and keeps only the duration and path. If the file
        // cannot be read, the row is marked failed and nothing is sent.
        if (chat == null) {
            chat = newOutgoingChat(currentUser.getJid(), serverPort, target, isGroup, 1, "");
            chat.setVoiceTime(duration);
            chat.setFileLocalPath(path);
            ChatUtil.saveMessageInfoToDB(chat);
        }
        String body = voiceBody(chat);
        if (body == null) {
            ChatUtil.updateChatMessageTransferStatus(chat.getPackageID(), 165);
            return;
        }
        sendChat(target, body, Chat.MIME_TYPE_AUDIO_AMR, isGroup, chat);
    }

    /**
     * Path is the thumbnail and fileName the file's local path, as ForwardSelectionSessionActivity passes them. The
     * file goes up on the session's worker (the row's progress follows), then the message; a failed upload leaves
     * the row failed (165), and sending it again puts up only the blocks still missing (UploadFileUtil).
     */
    @Override
    public void sendFileMessage(final String target, OfflineFileMessageContent content, String path, String fileName, final boolean isGroup, Chat chat) {
        // The row's message type comes from the offered file name. Its content is the serialised
        // OfflineFileMessageContent, which uploadAndSend parses again on the worker.
        if (chat == null) {
            File file = new File(fileName);
            chat = newOutgoingChat(currentUser.getJid(), serverPort, target, isGroup, FileUtils.getFileType(content.getName()), content.toString());
            chat.setFileLocalPath(fileName);
            chat.setThumbnailPath(path);
            chat.setFileSize(file.length());
            ChatUtil.saveMessageInfoToDB(chat);
        }
        final Chat row = chat;
        // The upload blocks on each block, so it runs on the pool and this method returns at once.
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                uploadAndSend(target, isGroup, row);
            }
        });
    }

    private void uploadAndSend(String target, boolean isGroup, Chat chat) {
        // Everything is read back from the row, so a resend of a stored row needs no other
        // arguments. A missing file or unparsable content marks the row failed.
        File file = TextUtils.isEmpty(chat.getFileLocalPath()) ? null : new File(chat.getFileLocalPath());
        OfflineFileMessageContent content = OfflineFileMessageContent.parseByString(chat.getContent());
        if (file == null || !file.isFile() || content == null) {
            ChatUtil.updateChatMessageTransferStatus(chat.getPackageID(), 165);
            return;
        }
        // Example: row id p1 and file a.jpg of 2048 bytes give the MD5 of "p1|a.jpg|2048". The id
        // is stored with the content below before the upload, so a resend finds it set and keeps
        // the same server file id.
        if (TextUtils.isEmpty(content.getId())) {
            content.setId(MD5.MD5(chat.getPackageID() + "|" + file.getName() + "|" + file.length()));
        }
        // the server keeps the file as <id>.<ext> of the file put there (BlockUploader); the receiver asks for that
        content.setExtension(FileUtils.getFileExtension(file));
        content.setSize(file.length());
        // The row's content is rewritten with id, extension and size before the upload, so a crash
        // mid-upload still leaves the id stored for the resend.
        ChatUtil.updateChatFileTypeContent(chat.getPackageID(), null, null, content.toString());
        chat.setContent(content.toString());
        // A room id goes with the blocks only for a group message; a one-to-one file goes without
        // one.
        if (!putFile(chat, file, content.getId(), isGroup ? target : null)) {
            ChatUtil.updateChatMessageTransferStatus(chat.getPackageID(), 165);
            return;
        }
        // The message body is the file's description (id, extension, size), not the file. The
        // receiver builds the download URL from it.
        sendChat(target, content.toString(), mimeOf(chat.getMessageType()), isGroup, chat);
    }

    /**
     * Puts the file on the server's HTTP port in 100 KiB blocks (BlockUploader: one offlineFile request for a file of
     * one block, else one 888 request a block), the blocks already put there before skipped; the row's progress
     * follows. False when a block fails.
     */
    private boolean putFile(Chat chat, File file, String fileId, String roomId) {
        final String packageId = chat.getPackageID();
        // Gives all blocks of the file, with those already put there by an earlier try marked
        // done. null or empty means nothing can be sent.
        List<FileBlock> blocks = UploadFileUtil.createOrContinueUploadFileMulTask(packageId, file, FileBlock.DEFAULT_BLOCK_MAX_LENGTH);
        if (blocks == null || blocks.isEmpty()) {
            return false;
        }
        // The lower bound of 1 keeps the percentage from dividing by zero for an empty file.
        // Example: a 250 KiB file with the first 100 KiB block done and 50 KiB of the second
        // written shows (100 + 50) * 100 / 250 = 60.
        final long total = Math.max(1, file.length());
        long put = 0;
        for (FileBlock block : blocks) {
            if (block.isDone()) {
                put += block.getBlockLength();
            }
        }
        ChatUtil.markFirstLoadTime(packageId);
        for (FileBlock block : blocks) {
            if (block.isDone()) {
                continue;
            }
            block.setFile(file);
            final long before = put;
            // An array, because the anonymous listener can only write to a final holder. It is
            // read right after the upload call returns, so the uploader must have finished and
            // called back by then.
            final boolean[] succeeded = {false};
            ProgressListener listener = new ProgressListener() {
                @Override
                public void onProgress(FileBlock fb, long writed, long contentLength, boolean done) {
                    ChatUtil.updateChatFileProgress(packageId, (int) ((before + writed) * 100 / total));
                }

                @Override
                public void onSucceed(FileBlock fb) {
                    succeeded[0] = true;
                }

                @Override
                public void onError(FileBlock fb) {
                    succeeded[0] = false;
                }
            };
            // A file of a single block goes as one offlineFile request; larger files go block by
            // block.
            if (block.getBlockCount() == 1) {
                BlockUploader.uploadSingleBlock(this, block, fileId, roomId, listener, chat);
            } else {
                BlockUploader.uploadFileBlock(this, block, fileId, roomId, listener, chat);
            }
            if (!succeeded[0]) {
                // The failed block is recorded so the next try resumes from it; the blocks already
                // done stay done.
                UploadFileUtil.uploadFailed(packageId, block);
                return false;
            }
            UploadFileUtil.uploadCompleted(packageId, block);
            put += block.getBlockLength();
        }
        ChatUtil.markEndLoadTime(packageId);
        return true;
    }

    @Override
    public void sendWebPageMessage(String target, WebPageInfo info, boolean isGroup, Chat chat) {
        if (chat == null) {
            // A web page row's content is the URL. The body sent is the URL alone, while the title
            // stays local.
            chat = newOutgoingChat(currentUser.getJid(), serverPort, target, isGroup, 10, info.getUrl());
            chat.setUrl(info.getUrl());
            chat.setTitle(info.getTitle());
            ChatUtil.saveMessageInfoToDB(chat);
        }
        sendChat(target, info.getUrl(), Chat.MIME_TYPE_WEB, isGroup, chat);
    }

    @Override
    public void sendNotice(String target, String content, boolean isGroup) {
        // No row is stored for a notice, so sendChat has no status to update and only reports
        // whether it was sent.
        sendChat(target, content, Chat.MIME_TYPE_INFORM_CLIENT, isGroup, null);
    }

    /** The revocation goes to the row's contact or room as control/cancel naming the row's packet id. */
    @Override
    public boolean revokeMessage(Chat chat) {
        // Only rows this account sent (direction 1, as newOutgoingChat sets) can be revoked. The
        // local row changes only after the control message was handed to the connection, and the
        // result is whether ChatUtil changed a row.
        if (chat == null || chat.getDirection() != 1) {
            return false;
        }
        if (!sendChat(chat.getJid(), chat.getPackageID(), Chat.MIME_TYPE_CONTROL_CANCEL, chat.isGroup(), null)) {
            return false;
        }
        return ChatUtil.revocationMessage(chat) > 0;
    }

    /** Sends again the chats to this contact that got no receipt. */
    protected void sendMissedChats(String jid) {
        // Missed chats are always sent as one-to-one messages under their own packet ids. A voice
        // row whose file is gone is skipped.
        for (Chat chat : ChatUtil.getMissChats(currentUser.getJid(), serverPort, jid)) {
            String body = bodyOf(chat);
            if (body != null) {
                sendChat(formatJid(jid), body, mimeOf(chat.getMessageType()), false, chat);
            }
        }
    }

    protected void processReceipt(String from, String jid, String mid, Packet stanza) {
        // mid is the id of the message being acknowledged, which is the row's packet id.
        ChatUtil.updateChatMessageStatusToObtain(mid);
    }

    private void onMessage(Message message) {
        String body = message.getBody();
        // Receipts and chat states carry no body and end here; the receipt listener handles
        // receipts.
        if (body == null || message.getType() == Message.Type.error) {
            return;
        }
        boolean isRoom = message.getType() == Message.Type.groupchat;
        String bare = StringUtils.parseBareAddress(message.getFrom());
        String jid = isRoom ? formatRoomId(bare) : formatGroupName(bare);
        String from = isRoom ? formatGroupName(StringUtils.parseResource(message.getFrom())) : jid;
        // The echo of this account's own room message is dropped. Its nickname is the name part of
        // its jid (roomNickname), so the resource matches.
        if (isRoom && TextUtils.equals(from, formatGroupName(currentUser.getJid()))) {
            return;
        }
        long now = System.currentTimeMillis();
        // The newer delay element is tried first, then the legacy jabber:x:delay one, so offline
        // and room history messages keep their original time.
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
            // Both clear kinds delete the local chats keyed by the sender jid and the port. For a
            // room that is the room id, not the member who sent it.
            ChatUtil.deleteChatsByRoster(jid + "@" + serverPort, currentUser.getJid());
            return;
        }
        if (Chat.MIME_TYPE_CONTROL_CANCEL.equals(mimeType)) {
            // only the sender takes back its own message
            Chat revoked = ChatUtil.getChatByPackageId(decodeBody(body), currentUser.getJid());
            // Only an incoming row (direction 0) from the same sender is revoked, so a member
            // cannot revoke another member's message.
            if (revoked != null && revoked.getDirection() == 0 && TextUtils.equals(revoked.getFromJid(), from)) {
                ChatUtil.revocationMessage(revoked);
            }
            return;
        }
        handleIncomingMessage(message.getPacketID(), jid, from, isRoom, mimeType, body, delayTimestamp, delayTimestamp, message);
    }

    /**
     * Stores a received message as a chat row (unread) and hands it to the service: a voice's recording is written
     * to the voice folder; a picture, video or file row waits to be fetched (208).
     */
    protected boolean handleIncomingMessage(String packetID, String jid, String from, boolean isRoom, String mime_type, String body, long timestamp, long delayTimestamp, Message message) {
        // A duplicate counts as handled (true), so it is not stored or forwarded twice.
        if (packetID != null && ChatUtil.getChatByPackageId(packetID, currentUser.getJid()) != null) {
            // a message sent again (no receipt came, sendMissedChats) is here already
            return true;
        }
        int type = typeOf(mime_type);
        String text = decodeBody(body);
        // Stored as incoming (direction 0) with the decrypted text as content; the type-specific
        // steps below change the content or status.
        Chat chat = new Chat(packetID, isRoom, jid, from, currentUser.getJid(), text, 0, serverPort, timestamp, type, 0);
        if (type == 1) {
            try {
                JSONObject voice = JSON.parseObject(text);
                // getName keeps only the last path part of the packet id, so the recording always
                // lands in the voice folder. A null id gives the name null.amr.
                File file = new File(FileUtils.getVoiceDir(), new File(String.valueOf(packetID)).getName() + ".amr");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(Base64.decode(voice.getString("data"), Base64.NO_WRAP));
                }
                chat.setContent("");
                chat.setVoiceTime(voice.getIntValue("time"));
                chat.setFileLocalPath(file.getAbsolutePath());
            } catch (Exception e) {
                Logger2.error(TAG, "voice message unreadable: " + e);
                return false;
            }
        } else if (type == 3 || type == 4 || type == 8) {
            OfflineFileMessageContent content = OfflineFileMessageContent.parseByString(text);
            if (content == null) {
                return false;
            }
            chat.setFileSize(content.getSize());
            // The file's description stays as the content; only the size and the waiting status
            // (208) are set, and the file itself is fetched later.
            chat.setMessageStatus(208);
        } else if (type == 10) {
            chat.setUrl(text);
        }
        if (isRoom) {
            // The room's last time feeds joinRoom, which asks for history only since this time, so
            // the next join skips what has already been stored.
            RoomUtil.updateLastTime(jid, currentUser.getJid(), serverPort, Math.max(timestamp, delayTimestamp));
        }
        return chatService.forwardMessage(chat, this);
    }

    /**
     * Muting (a contact, a room, or the whole account with "*") is kept on this device: the callers store the flag
     * (RosterUtil, RoomUtil, UserUtil) and MessageRemindManager once this succeeds. The server keeps no mute
     * setting, so this only needs the account's session to be logged in.
     */
    @Override
    public boolean setMessageMuted(String jid, boolean muted) {
        return isLogined();
    }

    // ---- files and avatars ----

    private String servletUrl() {
        return buildBaseUrl() + getServerHost() + ":" + getServerInfo2().getP9090() + "/plugins/sample/servlet";
    }

    @Override
    public String getFileDownloadUrl(String fileId, boolean isThumbnail, boolean auto, Chat chat, String version) {
        // Example: file id f1 with extension png gives f1.png. A thumbnail gives small_f1.png, or
        // small_f1.jpg for a video row. A row without an extension gives f1, and a null version
        // gives an empty version parameter.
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
        // A new client per request. With TLS it uses the session's socket factory and first trust
        // manager.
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
        // The whole file goes in one multipart POST under the given id, with no block splitting
        // and no resume.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("jid", target != null ? target : currentUser.getJid())
                .addFormDataPart("fileId", fileId)
                .addFormDataPart("file", fileId, RequestBody.create(MediaType.parse("application/octet-stream"), file))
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
        // Deletes the file with the given id under this account's jid on the servlet.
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
        // Loads this account's vCard, sets the picture and saves it whole. The update presence
        // then makes other sessions' vCard listeners, like the one in onLoggedIn, download it
        // again.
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
        // The file name is built from the jid and port, so a new download replaces the old
        // picture.
        String jid = formatGroupName(userName);
        saveAvatar(jid, new File(ImageUtils.getAvatarDir(), ImageUtils.getImageFileName(jid, serverPort)));
    }

    @Override
    public void downloadRoomAvatar(String roomName) {
        String roomId = formatRoomId(roomName);
        // Room avatars are cached under a name that also holds the host.
        saveAvatar(roomId, new File(ImageUtils.getAvatarDir(), ImageUtils.getCacheFileName(roomId, serverHost, serverPort)));
    }

    private void saveAvatar(String jid, File file) {
        try {
            VCard vCard = new VCard();
            // When the vCard has no picture, the file is left as it was. Every failure is only
            // logged.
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
        // createEntry sends the roster item and a subscribe request to the contact; a refusal or
        // timeout throws XMPPException.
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
                // Every contact goes into the same fixed group. The first failure stops the loop,
                // and entries already added stay.
                registerAccount(jid, null, "好友");
            }
            return true;
        } catch (XMPPException e) {
            return false;
        }
    }

    /**
     * A contact this account has asked (or already sees, or is seen by) asking back is answered at once:
     * that is the other side accepting. Any other request is left to the user.
     */
    private void onSubscriptionRequest(Presence request) {
        // Example: a request from a jid with a both, to or from entry, or with a pending request
        // from this account, is answered subscribed at once. A request from a jid not in the
        // roster goes to handleFriendRequest.
        String jid = StringUtils.parseBareAddress(request.getFrom());
        RosterEntry entry = roster == null ? null : roster.getEntry(jid);
        if (entry != null && (entry.getType() != RosterPacket.ItemType.none
                || entry.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING)) {
            Presence subscribed = new Presence(Presence.Type.subscribed);
            subscribed.setTo(jid);
            sendPacket(subscribed);
        } else {
            handleFriendRequest(jid, request);
        }
    }

    @Override
    public boolean acceptFriendRequest(String userJid) {
        // Approves the contact's subscription, then asks for the reverse one through the roster
        // entry. If that fails, the approval already went out.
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
        // Only the roster entry goes here; deleteFriendData removes the local roster row and chats
        // separately.
        RosterEntry entry = roster == null ? null : roster.getEntry(formatJid(userName));
        if (entry == null) {
            return false;
        }
        try {
            roster.removeEntry(entry);
            return true;
        } catch (XMPPException | IllegalStateException e) {
            // IllegalStateException: the connection is gone (Smack's "Not logged in to server.")
            Logger2.error(TAG, "remove friend failed: " + e);
            return false;
        }
    }

    protected void deleteFriendData(String jid) {
        // Chats are deleted by the contact's jid@port key, the same key newOutgoingChat gives.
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
        // Each remark is tried on its own and failures are ignored.
        for (Roster item : rosters) {
            setRosterRemark(item.getJid(), item.getAlias());
        }
    }

    @Override
    public boolean updateRosterGroup(String userJid, String groupName) {
        // The contact ends in exactly one group: it is taken out of all its groups first, then
        // added to the named group, which is created when missing.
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
        // Additions run before removals, so a tag named in both lists ends removed. A missing
        // group is created for an addition and skipped for a removal.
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
        } catch (XMPPException | IllegalStateException e) {
            Logger2.error(TAG, "update tags failed: " + e);
            return false;
        }
    }

    @Override
    public boolean setRosterRemark(String userJid, String remark) {
        RosterEntry entry = roster == null ? null : roster.getEntry(formatJid(userJid));
        // the alias is kept only once it can go to the server (setName sends the roster item)
        if (entry == null || !isLogined()) {
            return false;
        }
        entry.setName(remark);
        // The local alias is keyed by formatGroupName, the form RosterUtil rows use.
        RosterUtil.updateAlias(formatGroupName(userJid), serverPort, remark);
        return true;
    }

    /** A hidden contact is on the account's block list (XEP-0191), which the group reply lists as blackList. */
    @Override
    public boolean setRosterVisible(String userName, final boolean visible) {
        // The jid is escaped before it goes into the raw XML, since the IQ child is built as a
        // string.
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
        boolean done = reply != null && reply.getType() == IQ.Type.RESULT;
        if (done) {
            if (visible) {
                // The local list changes only after the server confirms, keyed by the bare jid.
                blackList.remove(StringUtils.parseBareAddress(jid));
            } else {
                blackList.add(StringUtils.parseBareAddress(jid));
            }
        }
        return done;
    }

    @Override
    public boolean setRosterPermission(String userJid, int permission) {
        // The permission number goes to the server as text in the admin field.
        return sendGroupSet("admin", formatJid(userJid), String.valueOf(permission));
    }

    @Override
    public boolean isFriend(String userJid) {
        // allowedJids is filled by the subclass; only the formatGroupName form matches.
        return allowedJids.contains(formatGroupName(userJid));
    }

    /**
     * Whether the server has this account: the server answers a disco#info of an account's bare jid only
     * when the account exists. A session that was not logged in logs in for the question (under its own
     * resource, so that the account's session is not replaced) and out after it.
     */
    @Override
    public boolean userExists(String userName) {
        // Only a session that was not logged in logs in here, under the "-check" resource, and
        // only that session is closed again in finally. A disco error or timeout counts as "no
        // such account".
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
        // Asks the search service at serverHost, answers only the nick field, and keeps the name
        // part of each row's first jid value. It throws when the service gives no form.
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
        // Smack gives an unavailable presence for an unknown jid, so such a jid reads as offline.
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
        // A copy, so callers may change the list freely.
        return roster == null ? new ArrayList<RosterGroup>() : new ArrayList<>(roster.getGroups());
    }

    @Override
    public Set<String> getFriendList() {
        // The live set is returned, so a caller sees later changes and can change the session's
        // set.
        return allowedJids;
    }

    @Override
    public Set<String> getBlackList() {
        return blackList;
    }

    /** The contact's vCard nickname, or its user name. */
    protected String getNickName2(String jid) {
        // Falls back to the jid's name part when the vCard cannot be loaded or has no nickname.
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
        // Example: xa and away give 2, dnd gives 3, and chat or no mode gives 1.
        return mode == Presence.Mode.away || mode == Presence.Mode.xa ? 2 : mode == Presence.Mode.dnd ? 3 : 1;
    }

    protected String getFirstGroupName(Collection<RosterGroup> groups) {
        Iterator<RosterGroup> iterator = groups.iterator();
        return iterator.hasNext() ? iterator.next().getName() : null;
    }

    // ---- rooms ----
    // Rooms are members-only MUC rooms; a Room row per account is written where a room arrives (created here,
    // an invitation, the group IQ's glist at login) and removed where it goes (exit, kick, dissolution).

    private MultiUserChat room(String roomJid) {
        return rooms.get(formatRoomId(roomJid));
    }

    /** This account's name in its rooms (the resource of its room messages). */
    private String roomNickname() {
        // Example: u1@h gives u1, the nickname onMessage compares to spot this account's own room
        // messages.
        return StringUtils.parseName(currentUser.getJid());
    }

    /** A room has gone for this account (dissolved, or it was taken out): its record and chats go too. */
    private final DissolutionListener dissolutionListener = new DissolutionListener() {
        @Override
        public void dissolution(String from, Packet packet) {
            Logger2.debug(TAG, "room " + from + " is gone for " + currentUser.getJid());
            onRoomGone(from);
        }
    };

    /**
     * The room leaves the map first and is left only when joined. Its chats and row are deleted
     * even when it was not in the map.
     */
    private void onRoomGone(String roomJid) {
        String roomId = formatRoomId(roomJid);
        MultiUserChat muc = rooms.remove(roomId);
        if (muc != null && muc.isJoined()) {
            muc.leave();
        }
        ChatUtil.deleteChatsByRoster(roomId + "@" + serverPort, currentUser.getJid());
        RoomUtil.deleteRoom(roomId, currentUser.getJid(), serverPort);
    }

    /** Invitations (join the room), dissolutions, then the rooms the server lists for the account. */
    private void listenToRooms() {
        // An invitation is accepted by joining on the pool, since joinRoom blocks.
        MultiUserChat.addInvitationListener(connection, new InvitationListener() {
            @Override
            public void invitationReceived(Connection conn, final String roomJid, String inviter, String reason, String password, Message message) {
                taskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Room room = new Room();
                        room.setJid(formatRoomId(roomJid));
                        joinRoom(room);
                    }
                });
            }
        });
        // Any presence carrying a MUC destroy element counts as the room's dissolution. Handling
        // runs on the pool because onRoomGone leaves the room and writes to the database.
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(final Packet packet) {
                MUCUser user = (MUCUser) packet.getExtension("x", "http://jabber.org/protocol/muc#user");
                if (user != null && user.getDestroy() != null) {
                    taskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            dissolutionListener.dissolution(StringUtils.parseBareAddress(packet.getFrom()), packet);
                        }
                    });
                }
            }
        }, new PacketTypeFilter(Presence.class));
        loadRooms();
    }

    /**
     * The group IQ (JoingroupInfo) names the rooms the account belongs to (glist): rooms stored here that it
     * no longer lists are gone, the others are joined and stored. Without a reply the stored rooms are joined.
     */
    private void loadRooms() {
        // null means no usable reply, while an empty list means the server lists no rooms. Only a
        // reply removes stored rooms, so a failed query joins all stored rooms instead of deleting
        // them.
        List<String> listed = null;
        try {
            IQ reply = new JoingroupInfo().doLoad(connection, null);
            if (reply instanceof TestrrIQ) {
                listed = new ArrayList<>();
                if (((TestrrIQ) reply).getGroupList() != null) {
                    for (String jid : ((TestrrIQ) reply).getGroupList()) {
                        listed.add(formatRoomId(jid));
                    }
                }
            }
        } catch (XMPPException e) {
            Logger2.error(TAG, "no room list: " + e);
        }
        List<Room> stored = RoomUtil.getRooms(currentUser.getJid(), serverPort);
        for (Room item : stored) {
            // Example: stored rooms a and b with a reply listing b and c remove a, join b, and
            // then join c with a new row.
            if (listed != null && !listed.contains(formatRoomId(item.getJid()))) {
                onRoomGone(item.getJid());
            } else {
                joinRoom(item);
            }
        }
        if (listed != null) {
            for (String jid : listed) {
                // Rooms already joined from the stored list are not joined twice.
                if (!rooms.containsKey(jid)) {
                    Room room = new Room();
                    room.setJid(jid);
                    joinRoom(room);
                }
            }
        }
        roomsLoaded = true;
    }

    /** Follows the room: its name (subject) into this account's record, and being taken out of it. */
    private void listenToRoom(final MultiUserChat muc, final String roomId) {
        muc.addSubjectUpdatedListener(new SubjectUpdatedListener() {
            @Override
            public void subjectUpdated(String subject, String from) {
                Room stored = RoomUtil.getRoom(roomId, currentUser.getJid(), serverPort);
                // An empty subject and a missing name count as equal, so clearing an already empty
                // name writes nothing.
                if (stored != null && !TextUtils.equals(TextUtils.isEmpty(subject) ? null : subject,
                        TextUtils.isEmpty(stored.getNickName()) ? null : stored.getNickName())) {
                    RoomUtil.updateSubject(roomId, currentUser.getJid(), serverPort, subject);
                }
            }
        });
        muc.addUserStatusListener(new DefaultUserStatusListener() {
            @Override
            public void kicked(String actor, String reason) {
                onTakenOut();
            }

            @Override
            public void banned(String actor, String reason) {
                onTakenOut();
            }

            @Override
            public void membershipRevoked() {
                onTakenOut();
            }

            private void onTakenOut() {
                // Acts only when this object is still the one in the map, so a callback from an
                // earlier join of the same room cannot remove the current one.
                if (rooms.get(roomId) == muc) {
                    taskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            onRoomGone(roomId);
                        }
                    });
                }
            }
        });
    }

    /** Whether this account is an owner or admin of the room (the muc#admin lists). */
    private boolean isOwnRoomAdmin(String roomId) {
        // Makes three list queries to the server, one each for owners, admins and members.
        for (Roster member : getRoomRosters(roomId)) {
            if (member.isRoomAdmin() && TextUtils.equals(member.getJid(), formatGroupName(currentUser.getJid()))) {
                return true;
            }
        }
        return false;
    }

    /** Joins the room (history since this account's last message in it) and stores it for the account. */
    @Override
    public boolean joinRoom(Room room) {
        String roomId = formatRoomId(room.getJid());
        // A room already joined only returns true; no row is written.
        if (isJoinedRoom(roomId)) {
            return true;
        }
        Room stored = RoomUtil.getRoom(roomId, currentUser.getJid(), serverPort);
        try {
            MultiUserChat muc = new MultiUserChat(connection, roomId);
            listenToRoom(muc, roomId);
            DiscussionHistory history = new DiscussionHistory();
            if (stored != null && stored.getLastTime() > 0) {
                // Example: a stored last time of 1000 asks for history since 1001 ms, which skips
                // the last stored message. No row, or a time of 0, asks for no history.
                history.setSince(new Date(stored.getLastTime() + 1));
            } else {
                history.setMaxStanzas(0);
            }
            // Joins under the room nickname and blocks for up to the reply timeout. The room
            // enters the map only after a successful join.
            muc.join(roomNickname(), null, history, SmackConfiguration.getPacketReplyTimeout());
            rooms.put(roomId, muc);
        } catch (Exception e) {
            Logger2.error(TAG, "join " + roomId + " failed: " + e);
            return false;
        }
        if (stored == null) {
            Room record = new Room();
            record.setJid(roomId);
            record.setRoomId(roomId);
            record.setOwnerJid(currentUser.getJid());
            record.setP5222(serverPort);
            // Queries the room's admin lists now that the account is in the room.
            record.setAdmin(isOwnRoomAdmin(roomId));
            RoomUtil.saveRoom(record);
        }
        return true;
    }

    @Override
    public boolean leaveRoom(String roomJid) {
        // Only leaves the room and drops it from the map; its row and chats stay.
        MultiUserChat muc = rooms.remove(formatRoomId(roomJid));
        if (muc == null) {
            return false;
        }
        muc.leave();
        return true;
    }

    private static void answer(Form form, String field, Object value) {
        // A field the server's form lacks is skipped. A list field gets its value wrapped as a
        // one-item list, and a value the field refuses is only logged.
        FormField formField = form.getField(field);
        if (formField == null) {
            Logger2.debug(TAG, "the room form has no " + field);
            return;
        }
        try {
            if (value instanceof Boolean) {
                form.setAnswer(field, (Boolean) value);
            } else if (FormField.TYPE_LIST_SINGLE.equals(formField.getType()) || FormField.TYPE_LIST_MULTI.equals(formField.getType())) {
                form.setAnswer(field, Collections.singletonList(String.valueOf(value)));
            } else {
                form.setAnswer(field, String.valueOf(value));
            }
        } catch (IllegalArgumentException e) {
            Logger2.debug(TAG, "the room form's " + field + " takes no " + value);
        }
    }

    /** Changes the affiliation of each jid on its own (a server may take only the first item of a list). */
    private static void setMembership(MultiUserChat muc, Collection<String> jids, boolean member) throws XMPPException {
        for (String jid : jids) {
            // Stops at the first refusal; jids handled before it keep their new affiliation.
            if (member) {
                muc.grantMembership(jid);
            } else {
                muc.revokeMembership(jid);
            }
        }
    }

    /**
     * Creates a persistent members-only room named roomName (its jid roomName_time, as the screens read a
     * room's name from its jid), makes the members its members and invites them, and stores it for this
     * account as its admin. The password the create screen passes is not set on the room: membership is its
     * key, and the members join without one.
     */
    @Override
    public MultiUserChat createRoom(String roomName, String password, HashMap<String, String> config, String[] members) {
        // Example: the name team gives the room id formatRoomId("team_" + the current
        // milliseconds), so two rooms with the same name get different ids.
        String roomId = formatRoomId(roomName + "_" + System.currentTimeMillis());
        try {
            MultiUserChat muc = new MultiUserChat(connection, roomId);
            listenToRoom(muc, roomId);
            // Creates the room under this account's nickname; the configuration form is sent
            // before the room counts as set up.
            muc.create(roomNickname());
            Form form = muc.getConfigurationForm().createAnswerForm();
            answer(form, "muc#roomconfig_roomname", roomName);
            answer(form, "muc#roomconfig_persistentroom", true);
            answer(form, "muc#roomconfig_membersonly", true);
            // the members see each other's jids and the member list (the details screen's grid)
            answer(form, "muc#roomconfig_whois", "anyone");
            // Entries from config are answered after the defaults, so a config key can replace a
            // default set above.
            if (config != null) {
                for (Map.Entry<String, String> field : config.entrySet()) {
                    answer(form, field.getKey(), field.getValue());
                }
            }
            muc.sendConfigurationForm(form);
            rooms.put(roomId, muc);
            Room record = new Room();
            record.setJid(roomId);
            record.setRoomId(roomId);
            record.setOwnerJid(currentUser.getJid());
            record.setP5222(serverPort);
            record.setAdmin(true);
            RoomUtil.saveRoom(record);
            if (members != null && members.length > 0) {
                // Members are invited with no reason. A failure there does not undo the creation,
                // and the room is still returned.
                inviteToRoom(roomId, null, members);
            }
            return muc;
        } catch (Exception e) {
            Logger2.error(TAG, "create " + roomId + " failed: " + e);
            return null;
        }
    }

    /** Makes the participants members of the room (a members-only room lets only them in) and invites them. */
    @Override
    public boolean inviteToRoom(String roomJid, String reason, String[] participants) {
        MultiUserChat muc = room(roomJid);
        // Membership is granted before the invitations, because a members-only room lets in only
        // its members. If granting fails, no invitation goes out.
        if (muc == null || participants == null) {
            return false;
        }
        List<String> jids = new ArrayList<>();
        for (String participant : participants) {
            jids.add(formatJid(participant));
        }
        try {
            setMembership(muc, jids, true);
        } catch (XMPPException e) {
            Logger2.error(TAG, "no membership in " + roomJid + " for " + jids + ": " + e);
            return false;
        }
        for (String jid : jids) {
            muc.invite(jid, reason);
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
        // Additions run before removals; the first refusal stops the rest and gives false.
        MultiUserChat muc = room(roomJid);
        if (muc == null) {
            return false;
        }
        try {
            if (added != null) {
                setMembership(muc, added, true);
            }
            if (removed != null) {
                setMembership(muc, removed, false);
            }
            return true;
        } catch (XMPPException e) {
            return false;
        }
    }

    /** The room's name is its subject; the members' records follow it (listenToRoom). */
    @Override
    public boolean setRoomSubject(String roomJid, String subject) {
        MultiUserChat muc = room(roomJid);
        try {
            // A room not in the map ends in the catch and gives false. The local row is updated
            // only after the server accepted the subject.
            muc.changeSubject(subject);
            RoomUtil.updateSubject(formatRoomId(roomJid), currentUser.getJid(), serverPort, subject);
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "subject of " + roomJid + " not changed: " + e);
            return false;
        }
    }

    @Override
    public boolean updateRoomNickname(String roomJid, String nickname) {
        // A room not in the map ends in the catch and gives false.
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
        // The room leaves the map before the request, so it counts as gone here even when
        // destroying fails. A room not joined is destroyed through a new object for its id.
        MultiUserChat muc = rooms.remove(roomId);
        try {
            (muc != null ? muc : new MultiUserChat(connection, roomId)).destroy(null, null);
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "destroy " + roomId + " failed: " + e);
            return false;
        }
    }

    /**
     * Takes the members out: this account gives up its membership and leaves; the others lose theirs (the
     * server then takes them out of the room) and are kicked if they are still in it.
     */
    @Override
    public boolean removeRoomMembers(String roomJid, String[] members, String reason) {
        String roomId = formatRoomId(roomJid);
        // A room not in the map is reached through a new object, which works for affiliation
        // changes without joining.
        MultiUserChat muc = rooms.containsKey(roomId) ? rooms.get(roomId) : new MultiUserChat(connection, roomId);
        // Starts false when not logged in. Each refused revocation also makes it false, but the
        // loop goes on with the other members.
        boolean removed = isLogined();
        for (String member : members) {
            try {
                muc.revokeMembership(formatJid(member));
            } catch (XMPPException e) {
                Logger2.error(TAG, "remove " + member + " from " + roomId + " failed: " + e);
                removed = false;
                continue;
            }
            // This account gives up its own membership and leaves the room; it is never kicked.
            if (TextUtils.equals(formatGroupName(member), formatGroupName(currentUser.getJid()))) {
                leaveRoom(roomJid);
                continue;
            }
            try {
                // Kicks by the member's name part, the nickname members join under. A member who
                // is not in the room now is only logged.
                muc.kickParticipant(StringUtils.parseName(member), reason);
            } catch (Exception e) {
                Logger2.debug(TAG, member + " is not in " + roomId + " now");
            }
        }
        return removed;
    }

    @Override
    public boolean setRoomMuted(String roomJid, boolean muted) {
        // Only the local row changes; the result is whether a row was updated.
        return RoomUtil.updateRemind(formatRoomId(roomJid), currentUser.getJid(), serverPort, muted) > 0;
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
        // True for any room in the map, joined or created in this session, even when isJoinedRoom
        // reports false.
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
            // A room not in the map, or a refused query, ends in the catch and gives an empty
            // list.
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
            // Gives the nicknames of the occupants now in the room, not of all members.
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
        // One list query per affiliation. A refused or missing list is skipped, so the result may
        // lack, for example, the owners. A member with no stored roster row gets a new one that is
        // not saved, with the name part as its nickname. Owners and admins are both flagged room
        // admins.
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

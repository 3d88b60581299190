/*
 * Links each chat server session to an Android system account on its file-sync server, through one
 * process-wide instance that init gives a chat service. A login sets the session's cloud state,
 * checks its credentials off the main thread and runs a LoginTask, which appends the connection
 * and the callback to the result data. onAuthenticatorTaskCallback reads them back, creates the
 * system account on success, then records the new state and tells the per-server status listeners
 * and the callback. The CloudBridge methods answer with session data, build contact lists from the
 * Roster table, and turn share and comment events into chat actions. The file screens open only
 * after switchAccount makes the server's account current. init must run first, because the
 * instance methods dereference service and accountStore.
 */
package app.cloud.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.example.app.SyimApp;
import com.example.base.SyimBaseActivity;
import com.example.bean.Chat;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.PcmUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.mvp.view.activity.impl.ForwardSelectionServerActivity;
import com.example.app.MainThreadExecutor;
import com.example.service.smack.ChatServiceApi;
import app.chat.xmpp.CloudChatConnection;
import app.db.syt.SytDbHelper;
import app.util.FileUtils;
import app.core.util.avatar.AvatarLoader;
import log.Logger2;
import com.ljs.sxt.R;
import com.galrivex.CloudBridge;
import com.galrivex.CloudContext;
import com.galrivex.pcm.PcmBean;
import com.galrivex.pcm.ThumbBean;
import com.galrivex.pcm.ThumbGroup;
import com.norsalor.common.account.AccountStore;
import com.brivivel.android.MainApp;
import com.brivivel.android.authentication.AuthenticatorAsyncTask;
import com.brivivel.android.authentication.AuthenticatorUrlUtils;
import com.brivivel.android.lib.common.UserInfo;
import com.brivivel.android.lib.resources.shares.ShareType;
import com.brivivel.android.ui.activity.FileDisplayActivity;
import com.brivivel.android.ui.activity.ReceiveExternalFilesActivity;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.packet.Packet;

public class CloudAccountManager implements AuthenticatorAsyncTask.OnAuthenticatorTaskListener, CloudBridge {
    /**
     * Tag used by every log line in this class.
     */
    private static final String TAG = "a";
    /**
     * Status listeners keyed by server id. addListener creates each list as a
     * CopyOnWriteArrayList, and removeListener drops the key once its list is empty.
     */
    private Map<String,List<StatusListener>> listeners = new ConcurrentHashMap<>();
    /**
     * Set by init. Every session, context and account lookup goes through it, so instance methods
     * throw a NullPointerException if they run before init.
     */
    private ChatServiceApi service;
    /**
     * Both fields are filled by initAccountStore from the service's context.
     */
    private AccountManager accountManager;
    private AccountStore accountStore;

    /**
     * Calls each listener of serverId synchronously on the caller's thread. An id with no
     * listeners is a no-op.
     */
    private void notifyListeners(String serverId, int status) {
        List<StatusListener> list = listeners.get(serverId);
        if (list != null) {
            // a copy: a listener may remove itself while it is told
            for (StatusListener statusListener : new ArrayList<>(list)) {
                statusListener.onStatusChanged(serverId, status);
            }
        }
    }

    /** The cloud account of the session, null while it has no cloud (no cloud name or no server information). */
    private static Account buildAccount(Context context, CloudChatConnection conn) {
        // Callers treat null as "this session has no cloud account", so an empty name or URL never
        // reaches the account helpers.
        if (conn == null || TextUtils.isEmpty(conn.getCloudName()) || TextUtils.isEmpty(conn.buildCloudUrl())) {
            return null;
        }
        String username = conn.getCloudName();
        String accountType = MainApp.getAccountType(context);
        // The name comes from the session URL and the cloud name. createAccount builds it the same
        // way, so lookups here find the stored account unless the login was redirected to another
        // base URL.
        String accountName = com.brivivel.android.lib.common.accounts.AccountUtils.buildAccountName(Uri.parse(conn.buildCloudUrl()), username);
        Account account = new Account(accountName, accountType);
        return account;
    }

    /**
     * 单例
     */
    private static CloudAccountManager instance;

    /**
     * Only getInstance creates the object.
     */
    private CloudAccountManager() {

    }

    /**
     * Creates the instance lazily, checking again under the class lock so that concurrent first
     * calls make only one.
     */
    public static CloudAccountManager getInstance() {
        if (instance == null) {
            synchronized (CloudAccountManager.class) {
                if (instance == null) {
                    instance = new CloudAccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * The session for the id is cast to CloudChatConnection, so any other session type throws a
     * ClassCastException. A null session passes through as null.
     */
    private static CloudChatConnection findServerBean(ChatServiceApi service, String serverId) {
        return (CloudChatConnection) service.getChatSession(serverId);
    }

    private CloudChatConnection getServerBean(String serverId) {
        return findServerBean(service, serverId);
    }

    /**
     * Called only from init, after service is set, because both lookups use its context.
     */
    private void initAccountStore() {
        accountManager = AccountManager.get(service.getContext());
        accountStore = AccountStore.fromContext(service.getContext());
    }

    /**
     * Must run before any other instance method. A second call replaces the service and both
     * account fields.
     */
    public static void init(ChatServiceApi service) {
        getInstance().service = service;
        getInstance().initAccountStore();
    }

    /** True once the chat service has been given (init). */
    public static boolean isInitialized() {
        return instance != null && instance.service != null;
    }

    /** Whether the server's account has its cloud account stored (logged in to the file-sync server once). */
    public boolean hasAccount(String serverId) {
        // Returns false when the session has no cloud name or URL, as well as when the account is
        // missing from the store.
        CloudChatConnection conn = getServerBean(serverId);
        Account account = buildAccount(service.getContext(), conn);
        return account != null && accountStore.exists(account);
    }

    private boolean createAccount(com.brivivel.android.lib.common.operations.RemoteOperationResult result, CloudChatConnection conn) {
        // Builds and stores the system account for a successful login. It returns false when the
        // result holds no user data, and onAuthenticatorTaskCallback then records a failed login,
        // although the account has already been added by that point.
        String password = conn.getPassword3();
        String accountType = MainApp.getAccountType(service.getContext());
        String serverBaseUrl = conn.buildCloudUrl();
        String redirectedLocation = result.getRedirectedLocation();
        // A redirected login stores the redirected location, trimmed by the library helper, as the
        // base URL, so the account name can differ from the one buildAccount derives.
        if (redirectedLocation != null) {
            serverBaseUrl = AuthenticatorUrlUtils.trimUrlSuffix(redirectedLocation);
        }
        Uri uri = Uri.parse(serverBaseUrl);
        String username = conn.getCloudName();
        String accountName = com.brivivel.android.lib.common.accounts.AccountUtils.buildAccountName(uri, username);
        Account newAccount = new Account(accountName, accountType);
        // Removes an existing account of the same name first, because
        // AccountManager.addAccountExplicitly returns false for an account that already exists.
        if (accountStore.exists(newAccount)) {
            boolean result2 = accountStore.removeAccount(newAccount);
            Logger2.debug(TAG, "[nextcloud] 移除账户结果：" + result2);
        }
        boolean isAccountCreated = accountManager.addAccountExplicitly(newAccount, password, null);
        Logger2.debug(TAG, "[nextcloud] 添加账户结果：" + isAccountCreated);
        // Only while the store reports an anonymous user is this account name saved under
        // "select_oc_account" in the default preferences.
        if (accountStore.getUser().isAnonymous()) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(service.getContext()).edit();
            editor.putString("select_oc_account", accountName);
            editor.apply();
        }
        Intent updateAccountAuthenticatorResult = new Intent();
        updateAccountAuthenticatorResult.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        updateAccountAuthenticatorResult.putExtra(AccountManager.KEY_ACCOUNT_NAME, newAccount.name);
        updateAccountAuthenticatorResult.putExtra(AccountManager.KEY_USERDATA, username);
        // The stored base URL is the one actually used, either redirected or from the session.
        accountManager.setUserData(newAccount, "oc_version", "v");
        accountManager.setUserData(newAccount, "oc_base_url", serverBaseUrl);
        // The first data item is read as the user's info, and its display name and id become
        // account user data.
        ArrayList<Object> moreResults = result.getData();
        if (moreResults != null && moreResults.size() > 1) {
            UserInfo user = (UserInfo) moreResults.get(0);
            accountManager.setUserData(newAccount, "oc_display_name", user.getDisplayName());
            accountManager.setUserData(newAccount, "oc_id", user.getId());
            accountManager.setUserData(newAccount, "oc_account_version", Integer.toString(2));
        } else {
            Logger2.error(TAG, "Could not read user data!");
            return false;
        }
        return true;
    }

    /**
     * Counts every account in the store, not only the ones built from chat sessions.
     */
    public int getAccountCount() {
        return accountStore.getAccounts().length;
    }

    /**
     * The session must not be null and must have a current user. It moves to state 2 and listeners
     * hear 2 before the background login starts, with no callback.
     */
    public void beginLogin(CloudChatConnection conn) {
        conn.setCloudState(2);
        notifyListeners(conn.getCurrentUser().getServerInfo().getServerId(), 2);
        performLogin(conn, null);
    }

    /**
     * Runs on the background executor. Empty name, password or URL sets state 0 and notifies, and
     * the listener is not called in that case. Otherwise it starts the authentication task with
     * basic credentials.
     */
    public void performLogin(CloudChatConnection conn, CloudBridge.LoginCallback listener) {
        MainThreadExecutor.executeInBackground(new Runnable() {
            @Override
            public void run() {
                String username = conn.getCloudName();
                String password = conn.getPassword3();
                String baseUrl = conn.buildCloudUrl();
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(baseUrl)) {
                    conn.setCloudState(0);
                    notifyListeners(conn.getCurrentUser().getServerInfo().getServerId(), 0);
                    // The password is logged only as asterisks, or as nothing when it is empty.
                    Logger2.error(TAG,"[nextcloud] 不能登录，账号或密码或目标服务器字段为空，username="+username+",pwd="+(TextUtils.isEmpty(password) ? "" : "******")+",url="+baseUrl);
                } else {
                    Logger2.debug(TAG, "[nextcloud] 登录账号:" + username + "@" + baseUrl);
                    com.brivivel.android.lib.common.OwnCloudCredentials mCredentials = com.brivivel.android.lib.common.OwnCloudCredentialsFactory.newBasicCredentials(username, conn.getPassword3());
                    startAuthTask(mCredentials, conn, listener);
                }
            }
        });

    }

    /**
     * The task gets the URL and the credentials as its parameters. The connection and the listener
     * travel inside the task so they come back with the result.
     */
    private void startAuthTask(com.brivivel.android.lib.common.OwnCloudCredentials credentials, CloudChatConnection conn, CloudBridge.LoginCallback listener) {
        LoginTask loginTask = new LoginTask(service.getContext(), this, conn, listener);
        loginTask.execute(conn.buildCloudUrl(), credentials);
    }

    /**
     * Wraps the library's authentication task so that the shared listener, this manager, can tell
     * which session and callback a result belongs to.
     */
    private static class LoginTask extends AuthenticatorAsyncTask {
        private Object server;
        private CloudBridge.LoginCallback callback;

        public LoginTask(Context context, AuthenticatorAsyncTask.OnAuthenticatorTaskListener listener, Object params, CloudBridge.LoginCallback callback) {
            super(context, listener);
            this.server = params;
            this.callback = callback;
        }

        // appends the connection and the callback to the result data for the task listener
        private void addExtras(com.brivivel.android.lib.common.operations.RemoteOperationResult result) {
            // A null result passes through unchanged. Otherwise the connection always ends up
            // second to last and the callback last, even when the callback is null.
            // onAuthenticatorTaskCallback reads them back from exactly those positions.
            if (result != null) {
                if (result.getData() == null) {
                    result.setSingleData(server);
                } else {
                    result.getData().add(server);
                }
                result.getData().add(callback);
            }
        }

        /**
         * Appends the extras on the worker thread, after the library's authentication and before
         * the result is delivered to the listener.
         */
        @Override
        protected com.brivivel.android.lib.common.operations.RemoteOperationResult doInBackground(Object... params) {
            com.brivivel.android.lib.common.operations.RemoteOperationResult result = super.doInBackground(params);
            addExtras(result);
            return result;
        }
    }

    /**
     * A session must exist for the id, because beginLogin dereferences it.
     */
    public void loginById(String serverId) {
        CloudChatConnection conn = getServerBean(serverId);
        beginLogin(conn);
    }

    /**
     * A no-op when the session has no cloud name or URL, or when no such account is stored.
     */
    public void removeAccount(CloudChatConnection conn) {
        Account oldAccount = buildAccount(service.getContext(), conn);
        if (oldAccount != null && accountStore.exists(oldAccount)) {
            accountStore.removeAccount(oldAccount);
        }
    }

    /**
     * Removes every account in the store, whichever server it came from.
     */
    public void resetAccounts() {
        accountStore.removeAllAccounts();
    }

    /**
     * Drops the key once its last listener is gone, so notifyListeners then skips that server.
     */
    public void removeListener(String serverId, StatusListener listener) {
        List<StatusListener> list = listeners.get(serverId);
        if (list != null) {
            list.remove(listener);
            if (list.isEmpty()) {
                listeners.remove(serverId);
            }
        }
    }


    @Override
    public void loadContacts(String serverId, final CloudBridge.ContactsCallback callback) {
        service.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                CloudChatConnection conn = getServerBean(serverId);
                Map<String, Roster> maps = new HashMap<>();
                User currentUser = conn.getCurrentUser();
                String owner_jid = currentUser.getJid();
                int p5222 = currentUser.getServerInfo().getP5222();
                // Only rows with the session's own JID and its server's p5222 value are read,
                // ordered by startchat and then by _id.
                String selection = "owner_jid = ? and p5222 = ?";
                String[] args = {owner_jid, p5222 + ""};
                SQLiteDatabase db = SytDbHelper.getInstance().getReadableDatabase();
                Cursor cursor = db.query("Roster", null, selection, args, null, null, "startchat ASC, _id ASC");
                //联系人列表
                List<ThumbBean> sList = new ArrayList<>();
                while (cursor != null && cursor.moveToNext()) {
                    Roster roster = RosterUtil.readRosterByCursorCurrentRow(cursor);
                    // Rows the util cannot read are skipped and appear nowhere, groups included.
                    if (roster == null) {
                        continue;
                    }
                    // Keyed by roster JID so that the group entries below can be matched to rows
                    // already read.
                    maps.put(roster.getJid(), roster);
                    Bitmap bitmap = AvatarLoader.getInstance().loadAvatar(roster.getAvatarFileName(), false);
                    // The value is taken from the JID's local part. For example, "alice@host"
                    // splits to "alice", which is passed to getCloudUserNickname.
                    String md5 = conn.getCloudUserNickname(roster.getJid().split("@")[0]);
                    ThumbBean holder = new ThumbBean();
                    holder.setPath(roster.getJid());
                    holder.setName(roster.getShowName());
                    holder.setThumbnail(bitmap);
                    holder.setMd5(md5);
                    sList.add(holder);
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Stays null rather than empty when the session has no roster groups.
                List<ThumbGroup> groupList = null;
                List<RosterGroup> rgList = conn.getRosterGroups();
                if (rgList != null && !rgList.isEmpty()) {
                    groupList = new ArrayList<>(rgList.size());
                    for (RosterGroup rg : rgList) {
                        ThumbGroup group = new ThumbGroup();
                        group.setGroupName(rg.getName());
                        Collection<RosterEntry> entries = rg.getEntries();
                        if (entries != null && !entries.isEmpty()) {
                            List<ThumbBean> l = new ArrayList<>();
                            for (RosterEntry entry : entries) {
                                String jid = entry.getUser();
                                // Each entry's user is passed through formatGroupName before the
                                // lookup. Entries with no matching Roster row are skipped, so a
                                // group lists only contacts read above.
                                String fullJid = conn.formatGroupName(jid);
                                Roster r = maps.get(fullJid);
                                if (r == null) {
                                    continue;
                                }
                                Bitmap bitmap = AvatarLoader.getInstance().loadAvatar(r.getAvatarFileName(), false);
                                String md5 = conn.getCloudUserNickname(r.getJid().split("@")[0]);
                                ThumbBean holder = new ThumbBean();
                                holder.setPath(r.getJid());
                                holder.setName(r.getShowName());
                                holder.setThumbnail(bitmap);
                                holder.setMd5(md5);
                                l.add(holder);
                            }
                            // A group without entries is still added, with no items set.
                            group.setItems(l);
                        }
                        groupList.add(group);
                    }
                }
                callback.onLoaded(groupList, sList);
            }
        });
    }

    @Override
    public void onCommentAdded(String serverId, String username,String cid, String relativePath, String absolutePath) {
        if (TextUtils.equals(getUserName(serverId), username)) {
            username = "自己";
        } else {
            CloudChatConnection conn = getServerBean(serverId);
            conn.sendCloudAction2(username, cid, absolutePath);
        }
        Logger2.debug(TAG, "对(" + username + ")的文件(id=" + cid + ",path=" + absolutePath + ")添加了评论：" + relativePath);
    }

    @Override
    public void onFileUnshared(String serverId, String username,String cid, ShareType shareType,String absolutePath) {
        Logger2.debug(TAG, "取消分享给：" + username + "的文件,id=" + cid + ",shareType=" + shareType + ",path=" + absolutePath);
        if (ShareType.USER.equals(shareType)) {
            CloudChatConnection conn = getServerBean(serverId);
            conn.sendCloudAction1(username, cid, absolutePath);
        }
    }

    @Override
    public void onFileShared(String serverId, String username,String cid, ShareType shareType,String absolutePath) {
        Logger2.debug(TAG, "分享文件给：" + username + ",id=" + cid + ",shareType=" + shareType + ",path=" + absolutePath);
        if (ShareType.USER.equals(shareType)) {
            CloudChatConnection conn = getServerBean(serverId);
            conn.sendCloudAction0(username, cid, absolutePath);
        }
    }

    @Override
    public String getPassword(String serverId) {
        CloudChatConnection conn = getServerBean(serverId);
        if (conn != null) {
            return conn.getPassword3();
        }
        return null;
    }

    @Override
    public String getUserName(String serverId) {
        CloudChatConnection conn = getServerBean(serverId);
        if (conn != null) {
            return conn.getCloudName();
        }
        return null;
    }

    @Override
    public boolean isInRosterOrMainServer(String serverId) {
        // A session must exist for the id.
        CloudChatConnection conn = getServerBean(serverId);
        return conn.isInRosterOrMainServer();
    }

    @Override
    public List<PcmBean> getUnreadPcmBeans(String serverId) {
        return PcmUtil.getUnreadPcmBean(serverId);
    }

    @Override
    public void login(final String serverId, final CloudBridge.LoginCallback listener) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                CloudChatConnection conn = getServerBean(serverId);
                if (conn != null) {
                    performLogin(conn, listener);
                }
            }
        });
    }

    @Override
    public void forwardFile(String path) {
        // A missing file is only logged.
        File file = new File(path);
        if (file.exists()) {
            int fileType = FileUtils.getFileType(file.getName());
            // A new chat message with a fresh packet id and a file type taken from the name
            // carries the local path to the forward screen.
            Chat chat = new Chat(Packet.nextID(), false, null, null, null, null, 1, 0, 0L, fileType, 1);
            chat.setFileLocalPath(file.getAbsolutePath());
            Intent intent = new Intent(service.getContext(), ForwardSelectionServerActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from the service's context, which
            // need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("fromSyim", true);
            intent.putExtra("forwardChat", chat);
            service.getContext().startActivity(intent);
        } else {
            Logger2.error(TAG, "转发的文件不存在:" + path);
        }
    }

    @Override
    public String getServerUrl(String serverId) {
        CloudChatConnection conn = getServerBean(serverId);
        if (conn != null) {
            return conn.buildCloudUrl();
        }
        return null;
    }

    @Override
    public void onAuthenticatorTaskCallback(com.brivivel.android.lib.common.operations.RemoteOperationResult result) {
        ArrayList<Object> moreResults = result.getData();
        CloudChatConnection conn = null;
        if (moreResults != null && !moreResults.isEmpty()) {
            // Positions follow addExtras. For example, data of [info, conn, callback] has size 3,
            // so the connection is at index 1 and the callback at index 2.
            conn = (CloudChatConnection) moreResults.get(moreResults.size() - 2);
        }
        if (conn == null) {
            Logger2.error(TAG, "[nextcloud] 参数配置错误");
            return;
        }
        if (result.isSuccess()) {
            boolean isCreate = createAccount(result, conn);
            CloudBridge.LoginCallback listener = (CloudBridge.LoginCallback) moreResults.get(moreResults.size() - 1);
            if (isCreate) {
                conn.setCloudState(3);
                Logger2.debug(TAG, "[nextcloud] 登录成功");
                notifyListeners(conn.getCurrentUser().getServerInfo().getServerId(), 3);
                if (listener != null) {
                    listener.onLoginSuccess();
                }
            } else {
                conn.setCloudState(4);
                Logger2.error(TAG, "[nextcloud] 登录失败");
                notifyListeners(conn.getCurrentUser().getServerInfo().getServerId(), 4);
                if (listener != null) {
                    listener.onLoginFailure();
                }
            }
        } else if (result.isServerFail() || result.isException()) {
            conn.setCloudState(4);
            // An unverified server certificate is only logged by its subject name, after the
            // listeners are told 4.
            if (result.getCode() == com.brivivel.android.lib.common.operations.RemoteOperationResult.ResultCode.SSL_RECOVERABLE_PEER_UNVERIFIED) {
                com.brivivel.android.lib.common.network.CertificateCombinedException exception = (com.brivivel.android.lib.common.network.CertificateCombinedException) result.getException();
                X509Certificate x509Certificate = exception.getServerCertificate();
                // an unverified certificate is not trusted and the credentials are not sent again
                notifyListeners(conn.getCurrentUser().getServerInfo().getServerId(), 4);
                Logger2.error(TAG, "[nextcloud] server certificate not verified: " + x509Certificate.getSubjectDN());
            } else {
                notifyListeners(conn.getCurrentUser().getServerInfo().getServerId(), 4);
                Logger2.error(TAG, "[nextcloud] server errors or exceptions in authorization take to requiring a new check of");
            }
        } else {
            conn.setCloudState(4);
            notifyListeners(conn.getCurrentUser().getServerInfo().getServerId(), 4);
            Logger2.error(TAG,"[nextcloud] authorization fail due to client side - probably wrong credentials");
        }
    }


    private static void markRead(String serverId){
        PcmUtil.markedRead(serverId);
    }

    /**
     * Reads the unread beans on a background thread and hands them to CloudContext. It then
     * switches the account on the main thread and starts FileDisplayActivity with the "RESTART"
     * action, CLEAR_TOP and any extras. The static instance must already exist and be initialized.
     */
    public static void openFileDisplay(final SyimBaseActivity activity, final String serverId, final Bundle extras) {
        MainThreadExecutor.executeInBackground(new Runnable() {
            @Override
            public void run() {
                List<PcmBean> pcmBeans = instance.getUnreadPcmBeans(serverId);
                CloudContext.setPendingPcmBeans(pcmBeans);
                MainThreadExecutor.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (instance.switchAccount(serverId)) {
                            Intent intent = new Intent(activity, FileDisplayActivity.class);
                            intent.setAction("RESTART");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            if(extras!=null){
                                intent.putExtras(extras);
                            }
                            activity.startActivity(intent);
                        } else {
                            Logger2.error(TAG, "切换用户失败，不能跳转到私有云界面");
                        }
                    }
                });
                // Runs on the background thread right after the main-thread work is posted, so
                // beans may be marked read before the screen opens. They were already read above.
                markRead(serverId);
            }
        });
    }

    /**
     * Copies the action, flags and extras of the incoming intent. Any exception while starting the
     * activity is printed and reported as false.
     */
    public static boolean openReceiveExternal(Activity activity, Intent intent) {
        try {
            Intent i = new Intent(activity, ReceiveExternalFilesActivity.class);
            i.setAction(intent.getAction());
            i.setFlags(intent.getFlags());
            i.putExtras(intent.getExtras());
            activity.startActivity(i);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null listener is ignored and a duplicate is not added again. The first listener of a
     * server creates its copy-on-write list.
     */
    public void addListener(String serverId, StatusListener listener) {
        if (listener == null) {
            return;
        }
        List<StatusListener> list = listeners.get(serverId);
        if (list == null) {
            list = new java.util.concurrent.CopyOnWriteArrayList<>();
            list.add(listener);
            listeners.put(serverId, list);
        } else {
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /**
     * Returns false when the session has no cloud or its account is not stored. When the current
     * account already has the target name it succeeds without a change. On success the server id
     * recorded in CloudContext is taken from the session's current user, not from the argument.
     */
    public boolean switchAccount(String serverId) {
        CloudChatConnection conn = getServerBean(serverId);
        Account targetAccount = buildAccount(service.getContext(), conn);
        boolean targetExist = targetAccount != null && accountStore.exists(targetAccount);
        if (!targetExist) {
            return false;
        }
        Account currentAccount = accountStore.getCurrentAccount();
        boolean switchSuccess = false;
        if (currentAccount != null && TextUtils.equals(currentAccount.name, targetAccount.name)) {
            switchSuccess = true;
        } else {
            switchSuccess = accountStore.setCurrentAccount(targetAccount.name);
        }
        if (switchSuccess) {
            CloudContext.setCurrentServerId(conn.getCurrentUser().getServerInfo().getServerId());
        }
        return switchSuccess;
    }

    /**
     * Registers the listener and then immediately notifies every listener of that server. It sends
     * 3 when the account is stored, and otherwise the session's cloud state, or 0 when there is no
     * session. The session and the store come from the activity's service and context rather than
     * from init.
     */
    public void checkAccountStatus(SyimBaseActivity activity, String serverId, StatusListener listener) {
        addListener(serverId, listener);
        CloudChatConnection conn = findServerBean(activity.getService(), serverId);
        Account account = buildAccount(activity, conn);
        boolean exist = AccountStore.fromContext(activity).exists(account);
        if (exist) {
            notifyListeners(serverId, 3);
        } else {
            notifyListeners(serverId, conn == null ? 0 : conn.getCloudState());
        }
    }

    @Override
    public int getFaceIconRes() {
        return R.drawable.selector_chat_icon_face;
    }

    @Override
    public int getKeyboardIconRes() {
        return R.drawable.selector_chat_btn_keyboard;
    }
}

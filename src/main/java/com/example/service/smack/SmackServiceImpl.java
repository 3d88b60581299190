/*
 * An abstract Android service that keeps one XMPP session per account, keyed by server id, and
 * routes every chat, roster, room, file and avatar request to the matching session. Sessions are
 * logged in in the foreground or in the background, and failed background logins are retried.
 * Text, image, voice, file and web-page sends made while a session is offline are handed to
 * OfflineMessageSender. The same service drives a mall backend over HTTP: phone-code login, center
 * info, balance, orders, cards and payment. It also turns voice and video call events into chat
 * rows and relays system phone states to the call manager. On start, stored users are read on the
 * executor and passed to workHandler as message 1, and loadUsers there registers their sessions
 * and starts background logins. Subclasses supply session creation and the lifecycle hooks
 * declared at the end.
 */
package com.example.service.smack;

import android.app.Activity;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.app.AppConfigHolder;
import com.example.app.SyimApp;
import com.example.base.SyimBaseActivity;
import com.example.bean.Chat;
import com.example.bean.Commodity;
import com.example.bean.FileInfo;
import app.cloud.account.CloudAccountManager;
import com.example.bean.OfflineFileMessageContent;
import com.example.bean.Order;
import com.example.bean.PayOrder;
import com.example.bean.PercentageOrder;
import com.example.bean.PreferentialCard;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.SalesPrice;
import com.example.bean.ServerDetails;
import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.bean.Utils.AuditUtil;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.CloudFileUtil;
import com.example.bean.Utils.RoomUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.UserUtil;
import com.example.bean.WebPageInfo;
import com.example.data.sp.AppPreferences;
import com.example.data.sp.PreferenceUtil;
import com.example.mvp.view.activity.impl.ChooseWayToLoginRegisterActivity;
import com.example.mvp.view.activity.impl.DispenseActivity;
import com.example.mvp.view.activity.impl.MainActivity;
import com.example.mvp.view.activity.impl.VerificationCodeActivity;
import com.example.receive.NetworkBroadcastReceiver;
import com.example.receive.UpdateDownloadBroadcastReceiver;
import com.example.service.BaseService;
import com.example.sxtdownloader.DownloadManager;
import com.example.view.Snackbar.TopSnackBar;
import com.huawei.pushmanage.PushManager;
import com.ljs.sxt.R;
import com.galrivex.vavbase.VAVManager;
import com.galrivex.vavbase.VavManagerAbs;
import com.galrivex.vavbase.bean.CallInfo;
import com.galrivex.voiceandvideo.RtcImpl;
import com.tencent.bugly.crashreport.CrashReport;

import app.util.NotificationBadger;
import core.collection.CompactMap;
import app.xmpp.error.CodeParseException;
import app.xmpp.error.ErrorCodes;
import app.core.ui.manager.ActivityStack;
import app.common.FeatureChecker;
import app.common.LoginLimiter;
import app.common.MessageRemindManager;
import app.common.NotificationHelper;
import app.common.OfflineMessageSender;
import core.im.chat.ServerConnectivity;
import app.common.Feature;
import log.Logger2;
import core.im.login.policy.LoginPolicy;
import core.im.media.HeadsetManager;
import core.im.media.MediaMonitor;
import network.IndexCallback;
import network.MessageCallback;
import network.PageResult;
import network.RequestCallback;
import network.RequestHandler;
import network.ResultCallback;
import network.ShopRequestCallback;
import core.im.network.NetworkUtil;
import app.notify.listener.ActionObserver;
import app.notify.ActionNotifier;
import app.notify.ProviderManager2;
import app.notify.UpdateNotifier;
import app.push.PushEventReceiver;
import core.im.shop.CommerceApi;
import core.im.shop.CommerceApiImpl;
import app.util.CallInfoUtils;
import app.util.CallNotifier;
import app.util.FileUtils;
import app.util.ImageUtils;
import core.im.util.SetupState;
import app.core.util.avatar.AvatarLoader;
import app.chat.xmpp.XmppService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Response;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.wlf.filedownloader.file_download.base.SSLSocketFactoryProvider;

/**
 * Abstract: a subclass builds each XmppService through createSession, starts and stops
 * voice/video, and reacts to session, user, conflict and logout events through the protected
 * abstract hooks. The constructor stores the newest instance in the static field that getInstance
 * and stopService read.
 */
public abstract class SmackServiceImpl extends BaseService implements ChatServiceApi {
   /**
    * The most recently constructed service. It is null until one is built, so static callers such
    * as stopService check it first.
    */
   private static SmackServiceImpl instance;
   /**
    * Static cache of the mall phone number. getPhoneNumber fills it from preferences on first
    * read, saveMallLogin overwrites it on every mall login, and clearMallData resets it to null so
    * the next read goes back to preferences.
    */
   private static String cachedPhone;
   private static final String TAG = SmackServiceImpl.class.getSimpleName();
   /**
    * Server id from the center info's "defaultServer" key. It is returned by getDefaultServer and
    * cleared by clearAllData.
    */
   private String defaultServerId;
   /**
    * Count from the center info's "AdminQty" key. isMember and hasAdmin both test it above zero.
    * When the key is absent the previous value stays, and clearAllData resets it to 0.
    */
   private int adminQty;
   private boolean accountResumed;
   /**
    * Automatic retry count for failed center-info queries. queryCenterInfo stops re-asking at 3,
    * and resets it on success or whenever a caller passes its own callback.
    */
   private int loginRetryCount;
   /**
    * Set once the logout run by onTaskRemoved has finished. onDestroy then skips a second
    * logoutAll.
    */
   private boolean taskRemoved;
   /**
    * True while a top snack bar for a pending server is on screen. showPendingWarning sets it and
    * refuses to show another, and snackBarCallback.onDismissed clears it and then shows the next
    * one.
    */
   private boolean snackBarShowing;
   /**
    * Gate for background login. loginAllInBackground ignores it only when forced. loginIfAllowed
    * sets it once a network is present, and foregroundObserver.onCancel clears it.
    */
   private boolean autoLogin;
   /**
    * Set by clearAllData and cleared at the start of loginWithMode. A background login that
    * finishes while it is set wipes all data again, so an account logged in during logout does not
    * survive it.
    */
   private boolean logoutInProgress;
   private NetworkBroadcastReceiver networkReceiver;
   private ScreenStateReceiver screenReceiver;
   private UpdateDownloadBroadcastReceiver updateReceiver;
   /**
    * Listener registry by channel number, as used by the add/remove pairs below: 0 connection, 1
    * roster, 2 message, 3 chat, 4 audit, 6 cloud file, 7 cloud notice. clearSession notifies
    * channel 0.
    */
   protected ProviderManager2 notifier;
   /**
    * Observers of the server list. notifyServersUpdated publishes to them on the executor, and
    * addServerObserver gives a new observer one update straight away.
    */
   protected UpdateNotifier observable;
   /**
    * Seconds left before another auth code may be requested. requestAuthCode refuses while it is
    * nonzero, isReady is true only at 0, and countdownTask counts it down.
    */
   private int countdownSeconds;
   /**
    * Length of the auth-code countdown in seconds. It is used both when a code is sent and when
    * onCreate resumes a countdown that was running.
    */
   private int verifyCodeInterval = 60;
   private Handler notifyHandler;
   private double balance;
   private boolean payPasswordSet;
   private boolean stopRequested;
   /**
    * phoneStateListener hands each phone-state event to every listener here. The copy-on-write set
    * lets that loop run without a lock while listeners change.
    */
   private Set<ChatServiceApi.PhoneCallListener> connectionListeners = new CopyOnWriteArraySet<>();
   /**
    * onServiceMessage swallows the first message 4 and clears this flag; any later message 4 opens
    * the login choice screen.
    */
   private boolean skipFirstLoginCheck = true;
   /**
    * HTTP client for the mall. It holds the auth code (setAuthCode) and answers isLoggedIn, which
    * isMallLoggedIn combines with the stored expiry flag.
    */
   private final CommerceApi commerceApi = new CommerceApiImpl();
   /**
    * Receivers of every countdown value, including the final 0. The copy-on-write list lets the
    * tick loop run while callbacks are added or removed.
    */
   private List<IndexCallback> countdownCallbacks = new CopyOnWriteArrayList<>();
   /**
    * Set in onCreate when the private store feature is on. While it is set, every
    * foregroundObserver run re-checks the mall login through refreshMallLoginState.
    */
   private boolean pendingMallLogin = false;
   /**
    * Runs on workHandler once a second. It decrements the counter and reposts itself only while
    * the new value is nonzero, so it stops by itself at 0. Every callback gets each value.
    * Example: at 2, one run gives 1 and reposts; the next gives 0 and stops; callbacks see 1 then
    * 0. At 0 a run does nothing.
    */
   private Runnable countdownTask = new Runnable() {
      @Override
      public void run() {
         if (countdownSeconds > 0) {
            countdownSeconds--;
            if (countdownSeconds != 0) {
               workHandler.postDelayed(countdownTask, 1000L);
            }
            for (IndexCallback callback : countdownCallbacks) {
               callback.onIndex(countdownSeconds);
            }
         }
      }
   };
   /**
    * Cards from the center info's "CardList". It is null when the list is missing or empty.
    * getProductCards filters it, and clearAllData empties it in place.
    */
   private List<PreferentialCard> preferentialCards = null;
   /**
    * Servers from "PartnerList" keyed by server id. parseConfig replaces the whole map on each
    * center-info result, and getBoundUsers and getPartnerServer read it.
    */
   private Map<String, ServerDetails> partnerServers = new ConcurrentHashMap<>();
   /**
    * Server details merged from "ServerPartnerList" and "ServerUseDate" keyed by server id.
    * parseConfig also copies each entry onto a matching session, and getServerDetails reads it.
    */
   private Map<String, ServerDetails> serverPartners = new ConcurrentHashMap<>();
   /**
    * When true, losing the mall login (syncRoster, shutdown) runs onMallLoginInvalid, provided at
    * least one session is registered.
    */
   private boolean mallAutoLogin = false;
   /**
    * Registered with ActionNotifier in onCreate and removed in onDestroy. ScreenStateReceiver also
    * calls update on it 3 seconds after the screen turns on.
    */
   private ActionObserver foregroundObserver = new ActionObserver() {
      @Override
      protected boolean canHandle() {
         // The work runs on the executor: retry limit 3 on every session, a mall re-check while
         // pendingMallLogin is set, then loginIfAllowed. canHandle returns true at once, without
         // waiting for it.
         executor.execute(new Runnable() {
            @Override
            public void run() {
               forEachSession(session -> session.setRetryLimit(3));
               if (pendingMallLogin) {
                  refreshMallLoginState();
               }
               loginIfAllowed();
            }
         });
         return true;
      }

      @Override
      protected void onCancel() {
         try {
            autoLogin = false;
            forEachSession(session -> session.setStatus(3));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   };
   /**
    * Guards pendingServerIds and its persisted copy in showPendingWarning and clearPendingServers.
    */
   private Lock operationLock = new ReentrantLock();
   private TopSnackBar.TopSnackBarCallback snackBarCallback = new TopSnackBar.TopSnackBarCallback() {
      // Clearing the flag before showPendingWarning lets the next pending server's snack bar
      // appear, so the warnings chain one at a time.
      @Override
      public void onDismissed(TopSnackBar snackbar, int event) {
         snackBarShowing = false;
         showPendingWarning();
      }

      @Override
      public void onShown(TopSnackBar snackbar) {

      }
   };
   /**
    * Server ids, each mapped to its account jid, whose BackgroundLoginTask is running or
    * scheduled. startBackgroundLogin skips any id here. The task removes its entry only when it
    * ends without rescheduling itself.
    */
   private final Map<String, String> loggingInServers = new ConcurrentHashMap<>();
   /**
    * Added as a chat observer (channel 3) when the shortcut badger feature is on. Every chat
    * change debounces a badge update through scheduleUnreadUpdate.
    */
   private Observer screenObserver = new Observer() {
      @Override
      public void update(Observable o, Object arg) {
         scheduleUnreadUpdate();
      }
   };
   private final Runnable unreadUpdater = new Runnable() {
      @Override
      public void run() {
         // Updates the launcher badge with the unread count, except on devices of the one
         // manufacturer the check names. At 0 unread, every notification is also cleared.
         int unread = ChatUtil.getUnReadMessageCount();
         if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            NotificationBadger.updateBadge(null, unread);
         }
         if (unread == 0) {
            NotificationHelper.getInstance(SmackServiceImpl.this).clearAllNotifications();
         }
      }
   };
   /**
    * Time of the last shown storage warning. showStorageWarning drops calls within 3.5 seconds of
    * it.
    */
   private long lastNotifyTime = 0L;
   private MediaMonitor.ForegroundCheck foregroundCheck = new MediaMonitor.ForegroundCheck() {
      // MediaMonitor asks this on a media-store change. The answer is true only when the app is in
      // the foreground and at least one user is loaded.
      @Override
      public boolean shouldRefresh() {
         boolean isRunningForeground = !ActivityStack.getInstance().isInBackground();
         Logger2.debug(TAG, "媒体库发生改变时，" + getString(R.string.app_name) + "是否前台运行：" + isRunningForeground);
         return isRunningForeground && users.size() > 0;
      }
   };
   private MediaMonitor.ScreenshotListener screenshotListener = new MediaMonitor.ScreenshotListener() {
      @Override
      public void onScreenshot(final String path) {
         Logger2.debug(TAG, "监听到截图了:" + path);
         SmackServiceImpl.this.forEachSession(session -> {
            if (!session.getCurrentUser().isMainServer() && session.isLogined()) {
               session.disconnectAll();
            }
         });
      }
   };
   private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
      // The platform delivers ACTION_HEADSET_PLUG as a sticky broadcast right after registration,
      // carrying the current state. This flag drops that first delivery so HeadsetManager hears
      // only real plug and unplug events.
      boolean first = true;

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         switch (action) {
            case Intent.ACTION_HEADSET_PLUG:
               if (first) {
                  first = false;
                  return;
               }
               // A missing extra reads as 0 (unplugged), and states other than 0 and 1 are
               // ignored.
               int state = intent.getIntExtra("state", 0);
               // 0 代表拔出， 1代表插入
               if (state == 1) {
                  HeadsetManager.getInstance().onHeadsetPlugged();
               } else if (state == 0) {
                  HeadsetManager.getInstance().onHeadsetUnplugged();
               }
               break;
         }
      }
   };
   /**
    * Turns call events into chat rows keyed by the call's packet id, writing the status codes (193
    * to 197, 199, 200) as they stand. Database work goes through SyimApp.executeAsync, off the
    * calling thread.
    */
   protected VAVManager.OnCallStateListener callStateListener = new VAVManager.SimpleCallStateListener() {
      @Override
      public void onBusy(final CallInfo info) {
         // On the calling side, status 197 goes on the row of a one-to-one call, or of a room call
         // with no responders. On the called side, CallNotifier shows the busy notice instead.
         if (info.isCalling()) {
            if (!info.isRoom() || info.getResponders().size() <= 0) {
               SyimApp.executeAsync(new Runnable() {
                  @Override
                  public void run() {
                     ChatUtil.updateChatMessageStatus(CallInfoUtils.getPacketId(info), 197);
                  }
               });
            }
         } else {
            CallNotifier.getInstance().notifyBusy(SmackServiceImpl.this, info);
         }
      }

      @Override
      public void onCallQuit(final int reason, final CallInfo info) {
         SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
               if (info.isRoom()) {
                  saveRoomCallEnd(info, false);
               } else {
                  String packetId = CallInfoUtils.getPacketId(info);
                  ChatUtil.updateVoiceCallMessageStatusSession(packetId, reason);
                  ChatUtil.updateChatToReadByPackagetId(packetId);
               }
            }
         });
      }

      @Override
      public void onCallQuitEx(final int reason, final CallInfo info) {
         SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
               if (info.isRoom()) {
                  saveRoomCallEnd(info, true);
               } else {
                  ChatUtil.updateVoiceCallMessageStatusSessionExitErr(CallInfoUtils.getPacketId(info), reason);
               }
            }
         });
      }

      @Override
      public void onCallTimeout(final CallInfo info) {
         if (info.isCalling()) {
            CallNotifier.getInstance().notifyCallEnded(SmackServiceImpl.this, info);
         }
         SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
               ChatUtil.updateChatMessageStatus(CallInfoUtils.getPacketId(info), 194);
            }
         });
      }

      @Override
      public void onCalled(CallInfo info) {
         if (info.isRoom()) {
            saveRoomCallStart(info);
         } else {
            String packetId = CallInfoUtils.getPacketId(info);
            int port = CallInfoUtils.getServerPort(info);
            long timestamp = info.getTimestamp();
            int type = info.isVideoType() ? 5 : 2;
            // isRoom is false in this branch, so `to` is the sponsor's jid, the same value as
            // `from`.
            String to = info.isRoom() ? info.getRoomId()
                    : buildPeerJid(info.getSponsor().getRealId(), info);
            String from = buildPeerJid(info.getSponsor().getRealId(), info);
            String self = buildPeerJid(info.getSelf().getRealId(), info);
            Chat chat = new Chat(packetId, info.isRoom(), to, from, self, info.toString(), 0, port, timestamp, type, 0);
            if (!info.isValid()) {
               chat.setMessageStatus(194);
            }
            ChatUtil.saveMessageInfoToDB(chat);
         }
      }

      @Override
      public void onCalling(CallInfo info) {
         if (CallNotifier.getInstance().notifyCalling(SmackServiceImpl.this, info)) {
            if (info.isRoom()) {
               saveRoomCallStart(info);
            } else {
               String packetId = CallInfoUtils.getPacketId(info);
               int port = CallInfoUtils.getServerPort(info);
               long time = new Date().getTime();
               int type = 2;
               // In this branch isRoom is false, so the type ends as 5 for video or stays 2.
               if (info.isRoom()) {
                  type = -1;
               } else if (info.isVideoType()) {
                  type = 5;
               }
               // Both `to` and `from` resolve to the single responder's jid for a one-to-one call,
               // and the row's time is the current clock, not the call's timestamp.
               String to = info.isRoom() ? info.getRoomId()
                       : buildPeerJid(info.getSingleResponder().getRealId(), info);
               String from = info.isRoom() ? buildPeerJid(info.getSponsor().getRealId(), info)
                       : buildPeerJid(info.getSingleResponder().getRealId(), info);
               String self = buildPeerJid(info.getSelf().getRealId(), info);
               String content = info.isRoom()
                       ? info.getSponsor().getShowName() + "发起了语音通话"
                       : info.toString();
               ChatUtil.saveMessageInfoToDB(new Chat(packetId, info.isRoom(), to, from, self, content, 1, port, time, type, 1));
            }
         } else {
            getVavManager().externalError();
         }
      }

      @Override
      public void onRemoteAgreeCall(final CallInfo info) {
         SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
               ChatUtil.updateChatMessageStatus(CallInfoUtils.getPacketId(info), 195);
            }
         });
      }

      @Override
      public void onRemoteCancelCall(final CallInfo info) {
         if (info.isCalling()) {
            CallNotifier.getInstance().notifyCallEnded(SmackServiceImpl.this, info);
         } else {
            SyimApp.executeAsync(new Runnable() {
               @Override
               public void run() {
                  String packetId = CallInfoUtils.getPacketId(info);
                  Chat chatByPackageId = ChatUtil.getChatByPackageId(packetId);
                  if (chatByPackageId != null && chatByPackageId.getMessageStatus() != 201
                          && chatByPackageId.getMessageStatus() != 197) {
                     ChatUtil.updateChatMessageStatus(packetId, 196);
                  }
                  if (ActivityStack.getInstance().isInBackground()) {
                     NotificationHelper.getInstance(SmackServiceImpl.this).cancelCallNotification();
                  }
               }
            });
         }
      }

      @Override
      public void onRemoteRejectCall(final CallInfo info) {
         if (!info.isCalling()) {
            CallNotifier.getInstance().notifyRejected(SmackServiceImpl.this, info);
         }
         SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
               ChatUtil.updateChatMessageStatus(CallInfoUtils.getPacketId(info), 193);
            }
         });
      }
   };
   /**
    * Reports voice-platform login errors to the crash reporter. With no CallInfo there is no row
    * to update. Otherwise a row is saved asynchronously with status 200 when this side placed the
    * call, or 199 when it received it.
    */
   protected VAVManager.OnUserStateListener userStateListener = new VAVManager.OnUserStateListener() {
      @Override
      public void onLoginError(int code, CallInfo info, Exception error) {
         CrashReport.postCatchedException(error, Thread.currentThread());
         Logger2.error(TAG, "登录到语音平台错误");
         if (info == null) {
            Logger2.error(TAG, "登录到语音平台错误---且CallInfo为空，不能修改消息的状态");
            return;
         }
         String packetId = CallInfoUtils.getPacketId(info);
         int port = CallInfoUtils.getServerPort(info);
         long time = new Date().getTime();
         int type = info.isVideoType() ? 5 : 2;
         String to = info.isRoom() ? info.getRoomId()
                 : buildPeerJid(info.getSingleResponder().getRealId(), info);
         String from = info.isRoom() ? buildPeerJid(info.getSponsor().getRealId(), info)
                 : buildPeerJid(info.getSingleResponder().getRealId(), info);
         String self = buildPeerJid(info.getSelf().getRealId(), info);
         final Chat chat = new Chat(packetId, info.isRoom(), to, from, self, info.toString(), 1, port, time, type, 1);
         if (info.isCalling()) {
            chat.setMessageStatus(200);
         } else {
            chat.setMessageStatus(199);
         }
         SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
               ChatUtil.saveMessageInfoToDB(chat);
            }
         });
      }

      @Override
      public void onLogined(CallInfo info) {
         Logger2.debug(TAG, "已登录到语音平台");
      }

      @Override
      public void onLogouted(CallInfo info) {
         Logger2.debug(TAG, "已登出语音平台");
      }
   };
   /**
    * Each system phone state is reposted to serviceHandler, logged when beta features are on,
    * handed to every connectionListeners entry, and then passed to the call manager's own
    * phone-state listener.
    */
   protected ChatServiceApi.PhoneCallListener phoneStateListener = new ChatServiceApi.PhoneCallListener() {
      @Override
      public void onIdle(final String number) {
         serviceHandler.post(new Runnable() {
            @Override
            public void run() {
               if (SyimApp.isBetaFeatureEnabled()) {
                  Log.i(TAG, "[Broadcast]电话挂断=" + number);
               }
               for (ChatServiceApi.PhoneCallListener listener : connectionListeners) {
                  listener.onIdle(number);
               }
               // getVavManager creates the call manager on its first use, so this check can start
               // it.
               if (getVavManager() != null) {
                  getVavManager().getSystemPhoneStateListener().onIdle(number);
               }
            }
         });
      }

      @Override
      public void onOffHook(final String number) {
         serviceHandler.post(new Runnable() {
            @Override
            public void run() {
               if (SyimApp.isBetaFeatureEnabled()) {
                  Log.i(TAG, "[Broadcast]通话中=" + number);
               }
               for (ChatServiceApi.PhoneCallListener listener : connectionListeners) {
                  listener.onOffHook(number);
               }
               if (getVavManager() != null) {
                  getVavManager().getSystemPhoneStateListener().onOffHook(number);
               }
            }
         });
      }

      @Override
      public void onOutCall(final String number) {
         serviceHandler.post(new Runnable() {
            @Override
            public void run() {
               if (SyimApp.isBetaFeatureEnabled()) {
                  Log.i(TAG, "[Broadcast]拨打电话：" + number);
               }
               for (ChatServiceApi.PhoneCallListener listener : connectionListeners) {
                  listener.onOutCall(number);
               }
               if (getVavManager() != null) {
                  getVavManager().getSystemPhoneStateListener().onOutCall(number);
               }
            }
         });
      }

      @Override
      public void onRinging(final String number) {
         serviceHandler.post(new Runnable() {
            @Override
            public void run() {
               if (SyimApp.isBetaFeatureEnabled()) {
                  Log.i(TAG, "[Broadcast]等待接电话=" + number);
               }
               for (ChatServiceApi.PhoneCallListener listener : connectionListeners) {
                  listener.onRinging(number);
               }
               if (getVavManager() != null) {
                  getVavManager().getSystemPhoneStateListener().onRinging(number);
               }
            }
         });
      }
   };
   /**
    * Passed to VavManagerAbs.with in every getVavManager call. The notification channels map as
    * default 2, in-call 1, message 0. The implementation class is RtcImpl and the main screen is
    * MainActivity. Background state comes from ActivityStack.
    */
   protected VAVManager.AppStateProvider appStateProvider = new VAVManager.AppStateProvider() {
      @Override
      public NotificationChannel getDefChannel() {
         return NotificationHelper.getInstance(SmackServiceImpl.this).getChannel(2);
      }

      @Override
      public Class<? extends VAVManager> getImplClass() {
         return RtcImpl.class;
      }

      @Override
      public NotificationChannel getInCallChannel() {
         return NotificationHelper.getInstance(SmackServiceImpl.this).getChannel(1);
      }

      @Override
      public Class<? extends Activity> getMainActClass() {
         return MainActivity.class;
      }

      @Override
      public NotificationChannel getMsgChannel() {
         return NotificationHelper.getInstance(SmackServiceImpl.this).getChannel(0);
      }

      @Override
      public boolean runInBackground() {
         return ActivityStack.getInstance().isInBackground();
      }
   };
   /**
    * Server ids waiting for a top snack-bar warning. savePendingServers persists them
    * comma-joined, and loadPendingServers reloads them in onCreate.
    */
   private Set<String> pendingServerIds;
   /**
    * One session per server id. It is filled by registerSession after a successful login or in
    * loadUsers, and emptied by removeSession, logoutAll and clearAllData. getChatSession reads it.
    */
   protected final Map<String, XmppService> loginSessions;
   /**
    * Accounts known to the service. Writes and most scans lock on the list, and getFriends exposes
    * a read-only view of it.
    */
   protected final List<User> users;

   public SmackServiceImpl() {
      instance = this;
      pendingServerIds = new HashSet<>();
      loginSessions = new CompactMap<>();
      users = new ArrayList<>();
   }

   public static SmackServiceImpl getInstance() {
      return instance;
   }

   /**
    * Refreshes the balance, and asks for the pay-password state only while it is not yet known to
    * be set.
    */
   private void reloadMall() {
      refreshBalance();
      if (!payPasswordSet) {
         queryPayPasswordState(null);
      }
   }

   private void reconnect(XmppService session) {
      // The reason "reconnection" is not the conflict reason, so onConnectionClosed closes the
      // connection and, with reconnect true, starts a background login.
      session.setAutoReconnect(true);
      onConnectionClosed(session.getCurrentUser().getServerInfo().getServerId(), true, "reconnection");
   }

   private void applyLoginState(boolean loggedIn, XmppService session) {
      // The retry limit is 0 for loggedIn and 3 otherwise. A running session that is not logged in
      // then gets a background login; restartLogin passes false.
      if (loggedIn) {
         session.setRetryLimit(0);
      } else {
         session.setRetryLimit(3);
      }
      if (!session.isLogined() && session.isServiceRunning()) {
         startBackgroundLogin(session);
      }
   }

   /**
    * Needs autoLogin unless forced; loadUsers forces it once the mall login is valid.
    * startBackgroundLogin skips a session whose server already has a task.
    */
   private synchronized void loginAllInBackground(boolean force) {
      Logger2.debug(TAG, "后台登录所有用户");
      if (!autoLogin && !force) {
         Logger2.debug(TAG, "后台登录条件不满足,autoLogin:" + autoLogin);
      } else {
         forEachSession(session -> startBackgroundLogin(session));
      }
   }

   /**
    * Marks the server as logging in (1) and logs in. On SUCCESS it caches the user, registers the
    * session, copies the server name back, resets the session, marks it logged in (2) and runs
    * onSessionAdded. A foreground login also queries center info. On failure it marks the server
    * failed (0) and stops auto-reconnect. An exception leaves the UNKNOWN error or login's result
    * as the return value.
    */
   private XMPPError performLogin(XmppService session, boolean background) {
      XMPPError error = new ErrorCodes(ErrorCodes.ErrorCode.UNKNOWN);
      try {
         User user = session.getCurrentUser();
         // setSessionStatus acts on the session registered for this server id. Before a first
         // login none is registered, so this only republishes the server list.
         setSessionStatus(user.getServerInfo().getServerId(), 1);
         error = session.login();
         if (error.getCode() == ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS)) {
            addUserToCache(user);
            registerSession(session);
            user.getServerInfo().setServerName(session.getCurrentUser().getServerInfo().getServerName());
            session.resetSession();
            setSessionStatus(session.getCurrentUser().getServerInfo().getServerId(), 2);
            onSessionAdded(session);
            if (user.isDeleted()) {
               session.clearNotifications();
            }
            if (!background) {
               queryCenterInfo(null);
            }
         } else {
            setSessionStatus(user.getServerInfo().getServerId(), 0);
            session.setAutoReconnect(false);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return error;
   }

   private synchronized void startBackgroundLogin(XmppService session) {
      // Both the method lock and the map lock keep two callers from starting a second task for the
      // same server id.
      synchronized (loggingInServers) {
         if (loggingInServers.containsKey(session.getCurrentUser().getServerInfo().getServerId())) {
            return;
         }
      }
      // Only a session that is running, reconnecting and not logged in gets a task. Its server id
      // is recorded before the task is queued.
      if (!session.isLogined() && session.isReconnecting() && session.isServiceRunning()) {
         synchronized (loggingInServers) {
            loggingInServers.put(session.getCurrentUser().getServerInfo().getServerId(), session.getCurrentUser().getJid());
         }
         //后台登录
         executor.execute(new BackgroundLoginTask(session));
      }
   }

   /**
    * Turns off auto-reconnect on each session and then forgets every session. It is used by
    * onDestroy and onTaskRemoved.
    */
   private void logoutAll() {
      forEachSession(session -> session.setAutoReconnect(false));
      loginSessions.clear();
   }

   /**
    * Parses the center-info JSON into the default server, the admin count, cards, partner servers,
    * server details and the balance. The server details are copied onto matching sessions, and
    * server observers are then notified.
    */
   private void parseConfig(String config) {
      Logger2.debug(TAG, "解析中心服务器相关信息：" + config);
      JSONObject object = JSON.parseObject(config);
      defaultServerId = object.getString("defaultServer");
      Integer adminQty = object.getInteger("AdminQty");
      if (adminQty != null) {
         this.adminQty = adminQty;
      }
      {
         JSONArray cardArray = object.getJSONArray("CardList");
         List<PreferentialCard> cards = null;
         // With an empty or missing "CardList", the cards end as null rather than an empty list.
         if (cardArray != null && !cardArray.isEmpty()) {
            cards = new ArrayList<>(cardArray.size());
            for (int i = 0; i < cardArray.size(); i++) {
               JSONObject cardObject = cardArray.getJSONObject(i);
               String serverId = cardObject.getString("serverid");
               String uname = cardObject.getString("uname");
               String cPhone = cardObject.getString("tel");
               // fastjson's getDoubleValue and getIntValue read a missing key as 0.
               double cPrice = cardObject.getDoubleValue("c_price");
               String cId = cardObject.getString("c_id");
               int cType = cardObject.getIntValue("c_type");
               PreferentialCard card = new PreferentialCard();
               card.setType(cType);
               card.setId(cId);
               card.setPrice(cPrice);
               card.setUname(uname);
               card.setTel(cPhone);
               card.setServerId(serverId);
               cards.add(card);
            }
         }
         preferentialCards = cards;
      }
      {
         Map<String, ServerDetails> partnerServers = new HashMap<>();
         JSONArray juniorArray = object.getJSONArray("PartnerList");
         if (juniorArray != null && !juniorArray.isEmpty()) {
            for (int i = 0; i < juniorArray.size(); i++) {
               JSONObject juniorObject = juniorArray.getJSONObject(i);
               String sId = juniorObject.getString("serverid");
               String sName = juniorObject.getString("servername");
               // Within one "PartnerList", a repeated server id only renames the first entry,
               // which stays marked as a partner.
               if (partnerServers.containsKey(sId)) {
                  ServerDetails details = partnerServers.get(sId);
                  details.setServerName(sName);
                  details.setPartner(true);
               } else {
                  ServerDetails details = new ServerDetails();
                  details.setId(sId);
                  details.setServerName(sName);
                  details.setPartner(true);
                  partnerServers.put(sId, details);
               }
            }
         }
         this.partnerServers = partnerServers;
      }
      {
         Map<String, ServerDetails> serverPartners = new HashMap<>();
         {
            JSONArray juniorArray = object.getJSONArray("ServerPartnerList");
            if (juniorArray != null && !juniorArray.isEmpty()) {
               for (int i = 0; i < juniorArray.size(); i++) {
                  JSONObject juniorObject = juniorArray.getJSONObject(i);
                  String sId = juniorObject.getString("serverid");
                  String sName = juniorObject.getString("servername");
                  // In "ServerPartnerList" the first entry for a server id wins, and later
                  // duplicates are skipped.
                  if (!serverPartners.containsKey(sId)) {
                     ServerDetails details = new ServerDetails();
                     details.setId(sId);
                     details.setServerName(sName);
                     details.setPartner(true);
                     serverPartners.put(sId, details);
                  }
               }
            }
         }
         {
            JSONArray expireArray = object.getJSONArray("ServerUseDate");
            if (expireArray != null && !expireArray.isEmpty()) {
               for (int i = 0; i < expireArray.size(); i++) {
                  JSONObject expireObject = expireArray.getJSONObject(i);
                  String sId = expireObject.getString("serverid");
                  String tel = expireObject.getString("tel");
                  String useEndDate = expireObject.getString("use_end_date");
                  double haveDay = expireObject.getDoubleValue("haveDay");
                  int isOverTime = expireObject.getIntValue("isOverTime");
                  // "ServerUseDate" entries add phone, end date, days and overtime to the partner
                  // entry with the same id, or create an entry holding only those fields.
                  if (serverPartners.containsKey(sId)) {
                     ServerDetails details = serverPartners.get(sId);
                     details.setTel(tel);
                     details.setUse_end_date(useEndDate);
                     // overTime is true only when isOverTime reads 0, which includes a missing
                     // key. For example, isOverTime 1 gives false.
                     details.setOverTime(isOverTime == 0);
                     details.setHaveDay(haveDay);
                  } else {
                     ServerDetails details = new ServerDetails();
                     details.setId(sId);
                     details.setTel(tel);
                     details.setUse_end_date(useEndDate);
                     details.setOverTime(isOverTime == 0);
                     details.setHaveDay(haveDay);
                     serverPartners.put(sId, details);
                  }
               }
            }
         }
         this.serverPartners = serverPartners;
      }
      // The balance comes from the same object, through its "dianquan" or "CyberMoney" key.
      parseBalance(object);
      for (Map.Entry<String, ServerDetails> entry : this.serverPartners.entrySet()) {
         // Each entry's key, a server id, is matched against the device id of every session; a
         // session that matches gets the details.
         XmppService xmppService = findSessionByDeviceId(entry.getKey());
         if (xmppService != null) {
            xmppService.setServerDetails(entry.getValue());
         }
      }
      notifyServersUpdated();
   }

   /**
    * Builds a page from the page object; any missing field reads as 0. A null object throws a
    * NullPointerException.
    */
   private <T> PageResult<T> parsePage(JSONObject object, List<T> items) {
      int total = object.getIntValue("total");
      int pageNow = object.getIntValue("pageNow");
      int pageSize = object.getIntValue("pageSize");
      int pageCount = object.getIntValue("pageCount");
      PageResult<T> result = new PageResult<>();
      result.setTotal(total);
      result.setPageNow(pageNow);
      result.setPageSize(pageSize);
      result.setPageCount(pageCount);
      result.setItems(items);
      return result;
   }

   private void registerSession(XmppService session) {
      String key = session.getCurrentUser().getServerInfo().getServerId();
      // A newer session for the same server id replaces the older one in the map.
      loginSessions.put(key, session);
   }

   private void addUserToCache(User user) {
      synchronized (users) {
         // Duplicates are judged by User.equals.
         if (!users.contains(user)) {
            users.add(user);
         }
      }
   }

   private String buildPeerJid(String peerId, CallInfo callInfo) {
      return peerId + "@" + callInfo.getServer().getUrl();
   }

   private void scheduleUnreadUpdate() {
      // Removing the pending run first collapses a burst of calls within a second into one update,
      // one second after the last call.
      workHandler.removeCallbacks(unreadUpdater);
      workHandler.postDelayed(unreadUpdater, 1000L);
   }

   /**
    * Stops the session with the status (4 login refused, 5 logged in elsewhere) and stores it with the account, so
    * that RemoteLoginActivity (UserUtil.getErrorStateUsers), now or at the next start, asks for its password again.
    */
   private void stopWithStoredStatus(XmppService session, User user, int status) {
      session.setStatus(status);
      if (user != null) {
         UserUtil.updateUserStatus(user, status);
      }
   }

   /**
    * Runs a foreground-mode login (center info is queried on success), then reacts to the result.
    * If a logout started meanwhile, all data is wiped. USER_NOT_FOUND stops the session with
    * status 4, runs onUserDeleted and sends message 2 carrying the user. PASSWORD_MISMATCHING is
    * handled by login mode below.
    */
   private XMPPError handleBackgroundLogin(XmppService session) {
      User user = session.getCurrentUser();
      XMPPError error = performLogin(session, false);
      if (logoutInProgress) {
         clearAllData();
      } else if (error.getCode() == ErrorCodes.codeOf(ErrorCodes.ErrorCode.USER_NOT_FOUND)) {
         session.setStatus(4);
         Logger2.error(TAG, "后台自动登录时，用户名找不到，说明该用户已被删除");
         onUserDeleted(user);
         Message msg = serviceHandler.obtainMessage();
         msg.what = 2;
         Bundle bundle = new Bundle();
         bundle.putParcelable("backgroundLoginNotFind", user);
         msg.setData(bundle);
         msg.sendToTarget();
      } else if (error.getCode() == ErrorCodes.codeOf(ErrorCodes.ErrorCode.PASSWORD_MISMATCHING)) {
         Logger2.error(TAG, "后台自动登录时，密码不正确，不用继续重复登录");
         // In login mode 2, an account whose password was not reset is removed and message 5 opens
         // MainActivity with it. An account whose password was reset is kept, stopped with status
         // 4.
         if (AppConfigHolder.getInstance().getConfig().getLoginMode() == 2) {
            if (user != null && !user.isPasswordReseted()) {
               removeAccount(user.getServerInfo().getServerId());
               Message msg = serviceHandler.obtainMessage();
               msg.what = 5;
               Bundle bundle = new Bundle();
               bundle.putParcelable("backgroundLoginPwdErr", user);
               msg.setData(bundle);
               msg.sendToTarget();
            } else {
               Logger2.error(TAG, "后台自动登录时，密码不正确，不用继续重复登录,但保留账户信息");
               stopWithStoredStatus(session, user, 4);
            }
         } else if (user != null && !user.isMainServer()) {
            removeAccount(user.getServerInfo().getServerId());
         } else {
            stopWithStoredStatus(session, user, 4);
         }
      }
      return error;
   }

   /** A row kept for sending once its server is logged in again reads "sending while offline" (167). */
   private static void markQueued(Chat chat) {
      if (chat != null) {
         ChatUtil.updateChatMessageTransferStatus(chat.getPackageID(), 167);
      }
   }

   /**
    * True only for a logged-in session, and for a group only when its room is joined. A missing or
    * logged-out session also triggers loginIfAllowed; an unjoined room does not.
    */
   private boolean canSendTo(XmppService session, String target, boolean isGroup) {
      if (session != null && session.isLogined()) {
         if (isGroup && !session.isJoinedRoom(target)) {
            Logger2.error(TAG, "未登录到群组，不能发送消息到：" + target);
            return false;
         }
         return true;
      }
      Logger2.error(TAG, "未登录到服务器，不能发送消息到：" + target);
      loginIfAllowed();
      return false;
   }

   /**
    * Registers four receivers: network, screen, update download and headset. unregisterReceivers
    * must release the same four, because unregistering a receiver that was never registered throws
    * IllegalArgumentException.
    */
   private void registerReceivers() {
      networkReceiver = new NetworkBroadcastReceiver(this);
      IntentFilter networkFilter = new IntentFilter();
      networkFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
      networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
      networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      // The logout broadcast also reaches the network receiver.
      networkFilter.addAction(ChatServiceApi.LOGOUT_ACTION);
      registerReceiver(networkReceiver, networkFilter);

      screenReceiver = new ScreenStateReceiver();
      IntentFilter screenFilter = new IntentFilter();
      screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
      screenFilter.addAction(Intent.ACTION_SCREEN_ON);
      registerReceiver(screenReceiver, screenFilter);

      updateReceiver = new UpdateDownloadBroadcastReceiver();
      IntentFilter updateFilter = new IntentFilter(UpdateDownloadBroadcastReceiver.downloadAction);
      registerReceiver(updateReceiver, updateFilter);

      IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
      registerReceiver(headsetReceiver, intentFilter);
   }

   /**
    * A successful pay-password query counts as a working mall login and reloads the balance; on
    * failure only a log line is written.
    */
   private void refreshMallLoginState() {
      executor.execute(new Runnable() {
         @Override
         public void run() {
            queryPayPasswordState(new ResultCallback<Boolean>() {
               @Override
               public void onError(String error) {
                  Logger2.error(TAG, "商城登录失败：" + error);
               }

               @Override
               public void onResult(String time, int status, String message, Boolean result) {
                  Logger2.debug(TAG, "商城登录成功：" + message);
                  reloadMall();
               }
            });
         }
      });
   }

   /**
    * Clearing the stored request time keeps onCreate from resuming the countdown. Removing the
    * posted task stops the ticks, and callbacks then see 0.
    */
   private void resetCountdown() {
      AppPreferences.setPsLastObtainAuthCodeTime(0L);
      workHandler.removeCallbacks(countdownTask);
      countdownSeconds = 0;
      for (IndexCallback callback : countdownCallbacks) {
         callback.onIndex(countdownSeconds);
      }
   }

   /**
    * A fresh packet id gives the end a separate row from the start row saved under the call's own
    * id. Type -1 marks both room rows.
    */
   private void saveRoomCallEnd(CallInfo callInfo, boolean isException) {
      int port = CallInfoUtils.getServerPort(callInfo);
      long time = System.currentTimeMillis();
      String roomId = callInfo.getRoomId();
      String fromService = buildPeerJid(callInfo.getSponsor().getRealId(), callInfo);
      String toService = buildPeerJid(callInfo.getSelf().getRealId(), callInfo);
      String content = isException ? "语音通话异常,已结束" : "语音通话已结束";
      ChatUtil.saveMessageInfoToDB(new Chat(Packet.nextID(), callInfo.isRoom(), roomId, fromService, toService,
              content, 1, port, time, -1, 1));
   }

   /**
    * Resets the mall client and the stored phone, auth code and expiry flag, and clears the cached
    * phone so the next read goes back to preferences.
    */
   private void clearMallData() {
      commerceApi.reset();
      AppPreferences.setPsPhoneNumber(null);
      AppPreferences.setPsAuthCode(null);
      AppPreferences.setPsLoginExpired(false);
      cachedPhone = null;
   }

   /**
    * Saves the start of a room call under the call's own packet id, as a row addressed to the
    * room.
    */
   private void saveRoomCallStart(CallInfo callInfo) {
      String packetId = CallInfoUtils.getPacketId(callInfo);
      int port = CallInfoUtils.getServerPort(callInfo);
      long time = new Date().getTime();
      String roomId = callInfo.getRoomId();
      String fromService = buildPeerJid(callInfo.getSponsor().getRealId(), callInfo);
      String toService = buildPeerJid(callInfo.getSelf().getRealId(), callInfo);
      String content = callInfo.getSponsor().getShowName() + "发起了语音通话";
      ChatUtil.saveMessageInfoToDB(new Chat(packetId, callInfo.isRoom(), roomId, fromService, toService,
              content, 1, port, time, -1, 1));
   }

   private void clearPendingServers() {
      try {
         // Empties the set and its persisted copy under operationLock.
         operationLock.lock();
         pendingServerIds.clear();
         AppPreferences.setWarningMessages(null);
      } catch (Exception ignore) {
      } finally {
         operationLock.unlock();
      }
   }

   /**
    * Joins the ids with commas in the set's iteration order, e.g. {a, b} gives "a,b". An empty set
    * stores "". showPendingWarning calls it with operationLock held.
    */
   private void savePendingServers() {
      StringBuilder builder = new StringBuilder();
      Iterator<String> iterator = pendingServerIds.iterator();
      int count = 0;
      while (iterator.hasNext()) {
         if (count != 0) {
            builder.append(",");
         }
         builder.append(iterator.next());
         count++;
      }
      AppPreferences.setWarningMessages(builder.toString());
   }

   /**
    * Runs on workHandler (message 1 from loadStoredUsers). A null or empty list leaves the
    * sessions and users untouched. onSessionsReloaded runs either way, and background login is
    * forced only when the mall login is valid.
    */
   private void loadUsers(List<User> loadedUsers) {
      if (loadedUsers != null && loadedUsers.size() > 0) {
         Logger2.debug(TAG, "数据库中的用户信息：" + loadedUsers);
         for (User user : loadedUsers) {
            XmppService live = getChatSession(user.getServerInfo().getServerId());
            // an account's live session stays: a second login with its resource would take its place on the server
            XmppService session = live != null && live.isLogined() && user.equals(live.getCurrentUser())
                    ? live : createSession(this, user);
            // a replaced session (reconnecting, or another account's) stops for good
            if (live != null && live != session) {
               live.disconnectAll();
            }
            // createSession may give null, and such an account is left without a session.
            if (session != null) {
               registerSession(session);
            }
         }
         // The cached users are swapped under the list lock, so readers never see a half-filled
         // list.
         synchronized (users) {
            users.clear();
            users.addAll(loadedUsers);
         }
      }
      onSessionsReloaded();
      // checkMallLogin also marks every session with status 10 when the mall login is missing or
      // expired.
      if (checkMallLogin()) {
         loginAllInBackground(true);
      }
   }

   private int deleteCloudFiles() {
      return CloudFileUtil.deleteAll();
   }

   private void updateBalance(double balance) {
      this.balance = balance;
      Logger2.debug(TAG, "刷新余额，当前余额：" + this.balance);
   }

   /**
    * "dianquan" wins over "CyberMoney". The latter is parsed from its text, e.g. "12.5" gives
    * 12.5, and text that is not a number throws NumberFormatException to the caller. With neither
    * key the balance is unchanged.
    */
   private void parseBalance(JSONObject object) {
      if (object != null) {
         if (object.containsKey("dianquan")) {
            updateBalance(object.getDoubleValue("dianquan"));
         } else if (object.containsKey("CyberMoney")) {
            Object money = object.get("CyberMoney");
            if (money != null) {
               updateBalance(Double.parseDouble(money.toString()));
            }
         }
      }
   }

   /**
    * Runs the subclass hook and drops every notifier listener. Unless the service is being
    * destroyed, it re-adds the badge observer that clearListeners removed, so the badge keeps
    * tracking chats after a logout. Server observers are dropped too.
    */
   private void cleanup(boolean destroying) {
      onCleanup();
      notifier.clearListeners();
      if (!destroying && FeatureChecker.getInstance().supports(Feature.FeatureType.SHORTCUT_BADGER)) {
         addChatObserver(screenObserver);
      }
      observable.deleteObservers();
   }

   /**
    * Requests the service to stop if one exists.
    */
   public static void stopService() {
      SmackServiceImpl service = instance;
      if (service != null) {
         service.stopRequested = false;
         service.stopSelf();
      }
   }

   /**
    * Every session gets status 10 and no auto-reconnect. The verification screen then opens from
    * serviceHandler.
    */
   private void onMallLoginInvalid() {
      forEachSession(session -> {
         session.setStatus(10);
         session.setAutoReconnect(false);
      });
      serviceHandler.post(new Runnable() {
         @Override
         public void run() {
            startVerification();
         }
      });
   }

   /**
    * Removes one server's chats, rooms, rosters, audit rows and cloud file records, leaving the
    * account row itself. Audit and cloud rows need the stored user. The returned total counts
    * chats, rooms, rosters and audits; cloud files are only logged.
    */
   private int deleteServerData(String serverId) {
      int deleteMsgCount = ChatUtil.deleteChatsByServerId(serverId);
      int deleteRoom = RoomUtil.deleteRoomsBy(serverId);
      int rosterCount = RosterUtil.deleteRosters(serverId);
      User user = UserUtil.getUser(serverId);
      int cloudCount = 0;
      int auditCount;
      if (user != null) {
         auditCount = AuditUtil.deleteAllByJid(user.getJid(), user.getServerInfo().getP5222());
         cloudCount = CloudFileUtil.deleteFileInfoBy(user);
      } else {
         auditCount = 0;
      }
      Logger2.debug(TAG, "删除除了用户账号信息之外的所有信息，聊天信息：" + deleteMsgCount + "，群组：" + deleteRoom + "，好友：" + rosterCount + "，云文件：" + cloudCount + ",审批：" + auditCount);
      return deleteMsgCount + deleteRoom + rosterCount + auditCount;
   }

   /**
    * Releases the four receivers that registerReceivers registered.
    */
   private void unregisterReceivers() {
      unregisterReceiver(networkReceiver);
      unregisterReceiver(screenReceiver);
      unregisterReceiver(updateReceiver);
      unregisterReceiver(headsetReceiver);
   }

   @Override
   public void submitReport(String userId, String targetId, int reportType, String content, final RequestCallback callback) {
      commerceApi.submitReport(userId, targetId, reportType, content, ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            Logger2.error(TAG, "提交举报内容失败：" + error.getMessage());
            if (callback != null) {
               callback.onError(error.getMessage());
            }
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            // a complaint says nothing about the pay password (payPasswordSet stays as the mall said)
            if (status == 200) {
               if (callback != null) {
                  callback.onSuccess();
               }
            } else if (callback != null) {
               callback.onError(message);
            }
         }
      }));
   }

   @Override
   public void queryServerInfo(String deviceId, RequestCallback callback) {
      // CallbackAdapter passes the mall result through to the caller's callback.
      commerceApi.fetchServerInfo(deviceId, ShopRequestCallback.create(this, new RequestHandler.CallbackAdapter(callback)));
   }

   @Override
   public void fetchInvitationCard(final ResultCallback<PreferentialCard> callback) {
      if (!commerceApi.isLoggedIn()) {
         callback.onError("请先登录商城");
         return;
      }
      if (isMallLoginExpired()) {
         callback.onError("登录商城已过期，请重新登录");
         return;
      }
      commerceApi.fetchInvitationCode(getPhoneNumber(), ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            callback.onError("获取优惠卡失败：" + error.getMessage());
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            Logger2.debug(TAG, "invitationCode result:" + body);
            try {
               JSONObject object = JSON.parseObject(body);
               // A missing "money" unboxes null and throws, which the catch turns into onError.
               float price = object.getFloat("money");
               String code = object.getString("code");
               PreferentialCard card = new PreferentialCard();
               card.setType(1);
               card.setId(code);
               card.setInvitation(getPhoneNumber());
               card.setPrice(price);
               callback.onResult(time, status, message, card);
            } catch (Exception e) {
               e.printStackTrace();
               callback.onError("获取优惠卡失败：" + e.getMessage());
            }
         }
      }));
   }

   @Override
   public String getDefaultServer() {
      return defaultServerId;
   }

   @Override
   public void clearSession() {
      // Notifies the channel-0 (connection) listeners.
      notifier.notifyProvider(0);
   }

   @Override
   public void queryPayState(String orderId, int payType, final RequestCallback callback) {
      commerceApi.queryPayState(orderId, payType, ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            if (callback != null) {
               callback.onError(error.getMessage());
            }
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            if (status == 200) {
               JSONObject object = JSON.parseObject(body);
               int isPay = object.getIntValue("ispay");
               object.getIntValue("status");
               if (isPay == 1) {
                  if (callback != null) {
                     callback.onSuccess();
                  }
               } else if (callback != null) {
                  callback.onError(message);
               }
            } else if (callback != null) {
               callback.onError(message);
            }
         }
      }));
   }

   /**
    * A read-only view backed by the live map, so loops over it see the sessions registered at the
    * time they run.
    */
   protected Collection<XmppService> getSessions() {
      return Collections.unmodifiableCollection(loginSessions.values());
   }

   @Override
   public void addConnectionObserver(Observer observer) {
      notifier.addListener(0, observer);
   }

   @Override
   public void notifyServersUpdated() {
      ExecutorService executor = this.executor;
      if (executor != null && !executor.isShutdown()) {
         this.executor.execute(new Runnable() {
            @Override
            public void run() {
               observable.publish();
            }
         });
      }
   }

   public ChatServiceApi.PhoneCallListener getPhoneStateListener() {
      return phoneStateListener;
   }

   @Override
   public String getFileDownloadUrl(String serverId, String fileId, boolean isThumbnail, boolean auto, Chat chat, String version) {
      XmppService session = getChatSession(serverId);
      if (session == null) {
         Logger2.error(TAG, "用户未登录到服务器：" + serverId + ",不能获取文件下载地址");
         return null;
      }
      return session.getFileDownloadUrl(fileId, isThumbnail, auto, chat, version);
   }

   @Override
   public void startVerification() {
      ActivityStack.getInstance().getTopActivity();
      if (ActivityStack.getInstance().findActivity(VerificationCodeActivity.class) != null) {
         return;
      }
      Intent intent = new Intent(this, VerificationCodeActivity.class);
      intent.putExtra("verificationType", 3);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
   }

   @Override
   public void addRosterObserver(Observer observer) {
      notifier.addListener(1, observer);
   }

   @Override
   public boolean sendNotice(String serverId, String target, String content, boolean isGroup) {
      XmppService session = getChatSession(serverId);
      if (!canSendTo(session, target, isGroup)) {
         return false;
      }
      session.sendNotice(target, content, isGroup);
      return true;
   }

   @Override
   public boolean isFriend(String serverId, String userJid) {
      XmppService session = getChatSession(serverId);
      return session != null && session.isFriend(userJid);
   }

   @Override
   public void fetchPercentageOrders(final ResultCallback<List<PercentageOrder>> callback) {
      commerceApi.fetchPercentageOrders(ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            callback.onError(error.getMessage());
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            if (status == 200) {
               List<PercentageOrder> orders = JSON.parseArray(body, PercentageOrder.class);
               callback.onResult(time, status, message, orders);
            } else {
               callback.onError(message);
            }
         }
      }));
   }

   @Override
   /**
    * Adds the participants to the room (CreateOrAddedByRoomActivity's "add"): they become its members and are
    * invited. The password the screen passes is the room's default one, which the members-only room does not use.
    */
   public boolean createRoom(String serverId, String roomJid, String password, String[] participants) {
      XmppService session = getChatSession(serverId);
      if (session != null) {
         return session.inviteToRoom(roomJid, null, participants);
      }
      return false;
   }

   @Override
   public void showStorageWarning(final XmppService session, final String spaceMsg) {
      long currentTime = System.currentTimeMillis();
      long elapsed = currentTime - lastNotifyTime;
      long interval = 3500L;
      if (elapsed < 3500L) {
         return;
      }
      lastNotifyTime = currentTime;
      long postDelay = !(ActivityStack.getInstance().getTopActivity() instanceof DispenseActivity) ? 0L : interval;
      serviceHandler.postDelayed(new Runnable() {
         @Override
         public void run() {
            if (!ActivityStack.getInstance().isInBackground()) {
               Activity topActivity = ActivityStack.getInstance().getTopActivity();
               if (topActivity != null && !topActivity.isFinishing() && topActivity instanceof SyimBaseActivity) {
                  String msg = !TextUtils.isEmpty(spaceMsg)
                          ? "服务器" + session.getCurrentUser().getServerInfo().getServerName() + "存储空间不足，当前剩余空间：" + spaceMsg
                          : "服务器" + session.getCurrentUser().getServerInfo().getServerName() + "存储空间不足";
                  ((SyimBaseActivity) topActivity).showMessageDialogNoCallback("警告", msg);
               }
            }
         }
      }, postDelay);
   }

   @Override
   public List<PreferentialCard> getPreferentialCards() {
      return preferentialCards;
   }

   @Override
   public boolean isMember() {
      return adminQty > 0;
   }

   @Override
   public List<User> getBoundUsers() {
      List<User> users = new ArrayList<>();
      for (User user : getAllUsers()) {
         if (partnerServers.containsKey(user.getServerInfo().getServerId())) {
            users.add(user);
         }
      }
      return users;
   }

   public boolean isMallLoginExpired() {
      return AppPreferences.isPsLoginExpired();
   }

   @Override
   public String getPhoneNumber() {
      if (cachedPhone == null) {
         cachedPhone = AppPreferences.getPsPhoneNumber();
      }
      return cachedPhone;
   }

   @Override
   public double getBalance() {
      return balance;
   }

   @Override
   public boolean setRosterBlocked(String serverId, String userName, boolean blocked) {
      XmppService session = getChatSession(serverId);
      return session != null && session.setRosterVisible(userName, !blocked);
   }

   /**
    * When the mall login is missing or expired, every session gets status 10 and the result is
    * false. Otherwise it returns the same check again.
    */
   protected boolean checkMallLogin() {
      if (!isMallLoggedIn()) {
         forEachSession(session -> session.setStatus(10));
         return false;
      }
      return isMallLoggedIn();
   }

   @Override
   public XmppService getChatSession(String serverId) {
      return loginSessions.get(serverId);
   }

   @Override
   public List<String> getMemberJids(String serverId) {
      XmppService session = getChatSession(serverId);
      return session == null ? null : session.getContactNames();
   }

   @Override
   public boolean isMallLoggedIn() {
      if (commerceApi.isLoggedIn()) {
         return !isMallLoginExpired();
      }
      return false;
   }

   @Override
   public List<RosterGroup> getRosterGroups(String serverId) {
      XmppService session = getChatSession(serverId);
      return session == null ? null : session.getRosterGroups();
   }

   @Override
   public void submitPreferentialOrder(String serverId, List<PreferentialCard> selectedCards, int paySource, String cpsId, String cpsPassword, String clientNo, String goodsId, String num, String jbName, String jbTel, String umId, String weixinNo, final ResultCallback<String> callback) {
      commerceApi.submitPreferentialOrder(serverId, selectedCards, paySource, cpsId, cpsPassword, clientNo, goodsId, num, jbName, jbTel, umId, weixinNo, ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            callback.onError(error.getMessage());
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            if (status == 200 && !TextUtils.isEmpty(body)) {
               callback.onResult(time, status, message, body);
            } else {
               callback.onError(message);
            }
         }
      }));
   }

   @Override
   public void setRoomAdmin(String channelId, boolean isAdmin, String friendId, RequestCallback callback) {
      commerceApi.handleReturn(channelId, isAdmin, friendId, ShopRequestCallback.create(this, new RequestHandler.CallbackAdapter(callback)));
   }

   @Override
   public boolean changePassword(String serverId, String password) {
      XmppService session = getChatSession(serverId);
      boolean changed = session != null && session.changePassword(password);
      if (changed) {
         UserUtil.updateUserPassword(serverId, password, false);
      }
      return changed;
   }

   @Override
   public boolean isPayPasswordSet() {
      return payPasswordSet;
   }

   @Override
   public void removeCloudNoticeObserver(Observer observer) {
      notifier.removeListener(7, observer);
   }

   @Override
   public void exchangeCommodities(String serverId, List<Commodity> commodities, final MessageCallback callback) {
      commerceApi.exchangeCommodities(serverId, commodities, ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            callback.onError(error.getMessage());
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            if (status == 200) {
               callback.onMessage(getString(R.string.exchange_succeed));
            } else {
               callback.onError(message);
            }
         }
      }));
   }

   @Override
   public boolean setRosterRemark(String serverId, String userJid, String remark) {
      XmppService session = getChatSession(serverId);
      return session != null && session.setRosterRemark(userJid, remark);
   }

   @Override
   public void setMallAutoLogin(boolean autoLogin) {
      this.mallAutoLogin = autoLogin;
   }

   @Override
   public boolean sendRawPacket(String serverId, Packet packet) {
      XmppService session = getChatSession(serverId);
      if (session == null) {
         return false;
      }
      return session.sendPacket(packet);
   }

   @Override
   public void payOrder(String clientContextId, String orderId, String originalCoinPayId, double totalPrice, String password, String payMode, final RequestCallback callback) {
      commerceApi.payOrder(clientContextId, orderId, originalCoinPayId, totalPrice, password, payMode, ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            callback.onError(error.getMessage());
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            if (status != 200) {
               callback.onError(message);
            } else {
               callback.onSuccess();
            }
         }
      }));
   }

   @Override
   public boolean isRoomMember(String serverId, String roomJid) {
      XmppService session = getChatSession(serverId);
      return session != null && session.isRoomMember(roomJid);
   }

   @Override
   public List<User> getMainServerUsers() {
      List<User> mainUsers = new ArrayList<>();
      if (!users.isEmpty()) {
         for (User user : users) {
            if (user.isMainServer()) {
               mainUsers.add(user);
            }
         }
      }
      return mainUsers;
   }

   @Override
   public boolean modifyRoomSubject(String serverId, String roomJid, String subject) {
      XmppService session = getChatSession(serverId);
      return session != null && session.setRoomSubject(roomJid, subject);
   }

   @Override
   public void fetchUserCard(String serverId, final String adminTel, int cardType, final ResultCallback<PreferentialCard> callback) {
      XmppService session = getChatSession(serverId);
      if (session == null) {
         callback.onError("当前未连接到服务器，请稍后再试");
         return;
      }
      String deviceId = session.getDeviceId();
      User user = session.getCurrentUser();
      String phone = user.getPhone();
      String userName = user.getUserName();
      Roster subServerAdmin = RosterUtil.getSubServerAdmin(user.getJid(), user.getServerInfo().getP5222());
      if (subServerAdmin == null) {
         callback.onError("未找到对应的管理员，获取失败！");
         return;
      }
      final String adminName = subServerAdmin.getUserName();
      commerceApi.fetchUserCard(deviceId, adminTel, adminName, cardType, userName, phone, ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            callback.onError(error.getMessage());
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            if (status != 200) {
               callback.onError(message);
            } else {
               JSONObject object = JSON.parseObject(body);
               String cardId = object.getString("c_id");
               String cardServerId = object.getString("serverid");
               object.getString("tel");
               object.getString("uname");
               String reqName = object.getString("req_name");
               String reqTel = object.getString("req_tel");
               double price = object.getDoubleValue("c_price");
               int type = object.getIntValue("c_type");
               PreferentialCard card = new PreferentialCard();
               card.setId(cardId);
               card.setServerId(cardServerId);
               card.setTel(reqTel);
               card.setType(type);
               card.setPrice(price);
               card.setUname(reqName);
               card.setAdminTel(adminTel);
               card.setAdminName(adminName);
               callback.onResult(time, status, message, card);
            }
         }
      }));
   }

   @Override
   public void runOnServiceThread(Runnable runnable) {
      executor.execute(runnable);
   }

   @Override
   public void addMessageObserver(Observer observer) {
      notifier.addListener(2, observer);
   }

   @Override
   public boolean forwardMessage(Chat chat, XmppService session) {
      boolean inBackground = ActivityStack.getInstance().isInBackground();
      Logger2.debug(TAG, "收到一条消息,是否是后台运行：" + inBackground + ",chat=" + chat);
      boolean isMuted = MessageRemindManager.getInstance().isChatReminded(chat);
      if (inBackground) {
         // A muted (do-not-disturb) contact, room or account posts no notification, as with a push.
         if (!isMuted) {
            int unreadCount = ChatUtil.getUnReadMessageCount() + 1;
            NotificationHelper.getInstance(this).notifyNewMessage(chat.getJid(), chat.getPort(), chat.isGroup(), unreadCount,
                    false, MessageRemindManager.getInstance().isSoundEnabled(), MessageRemindManager.getInstance().isVibrationEnabled());
         }
      } else {
         NotificationHelper.getInstance(this).clearAllNotifications();
         if (!isMuted) {
            alertUser();
         }
      }
      return ChatUtil.saveMessageInfoToDB(chat);
   }

   @Override
   public void modifyPayPassword(String oldPassword, String newPassword, final RequestCallback callback) {
      commerceApi.modifyPayPassword(oldPassword, newPassword, ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            Logger2.error(TAG, "修改支付密码状态失败：" + error.getMessage());
            if (callback != null) {
               callback.onError(error.getMessage());
            }
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            if (status == 200) {
               payPasswordSet = true;
               if (callback != null) {
                  callback.onSuccess();
               }
            } else if (callback != null) {
               callback.onError(message);
            }
         }
      }));
   }

   @Override
   public boolean isUserOnline(String serverId) throws Exception {
      XmppService session = getChatSession(serverId);
      return session != null && session.checkConnection();
   }

   @Override
   public void addServerObserver(final Observer observer) {
      observable.addObserver(observer);
      executor.execute(new Runnable() {
         @Override
         public void run() {
            observer.update(observable, null);
         }
      });
   }

   @Override
   public void requestQrLogin(final String phoneNumber, String code, String deviceId, final ResultCallback<String> callback) {
      commerceApi.requestQrLogin(phoneNumber, code, deviceId, ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            callback.onError(error.getMessage());
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            if (status == 200) {
               forEachSession(session -> session.setAutoReconnect(false));
               JSONObject object = JSON.parseObject(body);
               String authCode = object.getString("authCode");
               String qrCode = object.getString("QRcode");
               saveMallLogin(phoneNumber, authCode);
               callback.onResult(time, status, message, qrCode);
            } else {
               callback.onError(message);
            }
         }
      }));
   }

   @Override
   public void resetPassword(String phone, String password, String code, final ResultCallback<String> callback) {
      commerceApi.resetPassword(phone, password, code, ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            callback.onError(error.getMessage());
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            if (status == 200) {
               callback.onResult(time, status, message, body);
            } else {
               callback.onError(message);
            }
         }
      }));
   }

   @Override
   public void setAccountResumed(boolean resumed) {
      accountResumed = resumed;
   }

   @Override
   public List<User> getLocalUsers() {
      return UserUtil.getNormalUserInfoFromDB();
   }

   @Override
   public XMPPError register(User user, boolean isAdmin, String inviteCode) {
      return registerWithPhone(user, isAdmin, inviteCode, null, null);
   }

   @Override
   public boolean deleteAccount(String serverId) {
      try {
         XmppService session = getChatSession(serverId);
         boolean deleted;
         if ((session != null ? session.getCurrentUser() : null) != null) {
            deleted = session.logout() && session.deleteAccount();
            removeSession(serverId);
         } else {
            deleted = false;
         }
         if (deleted) {
            // After a deletion this second removal finds nothing, so onSessionRemoved runs once.
            removeSession(serverId);
            synchronized (users) {
               for (User user : users) {
                  if (user.getServerInfo().getServerId().equals(serverId)) {
                     users.remove(user);
                     break;
                  }
               }
            }
            removeUserData(serverId);
         }
         setSessionStatus(serverId, 0);
         return deleted;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   @Override
   public boolean leaveRoom(String serverId, String roomJid) {
      XmppService session = getChatSession(serverId);
      return session != null && session.leaveRoom(roomJid);
   }

   @Override
   public boolean acceptFriendRequest(String serverId, String userJid) {
      XmppService session = getChatSession(serverId);
      return session != null && session.acceptFriendRequest(userJid);
   }

   public synchronized void loadPendingServers() {
      // Adds the comma-separated ids saved by savePendingServers, e.g. "a,b" gives a and b; an
      // empty or missing value adds none.
      String savedServers = AppPreferences.getWarningMessages();
      if (!TextUtils.isEmpty(savedServers)) {
         String[] servers = savedServers.split(",");
         pendingServerIds.addAll(Arrays.asList(servers));
      }
   }

   @Override
   public void logRequest(String url, String params, String result) {
      if (!SyimApp.isBetaFeatureEnabled()) {
         return;
      }
      StringBuffer buffer = new StringBuffer().append("请求URL=").append(url).append("\r\n")
              .append("请求params=").append(params).append("\r\n").append("请求result=").append(result);
      Logger2.debug(TAG, buffer.toString());
   }

   @Override
   public ServerDetails getServerDetails(String serverId) {
      return serverPartners.get(serverId);
   }

   @Override
   public boolean updateRoomNickname(String serverId, String roomJid, String nickname) {
      XmppService session = getChatSession(serverId);
      return session != null && session.updateRoomNickname(roomJid, nickname);
   }

   @Override
   public boolean rejectFriendRequest(String serverId, String userJid) {
      XmppService session = getChatSession(serverId);
      return session != null && session.rejectFriendRequest(userJid);
   }

   @Override
   public boolean removeAccount(String serverId) {
      try {
         XmppService session = getChatSession(serverId);
         boolean removed;
         if ((session != null ? session.getCurrentUser() : null) != null) {
            removed = session.logout() && session.deleteAccount();
            removeSession(serverId);
         } else {
            removed = false;
         }
         synchronized (users) {
            for (User user : users) {
               if (user.getServerInfo().getServerId().equals(serverId)) {
                  users.remove(user);
                  break;
               }
            }
         }
         removeUserData(serverId);
         setSessionStatus(serverId, 0);
         return removed;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   @Override
   public Drawable getRoomAvatar(Room room, AvatarMode mode) {
      if (mode != AvatarMode.AVATAR_DEFAULT) {
         AvatarMode localMode = AvatarMode.AVATAR_LOCAL;
         if (mode != localMode) {
            if (mode == AvatarMode.AVATAR_WIFI_DOWNLOAD) {
               if (NetworkUtil.getNetworkType() == 1) {
                  XmppService session = getChatSession(room.getServerId());
                  if (session != null) {
                     session.downloadRoomAvatar(room.getJid().split("@")[0]);
                  }
               }
               return getRoomAvatar(room, localMode);
            }
            if (mode == AvatarMode.AVATAR_FORCE) {
               XmppService session = getChatSession(room.getServerId());
               if (session != null) {
                  session.downloadRoomAvatar(room.getJid().split("@")[0]);
               }
               return getRoomAvatar(room, localMode);
            }
            return null;
         }
      }
      Bitmap bitmap = AvatarLoader.getInstance().loadAvatar(room.getAvatarFileName(), true);
      RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
      circularDrawable.setCircular(true);
      return circularDrawable;
   }

   @Override
   public void syncRoster() {
      Logger2.error(TAG, "商城登录已过期");
      markMallExpired();
      if (mallAutoLogin && !loginSessions.isEmpty()) {
         onMallLoginInvalid();
      }
   }

   @Override
   public void bindServer(final String deviceId, String adminName, String adminTel, String code, final RequestCallback callback) {
      commerceApi.bindServer(deviceId, adminName, adminTel, code, ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            callback.onError(error.getMessage());
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            if (status == 200) {
               XmppService session = findSessionByDeviceId(deviceId);
               if (session != null) {
                  session.refreshServerInfo();
               }
               callback.onSuccess();
            } else {
               callback.onError(message);
            }
         }
      }));
   }

   @Override
   public List<PreferentialCard> getProductCards() {
      List<PreferentialCard> cards = this.preferentialCards;
      if (cards != null && !cards.isEmpty()) {
         List<PreferentialCard> currentCards = this.preferentialCards;
         List<PreferentialCard> productCards = new ArrayList<>();
         for (PreferentialCard card : currentCards) {
            if (PreferentialCard.isBuyProductCard(card)) {
               productCards.add(card);
            }
         }
         return productCards;
      }
      return Collections.emptyList();
   }

   @Override
   public void removeRosterObserver(Observer observer) {
      notifier.removeListener(1, observer);
   }

   @Override
   public void loginMall(final String phoneNumber, String code, final ResultCallback<Boolean> callback) {
      // The login response is parsed by hand here instead of through ShopRequestCallback, because
      // it carries the authCode that must be stored.
      // The device's push token (PushEventReceiver keeps it) lets the mall reach this device; the
      // fixed value stands when push never registered.
      String pushToken = AppPreferences.getLastPushToken();
      // Login type 1 and platform "Android" go with the push token.
      commerceApi.login(phoneNumber, code, 1, "Android", TextUtils.isEmpty(pushToken) ? "1234567890" : pushToken, new okhttp3.Callback() {
         @Override
         public void onFailure(Call call, IOException e) {
            if (callback != null) {
               callback.onError(e.getMessage());
            }
         }

         @Override
         public void onResponse(Call call, Response response) throws IOException {
            String result = response.body().string();
            try {
               JSONObject object = JSON.parseObject(result);
               String time = object.getString("time");
               String statusMessage = object.getString("statusMessage");
               int status = object.getIntValue("status");
               // Any status but 200 goes to onError with the server's message.
               if (status != 200) {
                  if (callback != null) {
                     callback.onError(statusMessage);
                  }
               } else {
                  JSONObject data = object.getJSONObject("data");
                  data.getIntValue("id");
                  data.getIntValue("status");
                  data.getIntValue("peisongmode");
                  String message = data.getString("message");
                  String authCode = data.getString("authCode");
                  saveMallLogin(phoneNumber, authCode);
                  Logger2.debug(TAG, "authCode received");
                  if (callback != null) {
                     // The boolean result is true only when the server's message is the exact
                     // new-user text.
                     callback.onResult(time, status, statusMessage, "系统没有该用户已注册为新用户".equals(message));
                  }
                  // After a successful login, the countdown stops and sessions get a retry limit
                  // of 10. restartLogin then starts background login, and center info, balance and
                  // pay-password state are refreshed.
                  resetCountdown();
                  forEachSession(session -> session.setRetryLimit(10));
                  restartLogin();
                  queryCenterInfo(null);
                  refreshBalance();
                  // whether this phone has a pay password (PayPwdSetupActivity sets or changes it)
                  queryPayPasswordState(null);
               }
            } catch (Exception e) {
               e.printStackTrace();
               if (callback != null) {
                  callback.onError(e.getMessage());
               }
            }
         }
      });
   }

   @Override
   public boolean exitAccount(String serverId, String friendName) {
      boolean updated = UserUtil.updateUserToExitStatus(serverId, true);
      deleteServerData(serverId);
      if (updated) {
         synchronized (users) {
            for (User user : users) {
               if (TextUtils.equals(user.getServerInfo().getServerId(), serverId)) {
                  user.setDeleted(true);
                  break;
               }
            }
         }
         if (!TextUtils.isEmpty(friendName)) {
            deleteFriend(serverId, friendName);
         }
         deleteAccount(serverId);
         XmppService session = getChatSession(serverId);
         // The session is usually gone by now, because deleteAccount removes any session with a
         // user; the roster cleanup runs only if one remains.
         if (session != null) {
            RosterUtil.deleteRoster(friendName, session.getCurrentUser().getServerInfo().getP5222());
            ChatUtil.deleteChatsByRoster(friendName + "@" + session.getCurrentUser().getServerInfo().getP5222());
         }
         setSessionStatus(serverId, 0);
         checkUsersState();
      }
      return updated;
   }

   @Override
   public Handler getHandler() {
      return workHandler;
   }

   @Override
   public boolean removeLocalAccount(String serverId) {
      try {
         XmppService session = removeSession(serverId);
         if (session != null) {
            session.logout();
            session.setAutoReconnect(false);
            session.setStatus(6);
         }
         synchronized (users) {
            for (User user : users) {
               if (user.getServerInfo().getServerId().equals(serverId)) {
                  users.remove(user);
                  break;
               }
            }
         }
         removeUserData(serverId);
         if (UserUtil.getAllUserInfoFromDB().isEmpty()) {
            clearMallData();
         }
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   @Override
   public boolean isFileExists(String serverId) {
      XmppService session = getChatSession(serverId);
      return session != null && session.isRosterLoaded();
   }

   @Override
   public User findUserByJid(String serverId) {
      XmppService session = getChatSession(serverId);
      if (session != null) {
         return session.getCurrentUser();
      }
      synchronized (users) {
         for (User user : users) {
            if (serverId.equals(user.getServerInfo().getServerId())) {
               return user;
            }
         }
         return null;
      }
   }

   @Override
   public void showPendingWarning() {
      try {
         operationLock.lock();
         if (snackBarShowing) {
            savePendingServers();
            return;
         }
         if (pendingServerIds.isEmpty()) {
            savePendingServers();
            return;
         }
         Activity topActivity = ActivityStack.getInstance().getTopActivity();
         if (!(topActivity instanceof SyimBaseActivity)) {
            savePendingServers();
            return;
         }
         SyimBaseActivity baseActivity = (SyimBaseActivity) topActivity;
         if (!baseActivity.isForeground() || !baseActivity.canShowTopSnackBar()) {
            savePendingServers();
            return;
         }
         String serverId = pendingServerIds.iterator().next();
         pendingServerIds.remove(serverId);
         baseActivity.showTopSnackBar(serverId, snackBarCallback);
         snackBarShowing = true;
         savePendingServers();
      } catch (Exception ignore) {
      } finally {
         operationLock.unlock();
      }
   }

   @Override
   public boolean checkServer(String serverId) {
      return ServerConnectivity.getInstance(this).isAvailable(ServerInfo.getServerUrlByServerId(serverId), ServerInfo.getPortByServerId(serverId));
   }

   @Override
   public void removeConnectionObserver(Observer observer) {
      notifier.removeListener(0, observer);
   }

   @Override
   public void submitApplication(String name, String phone, String company, String address, String serverName, String remark, String contact, String code, final RequestCallback callback) {
      commerceApi.requestPartner(name, phone, company, address, serverName, remark, contact, code, ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            callback.onError(error.getMessage());
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            if (status == 200) {
               callback.onSuccess();
               RequestCallback refreshCallback = new RequestCallback() {
                  @Override
                  public void onSuccess() {
                     notifyServersUpdated();
                  }

                  @Override
                  public void onError(String error) {
                  }
               };
               queryCenterInfo(refreshCallback);
            } else {
               callback.onError(message);
            }
         }
      }));
   }

   @Override
   public XMPPError registerWithPhone(User user, boolean isAdmin, String inviteCode, String phoneNumber, String authCode) {
      Logger2.debug(TAG, "正在注册，isAdmin:" + isAdmin + ",inviteCode:" + inviteCode + ",user:" + user + ",phone:" + phoneNumber + ",authCode:" + authCode);
      String userName = user.getUserName();
      String password = user.getPassword();
      XMPPError error = null;
      XmppService session = null;
      try {
         session = createSession(this, user);
         error = session.register(userName, password, isAdmin, inviteCode, phoneNumber, authCode);
      } catch (CodeParseException e) {
         Logger2.error(TAG, "注册失败");
         e.printStackTrace();
      } finally {
         if (session != null) {
            session.setAutoReconnect(false);
         }
      }
      if (error != null && error.getCode() == ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS)) {
         addUserToCache(user);
      }
      return error;
   }

   @Override
   public List<User> getFriends() {
      return Collections.unmodifiableList(users);
   }

   @Override
   public boolean setMessageMuted(String serverId, String jid, boolean muted) {
      XmppService session = getChatSession(serverId);
      return session != null && session.setMessageMuted(jid, muted);
   }

   @Override
   public ArrayList<String> getCloudUserJids(String serverId) {
      XmppService session = getChatSession(serverId);
      if (session != null) {
         return session.getCloudUsers();
      }
      return null;
   }

   @Override
   public SSLSocketFactoryProvider getSslSocketFactory(String serverId) {
      XmppService session = getChatSession(serverId);
      if (session != null) {
         return session.getSslSocketFactoryProvider();
      }
      return null;
   }

   @Override
   public void applyLoginStateAll(boolean loggedIn) {
      forEachSession(session -> applyLoginState(loggedIn, session));
   }

   @Override
   public boolean isNetworkAvailable() {
      boolean allReady = true;
      for (XmppService session : getSessions()) {
         allReady = allReady && session.isReady();
      }
      return allReady;
   }

   @Override
   public void updateShopInfo(String key, String value, RequestCallback callback) {
      commerceApi.requestReturn(key, value, ShopRequestCallback.create(this, new RequestHandler.CallbackAdapter(callback)));
   }

   @Override
   public void openTicket(String orderId, String title, String taxNumber, double money, String email, String address, RequestCallback callback) {
      commerceApi.openTicket(orderId, title, taxNumber, money, email, address, ShopRequestCallback.create(this, new RequestHandler.CallbackAdapter(callback)));
   }

   @Override
   public List<User> getLoggedInUsers() {
      List<User> loggedInUsers = new ArrayList<>();
      for (XmppService session : getSessions()) {
         loggedInUsers.add(session.getCurrentUser());
      }
      return loggedInUsers;
   }

   @Override
   public boolean isSyncing() {
      return !getSessions().isEmpty();
   }

   @Override
   public void updateTitle(final String title) {
      final Activity topActivity = ActivityStack.getInstance().getTopActivity();
      if (topActivity != null) {
         topActivity.runOnUiThread(() -> topActivity.setTitle(title));
      }
   }

   @Override
   public VAVManager.OnCallStateListener getCallStateListener() {
      return callStateListener;
   }

   @Override
   public XmppService getCallSession(CallInfo info) {
      for (XmppService session : getSessions()) {
         User user = session.getCurrentUser();
         if (user != null && user.getJid() != null && info.getSelf() != null && info.getServer() != null
                 && TextUtils.equals(user.getJid().split("@")[0], info.getSelf().getRealId())
                 && user.getServerInfo().getP5222() == info.getServer().getPort()) {
            return session;
         }
      }
      return null;
   }

   @Override
   public boolean setOnlineStatus(String serverId, boolean online) {
      XmppService session = getChatSession(serverId);
      return session != null && session.setOnlineStatus(online);
   }

   @Override
   public String getFileLocalPath(FileInfo info) {
      XmppService session = getChatSession(info.getServerId());
      if (session != null) {
         return session.getFileUrl(info);
      }
      return null;
   }

   @Override
   public String getRegCode(String serverId) throws Exception {
      XmppService session = getChatSession(serverId);
      if (session != null) {
         return session.getRegCode();
      }
      loginIfAllowed();
      return null;
   }

   @Override
   public boolean setRosterPermission(String serverId, String userJid, int permission) {
      XmppService session = getChatSession(serverId);
      return session != null && session.setRosterPermission(userJid, permission);
   }

   @Override
   public List<Roster> getRoomRosters(Room room) {
      XmppService session = getChatSession(room.getServerId());
      return session == null ? null : session.getRoomMembers(room);
   }

   @Override
   public void stopHeartbeat() {
      clearMallData();
   }

   @Override
   public List<User> getAllUsers() {
      return getFriends();
   }

   @Override
   public boolean sendImageMessage(String serverId, String target, String body, boolean isGroup, Chat chat) {
      XmppService session = getChatSession(serverId);
      // When the session cannot send, the message is queued with OfflineMessageSender, its row is
      // marked 167, and false is returned.
      if (!canSendTo(session, target, isGroup)) {
         Logger2.error(TAG, new StringBuilder().append("未登录，不能发送")
                 .append(isGroup ? " 群" : "给 " + target).append(" 消息：").append(body).toString());
         OfflineMessageSender.getInstance().queueMessage(serverId, target, body, isGroup, chat);
         markQueued(chat);
         return false;
      }
      session.sendMessage(target, body, isGroup, chat);
      return true;
   }

   @Override
   public void clearAllData() {
      logoutInProgress = true;
      adminQty = 0;
      defaultServerId = null;
      partnerServers.clear();
      serverPartners.clear();
      List<PreferentialCard> cards = this.preferentialCards;
      if (cards != null) {
         cards.clear();
      }
      balance = 0.0;
      forEachSession(session -> session.setAutoReconnect(false));
      loginSessions.clear();
      synchronized (users) {
         users.clear();
      }
      clearChats();
      AuditUtil.deleteAll();
      deleteAllRostersAndRooms();
      deleteAllUsers();
      deleteCloudFiles();
      PreferenceUtil.resetAll();
      clearPendingServers();
      MessageRemindManager.getInstance().setSoundEnabled(true);
      MessageRemindManager.getInstance().setVibrationEnabled(true);
      MessageRemindManager.getInstance().clearReminders();
      cleanup(false);
      DownloadManager.getInstance().getHandler().stopAll();
      clearMallData();
      onLogoutComplete();
   }

   @Override
   public void fetchOrders(int page, final ResultCallback<PageResult<Order>> callback) {
      // Only status 200 is parsed. Unpaid orders are left out and only counted in the log, and the
      // page comes from "page". A missing "list" gives an empty list.
      commerceApi.fetchOrders(page, ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            callback.onError(error.getMessage());
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            if (status != 200) {
               callback.onError(message);
            } else {
               List<Order> orders = new ArrayList<>();
               JSONObject data = JSON.parseObject(body).getJSONObject("data");
               JSONArray orderArray = data.getJSONArray("list");
               if (orderArray != null) {
                  orders = new ArrayList<>(orderArray.size());
                  int unpaidCount = 0;
                  for (int i = 0; i < orderArray.size(); i++) {
                     JSONObject orderObject = orderArray.getJSONObject(i);
                     String id = orderObject.getString("id");
                     orderObject.getIntValue("peisong_mode");
                     int orderStatus = orderObject.getIntValue("order_status");
                     if (orderStatus == Order.Status.NONE_PAY.getSv()) {
                        unpaidCount++;
                     } else {
                        String fpid = orderObject.getString("fpid");
                        long orderDate = orderObject.getLongValue("order_date");
                        int payMode = orderObject.getIntValue("pay_mode");
                        long returnDate = orderObject.getLongValue("return_date");
                        String remark = orderObject.getString("remark");
                        long returnResultDate = orderObject.getLongValue("return_result_date");
                        String remarkResult = orderObject.getString("remark_result");
                        JSONArray detailArray = orderObject.getJSONArray("detail_list");
                        List<Commodity> commodities = null;
                        if (detailArray != null) {
                           commodities = new ArrayList<>(detailArray.size());
                           for (int j = 0; j < detailArray.size(); j++) {
                              JSONObject detail = detailArray.getJSONObject(j);
                              int goodsId = detail.getIntValue("goods_id");
                              int typeId = detail.getIntValue("type_id");
                              String goodsName = detail.getString("goods_name");
                              double price = detail.getDoubleValue("s_price");
                              double priceDianquan = detail.getDoubleValue("g_price_dianquan");
                              int quantity = detail.getIntValue("s_qty");
                              String picUrl = detail.getString("pic_url");
                              Commodity commodity = new Commodity(goodsId, typeId, goodsName, price,
                                      priceDianquan, picUrl, null, 0);
                              commodity.setCount(quantity);
                              commodities.add(commodity);
                           }
                        }
                        Order order = new Order();
                        order.setId(id);
                        order.setTime(orderDate);
                        order.setStatus(Order.Status.getStatusBy(orderStatus));
                        order.setCommodities(commodities);
                        order.setPayMode(payMode);
                        order.setRemark(remark);
                        order.setReturnDate(returnDate);
                        order.setReturnResultDate(returnResultDate);
                        order.setRemarkResult(remarkResult);
                        order.setFpid(fpid);
                        orders.add(order);
                     }
                  }
                  if (unpaidCount > 0) {
                     Logger2.debug(TAG, "有未支付订单被过滤了,数量：" + unpaidCount);
                  }
               }
               JSONObject pageObject = data.getJSONObject("page");
               callback.onResult(time, status, message, parsePage(pageObject, orders));
            }
         }
      }));
   }

   @Override
   public boolean hasAdmin() {
      return adminQty > 0;
   }

   @Override
   public boolean isRoomListLoaded(String serverId) {
      XmppService session = getChatSession(serverId);
      return session != null && session.isRoomListLoaded();
   }

   @Override
   public void checkUsersState() {
      SyimApp.executeAsync(new Runnable() {
         @Override
         public void run() {
            List<?> errorStateUsers = UserUtil.getErrorStateUsers();
            if (errorStateUsers != null && !errorStateUsers.isEmpty()) {
               serviceHandler.sendEmptyMessage(3);
               return;
            }
            List<?> normalUsers = UserUtil.getNormalUserInfoFromDB();
            if (normalUsers != null && !normalUsers.isEmpty()) {
               return;
            }
            clearMallData();
            serviceHandler.sendEmptyMessageDelayed(4, 200L);
         }
      });
   }

   @Override
   public void addCloudFileObserver(Observer observer) {
      notifier.addListener(6, observer);
   }

   @Override
   public void removeMessageObserver(Observer observer) {
      notifier.removeListener(2, observer);
   }

   @Override
   public void postDelayedTask(Runnable runnable) {
      runDelayed(runnable, 1000L);
   }

   @Override
   public int clearChats() {
      FileUtils.deleteFile(FileUtils.getChatFileDir());
      FileUtils.deleteFile(FileUtils.getVoiceDir());
      FileUtils.deleteFile(ImageUtils.getImageDir());
      FileUtils.deleteFile(FileUtils.getChatFileDir());
      FileUtils.deleteFile(FileUtils.getVideoDir());
      return ChatUtil.deleteAllChats(false);
   }

   @Override
   public boolean sendVoiceMessage(String serverId, String target, int duration, String path, boolean isGroup, Chat chat) {
      XmppService session = getChatSession(serverId);
      if (!canSendTo(session, target, isGroup)) {
         Logger2.error(TAG, "未登录，不能发送语音消息");
         OfflineMessageSender.getInstance().queueVoiceMessage(serverId, target, duration, path, isGroup, chat);
         markQueued(chat);
         return false;
      }
      session.sendVoiceMessage(target, duration, path, isGroup, chat);
      return true;
   }

   @Override
   public void removeAuditObserver(Observer observer) {
      notifier.removeListener(4, observer);
   }

   @Override
   public void loadStoredUsers() {
      executor.execute(new Runnable() {
         @Override
         public void run() {
            ArrayList<User> allUsers = UserUtil.getAllUserInfoFromDB();
            if (allUsers.isEmpty()) {
               clearMallData();
            }
            Message message = workHandler.obtainMessage();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("users", allUsers);
            message.setData(bundle);
            message.sendToTarget();
         }
      });
   }

   @Override
   public void removeCloudFileObserver(Observer observer) {
      notifier.removeListener(6, observer);
   }

   public void queryPayPasswordState(final ResultCallback<Boolean> callback) {
      // On status 200, "issetup" equal to 1 means set, and the value is stored before the optional
      // callback gets it.
      commerceApi.queryPayPasswordState(ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            Logger2.error(TAG, "查询支付密码状态失败：" + error.getMessage());
            if (callback != null) {
               callback.onError(error.getMessage());
            }
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            if (status == 200) {
               int isSetup = JSON.parseObject(body).getIntValue("issetup");
               payPasswordSet = isSetup == 1;
               if (callback != null) {
                  callback.onResult(time, status, message, payPasswordSet);
               }
            } else if (callback != null) {
               callback.onError(message);
            }
         }
      }));
   }

   @Override
   public List<Roster> getRoomRosters(String serverId, String roomJid) {
      XmppService session = getChatSession(serverId);
      return session == null ? null : session.getRoomRosters(roomJid);
   }

   @Override
   public int getRosterCount(String serverId) {
      XmppService session = getChatSession(serverId);
      // 0 when no session is registered.
      if (session != null) {
         return session.getRosterCount();
      }
      return 0;
   }

   @Override
   public void createPayment(PayOrder order, final MessageCallback callback) {
      commerceApi.createPayment(order, ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         // Returning true claims the response: its raw body goes straight to the callback as a
         // message.
         @Override
         public boolean interceptResponse(Call call, String body) {
            callback.onMessage(body);
            return true;
         }

         @Override
         public void onError(Call call, Exception error) {
            callback.onError(error.getMessage());
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
         }
      }));
   }

   @Override
   public boolean userExists(User user, String userName) {
      return createSession(this, user).userExists(userName);
   }

   @Override
   public boolean setCloudUsers(String serverId, List<String> jids) {
      XmppService session = getChatSession(serverId);
      return session != null && session.setCloudUsers(jids);
   }

   @Override
   public boolean updateRosterGroup(String serverId, String userJid, String groupName) {
      XmppService session = getChatSession(serverId);
      return session != null && session.updateRosterGroup(userJid, groupName);
   }

   private RosterGroup findRosterGroup(String serverId, String groupName) {
      List<RosterGroup> groups = getRosterGroups(serverId);
      if (groups != null) {
         for (RosterGroup group : groups) {
            if (TextUtils.equals(group.getName(), groupName)) {
               return group;
            }
         }
      }
      return null;
   }

   /** The contacts join the tag and keep their other tags (updateRosterGroup would move them into it). */
   @Override
   public boolean addRostersToGroup(String serverId, String groupName, List<String> rosterJids) {
      boolean added = true;
      for (String jid : rosterJids) {
         // The update call comes before && so every jid is tried after a failure, e.g. [a, b] with
         // a failing still updates b and returns false.
         added = updateRosterTags(serverId, jid, Collections.singletonList(groupName), null) && added;
      }
      return added;
   }

   /** The tags (roster groups) of the contact, or every tag of the account's roster when rosterJid is null. */
   @Override
   public List<String> getRosterTags(String serverId, String rosterJid) {
      List<RosterGroup> groups = getRosterGroups(serverId);
      if (groups == null) {
         return null;
      }
      List<String> tags = new ArrayList<>();
      for (RosterGroup group : groups) {
         if (rosterJid == null || group.getEntry(rosterJid) != null) {
            tags.add(group.getName());
         }
      }
      return tags;
   }

   @Override
   public boolean updateRosterTags(String serverId, String rosterJid, List<String> added, List<String> removed) {
      XmppService session = getChatSession(serverId);
      return session != null && session.updateRosterTags(rosterJid, added, removed);
   }

   @Override
   public boolean removeRosterFromGroup(String serverId, String groupName, String rosterJid) {
      RosterGroup group = findRosterGroup(serverId, groupName);
      RosterEntry entry = group == null ? null : group.getEntry(rosterJid);
      if (entry == null) {
         return false;
      }
      try {
         group.removeEntry(entry);
         return true;
      } catch (XMPPException | IllegalStateException e) {
         // IllegalStateException: the connection is gone
         return false;
      }
   }

   @Override
   public boolean deleteRosterGroup(String serverId, String groupName) {
      RosterGroup group = findRosterGroup(serverId, groupName);
      if (group == null) {
         return false;
      }
      boolean deleted = true;
      // Every member is tried, and the result is true only when all were removed.
      for (RosterEntry entry : group.getEntries()) {
         deleted = removeRosterFromGroup(serverId, groupName, entry.getUser()) && deleted;
      }
      return deleted;
   }

   @Override
   public boolean renameRosterGroup(String serverId, String groupName, String newName) {
      RosterGroup group = findRosterGroup(serverId, groupName);
      XmppService session = getChatSession(serverId);
      // Renames only for a logged-in session with an existing group.
      if (group == null || session == null || !session.isLogined()) {
         return false;
      }
      try {
         group.setName(newName);
         return true;
      } catch (IllegalStateException e) {
         // the connection went while the members were renamed
         return false;
      }
   }

   @Override
   public List<Roster> getGroupRosters(String serverId, String groupName) {
      List<Roster> rosters = new ArrayList<>();
      RosterGroup group = findRosterGroup(serverId, groupName);
      if (group != null) {
         for (RosterEntry entry : group.getEntries()) {
            Roster roster = RosterUtil.getRoster(entry.getUser(), ServerInfo.getPortByServerId(serverId));
            if (roster != null) {
               rosters.add(roster);
            }
         }
      }
      return rosters;
   }

   public void refreshBalance() {
      refreshMallBalance(null);
   }

   @Override
   public XMPPError login(User user) {
      return loginWithMode(user, false);
   }

   @Override
   public void queryServerExpiry(String deviceId, String code, final ResultCallback<String> callback) {
      commerceApi.queryServerExpiry(deviceId, code, ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            callback.onError(error.getMessage());
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            if (status == 200) {
               String useEndDate = JSON.parseObject(body).getString("use_end_date");
               callback.onResult(time, status, message, useEndDate);
            } else {
               callback.onError(message);
            }
         }
      }));
   }

   @Override
   public boolean addPendingServer(String serverId) {
      boolean added = pendingServerIds.add(serverId);
      if (added && !snackBarShowing) {
         showPendingWarning();
      }
      return added;
   }

   @Override
   public void updateMessageStatus(final String packetId) {
      executor.execute(new Runnable() {
         @Override
         public void run() {
            ChatUtil.updateChatMessageStatus(packetId, 212);
         }
      });
   }

   @Override
   public List<String> getRoomMembers(String serverId, String roomJid) {
      XmppService session = getChatSession(serverId);
      return session == null ? null : session.getRoomMemberNames(roomJid);
   }

   @Override
   public boolean isDataReady() {
      synchronized (users) {
         int count = 0;
         for (User user : users) {
            if (!user.isDeleted()) {
               count++;
            }
         }
         return count > 0;
      }
   }

   public void setSessionStatus(String serverId, int status) {
      // Changes the registered session's login state (1 logging in, 2 logged in, 0 failed) and
      // republishes the server list even without a session.
      XmppService session = getChatSession(serverId);
      if (session != null) {
         session.setLoginState(status);
      }
      notifyServersUpdated();
   }

   @Override
   public void removeChatObserver(Observer observer) {
      notifier.removeListener(3, observer);
   }

   @Override
   public boolean isRosterExists(String serverId, String userJid) {
      XmppService session = getChatSession(serverId);
      if (session != null) {
         return session.isRosterExists(userJid);
      }
      // Without a session it falls back to the stored roster, using the port after "@" in the
      // server id, e.g. "host@5222" gives 5222.
      return RosterUtil.getRoster(userJid, Integer.valueOf(serverId.split("@")[1])) != null;
   }

   @Override
   public XmppService findSessionByDeviceId(String deviceId) {
      for (XmppService session : getSessions()) {
         if (TextUtils.equals(session.getDeviceId(), deviceId)) {
            return session;
         }
      }
      return null;
   }

   protected XmppService removeSession(String serverId) {
      // onSessionRemoved runs only when a session was actually removed.
      XmppService session;
      synchronized (loginSessions) {
         session = loginSessions.remove(serverId);
      }
      if (session != null) {
         onSessionRemoved(session);
      }
      return session;
   }

   @Override
   public MultiUserChat createMultiUserChat(String serverId, String roomName, String password, HashMap<String, String> config, String[] members) {
      XmppService session = getChatSession(serverId);
      if (session != null) {
         return session.createRoom(roomName, password, config, members);
      }
      return null;
   }

   @Override
   public boolean uploadFile(String serverId, File file, String target) {
      XmppService session = getChatSession(serverId);
      return session != null && session.uploadFile(file, target);
   }

   @Override
   public boolean uploadCloudFile(String serverId, File file, String fileId) {
      XmppService session = getChatSession(serverId);
      return session != null && session.uploadFile(file, fileId, null);
   }

   @Override
   public boolean deleteFile(String serverId, String fileId) {
      XmppService session = getChatSession(serverId);
      return session != null && session.deleteFile(fileId);
   }

   @Override
   public boolean shareCloudFile(String serverId, FileInfo fileInfo, int property) {
      XmppService session = getChatSession(serverId);
      return session != null && session.shareCloudFile(fileInfo, property);
   }

   @Override
   public boolean refreshCloud(String serverId) {
      XmppService session = getChatSession(serverId);
      if (session == null || !session.isLogined()) {
         return false;
      }
      session.refreshServerInfo();
      return true;
   }

   @Override
   public boolean destroyRoom(String serverId, String roomJid) {
      XmppService session = getChatSession(serverId);
      return session != null && session.destroyRoom(roomJid);
   }

   @Override
   public boolean removeRoomMembers(String serverId, String roomJid, String[] members, String reason) {
      XmppService session = getChatSession(serverId);
      return session != null && session.removeRoomMembers(roomJid, members, reason);
   }

   @Override
   public boolean clearChatHistory(String serverId, String jid, boolean isRoom) {
      XmppService session = getChatSession(serverId);
      return session != null && session.clearChatHistory(jid, isRoom);
   }

   @Override
   public boolean clearServerMessages(String serverId) {
      XmppService session = getChatSession(serverId);
      return session != null && session.clearServerMessages();
   }

   @Override
   public boolean setAutoClear(String serverId, boolean autoClear) {
      XmppService session = getChatSession(serverId);
      return session != null && session.setAutoClear(autoClear);
   }

   @Override
   public boolean setNickname(String serverId, String nickname) {
      XmppService session = getChatSession(serverId);
      return session != null && session.setNickname(nickname);
   }

   /** The server name is this device's label for the account's server: the service's copies of the account follow it. */
   @Override
   public boolean renameServer(String serverId, String name) {
      boolean renamed = false;
      XmppService session = getChatSession(serverId);
      if (session != null) {
         session.getCurrentUser().getServerInfo().setServerName(name);
         renamed = true;
      }
      synchronized (users) {
         for (User user : users) {
            if (serverId.equals(user.getServerInfo().getServerId())) {
               user.getServerInfo().setServerName(name);
               renamed = true;
            }
         }
      }
      return renamed;
   }

   @Override
   public ArrayList<String> searchUsers(String serverId, String name) {
      XmppService session = getChatSession(serverId);
      // Null when not logged in or when the search throws.
      if (session == null || !session.isLogined()) {
         return null;
      }
      try {
         return session.searchUsers(name);
      } catch (Exception e) {
         Logger2.error(TAG, "用户搜索失败：" + e);
         return null;
      }
   }

   @Override
   public boolean deleteFriend(String serverId, String userName) {
      XmppService session = getChatSession(serverId);
      if (session != null) {
         boolean removed = session.removeFriend(userName);
         if (removed) {
            RosterUtil.deleteRoster(userName, session.getCurrentUser().getServerInfo().getP5222());
            ChatUtil.deleteChatsByRoster(userName + "@" + session.getCurrentUser().getServerInfo().getP5222());
         }
         return removed;
      }
      return false;
   }

   @Override
   protected void onServiceMessage(Message message) {
      int what = message.what;
      if (what != 2) {
         if (what == 3) {
            onUserConflictLogout((User) message.obj);
            return;
         }
         if (what == 4) {
            if (skipFirstLoginCheck) {
               skipFirstLoginCheck = false;
               return;
            }
            Intent intent = new Intent(this, ChooseWayToLoginRegisterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("intentionType", 3);
            cleanup(false);
            startActivity(intent);
            ActivityStack.getInstance().finishOthers(ChooseWayToLoginRegisterActivity.class);
            return;
         }
         if (what != 5) {
            return;
         }
      }
      Intent intent = new Intent(this, MainActivity.class);
      intent.putExtras(message.getData());
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
   }

   public void loginIfAllowed() {
      // With auto-login off and no network (type -1) nothing happens. Otherwise auto-login is
      // turned on and every running session that is not logged in restarts its login; an exception
      // is only printed.
      if (!autoLogin) {
         if (NetworkUtil.getNetworkType() == -1) {
            return;
         }
         autoLogin = true;
      }
      try {
         restartLogin();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void resetAllSessions() {
      // Calls resetSession on every registered session.
      forEachSession(XmppService::resetSession);
   }

   @Override
   public boolean addFriend(String serverId, String userJid) throws Exception {
      XmppService session = getChatSession(serverId);
      if (session != null) {
         // The nickname is the jid part before "@", and the group is the fixed friends group.
         return session.addRosterEntry(userJid, userJid.split("@")[0], "好友");
      }
      return false;
   }

   @Override
   public void setRosters(String serverId, List<Roster> rosters) {
      XmppService session = getChatSession(serverId);
      if (session != null) {
         session.updateRosters(rosters);
      }
   }

   @Override
   public boolean sendFileMessage(String serverId, String target, OfflineFileMessageContent content, String path, String fileName, boolean isGroup,
           Chat chat) {
      XmppService session = getChatSession(serverId);
      if (!canSendTo(session, target, isGroup)) {
         Logger2.error(TAG, "未登录，不能发送文件：" + target);
         OfflineMessageSender.getInstance().queueFileMessage(serverId, target, content, path, fileName, isGroup, chat);
         markQueued(chat);
         return false;
      }
      session.sendFileMessage(target, content, path, fileName, isGroup, chat);
      return true;
   }

   @Override
   protected boolean interceptMessage(Message message) {
      if (message.what != 1) {
         return false;
      }
      loadUsers(message.getData().getParcelableArrayList("users"));
      return true;
   }

   @Override
   public boolean uploadAvatar(String serverId, File file, String target) {
      XmppService session = getChatSession(serverId);
      return session != null && session.uploadAvatar(file, target);
   }

   @Override
   public boolean hasPartnerServer() {
      Collection<XmppService> sessions = getSessions();
      if (!sessions.isEmpty()) {
         for (XmppService session : sessions) {
            ServerDetails details = session.getServerDetails();
            if (details != null && details.isPartner()) {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   public ServerDetails getPartnerServer(String serverId) {
      if (serverId != null) {
         return partnerServers.get(serverId);
      }
      return null;
   }

   @Override
   public void onCreate() {
      Logger2.debug(TAG, "服务已启动：" + getClass().getName());
      super.onCreate();
      registerReceivers();
      if (FeatureChecker.getInstance().supports(Feature.FeatureType.VOIP)) {
         startVoip();
      }
      notifier = ProviderManager2.getInstance();
      notifier.init(this, notifyHandler);
      if (FeatureChecker.getInstance().supports(Feature.FeatureType.PRIVATE_CLOUD)) {
         CloudAccountManager.init(this);
      }
      if (FeatureChecker.getInstance().supports(Feature.FeatureType.SHORTCUT_BADGER)) {
         addChatObserver(screenObserver);
      }
      ActionNotifier.getInstance().addObserver(foregroundObserver);
      observable = new UpdateNotifier();
      if (SetupState.getInstance(this).isInitialized()) {
         loadStoredUsers();
      }
      DownloadManager.getInstance().setService(this);
      if (!(PushManager.getInstance().getReceiver() instanceof PushEventReceiver)) {
         PushManager.getInstance().setReceiver(new PushEventReceiver());
      }
      ((PushEventReceiver) PushManager.getInstance().getReceiver()).attach(this);
      MediaMonitor.getInstance(this).setListener(screenshotListener);
      MediaMonitor.getInstance(this).setForegroundCheck(foregroundCheck);
      loadPendingServers();
      if (FeatureChecker.getInstance().supports(Feature.FeatureType.REMIND_MESSAGE)) {
         // The alert settings and the muted contacts/rooms load now, as DispenseActivity has them loaded: the
         // service also starts without it (at boot, from a push), and a message's alert reads them.
         MessageRemindManager.getInstance();
      }
      if (FeatureChecker.getInstance().supports(Feature.FeatureType.PRIVATE_STORE)) {
         // Resumes a countdown that survived a restart, e.g. a code requested 20 seconds ago gives
         // 60 − 20 = 40 seconds left.
         long lastObtainTime = AppPreferences.getPsLastObtainAuthCodeTime();
         long elapsed = System.currentTimeMillis() - lastObtainTime;
         int interval = verifyCodeInterval;
         if (elapsed < interval * 1000) {
            countdownSeconds = interval - (int) (elapsed / 1000L);
            workHandler.post(countdownTask);
         }
         // A stored auth code lets the mall client act before any new login, and pendingMallLogin
         // makes each foreground event re-check it.
         String authCode = AppPreferences.getPsAuthCode();
         if (!TextUtils.isEmpty(authCode)) {
            commerceApi.setAuthCode(authCode);
         }
         pendingMallLogin = true;
         refreshMallLoginState();
      }
      scheduleUnreadUpdate();
   }

   @Override
   public void onDestroy() {
      // Skipped when onTaskRemoved already ran the logout.
      if (!taskRemoved) {
         logoutAll();
      }
      super.onDestroy();
      if (FeatureChecker.getInstance().supports(Feature.FeatureType.VOIP)) {
         stopVoip();
      }
      Logger2.debug(TAG, "服务执行 onDestroy");
      unregisterReceivers();
      cleanup(true);
      notifier.release(this);
      ActionNotifier.getInstance().deleteObserver(foregroundObserver);
      if (PushManager.getInstance().getReceiver() instanceof PushEventReceiver) {
         ((PushEventReceiver) PushManager.getInstance().getReceiver()).detach(this);
      }
   }

   @Override
   public void onLowMemory() {
      Logger2.error(TAG, "onLowMemory:低内存了");
      super.onLowMemory();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      Logger2.debug(TAG, "服务执行 onStartCommand");
      super.onStartCommand(intent, flags, startId);
      // START_NOT_STICKY keeps the system from recreating the service on its own after it is
      // killed.
      return START_NOT_STICKY;
   }

   @Override
   public void onTaskRemoved(Intent intent) {
      super.onTaskRemoved(intent);
      Logger2.debug(TAG, "应用被杀,准备退出已登录用户");
      // The logout runs on the executor. The flag is set only when it completed, and the app exits
      // even when it failed.
      executor.execute(new Runnable() {
         @Override
         public void run() {
            try {
               logoutAll();
               taskRemoved = true;
            } catch (Exception e) {
               e.printStackTrace();
               FileUtils.writeStringToFile(FileUtils.getLogFile(),
                       "应用被杀时，退出登录任务未执行完毕被移除：" + e.getLocalizedMessage(), true);
            }
            ActivityStack.getInstance().exitApp();
         }
      });
      Logger2.debug(TAG, "onTaskRemoved");
   }

   @Override
   public void onTrimMemory(int level) {
      Logger2.debug(TAG, "onTrimMemory:系统清理内存了, 当前 level:" + level);
      super.onTrimMemory(level);
   }

   @Override
   public boolean sendTextMessage(String serverId, String target, String body, boolean isGroup, Chat chat) {
      XmppService session = getChatSession(serverId);
      if (!canSendTo(session, target, isGroup)) {
         Logger2.error(TAG, new StringBuilder().append("未登录，不能发送")
                 .append(isGroup ? " 群" : "给 " + target).append(" 消息：").append(body).toString());
         OfflineMessageSender.getInstance().queueTextMessage(serverId, target, body, isGroup, chat);
         markQueued(chat);
         return false;
      }
      session.sendTextMessage(target, body, isGroup, chat);
      return true;
   }

   @Override
   public void queryCenterInfo(final RequestCallback callback) {
      String phone = getPhoneNumber();
      if (TextUtils.isEmpty(phone)) {
         if (callback != null) {
            callback.onError("用户手机号码未找到，暂无法查询!");
         }
         return;
      }
      if (callback != null) {
         loginRetryCount = 0;
      }
      commerceApi.queryCenterInfo(phone, ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            if (callback != null) {
               callback.onError(error.getMessage());
            }
            if (loginRetryCount < 3) {
               loginRetryCount++;
               queryCenterInfo(null);
            }
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            if (status == 200) {
               loginRetryCount = 0;
               parseConfig(body);
               if (callback != null) {
                  callback.onSuccess();
               }
            } else if (callback != null) {
               callback.onError(message);
            }
         }
      }));
   }

   @Override
   public ArrayList<String> getRoomAdmins(String serverId, String roomJid) {
      XmppService session = getChatSession(serverId);
      if (session != null) {
         return session.getRoomAdmins(roomJid);
      }
      return null;
   }

   @Override
   public boolean hasBackupServer(String serverId) {
      XmppService session = getChatSession(serverId);
      return session != null && session.hasNetwork();
   }

   @Override
   public boolean setRoomMuted(String serverId, String roomJid, boolean muted) {
      XmppService session = getChatSession(serverId);
      return session != null && session.setRoomMuted(roomJid, muted);
   }

   @Override
   public VAVManager getVavManager() {
      VavManagerAbs.with(appStateProvider);
      VAVManager manager = VavManagerAbs.get();
      if (!manager.isCreated()) {
         manager.onCreate(this);
      }
      return manager;
   }

   protected final void forEachSession(LoginStateVisitor visitor) {
      // Walks the live, read-only view of the registered sessions.
      for (XmppService session : getSessions()) {
         visitor.visit(session);
      }
   }

   @Override
   public void removeServerObserver(Observer observer) {
      observable.deleteObserver(observer);
   }

   @Override
   public int getConnectionState(String serverId) {
      XmppService session = getChatSession(serverId);
      // No session reads as 1.
      if (session == null) {
         return 1;
      }
      // the login state (setSessionStatus: 1 logging in, 2 logged in, 0 failed) while not connected
      return session.isLogined() ? 2 : session.getSyncState() == 0 ? 0 : 1;
   }

   @Override
   public int getMainServerState(String serverId) {
      XmppService session = getChatSession(serverId);
      // No session reads as 1.
      return session == null ? 1 : session.getConnectionState();
   }

   @Override
   public int getBackupServerState(String serverId) {
      XmppService session = getChatSession(serverId);
      // No session reads as 0.
      return session == null ? 0 : session.getOnlineCount();
   }

   public void runDelayed(Runnable runnable, long delayMillis) {
      // Does nothing while workHandler is null.
      Handler handler = this.workHandler;
      if (handler != null) {
         handler.postDelayed(runnable, delayMillis);
      }
   }

   @Override
   public void onConnectionClosed(String serverId, boolean reconnect, String reason) {
      XmppService session = getChatSession(serverId);
      if (session == null) {
         return;
      }
      setSessionStatus(serverId, 0);
      if (TextUtils.equals(reason, "stream:error (conflict)")) {
         Logger2.error(TAG, "登录服务器：" + serverId + " 的帐号异地登录");
         User user = null;
         try {
            user = session.getCurrentUser();
            stopWithStoredStatus(session, user, 5);
            onUserConflict(user);
         } catch (Exception e) {
            e.printStackTrace();
         }
         Message message = serviceHandler.obtainMessage();
         message.what = 3;
         message.obj = user;
         message.sendToTarget();
      } else {
         session.closeConnection();
         if (reconnect) {
            startBackgroundLogin(session);
         }
      }
   }

   @Override
   public boolean isReady() {
      return countdownSeconds == 0;
   }

   @Override
   public boolean sendWebPageMessage(String serverId, String target, WebPageInfo info, boolean isGroup, Chat chat) {
      XmppService session = getChatSession(serverId);
      // When the session cannot send, the page is queued with OfflineMessageSender, its row is
      // marked 167, and false is returned.
      if (!canSendTo(session, target, isGroup)) {
         Logger2.error(TAG, new StringBuilder().append("未登录，不能发送")
                 .append(isGroup ? " 群" : "给 " + target).append(" 网页消息：")
                 .append(info.getUrl()).toString());
         OfflineMessageSender.getInstance().queueWebPageMessage(serverId, target, info, isGroup, chat);
         markQueued(chat);
         return false;
      }
      session.sendWebPageMessage(target, info, isGroup, chat);
      return true;
   }

   public int deleteAllUsers() {
      return UserUtil.deleteAllUsers();
   }

   protected void markMallExpired() {
      // isMallLoggedIn reads this flag; saveMallLogin and clearMallData reset it.
      AppPreferences.setPsLoginExpired(true);
   }

   @Override
   public void addChatObserver(Observer observer) {
      notifier.addListener(3, observer);
   }

   @Override
   public void fetchCommodities(final ResultCallback<List<Commodity>> callback) {
      commerceApi.fetchCommodities(ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            callback.onError(error.getMessage());
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            JSONObject object = JSON.parseObject(body);
            parseBalance(object);
            JSONArray commodities = object.getJSONArray("googs_list");
            List<Commodity> items;
            if (commodities != null) {
               items = new ArrayList<>(commodities.size());
               for (int i = 0; i < commodities.size(); i++) {
                  JSONObject obj = commodities.getJSONObject(i);
                  int id = obj.getIntValue("goods_id");
                  int typeId = obj.getIntValue("type_id");
                  int priceMode = obj.getIntValue("price_mode");
                  String name = obj.getString("g_name");
                  obj.getIntValue("sales_qty");
                  int salesNum = obj.getIntValue("month_sales_qty");
                  String desc = obj.getString("g_des");
                  float price = obj.getFloatValue("g_price");
                  float priceDianquan = obj.getFloatValue("g_price_dianquan");
                  int canSaleQty = obj.getIntValue("cansale_qty");
                  String url = obj.getString("g_pic_url");
                  List<SalesPrice> priceList;
                  if (obj.containsKey("sales_price_list")) {
                     priceList = new ArrayList<>();
                     JSONArray saleArray = obj.getJSONArray("sales_price_list");
                     for (int j = 0; j < saleArray.size(); j++) {
                        JSONObject jsonObject = saleArray.getJSONObject(j);
                        int beginNum = jsonObject.getIntValue("range_begin");
                        int endNum = jsonObject.getIntValue("range_end");
                        String goodId = jsonObject.getString("good_id");
                        double salesPrice = jsonObject.getDouble("sales_price");
                        priceList.add(new SalesPrice(beginNum, endNum, goodId, salesPrice));
                     }
                  } else {
                     priceList = null;
                  }
                  Commodity commodity = new Commodity(id, typeId, name, price, priceDianquan, url, desc, priceMode);
                  commodity.setSalesQty(salesNum);
                  commodity.setCansaleQty(canSaleQty);
                  commodity.setSalesPrices(priceList);
                  items.add(commodity);
               }
            } else {
               items = null;
            }
            callback.onResult(time, status, message, items);
         }
      }));
   }

   @Override
   public Drawable getAvatar(String serverId, String userName, int avatarType, AvatarMode mode) {
      AvatarMode defaultMode = AvatarMode.AVATAR_DEFAULT;
      Drawable avatarDrawable;
      RoundedBitmapDrawable circularDrawable;
      if (mode == defaultMode) {
         Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_avatar_default);
         circularDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
         avatarDrawable = circularDrawable;
         circularDrawable.setCircular(true);
      } else {
         AvatarMode localMode = AvatarMode.AVATAR_LOCAL;
         if (mode == localMode) {
            File file = new File(ImageUtils.getAvatarDir(), ImageUtils.getImageFileName(userName, avatarType));
            if (file.exists()) {
               Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
               circularDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
               avatarDrawable = circularDrawable;
               circularDrawable.setCircular(true);
            } else {
               Logger2.error(TAG, "头像文件不存在：" + file.getAbsolutePath());
               avatarDrawable = getAvatar(serverId, userName, avatarType, defaultMode);
            }
         } else if (mode == AvatarMode.AVATAR_WIFI_DOWNLOAD) {
            if (NetworkUtil.getNetworkType() == 1) {
               XmppService session = getChatSession(serverId);
               if (session != null) {
                  session.downloadAvatar(userName);
               }
            }
            avatarDrawable = getAvatar(serverId, userName, avatarType, localMode);
         } else if (mode == AvatarMode.AVATAR_FORCE) {
            XmppService session = getChatSession(serverId);
            if (session != null) {
               session.downloadAvatar(userName);
            }
            avatarDrawable = getAvatar(serverId, userName, avatarType, localMode);
         } else {
            avatarDrawable = null;
         }
      }
      return avatarDrawable;
   }

   @Override
   public void saveMallLogin(String phoneNumber, String authCode) {
      // The phone now logged in, also when another number logs in after an earlier one (the
      // center info is asked for by this phone, with its authCode).
      SmackServiceImpl.cachedPhone = phoneNumber;
      commerceApi.setAuthCode(authCode);
      AppPreferences.setPsPhoneNumber(phoneNumber);
      AppPreferences.setPsAuthCode(authCode);
      AppPreferences.setPsLoginExpired(false);
   }

   @Override
   public void refreshMallBalance(final RequestCallback callback) {
      commerceApi.fetchCommodities(ShopRequestCallback.create(this, new RequestHandler.BaseRequestHandler() {
         @Override
         public void onError(Call call, Exception error) {
            Logger2.error(TAG, "刷新商城余额失败：" + error.getMessage());
            if (callback != null) {
               callback.onError("获取商城信息失败");
            }
         }

         @Override
         public void onResult(String time, int status, String message, String body) {
            JSONObject object = JSON.parseObject(body);
            parseBalance(object);
            if (callback != null) {
               callback.onSuccess();
            }
         }
      }));
   }

   @Override
   public boolean isMainServerInUse(String serverId) {
      XmppService session = getChatSession(serverId);
      return session == null || session.isInitialized();
   }

   protected void removeUserData(String serverId) {
      // Removes the account row and all of its server data, then runs onUserRemoved.
      int userDeleted = UserUtil.deleteUserByServerId(serverId);
      deleteServerData(serverId);
      Logger2.debug(TAG, "删除除了用户账号信息，，帐号：" + userDeleted);
      onUserRemoved(serverId);
   }

   @Override
   public void shutdown() {
      Logger2.error(TAG, "商城未登录");
      if (mallAutoLogin && !loginSessions.isEmpty()) {
         onMallLoginInvalid();
      }
   }

   @Override
   public void reconnectAll() {
      forEachSession(session -> reconnect(session));
   }

   @Override
   public void addCloudNoticeObserver(Observer observer) {
      notifier.addListener(7, observer);
   }

   @Override
   public boolean addRoomMembers(String serverId, String roomJid, List<String> members) {
      XmppService session = getChatSession(serverId);
      return session != null && session.addRoomMembers(roomJid, members);
   }

   @Override
   public boolean updateRoomMembers(String serverId, String roomJid, List<String> added, List<String> removed) {
      XmppService session = getChatSession(serverId);
      return session != null && session.updateRoomMembers(roomJid, added, removed);
   }

   @Override
   public XMPPError loginWithMode(User user, boolean background) {
      logoutInProgress = false;
      LoginPolicy policy = getLoginPolicy();
      if (!policy.isMultiUserSupported() && loginSessions.size() > 0) {
         Logger2.error(TAG, "已登录一个用户，不支持登录多用户，正在登录的用户信息：" + user.toString());
         return new ErrorCodes(ErrorCodes.ErrorCode.DISABLE_MULTIPLE_ACCOUNT);
      }
      String serverId = user.getServerInfo().getServerId();
      if (!policy.isServerShared() && loginSessions.containsKey(serverId)
              && !TextUtils.equals(loginSessions.get(serverId).getCurrentUser().getUserName(), user.getUserName())) {
         Logger2.error(TAG, "用户已登录或用户所在的服务器已有用户登录，不能再登录，正在登录的用户信息：" + user.toString());
         return new ErrorCodes(ErrorCodes.ErrorCode.DISABLE_MULTIPLE_ACCOUNT_WITH_SERVER);
      }
      user.setFirstLogin(true);
      XmppService session;
      try {
         session = createSession(this, user);
      } catch (Exception e) {
         e.printStackTrace();
         return new ErrorCodes(ErrorCodes.ErrorCode.UNKNOWN);
      }
      return performLogin(session, background);
   }

   public int deleteAllRostersAndRooms() {
      // Deletes the avatar folder and all roster and room rows, returning the row count.
      FileUtils.deleteFile(ImageUtils.getAvatarDir());
      return RosterUtil.deleteAllRosters() + RoomUtil.deleteAllRooms();
   }

   @Override
   public boolean joinRoom(String serverId, Room room) {
      XmppService session = getChatSession(serverId);
      if (session != null) {
         return session.joinRoom(room);
      }
      return false;
   }

   @Override
   public void addCountdownCallback(IndexCallback callback) {
      if (callback != null && !countdownCallbacks.contains(callback)) {
         countdownCallbacks.add(callback);
      }
   }

   @Override
   public boolean sendInvitation(String serverId, String roomJid, String[] members, String reason) {
      XmppService session = getChatSession(serverId);
      if (session != null) {
         return session.sendInvitation(roomJid, members, reason);
      }
      return false;
   }

   @Override
   public boolean isOnline(String serverId) {
      XmppService session = getChatSession(serverId);
      return session != null && session.isOnline();
   }

   @Override
   public void restartLogin() {
      applyLoginStateAll(false);
   }

   @Override
   public boolean isRoomAdmin(String serverId, String userJid) {
      XmppService session = getChatSession(serverId);
      return session != null && session.isRosterOnline(userJid);
   }

   @Override
   public void requestAuthCode(String phoneNumber, final RequestCallback callback) {
      if (countdownSeconds != 0) {
         callback.onError("等待时间没到呢");
         return;
      }
      commerceApi.requestAuthCode(phoneNumber, new okhttp3.Callback() {
         @Override
         public void onFailure(Call call, IOException e) {
            callback.onError(e.getMessage());
         }

         @Override
         public void onResponse(Call call, Response response) throws IOException {
            try {
               String result = response.body().string();
               Logger2.debug(TAG, "result:" + result);
               JSONObject resultObject = JSON.parseObject(result);
               int status = 0;
               if (resultObject != null) {
                  status = resultObject.getIntValue("status");
                  if (status == 200) {
                     countdownSeconds = verifyCodeInterval;
                     AppPreferences.setPsLastObtainAuthCodeTime(System.currentTimeMillis());
                     // Removing the posted task first keeps two tick chains from running, which
                     // would count down twice a second.
                     workHandler.removeCallbacks(countdownTask);
                     workHandler.post(countdownTask);
                     callback.onSuccess();
                     return;
                  }
               }
               String statusMessage;
               if (resultObject == null) {
                  statusMessage = null;
               } else {
                  statusMessage = resultObject.getString("statusMessage");
               }
               Logger2.error(TAG, "获取验证码,status:" + status + ",statusMessage:" + statusMessage);
               callback.onError(statusMessage);
            } catch (Exception e) {
               callback.onError(e.getMessage());
            }
         }
      });
   }

   @Override
   public void removeCountdownCallback(IndexCallback callback) {
      if (callback != null && countdownCallbacks.contains(callback)) {
         countdownCallbacks.remove(callback);
      }
   }

   @Override
   public void addAuditObserver(Observer observer) {
      notifier.addListener(4, observer);
   }

   protected LoginPolicy getLoginPolicy() {
      // Subclasses may override it to supply another login policy.
      return LoginPolicy.Holder.get();
   }

   /**
    * Called in onCreate when the VoIP feature is on; stopVoip pairs with it in onDestroy.
    */
   protected abstract void startVoip();

   /**
    * Called by removeUserData after the account's stored rows are gone.
    */
   protected abstract void onUserRemoved(String serverId);

   /**
    * Called when a background login finds the user no longer exists on the server.
    */
   protected abstract void onUserDeleted(User user);

   /**
    * First step of cleanup, which runs on logout and destroy.
    */
   protected abstract void onCleanup();

   /**
    * Called by loadUsers after the stored accounts are registered, even when none were stored.
    */
   protected abstract void onSessionsReloaded();

   /**
    * Called when the server ended the stream with a conflict, after the status-5 stop.
    */
   protected abstract void onUserConflict(User user);

   /**
    * Last step of clearAllData.
    */
   protected abstract void onLogoutComplete();

   /**
    * Called by performLogin after a successful login registered the session.
    */
   protected abstract void onSessionAdded(XmppService session);

   /**
    * Called by removeSession for a session that was registered.
    */
   protected abstract void onSessionRemoved(XmppService session);

   @Override
   public Context getContext() {
      return this;
   }

   /**
    * Called on serviceHandler for message 3, with the conflicting user or null.
    */
   protected abstract void onUserConflictLogout(User user);

   /**
    * Builds an unregistered session for the user; the first argument is this service.
    */
   protected abstract XmppService createSession(@NonNull ChatServiceApi factory, User user);

   protected abstract void stopVoip();

   public class LocalBinder extends Binder {
      /**
       * Gives bound clients this service instance.
       */
      public SmackServiceImpl getService() {
         return SmackServiceImpl.this;
      }
   }

   private class ScreenStateReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            LoginLimiter.getInstance().setTokenVersion(0L);
            LoginLimiter.getInstance().setVerified(false);
         } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            workHandler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  foregroundObserver.update(null, NetworkUtil.getNetworkType());
               }
            }, 3000L);
         }
      }
   }

   /**
    * Logs one session in the background. While login fails and the session runs, it retries every
    * 5 seconds and keeps its loggingInServers entry, so no second task starts for that server. On
    * success or stop the entry is removed.
    */
   private class BackgroundLoginTask implements Runnable {
      private XmppService session;

      public BackgroundLoginTask(XmppService session) {
         this.session = session;
      }

      @Override
      public void run() {
         User user = session.getCurrentUser();
         Logger2.debug(TAG, "后台登录：" + user);
         // A failed attempt closes the connection before the next one, and a stopped session ends
         // the retries.
         if (handleBackgroundLogin(session).getCode() != ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS)) {
            session.closeConnection();
            if (session.isServiceRunning()) {
               runDelayed(() -> executor.execute(this), 5000L);
               return;
            }
         } else {
            session.resetSession();
         }
         synchronized (loggingInServers) {
            loggingInServers.remove(user.getServerInfo().getServerId());
         }
      }
   }

   /**
    * Action applied to each registered session by forEachSession.
    */
   public interface LoginStateVisitor {
      void visit(XmppService session);
   }
}

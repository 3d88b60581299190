/*
 * Handles push callbacks. It stores a new push token. For each pass-through message, a background
 * task checks whether the message targets a user logged in here and, while the app is in the
 * background, posts a new-message notification. On the caller's thread, the same message also
 * restarts a stopped core service and is checked as a patch for the running app version. Logged-in
 * users come from the attached chat service, or from the database after detach. Until unregister
 * is called, the receiver observes ActionNotifier and requests a push token again whenever none is
 * held.
 */
package app.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.example.app.SyimApp;
import com.example.bean.PatchMessage;
import com.example.bean.PushChatMessage;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.UserUtil;
import com.example.data.sp.AppPreferences;
import com.example.service.CoreServiceHelper;
import com.example.service.smack.ChatServiceApi;
import com.example.syim.service.ServiceRef;
import com.huawei.hms.PushPlatform;
import com.huawei.hms.PushReceiver;
import com.huawei.pushmanage.PushManager;

import app.core.ui.manager.ActivityStack;
import app.common.MessageRemindManager;
import app.common.NotificationHelper;
import app.notify.ActionNotifier;
import app.notify.listener.ActionObserver;
import app.patch.PatchManager2;
import app.util.DeviceUtils;
import app.util.ThreadPoolUtil;
import log.Logger2;

import java.util.List;
import java.util.concurrent.Executor;

public class PushEventReceiver implements PushReceiver {
        private static final String TAG = PushEventReceiver.class.getSimpleName();
        /**
         * Set by attach and cleared by detach. The onMessage task reads it to report the push and
         * to choose where the logged-in users come from.
         */
        private ChatServiceApi chatService;

        /**
         * Undoes the registration made in the constructor, so reconnectObserver no longer stays in
         * ActionNotifier's observer list.
         */
        public void unregister(){
                ActionNotifier.getInstance().deleteObserver(reconnectObserver);
        }
        public PushEventReceiver(){
                // Field initializers run before the constructor body, so reconnectObserver and
                // executor are already set when the observer is registered here.
                ActionNotifier.getInstance().addObserver(reconnectObserver);
        }
        public void attach(ChatServiceApi chatService) {
                this.chatService = chatService;
        }

        /** The chat service stops: later pushes read the users from the database and start it again. */
        public void detach(ChatServiceApi chatService) {
                // Clears only when the same instance is passed, so a late detach from a replaced
                // service does not drop the service attached after it.
                if (this.chatService == chatService) {
                        this.chatService = null;
                }
        }

        /**
         * 核心服务已停止运行时，重新启动服务
         */
        private void ensureCoreService(Context ctx) {
                if (!CoreServiceHelper.isServiceRunning(ctx, ServiceRef.getServiceClass())) {
                        Logger2.error(TAG, "\u6838\u5fc3\u670d\u52a1\u5df2\u505c\u6b62\u8fd0\u884c,\u6b63\u5728\u542f\u52a8\u2026\u2026");
                        CoreServiceHelper.startService(ctx, ServiceRef.getServiceClass(), "receive push message");
                } else {
                        Logger2.debug(TAG, "\u6838\u5fc3\u670d\u52a1\u8fd0\u884c\u4e2d\u2026\u2026");
                }
        }

        @Override
        public void onToken(Context ctx1, String token, Bundle extras) {
                final String msg = "\u83b7\u53d6\u5230\u7684token:" + token;
                // The token is stored only when it is non-empty and differs from the last stored
                // one, so a repeated delivery does not rewrite preferences. The log line is
                // written in every case.
                if (!TextUtils.isEmpty(token) && !token.equals(AppPreferences.getLastPushToken())){
                        AppPreferences.setLastPushToken(token);
                }
                Logger2.debug(TAG, msg);
        }

        /**
         * 标准透传消息时回调此方法
         *
         * @param ctx1       上下文
         * @param jsonString 透传的消息数据。为json格式
         * @param extras     扩展数据
         */
        @Override
        public void onMessage(Context ctx1, String jsonString, Bundle extras) {
                Logger2.debug(TAG, "\u6536\u5230\u900f\u4f20\u6d88\u606f:" + jsonString + "\uff0cextras=" + extras);
                // Parsing, user lookup and notification run on the executor, so onMessage returns
                // without waiting for them. The service check and patch handling below do not wait
                // for this task.
                executor.execute(new Runnable() {
                        @Override
                        public void run() {
                                // The attached service is told a push arrived before anything is
                                // parsed, even if the message later proves not to be for this
                                // client.
                                if (chatService != null) {
                                        chatService.onPushReceived();
                                }
                                PushChatMessage pushChatMessage = null;
                                String userJid = null;
                                if (!TextUtils.isEmpty(jsonString)) {
                                        try {
                                                //解析透传的消息，判断是否是接收者在此账号登录的客户端
                                                pushChatMessage = JSON.parseObject(jsonString, PushChatMessage.class);
                                                if (pushChatMessage != null) {
                                                        // A message without its push part throws here as
                                                        // well. The catch then leaves userJid null, which
                                                        // skips the whole check below.
                                                        userJid = pushChatMessage.getPushMessage().getToJid();
                                                }
                                        } catch (Exception e) {
                                                Logger2.error(TAG, "\u89e3\u6790\u4e3a\u201c\u6d88\u606f\u63a8\u9001\u5305\u201d\u5f02\u5e38");
                                                e.printStackTrace();

                                        }
                                }
                                List<User> normalUsers = null;
                                if (chatService != null) {
                                        normalUsers = chatService.getNormalUsers();
                                } else {
                                        normalUsers = UserUtil.getNormalUserInfoFromDB();
                                }
                                // An empty or unparsable message, or having no logged-in user,
                                // ends the task here with no notification and no log.
                                if (normalUsers != null && !normalUsers.isEmpty() && userJid != null) {
                                        boolean isForMine = false;
                                        // Example: with users a1 and b2, a message to b2 matches
                                        // on the second user, while a message to c3 logs an error
                                        // and returns.
                                        for (User normalUser : normalUsers) {
                                                if (normalUser.getJid().equals(userJid)) {
                                                        isForMine = true;
                                                        break;
                                                }
                                        }
                                        if (!isForMine) {
                                                Logger2.error(TAG, "\u63a8\u9001\u4e0b\u6765\u7684\u6d88\u606f\uff0c\u63a5\u6536\u8005\u5e76\u672a\u767b\u5f55\u5728\u6b64\u5ba2\u6237\u7aef");
                                                return;
                                        }
                                        int c = 0;
                                        // Polls every 100 ms for MessageRemindManager to finish
                                        // loading. c reaches 10 after nine sleeps, so the wait is
                                        // at most about 900 ms, and the code then goes on even if
                                        // loading has not finished.
                                        while (!MessageRemindManager.getInstance().isLoaded()) {
                                                c++;
                                                if (c == 10) {
                                                        break;
                                                }
                                                try {
                                                        Thread.sleep(100);
                                                } catch (Exception e) {
                                                        e.printStackTrace();
                                                }
                                        }
                                        // A notification is posted only while the app is in the
                                        // background; in the foreground the message is only
                                        // logged.
                                        if (ActivityStack.getInstance().isInBackground()) {
                                                boolean isReminded = MessageRemindManager.getInstance().isPushMessageReminded(pushChatMessage);
                                                Logger2.error(TAG, "\u63a8\u9001\u4e0b\u6765\u7684\u6d88\u606f\uff0c\u662f\u5426\u514d\u6253\u6270\uff1a" + isReminded);
                                                // When isPushMessageReminded returns true, nothing
                                                // is posted. Otherwise sound and vibration follow
                                                // the MessageRemindManager settings, and the count
                                                // is ChatUtil's unread message count.
                                                if (!isReminded) {
                                                        int count = ChatUtil.getUnReadMessageCount();
                                                        boolean sound = MessageRemindManager.getInstance().isSoundEnabled();
                                                        boolean vibrate = MessageRemindManager.getInstance().isVibrationEnabled();
                                                        // pushChatMessage is non-null here, because a null
                                                        // parse leaves userJid null and the task would
                                                        // already have stopped.
                                                        PushChatMessage.PushMessageBean push = pushChatMessage.getPushMessage();
                                                        String from = push.isRoom() ? push.getFrom() + "@conference." + push.getServerUrl() : push.getFromJid();
                                                        NotificationHelper.getInstance(ctx1).notifyNewMessage(from, push.getServerPort(), push.isRoom(), count, true, sound, vibrate);
                                                }
                                        } else {
                                                Logger2.debug(TAG, "\u63a8\u9001\u4e0b\u6765\u7684\u6d88\u606f\uff0c\u5f53\u524d\u5904\u4e8e\u5e94\u7528\u4e2d");
                                        }
                                }
                        }
                });

                // Runs for every pass-through message, whatever its content, so any push brings a
                // stopped core service back.
                ensureCoreService(ctx1);
                //处理透传的补丁消息
                PatchMessage message = null;
                try {
                        // Every message is also parsed as a PatchMessage. A parse failure is
                        // printed and leaves message null, so nothing is passed on.
                        message = JSON.parseObject(jsonString, PatchMessage.class);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                // A patch is built for one version of the app: it is passed on only when it names
                // the running version (AndFix loads patches only for the version they were made for).
                if (message != null && SyimApp.getVersionName().equals(message.getVersion())) {
                        PatchManager2.getInstance(ctx1).onPatchMessage(message);
                }

        }

        @Override
        public void onNotification(Context ctx1, String title, String desc, Bundle extras) {


        }

        /**
         * 在通知栏点击时启动应用
         */
        @Override
        public void onClickNotification(Context ctx1, int msgId, Bundle extras) {
                // Launches the app by its own package name whichever notification was clicked;
                // msgId and extras are not used.
                DeviceUtils.launchApp(ctx1, ctx1.getPackageName(), null);
        }



        /**
         * 记录当前选择的推送平台
         */
        @Override
        public void onPlatform(PushPlatform huaweiPlatform) {
                final String msg = "\u5f53\u524d\u9009\u62e9\u7684\u63a8\u9001\u5e73\u53f0:" + huaweiPlatform.toString();
                Logger2.debug(TAG, msg);
        }

        /**
         * 注册失败
         */
        @Override
        public void onRegisterFail(String s) {
                final String msg = "\u63a8\u9001\u6ce8\u518c\u5931\u8d25:" + s;
                Logger2.error(TAG, msg);
        }


        /**
         * Network states from ActionNotifier: with a network (1 wifi, 0 other) and no push token
         * yet, the token is asked for once more off the notifying thread; no network cancels.
         */
        private ActionObserver reconnectObserver = new ActionObserver(){
                @Override
                protected boolean canHandle() {
                        // Only an empty token lets onStart and onStop run. For example, action 1
                        // with an empty token schedules a request, while with a token already held
                        // it does nothing.
                        try {
                                return TextUtils.isEmpty(PushManager.getInstance().getToken());
                        } catch (Exception ex) {
                                // Push was not set up (init has not run), so there is nothing to ask.
                                return false;
                        }
                }

                @Override
                protected void onStart() {
                        requestTokenAsync();
                }

                // Start and stop both request a token. A cancel (-1) falls to ActionObserver's
                // empty onCancel.
                @Override
                protected void onStop() {
                        requestTokenAsync();
                }
        };

        /**
         * 如果当前的Token为空，则尝试获取一次
         */
        private void requestTokenAsync() {
                // canHandle is checked when the action arrives, not here, so two quick actions
                // while the token is still empty can each schedule a request.
                SyimApp.executeAsync(new Runnable() {
                        @Override
                        public void run() {
                                PushManager.getInstance().requestToken();
                        }
                });
        }

        /**
         * Runs the per-message work that onMessage queues, off the push callback thread.
         */
        private Executor executor = ThreadPoolUtil.createExecutor(0);


}

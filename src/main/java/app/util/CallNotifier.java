/*
 * Handles calls on the notification and signalling side. notifyCalling refuses a call while the
 * phone is already in a call. When this side is calling, it also sends the invitation signal and
 * refuses the call if that signal cannot be sent. It posts a call notification only while the app
 * is in the background. The busy, ended and rejected entry points first cancel that notification,
 * then send one signal chosen by role: cancel from the caller, busy or refuse from the callee.
 * Signals go through the call session of a context that is a ChatServiceApi; any other context
 * sends nothing.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.example.mvp.view.activity.impl.MainActivity;
import com.galrivex.vavbase.bean.CallInfo;
import com.ljs.sxt.R;

import com.example.bean.Chat;
import com.example.bean.Utils.ChatUtil;
import com.example.service.smack.ChatServiceApi;

import app.chat.xmpp.XmppService;
import app.common.NotificationHelper;
import app.core.ui.manager.ActivityStack;

/**
 * 通话事件提示与信令：通话开始时（应用在后台）发出通话通知，通话结束、对方拒绝或忙线时收回通知；
 * 同时经通话所属账号的会话发出信令（XmppService.sendCallSignal）：主叫发出呼叫（rtc/call_voice、rtc/call_video），
 * 取消或等待超时发出 rtc/cancel（主叫的通话记录记为已取消）；被叫拒绝发出 rtc/refuse，通话中来电回 rtc/busy。
 * 手机正在打电话时拒绝新的通话（notifyCalling 返回 false，服务让通话模块以 externalError 结束），
 * 呼叫发不出去（会话未登录）时同样。
 */
public class CallNotifier {
    /**
     * Created on the first getInstance call; creation is synchronized on the class.
     */
    private static CallNotifier instance;

    public static synchronized CallNotifier getInstance() {
        if (instance == null) {
            instance = new CallNotifier();
        }
        return instance;
    }

    /**
     * Returns false to refuse the call: either the phone is in a call, or this side is the caller
     * and its invitation could not be sent. True lets the call go on, whether or not a
     * notification was posted.
     */
    public boolean notifyCalling(Context context, CallInfo info) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A null AudioManager skips this check instead of refusing the call.
        if (audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_CALL) {
            return false;
        }
        // Video calls send rtc/call_video and voice calls send rtc/call_voice; the callee side
        // sends nothing here.
        if (info.isCalling() && !signal(context, info, info.isVideoType() ? "rtc/call_video" : "rtc/call_voice")) {
            return false;
        }
        if (ActivityStack.getInstance().isInBackground()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The fixed call notification id is also the request code, so every call notification
            // reuses the same pending intent, updated in place.
            PendingIntent contentIntent = PendingIntent.getActivity(context, NotificationHelper.CALL_NOTIFICATION_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(context.getString(info.isVideoType() ? R.string.video_invitation : R.string.voice_invitation))
                    .setContentText(context.getString(R.string.your_has_call_session))
                    .setSmallIcon(R.drawable.logo)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            // From API 26 a notification must have a channel; this uses the channel
            // NotificationHelper returns for 1.
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setChannelId(NotificationHelper.getInstance(context).getChannel(1).getId());
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the fixed id replaces any earlier call notification instead of adding
            // a second one.
            manager.notify(NotificationHelper.CALL_NOTIFICATION_ID, builder.build());
        }
        return true;
    }

    /** A call came while another is going on: the caller hears busy. */
    public void notifyBusy(Context context, CallInfo info) {
        // The notification is withdrawn in both roles, but only the callee replies busy.
        NotificationHelper.getInstance(context).cancelCallNotification();
        if (!info.isCalling()) {
            signal(context, info, "rtc/busy");
        }
    }

    /**
     * The caller gave up (cancelled, or nobody answered in time): the callee stops ringing, and the caller's record
     * reads cancelled (196) unless it already tells how the call ended (a timeout then writes 194 over it).
     */
    public void notifyCallEnded(Context context, CallInfo info) {
        NotificationHelper.getInstance(context).cancelCallNotification();
        // Only the caller sends rtc/cancel and touches the record; on the callee side this method
        // only clears the notification.
        if (info.isCalling()) {
            signal(context, info, "rtc/cancel");
            String packetId = CallInfoUtils.getPacketId(info);
            Chat record = ChatUtil.getChatByPackageId(packetId);
            // Only a status below 192 is overwritten. For example, 150 becomes 196, while 192 or
            // 194 is left as it is. A missing record is skipped.
            if (record != null && record.getMessageStatus() < 192) {
                ChatUtil.updateChatMessageStatus(packetId, 196);
            }
        }
    }

    /** The callee refused the call: the caller hears so. */
    public void notifyRejected(Context context, CallInfo info) {
        NotificationHelper.getInstance(context).cancelCallNotification();
        // Only the callee sends rtc/refuse; for the caller this only clears the notification.
        if (!info.isCalling()) {
            signal(context, info, "rtc/refuse");
        }
    }

    /** The signal through the session of the call's account (the chat service's). */
    private boolean signal(Context context, CallInfo info, String mimeType) {
        // Only a context that implements ChatServiceApi can supply the session. Any other context,
        // or a null session, makes the signal return false without sending.
        XmppService session = context instanceof ChatServiceApi ? ((ChatServiceApi) context).getCallSession(info) : null;
        // notifyCalling treats false as a refusal; the busy, ended and rejected paths ignore the
        // result.
        return session != null && session.sendCallSignal(info, mimeType);
    }
}

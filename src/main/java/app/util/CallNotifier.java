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

import app.common.NotificationHelper;
import app.core.ui.manager.ActivityStack;

/**
 * 通话事件提示：通话开始时（应用在后台）发出通话通知，通话结束、对方拒绝或忙线时收回通知。
 * 手机正在打电话时拒绝新的通话（notifyCalling 返回 false，服务让通话模块以 externalError 结束）。
 */
public class CallNotifier {
    private static CallNotifier instance;

    public static synchronized CallNotifier getInstance() {
        if (instance == null) {
            instance = new CallNotifier();
        }
        return instance;
    }

    public boolean notifyCalling(Context context, CallInfo info) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_CALL) {
            return false;
        }
        if (ActivityStack.getInstance().isInBackground()) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, NotificationHelper.CALL_NOTIFICATION_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(context.getString(info.isVideoType() ? R.string.video_invitation : R.string.voice_invitation))
                    .setContentText(context.getString(R.string.your_has_call_session))
                    .setSmallIcon(R.drawable.logo)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setChannelId(NotificationHelper.getInstance(context).getChannel(1).getId());
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NotificationHelper.CALL_NOTIFICATION_ID, builder.build());
        }
        return true;
    }

    public void notifyBusy(Context context, CallInfo info) {
        NotificationHelper.getInstance(context).cancelCallNotification();
    }

    public void notifyCallEnded(Context context, CallInfo info) {
        NotificationHelper.getInstance(context).cancelCallNotification();
    }

    public void notifyRejected(Context context, CallInfo info) {
        NotificationHelper.getInstance(context).cancelCallNotification();
    }
}

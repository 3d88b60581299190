package app.common;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import log.Logger2;
import app.util.NotificationBadger;
import com.example.app.SyimApp;
import com.example.mvp.view.activity.impl.MainActivity;
import com.example.receive.UpdateDownloadBroadcastReceiver;
import com.ljs.sxt.R;

public class NotificationHelper {
    private static final String TAG = "k";
    /** 通话通知（CallNotifier 发出） */
    public static final int CALL_NOTIFICATION_ID = 3;
    private static NotificationHelper instance;
    private final Uri soundUri;
    private Context context;
    private long lastNotifyTime;
    private NotificationManager notificationManager;
    private int badgeCount;
    private NotificationChannel newMsgChannel;
    private NotificationChannel voipChannel;
    private NotificationChannel otherChannel;

    private NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        this.soundUri = Uri.parse("android.resource://" + this.context.getPackageName() + "/2131755015");
        Uri.parse("android.resource://" + this.context.getPackageName() + "/2131755017");
        notificationManager = (NotificationManager) context.getSystemService("notification");
        if (isChannelSupported()) {
            setupLegacyChannels();
            createChannels();
        }

    }

    private Notification buildMessageNotification(boolean hasPush, boolean needSound, boolean needVibrate) {
        Notification.Builder builder = (new Notification.Builder(this.context)).setContentTitle(context.getString(R.string.app_name)).setContentText(hasPush ? SyimApp.getAppInstance().getString(R.string.your_has_new_message_with_push) : SyimApp.getAppInstance().getString(R.string.your_has_new_message)).setContentText(SyimApp.getAppInstance().getString(R.string.your_has_new_message)).setSmallIcon(R.drawable.logo).setWhen(System.currentTimeMillis());
        if (hasPush) {
            builder.setLargeIcon(BitmapFactory.decodeResource(SyimApp.getAppInstance().getResources(), R.drawable.logo));
        }

        if (needSound) {
            builder.setSound(this.soundUri);
        } else {
            builder.setSound((Uri) null);
        }

        if (needVibrate) {
            builder.setVibrate(new long[]{200L, 100L});
        } else {
            builder.setVibrate(new long[]{0L});
        }

        Intent notificationIntent = new Intent(SyimApp.getAppInstance(), MainActivity.class);
        notificationIntent.putExtra("selectionPage", 0);
        PendingIntent contentIntent = PendingIntent.getActivity(SyimApp.getAppInstance(), 1, notificationIntent, 134217728);
        builder.setContentIntent(contentIntent);
        if (isChannelSupported()) {
            builder.setChannelId(newMsgChannel.getId());
        }
        return builder.build();
    }

    private Notification buildProgressNotification(String s, int state, int progress) {
        Notification.Builder builder = new Notification.Builder(SyimApp.getAppInstance());
        builder.setSmallIcon(R.drawable.logo);
        builder.setLargeIcon(BitmapFactory.decodeResource(SyimApp.getAppInstance().getResources(), R.drawable.logo));
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setContentTitle(s + "..." + progress + "%");
        builder.setProgress(100, progress, false);
        builder.setOngoing(true);
        builder.setShowWhen(false);
        Intent intent = new Intent(UpdateDownloadBroadcastReceiver.downloadAction);
        intent.putExtra("downloadStatus", state);
        PendingIntent contentIntent = PendingIntent.getBroadcast(SyimApp.getAppInstance(), state, intent, 134217728);
        builder.setContentIntent(contentIntent);
        if (isChannelSupported()) {
            builder.setChannelId(otherChannel.getId());
        }

        return builder.build();
    }

    @TargetApi(26)
    private void setupLegacyChannels() {
    }

    @TargetApi(26)
    private void createChannels() {
        String channelId = context.getPackageName() + ".newMsg";
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(channelId, context.getString(R.string.notification_channel_new_msg), 4);
            channel.setSound(this.soundUri, (AudioAttributes) null);
            notificationManager.createNotificationChannel(channel);
        }

        newMsgChannel = channel;
        channelId = context.getPackageName() + ".voip";
        channel = notificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(channelId, context.getString(R.string.notification_channel_voip), 4);
            channel.setLockscreenVisibility(1);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        voipChannel = channel;
        channelId = context.getPackageName() + ".other";
        channel = notificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(channelId, context.getString(R.string.notification_channel_other), 2);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound((Uri) null, (AudioAttributes) null);
            notificationManager.createNotificationChannel(channel);
        }

        otherChannel = channel;
    }

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized(NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private boolean isChannelSupported() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public Notification buildRunningNotification() {
        Notification notification = (new Notification.Builder(this.context)).setContentTitle(context.getString(R.string.app_name)).setTicker(SyimApp.getAppInstance().getString(R.string.running)).setContentText(SyimApp.getAppInstance().getString(R.string.app_name) + SyimApp.getAppInstance().getString(R.string.running)).setSmallIcon(R.drawable.logo).setWhen(System.currentTimeMillis()).setDefaults(8).setVibrate(new long[]{0}).setSound((Uri)null).build();
        return notification;
    }

    public void showMessageNotification() {
        notificationManager.cancel(2);
        Notification notification = buildMessageNotification(false, true, false);
        notificationManager.notify(2, notification);
    }

    public void clearAllNotifications() {
        NotificationBadger.clearNotifications();
        resetBadgeCount();
    }

    public void cancelCallNotification() {
        notificationManager.cancel(CALL_NOTIFICATION_ID);
    }

    public NotificationChannel getChannel(int type) {
        switch(type) {
            case 0:
                return this.newMsgChannel;
            case 1:
                return this.voipChannel;
            default:
                return this.otherChannel;
        }
    }

    public synchronized void notifyNewMessage(int unReadChats, boolean hasPush, boolean needSound, boolean needVibrate) {
        Logger2.debug(TAG, "发送消息通知");
        if (hasPush) {
            ++badgeCount;
        }

        int count = unReadChats + badgeCount;
        notificationManager.cancel(2);
        Notification notification = this.buildMessageNotification(hasPush, needSound, needVibrate);
        NotificationBadger.updateBadge(notification, count);
        notificationManager.notify(2, notification);
    }

    public void resetBadgeCount() {
        badgeCount = 0;
    }

    public void showProgressNotification(String msg, int state, int progress) {
        Notification notification = buildProgressNotification(msg, state, progress);
        notificationManager.notify(1, notification);
    }

    public boolean canNotify() {
        long now = System.currentTimeMillis();
        if (now - lastNotifyTime < 500L) {
            return false;
        } else {
            lastNotifyTime = now;
            return true;
        }
    }
}

/*
 * Builds and posts the app's notifications through one lazily created instance that holds the
 * application context, the NotificationManager and, from Android O on, four channels that the
 * constructor looks up or creates. notifyNewMessage resolves the sender's contact or room, adds
 * pushed messages to the badge count and posts the message notification. Each kind of notification
 * has its own ID: 2 for messages, 1 for download progress and 3 for calls. Below Android O the
 * channel fields stay null, so every builder sets a channel ID only behind isChannelSupported.
 * canNotify is a separate 500 ms throttle that callers can consult.
 */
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
import android.os.Parcelable;

import log.Logger2;
import app.util.NotificationBadger;
import com.example.app.SyimApp;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.bean.Utils.RoomUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.mvp.view.activity.impl.MainActivity;
import com.example.receive.UpdateDownloadBroadcastReceiver;
import com.ljs.sxt.R;

public class NotificationHelper {
    private static final String TAG = "k";
    /** 通话通知（CallNotifier 发出） */
    public static final int CALL_NOTIFICATION_ID = 3;
    /**
     * Created once by getInstance; every caller shares its badge count, throttle time and
     * channels.
     */
    private static NotificationHelper instance;
    private final Uri soundUri;
    private Context context;
    /**
     * Time in milliseconds of the last call that canNotify let through; it is 0 until then, so the
     * first call always passes.
     */
    private long lastNotifyTime;
    private NotificationManager notificationManager;
    /**
     * Counts the pushed messages in a row since the last non-push notification or reset, and is
     * added to the unread chat count for the badge.
     */
    private int badgeCount;
    private NotificationChannel newMsgChannel;
    /** New messages while the app's sound is switched off (NewMessageNotifyActivity): a channel sounds or not by itself from Android O on. */
    private NotificationChannel quietMsgChannel;
    private NotificationChannel voipChannel;
    private NotificationChannel otherChannel;

    private NotificationHelper(Context context) {
        // Only the application context is kept, so the long-lived instance does not hold on to an
        // activity that was passed in.
        this.context = context.getApplicationContext();
        // The custom message sound, used by the builder below Android O and by the newMsg channel
        // from O on.
        this.soundUri = Uri.parse("android.resource://" + this.context.getPackageName() + "/2131755015");
        Uri.parse("android.resource://" + this.context.getPackageName() + "/2131755017");
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channels must exist before any builder asks for their IDs; below Android O the
        // channel fields stay null and are never read.
        if (isChannelSupported()) {
            setupLegacyChannels();
            createChannels();
        }

    }

    /**
     * The new-message notification: it names the sender, carries the unread count for the launcher
     * badge, and a tap opens MainActivity on the sessions page with the sender's session (Roster or
     * Room under the keys ChatActivity reads), which MainActivity opens.
     */
    private Notification buildMessageNotification(String sender, Parcelable session, boolean adminInfo, int count,
                                                  boolean hasPush, boolean needSound, boolean needVibrate) {
        String text;
        // With no sender, as from showMessageNotification, the generic text is used; hasPush picks
        // the push variant in either branch.
        if (sender == null) {
            text = context.getString(hasPush ? R.string.your_has_new_message_with_push : R.string.your_has_new_message);
        } else {
            text = context.getString(hasPush ? R.string.new_message_from_with_push : R.string.new_message_from, sender);
        }
        Notification.Builder builder = (new Notification.Builder(this.context)).setContentTitle(context.getString(R.string.app_name))
                .setContentText(text).setSmallIcon(R.drawable.logo).setWhen(System.currentTimeMillis()).setNumber(count).setAutoCancel(true);
        if (hasPush) {
            builder.setLargeIcon(BitmapFactory.decodeResource(SyimApp.getAppInstance().getResources(), R.drawable.logo));
        }

        if (needSound) {
            builder.setSound(this.soundUri);
        } else {
            builder.setSound((Uri) null);
        }

        if (needVibrate) {
            // The pattern alternates off and on times in milliseconds: wait 200, vibrate 100,
            // once. {0} gives no vibration.
            builder.setVibrate(new long[]{200L, 100L});
        } else {
            builder.setVibrate(new long[]{0L});
        }

        Intent notificationIntent = new Intent(SyimApp.getAppInstance(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and hands it this
        // intent, instead of stacking a new copy.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("selectionPage", 0);
        // A null session (no jid, or a contact or room that is not stored) adds no session extras,
        // so a tap only opens the sessions page.
        if (session instanceof Room) {
            notificationIntent.putExtra("sessionRoom", session);
            notificationIntent.putExtra("adminInfo", adminInfo);
        } else if (session instanceof Roster) {
            notificationIntent.putExtra("sessionRoster", session);
            notificationIntent.putExtra("adminInfo", adminInfo);
        }
        // Request code 1 is fixed and used with UPDATE_CURRENT, so every message notification
        // reuses one PendingIntent whose extras are replaced; a tap therefore opens the latest
        // sender's session.
        PendingIntent contentIntent = PendingIntent.getActivity(SyimApp.getAppInstance(), 1, notificationIntent, pendingIntentFlags());
        builder.setContentIntent(contentIntent);
        if (isChannelSupported()) {
            // needSound picks the sounding newMsg channel; otherwise the silent channel is used.
            builder.setChannelId((needSound ? newMsgChannel : quietMsgChannel).getId());
        }
        return builder.build();
    }

    /** UPDATE_CURRENT, immutable where Android asks for the mutability to be stated (from 23; required from 31). */
    private static int pendingIntentFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /**
     * An ongoing, non-cancelable progress bar for the update download. Its title is the state text
     * plus the percent, so text "msg" with 42 gives "msg...42%".
     */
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
        // A tap broadcasts the download action with the state, so UpdateDownloadBroadcastReceiver
        // gets the state this notification shows.
        Intent intent = new Intent(UpdateDownloadBroadcastReceiver.downloadAction);
        intent.putExtra("downloadStatus", state);
        // The state doubles as the request code, so each state gets its own PendingIntent and
        // UPDATE_CURRENT never overwrites another state's extra.
        PendingIntent contentIntent = PendingIntent.getBroadcast(SyimApp.getAppInstance(), state, intent, pendingIntentFlags());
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
        // Channel IDs come from the package name. An existing channel is reused as found, because
        // once created its sound and importance are kept by the system and the user's settings.
        String channelId = context.getPackageName() + ".newMsg";
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            // High importance (4), sounding with the custom message sound.
            channel = new NotificationChannel(channelId, context.getString(R.string.notification_channel_new_msg), 4);
            channel.setSound(this.soundUri, (AudioAttributes) null);
            notificationManager.createNotificationChannel(channel);
        }

        newMsgChannel = channel;
        channelId = context.getPackageName() + ".newMsgQuiet";
        channel = notificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(channelId, context.getString(R.string.notification_channel_new_msg_quiet), 4);
            // Same high importance as newMsg, but with no sound, for messages that arrive while
            // the app's sound is off.
            channel.setSound((Uri) null, (AudioAttributes) null);
            notificationManager.createNotificationChannel(channel);
        }

        quietMsgChannel = channel;
        channelId = context.getPackageName() + ".voip";
        channel = notificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(channelId, context.getString(R.string.notification_channel_voip), 4);
            // Lockscreen visibility 1 is VISIBILITY_PUBLIC, so call notifications show their full
            // content on the lock screen.
            channel.setLockscreenVisibility(1);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        voipChannel = channel;
        channelId = context.getPackageName() + ".other";
        channel = notificationManager.getNotificationChannel(channelId);
        if (channel == null) {
            // Low importance (2) with lights, vibration and sound off, for the running service and
            // the download progress.
            channel = new NotificationChannel(channelId, context.getString(R.string.notification_channel_other), 2);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound((Uri) null, (AudioAttributes) null);
            notificationManager.createNotificationChannel(channel);
        }

        otherChannel = channel;
    }

    /**
     * Creation is double-checked under the class lock; only the first caller's context is used,
     * for its application context, and later contexts are ignored.
     */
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

    /**
     * The chat service's foreground notification; from Android O on it goes to the quiet "other"
     * channel (startForeground refuses a notification without a valid channel).
     */
    public Notification buildRunningNotification() {
        // Silent by itself below O, with no vibration and a null sound; from O on, the settings of
        // the other channel apply.
        Notification.Builder builder = (new Notification.Builder(this.context)).setContentTitle(context.getString(R.string.app_name)).setTicker(SyimApp.getAppInstance().getString(R.string.running)).setContentText(SyimApp.getAppInstance().getString(R.string.app_name) + SyimApp.getAppInstance().getString(R.string.running)).setSmallIcon(R.drawable.logo).setWhen(System.currentTimeMillis()).setDefaults(8).setVibrate(new long[]{0}).setSound((Uri)null);
        if (isChannelSupported()) {
            builder.setChannelId(otherChannel.getId());
        }
        return builder.build();
    }

    /**
     * Posts a generic new-message notification with sound and no sender, session or count.
     * Cancelling ID 2 first replaces any earlier message notification with a new one.
     */
    public void showMessageNotification() {
        notificationManager.cancel(2);
        Notification notification = buildMessageNotification(null, null, false, 0, false, true, false);
        notificationManager.notify(2, notification);
    }

    /**
     * Clears through NotificationBadger and starts the pushed-message count again at 0.
     */
    public void clearAllNotifications() {
        NotificationBadger.clearNotifications();
        resetBadgeCount();
    }

    public void cancelCallNotification() {
        notificationManager.cancel(CALL_NOTIFICATION_ID);
    }

    /**
     * 0 gives the new-message channel, 1 the VoIP channel and any other type the low-importance
     * channel; all three are null below Android O.
     */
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

    /**
     * Posts the new-message notification for a message from jid (a contact, or a room when isGroup)
     * on the server's port; the badge shows the unread chats plus the messages pushed since one was fetched.
     */
    public synchronized void notifyNewMessage(String jid, int port, boolean isGroup, int unReadChats, boolean hasPush,
                                              boolean needSound, boolean needVibrate) {
        Logger2.debug(TAG, "发送消息通知");
        // A push extends the run and anything else restarts it. After two pushes badgeCount is 2,
        // so 3 unread chats give a count of 5; the next non-push call gives 3.
        badgeCount = hasPush ? badgeCount + 1 : 0;

        int count = unReadChats + badgeCount;
        String sender = null;
        Parcelable session = null;
        boolean adminInfo = false;
        // For a group, the room's show name is used, or without a stored room the part of jid
        // before '@', so "team@conf" gives "team".
        if (jid != null && isGroup) {
            Room room = RoomUtil.getRoom(jid, port);
            session = room;
            adminInfo = room != null && room.isAdmin();
            sender = room != null ? room.getShowName() : jid.split("@")[0];
        } else if (jid != null) {
            Roster roster = RosterUtil.getRoster(jid, port);
            session = roster;
            adminInfo = roster != null && roster.isOwnerAdmin();
            sender = roster != null ? roster.getShowName() : RosterUtil.getShowNameByJid(jid);
        }
        // ID 2 is shared with showMessageNotification, so only one message notification is shown
        // at a time.
        notificationManager.cancel(2);
        Notification notification = this.buildMessageNotification(sender, session, adminInfo, count, hasPush, needSound, needVibrate);
        // The badge is set on the built notification before it is posted.
        NotificationBadger.updateBadge(notification, count);
        notificationManager.notify(2, notification);
    }

    public void resetBadgeCount() {
        badgeCount = 0;
    }

    /**
     * Every progress update reuses ID 1 and replaces the previous bar.
     */
    public void showProgressNotification(String msg, int state, int progress) {
        Notification notification = buildProgressNotification(msg, state, progress);
        notificationManager.notify(1, notification);
    }

    /**
     * Lets at most one call through per 500 ms. Calls at 0, 300 and 600 ms give true, false and
     * true, because a refused call does not move lastNotifyTime.
     */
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

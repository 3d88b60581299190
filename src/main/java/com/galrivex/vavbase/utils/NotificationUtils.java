/*
 * Builds and posts two ongoing call notifications: a full-screen call alert and a quieter session
 * notification. Each show method first picks a channel on Android O and later, then builds the
 * notification. It stores the CallInfo in the static VavManagerAbs.NOTIFICATION_CALL_INFO_BEAN and
 * posts under its own id. The clear methods cancel by id and null that same shared field. Context,
 * click intents and call state all come from the VavManagerAbs given to the constructor.
 */
package com.galrivex.vavbase.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import com.galrivex.vavbase.R;
import com.galrivex.vavbase.VAVManager;
import com.galrivex.vavbase.VavManagerAbs;
import com.galrivex.vavbase.bean.CallInfo;

public class NotificationUtils {

    private static final String DEF_CHANNEL_ID = "com.galrivex.vav.voip";
    private static final String DEF_CHANNEL_NAME = "音视频通知";
    /**
     * Each kind is posted and cancelled under its own id, so the two call notifications can be
     * shown and removed independently.
     */
    public static final int SERVICE_RUNNING_NOTIFICATION = 0x10;
    private static final int VIOCE_CALLING_NOTIFICATION = 0x11;
    private final static int VIOCE_SESSION_NOTIFICATION = 0x12;

    private NotificationManager manager;
    private VavManagerAbs abs;

    public NotificationUtils(VavManagerAbs abs) {
        this.abs = abs;
        manager = (NotificationManager) abs.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The PendingIntent becomes the full-screen intent, which the system may launch directly
     * instead of waiting for a tap. Request code 1 with FLAG_UPDATE_CURRENT reuses a matching
     * existing PendingIntent but gives it this intent's extras, so the newest CallInfo wins.
     */
    private Notification buildFullScreenNotification(@Nullable String channelId, CallInfo callInfo, int smallIcon) {
        PendingIntent pIntent = PendingIntent.getBroadcast(abs.getContext(), 1, abs.getNotificationClickedIntent(callInfo), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder noBuilder;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            noBuilder = new Notification.Builder(abs.getContext(), channelId);
        } else {
            noBuilder = new Notification.Builder(abs.getContext());
        }
        int desc = R.string.voice_invitation;

        if (callInfo.isVideoType()) {
            desc = R.string.video_invitation;
        }

        // Title is the room name for a room call; otherwise it is the single responder's name when
        // isCalling() is true, else the sponsor's name.
        noBuilder.setContentTitle(callInfo.isRoom() ?
                callInfo.getRoomName() :
                (callInfo.isCalling() ? callInfo.getSingleResponder().getShowName() : callInfo.getSponsor().getShowName())
        )
                .setTicker(abs.getContext().getString(R.string.app_name))
                .setContentText(abs.getContext().getString(desc))
                .setSmallIcon(smallIcon)
                .setFullScreenIntent(pIntent, true)
                .setOngoing(true)
                .setAutoCancel(false);

        return noBuilder.build();
    }

    private Notification buildVoiceNotification(@Nullable String channelId, CallInfo callInfo, int smallIcon) {
        PendingIntent pIntent = PendingIntent.getBroadcast(abs.getContext(), 1, abs.getNotificationClickedIntent(callInfo), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder noBuilder;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            noBuilder = new Notification.Builder(abs.getContext(), channelId);
        } else {
            noBuilder = new Notification.Builder(abs.getContext());
        }
        int desc;
        // abs.getState() picks the text: 4 gives the calling strings, 5 the invitation strings and
        // any other value the click-to-continue strings, each in a voice or video form; a video
        // call in state 5 shows video_invitation.
        if (abs.getState() == 4) {
            desc = callInfo.isVideoType() ? R.string.video_calling : R.string.voice_calling;
        } else if (abs.getState() == 5) {
            desc = callInfo.isVideoType() ? R.string.video_invitation : R.string.voice_invitation;
        } else {
            desc = callInfo.isVideoType() ? R.string.video_click_to_be_continue : R.string.voice_click_to_be_continue;
        }
        String content = abs.getContext().getString(desc);
        noBuilder.setContentTitle(callInfo.isRoom() ?
                callInfo.getRoomName() :
                (callInfo.isCalling() ? callInfo.getSingleResponder().getShowName() : callInfo.getSponsor().getShowName())
        )
                .setTicker(abs.getContext().getString(R.string.your_has_call_session))
                .setContentText(content)
                .setSmallIcon(smallIcon)
                .setContentIntent(pIntent)
                .setOngoing(true)
                .setSound(null)
                .setVibrate(null)
                .setAutoCancel(false);
        return noBuilder.build();
    }

    /**
     * Runs before switching to a provider's channel, so only one channel is left registered; below
     * Android O there are no channels to delete.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void clearNotificationChannel() {
        if (!isAndroidO()) {
            return;
        }
        NotificationChannel defChannel = manager.getNotificationChannel(DEF_CHANNEL_ID);
        if (defChannel != null) {
            manager.deleteNotificationChannel(DEF_CHANNEL_ID);
        }
    }

    /**
     * Reuses the default channel if it exists, otherwise creates it once with high importance and
     * no sound; callers check isAndroidO first.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel createNotificationChannel() {
        NotificationChannel defChannel = manager.getNotificationChannel(DEF_CHANNEL_ID);
        if (defChannel == null) {
            defChannel = new NotificationChannel(DEF_CHANNEL_ID, DEF_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            defChannel.setSound(null, null);
            manager.createNotificationChannel(defChannel);

        }
        return defChannel;
    }

    private boolean isAndroidO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Cancels only the full-screen notification but clears the shared static CallInfo, even if a
     * session notification is still showing.
     */
    public void clearInCallNotification() {
        manager.cancel(VIOCE_CALLING_NOTIFICATION);
        VavManagerAbs.NOTIFICATION_CALL_INFO_BEAN = null;
    }

    public void clearVoiceNotification() {
        manager.cancel(VIOCE_SESSION_NOTIFICATION);
        VavManagerAbs.NOTIFICATION_CALL_INFO_BEAN = null;
    }

    /**
     * With no provider, the library's own channel is created or reused; with a provider, that
     * channel is deleted and the provider's in-call channel is used instead. Below Android O,
     * channelId stays null and the builder takes no channel.
     */
    public void showInCallNotification(VAVManager.AppStateProvider provider, CallInfo callInfo, String logo) {
        String channelId = null;
        if (isAndroidO()) {
            NotificationChannel defChannel;
            if (provider == null) {
                defChannel = createNotificationChannel();
            } else {
                clearNotificationChannel();
                defChannel = provider.getInCallChannel();
            }
            channelId = defChannel.getId();
        }
        Notification noken = buildFullScreenNotification(channelId, callInfo, R.drawable.voice_float_logo);
        VavManagerAbs.NOTIFICATION_CALL_INFO_BEAN = callInfo;
        manager.notify(VIOCE_CALLING_NOTIFICATION, noken);
    }

    /**
     * Uses the provider's default channel and the session id, so a repost replaces the earlier
     * session notification instead of adding one.
     */
    public void showVoiceNotification(VAVManager.AppStateProvider provider, CallInfo callInfo) {
        String channelId = null;
        if (isAndroidO()) {
            NotificationChannel defChannel;
            if (provider == null) {
                defChannel = createNotificationChannel();
            } else {
                clearNotificationChannel();
                defChannel = provider.getDefChannel();
            }
            channelId = defChannel.getId();
        }
        Notification noken = buildVoiceNotification(channelId, callInfo, R.drawable.voice_float_logo);
        VavManagerAbs.NOTIFICATION_CALL_INFO_BEAN = callInfo;
        manager.notify(VIOCE_SESSION_NOTIFICATION, noken);
    }
}

/*
 * Drives the new-message sound switch end to end. Two accounts are logged in and befriended, and
 * the alert screen opens the notify screen through its row. The peer then sends a message while
 * the switch is on, another after it is turned off, and a third after both screens are stopped.
 * Sound is observed through the shadow of BaseService's private soundPool, read by reflection.
 * says waits until each message is stored locally, so every check runs after the message has
 * arrived.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.widget.Switch;

import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.UserUtil;
import com.example.service.BaseService;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import app.common.MessageRemindManager;

/**
 * The new-message sound switch (settings tab, "new message" row, then its "new message notification" row): a
 * contact's message sounds while it is on and not once it is off, in the app or from the background.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMessageNotifyActivityTest {

    /**
     * Pauses through TestAccounts.await with a supplier that always returns null and a limit of 1,
     * then clicks the row. It returns the Intent that click started, from which the caller builds
     * the next screen.
     */
    private static Intent opened(Activity from, int row) throws Exception {
        TestAccounts.await(() -> null, 1);
        from.findViewById(row).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void switchingSoundOffStopsTheNewMessageSound() throws Exception {
        UserUtil.deleteAllUsers();
        SxtService service = AndroidHost.provideService(SxtService.class);
        User peer = TestAccounts.newUser("peer");
        SxtService peerService = TestAccounts.loggedIn(peer);
        User me = TestAccounts.newUser("me");
        TestAccounts.loggedIn(service, me);
        TestAccounts.befriend(service, me, peerService, peer);
        UserUtil.saveUserInfoToDB(me);
        // soundPool is private to BaseService, so reflection reads the instance the service plays
        // through. Its shadow records every resource played.
        Field field = BaseService.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool speaker = shadowOf((SoundPool) field.get(service));

        // The notify screen is built from the intent the alert screen's row produces, not from a
        // hand-made intent.
        ActivityController<MessageAlertActivity> alert = Robolectric.buildActivity(MessageAlertActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageAlertActivity.class)).setup();
        ActivityController<NewMessageNotifyActivity> notify = Robolectric.buildActivity(NewMessageNotifyActivity.class,
                opened(alert.get(), R.id.rlNewMessageNotify)).setup();
        Switch sound = notify.get().findViewById(R.id.soundSwitch);
        assertTrue(sound.isChecked());
        Thread.sleep(600); // alerts closer than 500 ms apart are merged
        says(peerService, peer, me, "with sound");
        // Waits until R.raw.msg has been played; the supplier returns the shadow once that is
        // true.
        assertNotNull("a message sounds", TestAccounts.await(() -> speaker.wasResourcePlayed(R.raw.msg) ? speaker : null));

        // Clears the record so the next check sees only plays made after the switch is turned off.
        speaker.clearPlayed();
        sound.performClick();
        // One click turns the switch off, and the shared MessageRemindManager reports sound
        // disabled before any further message is sent.
        assertFalse(MessageRemindManager.getInstance().isSoundEnabled());
        Thread.sleep(600); // alerts closer than 500 ms apart are merged
        says(peerService, peer, me, "without sound");
        // No event marks a sound that was not played, so the test waits out await's limit with a
        // supplier that is always null, then checks.
        TestAccounts.await(() -> null, 1);
        assertFalse("no sound once switched off", speaker.wasResourcePlayed(R.raw.msg));

        // in the background the notification goes to a channel without sound
        notify.pause().stop();
        alert.pause().stop();
        says(peerService, peer, me, "while away");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the notification with id 2 and reads its channel back from
        // NotificationManager. A null channel sound means the channel is silent.
        Notification notification = TestAccounts.await(() -> shadowOf(manager).getNotification(2));
        assertNotNull(notification);
        NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
        assertNull(channel.getSound());
        assertFalse(speaker.wasResourcePlayed(R.raw.msg));
    }

    /**
     * Sends text from one account, then waits until the last chat stored for the sender's jid
     * (with 5222 as the port argument) has exactly that text. A failed send or a message that
     * never arrives fails an assertion.
     */
    private static void says(SxtService from, User sender, User to, String text) throws Exception {
        assertTrue(from.sendTextMessage(to.getServerInfo().getServerId(), to.getJid(), text, false, null));
        assertNotNull(TestAccounts.await(() -> ChatUtil.getLastChat(sender.getJid(), 5222) != null
                && text.equals(ChatUtil.getLastChat(sender.getJid(), 5222).getContent()) ? text : null));
    }
}

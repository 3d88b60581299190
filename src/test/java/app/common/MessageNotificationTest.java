/*
 * Runs two real chat accounts through the service, one on this device and one as the peer, and
 * befriends them before each test. A message from the peer while no screen is open must post
 * notification id 2, whose text names the sender and whose number equals the unread count.
 * Replaying its content intent through MainActivity must forward to ChatActivity with the peer's
 * roster. Turning the remind switch on the contact's info screen must stop that notification.
 * Waiting relies on the await helper, which steps the paused main looper and sleeps between
 * probes.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;

import com.example.bean.Roster;
import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.view.activity.impl.ChatActivity;
import com.example.mvp.view.activity.impl.MainActivity;
import com.example.mvp.view.activity.impl.RosterInfoActivity;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.xmpp.error.ErrorCodes;

/**
 * A contact's message while no screen is open: the chat service posts the new-message notification
 * (sender, badge count) and a tap opens MainActivity on that conversation; a contact muted on its
 * info screen posts none.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationTest {
    private SxtService service;
    private SxtService peerService;
    private User me;
    private User peer;

    /**
     * The nanoTime suffix gives each run a new account name, so registration cannot clash with
     * accounts left from earlier runs.
     */
    private static User newUser(String prefix) {
        ServerInfo info = new ServerInfo("localhost", 5222, 7777, 9090);
        info.setKey("sxt-local-1,test");
        return new User(prefix + System.nanoTime(), "secret", info);
    }

    /**
     * Registration and then login must each return the success code, or the test stops here.
     */
    private static void registerAndLogIn(SxtService chatService, User user) {
        int success = ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS);
        assertEquals(success, chatService.register(user, false, null).getCode());
        assertEquals(success, chatService.login(user).getCode());
    }

    /**
     * Calls the probe up to 100 times, advancing the looper 100 ms and sleeping 50 ms between
     * tries, and returns the first non-null value. After the last try it returns null, so callers
     * wrap it in assertNotNull.
     */
    static <T> T await(Callable<T> probe) throws Exception {
        for (int i = 0; i < 100; i++) {
            T value = probe.call();
            if (value != null) {
                return value;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return null;
    }

    private static Notification messageNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2 is the new-message notification, and the shadow returns null when nothing with that
        // id has been posted.
        return shadowOf(manager).getNotification(2);
    }

    /** Two friends on the stand-in; this device's account is stored, as after a login. */
    @Before
    public void friends() throws Exception {
        // Clearing the stored users first keeps accounts from an earlier test out of this one.
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
        peer = newUser("peer");
        // A separately built service gives the peer its own connection, apart from the one
        // AndroidHost hands to this device.
        peerService = Robolectric.buildService(SxtService.class).create().get();
        registerAndLogIn(peerService, peer);
        me = newUser("me");
        registerAndLogIn(service, me);
        String serverId = me.getServerInfo().getServerId();
        // the peer accepts once the request has reached it (an earlier approval is kept as a pre-approval)
        com.shsy.syimpro.service.TestAccounts.befriend(service, me, peerService, peer);
        // Storing the account makes the device look logged in to the screens built later.
        UserUtil.saveUserInfoToDB(me);
    }

    private void peerSays(final String text) throws Exception {
        // The send must be accepted, and the wait ends only when this device's store shows that
        // text as the last chat from the peer on port 5222.
        assertTrue(peerService.sendTextMessage(me.getServerInfo().getServerId(), me.getJid(), text, false, null));
        assertNotNull(await(new Callable<Object>() {
            @Override
            public Object call() {
                // Returning null tells await to keep polling.
                return ChatUtil.getLastChat(peer.getJid(), 5222) != null
                        && text.equals(ChatUtil.getLastChat(peer.getJid(), 5222).getContent()) ? text : null;
            }
        }));
    }

    @Test
    public void backgroundMessageNotifiesWithSenderAndBadgeAndTapOpensTheChat() throws Exception {
        peerSays("hello while away");
        Notification notification = await(new Callable<Notification>() {
            @Override
            public Notification call() {
                return messageNotification();
            }
        });
        assertNotNull("the new-message notification is posted", notification);
        String sender = RosterUtil.getRoster(peer.getJid(), 5222).getShowName();
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(sender));
        // The badge must match the stored unread count, and the next line rules out a count of
        // zero.
        assertEquals(ChatUtil.getUnReadMessageCount(), notification.number);
        assertTrue(notification.number >= 1);

        // the tap: Android starts what the notification's PendingIntent holds
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Building MainActivity with the saved intent plays the tap, and setup() runs it through
        // create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // MainActivity must forward straight to ChatActivity, and the sessionRoster extra carries
        // the peer's roster.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        Roster session = next.getParcelableExtra("sessionRoster");
        assertEquals(peer.getJid(), session.getJid());
    }

    @Test
    public void mutedContactPostsNoNotification() throws Exception {
        final Roster roster = RosterUtil.getRoster(peer.getJid(), 5222);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RosterInfoActivity.class).putExtra("rosterInfo", roster);
        ActivityController<RosterInfoActivity> info = Robolectric.buildActivity(RosterInfoActivity.class, open).setup();
        // One second of looper time lets the info screen finish loading before the switch is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((Switch) info.get().findViewById(R.id.switchRemind)).performClick();
        assertNotNull("the contact is muted", await(new Callable<Object>() {
            @Override
            public Object call() {
                // After the click the contact must read as muted, which this check treats as
                // isRosterReminded returning true.
                return MessageRemindManager.getInstance().isRosterReminded(roster.getJidAndPort()) ? roster : null;
            }
        }));
        // The screen is torn down before the message, so no screen is open when it arrives.
        info.pause().stop().destroy();

        peerSays("quiet please");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time, no notification may exist under id 2.
        assertNull(messageNotification());
    }
}

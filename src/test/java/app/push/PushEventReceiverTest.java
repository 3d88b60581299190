package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Looper;

import com.example.app.SyimApp;
import com.example.bean.Chat;
import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.UserUtil;
import com.example.data.sp.AppPreferences;
import com.huawei.hms.PushCloud;
import com.huawei.hms.PushPlatform;
import com.huawei.pushmanage.PushManager;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.shsy.syimpro.service.SxtService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import app.util.VersionManager;
import app.xmpp.error.ErrorCodes;

/**
 * Push on a Huawei phone: at start the app registers with HMS Core (its stand-in issues a token), and a
 * message the server pushes while the chat service is not running reaches PushEventReceiver through the
 * manifest's HwReceiver: it notifies, starts the chat service, which logs in and fetches the messages (each
 * counted once on the badge).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushEventReceiverTest.HuaweiPhone.class)
public class PushEventReceiverTest {
    /** The app on a Huawei phone: the brand is the phone's before the app starts. */
    public static class HuaweiPhone extends SyimApp {
        @Override
        public void onCreate() {
            // The manufacturer is set before super.onCreate so that the app's start-up platform
            // check already sees HUAWEI; registeredWithHmsCore asserts PushPlatform.HUAWEI on that
            // basis.
            ShadowBuild.setManufacturer("HUAWEI");
            super.onCreate();
        }
    }

    private String token;

    /**
     * Polls until the probe returns non-null, or returns null after 100 tries. Each try advances
     * the main looper by 100 ms and sleeps 50 ms of real time, so it gives up after 10 s of looper
     * time and about 5 s of wall time.
     */
    static <T> T await(Callable<T> probe) throws Exception {
        for (int i = 0; i < 100; i++) {
            T value = probe.call();
            if (value != null) {
                return value;
            }
            // Both clocks have to move, because work posted to the main looper and work on
            // background threads each need their own.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return null;
    }

    private static User newUser(String prefix) {
        ServerInfo info = new ServerInfo("localhost", 5222, 7777, 9090);
        info.setKey("sxt-local-1,test");
        return new User(prefix + System.nanoTime(), "secret", info);
    }

    private static String pushFor(User to, User from) {
        return "{\"pushMessage\":{\"to\":\"" + to.getUserName() + "\",\"from\":\"" + from.getUserName()
                + "\",\"serverUrl\":\"localhost\",\"serverPort\":5222}}";
    }

    private static Notification messageNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null until the new-message notification has been posted under id 2.
        return shadowOf(manager).getNotification(2);
    }

    @Before
    public void registeredWithHmsCore() throws Exception {
        assertEquals(PushPlatform.HUAWEI, PushManager.getInstance().getPlatform());
        // The token arrives asynchronously after start-up, so it is awaited rather than read once.
        token = await(new Callable<String>() {
            @Override
            public String call() {
                return AppPreferences.getLastPushToken();
            }
        });
        assertNotNull("the token HMS Core issued is stored", token);
        assertEquals(token, PushManager.getInstance().getToken());
        VersionManager.getInstance(RuntimeEnvironment.getApplication()).setAgreed(true);
        // Clears stored accounts so that the only account on the device is the one storedAccount
        // saves; the "other" push relies on this.
        UserUtil.deleteAllUsers();
    }

    /**
     * An earlier run: the account registered and logged in, stored, the store signed in (the mall
     * login that background logins ask for, kept as loginMall keeps the store's answer); then the
     * process went away.
     */
    private static User storedAccount() throws Exception {
        ServiceController<SxtService> earlier = Robolectric.buildService(SxtService.class).create();
        User me = newUser("me");
        int success = ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS);
        assertEquals(success, earlier.get().register(me, false, null).getCode());
        assertEquals(success, earlier.get().login(me).getCode());
        UserUtil.saveUserInfoToDB(me);
        Mall.logIn(earlier.get(), Mall.newPhone()); // the mall login, with the code the stand-in sent
        // Disconnecting before destroy leaves the account offline, so the peer's messages wait on
        // the server and can reach this device only by push and the later login.
        earlier.get().getChatSession(me.getServerInfo().getServerId()).disconnectAll();
        earlier.destroy();
        return me;
    }

    /**
     * One test: PushManager and the push service's registration belong to the process, and this
     * class's first app is the one HMS Core registered.
     */
    @Test
    public void pushedMessageStartsTheChatServiceWhichLogsIn() throws Exception {
        // the peer logs in before this device's account is stored (two services share the database)
        final User peer = newUser("peer");
        SxtService peerService = Robolectric.buildService(SxtService.class).create().get();
        int success = ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS);
        assertEquals(success, peerService.register(peer, false, null).getCode());
        assertEquals(success, peerService.login(peer).getCode());
        final User me = storedAccount();
        // Two messages give the badge of 2 checked below, and the second one is the text the fetch
        // is awaited on.
        assertTrue(peerService.sendTextMessage(peer.getServerInfo().getServerId(), me.getJid(), "wake up", false, null));
        assertTrue(peerService.sendTextMessage(peer.getServerInfo().getServerId(), me.getJid(), "are you up", false, null));

        // a push for an account that is not on this device posts nothing; a token nobody holds reaches no one
        assertTrue(PushCloud.send(token, pushFor(newUser("other"), peer)));
        // Idles and sleeps before checking, so that "no notification" means nothing was posted
        // rather than nothing has been posted yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        assertNull(messageNotification());
        // send returns false when no device holds the token.
        assertFalse(PushCloud.send("unregistered-token", pushFor(me, peer)));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the service start each push asks for; the one below is what is checked
        }

        // the server pushes each message to this device's token
        assertTrue(PushCloud.send(token, pushFor(me, peer)));
        assertTrue(PushCloud.send(token, pushFor(me, peer)));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = await(new Callable<Notification>() {
            @Override
            public Notification call() {
                // Waits for number == 2, not just for a posted notification, because the first
                // push alone can post a notification with a lower number.
                return messageNotification() != null && messageNotification().number == 2 ? messageNotification() : null;
            }
        });
        assertNotNull("the pushes post the new-message notification, a badge of 2", notification);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("peer"));

        final SxtService started = (SxtService) AndroidHost.startRequestedService();
        assertNotNull("the push started the chat service", started);
        assertNotNull("the service logged in and fetched the messages", await(new Callable<Chat>() {
            @Override
            public Chat call() {
                Chat last = ChatUtil.getLastChat(peer.getJid(), 5222);
                return last != null && "are you up".equals(last.getContent()) ? last : null;
            }
        }));
        // After the fetch the unread count and the badge must both still be 2. If fetched messages
        // were counted on top of the pushes, the badge would read 4.
        assertNotNull("the fetched messages are counted once: a badge of 2", await(new Callable<Object>() {
            @Override
            public Object call() {
                return ChatUtil.getUnReadMessageCount() == 2 && messageNotification().number == 2 ? Boolean.TRUE : null;
            }
        }));
        assertTrue(started.getChatSession(me.getServerInfo().getServerId()).isLogined());
    }
}

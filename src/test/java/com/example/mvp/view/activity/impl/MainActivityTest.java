package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.view.fragment.impl.AddressBookFragment;
import com.example.mvp.view.fragment.impl.MainServerFragment;
import com.example.mvp.view.fragment.impl.PrivateCloudLoginFragment;
import com.example.mvp.view.fragment.impl.PrivateStoreFragment;
import com.example.mvp.view.fragment.impl.RecentSessionLoginFragment;
import com.example.mvp.view.fragment.impl.SettingFragment;
import com.example.mvp.view.fragment.impl.SubServerFragment;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** MainActivity as DispenseActivity opens it, with the chat service bound later as Android binds it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainActivityTest {
    private SxtService service;
    private User me;
    private User peer;
    private SxtService peerService;

    @Before
    public void startChatService() {
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
    }

    /** A peer and the stored account, friends, the peer having written to the account. */
    private void accountWithMessageFromPeer(String text) throws Exception {
        // two services share this process's database here: the peer logs in before the account is stored
        peer = TestAccounts.newUser("peer");
        peerService = TestAccounts.loggedIn(peer);
        me = TestAccounts.newUser("main");
        TestAccounts.loggedIn(service, me);
        TestAccounts.befriend(service, me, peerService, peer);
        if (text != null) {
            assertTrue(peerService.sendTextMessage(me.getServerInfo().getServerId(), me.getJid(), text, false, null));
            assertNotNull(TestAccounts.await(() -> ChatUtil.getLastChat(peer.getJid(), 5222)));
        }
        UserUtil.saveUserInfoToDB(me);
    }

    private static MainActivity open(int selectionPage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectionPage", selectionPage);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The shown view under root whose text contains the text. */
    static TextView shown(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView awaitShown(Activity screen, String text) throws Exception {
        return TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shown(screen.getWindow().getDecorView(), text);
        }, 20);
    }

    private static boolean visible(MainActivity main, Class<?> fragment) {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(fragment.getName());
        return tab != null && tab.isVisible();
    }

    /** A finger dragging the view from its right edge to its left one, in the window's coordinates. */
    private static void dragLeft(Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        float from = at[0] + view.getWidth() - 5;
        long down = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE,
                    from - step * view.getWidth() / 12f, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 176, MotionEvent.ACTION_UP,
                from - 10 * view.getWidth() / 12f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tabsShowOnceBoundWithReceivedMessageAndAccount() throws Exception {
        accountWithMessageFromPeer("hello main");
        MainActivity main = open(0);
        assertNotNull("the sessions tab lists the received message", awaitShown(main, "hello main"));

        int[] tabs = {R.id.rlAddressBook, R.id.rlSetting, R.id.rlStore, R.id.rlCloud, R.id.rlRecentlySession};
        Class<?>[] fragments = {AddressBookFragment.class, SettingFragment.class, PrivateStoreFragment.class,
                PrivateCloudLoginFragment.class, RecentSessionLoginFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(fragments[i].getSimpleName() + " shows", visible(main, fragments[i]));
            if (tabs[i] == R.id.rlSetting) {
                assertNotNull("the settings tab lists the account", awaitShown(main, me.getUserName()));
            }
        }
    }

    @Test
    public void selectionPageOpensItsTab() throws Exception {
        accountWithMessageFromPeer(null);
        MainActivity main = open(11);
        assertTrue(visible(main, AddressBookFragment.class));
        assertTrue(visible(main, MainServerFragment.class));
        assertNotNull("the contacts tab lists the roster from the server", awaitShown(main, peer.getUserName()));

        main = open(12);
        assertTrue(visible(main, AddressBookFragment.class));
        assertTrue(visible(main, SubServerFragment.class));
        assertFalse(visible(main, MainServerFragment.class));

        main = open(2);
        assertTrue(visible(main, SettingFragment.class));
        assertFalse(visible(main, RecentSessionLoginFragment.class));
    }

    @Test
    public void receivedMessageIsASessionThatOpensItsChatAndSwipesAway() throws Exception {
        accountWithMessageFromPeer("unread one");
        MainActivity main = open(0);
        TextView message = awaitShown(main, "unread one");
        assertNotNull(message);
        View row = (View) message.getParent().getParent();
        assertEquals("1", ((TextView) row.findViewById(R.id.tvMessageCount)).getText().toString());
        assertNotNull("the sessions tab carries the unread count", TestAccounts.await(() -> {
            TextView badge = main.findViewById(R.id.tvRecentlySessionUnread);
            return badge.isShown() && "1".equals(badge.getText().toString()) ? badge : null;
        }));

        row.performClick();
        ShadowActivity.IntentForResult chat = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChatActivity.class.getName(), chat.intent.getComponent().getClassName());
        Roster roster = chat.intent.getParcelableExtra("sessionRoster");
        assertEquals(peer.getJid(), roster.getJid());
        assertTrue(chat.intent.hasExtra("adminInfo"));

        View swipeRow = (View) row.getParent().getParent();
        dragLeft(main, swipeRow);
        View delete = shown(swipeRow, main.getString(R.string.delete));
        assertNotNull("the drag opens the delete button", delete);
        ((View) delete.getParent()).performClick();
        assertNotNull(TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shown(main.getWindow().getDecorView(), "unread one") == null ? Boolean.TRUE : null;
        }));
        assertNull(ChatUtil.getLastChat(peer.getJid(), 5222));
    }
}

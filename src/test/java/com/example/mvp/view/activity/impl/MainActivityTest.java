/*
 * Robolectric tests drive MainActivity through an intent carrying "selectionPage", and then
 * through real clicks, touches and drags, against accounts that TestAccounts logs in on chat
 * services sharing this process's database. Each test first builds its data with
 * accountWithMessageFromPeer and then opens the screen with open. It polls with awaitShown until
 * the main looper has produced the expected view, and it checks the screen each action starts with
 * next. The view helpers shown, tapRow, touchLetter and selectedRow are static and package-visible
 * so that MassMessageTest reuses them. The account must be stored only after every login and
 * message, because the screen reads it when it opens.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.bean.Audit;
import com.example.bean.Chat;
import com.example.bean.OfflineFileMessageContent;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.AuditUtil;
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

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import app.chat.xmpp.BaseXmppSession;
import okhttp3.subsection.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** MainActivity as DispenseActivity opens it, with the chat service bound later as Android binds it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainActivityTest {
    /**
     * The app's own chat service, provided fresh before each test; me, peer and peerService stay
     * null until accountWithMessageFromPeer fills them.
     */
    private SxtService service;
    private User me;
    private User peer;
    private SxtService peerService;

    @Before
    public void startChatService() {
        // Stored accounts are cleared before the service is provided, so no account from an
        // earlier test is listed or logged in.
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
    }

    /** A peer and the stored account, friends, the peer having written to the account. */
    private void accountWithMessageFromPeer(String text) throws Exception {
        accountWithMessageFromPeer(text, false);
    }

    private void accountWithMessageFromPeer(String text, boolean mainServer) throws Exception {
        // two services share this process's database here: the peer logs in before the account is stored
        peer = TestAccounts.newUser("peer");
        peerService = TestAccounts.loggedIn(peer);
        me = TestAccounts.newUser("main");
        // Only the contacts-quota, server-name and letter-bar tests pass true here; the others
        // leave the account off the main server.
        me.setIsMainServer(mainServer);
        TestAccounts.loggedIn(service, me);
        TestAccounts.befriend(service, me, peerService, peer);
        // A null text skips messaging entirely, for tests that need only the friendship.
        if (text != null) {
            assertTrue(peerService.sendTextMessage(me.getServerInfo().getServerId(), me.getJid(), text, false, null));
            // This polls until the message from the peer has been stored as the last chat, so the
            // screen opened afterwards finds it in the database rather than racing its delivery.
            assertNotNull(TestAccounts.await(() -> ChatUtil.getLastChat(peer.getJid(), 5222)));
        }
        UserUtil.saveUserInfoToDB(me);
    }

    private static MainActivity open(int selectionPage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectionPage", selectionPage);
        // setup() runs create, start, post-create, resume and makes the activity visible, so its
        // views are attached and can report isShown.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The shown view under root whose text contains the text. */
    static TextView shown(View root, String text) {
        // The search is depth first, and an unshown view prunes its whole subtree. It returns the
        // first TextView, in child order, whose text contains the text. An empty text therefore
        // matches the first shown TextView, which is how selectedRow reads a row.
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
            // Each poll lets 200 ms of main-looper time pass, so posted work and animations run,
            // before it searches from the window's root view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shown(screen.getWindow().getDecorView(), text);
        }, 20);
    }

    /** Taps the row of the list that shows the text (a header row or a contact) as a finger does. */
    static void tapRow(ListView list, String text) {
        // Only rows currently laid out as children are searched, so a row scrolled out of view is
        // reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = shown(row, text);
            // Containing the text is not enough: the label must equal it, so a row whose label
            // merely includes the text, such as a longer variant, is skipped.
            if (label != null && label.getText().toString().equals(text)) {
                // The adapter position counts header rows too; with the first visible position 3
                // and child index 2, the click goes to position 5.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** A finger on the letter of the letter bar, whose letters share its height from the top, then lifted. */
    static void touchLetter(View bar, String letter, String... letters) {
        TestAccounts.laidOut(bar);
        // The y is the centre of the letter's band; with letters A, B and P on a 300 px bar, B has
        // index 1, so y = 1.5 × 300 / 3 = 150.
        float y = (Arrays.asList(letters).indexOf(letter) + 0.5f) * bar.getHeight() / letters.length;
        long down = SystemClock.uptimeMillis();
        // Down and up fall at the same point, mid-width, 50 ms apart; the idle that follows runs
        // whatever the bar posts to select the section.
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the list's selected row: a section's title row shows its letter alone. */
    static String selectedRow(ListView list) {
        // With no selected row the result is null; otherwise it is the first shown TextView of
        // that row, which for a section's title row is its letter.
        TextView text = list.getSelectedView() == null ? null : shown(list.getSelectedView(), "");
        return text == null ? null : text.getText().toString();
    }

    private static Intent next(Activity screen) {
        // Idling first lets clicks that start a screen through posted work do so. The result is
        // null when nothing was started, which the quota test relies on.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static boolean visible(MainActivity main, Class<?> fragment) {
        // Tabs are looked up with their class's full name as the fragment tag. isVisible also
        // needs the fragment added, not hidden and its view attached, so a detached tab counts as
        // not shown.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(fragment.getName());
        return tab != null && tab.isVisible();
    }

    /** A finger dragging the view from its right edge to its left one, in the window's coordinates. */
    private static void dragLeft(Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        // The drag starts 5 px inside the right edge and moves 10 steps of a twelfth of the width,
        // 16 ms apart. On a 1200 px row at x 0 it runs from 1195 to 195.
        float from = at[0] + view.getWidth() - 5;
        long down = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        // Events go through the window's root view, not the row, so the parent views can intercept
        // the drag as they would for a finger.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE,
                    from - step * view.getWidth() / 12f, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 176, MotionEvent.ACTION_UP,
                from - 10 * view.getWidth() / 12f, y, 0));
        // A second of looper time lets the row settle open after the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tabsShowOnceBoundWithReceivedMessageAndAccount() throws Exception {
        accountWithMessageFromPeer("hello main");
        MainActivity main = open(0);
        assertNotNull("the sessions tab lists the received message", awaitShown(main, "hello main"));
        // The developer entry in the title bar stays hidden because developer mode is never turned
        // on for this account.
        assertFalse("the developer entry needs developer mode", main.findViewById(R.id.title_back_text).isShown());

        // Tabs and fragments are parallel arrays clicked in order. The sessions tab comes last, so
        // every tab is entered from another one, and each click gets a second to swap fragments.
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
        // The asserts tie pages to tabs: 11 opens the contacts tab on its main-server page, 12
        // opens it on its sub-server page, and 2 opens the settings tab.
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
        // The message text sits two levels below the session row that also holds the unread count.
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

        // Two levels above the session row is the view that swipes, which holds the delete button.
        View swipeRow = (View) row.getParent().getParent();
        dragLeft(main, swipeRow);
        View delete = shown(swipeRow, main.getString(R.string.delete));
        assertNotNull("the drag opens the delete button", delete);
        ((View) delete.getParent()).performClick();
        assertNotNull(TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shown(main.getWindow().getDecorView(), "unread one") == null ? Boolean.TRUE : null;
        }));
        // Deleting the session also removes the peer's last chat from the database, not only the
        // row from the screen.
        assertNull(ChatUtil.getLastChat(peer.getJid(), 5222));

        // the chat answers 212 (its account gone): the app goes to the login chooser
        shadowOf(main).receiveResult(chat.intent, 212, null);
        Intent chooser = next(main);
        assertEquals(ChooseWayToLoginRegisterActivity.class.getName(), chooser.getComponent().getClassName());
        // The chooser is started with intentionType 0, and the main screen finishes behind it.
        assertEquals(0, chooser.getIntExtra("intentionType", -1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void sessionsShowOneFriendsTextAndNameAnothersPicture() throws Exception {
        User other = TestAccounts.newUser("other");
        SxtService otherService = TestAccounts.loggedIn(other);
        accountWithMessageFromPeer("a text");
        TestAccounts.befriend(service, me, otherService, other);
        // the other friend sends a picture, as its chat's album does
        File photo = ChatScreens.picture("photo" + System.nanoTime() + ".jpg", 64, 48);
        // The picture is stored as an outgoing chat from the other friend before it is sent, with
        // its content id taken from the MD5 of the chat's package ID, so the sent file and the
        // stored chat agree.
        Chat picture = BaseXmppSession.newOutgoingChat(other.getJid(), 5222, me.getJid(), false, 3, null);
        OfflineFileMessageContent content = new OfflineFileMessageContent(photo.getName(), "jpg", photo.length());
        content.setId(MD5.MD5(picture.getPackageID()));
        picture.setContent(content.toString());
        picture.setFileLocalPath(photo.getAbsolutePath());
        ChatUtil.saveMessageInfoToDB(picture);
        assertTrue(otherService.sendFileMessage(me.getServerInfo().getServerId(), me.getJid(), content, null, photo.getAbsolutePath(), false, picture));
        // The file message is given up to 30 by TestAccounts.await, more than the text messages
        // get.
        assertNotNull(TestAccounts.await(() -> ChatUtil.getLastChat(other.getJid(), 5222), 30));

        MainActivity main = open(0);
        assertNotNull(awaitShown(main, "a text"));
        TextView named = awaitShown(main, main.getString(R.string.picture));
        assertNotNull("the picture's session names it", named);
        // The picture's session shows the picture string in its message field, where a text
        // session shows the text.
        assertEquals(R.id.tvMessage, named.getId());
        assertEquals(main.getString(R.string.picture), named.getText().toString());
        // No shown text contains "extension", so the serialized content string is never displayed
        // as the message.
        assertNull("no stored content shows", shown(main.getWindow().getDecorView(), "extension"));
    }

    @Test
    public void contactsTabRowsOpenTheirScreensUpToTheUserQuota() throws Exception {
        accountWithMessageFromPeer(null, true);
        String serverId = me.getServerInfo().getServerId();
        MainActivity main = open(11);
        assertNotNull(awaitShown(main, peer.getUserName()));
        ListView list = main.findViewById(R.id.phsmMainServerListView);

        tapRow(list, peer.getUserName());
        Intent info = next(main);
        assertEquals(RosterInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(peer.getJid(), ((Roster) info.getParcelableExtra("rosterInfo")).getJid());
        assertTrue(info.getBooleanExtra("adminInfo", false));
        // Header rows and the screens they start are parallel arrays, tapped in order, each
        // checked through next.
        int[] rows = {R.string.apply_partner, R.string.mass_message, R.string.group, R.string.invite_new_user};
        Class<?>[] screens = {RequestPartnerActivity.class, MassSelectionActivity.class, RoomActivity.class, InvitationActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tapRow(list, main.getString(rows[i]));
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
        }
        tapRow(list, main.getString(R.string.tag));
        Intent tags = next(main);
        assertEquals(TagsActivity.class.getName(), tags.getComponent().getClassName());
        // Tags and backup binding both receive the account's server id.
        assertEquals(serverId, tags.getStringExtra("serverId"));

        // no backup server on the stand-in: the status bar offers to bind one
        TextView backup = awaitShown(main, main.getString(R.string.backup) + "(" + main.getString(R.string.add) + ")");
        assertNotNull(backup);
        backup.performClick();
        Intent bind = next(main);
        assertEquals(BindBackupServerActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(serverId, bind.getStringExtra("serverId"));

        // the server holds as many users as its quota: no invitation
        UserUtil.updateMaxUserSize(serverId, 1);
        // The screen is reopened so that it reads the quota just lowered to 1. The invitation row
        // then shows a count of 0, and tapping it starts nothing.
        main = open(11);
        assertNotNull(awaitShown(main, main.getString(R.string.invite_new_user_count, 0)));
        tapRow(main.findViewById(R.id.phsmMainServerListView), main.getString(R.string.invite_new_user_count, 0));
        assertNull(next(main));
        // The asserted toast text is the one the screen shows when the server's users reach its
        // quota.
        assertEquals("当前服务器到达上限，可删除已有用户，添加新用户", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screensReadingTheLoggedInAccountShowItsServersName() throws Exception {
        accountWithMessageFromPeer(null, true);
        // The server's name is the main_server string; it must reach the invitation screen as
        // "serverNameKey" and show in the settings screen's login text.
        String name = RuntimeEnvironment.getApplication().getString(R.string.main_server);
        MainActivity main = open(11);
        assertNotNull(awaitShown(main, peer.getUserName()));
        tapRow(main.findViewById(R.id.phsmMainServerListView), main.getString(R.string.invite_new_user));
        assertEquals(name, next(main).getStringExtra("serverNameKey"));

        main = open(2);
        assertNotNull(awaitShown(main, me.getUserName()));
        main.findViewById(R.id.rlServerSetting).performClick();
        ServerAndAccountSettingActivity setting = Robolectric.buildActivity(ServerAndAccountSettingActivity.class, next(main)).setup().get();
        assertNotNull(awaitShown(setting, setting.getString(R.string.login_to_server, name)));

        // a second account, of the stand-in's second server, whose first contact is that server's admin
        User second = RestoreAccountActivityTest.secondServerAccount("second");
        User admin = RestoreAccountActivityTest.secondServerAccount("admin");
        TestAccounts.befriend(TestAccounts.loggedIn(service, second), second, TestAccounts.loggedIn(admin), admin);
        UserUtil.saveUserInfoToDB(second);
        // RemindActivity is built directly once the second account is stored, and it must name the
        // second server's admin through who_server.
        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, new Intent(main, RemindActivity.class)).setup().get();
        assertNotNull(awaitShown(remind, remind.getString(R.string.who_server, admin.getUserName())));
    }

    @Test
    public void friendRequestRaisesTheBadgesWhileTheScreenShows() throws Exception {
        accountWithMessageFromPeer(null);
        MainActivity main = open(11);
        assertNotNull(awaitShown(main, peer.getUserName()));
        // a request waiting for the account's answer, as its session records one (AuditUtil, type 0)
        Audit request = new Audit();
        request.setPackageId("request" + System.nanoTime());
        request.setFromJid("stranger@localhost");
        request.setToJid(me.getJid());
        request.setPort(me.getServerInfo().getP5222());
        request.setType(0);
        AuditUtil.insert(request);
        // The badges must rise while the screen shows, without reopening it: the contacts tab
        // counts 1, and so does the invitation row's flag.
        assertNotNull("the contacts tab counts the request", TestAccounts.await(() -> {
            TextView badge = main.findViewById(R.id.tvAddressBookUnread);
            return badge.isShown() && "1".equals(badge.getText().toString()) ? badge : null;
        }));
        TextView invite = awaitShown(main, main.getString(R.string.invite_new_user));
        assertEquals("1", ((TextView) ((View) invite.getParent()).findViewById(R.id.tvFlag)).getText().toString());
        assertTrue(((View) invite.getParent()).findViewById(R.id.tvFlag).isShown());
    }

    @Test
    public void subServerPageListsTheJoinedServersContacts() throws Exception {
        accountWithMessageFromPeer(null);
        MainActivity main = open(12);
        // Page 12 heads its list with the count of joined servers, here 1.
        assertNotNull(awaitShown(main, main.getString(R.string.joined_server_count, 1)));
        tapRow(main.findViewById(R.id.phsmSubServerListView), peer.getUserName());
        Intent info = next(main);
        assertEquals(RosterInfoActivity.class.getName(), info.getComponent().getClassName());
        // The default true makes a missing extra fail: the contact must be sent with adminInfo
        // false.
        assertFalse(info.getBooleanExtra("adminInfo", true));
    }

    @Test
    public void loginFlowReturningToTheScreenSelectsItsPage() throws Exception {
        accountWithMessageFromPeer(null);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectionPage", 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        // LoginRegisterActivity's start of the (singleTask) main screen after an account was added
        controller.newIntent(new Intent(start).putExtra("intentionType", 0).putExtra("selectionPage", 12));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(visible(controller.get(), SubServerFragment.class));
        assertFalse(visible(controller.get(), RecentSessionLoginFragment.class));
    }

    @Test
    public void settingsTabListsTheAccountsAndLogsTheAccountOut() throws Exception {
        accountWithMessageFromPeer(null);
        String serverId = me.getServerInfo().getServerId();
        MainActivity main = open(2);
        View page = awaitShown(main, me.getUserName());
        assertNotNull("the settings tab lists the account", page);
        // The climb stops at the first ancestor whose tag is an Integer, taken as the account's
        // row in the settings page; a missing one would end in a null dereference.
        while (!(page.getTag() instanceof Integer)) {
            page = (View) page.getParent();
        }
        page.performClick();
        Intent info = next(main);
        assertEquals(AccountInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(me.getJid(), ((User) info.getParcelableExtra("user")).getJid());
        // Settings rows and their screens are parallel arrays, each row clicked and its started
        // screen checked through next.
        int[] rows = {R.id.rlMyCards, R.id.rlNewMessageNotify, R.id.rlSecurityLock, R.id.rlPrivacyPolicy, R.id.rlClear};
        Class<?>[] screens = {MyCardsActivity.class, MessageAlertActivity.class, SecurityLockActivity.class,
                AgreementActivity.class, ClearActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
        }
        main.findViewById(R.id.rlServerSetting).performClick();
        Intent setting = next(main);
        assertEquals(ServerAndAccountSettingActivity.class.getName(), setting.getComponent().getClassName());

        // The settings screen is built from the intent the main screen started, so it reads the
        // same extras.
        ServerAndAccountSettingActivity screen = Robolectric.buildActivity(ServerAndAccountSettingActivity.class, setting).setup().get();
        assertNotNull(awaitShown(screen, me.getUserName()));
        screen.findViewById(R.id.rlLogout).performClick();
        // Logging out waits for the confirmation whose text names the account.
        TestAccounts.confirm(screen.getString(R.string.logout_account_hint, me.getUserName()));
        // The poll passes only when both the stored account and its chat session on the server are
        // gone.
        assertNotNull("the account is logged out and forgotten", TestAccounts.await(
                () -> UserUtil.getUser(serverId) == null && service.getChatSession(serverId) == null ? Boolean.TRUE : null));
        // no account left: the app starts over at the login chooser
        Intent chooser = TestAccounts.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(ChooseWayToLoginRegisterActivity.class.getName(), chooser.getComponent().getClassName());
        // The chooser opened once no account is left carries intentionType 3, and the settings
        // screen finishes.
        assertEquals(3, chooser.getIntExtra("intentionType", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void touchingALetterSelectsItsSectionsTitleBelowTheHeaderRows() throws Exception {
        // friends with the initials A, A, A and B besides the peer (P)
        String[] names = {"amy", "ann", "abe", "bob"};
        // The friends log in on their own services before the account is stored, as
        // accountWithMessageFromPeer requires.
        User[] friends = new User[names.length];
        SxtService[] friendServices = new SxtService[names.length];
        for (int i = 0; i < names.length; i++) {
            friends[i] = TestAccounts.newUser(names[i]);
            friendServices[i] = TestAccounts.loggedIn(friends[i]);
        }
        accountWithMessageFromPeer(null, true);
        for (int i = 0; i < names.length; i++) {
            TestAccounts.befriend(service, me, friendServices[i], friends[i]);
        }
        MainActivity main = open(11);
        assertNotNull(awaitShown(main, friends[0].getUserName()));
        ListView list = main.findViewById(R.id.phsmMainServerListView);

        // The bar's letters are A, B and P. Touching B must select the title row "B", and touching
        // A must select the title row "A" rather than a header row above it.
        touchLetter(main.findViewById(R.id.llv), "B", "A", "B", "P");
        assertEquals("B", selectedRow(list));
        touchLetter(main.findViewById(R.id.llv), "A", "A", "B", "P");
        assertEquals("A", selectedRow(list));
    }
}

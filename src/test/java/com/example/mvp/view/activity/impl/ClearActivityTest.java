/*
 * Drives ClearActivity under Robolectric against a live chat service and checks its three actions:
 * the per-server sheet, clearing all chat records, and a full client reset. Each test logs a fresh
 * account in on the service from AndroidHost. It seeds the store through ChatUtil with one chat
 * keyed to 5222 and addressed to the account, and one keyed to 5223 between addresses of another
 * host. It then opens the screen and waits for the clear-server row to show before acting.
 * Outcomes are read back from ChatUtil, UserUtil and the service's chat session, so seeding must
 * happen before the screen opens.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.example.bean.Chat;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.UserUtil;
import com.example.sheet.ClearBottomSheet;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** ClearActivity (from the settings tab): "clear server" empties the chosen server's chats and only those. */
@RunWith(RobolectricTestRunner.class)
public class ClearActivityTest {

    @Test
    public void clearingOneServerEmptiesOnlyItsChats() throws Exception {
        User user = TestAccounts.newUser("clear");
        SxtService service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), user);
        // The chat addressed to the account's own JID under 5222: the one the sheet must remove.
        // The "p" plus nanoTime id keeps each saved chat distinct from the others.
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), false, "peer@localhost", "peer@localhost",
                user.getJid(), "on this server", 0, 5222, System.currentTimeMillis(), 0, 0));
        // A chat between two addresses of another host under 5223, which must still be there after
        // the account's server is cleared.
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), false, "friend@other.example", "friend@other.example",
                "someone@other.example", "on another server", 0, 5223, System.currentTimeMillis(), 0, 0));

        // setup() runs create, start and resume. The await polls until the row is visible, and
        // assertNotNull fails the test if it gives up with null.
        ClearActivity screen = Robolectric.buildActivity(ClearActivity.class).setup().get();
        assertNotNull(TestAccounts.await(() -> screen.findViewById(R.id.rlClearServer).isShown() ? Boolean.TRUE : null));
        // The first opening is cancelled to show that cancel clears nothing: the 5222 chat must
        // still be readable afterwards.
        DialogFragment cancelled = sheet(screen);
        Mall.click(cancelled.getDialog().getWindow().getDecorView(), screen.getString(R.string.cancel));
        // Waits until the cancelled fragment is removed before reopening, so the next lookup by
        // tag cannot return the dismissed sheet.
        assertNotNull(TestAccounts.await(() -> cancelled.isAdded() ? null : Boolean.TRUE));
        assertEquals("on this server", ChatUtil.getLastChat("peer@localhost", 5222).getContent());
        // The second opening is confirmed with the clear button.
        DialogFragment sheet = sheet(screen);
        Mall.click(sheet.getDialog().getWindow().getDecorView(), screen.getString(R.string.clear));

        // The success dialog marks the end of the clear, so the store is read only after it
        // appears.
        assertNotNull(TestAccounts.awaitDialog(screen.getString(R.string.clear_succeed)));
        assertEquals(null, ChatUtil.getLastChat("peer@localhost", 5222));
        assertEquals("on another server", ChatUtil.getLastChat("friend@other.example", 5223).getContent());
        // Clearing a server's chats must not log its session out.
        assertTrue(service.getChatSession(user.getServerInfo().getServerId()).isLogined());
    }

    /** The server sheet that the "clear server" row opens. */
    private static DialogFragment sheet(ClearActivity screen) throws Exception {
        // The sheet is found under the tag ClearBottomSheet.class.toString(), which is "class "
        // followed by the full class name. Its dialog exists only once the fragment has been
        // shown, hence the second wait before returning.
        screen.findViewById(R.id.rlClearServer).performClick();
        DialogFragment sheet = TestAccounts.await(() ->
                (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ClearBottomSheet.class.toString()));
        assertNotNull(TestAccounts.await(() -> sheet.getDialog()));
        return sheet;
    }

    /**
     * Seeds the same two chats as the first test, opens the screen and waits until it is ready.
     * Used by the records and reset tests.
     */
    private static ClearActivity openWithChatsOf(User user) throws Exception {
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), false, "peer@localhost", "peer@localhost",
                user.getJid(), "on this server", 0, 5222, System.currentTimeMillis(), 0, 0));
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), false, "friend@other.example", "friend@other.example",
                "someone@other.example", "on another server", 0, 5223, System.currentTimeMillis(), 0, 0));
        ClearActivity screen = Robolectric.buildActivity(ClearActivity.class).setup().get();
        assertNotNull(TestAccounts.await(() -> screen.findViewById(R.id.rlClearServer).isShown() ? Boolean.TRUE : null));
        return screen;
    }

    /** Turned sideways with the server sheet shown: the screen comes back without it, and the sheet opens and clears again. */
    @Test
    public void aSheetShownWhenTheScreenIsRecreatedClosesAndOpensAgain() throws Exception {
        User user = TestAccounts.newUser("turn");
        TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), user);
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), false, "peer@localhost", "peer@localhost",
                user.getJid(), "on this server", 0, 5222, System.currentTimeMillis(), 0, 0));
        // The controller is kept so that the same screen can be rebuilt, as a configuration change
        // would do.
        ActivityController<ClearActivity> controller = Robolectric.buildActivity(ClearActivity.class).setup();
        assertNotNull(TestAccounts.await(() -> controller.get().findViewById(R.id.rlClearServer).isShown() ? Boolean.TRUE : null));
        // Leaves the sheet showing when the screen is rebuilt.
        sheet(controller.get());

        // recreate destroys and rebuilds the activity, and controller.get() then returns the new
        // instance, so the old reference must not be used after this.
        controller.recreate();
        ClearActivity screen = controller.get();
        assertNotNull("no sheet without its servers", TestAccounts.await(() ->
                screen.getSupportFragmentManager().findFragmentByTag(ClearBottomSheet.class.toString()) == null ? Boolean.TRUE : null));
        // Reopening from the rebuilt instance must still show the sheet and clear the server's
        // chat.
        DialogFragment sheet = sheet(screen);
        Mall.click(sheet.getDialog().getWindow().getDecorView(), screen.getString(R.string.clear));
        assertNotNull(TestAccounts.awaitDialog(screen.getString(R.string.clear_succeed)));
        assertNull(ChatUtil.getLastChat("peer@localhost", 5222));
    }

    /**
     * Clearing the records removes the chats under both 5222 and 5223, while the stored account
     * and its logged-in session stay.
     */
    @Test
    public void clearingTheRecordsEmptiesEveryServersChatsAndKeepsTheAccounts() throws Exception {
        User user = TestAccounts.newUser("records");
        SxtService service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), user);
        // Stored so that the test can check afterwards that the account row survived.
        UserUtil.saveUserInfoToDB(user);
        ClearActivity screen = openWithChatsOf(user);

        screen.findViewById(R.id.rlClearMessageLogging).performClick();
        // Accepts the warning dialog identified by its hint text.
        TestAccounts.confirm(screen.getString(R.string.only_clear_chatting_records_hint));
        assertNotNull(TestAccounts.awaitDialog(screen.getString(R.string.clear_succeed)));
        assertNull(ChatUtil.getLastChat("peer@localhost", 5222));
        assertNull(ChatUtil.getLastChat("friend@other.example", 5223));
        assertNotNull(UserUtil.getUser(user.getServerInfo().getServerId()));
        assertTrue(service.getChatSession(user.getServerInfo().getServerId()).isLogined());
    }

    /**
     * A reset removes the stored accounts, the chats and the session, then finishes the screen and
     * starts the chooser.
     */
    @Test
    public void resettingTheClientRemovesTheAccountsAndReturnsToTheStart() throws Exception {
        User user = TestAccounts.newUser("reset");
        SxtService service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), user);
        UserUtil.saveUserInfoToDB(user);
        ClearActivity screen = openWithChatsOf(user);

        screen.findViewById(R.id.rlClearLocal).performClick();
        TestAccounts.confirm(screen.getString(R.string.completely_reset_client_hint));
        // Two dialogs in turn: the warning, then the success notice, whose confirmation is what
        // finishes the screen.
        TestAccounts.confirm(screen.getString(R.string.reset_succeed));
        // Runs the pending main-looper tasks so that the finish and the next start have happened
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChooseWayToLoginRegisterActivity.class.getName(), start.getComponent().getClassName());
        // The chooser must get intentionType 3. Because the default here is 0, an intent without
        // the extra fails.
        assertEquals(3, start.getIntExtra("intentionType", 0));
        assertNull(UserUtil.getUser(user.getServerInfo().getServerId()));
        assertTrue(UserUtil.getAllUserInfoFromDB().isEmpty());
        assertNull(ChatUtil.getLastChat("peer@localhost", 5222));
        // Unlike the two clears, a reset drops the service's session for the server, so
        // getChatSession gives null.
        assertNull(service.getChatSession(user.getServerInfo().getServerId()));
    }
}

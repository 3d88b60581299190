/*
 * Tests RemoteLoginActivity, which goes through stopped accounts one prompt at a time and lets the
 * user log each back in with its password or log it out. In some tests the accounts are logged in
 * on the shared service and stored. A second Smack XMPPConnection then logs in with the same
 * resource, the service starts the screen itself, and the test takes that intent from the
 * application's queue. In the other tests the accounts are stored with status 5 and the screen is
 * opened from the launcher. Each step waits for a dialog by its text and presses its positive
 * button, so the order of the dialogs is part of what the tests check.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** RemoteLoginActivity: the accounts logged out elsewhere (or refused), one at a time: the password again, or log out. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoginActivityTest {
    /**
     * The host's service, fetched before each test; online state and sessions are read from it.
     */
    private SxtService service;

    @Before
    public void startChatService() {
        // Starts from an empty user store, so the stored and stopped counts asserted later come
        // only from the current test.
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
    }

    /** An account of this device: registered, logged in and stored as LoginRegisterActivity leaves it. */
    private User deviceAccount(String prefix) {
        User account = ChooseWayToLoginRegisterActivityTest.newAccount(prefix);
        // Logged in on the service first, then stored.
        TestAccounts.loggedIn(service, account);
        UserUtil.saveUserInfoToDB(account);
        return account;
    }

    /** The account logs in on another device (with the app's resource), which takes its session from this one. */
    private static XMPPConnection logInElsewhere(User account) throws Exception {
        // Port 5222 on the account's own server, with TLS disabled and no initial presence, so the
        // extra connection only logs in.
        ConnectionConfiguration config = new ConnectionConfiguration(account.getServerInfo().getServerUrl(), 5222);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSendPresence(false);
        XMPPConnection other = new XMPPConnection(config);
        other.connect();
        // Uses the same resource, "android". Under XMPP a second login with a resource already in
        // use displaces the first session.
        other.login(account.getUserName(), account.getPassword(), "android");
        return other;
    }

    /**
     * Fails with the expected text when the dialog never appears, instead of failing with a
     * NullPointerException on the button.
     */
    private static void confirm(String message) throws Exception {
        Dialog dialog = Mall.awaitDialog(message);
        assertNotNull("no dialog: " + message, dialog);
        dialog.findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void accountLoggedInElsewhereLogsInAgainWithItsPassword() throws Exception {
        User account = deviceAccount("rl");
        XMPPConnection other = logInElsewhere(account);
        // The service starts the screen from the application, so the application's shadow holds
        // the intent. A longer limit of 30 is passed to await.
        Intent opened = TestAccounts.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 30);
        assertNotNull("the service opens the remote-login screen", opened);
        assertEquals(RemoteLoginActivity.class.getName(), opened.getComponent().getClassName());

        // Built from the service's own intent, so the screen gets the extras the service gave it.
        RemoteLoginActivity screen = Robolectric.buildActivity(RemoteLoginActivity.class, opened).setup().get();
        // The first dialog names the displaced account.
        confirm(screen.getString(R.string.remote_login_dialog_hint, account.getUserName()));
        assertEquals(account.getUserName(), ((TextView) screen.findViewById(R.id.tvAccount)).getText().toString());
        ((EditText) screen.findViewById(R.id.etPassword)).setText(account.getPassword());
        Mall.tap(screen.findViewById(R.id.btnLogin));
        confirm(screen.getString(R.string.login_success));

        // Success means the account is online again and no stored account is left in the error
        // state, after which the screen closes by itself.
        assertTrue(service.isOnline(account.getServerInfo().getServerId()));
        assertTrue(UserUtil.getErrorStateUsers().isEmpty());
        assertNotNull("the screen closes, the accounts being ready", TestAccounts.await(() -> screen.isFinishing() ? true : null, 30));
        // The other connection is closed so that it does not outlive the test.
        other.disconnect();
    }

    /** The next screen the program starts (the service starts them from the application). */
    private static Intent nextStarted() throws Exception {
        // Polls the application's queue because the starts come from the service, not from a
        // screen.
        return TestAccounts.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 30);
    }

    @Test
    public void twoAccountsLoggedInElsewhereShareOneScreen() throws Exception {
        User first = deviceAccount("r2");
        User second = RestoreAccountActivityTest.secondServerAccount("r2");
        TestAccounts.loggedIn(service, second);
        UserUtil.saveUserInfoToDB(second);
        // The main screen is opened first so that, at the end, the test can check the remote-login
        // screen closes onto it and leaves it running.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectionPage", 0)).setup().get();

        XMPPConnection firstElsewhere = logInElsewhere(first);
        Intent opened = nextStarted();
        assertEquals(RemoteLoginActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<RemoteLoginActivity> controller = Robolectric.buildActivity(RemoteLoginActivity.class, opened).setup();
        RemoteLoginActivity screen = controller.get();
        confirm(screen.getString(R.string.remote_login_dialog_hint, first.getUserName()));
        // The second account is displaced while the screen is already showing the first.
        XMPPConnection secondElsewhere = logInElsewhere(second);
        Intent again = nextStarted();
        assertEquals(RemoteLoginActivity.class.getName(), again.getComponent().getClassName());
        // Android gives the start of a screen on top to that screen unless its launch mode is standard
        assertNotEquals("no second remote-login screen", ActivityInfo.LAUNCH_MULTIPLE,
                screen.getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode);
        // newIntent delivers the service's second start to the running screen, as onNewIntent
        // would receive it.
        controller.newIntent(again);
        TextView remain = screen.findViewById(R.id.tvRemainCount);
        assertNotNull(TestAccounts.await(() -> remain.isShown() ? remain : null));
        // One account waits behind the current one, so the count reads 1.
        assertEquals(screen.getString(R.string.error_account_remain_count, 1), remain.getText().toString());

        ((EditText) screen.findViewById(R.id.etPassword)).setText(first.getPassword());
        Mall.tap(screen.findViewById(R.id.btnLogin));
        confirm(screen.getString(R.string.login_success));
        // Once the first account is logged in, the screen moves on to the second account's prompt.
        confirm(screen.getString(R.string.remote_login_dialog_hint, second.getUserName()));
        Mall.tap(screen.findViewById(R.id.btnLogout));
        // Two dialogs in turn: the logout question naming the account, then the success notice.
        confirm(screen.getString(R.string.logout_account_hint, second.getUserName()));
        confirm(screen.getString(R.string.logout_account_succeed));
        assertNotNull("the screen closes onto the main screen", TestAccounts.await(() -> screen.isFinishing() ? true : null, 30));
        assertFalse(main.isFinishing());
        // Nothing else is started: the screen only closes onto the main screen.
        assertNull("nothing else opens", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(service.isOnline(first.getServerInfo().getServerId()));
        // Only one normal account remains, the one that was logged back in.
        assertEquals(1, UserUtil.getNormalUserInfoFromDB().size());
        firstElsewhere.disconnect();
        secondElsewhere.disconnect();
    }

    @Test
    public void atStartTheOnlyStoppedAccountLoggedOutLeadsToTheChooser() throws Exception {
        User account = ChooseWayToLoginRegisterActivityTest.newAccount("rl");
        UserUtil.saveUserInfoToDB(account);
        UserUtil.updateUserStatus(account, 5); // as a login elsewhere left it
        // Started as at launch with fromType 0 and no account in the intent, the screen has to
        // find the stopped account in the store.
        Intent fromLauncher = new Intent(RuntimeEnvironment.getApplication(), RemoteLoginActivity.class).putExtra("fromType", 0);
        // Only create runs, so the logout button can be pressed before the rest of the lifecycle.
        ActivityController<RemoteLoginActivity> controller = Robolectric.buildActivity(RemoteLoginActivity.class, fromLauncher).create();
        controller.get().findViewById(R.id.btnLogout).performClick(); // before the stopped accounts are read: nothing happens
        // The rest of the lifecycle; the prompt for the stored account appears after it.
        RemoteLoginActivity screen = controller.start().postCreate(null).resume().visible().get();
        confirm(screen.getString(R.string.remote_login_dialog_hint, account.getUserName()));

        ((EditText) screen.findViewById(R.id.etPassword)).setText("short");
        // A five-character password is refused with the length toast, whose range arguments are 8
        // and 20.
        Mall.tap(screen.findViewById(R.id.btnLogin));
        assertEquals(screen.getString(R.string.password_length_error, 8, 20), ShadowToast.getTextOfLatestToast());

        Mall.tap(screen.findViewById(R.id.btnLogout));
        Dialog ask = Mall.awaitDialog(screen.getString(R.string.logout_account_hint, account.getUserName()));
        // The logout question is confirmed directly, then the success notice.
        ask.findViewById(R.id.positiveButton).performClick();
        confirm(screen.getString(R.string.logout_account_succeed));
        // This time the chooser is started by the screen itself, so the screen's own shadow holds
        // the intent.
        Intent next = TestAccounts.await(() -> shadowOf(screen).getNextStartedActivity(), 30);
        assertEquals(ChooseWayToLoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        // The default here is -1, so a missing extra fails against 3.
        assertEquals(3, next.getIntExtra("intentionType", -1));
        assertTrue(UserUtil.getErrorStateUsers().isEmpty());
        assertTrue(UserUtil.getNormalUserInfoFromDB().isEmpty());
    }

    @Test
    public void stoppedAccountsOneByOneThenTheMainScreen() throws Exception {
        // Two accounts on different servers, both stored and marked stopped.
        User first = ChooseWayToLoginRegisterActivityTest.registered("rm");
        User second = RestoreAccountActivityTest.registeredOnSecondServer("rm");
        for (User account : new User[]{first, second}) {
            UserUtil.saveUserInfoToDB(account);
            UserUtil.updateUserStatus(account, 5); // as a login elsewhere left them
        }
        Intent fromLauncher = new Intent(RuntimeEnvironment.getApplication(), RemoteLoginActivity.class).putExtra("fromType", 0);
        RemoteLoginActivity screen = Robolectric.buildActivity(RemoteLoginActivity.class, fromLauncher).setup().get();
        TextView shownAccount = screen.findViewById(R.id.tvAccount);
        // The order in which the two are prompted isn't fixed, so the test reads the shown name
        // and takes the other account second.
        String shownName = TestAccounts.await(() -> shownAccount.getText().length() > 0 ? shownAccount.getText().toString() : null, 30);
        User one = first.getUserName().equals(shownName) ? first : second;
        User other = one == first ? second : first;
        confirm(screen.getString(R.string.remote_login_dialog_hint, one.getUserName()));
        // While one prompt is shown, one more account remains.
        assertEquals(screen.getString(R.string.error_account_remain_count, 1),
                ((TextView) screen.findViewById(R.id.tvRemainCount)).getText().toString());

        ((EditText) screen.findViewById(R.id.etPassword)).setText(one.getPassword());
        Mall.tap(screen.findViewById(R.id.btnLogin));
        confirm(screen.getString(R.string.login_success));
        confirm(screen.getString(R.string.remote_login_dialog_hint, other.getUserName()));
        assertEquals(other.getUserName(), shownAccount.getText().toString());

        ((EditText) screen.findViewById(R.id.etPassword)).setText(other.getPassword() + "x");
        Mall.tap(screen.findViewById(R.id.btnLogin));
        confirm(screen.getString(R.string.password_mismatching));
        // Logging the second account out leaves no stopped account, after which the screen starts
        // the main screen.
        Mall.tap(screen.findViewById(R.id.btnLogout));
        Mall.awaitDialog(screen.getString(R.string.logout_account_hint, other.getUserName())).findViewById(R.id.positiveButton).performClick();
        confirm(screen.getString(R.string.logout_account_succeed));

        Intent next = TestAccounts.await(() -> shadowOf(screen).getNextStartedActivity(), 30);
        assertNotNull("the screen moves on once no stopped account is left", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The account logged back in is online, no account is left in the error state, and exactly
        // one normal account remains.
        assertTrue(service.isOnline(one.getServerInfo().getServerId()));
        assertTrue(UserUtil.getErrorStateUsers().isEmpty());
        assertEquals(1, UserUtil.getNormalUserInfoFromDB().size());
    }
}

/*
 * Robolectric tests of account restore, from the chooser screen through the backup list to
 * LoginRegisterActivity. A test writes a backup file the way BackupPresenter does, opens the list
 * from the first item of the chooser's title menu, picks the one listed backup and answers the
 * password prompts, telling them apart by title. The first prompt is titled R.string.warning and
 * every retry R.string.password_error_retry. A correct password starts LoginRegisterActivity
 * carrying the decoded CodeInfo, and a third wrong password ends in the password_error dialog with
 * nothing started. A backup can also be typed as a text code through InputStringCodeActivity,
 * whose result the tests hand back themselves.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bean.CodeInfo;
import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util.FileUtils;
import app.xmpp.error.ErrorCodes;

/** RestoreAccountActivity as the chooser's menu opens it: a backup file of accounts on two servers, and its password. */
@RunWith(RobolectricTestRunner.class)
public class RestoreAccountActivityTest {
    /**
     * Set before each test. Only the first test reads it, to check that both restored accounts are
     * online.
     */
    private SxtService service;

    @Before
    public void startChatService() {
        // Stored users are cleared first, so the closing count of normal users equals the accounts
        // the restore brought back.
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
    }

    /** A new account of the stand-in's second server (127.0.0.1, sxt-local-2), not yet registered. */
    static User secondServerAccount(String prefix) {
        User account = ChooseWayToLoginRegisterActivityTest.newAccount(prefix);
        // Host and ports match the usual server and only the key differs, so the backup holds
        // accounts from two server entries.
        ServerInfo second = new ServerInfo("127.0.0.1", 5222, 7777, 9090);
        second.setKey("sxt-local-2,test");
        account.setServerInfo(second);
        return account;
    }

    /** An account registered on the stand-in's second server. */
    static User registeredOnSecondServer(String prefix) {
        User account = secondServerAccount(prefix);
        // Registration runs on a separately created SxtService, not the one set in @Before, and
        // only the SUCCESS error code is accepted.
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS),
                Robolectric.buildService(SxtService.class).create().get().register(account, false, null).getCode());
        return account;
    }

    /**
     * The backup file as BackupPresenter writes it (CodeInfo.BackupBuilder's content in the backup folder); its name
     * is one the restore's file filter accepts.
     */
    private static File backup(String password, User... accounts) {
        // The password becomes the backup's private key, and the built content is the text written
        // to the file.
        String content = new CodeInfo.BackupBuilder().setPrivateKey(password).setUsers(Arrays.asList(accounts)).build().getContent();
        // The suffix is nanoTime modulo 1000, so it has at most three digits and two backups in
        // one run can still share a name.
        File file = new File(FileUtils.getBackupDir(), "账号备份" + System.nanoTime() % 1000 + ".backup");
        assertTrue(FileUtils.writeStringToFile(file, content, false));
        return file;
    }

    /** The backup list, opened from the chooser's title menu. */
    private static RestoreAccountActivity openBackupList(ChooseWayToLoginRegisterActivity chooser) throws Exception {
        // Tapping the title's right image opens a popup whose content view is the menu list, and
        // item 0 leads to the backup list. The started intent is polled, then reused unchanged to
        // build the list screen so its extras carry over.
        chooser.findViewById(R.id.title_right_image).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        Intent list = TestAccounts.await(() -> shadowOf(chooser).getNextStartedActivity(), 30);
        assertEquals(RestoreAccountActivity.class.getName(), list.getComponent().getClassName());
        return Robolectric.buildActivity(RestoreAccountActivity.class, list).setup().get();
    }

    /** Opens the listed backup and waits for the password prompt. */
    private static void openBackup(RestoreAccountActivity screen) throws Exception {
        ListView backups = screen.findViewById(R.id.listBackups);
        // The adapter must hold exactly one entry, so position 0 is sure to be the backup this
        // test wrote.
        assertNotNull("the backup is listed", TestAccounts.await(() -> backups.getAdapter().getCount() == 1 ? Boolean.TRUE : null, 30));
        backups.performItemClick(null, 0, 0);
    }

    /** Types into the password prompt whose title is given, and confirms it. */
    static void enterPassword(String title, String password) throws Exception {
        // A dialog counts only when it is showing, has both the title view and the etInput field,
        // and its title equals the one given. This keeps a retry prompt apart from the first
        // prompt, or from an older dialog that is still the latest.
        Dialog prompt = TestAccounts.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView shown = dialog == null ? null : (TextView) dialog.findViewById(R.id.title);
            return shown != null && dialog.isShowing() && dialog.findViewById(R.id.etInput) != null
                    && title.equals(shown.getText().toString()) ? dialog : null;
        }, 30);
        assertNotNull("no prompt " + title, prompt);
        ((EditText) prompt.findViewById(R.id.etInput)).setText(password);
        // The typed text is submitted through positiveButton.
        prompt.findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void backupFileWithItsPasswordRestoresItsAccounts() throws Exception {
        User first = ChooseWayToLoginRegisterActivityTest.registered("bak");
        // One account on each server, both registered before the backup is written, so the restore
        // must bring back two logins.
        User second = registeredOnSecondServer("bak");
        backup("pass1234", first, second);

        ChooseWayToLoginRegisterActivity chooser = DispenseActivityTest.firstLaunchToChooser();
        Mall.dwell(chooser);
        RestoreAccountActivity screen = openBackupList(chooser);
        Mall.dwell(screen);
        openBackup(screen);
        // One wrong password first shows that a failed attempt leaves the flow open: the retry
        // prompt takes the right one.
        enterPassword(screen.getString(R.string.warning), "wrong123");
        enterPassword(screen.getString(R.string.password_error_retry), "pass1234");
        Intent restore = TestAccounts.await(() -> shadowOf(screen).getNextStartedActivity(), 30);
        assertEquals(LoginRegisterActivity.class.getName(), restore.getComponent().getClassName());

        // The restore screen is built from the very intent the list started and must go to
        // MainActivity by itself.
        LoginRegisterActivity restoring = Robolectric.buildActivity(LoginRegisterActivity.class, restore).setup().get();
        Intent main = Mall.await(() -> shadowOf(restoring).getNextStartedActivity(), 30);
        assertNotNull("the restore ends in the main screen", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Mall.dwell(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        assertTrue(service.isOnline(first.getServerInfo().getServerId()));
        assertTrue(service.isOnline(second.getServerInfo().getServerId()));
        // The stored normal users must reach exactly two, one for each backed-up account.
        assertNotNull(TestAccounts.await(() -> UserUtil.getNormalUserInfoFromDB().size() == 2 ? Boolean.TRUE : null, 30));
    }

    @Test
    public void threeWrongPasswordsEndThePrompt() throws Exception {
        backup("pass1234", ChooseWayToLoginRegisterActivityTest.registered("bak"));
        RestoreAccountActivity screen = openBackupList(ChooseWayToLoginRegisterActivityTest.openChooser());
        openBackup(screen);
        // Three failed attempts: a wrong password, an empty one and one with an extra character.
        // The empty one still counts, since a third prompt follows it.
        enterPassword(screen.getString(R.string.warning), "wrong123");
        enterPassword(screen.getString(R.string.password_error_retry), "");
        enterPassword(screen.getString(R.string.password_error_retry), "pass12345");
        assertNotNull(Mall.awaitDialog(screen.getString(R.string.password_error)));
        // After the third failure no activity is started, in particular no LoginRegisterActivity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Types the code into InputStringCodeActivity, opened from the screen's text-code card, and hands its answer back. */
    private static void typeCode(RestoreAccountActivity screen, String code) {
        Mall.tap(screen.findViewById(R.id.cvTextCodeRestore));
        // The for-result launch is also queued among plain started activities. Taking it off there
        // lets the next getNextStartedActivity in the test see only the restore launch.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        assertEquals(InputStringCodeActivity.class.getName(), asked.intent.getComponent().getClassName());
        InputStringCodeActivity input = Robolectric.buildActivity(InputStringCodeActivity.class, asked.intent).setup().get();
        ((EditText) input.findViewById(R.id.etStringCode)).setText(code);
        Mall.tap(input.findViewById(R.id.btnCommit));
        // The input screen's result code and intent are passed back by hand with receiveResult,
        // because each activity here is built on its own.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    @Test
    public void typedBackupCodeWithItsPasswordGoesToTheRestore() throws Exception {
        User account = ChooseWayToLoginRegisterActivityTest.registered("txt");
        RestoreAccountActivity screen = openBackupList(ChooseWayToLoginRegisterActivityTest.openChooser());

        // A login code is typed first and must be refused as no backup. Its dialog is dismissed so
        // the later dialog waits see only new dialogs.
        typeCode(screen, new CodeInfo.LoginCodeBuilder().userName(account.getUserName()).serverInfo(account.getServerInfo())
                .key(account.getServerInfo().getKey()).build().getContent());
        Dialog notBackup = Mall.awaitDialog(screen.getString(R.string.decode_not_backup_action_by_text_code));
        assertNotNull("a login code is no backup", notBackup);
        notBackup.dismiss();

        typeCode(screen, new CodeInfo.BackupBuilder().setPrivateKey("pass1234").setUsers(Arrays.asList(account)).build().getContent());
        enterPassword(screen.getString(R.string.warning), "pass1234");
        Intent restore = Mall.await(() -> shadowOf(screen).getNextStartedActivity(), 30);
        assertEquals(LoginRegisterActivity.class.getName(), restore.getComponent().getClassName());
        // The decoded CodeInfo arrives under "codeContent", and the assertions fix its action at 3
        // and check that the user name and password came through.
        CodeInfo read = restore.getParcelableExtra("codeContent");
        assertEquals(3, read.getAction());
        assertEquals(account.getUserName(), read.getUser().getUserName());
        assertEquals(account.getPassword(), read.getUser().getPassword());
    }
}

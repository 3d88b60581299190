/*
 * Checks an account backup end to end. A logged-in user opens BackupActivity from the settings
 * screen, writes a password-protected backup file and views it. The user then logs out and
 * restores the file from RestoreAccountActivity, which hands the recovered accounts to
 * LoginRegisterActivity to log back in. Each screen is built from the intent the previous one
 * started, so its extras arrive as the app sent them. Waiting is done by TestAccounts.await
 * polling a condition, and the main looper is advanced where the restore is posted with a delay.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bean.CodeInfo;
import com.example.bean.User;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.util.FileUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A backup of the device's accounts, made from the server and account settings (SettingFragment's first row), written
 * with a password, then found and restored by RestoreAccountActivity once the device has no account left.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    /**
     * An explicit intent in the test application, for screens the test opens directly rather than
     * through another screen.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Types into the latest input dialog and confirms it, as the user does. */
    private static void answer(String text) throws Exception {
        // Polls until the newest dialog is showing and has an input field, so a just-dismissed
        // dialog or one without a password field is never used.
        Dialog dialog = TestAccounts.await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.etInput) != null ? latest : null;
        });
        assertNotNull("a password dialog", dialog);
        ((EditText) dialog.findViewById(R.id.etInput)).setText(text);
        // Confirms through the dialog's own positive button, the same view the user taps.
        dialog.findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void backupWrittenWithAPasswordIsFoundAndRestored() throws Exception {
        UserUtil.deleteAllUsers();
        SxtService service = AndroidHost.provideService(SxtService.class);
        // The user is logged in and saved to the device database; the logout later removes the
        // record and the restore must bring it back.
        User user = TestAccounts.newUser("backup");
        TestAccounts.loggedIn(service, user);
        UserUtil.saveUserInfoToDB(user);

        ServerAndAccountSettingActivity settings = Robolectric.buildActivity(ServerAndAccountSettingActivity.class,
                intent(ServerAndAccountSettingActivity.class)).setup().get();
        settings.findViewById(R.id.rlBackupAccount).performClick();
        // Building BackupActivity from the started intent keeps whatever extras the settings row
        // put on it.
        Intent backupIntent = shadowOf(settings).getNextStartedActivity();
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, backupIntent).setup().get();
        ((EditText) backup.findViewById(R.id.etBackupPwd)).setText("pass1234");
        backup.findViewById(R.id.btnStartBackup).performClick();
        // The backup finishes asynchronously, then starts DisplayBackupInfoActivity with the file
        // name and content as extras.
        Intent shown = TestAccounts.await(() -> shadowOf(backup).getNextStartedActivity());
        assertEquals(DisplayBackupInfoActivity.class.getName(), shown.getComponent().getClassName());
        File file = new File(FileUtils.getBackupDir(), shown.getStringExtra("backupName"));
        assertTrue("the backup file " + file, file.isFile());

        DisplayBackupInfoActivity info = Robolectric.buildActivity(DisplayBackupInfoActivity.class, shown).setup().get();
        // The condition never holds, so this only lets time pass while the info screen fills its
        // fields.
        TestAccounts.await(() -> null, 1);
        // The shown name is the file name without its .backup ending.
        assertTrue(((TextView) info.findViewById(R.id.tvBackupName)).getText().toString().contains(file.getName().replace(".backup", "")));
        assertEquals(shown.getStringExtra("backupContent"), ((TextView) info.findViewById(R.id.tvContent)).getText().toString());
        info.findViewById(R.id.title_right_text).performClick();
        assertTrue(info.isFinishing());

        // the device forgets its accounts (log out in the same settings); the backup file stays
        settings.findViewById(R.id.rlLogout).performClick();
        TestAccounts.confirm(settings.getString(R.string.logout_account_hint, RosterUtil.getShowNameByJid(user.getJid())));
        // The logout counts as done once the user's server id no longer finds a saved account.
        assertNotNull(TestAccounts.await(() -> UserUtil.getUser(user.getServerInfo().getServerId()) == null ? settings : null));

        RestoreAccountActivity restore = Robolectric.buildActivity(RestoreAccountActivity.class, intent(RestoreAccountActivity.class)).setup().get();
        ListView list = restore.findViewById(R.id.listBackups);
        // Exactly one backup must be listed: the file written above.
        assertNotNull("the backup is listed", TestAccounts.await(() -> list.getCount() == 1 ? list : null));
        shadowOf(list).performItemClick(0);
        // A wrong password must bring the password dialog back, because the next answer waits
        // again for a showing input dialog.
        answer("wrong12");
        answer("pass1234");
        Intent login = TestAccounts.await(() -> shadowOf(restore).getNextStartedActivity());
        assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
        // The restored payload must hold just the one user, with the same name and password as
        // were saved.
        CodeInfo code = login.getParcelableExtra("codeContent");
        assertEquals(1, code.getUsers().size());
        assertEquals(user.getUserName(), code.getUsers().get(0).getUserName());
        assertEquals(user.getPassword(), code.getUsers().get(0).getPassword());

        LoginRegisterActivity restoring = Robolectric.buildActivity(LoginRegisterActivity.class, login).setup().get();
        // the restore starts 200 ms after the screen shows (main looper time)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The restore is given a wait limit of 20 rather than the default used elsewhere.
        assertNotNull("the account is back on the device", TestAccounts.await(() -> UserUtil.getUser(user.getServerInfo().getServerId()), 20));
        assertEquals(user.getUserName(), UserUtil.getUser(user.getServerInfo().getServerId()).getUserName());
        // Restored means saved again and with a logged-in chat session for the user's server.
        assertNotNull("and logged in", TestAccounts.await(() -> service.getChatSession(user.getServerInfo().getServerId()) != null
                && service.getChatSession(user.getServerInfo().getServerId()).isLogined() ? restoring : null));
    }
}

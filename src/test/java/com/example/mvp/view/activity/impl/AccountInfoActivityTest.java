package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.example.bean.Chat;
import com.example.bean.CodeInfo;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.util.QrCodeParser;
import app.xmpp.error.ErrorCodes;

import com.lzy.imagepicker.bean.MediaData;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AccountInfoActivity as the settings tab opens it (an account page: the stored account as "user"). */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {
    /**
     * The service the screens act through; tests also check its sessions directly.
     */
    private SxtService service;
    private User user;
    private AccountInfoActivity screen;

    @Before
    public void openAccount() throws Exception {
        // Stored users are cleared first so that getUser finds only this test's account.
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
        // A new account is made for every test, so password and nickname changes of one test do
        // not reach another.
        user = TestAccounts.newUser("info");
        TestAccounts.loggedIn(service, user);
        UserUtil.saveUserInfoToDB(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity.class).putExtra("user", user);
        // setup() runs create, start and resume; the account's data shows only after loading,
        // hence the wait below.
        screen = Robolectric.buildActivity(AccountInfoActivity.class, intent).setup().get();
        // The lambda returns the screen only once tvAccount shows the user's name, so the await
        // ends there.
        assertNotNull(TestAccounts.await(() -> user.getUserName().equals(text(screen, R.id.tvAccount)) ? screen : null));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static XMPPConnection connect(String name, String password) throws Exception {
        // A plain connection to the local server with TLS off, using "localhost" as the service
        // name to match jids such as peer@localhost.
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        try {
            // The "check" resource keeps this probe apart from the app's own session; on a refused
            // login the connection is closed before the exception is rethrown, so no socket stays
            // open.
            connection.login(name, password, "check");
        } catch (XMPPException e) {
            connection.disconnect();
            throw e;
        }
        return connection;
    }

    /** Whether the server takes this name and password. */
    private static boolean logsIn(String name, String password) throws Exception {
        try {
            // A login that succeeds is dropped at once; only XMPPException counts as a refusal, so
            // any other error still fails the test.
            connect(name, password).disconnect();
            return true;
        } catch (XMPPException e) {
            return false;
        }
    }

    /** The input dialog with this title, once it shows. */
    private static Dialog inputDialog(String title) throws Exception {
        // The latest dialog may be an earlier one or not yet shown; it counts only when it is
        // showing, has an etInput field and carries exactly this title.
        return TestAccounts.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView shown = dialog == null ? null : (TextView) dialog.findViewById(R.id.title);
            return shown != null && dialog.isShowing() && dialog.findViewById(R.id.etInput) != null
                    && title.equals(shown.getText().toString()) ? dialog : null;
        });
    }

    /** Types into the input dialog the screen shows and confirms it. */
    private static void enter(String title, String text) throws Exception {
        Dialog dialog = inputDialog(title);
        assertNotNull("no dialog: " + title, dialog);
        ((EditText) dialog.findViewById(R.id.etInput)).setText(text);
        dialog.findViewById(R.id.positiveButton).performClick();
        // Idling the main looper runs the work the positive button posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nicknameOnServer(User user) throws Exception {
        XMPPConnection connection = connect(user.getUserName(), user.getPassword());
        try {
            VCard vCard = new VCard();
            // Loads the account's own vCard from the server, so the value is what was saved there,
            // not a local copy.
            vCard.load(connection, user.getJid());
            return vCard.getNickName();
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void newNicknameReachesTheServerAndShows() throws Exception {
        screen.findViewById(R.id.rlNickName).performClick();
        // The nickname row opens ServerNameActivity for a result with changeType 2; the server row
        // below uses 1.
        ShadowActivity.IntentForResult rename = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ServerNameActivity.class.getName(), rename.intent.getComponent().getClassName());
        assertEquals(2, rename.intent.getIntExtra("changeType", 0));

        ServerNameActivity editor = Robolectric.buildActivity(ServerNameActivity.class, rename.intent).setup().get();
        // Up to five digits taken from nanoTime, for example "nk12345", so the name differs from
        // what an earlier run left on the server.
        String nickname = "nk" + System.nanoTime() % 100000;
        ((EditText) editor.findViewById(R.id.etServerName)).setText(nickname);
        // The title bar's right text acts as the save button.
        editor.findViewById(R.id.title_right_text).performClick();
        // The editor saves and finishes by itself later, so the test waits for isFinishing.
        assertNotNull(TestAccounts.await(() -> editor.isFinishing() ? editor : null));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Activities built separately do not pass results to each other here, so the editor's
        // result intent is handed to the screen by hand.
        shadowOf(screen).receiveResult(rename.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // The new nickname must show in three places: the screen label, the server vCard and the
        // stored user.
        assertEquals(nickname, text(screen, R.id.tvNickName));
        assertEquals(nickname, nicknameOnServer(user));
        assertEquals(nickname, UserUtil.getUser(user.getServerInfo().getServerId()).getNickName());
    }

    @Test
    public void myQrCodeShowsTheAccountsAddFriendCode() throws Exception {
        // The QR row starts DisplayQRInvitationActivity with the code text in the "codeContent"
        // extra.
        screen.findViewById(R.id.rlMyQrCode).performClick();
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(DisplayQRInvitationActivity.class.getName(), shown.getComponent().getClassName());
        // The text read back is an add-friend code naming this user as inviter and carrying the
        // server's key.
        CodeInfo code = QrCodeParser.parseQrCode(shown.getStringExtra("codeContent"));
        assertEquals(CodeInfo.ACTION_ADD_FRIEND, code.getAction());
        assertEquals(user.getUserName(), code.getInviter());
        assertEquals(user.getServerInfo().getKey(), code.getUser().getServerInfo().getKey());

        DisplayQRInvitationActivity qr = Robolectric.buildActivity(DisplayQRInvitationActivity.class, shown).setup().get();
        // The code image is drawn later, so the test waits until ivCodeContent has a drawable.
        assertTrue(TestAccounts.await(() -> ((ImageView) qr.findViewById(R.id.ivCodeContent)).getDrawable()) != null);
    }

    @Test
    public void theLoginPasswordIsChangedAfterTheCurrentOneIsConfirmed() throws Exception {
        assertTrue(screen.findViewById(R.id.rlChangePassword).isShown());
        screen.findViewById(R.id.rlChangePassword).performClick();
        // The first dialog asks for the current password; a wrong one brings a second dialog
        // titled password_error_retry instead of the form.
        enter(screen.getString(R.string.verify_current_password), "not-the-password");
        // a wrong current password asks again and opens nothing
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The right password in the retry dialog opens UpdateLoginPasswordActivity.
        enter(screen.getString(R.string.password_error_retry), user.getPassword());
        Intent update = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpdateLoginPasswordActivity.class.getName(), update.getComponent().getClassName());

        UpdateLoginPasswordActivity form = Robolectric.buildActivity(UpdateLoginPasswordActivity.class, update).setup().get();
        ((EditText) form.findViewById(R.id.etInputPwd)).setText("newpass123");
        ((EditText) form.findViewById(R.id.etConfirmPwd)).setText("newpass124");
        form.findViewById(R.id.btnUpdate).performClick();
        // A confirmation that differs from the new password is refused with the
        // input_pwd_unlikeness dialog.
        assertNotNull("a different confirmation is refused", TestAccounts.awaitDialog(form.getString(R.string.input_pwd_unlikeness)));
        shadowOf(Looper.getMainLooper()).idle(); // the button takes clicks again on the next frame
        ((EditText) form.findViewById(R.id.etInputPwd)).setText("newpass123");
        ((EditText) form.findViewById(R.id.etConfirmPwd)).setText("newpass123");
        form.findViewById(R.id.btnUpdate).performClick();
        // The success dialog has to be confirmed before the form finishes.
        TestAccounts.confirm(form.getString(R.string.update_login_pwd_succeed));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        // Both checks use new server logins: the new password works and the literal "secret" is
        // refused.
        assertTrue(logsIn(user.getUserName(), "newpass123"));
        assertTrue(!logsIn(user.getUserName(), "secret"));
    }

    @Test
    public void deletingTheAccountClearsItsChatsAndRemovesItFromTheDevice() throws Exception {
        // A chat row for this account, so the deletion has a stored chat to clear.
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), false, "peer@localhost", "peer@localhost",
                user.getJid(), "kept until the account goes", 0, 5222, System.currentTimeMillis(), 0, 0));
        // Deleting asks for confirmation (delete_account_hint) and then reports success; both
        // dialogs are confirmed.
        screen.findViewById(R.id.btnDeleteAccount).performClick();
        TestAccounts.confirm(screen.getString(R.string.delete_account_hint));
        TestAccounts.confirm(screen.getString(R.string.delete_account_succeed));
        shadowOf(Looper.getMainLooper()).idle();
        // After deletion the screen closes, the chat row is gone, the service holds no session for
        // the server id and the stored user is removed.
        assertTrue(screen.isFinishing());
        assertNull(ChatUtil.getLastChat("peer@localhost", 5222));
        assertNull(service.getChatSession(user.getServerInfo().getServerId()));
        assertNull(UserUtil.getUser(user.getServerInfo().getServerId()));
    }

    @Test
    public void deletingAnotherAccountKeepsThisOneLoggedIn() throws Exception {
        // The phone's accounts are logged in so the first account stays online in the background
        // while another one is deleted.
        Mall.logIn(service, Mall.newPhone()); // the phone's accounts log in in the background
        // A second account on another server, logged in and stored next to the first.
        User other = RestoreAccountActivityTest.secondServerAccount("gone");
        TestAccounts.loggedIn(service, other);
        UserUtil.saveUserInfoToDB(other);
        // This page is opened for the other account, so its delete button removes that one only.
        AccountInfoActivity page = Robolectric.buildActivity(AccountInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity.class).putExtra("user", other)).setup().get();
        assertNotNull(TestAccounts.await(() -> other.getUserName().equals(text(page, R.id.tvAccount)) ? page : null));
        page.findViewById(R.id.btnDeleteAccount).performClick();
        TestAccounts.confirm(page.getString(R.string.delete_account_hint));
        TestAccounts.confirm(page.getString(R.string.delete_account_succeed));

        // selectionPage 2 opens MainActivity on the tab that lists the accounts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectionPage", 2)).setup().get();
        assertNotNull("我的 lists the account", MainActivityTest.awaitShown(main, user.getUserName()));
        // This await is given 5 and must end with null: no RemoteLoginActivity may start after the
        // other account is deleted.
        assertNull("no remote-login screen", TestAccounts.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(RemoteLoginActivity.class.getName()) ? next : null;
        }, 5));
        String serverId = user.getServerInfo().getServerId();
        // The first account must still be online, stored and free of any error state.
        assertTrue(service.isOnline(serverId));
        assertNotNull(UserUtil.getUser(serverId));
        assertTrue("not stopped as logged in elsewhere", UserUtil.getErrorStateUsers().isEmpty());
        User peer = TestAccounts.newUser("peer");
        // A message from a new peer must still arrive and be stored, proving the first account's
        // session keeps receiving.
        assertTrue(TestAccounts.loggedIn(peer).sendTextMessage(serverId, user.getJid(), "after the deletion", false, null));
        assertNotNull(TestAccounts.await(() -> {
            Chat last = ChatUtil.getLastChat(peer.getJid(), 5222);
            return last != null && "after the deletion".equals(last.getContent()) ? last : null;
        }));
    }

    /**
     * The app's clock (System.currentTimeMillis in its code) is the machine's under Robolectric: a chat received two
     * days before stands for the time passed since.
     */
    @Test
    public void autoClearIsSwitchedOnFromTheAccountPageAndClearsOlderChatsAtTheNextLogin() throws Exception {
        // Message times are relative to the real clock: one chat 48 hours old, one an hour old.
        long now = System.currentTimeMillis();
        String old = "old" + System.nanoTime(), recent = "new" + System.nanoTime();
        // 48 * 3600 * 1000L is 172,800,000 ms before now.
        ChatUtil.saveMessageInfoToDB(new Chat(old, false, "peer@localhost", "peer@localhost", user.getJid(), "two days ago",
                0, 5222, now - 48 * 3600 * 1000L, 0, 0));
        ChatUtil.saveMessageInfoToDB(new Chat(recent, false, "peer@localhost", "peer@localhost", user.getJid(), "an hour ago",
                0, 5222, now - 3600 * 1000L, 0, 0));
        screen.findViewById(R.id.rlClearScheduler).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatsClearSchedulerActivity.class.getName(), opened.getComponent().getClassName());
        ChatsClearSchedulerActivity scheduler = Robolectric.buildActivity(ChatsClearSchedulerActivity.class, opened).setup().get();
        // The scheduler page shows the clear_scheduler title and starts with auto-clear off.
        assertEquals(scheduler.getString(R.string.clear_scheduler), text(scheduler, R.id.title_center));
        Switch autoClear = scheduler.findViewById(R.id.autoClearSwitch);
        assertFalse(autoClear.isChecked());

        // Switching on saves later; the setting_succeed toast marks the end of that step.
        autoClear.performClick();
        assertNotNull(TestAccounts.await(() ->
                scheduler.getString(R.string.setting_succeed).equals(ShadowToast.getTextOfLatestToast()) ? autoClear : null));
        assertTrue(autoClear.isChecked());
        // The flag is stored per server url and 5222 port.
        assertTrue(UserUtil.isAutoClearChats(user.getServerInfo().getServerUrl(), user.getServerInfo().getP5222()));

        // the next login: the chats older than the clearing task's day are gone, the newer one stays
        service.getChatSession(user.getServerInfo().getServerId()).disconnectAll();
        // Dropping every connection and logging in again runs the clearing; the login must return
        // SUCCESS's code.
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS), service.login(user).getCode());
        // Only the chat from two days before is removed; the one from an hour before remains.
        assertNull(ChatUtil.getChatByPackageId(old));
        assertNotNull(ChatUtil.getChatByPackageId(recent));
    }

    @Test
    public void clearingTheServerEmptiesItsChats() throws Exception {
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), false, "peer@localhost", "peer@localhost",
                user.getJid(), "on this server", 0, 5222, System.currentTimeMillis(), 0, 0));
        // The clear-server row is visible for this account.
        assertTrue(screen.findViewById(R.id.rlClearServer).isShown());
        screen.findViewById(R.id.rlClearServer).performClick();
        TestAccounts.confirm(screen.getString(R.string.clear_server_hint));
        assertNotNull(TestAccounts.awaitDialog(screen.getString(R.string.clear_succeed)));
        assertNull(ChatUtil.getLastChat("peer@localhost", 5222));
        // Clearing the chats leaves the session logged in.
        assertTrue(service.getChatSession(user.getServerInfo().getServerId()).isLogined());
    }

    @Test
    public void anAvatarFromTheAlbumIsCroppedAndReachesTheServer() throws Exception {
        // a picture of the phone's album (external storage)
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The picture goes into DCIM/Camera on external storage, where album photos are kept.
        camera.mkdirs();
        File picture = new File(camera, "IMG_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40x30 PNG, not square, is written as the album photo.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.rlAvatar).performClick();
        // The avatar row shows an action sheet; its rows hold Buttons with the btnAction id.
        Dialog sheet = TestAccounts.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.actionList) != null ? dialog : null;
        });
        ListView actions = sheet.findViewById(R.id.actionList);
        View album = null;
        // Rows are built through the adapter's getView because the ListView is not laid out; the
        // row whose text equals the album string is taken.
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            View row = actions.getAdapter().getView(i, null, actions);
            if (screen.getString(R.string.album).equals(((Button) row.findViewById(R.id.btnAction)).getText().toString())) {
                album = row.findViewById(R.id.btnAction);
            }
        }
        album.performClick();

        // the picker answers with the chosen picture
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        MediaData chosen = new MediaData();
        chosen.path = picture.getAbsolutePath();
        ArrayList<MediaData> items = new ArrayList<>();
        items.add(chosen);
        // The picker's answer is delivered by hand with code 1004 and the chosen item under
        // "extra_result_items".
        shadowOf(screen).receiveResult(picker.intent, 1004, new Intent().putExtra("extra_result_items", items));

        // the crop app writes a square picture where it is asked to
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // Next the screen starts the standard crop intent and names an output file in
        // EXTRA_OUTPUT.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            // The test plays the crop app's part, writing a 30x30 JPEG to the path the screen
            // asked for.
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with an empty intent: the screen reads the cropped picture from the output
        // path it chose.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // Polls the server's vCard until an avatar is there, so the upload is confirmed on the
        // server itself.
        assertNotNull(TestAccounts.await(() -> {
            XMPPConnection connection = connect(user.getUserName(), user.getPassword());
            try {
                VCard vCard = new VCard();
                vCard.load(connection, user.getJid());
                return vCard.getAvatar();
            } finally {
                connection.disconnect();
            }
        }));
    }

    @Test
    public void theServerIsRenamedOnThisDevice() throws Exception {
        // The server row is clickable only after loading, so the test waits for it to be enabled.
        assertNotNull(TestAccounts.await(() -> screen.findViewById(R.id.rlServer).isEnabled() ? screen : null));
        screen.findViewById(R.id.rlServer).performClick();
        ShadowActivity.IntentForResult rename = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ServerNameActivity.class.getName(), rename.intent.getComponent().getClassName());
        // changeType 1 marks a server-name change.
        assertEquals(1, rename.intent.getIntExtra("changeType", 0));

        ServerNameActivity editor = Robolectric.buildActivity(ServerNameActivity.class, rename.intent).setup().get();
        ((EditText) editor.findViewById(R.id.etServerName)).setText("Office");
        editor.findViewById(R.id.title_right_text).performClick();
        assertNotNull(TestAccounts.await(() -> editor.isFinishing() ? editor : null));
        // Here the editor's own result code is forwarded rather than a fixed RESULT_OK.
        shadowOf(screen).receiveResult(rename.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Office", text(screen, R.id.tvServerName));
        // The new name must reach the screen label, the service's user and the stored user.
        assertEquals("Office", service.findUserByJid(user.getServerInfo().getServerId()).getServerInfo().getServerName());
        assertEquals("Office", UserUtil.getUser(user.getServerInfo().getServerId()).getServerInfo().getServerName());
        // a name is no password: the account still logs in with its own
        assertTrue(logsIn(user.getUserName(), user.getPassword()));
    }
}

/*
 * Tests of InvitationActivity for a logged-in member. A code taken from an invitation's text is
 * used to register a newcomer through a separately built service; the first registration succeeds
 * and a second registration with the same code is refused. The second test checks refused
 * nicknames. The third opens the screen with no session, waits for the network dialog, logs in and
 * confirms the dialog, and then expects the text screen to be started.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.example.bean.CodeInfo;
import com.example.bean.User;
import com.example.bean.Utils.RosterUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.util.QrCodeParser;
import app.xmpp.error.ErrorCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** InvitationActivity: the invitation for a nickname carries a code from the server's getRegCode, good for one registration. */
@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest {

    @Test
    public void invitationCarriesARegistrationCodeFromTheServer() throws Exception {
        User inviter = TestAccounts.newUser("inviter");
        SxtService service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), inviter);
        // The serverNameKey extra is the only extra; the screen learns its account from the
        // logged-in service.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationActivity.class)
                .putExtra("serverNameKey", "local server");
        InvitationActivity screen = Robolectric.buildActivity(InvitationActivity.class, intent).setup().get();
        assertFalse("a member's invitation screen has no search row", screen.findViewById(R.id.rlSearch).isShown());

        // The text row is used because its codeContent extra can be parsed directly.
        Intent display = DisplayQRInvitationActivityTest.invite(screen, "friend", R.id.rlText, DisplayTextInvitationActivity.class);

        CodeInfo invitation = QrCodeParser.parseQrCode(display.getStringExtra("codeContent"));
        String code = invitation.getInvitationCode();
        assertTrue(code, code != null && code.matches("[0-9]{8}"));
        // A separate service instance registers the newcomers, so the inviter's session stays
        // untouched.
        SxtService newcomers = Robolectric.buildService(SxtService.class).create().get();
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS),
                newcomers.register(TestAccounts.newUser("friend"), false, code).getCode());
        // Reusing the code must give REGCODE_AVAILABLE instead of SUCCESS, so the code is good for
        // one registration only.
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.REGCODE_AVAILABLE),
                newcomers.register(TestAccounts.newUser("again"), false, code).getCode());
    }

    /** A nickname outside [a-z0-9 CJK], or the name of one of the inviter's contacts, is refused. */
    @Test
    public void nicknameOfAContactOrWithCapitalsIsRefused() throws Exception {
        User inviter = TestAccounts.newUser("inviter");
        SxtService service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), inviter);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationActivity.class)
                .putExtra("serverNameKey", "local server");
        User contact = TestAccounts.newUser("c");
        // The remainder keeps at most seven digits (for example c1234567), so the name stays
        // lowercase and digits, and only the clash with a contact can refuse it.
        contact.setUserName("c" + System.nanoTime() % 10_000_000L);
        TestAccounts.befriend(service, inviter, TestAccounts.loggedIn(contact), contact);
        // The roster read on port 5222 is polled until the befriended contact shows up; null keeps
        // the await polling.
        assertNotNull(TestAccounts.await(() -> RosterUtil.getRosters(inviter.getJid(), 5222).isEmpty() ? null : true, 30));
        InvitationActivity screen = Robolectric.buildActivity(InvitationActivity.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.etNickName)).setText("Friend");
        // Friend has a capital, so the tap must be refused with a toast.
        Mall.tap(screen.findViewById(R.id.rlScan));
        Mall.awaitToast("请输入昵称");
        ((EditText) screen.findViewById(R.id.etNickName)).setText(contact.getUserName());
        // until the contacts' names are read the screen asks to try again
        assertNotNull(Mall.await(() -> {
            Mall.tap(screen.findViewById(R.id.rlText));
            return "该昵称已存在".equals(ShadowToast.getTextOfLatestToast()) ? true : null;
        }, 30));
        // A refused nickname must start no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Without a session there is no code: the screen says so and retries once asked, after the session is back. */
    @Test
    public void noCodeWithoutASessionUntilARetry() throws Exception {
        User inviter = TestAccounts.newUser("inviter");
        SxtService service = AndroidHost.provideService(SxtService.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationActivity.class)
                .putExtra("serverNameKey", "local server");
        InvitationActivity screen = Robolectric.buildActivity(InvitationActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.etNickName)).setText("friend");
        // The toast is reset first so that the latest toast belongs to this tap. The busy toast
        // returns null and taps again; any other outcome waits for the network dialog.
        assertNotNull(TestAccounts.await(() -> {
            ShadowToast.reset();
            Mall.tap(screen.findViewById(R.id.rlText)); // again while asked to (the contacts' names not yet read)
            return "正在处理，请稍后重试".equals(ShadowToast.getTextOfLatestToast()) ? null : Mall.awaitDialog("请检查网络后重试");
        }, 30));

        // Logging in before the dialog is confirmed means the retry that the confirm triggers
        // finds a session.
        TestAccounts.loggedIn(service, inviter);
        TestAccounts.confirm("请检查网络后重试");
        // The started activity is polled because the code arrives asynchronously after the retry.
        Intent display = TestAccounts.await(() -> shadowOf(screen).getNextStartedActivity(), 30);
        assertNotNull(display);
        assertTrue(QrCodeParser.parseQrCode(display.getStringExtra("codeContent")).getInvitationCode().matches("[0-9]{8}"));
    }
}

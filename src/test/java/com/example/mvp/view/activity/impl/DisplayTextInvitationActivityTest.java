/*
 * Tests of the text form of an invitation, driven through helpers borrowed from the QR invitation
 * and login-chooser tests. Each test opens the invitation screen for a fresh inviter, submits a
 * nickname through the text row and builds DisplayTextInvitationActivity from the intent that was
 * started. The first test follows one code text end to end: it is shown, copied to the clipboard,
 * placed in an SMS body and finally typed into the chooser of a wiped device. The second test
 * cancels instead and then checks that the next invitation gets a different code.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.example.bean.CodeInfo;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import app.util.QrCodeParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The invitation as text (InvitationActivity's text row): shown, copied and sent by SMS; the SMS's text typed into
 * the invited member's chooser registers the member on the inviter's server. Done closes the invitation; back asks
 * for another nickname and a new code.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayTextInvitationActivityTest {

    @Test
    public void textInvitationIsCopiedSentBySmsAndRegistersTheMember() throws Exception {
        // The inviter account is created before the stored users are cleared, and only its server
        // info is read again, to match the code and to find the new member.
        User inviter = ChooseWayToLoginRegisterActivityTest.newAccount("inv");
        UserUtil.deleteAllUsers();
        InvitationActivity invitation = DisplayQRInvitationActivityTest.openInvitation(AndroidHost.provideService(SxtService.class), inviter);
        String nickname = DisplayQRInvitationActivityTest.nickname();
        Intent shown = DisplayQRInvitationActivityTest.invite(invitation, nickname, R.id.rlText, DisplayTextInvitationActivity.class);
        DisplayTextInvitationActivity screen = Robolectric.buildActivity(DisplayTextInvitationActivity.class, shown).setup().get();
        // Every later check, from the label to the clipboard to the SMS body, compares against
        // this codeContent extra.
        String text = shown.getStringExtra("codeContent");
        assertTrue(Mall.shows(screen.findViewById(R.id.tvNickName), nickname));
        assertTrue(Mall.shows(screen.findViewById(R.id.tvCodeContent), text));
        // The text goes through the QR parser, so it must carry the register-member action, the
        // inviter's server id and an eight-digit code.
        CodeInfo code = QrCodeParser.parseQrCode(text);
        assertEquals(CodeInfo.ACTION_REGISTER_MEMBER, code.getAction());
        assertEquals(inviter.getServerInfo().getServerId(), code.getUser().getServerInfo().getServerId());
        assertTrue(code.getInvitationCode(), code.getInvitationCode().matches("[0-9]{8}"));

        // The tap must show the expected toast, and the clipboard's first item must then hold the
        // exact code text.
        Mall.tap(screen.findViewById(R.id.btnCopy));
        Mall.awaitToast("复制成功");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Mall.tap(screen.findViewById(R.id.btnSend));
        // The SMS app is not launched; the shadow records the started intent. An empty smsto:
        // address leaves the recipient unset, and sms_body holds the code text.
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));

        // done: the invitation screen closes
        Mall.tap(screen.findViewById(R.id.title_right_text));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Results are not passed on by themselves between activities built separately, so the text
        // screen's code and intent are handed to the invitation screen, which must then finish on
        // RESULT_OK.
        shadowOf(invitation).receiveResult(shown, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(invitation.isFinishing());

        // the invited member types the SMS's text into the chooser
        UserUtil.deleteAllUsers();
        SxtService device = AndroidHost.provideService(SxtService.class);
        ChooseWayToLoginRegisterActivity chooser = ChooseWayToLoginRegisterActivityTest.openChooser();
        // The text typed is taken from the SMS intent, so the registration uses only what the
        // message would carry.
        ChooseWayToLoginRegisterActivityTest.typeCode(chooser, sms.getStringExtra("sms_body"));
        Mall.next(DisplayQRInvitationActivityTest.registerThroughChooser(chooser), MainActivity.class);
        String serverId = inviter.getServerInfo().getServerId();
        // The user found under the inviter's server id must carry the nickname entered on the
        // invitation screen.
        assertEquals(nickname, device.findUserByJid(serverId).getUserName());
    }

    /** Back from the text: the invitation screen empties the nickname and fetches a new code for the next one. */
    @Test
    public void backAsksForAnotherNicknameWithANewCode() throws Exception {
        UserUtil.deleteAllUsers();
        InvitationActivity invitation = DisplayQRInvitationActivityTest.openInvitation(AndroidHost.provideService(SxtService.class),
                ChooseWayToLoginRegisterActivityTest.newAccount("inv"));
        Intent shown = DisplayQRInvitationActivityTest.invite(invitation, DisplayQRInvitationActivityTest.nickname(), R.id.rlText,
                DisplayTextInvitationActivity.class);
        DisplayTextInvitationActivity screen = Robolectric.buildActivity(DisplayTextInvitationActivity.class, shown).setup().get();
        // Back must give RESULT_CANCELED, which the invitation screen handles by staying open with
        // its nickname field emptied.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        shadowOf(invitation).receiveResult(shown, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertFalse(invitation.isFinishing());
        assertEquals("", ((EditText) invitation.findViewById(R.id.etNickName)).getText().toString());

        // A second invitation from the same screen must still start the text screen.
        Intent next = DisplayQRInvitationActivityTest.invite(invitation, DisplayQRInvitationActivityTest.nickname(), R.id.rlText,
                DisplayTextInvitationActivity.class);
        assertNotNull(next);
        String first = QrCodeParser.parseQrCode(shown.getStringExtra("codeContent")).getInvitationCode();
        String second = QrCodeParser.parseQrCode(next.getStringExtra("codeContent")).getInvitationCode();
        // If the same code came back, the message names it followed by "again".
        assertFalse(first + " again", first.equals(second));
    }
}

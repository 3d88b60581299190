/*
 * Covers the QR invitation from both ends. On the inviter's device, a nickname is typed into
 * InvitationActivity and a row is tapped, retrying while the app reports it is busy, to reach a
 * display screen. The QR bitmap is decoded with ZXing and parsed, then the card is shared and
 * saved twice. On a cleared second device, the saved card is offered through a gallery provider,
 * picked in the chooser and used to register after phone verification. A second test first uses up
 * a code through a separate registration, then shows that both the used code and an arbitrary one
 * are refused.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.bean.CodeInfo;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The invitation as a QR code (InvitationActivity's QR row): the picture decodes to the invitation of the inviter's
 * server, is saved to the gallery and shared; the invited member's device reads the saved card through the chooser
 * and registers on that server. A used or unknown registration code is refused with the code's message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures keep their pixels, so the QR code can be read back
public class DisplayQRInvitationActivityTest {

    /** The inviter's device: the account logged in on the service the screens bind, InvitationActivity opened. */
    static InvitationActivity openInvitation(SxtService device, User inviter) {
        // Logs the inviter in on the given service instance, which the opened screen then uses.
        TestAccounts.loggedIn(device, inviter);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationActivity.class)
                .putExtra("serverNameKey", "local server");
        return Robolectric.buildActivity(InvitationActivity.class, intent).setup().get();
    }

    /** Types the nickname and taps the row (QR or text), again while asked to; the display screen's intent. */
    static Intent invite(InvitationActivity screen, String nickname, int row, Class<?> display) throws Exception {
        ((EditText) screen.findViewById(R.id.etNickName)).setText(nickname);
        // Clears earlier toasts so the busy check below sees only toasts raised by this tap.
        ShadowToast.reset();
        Mall.tap(screen.findViewById(row));
        Intent next = Mall.await(() -> {
            // Whenever that busy toast is the latest one, it is cleared and the row tapped again.
            // Each poll returns the started intent, or null to keep waiting.
            if ("正在处理，请稍后重试".equals(ShadowToast.getTextOfLatestToast())) { // the contacts' names not yet read
                ShadowToast.reset();
                Mall.tap(screen.findViewById(row));
            }
            return shadowOf(screen).getNextStartedActivity();
        }, 30);
        assertNotNull("no invitation shown", next);
        // Confirms the tapped row led to the expected display screen.
        assertEquals(display.getName(), next.getComponent().getClassName());
        return next;
    }

    static String nickname() {
        // "m" plus the last seven digits of nanoTime. For example, 123456789012 % 10,000,000 =
        // 6789012 gives "m6789012".
        return "m" + System.nanoTime() % 10_000_000L;
    }

    /**
     * Copies the ARGB pixels row by row (stride equals width) into an array and passes them
     * through RGBLuminanceSource and HybridBinarizer to QRCodeReader. Decoding throws if no code
     * is found, and it relies on the NATIVE graphics mode to keep real pixels.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The invited member's device: the chooser reads the invitation (picked or typed), the phone is verified. */
    static LoginRegisterActivity registerThroughChooser(ChooseWayToLoginRegisterActivity chooser) throws Exception {
        // Verification comes after the chooser: a new phone number, a code request, the code sent
        // to that number, then commit.
        VerificationCodeActivity verify = Mall.next(chooser, VerificationCodeActivity.class);
        String phone = Mall.newPhone();
        ((EditText) verify.findViewById(R.id.etPhone)).setText(phone);
        Mall.tap(verify.findViewById(R.id.btnObtainAuthCode));
        ((EditText) verify.findViewById(R.id.etAuthCode)).setText(Mall.smsCode(phone));
        Mall.tap(verify.findViewById(R.id.btnCommit));
        return Mall.next(verify, LoginRegisterActivity.class);
    }

    @Test
    public void qrInvitationRegistersTheInvitedMemberOnTheInvitersServer() throws Exception {
        // The inviter account is created first, then local users are cleared, so the invitation
        // device starts with nothing stored.
        User inviter = ChooseWayToLoginRegisterActivityTest.newAccount("inv");
        UserUtil.deleteAllUsers();
        InvitationActivity invitation = openInvitation(AndroidHost.provideService(SxtService.class), inviter);
        String nickname = nickname();
        // The rlScan row leads to the QR display; the intent carries the inviter's name and the
        // code text.
        Intent shown = invite(invitation, nickname, R.id.rlScan, DisplayQRInvitationActivity.class);
        assertEquals(inviter.getUserName(), shown.getStringExtra("inviterName"));
        DisplayQRInvitationActivity screen = Robolectric.buildActivity(DisplayQRInvitationActivity.class, shown).setup().get();
        assertTrue(Mall.shows(screen.findViewById(R.id.tvNickName), nickname));

        ImageView image = screen.findViewById(R.id.ivCodeContent);
        // Polls until the image holds a BitmapDrawable, since the QR is drawn after the screen
        // opens.
        Bitmap qr = Mall.await(() -> image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null, 30);
        assertNotNull("QR shown", qr);
        String read = decode(qr);
        // The picture decodes to exactly the codeContent extra the screen was given.
        assertEquals(shown.getStringExtra("codeContent"), read);
        CodeInfo code = QrCodeParser.parseQrCode(read);
        assertEquals(CodeInfo.ACTION_REGISTER_MEMBER, code.getAction());
        assertEquals(inviter.getServerInfo().getServerId(), code.getUser().getServerInfo().getServerId());
        assertEquals(nickname, code.getUser().getNickName());
        // The invitation code is exactly eight digits.
        assertTrue(code.getInvitationCode(), code.getInvitationCode().matches("[0-9]{8}"));

        // shared: the card saved on display goes to the app the user picks
        Intent chooser = Mall.await(() -> {
            Mall.tap(screen.findViewById(R.id.btnSend));
            return shadowOf(screen).getNextStartedActivity();
        }, 30);
        assertNotNull("shared", chooser);
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and its stream is a content
        // URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // saved to the gallery: the card is a JPEG the media scanner is told of
        Mall.tap(screen.findViewById(R.id.btnSave));
        // The first save shows one toast and notifies the media scanner; saving the same card
        // again shows a different toast.
        Mall.awaitToast("保存成功");
        File card = Mall.await(() -> ShadowMediaScannerConnection.getSavedPaths().isEmpty() ? null
                : new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()), 30);
        assertTrue(card.getName(), card.getName().endsWith(".jpg") && card.length() > 0);
        Mall.tap(screen.findViewById(R.id.btnSave));
        Mall.awaitToast("已保存");

        // the invited member's device picks the saved card in the chooser and registers with it
        ChooseWayToLoginRegisterActivityTest.Gallery.pictures.clear();
        ChooseWayToLoginRegisterActivityTest.Gallery.pictures.add(card);
        Robolectric.buildContentProvider(ChooseWayToLoginRegisterActivityTest.Gallery.class).create("media");
        // Clears users and provides a new service instance to act as the invited member's device.
        UserUtil.deleteAllUsers();
        SxtService device = AndroidHost.provideService(SxtService.class);
        ChooseWayToLoginRegisterActivity chooserScreen = ChooseWayToLoginRegisterActivityTest.openChooser();
        ChooseWayToLoginRegisterActivityTest.pickQrPicture(chooserScreen);
        LoginRegisterActivity register = registerThroughChooser(chooserScreen);
        Mall.next(register, MainActivity.class);
        String serverId = inviter.getServerInfo().getServerId();
        // The account found on the inviter's server id carries the invited nickname, and that
        // server connection is online.
        assertEquals("the member's account is on the inviter's server", nickname, device.findUserByJid(serverId).getUserName());
        assertTrue(device.isOnline(serverId));
    }

    @Test
    public void usedOrUnknownRegistrationCodeIsRefused() throws Exception {
        User inviter = ChooseWayToLoginRegisterActivityTest.newAccount("inv");
        UserUtil.deleteAllUsers();
        SxtService inviters = AndroidHost.provideService(SxtService.class);
        InvitationActivity invitation = openInvitation(inviters, inviter);
        String used = QrCodeParser.parseQrCode(invite(invitation, nickname(), R.id.rlText, DisplayTextInvitationActivity.class)
                .getStringExtra("codeContent")).getInvitationCode();
        String serverId = inviter.getServerInfo().getServerId();
        // A separate service instance registers a first account with the code and must get the
        // success code, which uses the code up.
        assertEquals("a first registration uses the code up", ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS),
                Robolectric.buildService(SxtService.class).create().get().register(
                        ChooseWayToLoginRegisterActivityTest.newAccount("first"), false, used).getCode());

        // Runs the same flow twice, once with the used code and once with an arbitrary eight-digit
        // code.
        for (String regCode : new String[]{used, "12345678"}) {
            // The inviter's session builds invitation text for a fresh nickname with the given
            // code; the chooser receives it as typed text.
            String text = inviters.getChatSession(serverId).getCodeInfo(nickname(), regCode).getContent();
            UserUtil.deleteAllUsers();
            AndroidHost.provideService(SxtService.class);
            ChooseWayToLoginRegisterActivity chooser = ChooseWayToLoginRegisterActivityTest.openChooser();
            ChooseWayToLoginRegisterActivityTest.typeCode(chooser, text);
            LoginRegisterActivity register = registerThroughChooser(chooser);
            // The refusal dialog appears, and the registration screen starts nothing.
            assertNotNull(regCode, Mall.awaitDialog("邀请码无效"));
            assertEquals(null, shadowOf(register).getNextStartedActivity());
        }
    }
}

/*
 * Plays an invitation across several screens. An inviter logged in on its own service instance
 * produces the invitation content, and a fresh chooser receives it and must open the verification
 * screen. That screen refuses a wrong SMS code and on the right one opens registration, which
 * opens the main screen. Each next screen is built by hand from the intent the previous one
 * started. The final checks read the shared chat service for the new account, its login, its
 * stored record, the mall login and a pending friend request to the inviter.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * An invitation typed into the chooser: the phone is verified by the SMS code the mall sends it (a wrong code is
 * refused), then the invited member's account is registered with it, logged in and befriends its inviter.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationCodeActivityTest {
    /**
     * The service the app itself uses, apart from the inviter's separate instance; the final
     * checks read the member's state from it.
     */
    private SxtService service;

    @Before
    public void startChatService() {
        // Clearing users keeps the stored-user check at the end from passing on an account left by
        // another test.
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
    }

    /**
     * Waits for the activity started from the given one and fails unless its component is the
     * expected class; the intent is returned so the next screen can be built from it.
     */
    private static Intent next(Activity from, Class<?> expected) throws Exception {
        Intent next = Mall.await(() -> shadowOf(from).getNextStartedActivity(), 30);
        assertNotNull("nothing opened after " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void invitedMemberVerifiesThePhoneThenIsRegisteredAndLoggedIn() throws Exception {
        // the inviter's invitation, as InvitationActivity makes it: a registration code and the member's nickname
        User inviter = ChooseWayToLoginRegisterActivityTest.newAccount("inv");
        SxtService inviters = TestAccounts.loggedIn(Robolectric.buildService(SxtService.class).create().get(), inviter);
        String serverId = inviter.getServerInfo().getServerId();
        // A nickname such as m482913, at most six digits taken from the clock, so repeated runs
        // register different accounts.
        String nickname = "m" + System.nanoTime() % 1_000_000L;
        String invitation = inviters.getChatSession(serverId).getCodeInfo(nickname, inviters.getRegCode(serverId)).getContent();

        ChooseWayToLoginRegisterActivity chooser = DispenseActivityTest.firstLaunchToChooser();
        Mall.dwell(chooser);
        ChooseWayToLoginRegisterActivityTest.typeCode(chooser, invitation);
        Intent verification = next(chooser, VerificationCodeActivity.class);
        // The verification screen must be opened for type 0; the default of -1 makes a missing
        // extra fail.
        assertEquals(0, verification.getIntExtra("verificationType", -1));

        VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class, verification).setup().get();
        Mall.dwell(verify);
        String phone = Mall.newPhone();
        ((EditText) verify.findViewById(R.id.etPhone)).setText(phone);
        Mall.tap(verify.findViewById(R.id.btnObtainAuthCode));
        String code = Mall.smsCode(phone);
        TextView obtain = verify.findViewById(R.id.btnObtainAuthCode);
        // A disabled button whose label holds a digit means the countdown after sending the code
        // is running.
        assertNotNull("counting down", Mall.await(() -> !obtain.isEnabled()
                && obtain.getText().toString().matches(".*\\d+.*") ? true : null, 30));
        ((EditText) verify.findViewById(R.id.etAuthCode)).setText(code.equals("000000") ? "000001" : "000000");
        // The code typed just before always differs from the SMS code: 000001 when that code is
        // 000000, else 000000, so this commit must be refused.
        Mall.tap(verify.findViewById(R.id.btnCommit));
        Mall.awaitToast("验证码错误");
        // A refused code opens no screen.
        assertNull(shadowOf(verify).getNextStartedActivity());
        ((EditText) verify.findViewById(R.id.etAuthCode)).setText(code);
        Mall.tap(verify.findViewById(R.id.btnCommit));

        Intent registration = next(verify, LoginRegisterActivity.class);
        assertEquals(phone, registration.getStringExtra("phone"));
        LoginRegisterActivity register = Robolectric.buildActivity(LoginRegisterActivity.class, registration).setup().get();
        Intent main = next(register, MainActivity.class);
        // Registration must open the main screen with page 12 selected.
        assertEquals(12, main.getIntExtra("selectionPage", -1));
        Mall.dwell(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        assertEquals("the member's account is the nickname's", nickname, service.findUserByJid(serverId).getUserName());
        assertTrue(service.isOnline(serverId));
        // The new account is looked up in the user table by host and port once it has been stored.
        assertNotNull("stored", Mall.await(() -> UserUtil.getUser("localhost", 5222), 30));
        assertTrue("the phone is logged in to the mall", service.isMallLoggedIn());
        assertNotNull("the inviter is asked to be friends", Mall.await(() -> com.example.bean.Utils.AuditUtil.hasUnaudited(
                inviter.getJid(), nickname + "@localhost", 5222, 0) ? true : null, 30));
    }
}

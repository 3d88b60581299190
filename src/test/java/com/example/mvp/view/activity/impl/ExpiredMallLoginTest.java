/*
 * Checks whether the device's stored accounts log in in the background depending on the mall
 * login. Setup stores one account and logs a fresh phone number in to the mall. The first test
 * reloads accounts and waits for the session to log in. The second test moves the mall login's
 * expiry one second into the past and opens a mall screen so the expiry is noticed. It then checks
 * that neither a reload nor restartLogin logs the account in, and that the verification screen
 * logs the phone in to the mall again.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.chat.xmpp.XmppService;

import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The mall-login gate on background login: the device's accounts log in in the background only while the phone's mall
 * login holds. When the mall answers that it expired (303), every session gets status 10 and none logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiredMallLoginTest {
    private SxtService service;
    private User account;
    private String phone;

    @Before
    public void storedAccountAndMallLogin() throws Exception {
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
        account = Mall.storedAccount(service);
        phone = Mall.newPhone();
        Mall.logIn(service, phone);
    }

    private XmppService session() {
        // Returns null until the service has created a session for the account's server, so every
        // caller checks for null first.
        return service.getChatSession(account.getServerInfo().getServerId());
    }

    @Test
    public void whileTheMallLoginHoldsTheAccountsLogInInTheBackground() throws Exception {
        service.loadStoredUsers(); // the device's accounts are (re)loaded, as at start
        assertNotNull("logged in in the background", Mall.await(() -> session() != null && session().isLogined() ? true : null));
    }

    @Test
    public void anExpiredMallLoginBlocksBackgroundLogin() throws Exception {
        // authExpires is a millisecond timestamp. The current time minus 1000 puts it one second
        // in the past.
        Mall.editAccount(phone, login -> login.put("authExpires", System.currentTimeMillis() - 1000));

        Robolectric.buildActivity(StoreMineActivity.class, Mall.intent(StoreMineActivity.class)).setup().get();
        // The wait only passes if the mall's dialog with this text appears.
        assertNotNull("the mall says so", Mall.awaitDialog("商城登录信息已过期"));
        assertFalse(service.isMallLoggedIn());

        service.loadStoredUsers(); // the device's accounts are (re)loaded, as at start
        assertNotNull("stopped (status 10)", Mall.await(() -> session() != null && !session().isServiceRunning() ? true : null));
        // These pauses give a background login time to happen. The session must still be logged
        // out when each pause ends.
        Thread.sleep(3000);
        assertFalse("no background login", session().isLogined());
        service.restartLogin(); // nor on a later attempt (a network coming back)
        Thread.sleep(2000);
        assertFalse(session().isLogined());

        // the verification screen, as the service opens it for an expired mall login, logs the phone in again
        VerificationCodeActivity verify = Robolectric.buildActivity(VerificationCodeActivity.class,
                Mall.intent(VerificationCodeActivity.class).putExtra("verificationType", 3)).setup().get();
        ((EditText) verify.findViewById(R.id.etPhone)).setText(phone);
        // A code is requested before one is typed in.
        Mall.tap(verify.findViewById(R.id.btnObtainAuthCode));
        ((EditText) verify.findViewById(R.id.etAuthCode)).setText(Mall.smsCode(phone, 2));
        Mall.tap(verify.findViewById(R.id.btnCommit));
        assertNotNull("logged in to the mall again", Mall.await(() -> service.isMallLoggedIn() ? true : null));
        assertTrue(Mall.await(() -> verify.isFinishing() ? true : null));
    }
}

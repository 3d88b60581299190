/*
 * Covers password recovery end to end. Three accounts are registered on separate service
 * instances, two with one phone and one with another. The chooser's popup menu starts
 * RetrieveAccountActivity, where a wrong SMS code is refused before the right one resets the
 * password. ResumptiveAccountActivity then shows the recovered accounts' text, copies it, and
 * starts LoginRegisterActivity, which must log both accounts in on the shared service and reach
 * MainActivity. Each screen is built from the intent the one before started, so the steps run
 * strictly in order.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;

import app.xmpp.error.ErrorCodes;

/**
 * A forgotten password: RetrieveAccountActivity (from the chooser's menu) resets it by the phone's SMS code for every
 * account registered with the phone; ResumptiveAccountActivity shows their code, copies it, and logs them in.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrieveAccountActivityTest {
    /**
     * The host's service, which the final login must bring online; fetched anew before each test.
     */
    private SxtService service;

    @Before
    public void startChatService() {
        // Stored users are cleared before the service is fetched, so the final count of two sees
        // only what the recovery stored.
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
    }

    /** The account registered with the phone (as after its SMS check), on another device. */
    private static User registeredWithPhone(User account, String phone) {
        // Registers on a freshly created service instance rather than the shared one; anything but
        // SUCCESS fails the test here.
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS), Robolectric.buildService(SxtService.class).create().get()
                .registerWithPhone(account, false, null, phone, "checked").getCode());
        return account;
    }

    /**
     * Sets the field's text directly, with no key events.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void thePhonesAccountsGetANewPasswordAndLogInWithTheirCode() throws Exception {
        // The phone whose SMS code Mall is later asked for.
        String phone = Mall.newPhone();
        User first = registeredWithPhone(ChooseWayToLoginRegisterActivityTest.newAccount("ra"), phone);
        User second = registeredWithPhone(RestoreAccountActivityTest.secondServerAccount("ra"), phone);
        // Registered with a different phone so the recovery must leave it out; the count of two at
        // the end checks that.
        registeredWithPhone(ChooseWayToLoginRegisterActivityTest.newAccount("rb"), Mall.newPhone()); // another phone's

        ChooseWayToLoginRegisterActivity chooser = ChooseWayToLoginRegisterActivityTest.openChooser();
        chooser.findViewById(R.id.title_right_image).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        // Waits up to 30 s for the chooser to start an activity.
        Intent retrieving = Mall.await(() -> shadowOf(chooser).getNextStartedActivity(), 30);
        assertEquals(RetrieveAccountActivity.class.getName(), retrieving.getComponent().getClassName());
        RetrieveAccountActivity retrieve = Robolectric.buildActivity(RetrieveAccountActivity.class, retrieving).setup().get();

        type(retrieve, R.id.cetPhoneNumber, phone);
        Mall.tap(retrieve.findViewById(R.id.btnObtainAuthCode));
        // The code Mall reports for the phone after the tap asked for one.
        String code = Mall.smsCode(phone);
        // Always a wrong code: if the real one is "000000" it types "000001", otherwise "000000".
        type(retrieve, R.id.etAuthCode, code.equals("000000") ? "000001" : "000000");
        type(retrieve, R.id.cetNewPwd, "newpass88");
        type(retrieve, R.id.cetConfirmPwd, "newpass88");
        Mall.tap(retrieve.findViewById(R.id.btnConfirm));
        // The failure dialog's text is reset_pwd_failed formatted with its reason; it is dismissed
        // so the next tap reaches the screen.
        Mall.awaitDialog(retrieve.getString(R.string.reset_pwd_failed, "验证码错误")).dismiss();
        type(retrieve, R.id.etAuthCode, code);
        Mall.tap(retrieve.findViewById(R.id.btnConfirm));

        Intent recovered = Mall.await(() -> shadowOf(retrieve).getNextStartedActivity(), 30);
        assertEquals(ResumptiveAccountActivity.class.getName(), recovered.getComponent().getClassName());
        ResumptiveAccountActivity resumptive = Robolectric.buildActivity(ResumptiveAccountActivity.class, recovered).setup().get();
        String accounts = ((TextView) resumptive.findViewById(R.id.etAccountInfo)).getText().toString();
        // The shown text is the assertion's message, so a failure prints it.
        assertTrue(accounts, accounts.startsWith("SXT/"));
        Mall.tap(resumptive.findViewById(R.id.btnCopy));
        ClipboardManager clipboard = (ClipboardManager) resumptive.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must equal the shown text exactly.
        assertEquals(accounts, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Mall.tap(resumptive.findViewById(R.id.btnLogin));

        Intent login = Mall.await(() -> shadowOf(resumptive).getNextStartedActivity(), 30);
        assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
        // The login screen must carry intentionType 4; the default of -1 makes a missing extra
        // fail.
        assertEquals(4, login.getIntExtra("intentionType", -1));
        LoginRegisterActivity restoring = Robolectric.buildActivity(LoginRegisterActivity.class, login).setup().get();
        Intent main = Mall.await(() -> shadowOf(restoring).getNextStartedActivity(), 30);
        assertNotNull("the recovered accounts' logins end in the main screen", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Both recovered accounts must be online on the shared service, each by its own server id.
        assertTrue(service.isOnline(first.getServerInfo().getServerId()));
        assertTrue(service.isOnline(second.getServerInfo().getServerId()));
        assertEquals("the phone's accounts, no other", 2, UserUtil.getNormalUserInfoFromDB().size());
        // The stored user for localhost at port 5222 must carry the new password.
        assertEquals("newpass88", UserUtil.getUser("localhost", 5222).getPassword());
        first.setPassword("secret12");
        // A fresh service instance logging in with the former password must get
        // PASSWORD_MISMATCHING.
        assertEquals("the old password is gone", ErrorCodes.codeOf(ErrorCodes.ErrorCode.PASSWORD_MISMATCHING),
                Robolectric.buildService(SxtService.class).create().get().login(first).getCode());
    }
}

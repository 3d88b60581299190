/*
 * Drives the store's own-account menu in Robolectric against a freshly logged-in mall account. It
 * reads the hints beside the 我的点券 and 支付密码 rows, then opens PayPwdSetupActivity from the 支付密码 row
 * to set a password. It then rebuilds the menu and opens the same screen again to change that
 * password. The helpers share the mine field, which the test replaces after the first save, so
 * hintOf always reads the newest menu.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/** The store menu ("mine" of the store tab): points, and the pay password set and changed on PayPwdSetupActivity. */
@RunWith(RobolectricTestRunner.class)
public class StoreMineActivityTest {
    /**
     * The menu under test, built in setup and rebuilt once the password is set so its row hints
     * are read afresh.
     */
    private StoreMineActivity mine;

    @Before
    public void loggedInToTheMall() throws Exception {
        // Stored users are removed first, so the login below starts from a new phone number's
        // account and not one left by an earlier test.
        UserUtil.deleteAllUsers();
        SxtService service = AndroidHost.provideService(SxtService.class);
        Mall.account(service);
        Mall.logIn(service, Mall.newPhone());
        // Built only after the login, from Mall.intent, so the menu loads the logged-in account.
        mine = Robolectric.buildActivity(StoreMineActivity.class, Mall.intent(StoreMineActivity.class)).setup().get();
    }

    /**
     * Waits for the row's label to appear in the list, then returns the tvHint view under the same
     * parent; a missing row fails with the row's text as the message.
     */
    private TextView hintOf(String row) throws Exception {
        View label = Mall.await(() -> Mall.find(mine.findViewById(R.id.mRecyclerView), row));
        assertNotNull(row, label);
        return ((View) label.getParent()).findViewById(R.id.tvHint);
    }

    private static void type(PayPwdSetupActivity screen, String old, String pwd, String again) {
        ((EditText) screen.findViewById(R.id.etOldPwd)).setText(old);
        ((EditText) screen.findViewById(R.id.etNewPwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.etAffirmPwd)).setText(again);
    }

    /**
     * Taps submit, waits for a dialog showing the message and closes it with its positive button,
     * so the next attempt starts on the same open screen.
     */
    private static void submitAndExpect(PayPwdSetupActivity screen, String message) throws Exception {
        Mall.tap(screen.findViewById(R.id.btnStartBind));
        Dialog dialog = Mall.awaitDialog(message);
        assertNotNull(message, dialog);
        dialog.findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void payPasswordIsSetThenChangedWithTheOldOne() throws Exception {
        // The lambda yields null while the hint differs and true once it reads 1000, so the check
        // waits for the points to load.
        assertTrue("the welcome points", Mall.await(() -> "1000".equals(hintOf("我的点券").getText().toString()) ? true : null));
        assertEquals("未设置", hintOf("支付密码").getText().toString());

        Mall.click(mine.findViewById(R.id.mRecyclerView), "支付密码");
        PayPwdSetupActivity setup = Mall.next(mine, PayPwdSetupActivity.class);
        assertTrue(Mall.awaitShown(setup, "设置支付密码"));
        assertFalse("no old password yet", setup.findViewById(R.id.llOldPwd).isShown());
        // Five digits leave the submit button disabled, so no request is made.
        type(setup, "", "12345", "12345");
        assertFalse("six digits", setup.findViewById(R.id.btnStartBind).isEnabled());
        type(setup, "", "123456", "123456");
        // Both 123456 and 345678, runs of consecutive digits, are refused with the same message.
        submitAndExpect(setup, "支付密码过于简单");
        type(setup, "", "345678", "345678");
        submitAndExpect(setup, "支付密码过于简单");
        type(setup, "", "258036", "258039");
        // Matching six digits with a different confirmation gets the new_pay_pwd_unlike message.
        submitAndExpect(setup, setup.getString(R.string.new_pay_pwd_unlike));
        type(setup, "", "258036", "258036");
        submitAndExpect(setup, "设置成功");
        assertTrue(setup.isFinishing());

        // Rebuilt so the 支付密码 hint reflects the saved password; the await below passes once that
        // hint is no longer shown.
        mine = Robolectric.buildActivity(StoreMineActivity.class, Mall.intent(StoreMineActivity.class)).setup().get();
        assertTrue(Mall.await(() -> hintOf("支付密码").isShown() ? null : true));
        Mall.click(mine.findViewById(R.id.mRecyclerView), "支付密码");
        PayPwdSetupActivity change = Mall.next(mine, PayPwdSetupActivity.class);
        assertTrue(Mall.awaitShown(change, "修改支付密码"));
        // A wrong old password is refused before 258036, the one set above, is accepted.
        type(change, "111111", "369024", "369024");
        submitAndExpect(change, "原支付密码错误");
        type(change, "258036", "369024", "369024");
        submitAndExpect(change, "设置成功");
    }
}

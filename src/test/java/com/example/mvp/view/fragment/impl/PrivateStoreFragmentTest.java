/*
 * Covers the store tab's login form on the main screen. Setup gives the shared service a mall
 * account, opens the main screen on page 0, switches to the store tab and picks a fresh phone
 * number; requestCode types that number and asks for an SMS code. One test logs in with the real
 * code and follows the commodity list to the buy screen and then to the store menu. The other
 * types a wrong code and checks that the form is cleared and still shown.
 */
package com.example.mvp.view.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.example.bean.Commodity;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.view.activity.impl.BuyProductActivity;
import com.example.mvp.view.activity.impl.MainActivity;
import com.example.mvp.view.activity.impl.StoreMineActivity;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The store tab (MainActivity's 4th): a phone logs in to the mall with the SMS code it received, then the commodities. */
@RunWith(RobolectricTestRunner.class)
public class PrivateStoreFragmentTest {
    private MainActivity main;
    /**
     * A new number per test, so the first login in each test is answered as a new mall user.
     */
    private String phone;

    @Before
    public void openStoreTab() {
        UserUtil.deleteAllUsers();
        SxtService service = AndroidHost.provideService(SxtService.class);
        Mall.account(service);
        // The screen starts on page 0 and the store tab is reached by clicking its tab, as a user
        // would.
        main = Robolectric.buildActivity(MainActivity.class, Mall.intent(MainActivity.class).putExtra("selectionPage", 0)).setup().get();
        main.findViewById(R.id.rlStore).performClick();
        // One second of main-looper time lets the fragment switch and its layout finish before any
        // of its views are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        phone = Mall.newPhone();
    }

    /**
     * Shared by both tests; the success toast is awaited before a test goes on to read the sent
     * code.
     */
    private void requestCode() throws Exception {
        ((EditText) main.findViewById(R.id.cetPhoneNumber)).setText(phone);
        View obtain = main.findViewById(R.id.btnObtainAuthCode);
        assertTrue("the code button takes a valid phone", obtain.isEnabled());
        obtain.performClick();
        assertNotNull(Mall.await(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()) ? true : null));
    }

    @Test
    public void phoneLogsInWithTheSmsCodeAndSeesTheCommodities() throws Exception {
        assertTrue(main.findViewById(R.id.llLogin).isShown());
        requestCode();
        assertFalse("no second code while the countdown runs", main.findViewById(R.id.btnObtainAuthCode).isEnabled());
        ((EditText) main.findViewById(R.id.etAuthCode)).setText(Mall.smsCode(phone));
        main.findViewById(R.id.btnLogin).performClick();

        assertNotNull("a first login is flagged", Mall.await(() -> "已为你注册为新用户".equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        assertTrue("the commodities show", Mall.awaitShown(main, "文件传输扩容"));
        assertFalse(main.findViewById(R.id.llLogin).isShown());

        // Clicks the row labelled 私有云盒子 in the commodity list; the buy screen must then receive
        // commodity 31 and pay type 1.
        Mall.click(main.findViewById(R.id.commodityRecyclerView), "私有云盒子");
        BuyProductActivity buy = Mall.next(main, BuyProductActivity.class);
        Commodity commodity = buy.getIntent().getParcelableExtra("commodity");
        assertEquals(31, commodity.getId());
        assertEquals("bought with money", 1, buy.getIntent().getIntExtra("payTypeKey", -1));

        // The title's right-hand text belongs to the store fragment's own view, found by the tag
        // equal to its class name, not to the activity's layout.
        View storeTab = main.getSupportFragmentManager().findFragmentByTag(PrivateStoreFragment.class.getName()).getView();
        storeTab.findViewById(R.id.title_right_text).performClick();
        assertNotNull("mine opens the store menu", Mall.next(main, StoreMineActivity.class));
    }

    @Test
    public void aWrongCodeIsRefusedAndCleared() throws Exception {
        requestCode();
        String code = Mall.smsCode(phone);
        // Picks a code that always differs from the sent one: 111111 when that was 000000, else
        // 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        ((EditText) main.findViewById(R.id.etAuthCode)).setText(wrong);
        main.findViewById(R.id.btnLogin).performClick();

        assertNotNull(Mall.await(() -> "登录失败：验证码错误".equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        // After the refusal the code field is emptied, so a retry starts from a blank entry.
        assertEquals("", ((EditText) main.findViewById(R.id.etAuthCode)).getText().toString());
        assertTrue("still logged out", main.findViewById(R.id.llLogin).isShown());
    }
}

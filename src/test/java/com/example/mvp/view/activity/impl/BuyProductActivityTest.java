/*
 * Exercises BuyProductActivity in the store through four purchases. They are a points purchase
 * opened from the points shop, the pay-password and balance checks for points, an Alipay purchase
 * that stays unpaid or is paid depending on the Wallet flag, and a year card the account may not
 * buy. Each test starts with the flag off and a freshly logged-in phone account, and the static
 * flag is turned off again afterwards. Commodities are fetched with the same service call the
 * store tab uses and passed as the commodity extra, with payTypeKey 0 for points and 1 for money.
 * Results are checked both on screen and in the mall's order records for the phone.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.example.bean.Commodity;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import network.ResultCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import paywallet.Wallet;

/** Buying in the store: with points from the points shop, or with money through Alipay (AdaPay's Alipay channel). */
@RunWith(RobolectricTestRunner.class)
public class BuyProductActivityTest {
    /**
     * The pay password the tests set and then type to confirm points payments.
     */
    private static final String PAY_PASSWORD = "258036";
    private SxtService service;
    private String phone;

    @Before
    public void loggedInToTheMall() throws Exception {
        // With the flag off, an Alipay payment does not complete; the Alipay test turns it on only
        // for its second order.
        Wallet.setPays(false);
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
        // Prepares the mall account before the buyer's phone logs in; its return value is not
        // needed here.
        Mall.account(service);
        phone = Mall.newPhone();
        Mall.logIn(service, phone);
    }

    @After
    public void walletOff() {
        // The flag is static, so it is reset for whichever test runs next.
        Wallet.setPays(false);
    }

    private void setPayPassword() throws Exception {
        // Changes the pay password from 123456 to PAY_PASSWORD; a null result means success.
        assertEquals(null, Mall.call(callback -> service.modifyPayPassword("123456", PAY_PASSWORD, callback)));
    }

    /** The commodity as the store tab gets it from the mall. */
    private Commodity commodity(int id) throws Exception {
        // The callback writes the match and Mall.await polls it, so a result that arrives later is
        // still picked up.
        AtomicReference<Commodity> found = new AtomicReference<>();
        service.fetchCommodities(new ResultCallback<List<Commodity>>() {
            @Override
            public void onResult(String time, int status, String message, List<Commodity> commodities) {
                // Scans the whole list: if ids repeat, the last match wins, and if none matches or
                // onError runs, found stays null.
                for (Commodity commodity : commodities) {
                    if (commodity.getId() == id) {
                        found.set(commodity);
                    }
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        return Mall.await(found::get);
    }

    /** BuyProductActivity as the store tab opens it: a commodity bought with money. */
    private ActivityController<BuyProductActivity> buyWithMoney(int id) throws Exception {
        // payTypeKey 1 marks a money purchase, as the store tab sends it.
        Intent intent = Mall.intent(BuyProductActivity.class).putExtra("commodity", commodity(id)).putExtra("payTypeKey", 1);
        return Robolectric.buildActivity(BuyProductActivity.class, intent).setup();
    }

    private static String pointsShown(StoreMineActivity mine) throws Exception {
        return Mall.await(() -> {
            View label = Mall.find(mine.findViewById(R.id.mRecyclerView), "我的点券");
            // Returns null until the label is on screen, so the await retries; the balance is the
            // tvHint in the label's row.
            return label == null ? null : ((TextView) ((View) label.getParent()).findViewById(R.id.tvHint)).getText().toString();
        });
    }

    /** The confirmation of the pay way named, answered with OK (and the pay password for points). */
    private static void confirm(String way, String payPassword) throws Exception {
        // Waits for the dialog that shows the pay way's name, 积分 for points or 支付宝 for Alipay in
        // these tests.
        Dialog dialog = Mall.awaitDialog(way);
        assertNotNull(way, dialog);
        if (payPassword != null) {
            ((EditText) dialog.findViewById(R.id.etPayPwd)).setText(payPassword);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted to the main looper before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pointsPurchaseLowersTheBalanceAndShowsInMyOrders() throws Exception {
        setPayPassword();
        StoreMineActivity mine = Robolectric.buildActivity(StoreMineActivity.class, Mall.intent(StoreMineActivity.class)).setup().get();
        // A new account shows 1000 points.
        assertEquals("1000", pointsShown(mine));
        Mall.click(mine.findViewById(R.id.mRecyclerView), "积分兑换");
        IntegralExchangeActivity exchange = Mall.next(mine, IntegralExchangeActivity.class);
        assertTrue(Mall.awaitShown(exchange, "积分：300"));
        // A money-only item such as the year card must not appear among the points goods.
        assertFalse("money-only goods are not in the points shop", Mall.awaitShown(exchange, "年卡"));
        Mall.click(exchange.findViewById(R.id.commodityRecyclerView), "文件传输扩容");
        BuyProductActivity buy = Mall.next(exchange, BuyProductActivity.class);
        // Opened from the points shop, so payTypeKey is 0.
        assertEquals(0, buy.getIntent().getIntExtra("payTypeKey", -1));
        assertTrue(Mall.awaitShown(buy, "300"));

        Mall.tap(buy.findViewById(R.id.btnPay));
        confirm("积分", PAY_PASSWORD);
        Mall.awaitToast("兑换成功");
        MyOrderActivity orders = Mall.next(buy, MyOrderActivity.class);
        assertTrue("the order is listed", Mall.awaitShown(orders, "文件传输扩容"));
        assertTrue(Mall.awaitShown(orders, "300 积分"));

        StoreMineActivity again = Robolectric.buildActivity(StoreMineActivity.class, Mall.intent(StoreMineActivity.class)).setup().get();
        // 1000 − 300 = 700, read on a freshly built screen so the balance comes from the mall
        // again.
        assertEquals("700", pointsShown(again));
    }

    @Test
    public void pointsNeedThePayPasswordAndEnoughPoints() throws Exception {
        // A points purchase of commodity 21, made before any pay password is set.
        Intent intent = Mall.intent(BuyProductActivity.class).putExtra("commodity", commodity(21)).putExtra("payTypeKey", 0);
        BuyProductActivity buy = Robolectric.buildActivity(BuyProductActivity.class, intent).setup().get();
        assertTrue(Mall.awaitShown(buy, "300"));
        Mall.tap(buy.findViewById(R.id.btnPay));
        // With no pay password set, even a typed password gets the set-a-password-first dialog.
        confirm("积分", "123456");
        assertNotNull("no payment before a pay password is set", Mall.awaitDialog("请先设置支付密码"));

        setPayPassword();
        Mall.tap(buy.findViewById(R.id.btnPay));
        // 111111 is not PAY_PASSWORD, so the wrong-password dialog shows.
        confirm("积分", "111111");
        assertNotNull(Mall.awaitDialog("支付密码错误"));

        // At the starting count of 1, subtracting only shows the minimum-count toast.
        Mall.tap(TestAccounts.laidOut(buy.findViewById(R.id.ivSubtract)));
        Mall.awaitToast(buy.getString(R.string.minimum_buy_count));
        // 1 + 4 = 5 before the single subtract below leaves 4.
        for (int i = 0; i < 4; i++) {
            Mall.tap(TestAccounts.laidOut(buy.findViewById(R.id.ivPlus)));
        }
        Mall.tap(buy.findViewById(R.id.ivSubtract));
        assertEquals("4", ((EditText) buy.findViewById(R.id.etProductCount)).getText().toString());
        // 4 × 300 = 1200 points.
        assertTrue(Mall.awaitShown(buy, "1200"));
        Mall.tap(buy.findViewById(R.id.btnPay));
        // No confirmation is answered here: the tap leads straight to the low-balance dialog.
        assertNotNull("1200 points are more than the 1000 held", Mall.awaitDialog(buy.getString(R.string.remaining_integral_few_hint)));
        assertTrue("nothing was bought", Mall.orders(phone).isEmpty());
    }

    /** The device has Alipay (the AdaPay way needs it). */
    private static void installAlipay() {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "com.alipay.mobile.quinox.SchemeLauncherActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
    }

    @Test
    public void alipayPurchaseStaysUnpaidUnlessTheWalletPays() throws Exception {
        installAlipay();
        ActivityController<BuyProductActivity> controller = buyWithMoney(22);
        BuyProductActivity buy = controller.get();
        // Commodity 22 costs 20.00.
        assertTrue(Mall.awaitShown(buy, "20.00"));
        Mall.tap(buy.findViewById(R.id.btnPay));
        confirm("支付宝", null);
        Intent wallet = Mall.await(() -> shadowOf(buy).getNextStartedActivity());
        assertTrue("Alipay opens", wallet.getDataString().startsWith("alipays://"));
        // back from the wallet without paying: the screen asks the mall, which has no payment
        controller.pause().resume();
        // Advances main-looper time so the delayed check of the order with the mall can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNotNull("unpaid", Mall.awaitDialog(buy.getString(R.string.order_not_payed_hint)));
        // The first order is recorded in the mall with status 0, unpaid.
        JSONObject unpaid = Mall.orders(phone).get(0);
        assertEquals(0, unpaid.getIntValue("order_status"));

        // From here the wallet completes payments, so only the second order is paid.
        Wallet.setPays(true);
        ActivityController<BuyProductActivity> second = buyWithMoney(22);
        BuyProductActivity paying = second.get();
        assertTrue(Mall.awaitShown(paying, "20.00"));
        Mall.tap(paying.findViewById(R.id.btnPay));
        confirm("支付宝", null);
        assertNotNull("paid", Mall.await(() -> {
            // Each poll advances main-looper time by a second until the success toast appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "支付成功".equals(ShadowToast.getTextOfLatestToast()) ? true : null;
        }));
        MyOrderActivity orders = Mall.next(paying, MyOrderActivity.class);
        assertTrue(Mall.awaitShown(orders, "已支付"));
        assertTrue(Mall.awaitShown(orders, "通话时长"));
        // The assertions read the orders in placement order: index 0 is the unpaid first order,
        // index 1 the paid second.
        assertEquals("the first order stays unpaid", 0, Mall.orders(phone).get(0).getIntValue("order_status"));
        assertEquals(1, Mall.orders(phone).get(1).getIntValue("order_status"));
    }

    @Test
    public void yearCardNeedsAnOwnServerAndTheProductSurvivesRecreation() throws Exception {
        ActivityController<BuyProductActivity> controller = buyWithMoney(13);
        BuyProductActivity buy = controller.get();
        // The account has no server of its own, so commodity 13, the year card, is refused on
        // opening and the pay button is disabled.
        assertNotNull(Mall.awaitDialog("你还没有自己的服务器，不能购买和使用年卡"));
        assertFalse(buy.findViewById(R.id.btnPay).isEnabled());

        ActivityController<BuyProductActivity> other = buyWithMoney(31);
        ((EditText) other.get().findViewById(R.id.etProductCount)).setText("2");
        // Two of commodity 31 total 398.00, so each costs 199.00.
        assertTrue(Mall.awaitShown(other.get(), "398.00"));
        // Recreating the activity must keep both the commodity and the typed count of 2.
        other.recreate();
        assertTrue("the product and count are kept", Mall.awaitShown(other.get(), "398.00"));
        assertTrue(Mall.awaitShown(other.get(), "家用私有云服务器"));
    }
}

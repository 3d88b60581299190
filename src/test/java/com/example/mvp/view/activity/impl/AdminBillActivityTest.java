/*
 * Drives a full return of a split-payment order through the UI. First the buyer tries to handle
 * his own return and is rejected. Then a second phone logs in, binds the server with an SMS code,
 * opens the admin bill from StoreMineActivity and agrees to the return from the bill. One
 * SxtService is shared with the Mall helpers, so each log-in switches the account behind the calls
 * that follow.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The admin's bill (store menu): the split-payment orders of his server; a buyer's return is handled from it (type 1). */
@RunWith(RobolectricTestRunner.class)
public class AdminBillActivityTest {

    @Test
    public void onlyTheServersAdminHandlesTheReturnFromHisBill() throws Exception {
        // Starts from no saved accounts, so nothing left by earlier tests is on the device.
        UserUtil.deleteAllUsers();
        SxtService service = AndroidHost.provideService(SxtService.class);
        User account = Mall.account(service);
        // The device id of the account's server session is the key in the shop's servers map and
        // the server bindServer binds below.
        String deviceId = service.getChatSession(account.getServerInfo().getServerId()).getDeviceId();
        // the mall's operator frees the server from the admin an earlier run bound to it
        Mall.editShop(shop -> shop.getJSONObject("servers").remove(deviceId));

        // a buyer pays an order of the server and asks to return it; he cannot answer that himself
        String buyer = Mall.newPhone();
        Mall.logIn(service, buyer);
        String order = Mall.paidOrder(service, account, 22);
        // A null result means the call succeeded; the text sent is the buyer's reason for the
        // return.
        assertNull(Mall.call(callback -> service.updateShopInfo(order, "买错了", callback)));
        // Type 1 opens the handling side of the return screen; opened by the buyer, a refusal must
        // fail with the admin-only message.
        SalesReturnRequestAndHandleActivity self = Robolectric.buildActivity(SalesReturnRequestAndHandleActivity.class,
                Mall.intent(SalesReturnRequestAndHandleActivity.class).putExtra("orderId", order).putExtra("type", 1)).setup().get();
        ((EditText) self.findViewById(R.id.etReason)).setText("同意");
        Mall.tap(self.findViewById(R.id.btnRefuse));
        assertNotNull(Mall.awaitDialog("处理退货失败：只有该服务器的管理员可以处理退货"));

        // the server's admin logs in on this device and binds the server to his phone with a new SMS code
        String admin = Mall.newPhone();
        Mall.logIn(service, admin);
        // The code must be requested before Mall.smsCode can read it back for bindServer.
        assertNull(Mall.call(callback -> service.requestAuthCode(admin, callback)));
        String code = Mall.smsCode(admin, 2);
        assertNull(Mall.call(callback -> service.bindServer(deviceId, "管理员", admin, code, callback)));

        StoreMineActivity mine = Robolectric.buildActivity(StoreMineActivity.class, Mall.intent(StoreMineActivity.class)).setup().get();
        Mall.click(mine.findViewById(R.id.mRecyclerView), "管理员账单");
        AdminBillActivity bill = Mall.next(mine, AdminBillActivity.class);
        View row = Mall.scrollTo(bill.findViewById(R.id.rvBill), "订单号：" + order);
        assertNotNull(row);
        // Climbs from the matched text to the direct child of rvBill, so the checks and the click
        // below search the whole row rather than one text view.
        while (row.getParent() != bill.findViewById(R.id.rvBill)) {
            row = (View) row.getParent();
        }
        assertTrue(Mall.shows(row, "买家申请退货"));
        // 2.00 out of the 20.00 order is a tenth.
        assertTrue("the admin's share of 20.00", Mall.shows(row, "2.00"));

        Mall.click(row, "处理");
        SalesReturnRequestAndHandleActivity handle = Mall.next(bill, SalesReturnRequestAndHandleActivity.class);
        assertEquals(1, handle.getIntent().getIntExtra("type", -1));
        Mall.tap(handle.findViewById(R.id.btnRefuse));
        // Refusing with an empty reason only shows the hint, so the agree path can follow on the
        // same screen.
        assertNotNull("refusing needs a reason", Mall.awaitDialog(handle.getString(R.string.handle_sales_return_hint)));
        Mall.tap(handle.findViewById(R.id.btnAgree));
        Dialog sure = Mall.awaitDialog("确定同意对方的退货申请吗？");
        sure.findViewById(R.id.positiveButton).performClick();
        Dialog done = Mall.awaitDialog("退货已处理");
        assertNotNull(done);
        done.findViewById(R.id.positiveButton).performClick();
        assertTrue(handle.isFinishing());
        // Robolectric does not pass results between activities by itself; this hands the handler's
        // result code to the bill's onActivityResult for the intent it started.
        shadowOf(bill).receiveResult(handle.getIntent(), shadowOf(handle).getResultCode(), null);
        assertNotNull("the bill reloads", Mall.await(() -> {
            View reloaded = Mall.scrollTo(bill.findViewById(R.id.rvBill), "订单号：" + order);
            return reloaded != null && Mall.shows((View) reloaded.getParent(), "已退货") ? true : null;
        }));
        // The buyer's order record in the mall must end at status 5 after the agreed return.
        assertEquals(5, Mall.orders(buyer).get(0).getIntValue("order_status"));
    }
}

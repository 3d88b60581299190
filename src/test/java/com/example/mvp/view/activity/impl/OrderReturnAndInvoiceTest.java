/*
 * Exercises the order list's per-row actions against the mall. Each test starts from a cleared
 * user store, a mall account and a fresh phone login, creates paid orders with Mall.paidOrder,
 * then opens MyOrderActivity and finds each order's row by its number. An action opens a follow-up
 * screen, which the test fills in and confirms through answer. finished then hands the screen's
 * result back so the list updates. A return after 15 days is checked two ways: the row lacks the
 * button, and the mall rejects a request sent directly.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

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

/** My orders (from the store menu): a return within 15 days, an invoice whose details are kept for the next one. */
@RunWith(RobolectricTestRunner.class)
public class OrderReturnAndInvoiceTest {
    /**
     * Milliseconds in a day; 16 * DAY places an order one day past the 15-day limit.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private SxtService service;
    private User account;

    @Before
    public void buyerWithPaidOrders() throws Exception {
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
        account = Mall.account(service);
        Mall.logIn(service, Mall.newPhone());
    }

    /**
     * Builds and resumes the list from Mall.intent, so it loads its orders right away.
     */
    private static MyOrderActivity myOrders() {
        return Robolectric.buildActivity(MyOrderActivity.class, Mall.intent(MyOrderActivity.class)).setup().get();
    }

    /** The order's row (with its swipe menu), once listed. */
    private static View row(MyOrderActivity orders, String id) throws Exception {
        // Scrolls the list until a view shows the order-number label followed by id, failing the
        // assertion if none appears. The loop then walks up the parents to the first view
        // containing llMenu, which is the row root with its swipe menu.
        View number = Mall.scrollTo(orders.findViewById(R.id.orderRecyclerView), "订单号：" + id);
        assertNotNull("listed: " + id, number);
        View row = number;
        while (row.findViewById(R.id.llMenu) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The screen the action opened, run to its end, and its result handed back as Android would. */
    private static <A extends Activity> void finished(MyOrderActivity orders, A screen) {
        // The action screen must already have called finish. Its result code and data are then
        // passed to the list through the shadow, because the two screens were built separately and
        // the result is not routed between them.
        assertTrue(screen.isFinishing());
        shadowOf(orders).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void answer(String message) throws Exception {
        // Waits for a dialog showing message; a missing dialog fails with the message as the
        // assertion text, otherwise its positive button is pressed.
        Dialog dialog = Mall.awaitDialog(message);
        assertNotNull(message, dialog);
        dialog.findViewById(R.id.positiveButton).performClick();
    }

    private static OpenTicketActivity openTicket(MyOrderActivity orders, String id) throws Exception {
        // Clicks the row's invoice button and returns the OpenTicketActivity that click started.
        Mall.click(row(orders, id), "开票");
        return Mall.next(orders, OpenTicketActivity.class);
    }

    @Test
    public void returnIsAskedWithinFifteenDaysAndInvoiceDetailsAreKept() throws Exception {
        // Three paid orders: one to return, one to invoice, and one to reuse the saved invoice
        // details on.
        String returned = Mall.paidOrder(service, account, 22);
        String invoiced = Mall.paidOrder(service, account, 21);
        String later = Mall.paidOrder(service, account, 21);
        MyOrderActivity orders = myOrders();

        Mall.click(row(orders, returned), "退货");
        SalesReturnRequestAndHandleActivity request = Mall.next(orders, SalesReturnRequestAndHandleActivity.class);
        // The row's return action passes type 0. The older-order test starts the same screen by
        // hand with the same value.
        assertEquals(0, request.getIntent().getIntExtra("type", -1));
        ((EditText) request.findViewById(R.id.etReason)).setText("通话时长用不上");
        Mall.tap(request.findViewById(R.id.btnCommit));
        answer("退货申请已提交");
        finished(orders, request);
        // Polls until the row shows the return-pending label, after the result has been handed
        // back by finished.
        assertTrue(Mall.await(() -> Mall.shows(row(orders, returned), "退货申请中") ? true : null));

        OpenTicketActivity ticket = openTicket(orders, invoiced);
        // tvLastInfo is hidden before any invoice has been submitted for this account.
        assertEquals(View.GONE, ticket.findViewById(R.id.tvLastInfo).getVisibility());
        ((EditText) ticket.findViewById(R.id.etTitle)).setText("某某科技有限公司");
        ((EditText) ticket.findViewById(R.id.etShuiHao)).setText("91310000MA1K000000");
        ((EditText) ticket.findViewById(R.id.etEmail)).setText("invoice@example.com");
        ((EditText) ticket.findViewById(R.id.etAddress)).setText("上海市浦东新区某路1号");
        Mall.tap(ticket.findViewById(R.id.btnSubmit));
        answer("开票申请已提交");
        finished(orders, ticket);
        // After submitting, the row no longer offers the invoice button, so an order is invoiced
        // only once.
        assertTrue("invoiced once", Mall.await(() -> Mall.find(row(orders, invoiced), "开票") == null ? true : null));

        OpenTicketActivity next = openTicket(orders, later);
        // Clicking the last_ticket_info text fills title and email from the previous submission.
        // The amount field is checked separately as 30.00.
        Mall.click(next.getWindow().getDecorView(), next.getString(R.string.last_ticket_info));
        assertEquals("某某科技有限公司", ((EditText) next.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("invoice@example.com", ((EditText) next.findViewById(R.id.etEmail)).getText().toString());
        assertEquals("30.00", ((EditText) next.findViewById(R.id.etMoney)).getText().toString());
    }

    @Test
    public void anOrderOlderThanFifteenDaysRefusesAReturn() throws Exception {
        String old = Mall.paidOrder(service, account, 22);
        // Backdates the stored order to 16 days ago through the mall.
        Mall.editOrder(old, order -> order.put("order_date", System.currentTimeMillis() - 16 * DAY));
        MyOrderActivity orders = myOrders();
        View row = row(orders, old);
        // The row keeps its invoice button but drops the return one.
        assertNotNull("an invoice still can be asked for", Mall.find(row, "开票"));
        assertNull("no return after 15 days", Mall.find(row, "退货"));

        // the screen as it was opened while the order was still in time: the mall refuses it now
        SalesReturnRequestAndHandleActivity request = Robolectric.buildActivity(SalesReturnRequestAndHandleActivity.class,
                Mall.intent(SalesReturnRequestAndHandleActivity.class).putExtra("orderId", old).putExtra("type", 0)).setup().get();
        ((EditText) request.findViewById(R.id.etReason)).setText("不想要了");
        // The screen is started directly with orderId and type 0, as the row would start it, so
        // the refusal comes from the mall itself and its text reaches the dialog.
        Mall.tap(request.findViewById(R.id.btnCommit));
        assertNotNull(Mall.awaitDialog("申请退货失败：已超过15天退货期限"));
        // The order created in this test keeps status 1 after the refusal.
        assertEquals(1, Mall.orders(service.getPhoneNumber()).get(0).getIntValue("order_status"));
    }
}

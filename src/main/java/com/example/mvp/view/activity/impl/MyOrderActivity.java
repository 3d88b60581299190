/*
 * Lists orders page by page in a pull-to-refresh list, and lets each row be swiped to show
 * open-ticket and sales-return actions. Pages come from getService().fetchOrders into
 * orderCallback, which records the page count and hands the page to showOrders. showOrders
 * replaces or appends rows in orderAdapter and closes whichever refresh or load-more gesture is
 * running. currentPage and totalPages are the shared state the load-more listener reads to decide
 * whether another page exists. The first load starts in onServiceBound, and a successful return
 * from either action screen reloads page 1.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.example.adapter.MyOrderAdapter;
import com.example.bean.Order;
import com.example.mvp.base.MvpNothingActivity;
import com.example.view.Dialog.MessageDialog;
import com.example.view.RecyclerView.SwipeMenu;
import com.example.view.RecyclerView.SwipeMenuAdapter;
import com.example.view.RecyclerView.SwipeMenuCreator;
import com.example.view.RecyclerView.SwipeMenuItem;
import com.ljs.sxt.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import network.PageResult;
import network.ResultCallback;
import app.util.DensityUtils;

public class MyOrderActivity extends MvpNothingActivity {
    /**
     * Holds the order rows; onCreate wraps it in a SwipeMenuAdapter, and both the menu creator and
     * the click listener look orders up in it by position.
     */
    private MyOrderAdapter orderAdapter = new MyOrderAdapter();

    /**
     * These four fields are filled by MyOrderActivity_ViewBinding when the layout is bound, and
     * are null again after unbind.
     */
    @BindView(R.id.acivEmpty)
    ImageView acivEmpty;
    @BindView(R.id.rlContentView)
    RelativeLayout rlContentView;
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.orderRecyclerView)
    RecyclerView orderRecyclerView;

    /**
     * Page number of the last page shown, taken from the server's pageNow in showOrders rather
     * than set when a request is sent, so a failed load-more leaves it unchanged and the next pull
     * asks for the same page again.
     */
    private int currentPage = 1;
    /**
     * Total page count from the last result; it stays -1 until a first page arrives, and while it
     * is -1 load-more refuses to fetch anything.
     */
    private int totalPages = -1;

    /**
     * Builds each row's swipe menu from its order, with zero, one or two items and the ticket item
     * first. For example an order with status NONE_PAY gets no items, while one with a non-empty
     * fpid, pay mode other than 3, no return status and within the return limit gets only the
     * return item, at menu index 0.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(com.example.view.RecyclerView.SwipeMenu menu) {
            int position = menu.getViewType();//取viewType来作为item的position
            // The view type is read as the adapter position; any value outside the current list
            // yields an empty menu instead of an index error.
            if (position < 0 || position >= orderAdapter.getItemCount()) {
                return;
            }
            Order order = orderAdapter.getOrder(position);
            if (canOpenTicket(order)) {
                SwipeMenuItem openTicketMenuItem = new SwipeMenuItem(self());
                openTicketMenuItem.setBackground(new ColorDrawable(ContextCompat.getColor(MyOrderActivity.this, R.color.blue_theme)));
                openTicketMenuItem.setTextColor(Color.WHITE);
                openTicketMenuItem.setTitle(getString(R.string.open_ticket));
                openTicketMenuItem.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
                // The ticket item is 60dp wide and the return item 50dp, so a row offering both
                // reveals 110dp when swiped open.
                openTicketMenuItem.setWidth(DensityUtils.dpToPx(60));
                openTicketMenuItem.setHitRect(new Rect(0, DensityUtils.dpToPx(15), 0, DensityUtils.dpToPx(15)));
                menu.addMenuItem(openTicketMenuItem);// 添加菜单项
            }
            if (canRequestReturn(order)) {
                SwipeMenuItem requestReturnMenuItem = new SwipeMenuItem(self());
                requestReturnMenuItem.setBackground(new ColorDrawable(ContextCompat.getColor(MyOrderActivity.this, R.color.red_theme)));
                requestReturnMenuItem.setTextColor(Color.WHITE);
                requestReturnMenuItem.setTitle(getString(R.string.sales_return));
                requestReturnMenuItem.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
                requestReturnMenuItem.setWidth(DensityUtils.dpToPx(50));
                requestReturnMenuItem.setHitRect(new Rect(0, DensityUtils.dpToPx(15), 0, DensityUtils.dpToPx(15)));
                menu.addMenuItem(requestReturnMenuItem);
            }
        }
    };

    private SwipeMenuAdapter.OnMenuItemClickListener menuItemClickListener = new SwipeMenuAdapter.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int itemPosition, SwipeMenu menu, int menuPosition) {
            // menuPosition is the index among the items actually added (one or both), so the item is
            // told by its title; the check methods re-validate the order and show why an action is
            // refused.
            Order order = orderAdapter.getOrder(itemPosition);
            String title = menu.getMenuItems().get(menuPosition).getTitle();
            switch (getString(R.string.open_ticket).equals(title) ? 0 : 1) {
                case 0:
                    //open ticket;
                    if (checkTicketAvailable(order)) {
                        Intent intent = new Intent(MyOrderActivity.this, OpenTicketActivity.class);
                        intent.putExtra("order", order);
                        // Request code 2 marks the ticket screen; onActivityResult reloads page 1
                        // when it returns RESULT_OK.
                        startActivityForResult(intent, 2);
                    }
                    break;
                case 1:
                    //request return of goods;
                    if (checkReturnAvailable(order)) {
                        // The return screen gets only the order id and a type of 0, not the whole
                        // order as the ticket screen does.
                        Intent intent = new Intent(MyOrderActivity.this, SalesReturnRequestAndHandleActivity.class);
                        intent.putExtra("orderId", order.getId());
                        intent.putExtra("type", 0);
                        // Request code 1 marks the return screen.
                        startActivityForResult(intent, 1);
                    }
                    break;
            }
            return true;
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            // Stops at the known last page: with currentPage 3 and totalPages 3 it only toasts and
            // closes the footer, while with currentPage 2 it requests page 3. finishLoadMore is
            // needed on this branch because no callback will arrive to close the gesture.
            if (totalPages == -1 || currentPage >= totalPages) {
                showToastWithRes(R.string.no_more_data);
                refreshLayout.finishLoadMore();
            } else {
                loadOrders(currentPage + 1);
            }
        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // Pull-down always asks for page 1, which showOrders treats as a full replacement of
            // the list.
            refreshOrders();
        }
    };

    private ResultCallback<PageResult<Order>> orderCallback = new ResultCallback<PageResult<Order>>() {

        @Override
        public void onError(String error) {
            // The callback may arrive off the main thread, so the toast and the refresh-layout
            // calls are posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastWithRes(R.string.load_order_info_failed);
                    // Closes only the gesture that is running, passing false to mark it as failed;
                    // rows, currentPage and totalPages are left as they were.
                    if (smartRefreshLayout.getState() == RefreshState.Refreshing) {
                        smartRefreshLayout.finishRefresh(false);
                    } else if (smartRefreshLayout.getState() == RefreshState.Loading) {
                        smartRefreshLayout.finishLoadMore(false);
                    }
                }
            });
        }

        @Override
        public void onResult(String message, int code, String remarks, PageResult<Order> pageResult) {
            // totalPages is written here on the callback's thread, while the rows and currentPage
            // are updated later on the main thread inside showOrders.
            totalPages = pageResult.getPageCount();
            showOrders(pageResult);
        }
    };

    /**
     * Silent form of checkTicketAvailable, used only to decide whether the menu item appears; both
     * test the same rejections, so a change to one must be made in the other or the menu and the
     * click check will disagree.
     */
    private boolean canOpenTicket(Order order) {
        if (!TextUtils.isEmpty(order.getFpid())) {
            return false;
        } else if (order.getPayMode() == 3) {
            return false;
        } else if (order.getStatus() == Order.Status.NONE_PAY) {
            return false;
        } else if (order.getStatus() == Order.Status.REQUEST_RETURN) {
            return false;
        } else if (order.getStatus() == Order.Status.AGREED_RETURN) {
            return false;
        } else if (order.getStatus() == Order.Status.REFUSED_RETURN) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Like canOpenTicket, but an existing fpid does not block a return, while passing the return
     * time limit does; checkReturnAvailable must keep the same rules.
     */
    private boolean canRequestReturn(Order order) {
        if (order.getPayMode() == 3) {
            return false;
        } else if (order.getStatus() == Order.Status.NONE_PAY) {
            return false;
        } else if (order.getStatus() == Order.Status.REQUEST_RETURN) {
            return false;
        } else if (order.getStatus() == Order.Status.REFUSED_RETURN) {
            return false;
        } else if (order.getStatus() == Order.Status.AGREED_RETURN) {
            return false;
        } else if (Order.isExceedTheTimeLimitOfReturn(order)) {
            return false;
        } else {
            return true;
        }
    }

    private void refreshOrders() {
        loadOrders(1);
    }

    /**
     * Tests the same conditions as canOpenTicket in the same order, keeps only the first matching
     * reason and shows it in a dialog. For example an order with a fpid and status NONE_PAY
     * reports only that the ticket is opened. Returns true when no reason applies.
     */
    private boolean checkTicketAvailable(Order order) {
        String error = null;
        if (!TextUtils.isEmpty(order.getFpid())) {
            error = getString(R.string.ticket_is_opened);
        } else if (order.getPayMode() == 3) {
            error = getString(R.string.integral_exchange_can_not_ticket);
        } else if (order.getStatus() == Order.Status.NONE_PAY) {
            error = getString(R.string.order_not_pay);
        } else if (order.getStatus() == Order.Status.REQUEST_RETURN) {
            error = getString(R.string.order_request_returning);
        } else if (order.getStatus() == Order.Status.AGREED_RETURN) {
            error = getString(R.string.order_agreed_return);
        } else if (order.getStatus() == Order.Status.REFUSED_RETURN) {
            error = getString(R.string.order_refused_return);
        }
        // error stays null when nothing matched, and TextUtils.isEmpty treats null as empty, so
        // this branch is skipped and the method returns true.
        if (!TextUtils.isEmpty(error)) {
            MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(this);
            builder.setTitle(R.string.hint);
            builder.setMessage(error);
            builder.setPositiveButton(R.string.ok, null);
            builder.create().show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Mirror of canRequestReturn with one message per rejection; fpid is not checked here either.
     */
    private boolean checkReturnAvailable(Order order) {
        String error = null;
        if (order.getPayMode() == 3) {
            error = getString(R.string.integral_exchange_on_not);
        } else if (order.getStatus() == Order.Status.NONE_PAY) {
            error = getString(R.string.order_not_pay);
        } else if (order.getStatus() == Order.Status.REQUEST_RETURN) {
            error = getString(R.string.order_request_returning);
        } else if (order.getStatus() == Order.Status.REFUSED_RETURN) {
            error = getString(R.string.order_refused_return);
        } else if (order.getStatus() == Order.Status.AGREED_RETURN) {
            error = getString(R.string.order_agreed_return);
        } else if (Order.isExceedTheTimeLimitOfReturn(order)) {
            // The second argument fills a format placeholder in the time-limit message.
            error = getString(R.string.exceed_the_time_limit, 15);
        }
        if (!TextUtils.isEmpty(error)) {
            MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(this);
            builder.setTitle(R.string.hint);
            builder.setMessage(error);
            builder.setPositiveButton(R.string.ok, null);
            builder.create().show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The argument is the page number to fetch; every result goes to orderCallback, so refresh,
     * load-more and the reload after an action share one path.
     */
    private void loadOrders(int items) {
        getService().fetchOrders(items, orderCallback);
    }

    private void showOrders(final PageResult<Order> pageResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Page 1 replaces the list, as on a refresh or the first load; any later page is
                // appended.
                if (pageResult.getPageNow() == 1) {//重新刷新、或者第一次获取数据时直接替换
                    orderAdapter.replaceOrders(pageResult.getItems());
                } else {
                    orderAdapter.addOrders(pageResult.getItems());
                }
                // Set from the response, so currentPage only moves when a page actually arrives.
                currentPage = pageResult.getPageNow();
                // Visibility follows the row count after the merge, so an empty later page does
                // not show the empty image while earlier rows remain.
                acivEmpty.setVisibility(orderAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                // Closes the gesture that triggered this load; a load started from onServiceBound
                // or onActivityResult has no running gesture, and nothing is closed.
                if (smartRefreshLayout.getState() == RefreshState.Refreshing) {
                    smartRefreshLayout.finishRefresh();
                } else if (smartRefreshLayout.getState() == RefreshState.Loading) {
                    smartRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.my_order);
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes, 1 for a return and 2 for a ticket, reload page 1 on RESULT_OK,
        // replacing the whole list so the changed order and its swipe menu are rebuilt; a
        // cancelled screen leaves the list as it is.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                loadOrders(1);
            }
        }
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                loadOrders(1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The swipe adapter wraps orderAdapter and is what the RecyclerView shows; menu building
        // and menu clicks are routed to the two listeners above.
        SwipeMenuAdapter swipeMenuAdapter = new SwipeMenuAdapter(this, orderAdapter);
        swipeMenuAdapter.setMenuCreator(swipeMenuCreator);
        swipeMenuAdapter.setOnMenuItemClickListener(menuItemClickListener);
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderRecyclerView.setAdapter(swipeMenuAdapter);
        smartRefreshLayout.setEnableRefresh(true);
        // With auto load-more off, the next page is fetched only when the user pulls up past the
        // end of the list.
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableOverScrollBounce(true);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setOnRefreshListener(refreshListener);
        smartRefreshLayout.setOnLoadMoreListener(loadMoreListener);
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // The first page is requested here rather than in onCreate, so fetchOrders is reached
        // through getService() only once the service is bound.
        refreshOrders();
    }
}

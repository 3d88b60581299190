/*
 * Shows a pull-to-refresh list of percentage orders fetched from the chat service, with an
 * empty-state image when none come back. loadBills is the one fetch path. It is reached from
 * initData, from a pull on the refresh layout, and from a successful return of the return-request
 * screen that opens when an order is tapped. The refreshing flag is shared by those entry points
 * and the result callbacks. It decides whether progress shows as a loading dialog or as the
 * refresh header, and both outcomes reset it.
 */
package com.example.mvp.view.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.example.adapter.AdminBillAdapter;
import com.example.bean.PercentageOrder;
import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

import network.ResultCallback;

public class AdminBillActivity extends MvpNothingActivity {
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.rvBill)
    RecyclerView rvBill;
    @BindView(R.id.acivEmpty)
    ImageView acivEmpty;

    private AdminBillAdapter billAdapter;
    /**
     * True only while a pull-to-refresh load is in flight; the refresh listener sets it and both
     * fetch callbacks clear it.
     */
    private boolean refreshing;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_bill;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.admin_bill);
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    public boolean isSmartRefreshEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used when an order is tapped; only a RESULT_OK return
        // reloads, and because refreshing is false here the reload shows the loading dialog.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loadBills();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load-more stays off because each fetch replaces the whole list through setOrders.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Set before loadBills so the fetch skips the loading dialog and the callback
                // finishes the refresh header instead.
                refreshing = true;
                loadBills();
            }
        });

        billAdapter = new AdminBillAdapter();
        billAdapter.setOnActionListener(orderClickListener);
        rvBill.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(getDrawable(R.drawable.inset_recyclerview_divider));
        rvBill.addItemDecoration(itemDecoration);
        rvBill.setAdapter(billAdapter);
    }

    private  AdminBillAdapter.OnOrderClickListener orderClickListener = new AdminBillAdapter.OnOrderClickListener() {
        @Override
        public void onOrderClick(PercentageOrder order) {
            Intent intent = new Intent(AdminBillActivity.this, SalesReturnRequestAndHandleActivity.class);
            intent.putExtra("orderId", order.getOrder_id());
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1);
        }
    };

    @Override
    public void onMessageDialogShown(int promptId) {
        // R.string.load_failed is also the prompt id that onError passes to showConfirmDialog, so
        // a failed load can end with this screen closing.
        if (promptId == R.string.load_failed) {
            finish();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        loadBills();
    }

    private void loadBills() {
        if (!refreshing) {
            // The same string id is both the dialog key and its message, and it is the key that
            // dismissLoadingDialog uses in the callbacks.
            showLoadingDialogWithRes(R.string.loading, R.string.loading);
        }
        getChatService().fetchPercentageOrders(new ResultCallback<List<PercentageOrder>>() {
            @Override
            public void onError(String error) {
                // Both outcomes are posted to the UI thread because they touch views, the refresh
                // layout and the adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!refreshing) {
                            dismissLoadingDialog(R.string.loading);
                        } else {
                            smartRefreshLayout.finishRefresh(false);
                        }
                        showConfirmDialog(R.string.load_failed, getString(R.string.hint), getString(R.string.load_failed) + ":" + error);
                        refreshing = false;
                    }
                });
            }

            @Override
            public void onResult(String username, int code, String msg, List<PercentageOrder> data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!refreshing) {
                            dismissLoadingDialog(R.string.loading);
                        } else {
                            smartRefreshLayout.finishRefresh(true);
                        }
                        billAdapter.setOrders(data);
                        // Worked case: an empty result gives an item count of 0, so the empty
                        // image shows; one or more orders hide it.
                        acivEmpty.setVisibility(billAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        // Reset last, so the next load shows the loading dialog again unless a
                        // pull started it.
                        refreshing = false;
                    }
                });
            }
        });
    }
}

/*
 * Shows the store's personal menu as a list whose items are identified by string resource IDs, and
 * opens the order, points exchange, billing or payment-password screen when one is tapped.
 * onCreate gives the list its layout and divider, but the adapter is built only once the chat
 * service is bound, because it is constructed from that service cast to SxtService. Binding then
 * starts a center-info query behind a loading dialog. Success refreshes the list, and failure
 * offers a retry that runs the same query again.
 */
package com.example.mvp.view.activity.impl;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.example.adapter.OnItemClickListener;
import com.example.adapter.StoreMineAdapter;
import com.example.mvp.base.MvpNothingActivity;
import com.example.view.Dialog.MessageDialog;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import network.RequestCallback;

public class StoreMineActivity extends MvpNothingActivity {

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    private StoreMineAdapter adapter;
    /**
     * The clicked item's value is the string resource ID of its label, so each case matches an
     * R.string constant; an unknown ID does nothing.
     */
    private OnItemClickListener<Integer> itemClickListener = new OnItemClickListener<Integer>() {
        @Override
        public void onItemClick(int position, Integer integer) {
            switch (integer) {
                case R.string.my_order:
                    Intent intent = new Intent(StoreMineActivity.this, MyOrderActivity.class);
                    startActivity(intent);
                    break;
                case R.string.integral_exchange:
                    Intent intent1 = new Intent(StoreMineActivity.this, IntegralExchangeActivity.class);
                    startActivity(intent1);
                    break;
                case R.string.admin_bill:
                    Intent intent2 = new Intent(StoreMineActivity.this, AdminBillActivity.class);
                    startActivity(intent2);
                    break;
                case R.string.pay_pwd:
                    Intent intent3 = new Intent(StoreMineActivity.this, PayPwdSetupActivity.class);
                    startActivity(intent3);
                    break;
                default:
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_mine;
    }

    @Override
    public int getTitleBarStyle() {
        return 0;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.store) + "·" + getString(R.string.mine);
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Context.getDrawable(int) needs API level 21 or higher.
        dividerItemDecoration.setDrawable(this.getDrawable(R.drawable.inset_recyclerview_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null until the service binds, so a resume before that skips the refresh;
        // later resumes redraw the rows, for example after returning from one of the opened
        // screens.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // The cast requires the bound chat service to be an SxtService; any other implementation
        // fails here with ClassCastException.
        adapter = new StoreMineAdapter((SxtService) getChatService());
        adapter.setOnItemClickListener(itemClickListener);
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Each bind starts one query, and the rows are refreshed again when it succeeds.
        loadData();
    }

    private void loadData() {
        // Every call creates a new loading dialog, including each retry, and whichever callback
        // runs closes it.
        MessageDialog.LoadingBuilder builder = new MessageDialog.LoadingBuilder(StoreMineActivity.this);
        builder.setMessage(R.string.loading);
        MessageDialog loadingDialog = builder.create();
        loadingDialog.show();

        // Both callbacks move to the UI thread before touching the dialogs or the adapter, since
        // the request may answer on another thread.
        getChatService().queryCenterInfo(new RequestCallback() {
            @Override
            public void onError(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        MessageDialog.MessageBuilder messageBuilder = new MessageDialog.MessageBuilder(StoreMineActivity.this);
                        messageBuilder.setTitle(R.string.hint);
                        messageBuilder.setMessage(message);
                        // Retry calls loadData again, which shows a fresh loading dialog and
                        // repeats the query; cancel only closes the message.
                        messageBuilder.setPositiveButton(R.string.retry, (d, which) -> reload(d, which));
                        messageBuilder.setNegativeButton(R.string.cancel, null);
                        MessageDialog messageDialog = messageBuilder.create();
                        messageDialog.show();
                    }

                    private void reload(DialogInterface dialog, int which) {
                        loadData();
                    }
                });

            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // adapter is already set here, because loadData is started only from
                        // onServiceBound after the adapter is created, or from a retry after that.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}

/*
 * Shows one store of commodities in a vertical list once the chat service is bound. onServiceBound
 * builds the adapter and then calls loadCommodities. That method picks a user on a background
 * executor and fetches commodities through the service. On the UI thread it wraps the pay-type-1
 * entries in a single ServerStore for the adapter, then shows the empty image when the adapter has
 * no items. Tapping a commodity opens BuyProductActivity, and a failed fetch shows its error as a
 * toast.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.example.adapter.ServerStoreAdapter;
import com.example.app.SyimApp;
import com.example.bean.Commodity;
import com.example.bean.ServerStore;
import com.example.bean.User;
import com.example.mvp.base.MvpNothingActivity;
import network.ResultCallback;
import app.chat.xmpp.XmppService;
import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description：积分兑换
 */
public class IntegralExchangeActivity extends MvpNothingActivity {

    @BindView(R.id.commodityRecyclerView)
    RecyclerView commodityRecyclerView;
    @BindView(R.id.acivEmpty)
    ImageView acivEmpty;

    private ServerStoreAdapter adapter;

    @Override
    public String getTitleText() {
        return getString(R.string.integral_exchange);
    }

    /**
     * Tapping a commodity ignores the store and opens the purchase page for that commodity.
     */
    private ServerStoreAdapter.OnCommodityClickListener itemClickListener = new ServerStoreAdapter.OnCommodityClickListener() {
        @Override
        public void onItemClick(ServerStore store, Commodity commodity) {
            openBuyPage(commodity);
        }
    };

    /**
     * Always returns a list, never null, and keeps only entries whose pay type is 1. A null input
     * gives an empty list; pay types [1, 2, 1] give two entries.
     */
    private List<Commodity> filterCashCommodities(List<Commodity> commodities) {
        List<Commodity> cashCommodities = new ArrayList<>();
        if (commodities != null) {
            for (Commodity c : commodities) {
                if (c.getPayType() == 1) {
                    cashCommodities.add(c);
                }
            }
        }
        return cashCommodities;
    }

    public void openBuyPage(Commodity commodity) {
        Intent intent = new Intent(this, BuyProductActivity.class);
        intent.putExtra("commodity", commodity);
        intent.putExtra("payTypeKey", 0);
        startActivity(intent);
    }

    private void loadCommodities() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                List<User> users = getService().getAllUsers();
                // Prefers the service's first user and falls back to the first friend when the
                // user list is null or empty.
                final User user = (users == null || users.size() <= 0) ?
                        (User) getChatService().getFriends().get(0) :
                        users.get(0);
                // With no user, the adapter stays empty and acivEmpty is not updated.
                if (user == null) {
                    return;
                }
                // The chat session for the user's server is looked up on the background thread and
                // attached to the store built below.
                final XmppService smack = getService().getChatSession(user.getServerInfo().getServerId());
                getService().fetchCommodities(new ResultCallback<List<Commodity>>() {
                    @Override
                    public void onResult(String resultInfo, final int failCount, String successJid, final List<Commodity> commodities) {
                        self();
                        // Views and the adapter are only touched inside this UI-thread runnable.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ServerStore store = new ServerStore();
                                store.setName("积分商店");
                                store.setSmack(smack);
                                // Only pay-type-1 commodities reach the adapter; the other entries
                                // from the fetch are dropped.
                                store.setCommodities(filterCashCommodities(commodities));
                                List<ServerStore> stores = new ArrayList<>();
                                stores.add(store);
                                adapter.setStores(stores);
                                adapter.notifyDataSetChanged();
                                // The empty image follows the adapter's item count after the new
                                // store list is set.
                                acivEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onError(final String error) {
                        self();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                self();
                                showToast(error);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // The adapter needs getChatService, so it is built here rather than in onCreate. It must
        // exist before loadCommodities, whose callback fills it.
        adapter = new ServerStoreAdapter(0, getChatService());
        adapter.setOnItemClickListener(itemClickListener);
        commodityRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        commodityRecyclerView.setAdapter(adapter);
        loadCommodities();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_integral_exchange;
    }

    @Override
    public boolean shouldBindService() {
        // Returns true; this screen starts loading only from onServiceBound.
        return true;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

}

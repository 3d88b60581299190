/*
 * Shows one commodity, taken from the launching intent or from saved state, and offers sharing or
 * buying it. Share fetches an invitation card from the chat service, then on the main thread wraps
 * the card's text in a Chat and opens the forward-selection screen with it. Buy opens
 * BuyProductActivity with the same commodity.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.bean.Chat;
import com.example.bean.Commodity;
import com.example.bean.PreferentialCard;
import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

import network.ResultCallback;
import app.util.MoneyFormatter;

public class MyStoreActivity extends MvpNothingActivity {
    /**
     * Null until onCreate finds a "commodity" entry; onSaveInstanceState keeps it across
     * recreation.
     */
    private Commodity commodity;

    @BindView(R.id.ivPic)
    ImageView ivPic;
    @BindView(R.id.tvDetails)
    TextView tvDetails;
    @BindView(R.id.tvPrice)
    TextView tvPrice;

    private void updateCommodityViews() {
        // Without a commodity the views keep whatever the layout shows.
        if (commodity == null) {
            return;
        }
        Commodity.setCommodityImageView(commodity, ivPic);
        tvDetails.setText(getString(R.string.commodity_details, commodity.getDescription()));
        tvPrice.setText(getString(R.string.price, MoneyFormatter.format(commodity.getPrice())));
    }

    private void shareCommodity() {
        // onResult hands the card straight to sendCardToChat, which posts to the main thread
        // itself; onError posts its own toast.
        ResultCallback<PreferentialCard> callback = new ResultCallback<PreferentialCard>() {
            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(error);
                    }
                });
            }

            @Override
            public void onResult(String message, int code, String remarks, final PreferentialCard card) {
                sendCardToChat(card);
            }
        };
        getChatService().fetchInvitationCard(callback);
    }

    private void sendCardToChat(final PreferentialCard card) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The card's toString() text becomes the chat content; every other constructor
                // argument is fixed.
                Chat chat = new Chat(null, false, null, null, null, card.toString(), 0, 0, 0L, 9, 0);
                Intent intent = new Intent(MyStoreActivity.this, ForwardSelectionServerActivity.class);
                intent.putExtra("fromSyim", true);
                intent.putExtra("forwardChat", chat);
                startActivity(intent);
            }
        });

    }

    private void openBuyPage() {
        Intent intent = new Intent(this, BuyProductActivity.class);
        // The commodity field is passed as it stands, null included.
        intent.putExtra("commodity", commodity);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_store;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.my_store);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the intent extras are read instead; after recreation the saved bundle
        // carries the commodity written in onSaveInstanceState.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState.containsKey("commodity")) {
            commodity = savedInstanceState.getParcelable("commodity");
        }
        updateCommodityViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("commodity", commodity);
    }

    @OnClick({R.id.btnShare, R.id.btnBuy})
    public void onViewClicked(View view) {
        // Both buttons share this handler, which tells them apart by view id; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.btnShare:
                shareCommodity();
                break;
            case R.id.btnBuy:
                openBuyPage();
                break;
        }
    }
}

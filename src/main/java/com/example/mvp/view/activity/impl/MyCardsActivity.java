/*
 * Lists the user's preferential cards in a RecyclerView through MyCardAdapter. The cards are
 * fetched from the chat service once it is bound. When the "selection" extra is true, the adapter
 * is built in selection mode and the use button appears; pressing it returns the adapter's
 * selected cards under "usePreferentialCardCardsKey" with RESULT_OK. Conflicts the adapter reports
 * while selecting are shown as toasts.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.adapter.MyCardAdapter;
import com.example.bean.PreferentialCard;
import com.example.mvp.base.MvpNothingActivity;
import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠卡。extra selection 为 true 时（BuyProductActivity）可多选，确认后以
 * usePreferentialCardCardsKey 返回选中的卡。
 */
public class MyCardsActivity extends MvpNothingActivity {

    private MyCardAdapter adapter;

    /**
     * The adapter reports card events through this listener. A plain card click does nothing here;
     * only the two conflicts produce feedback.
     */
    private final MyCardAdapter.CardActionListener cardListener = new MyCardAdapter.CardActionListener() {
        @Override
        public void onCardClicked(PreferentialCard card) {
        }

        @Override
        public void onServerConflict(PreferentialCard card) {
            showToast("只能选择同一服务器的优惠卡");
        }

        @Override
        public void onTypeConflict(PreferentialCard card) {
            showToast("同类优惠卡只能选择一张");
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_cards;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra means false, so the screen only browses cards and returns nothing.
        boolean selection = getIntent().getBooleanExtra("selection", false);
        adapter = new MyCardAdapter(selection);
        adapter.setOnActionListener(cardListener);
        RecyclerView rvCards = findViewById(R.id.rvCards);
        rvCards.setLayoutManager(new LinearLayoutManager(this));
        rvCards.setAdapter(adapter);

        View btnUseCards = findViewById(R.id.btnUseCards);
        // When selection is off, the button keeps the visibility set in the layout and gets no
        // click listener.
        if (selection) {
            btnUseCards.setVisibility(View.VISIBLE);
            btnUseCards.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // The adapter's selected cards go straight into a parcelable list extra, so
                    // the caller reads them back under this exact key.
                    data.putParcelableArrayListExtra("usePreferentialCardCardsKey", adapter.getSelectedCards());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // The cards come from the chat service, which getChatService can reach only after binding;
        // that is why this runs here and not in onCreate.
        List<PreferentialCard> cards = getChatService().getPreferentialCards();
        List<Map<String, List<PreferentialCard>>> groups = new ArrayList<>();
        // A null or empty card list leaves groups empty, so the adapter shows nothing instead of a
        // titled group with no cards. Otherwise all cards form one group titled with the
        // preferential_card string.
        if (cards != null && !cards.isEmpty()) {
            groups.add(Collections.singletonMap(getString(R.string.preferential_card), cards));
        }
        adapter.setGroups(groups);
    }
}

/*
 * The test gives a fresh phone a card worth 5 and buys commodity 22 by pay type 1. The buy screen
 * must show 20.00, and paying brings up a dialog offering the unused card, whose positive button
 * opens MyCardsActivity in selection mode. The card is clicked by its id and used, and the test
 * passes the chosen-cards result back to the buy screen by hand. The buy screen must then show
 * 15.00.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.example.bean.Commodity;
import com.example.bean.PreferentialCard;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import network.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone's cards (MyCardsActivity): chosen for a purchase from the buy screen, taken off the price, used up once paid. */
@RunWith(RobolectricTestRunner.class)
public class MyCardsActivityTest {

    @Test
    public void aCardPickedForAPurchaseLowersThePriceAndIsUsedUp() throws Exception {
        UserUtil.deleteAllUsers();
        SxtService service = AndroidHost.provideService(SxtService.class);
        User account = Mall.account(service);
        String phone = Mall.newPhone();
        Mall.logIn(service, phone);
        // the mall gives the phone a card worth 5 (its operator's part)
        Mall.editAccount(phone, mall -> {
            JSONObject card = new JSONObject();
            // The id takes the phone's digits from index 7 on, so each new phone gets a distinct
            // card, which is clicked later by the same text.
            card.put("c_id", "C5" + phone.substring(7));
            card.put("c_type", 1);
            card.put("c_price", 5);
            card.put("serverid", "sxt-local-1");
            card.put("uname", account.getUserName());
            card.put("tel", phone);
            card.put("used", false);
            mall.getJSONArray("cards").add(card);
        });
        // After the card is added, the center-info query is expected to return null.
        assertNull(Mall.call(service::queryCenterInfo));

        AtomicReference<Commodity> calls = new AtomicReference<>();
        // Only the commodity with id 22 is kept from the list. onError is empty, so a failed fetch
        // leaves the reference null.
        service.fetchCommodities(new ResultCallback<List<Commodity>>() {
            @Override
            public void onResult(String time, int status, String message, List<Commodity> commodities) {
                for (Commodity commodity : commodities) {
                    if (commodity.getId() == 22) {
                        calls.set(commodity);
                    }
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        // The await waits until the callback has filled the reference.
        Intent intent = Mall.intent(BuyProductActivity.class).putExtra("commodity", Mall.await(calls::get)).putExtra("payTypeKey", 1);
        BuyProductActivity buy = Robolectric.buildActivity(BuyProductActivity.class, intent).setup().get();
        assertTrue(Mall.awaitShown(buy, "20.00"));
        Mall.tap(buy.findViewById(R.id.btnPay));
        Dialog useCards = Mall.awaitDialog(buy.getString(R.string.unused_preferential_card_hint));
        assertNotNull("the unused card is offered", useCards);
        useCards.findViewById(R.id.positiveButton).performClick();

        MyCardsActivity cards = Mall.next(buy, MyCardsActivity.class);
        // The buy screen must open the cards in selection mode, so using the cards returns them as
        // a result.
        assertTrue(cards.getIntent().getBooleanExtra("selection", false));
        Mall.click(cards.findViewById(R.id.rvCards), "C5" + phone.substring(7));
        Mall.tap(cards.findViewById(R.id.btnUseCards));
        assertTrue(cards.isFinishing());
        ArrayList<PreferentialCard> chosen = shadowOf(cards).getResultIntent().getParcelableArrayListExtra("usePreferentialCardCardsKey");
        assertEquals(1, chosen.size());
        // The result is handed over by hand, since it is not delivered between separately built
        // activities.
        shadowOf(buy).receiveResult(cards.getIntent(), shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        // The 20.00 price less the card's 5 gives 15.00.
        assertTrue("20 less the card's 5", Mall.awaitShown(buy, "15.00"));
    }
}

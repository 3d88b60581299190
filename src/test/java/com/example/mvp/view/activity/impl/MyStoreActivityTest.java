/*
 * Opens the store screen for one Commodity passed as the "commodity" extra, after a fresh phone
 * has logged in to the mall. It then follows the screen's two buttons: share starts
 * ForwardSelectionServerActivity with a card Chat, and buy starts BuyProductActivity with the same
 * commodity.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.bean.Chat;
import com.example.bean.Commodity;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One commodity of the store: shared to a chat as the phone's invitation card, or bought. */
@RunWith(RobolectricTestRunner.class)
public class MyStoreActivityTest {

    @Test
    public void commodityIsSharedAsTheInvitationCardOrBought() throws Exception {
        // Clears stored users so Mall.account starts this run from an empty user table.
        UserUtil.deleteAllUsers();
        SxtService service = AndroidHost.provideService(SxtService.class);
        Mall.account(service);
        String phone = Mall.newPhone();
        Mall.logIn(service, phone);
        // Id 31 and price 199 are traced by the later checks: the price shows as ¥199.00, and the
        // buy screen receives id 31.
        Commodity box = new Commodity(31, 2, "私有云盒子", 199, 0, "", "家用私有云服务器，含一年使用期", 0);
        MyStoreActivity store = Robolectric.buildActivity(MyStoreActivity.class,
                Mall.intent(MyStoreActivity.class).putExtra("commodity", box)).setup().get();
        assertTrue(Mall.awaitShown(store, "¥199.00"));

        Mall.tap(store.findViewById(R.id.btnShare));
        Intent forward = Mall.nextIntent(store, ForwardSelectionServerActivity.class);
        assertTrue("to a chat of the user's choice", forward.getBooleanExtra("fromSyim", false));
        // The forwarded Chat must have message type 9, and its content must parse as JSON.
        Chat card = forward.getParcelableExtra("forwardChat");
        assertEquals("a card message", 9, card.getMessageType());
        JSONObject shared = JSON.parseObject(card.getContent());
        // The card carries the logged-in phone as invitation. Its price is asserted as 10, a
        // different value from the commodity's 199.
        assertEquals(phone, shared.getString("invitation"));
        assertEquals(10, shared.getIntValue("price"));

        Mall.tap(store.findViewById(R.id.btnBuy));
        BuyProductActivity buy = Mall.next(store, BuyProductActivity.class);
        // The buy screen gets the commodity back through its own "commodity" extra, checked here
        // by id.
        assertEquals(31, ((Commodity) buy.getIntent().getParcelableExtra("commodity")).getId());
    }
}

package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;

import com.example.bean.Chat;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.sheet.ClearBottomSheet;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ClearActivity (from the settings tab): "clear server" empties the chosen server's chats and only those. */
@RunWith(RobolectricTestRunner.class)
public class ClearActivityTest {

    @Test
    public void clearingOneServerEmptiesOnlyItsChats() throws Exception {
        User user = TestAccounts.newUser("clear");
        SxtService service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), user);
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), false, "peer@localhost", "peer@localhost",
                user.getJid(), "on this server", 0, 5222, System.currentTimeMillis(), 0, 0));
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), false, "friend@other.example", "friend@other.example",
                "someone@other.example", "on another server", 0, 5223, System.currentTimeMillis(), 0, 0));

        ClearActivity screen = Robolectric.buildActivity(ClearActivity.class).setup().get();
        assertNotNull(TestAccounts.await(() -> screen.findViewById(R.id.rlClearServer).isShown() ? Boolean.TRUE : null));
        screen.findViewById(R.id.rlClearServer).performClick();
        DialogFragment sheet = TestAccounts.await(() ->
                (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ClearBottomSheet.class.toString()));
        assertNotNull(TestAccounts.await(() -> sheet.getDialog()));
        sheet.getDialog().findViewById(R.id.tvClear).performClick();

        assertNotNull(TestAccounts.awaitDialog(screen.getString(R.string.clear_succeed)));
        assertEquals(null, ChatUtil.getLastChat("peer@localhost", 5222));
        assertEquals("on another server", ChatUtil.getLastChat("friend@other.example", 5223).getContent());
        assertTrue(service.getChatSession(user.getServerInfo().getServerId()).isLogined());
    }
}

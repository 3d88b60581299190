/*
 * Drives the remind settings screen under Robolectric for one saved, logged-in account. The screen
 * lists the account's server as a row headed by its server name, and the row's switch mutes the
 * account on one click and unmutes it on the next. Each toggle is checked in two places:
 * MessageRemindManager's state and the set UserUtil.getReminds returns, both keyed by the server
 * id.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.common.MessageRemindManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** RemindActivity (the notification settings' "message remind" row): an account's messages muted and unmuted. */
@RunWith(RobolectricTestRunner.class)
public class RemindActivityTest {

    @Test
    public void anAccountIsMutedAndUnmutedByItsSwitch() throws Exception {
        // Stored users are cleared first so the list can only hold this account, which the
        // single-child wait below depends on.
        UserUtil.deleteAllUsers();
        SxtService service = AndroidHost.provideService(SxtService.class);
        User user = TestAccounts.newUser("remind");
        // The row's first child must show exactly this server name, asserted below.
        user.getServerInfo().setServerName("Home");
        TestAccounts.loggedIn(service, user);
        // Saved to the database after login so that the screen, which lists stored users, finds
        // it.
        UserUtil.saveUserInfoToDB(user);
        String serverId = user.getServerInfo().getServerId();

        RemindActivity screen = Robolectric.buildActivity(RemindActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RemindActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.wclvSubServers);
        // Rows fill in asynchronously; await polls until the list has exactly one child and
        // returns it, or null on timeout, which assertNotNull then reports.
        ViewGroup row = TestAccounts.await(() -> list.getChildCount() == 1 ? (ViewGroup) list.getChildAt(0) : null);
        assertNotNull(row);
        assertEquals("Home", ((TextView) row.getChildAt(0)).getText().toString());
        Switch muted = (Switch) row.getChildAt(1);
        // A newly created account starts unmuted.
        assertFalse(muted.isChecked());

        muted.performClick();
        // The click's effect is polled rather than read at once; the returned switch is only a
        // non-null token meaning the server id is now reminded.
        assertNotNull(TestAccounts.await(() -> MessageRemindManager.getInstance().isUserReminded(serverId) ? muted : null));
        // The row is fetched from the list again instead of reusing muted, since the adapter may
        // have rebuilt its views after the change.
        assertTrue(((Switch) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).isChecked());
        assertTrue(UserUtil.getReminds().contains(serverId));

        // once the "setting" dialog has closed, the switch unmutes
        assertNotNull(TestAccounts.await(() -> ShadowDialog.getLatestDialog().isShowing() ? null : muted));
        ((Switch) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).performClick();
        // The same poll inverted: it yields non-null only once the server id is no longer
        // reminded.
        assertNotNull(TestAccounts.await(() -> MessageRemindManager.getInstance().isUserReminded(serverId) ? null : muted));
        assertFalse(UserUtil.getReminds().contains(serverId));
    }
}

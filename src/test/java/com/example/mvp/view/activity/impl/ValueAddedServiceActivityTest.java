/*
 * Seeds the database with one main-server user holding a single file service that expires in
 * thirty days, then builds the activity and checks what its title and service rows show. The file
 * row fills in only after setup, so the test waits for it before comparing. The expected strings
 * come from the same resources the screen uses. A click on the back button must then finish the
 * screen.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.bean.Utils.VASUtil;
import com.example.bean.ValueAddedService;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ValueAddedServiceActivity opens with its title and a row per service the main server's account holds. */
@RunWith(RobolectricTestRunner.class)
public class ValueAddedServiceActivityTest {

    @Test
    public void opensAndShowsTheAccountsServices() throws Exception {
        // Both stores are emptied first so that users or services left by other tests cannot show
        // up on the screen.
        UserUtil.deleteAllUsers();
        VASUtil.deleteAll();
        SxtService service = AndroidHost.provideService(SxtService.class);
        User user = TestAccounts.newUser("vas");
        user.setIsMainServer(true);
        TestAccounts.loggedIn(service, user);
        UserUtil.saveUserInfoToDB(user);
        // Thirty days in milliseconds is 2,592,000,000, past the int range, so the long literal
        // keeps the product from overflowing.
        long expiry = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        VASUtil.saveVas(user.getServerInfo().getServerId(), ValueAddedService.newValueAddedService(ValueAddedService.TYPE_FILE, 50, expiry));

        ValueAddedServiceActivity screen = Robolectric.buildActivity(ValueAddedServiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ValueAddedServiceActivity.class)).setup().get();
        assertEquals(screen.getString(R.string.value_added_service), text(screen, R.id.title_center));
        // The expected day is the expiry formatted as yyyy-MM-dd in the default locale, which the
        // file row must name.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(expiry));
        // Blocks until the file row has text, since an empty row means the screen has not filled
        // it yet.
        assertNotNull(TestAccounts.await(() -> text(screen, R.id.tvFileService).isEmpty() ? null : screen));
        assertEquals(screen.getString(R.string.vas_file_value, 50, day), text(screen, R.id.tvFileService));
        // Only a file service was saved, so the VOIP row shows the not-opened text.
        assertEquals(screen.getString(R.string.vas_not_opened), text(screen, R.id.tvVoipService));

        screen.findViewById(R.id.title_back).performClick();
        assertEquals(true, screen.isFinishing());
    }

    private static String text(ValueAddedServiceActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

/*
 * One test walks the notification settings screen. It checks that the five rows are visible,
 * dismisses the banner-hint dialog with its negative button and then clicks each row. For each
 * click the intent recorded by the shadow is checked, either by its target class or by its
 * channel-settings extras. It then follows the cannot-receive row through the phone list to the
 * push setup page and checks the loaded asset, including after a recreate.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The notification settings (the settings tab's "new message" row opens MessageAlertActivity). */
@RunWith(RobolectricTestRunner.class)
public class MessageAlertActivityTest {

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * The await's supplier never yields a value, so it acts as a pause of up to its limit of 1
     * before the click. The shadow then returns the intent the click started.
     */
    private static Intent opened(Activity from, int row) throws Exception {
        TestAccounts.await(() -> null, 1);
        from.findViewById(row).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void opensWithItsRowsAndEachRowLeadsOn() throws Exception {
        UserUtil.deleteAllUsers();
        AndroidHost.provideService(SxtService.class);
        MessageAlertActivity alert = Robolectric.buildActivity(MessageAlertActivity.class, intent(MessageAlertActivity.class)).setup().get();
        int[] rows = {R.id.rlNewMessageNotify, R.id.rlSystemNewMessageNotify, R.id.rlVoipMessageNotify,
                R.id.rlMessageRemind, R.id.tvUnableToReceiveMessages};
        for (int row : rows) {
            assertTrue(alert.findViewById(row).isShown());
        }
        // the VoIP banner hint: "don't ask again" hides its flag for good
        Dialog hint = TestAccounts.awaitDialog(alert.getString(R.string.voip_banner_hint));
        assertNotNull(hint);
        assertTrue(alert.findViewById(R.id.tvVoipMessageFlag).isShown());
        hint.findViewById(R.id.negativeButton).performClick();
        assertFalse(alert.findViewById(R.id.tvVoipMessageFlag).isShown());

        assertEquals(NewMessageNotifyActivity.class.getName(), opened(alert, R.id.rlNewMessageNotify).getComponent().getClassName());
        assertEquals(RemindActivity.class.getName(), opened(alert, R.id.rlMessageRemind).getComponent().getClassName());
        Intent system = opened(alert, R.id.rlSystemNewMessageNotify);
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, system.getAction());
        // The system rows open the platform's channel settings, with channel ids built as the
        // package name plus .newMsg or .voip.
        assertEquals(alert.getPackageName() + ".newMsg", system.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertEquals(alert.getPackageName() + ".voip", opened(alert, R.id.rlVoipMessageNotify).getStringExtra(Settings.EXTRA_CHANNEL_ID));

        Intent unable = opened(alert, R.id.tvUnableToReceiveMessages);
        UnableReceiveMessagesInTimeActivity phones = Robolectric.buildActivity(UnableReceiveMessagesInTimeActivity.class, unable).setup().get();
        // The rlHw row must open PushSetupActivity, whose title and asset page are then checked.
        Intent setup = opened(phones, R.id.rlHw);
        assertEquals(PushSetupActivity.class.getName(), setup.getComponent().getClassName());
        ActivityController<PushSetupActivity> page = Robolectric.buildActivity(PushSetupActivity.class, setup).setup();
        assertEquals(alert.getString(R.string.phone_of_huawei), ((TextView) page.get().findViewById(R.id.title_center)).getText().toString());
        assertEquals("file:///android_asset/huawei.html", shadowOf((WebView) page.get().findViewById(R.id.webView)).getLastLoadedUrl());
        // the page keeps its phone maker when Android recreates it
        page.recreate();
        assertEquals("file:///android_asset/huawei.html", shadowOf((WebView) page.get().findViewById(R.id.webView)).getLastLoadedUrl());
    }

}

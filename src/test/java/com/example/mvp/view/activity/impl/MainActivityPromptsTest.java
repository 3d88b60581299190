/*
 * Tests of the main screen's two prompts, with the manufacturer set and notifications disabled
 * before each test. openMain builds MainActivity on page 0 and idles the main looper so the
 * prompts can post. The helpers read the messages of dialogs that are still showing. The first
 * test checks that there are two prompts and that a pause and resume adds none. The second answers
 * both prompts, destroys the screen, reopens it and expects only the notification prompt.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * The two prompts of the main screen on a Huawei phone whose notifications are off: on the first run
 * each shows once; "don't ask in this version" on one leaves the other asking.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPromptsTest {
    @Before
    public void huaweiPhoneWithNotificationsOff() {
        UserUtil.deleteAllUsers();
        AndroidHost.provideService(SxtService.class);
        // The prompts depend on this device state; it is set before any MainActivity is built.
        ShadowBuild.setManufacturer("HUAWEI");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
    }

    private static ActivityController<MainActivity> openMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectionPage", 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idling one second lets prompts that were posted with a delay appear before the dialogs
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** The messages of the prompts on screen, in the order they were shown. */
    private static List<String> promptsShown() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog instanceof AlertDialog && dialog.isShowing() && message != null) {
                messages.add(message.getText().toString());
            }
        }
        return messages;
    }

    /**
     * Matches on the resolved string of messageId among showing dialogs of any type, and returns
     * null when none is on screen.
     */
    private static AlertDialog promptSaying(int messageId) {
        String text = RuntimeEnvironment.getApplication().getString(messageId);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && text.equals(message.getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void eachPromptShowsOnceOnTheFirstRun() {
        ActivityController<MainActivity> main = openMain();
        String permission = RuntimeEnvironment.getApplication().getString(R.string.not_open_notify_permission_hint);
        String pushSetup = RuntimeEnvironment.getApplication().getString(R.string.unable_to_receive_messages_view);
        List<String> shown = promptsShown();
        // Exactly two prompts means each was shown once and none was duplicated.
        assertEquals(2, shown.size());
        assertTrue(shown.contains(permission));
        assertTrue(shown.contains(pushSetup));

        // The pause and resume must not raise new dialogs; the count would reach three or more if
        // one did.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("resuming the screen asks no more", 2, promptsShown().size());
    }

    @Test
    public void notAskingAgainForPushSetupLeavesTheNotificationPrompt() {
        ActivityController<MainActivity> first = openMain();
        // The neutral button is the "not in this version" choice for the push-setup prompt; the
        // negative button only dismisses the notification prompt.
        promptSaying(R.string.unable_to_receive_messages_view).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        promptSaying(R.string.not_open_notify_permission_hint).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first screen is fully destroyed so that its dialogs are no longer counted as showing
        // when the second screen opens.
        first.pause().stop().destroy();

        openMain();
        List<String> shown = promptsShown();
        // Only the notification prompt, which was declined but not silenced, appears again.
        assertEquals(1, shown.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_open_notify_permission_hint), shown.get(0));
    }
}

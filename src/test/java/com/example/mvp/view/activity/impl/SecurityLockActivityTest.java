/*
 * Tests the app lock. SecurityLockActivity's switch sets a PIN through SecurityPasswordActivity, a
 * delay dialog sets how long the app may stay in the background, and a return after that delay
 * starts the unlock pad. Before each test the preferences are cleared, the LoginLimiter singleton
 * is reset and the lock screen is opened. Pads that the lock screen starts for a result are built
 * from the recorded intent and typed into key by key on the main looper. Their result is then
 * handed back with receiveResult. Every controller built here is recorded in a list and taken down
 * after the test.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.example.data.sp.SecurityLockPreferences;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.common.LoginLimiter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The app lock, set in SecurityLockActivity (the settings tab's "security lock" row) and asked for by the unlock screen. */
@RunWith(RobolectricTestRunner.class)
public class SecurityLockActivityTest {
    /**
     * The digit keys' view ids indexed by digit, so KEYS[d] is the button for d.
     */
    private static final int[] KEYS = {R.id.au_btn_0, R.id.au_btn_1, R.id.au_btn_2, R.id.au_btn_3, R.id.au_btn_4,
            R.id.au_btn_5, R.id.au_btn_6, R.id.au_btn_7, R.id.au_btn_8, R.id.au_btn_9};

    /**
     * The lock screen for the current test, built fresh in openSecurityLock.
     */
    private ActivityController<SecurityLockActivity> lock;
    /** Screens still open, closed after each test: the app counts started screens process-wide. */
    private final List<ActivityController<?>> open = new ArrayList<>();

    @Before
    public void openSecurityLock() {
        // a fresh start: no PIN, and the process-wide lock state of an earlier test gone
        SecurityLockPreferences.clearAll();
        // Overwrites whatever enabled flag and token version an earlier test left in this
        // singleton.
        LoginLimiter.getInstance().setEnabled(false);
        LoginLimiter.getInstance().setTokenVersion(-1L);
        AndroidHost.provideService(SxtService.class);
        // Opened with an explicit intent, as the settings row would open it.
        lock = Robolectric.buildActivity(SecurityLockActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecurityLockActivity.class)).setup();
        open.add(lock);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : open) {
            // Pause, stop, then destroy, in the order Android takes a screen down.
            screen.pause().stop().destroy();
        }
    }

    /** A screen that finished goes away, as Android takes it down. */
    private void close(ActivityController<?> screen) {
        // Removed from the list first so that closeScreens does not take it down a second time.
        open.remove(screen);
        screen.pause().stop().destroy();
    }

    private ActivityController<SecurityPasswordActivity> pad(Intent intent) {
        ActivityController<SecurityPasswordActivity> pad = Robolectric.buildActivity(SecurityPasswordActivity.class, intent).setup();
        open.add(pad);
        return pad;
    }

    private static void idle(long millis) {
        // Advances the paused main-looper clock by the given span and runs every task due in it,
        // including delayed posts such as the pad's hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a PIN on the pad; a wrong entry holds the pad for half a second, which this waits out. */
    private static void type(SecurityPasswordActivity pad, String pin) {
        for (char digit : pin.toCharArray()) {
            // digit - '0' turns the character into its index: '7' gives 7, which is R.id.au_btn_7.
            pad.findViewById(KEYS[digit - '0']).performClick();
            idle(10);
        }
        // 600 ms is longer than the half-second hold after a wrong entry, so the next entry starts
        // on a free pad.
        idle(600);
    }

    private static String hint(SecurityPasswordActivity pad) {
        return ((TextView) pad.findViewById(R.id.au_tv_tishi)).getText().toString();
    }

    /** The pad the lock screen started for a result, driven to its end; its result is handed back. */
    private void answerPad(String... entries) {
        // Takes the most recent start-for-result from the lock screen; it must be the PIN pad.
        ShadowActivity.IntentForResult started = shadowOf(lock.get()).getNextStartedActivityForResult();
        assertEquals(SecurityPasswordActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<SecurityPasswordActivity> pad = pad(started.intent);
        for (String entry : entries) {
            type(pad.get(), entry);
        }
        // After every entry has been typed, the pad must have finished by itself.
        assertTrue(pad.get().isFinishing());
        // Robolectric returns no result on its own, so the pad's code and intent are passed to the
        // lock screen here.
        shadowOf(lock.get()).receiveResult(started.intent, shadowOf(pad.get()).getResultCode(), shadowOf(pad.get()).getResultIntent());
        close(pad);
    }

    private void setPin(String pin) {
        ((Switch) lock.get().findViewById(R.id.securityLockSwitch)).performClick();
        // The same PIN twice: the entry and its confirmation.
        answerPad(pin, pin);
    }

    private void setDelay(String seconds) throws Exception {
        lock.get().findViewById(R.id.rlDelayProtectTime).performClick();
        // The delay dialog is the latest dialog shown.
        Dialog dialog = TestAccounts.await(() -> ShadowDialog.getLatestDialog());
        ((EditText) dialog.findViewById(R.id.etInput)).setText(seconds);
        dialog.findViewById(R.id.positiveButton).performClick();
    }

    /** The app goes to the background and comes back after the given time; the screen it opened then, if any. */
    private Intent leaveAndReturnAfter(long millis) throws Exception {
        // Earlier starts are cleared so that only a start caused by this return is seen.
        shadowOf(lock.get()).clearNextStartedActivities();
        lock.pause().stop();
        idle(100);
        // A real sleep, not looper time, separates leaving from returning.
        Thread.sleep(millis);
        lock.restart().resume();
        // null when the return started no screen.
        return shadowOf(lock.get()).getNextStartedActivity();
    }

    @Test
    public void pinIsAskedAfterTheDelayInBackgroundAndAWrongOneIsRefusedAndCounted() throws Exception {
        setPin("135790");
        assertTrue(((Switch) lock.get().findViewById(R.id.securityLockSwitch)).isChecked());
        assertTrue(lock.get().findViewById(R.id.rlUpdateSecurityLockPwd).isShown());
        setDelay("3");
        // The row shows the delay as "3秒".
        assertEquals("3秒", ((TextView) lock.get().findViewById(R.id.tvDelayProtectTime)).getText().toString());

        // Away for 100 ms, within the 3 s delay, so nothing is started.
        assertNull("back within the delay: no PIN", leaveAndReturnAfter(100));
        // Away for 3300 ms, which is 300 ms past the 3 s delay.
        Intent unlock = leaveAndReturnAfter(3300);
        assertNotNull("back after the delay: the unlock screen", unlock);
        assertEquals(SecurityPasswordActivity.class.getName(), unlock.getComponent().getClassName());
        // The unlock pad is started with type 3. The default here is -1, so an absent extra fails.
        assertEquals(3, unlock.getIntExtra("type", -1));

        ActivityController<SecurityPasswordActivity> pad = pad(unlock);
        type(pad.get(), "000000");
        assertFalse("a wrong PIN is refused", pad.get().isFinishing());
        // After one miss, 4 tries are left and the failure count is 1.
        assertEquals(pad.get().getString(R.string.pin_wrong_tries_left, 4), hint(pad.get()));
        assertEquals(1, SecurityLockPreferences.getDeBlockingFailedCount());

        // turned sideways, the unlock screen stays the unlock screen
        pad.recreate();
        // The title and the hidden back button show the pad's mode after recreation.
        assertEquals(pad.get().getString(R.string.unlock), ((TextView) pad.get().findViewById(R.id.au_tv_title)).getText().toString());
        assertFalse(pad.get().findViewById(R.id.au_btn_back).isShown());
        type(pad.get(), "135790");
        assertTrue("the right PIN unlocks", pad.get().isFinishing());
        // The right PIN resets the failure count to 0.
        assertEquals(0, SecurityLockPreferences.getDeBlockingFailedCount());
    }

    @Test
    public void backWithinTheDelayAndActivePastItOpensAnotherScreenWithoutThePin() throws Exception {
        setPin("135790");
        setDelay("3");
        assertNull("back within the delay: no PIN", leaveAndReturnAfter(100));
        Thread.sleep(3300); // the user stays on the screen past the delay
        lock.pause(); // and opens another screen
        assertNull("no PIN for a user who was here all along", shadowOf(lock.get()).getNextStartedActivity());
        // Resumed again so that the teardown pauses a resumed screen.
        lock.resume();
    }

    @Test
    public void aDelayTooLargeForANumberShowsTheRangeHintAndKeepsTheDelay() throws Exception {
        setPin("135790");
        TextView delay = (TextView) lock.get().findViewById(R.id.tvDelayProtectTime);
        String before = delay.getText().toString();
        lock.get().findViewById(R.id.rlDelayProtectTime).performClick();
        Dialog dialog = TestAccounts.await(() -> ShadowDialog.getLatestDialog());
        // Idled so the dialog is laid out and the field has a height to measure.
        idle(100);
        EditText input = (EditText) dialog.findViewById(R.id.etInput);
        assertTrue("a line of text fits in the delay field: " + input.getHeight() + " px high",
                input.getHeight() >= input.getLineHeight());
        // Eleven nines, which is larger than the largest int, 2147483647.
        input.setText("99999999999");
        dialog.findViewById(R.id.positiveButton).performClick();
        assertNotNull(TestAccounts.awaitDialog(lock.get().getString(R.string.delay_time_range_hint)));
        // The shown delay keeps its earlier text.
        assertEquals(before, delay.getText().toString());
    }

    @Test
    public void fiveWrongPinsLockTheUnlockScreenOut() throws Exception {
        setPin("246801");
        LoginLimiter.getInstance().setTokenVersion(0L); // the screen went off: the next return asks at once
        // After that reset of the token version, being away for 0 ms is enough to be asked.
        Intent unlock = leaveAndReturnAfter(0);
        ActivityController<SecurityPasswordActivity> pad = pad(unlock);
        // Five wrong PINs in a row; the hint then shows a 60-second wait.
        for (int i = 0; i < 5; i++) {
            type(pad.get(), "111111");
        }
        assertEquals(pad.get().getString(R.string.wait_second_try, 60), hint(pad.get()));
        // while locked out the right PIN is not even taken
        pad.get().findViewById(R.id.au_btn_2).performClick();
        assertNotNull(TestAccounts.awaitDialog(pad.get().getString(R.string.wait_second_try, 60)));
        // Even the right PIN is not taken during the lockout, so the pad stays open.
        type(pad.get(), "246801");
        assertFalse(pad.get().isFinishing());
    }

    @Test
    public void aNewPinMustBeConfirmedAndTurningTheLockOffAsksForIt() throws Exception {
        ((Switch) lock.get().findViewById(R.id.securityLockSwitch)).performClick();
        // The switch starts the pad for a new PIN.
        ShadowActivity.IntentForResult started = shadowOf(lock.get()).getNextStartedActivityForResult();
        ActivityController<SecurityPasswordActivity> pad = pad(started.intent);
        type(pad.get(), "112233");
        // the confirmation step survives a rotation with the first entry
        pad.recreate();
        assertEquals(pad.get().getString(R.string.input_again), hint(pad.get()));
        // A different confirmation keeps the pad open and sets no token.
        type(pad.get(), "332211");
        assertFalse("a different confirmation is refused", pad.get().isFinishing());
        assertFalse(LoginLimiter.getInstance().hasToken());
        // The matching confirmation finishes the pad and sets the token.
        type(pad.get(), "112233");
        assertTrue(pad.get().isFinishing());
        assertTrue(LoginLimiter.getInstance().hasToken());
        shadowOf(lock.get()).receiveResult(started.intent, shadowOf(pad.get()).getResultCode(), shadowOf(pad.get()).getResultIntent());

        ((Switch) lock.get().findViewById(R.id.securityLockSwitch)).performClick();
        // Turning the lock off starts the pad with type 5, which asks for the current PIN.
        started = shadowOf(lock.get()).getNextStartedActivityForResult();
        assertEquals(5, started.intent.getIntExtra("type", -1));
        pad = pad(started.intent);
        // A wrong PIN leaves the pad open; back then cancels it.
        type(pad.get(), "999999");
        assertFalse(pad.get().isFinishing());
        pad.get().findViewById(R.id.au_btn_back).performClick();
        // The cancelled result is handed back, and the switch and the token must both stay as they
        // were.
        shadowOf(lock.get()).receiveResult(started.intent, shadowOf(pad.get()).getResultCode(), shadowOf(pad.get()).getResultIntent());
        assertTrue("cancelled: the lock stays on", ((Switch) lock.get().findViewById(R.id.securityLockSwitch)).isChecked());
        assertTrue(LoginLimiter.getInstance().hasToken());
    }
}

package com.ljs.sxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.service.smack.ChatServiceApi;
import com.shsy.syimpro.service.SxtService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import network.RequestCallback;
import network.ResultCallback;

import paywallet.Wallet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.xmpp.error.ErrorCodes;

/**
 * For the store's tests: the mall of the HTTP stand-in (stubs/start-servers; its state in $SXT_STUBS_DIR/http, see
 * stubs/PROTOCOL.md "The mall"), the phones' SMS inboxes it writes, accounts, and waiting on screens.
 */
public final class Mall {
    private Mall() {
    }

    public static File state() {
        // Without SXT_STUBS_DIR the state is read from /tmp/sxt-stubs/http.
        return new File(System.getenv().getOrDefault("SXT_STUBS_DIR", "/tmp/sxt-stubs"), "http");
    }

    /** A phone number no test used before. */
    public static String newPhone() {
        // Eleven digits: 139 followed by the microsecond clock modulo 10^8, zero-padded. For
        // example nanoTime/1000 = 1234567890123 gives 13967890123. Two calls in the same
        // microsecond give the same number.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** The code in the last SMS the mall sent the phone, read from its inbox as the phone shows it; null if none comes. */
    public static String smsCode(String phone) throws Exception {
        return smsCode(phone, 1);
    }

    /** The code in the phone's nth SMS (1 = the first), once it came. */
    public static String smsCode(String phone, int nth) throws Exception {
        // One file per phone and one SMS per line. Returning null keeps await polling until the
        // nth line exists and holds a six-digit code.
        File inbox = new File(state(), "sms/" + phone);
        return await(() -> {
            if (!inbox.exists()) {
                return null;
            }
            List<String> texts = Files.readAllLines(inbox.toPath(), StandardCharsets.UTF_8);
            if (texts.size() < nth) {
                return null;
            }
            // nth is 1-based, hence line nth - 1. Only the first six digits after the label count.
            Matcher code = Pattern.compile("验证码 (\\d{6})").matcher(texts.get(nth - 1));
            return code.find() ? code.group(1) : null;
        });
    }

    /** Logs the phone in to the mall with the service's own calls and the code it received. */
    public static void logIn(ChatServiceApi service, String phone) throws Exception {
        AtomicReference<String> sent = new AtomicReference<>();
        service.requestAuthCode(phone, new RequestCallback() {
            @Override
            public void onSuccess() {
                sent.set("ok");
            }

            @Override
            public void onError(String error) {
                sent.set(error);
            }
        });
        // The code is read only after the request reported success; an error string in place of
        // "ok" fails here.
        assertEquals("ok", await(sent::get));
        AtomicReference<String> loggedIn = new AtomicReference<>();
        // Any onResult counts as logged in, whatever its status; only onError fails.
        service.loginMall(phone, smsCode(phone), new ResultCallback<Boolean>() {
            @Override
            public void onResult(String time, int status, String message, Boolean firstLogin) {
                loggedIn.set("ok");
            }

            @Override
            public void onError(String error) {
                loggedIn.set(error);
            }
        });
        assertEquals("ok", await(loggedIn::get));
    }

    /**
     * A paid order of the logged-in phone: a split payment (AdaPay) of one commodity for the account's server, made with
     * the service's own call, and paid by the buyer's wallet (switched on for it, then off again). Its id.
     */
    public static String paidOrder(ChatServiceApi service, User account, int goodsId) throws Exception {
        AtomicReference<String> payment = new AtomicReference<>();
        service.submitPreferentialOrder("0", null, 1, String.valueOf(goodsId), "", account.getServerInfo().getServerId(),
                account.getUserName(), "13900000000", "", "", "11111111", "", new ResultCallback<String>() {
                    @Override
                    public void onResult(String time, int status, String message, String data) {
                        payment.set(data);
                    }

                    @Override
                    public void onError(String error) {
                        payment.set("error " + error);
                    }
                });
        // The reply's data is JSON holding the notify URL, order number and amount that the wallet
        // pays against.
        JSONObject paying = JSON.parseObject(await(payment::get));
        // The wallet pays only while switched on. The finally block switches it off again even
        // when the payment or its assert fails.
        Wallet.setPays(true);
        try {
            assertTrue("the wallet pays", Wallet.pay(paying.getString("notify_url"), paying.getString("order_no"), paying.getString("pay_amt")));
        } finally {
            Wallet.setPays(false);
        }
        return paying.getString("order_no");
    }

    /** Waits for a call of the service that reports to a RequestCallback; null on success, else the error. */
    public static String call(Consumer<RequestCallback> request) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        request.accept(new RequestCallback() {
            @Override
            public void onSuccess() {
                // An empty string marks success so that null can mean no answer yet. An error that
                // arrives as empty text therefore also reads as success.
                result.set("");
            }

            @Override
            public void onError(String error) {
                // String.valueOf turns a null error into "null", so an error is never taken for no
                // answer.
                result.set(String.valueOf(error));
            }
        });
        String outcome = await(result::get);
        assertNotNull("no answer", outcome);
        return outcome.isEmpty() ? null : outcome;
    }

    /** A new account of server sxt-local-1, registered and logged in by the service and stored as the device's account. */
    public static User account(SxtService service) {
        User user = storedAccount(service);
        // The registration done in storedAccount and this login must both return the success code.
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS), service.login(user).getCode());
        return user;
    }

    /** A new account of server sxt-local-1, registered by the service and stored on the device, not logged in. */
    public static User storedAccount(SxtService service) {
        ServerInfo info = new ServerInfo("localhost", 5222, 7777, 9090);
        info.setKey("sxt-local-1,test");
        // nanoTime makes the user name unique within a run.
        User user = new User("buyer" + System.nanoTime(), "secret", info);
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS), service.register(user, false, null).getCode());
        UserUtil.saveUserInfoToDB(user);
        return user;
    }

    /** Changes the mall's record of the phone's account (shop.json), as the mall's operator would. */
    public static void editAccount(String phone, Consumer<JSONObject> change) throws Exception {
        editShop(shop -> change.accept(shop.getJSONObject("accounts").getJSONObject(phone)));
    }

    /** Changes the mall's own records (shop.json: accounts, servers, commodities…), as its operator would. */
    public static void editShop(Consumer<JSONObject> change) throws Exception {
        File file = new File(state(), "shop.json");
        // The whole file is read, changed and written back in one go.
        JSONObject shop = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        change.accept(shop);
        Files.write(file.toPath(), shop.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** Changes the mall's record of the order (orders.jsonl). */
    public static void editOrder(String id, Consumer<JSONObject> change) throws Exception {
        File file = new File(state(), "orders.jsonl");
        List<String> lines = new ArrayList<>();
        // Every order with the id is changed. Other lines, and lines that parse to null, are
        // written back as they were.
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            JSONObject order = JSON.parseObject(line);
            if (order != null && id.equals(order.getString("id"))) {
                change.accept(order);
                line = order.toJSONString();
            }
            lines.add(line);
        }
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }

    /** The phone's orders as the mall keeps them, oldest first. */
    public static List<JSONObject> orders(String phone) throws Exception {
        List<JSONObject> orders = new ArrayList<>();
        for (String line : Files.readAllLines(new File(state(), "orders.jsonl").toPath(), StandardCharsets.UTF_8)) {
            JSONObject order = JSON.parseObject(line);
            if (order != null && phone.equals(order.getString("phone"))) {
                orders.add(order);
            }
        }
        return orders;
    }

    /** Polls for up to 20 s, running the main looper's due work between tries; null if the probe never answers. */
    public static <T> T await(Callable<T> probe) throws Exception {
        return await(probe, 20);
    }

    /** Polls for up to the given seconds, as await(probe) does. */
    public static <T> T await(Callable<T> probe, int seconds) throws Exception {
        // seconds × 5 tries, each advancing the main looper's clock by 100 ms and sleeping 100 ms
        // so other threads can progress; 20 gives 100 tries. The probe is asked first, so a ready
        // value returns without waiting.
        for (int i = 0; i < seconds * 5; i++) {
            T value = probe.call();
            if (value != null) {
                return value;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return null;
    }

    public static boolean shows(View view, String text) {
        // A hidden view never matches, and neither does anything under it. The text only has to be
        // contained.
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown view holding the text (the deepest one), or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // Children are searched before the view itself, so the deepest match wins, and among
        // siblings the first in child order wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return view instanceof TextView && ((TextView) view).getText().toString().contains(text) ? view : null;
    }

    /**
     * Taps an enabled view as a finger does: the looper runs first, so ButterKnife's debouncing (one click per
     * main-loop pass) lets it through.
     */
    public static void tap(View view) {
        // Idling before runs pending main-loop work first. Idling after finishes the click's
        // effects before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("enabled", view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user reads the screen for ten seconds of the app's clock (its worker threads running) before the next tap: it is still open. */
    public static void dwell(Activity screen) throws InterruptedException {
        // 20 rounds of 500 ms on the looper clock make the ten seconds. The 50 ms sleeps, 1 s in
        // all, let the worker threads run alongside.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertFalse(screen.getClass().getSimpleName() + " closed under the user", screen.isFinishing());
    }

    /** Scrolls the list, as a finger does, until a row shows the text; that view, or null. */
    public static View scrollTo(RecyclerView list, String text) throws Exception {
        return await(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // Only bound, laid-out rows can be found, so each position is scrolled to and the
                // looper idled before searching. The whole pass repeats until await gives up.
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                View found = find(list, text);
                if (found != null) {
                    return found;
                }
            }
            return null;
        });
    }

    /** Clicks the row or button that shows the text, as a finger on it would (the nearest clickable view). */
    public static void click(View root, String text) throws Exception {
        View view = await(() -> find(root, text));
        assertNotNull("shown: " + text, view);
        // Climbs to the nearest ancestor with a click listener. If none has one, it stops at the
        // top view, whose parent is not a View, and taps that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    public static boolean awaitShown(Activity screen, String text) throws Exception {
        return await(() -> shows(screen.getWindow().getDecorView(), text) ? Boolean.TRUE : null) != null;
    }

    /** Waits for the toast; fails with the last toast and the dialogs shown when it does not come. */
    public static void awaitToast(String text) throws Exception {
        // On timeout, the assert compares the wanted text with a report of the last toast and the
        // texts of the showing dialogs, so the failure shows what was on screen.
        if (await(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? true : null) == null) {
            StringBuilder shown = new StringBuilder("toast '" + ShadowToast.getTextOfLatestToast() + "', dialogs:");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    shown.append(' ').append(texts(dialog.getWindow().getDecorView()));
                }
            }
            assertEquals(text, shown.toString());
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Each TextView's text goes in brackets, in tree order; a TextView's own children are
            // not visited.
            return "[" + ((TextView) view).getText() + "]";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** A shown dialog that holds the text, waited for. */
    public static Dialog awaitDialog(String text) throws Exception {
        return await(() -> {
            // Takes the first showing dialog whose window holds the text.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
                    return dialog;
                }
            }
            return null;
        });
    }

    /** Opens the screen that the given one started last, with the intent it sent, as Android would. */
    public static <A extends Activity> A next(Activity from, Class<A> type) throws Exception {
        return Robolectric.buildActivity(type, nextIntent(from, type)).setup().get();
    }

    /** The intent with which the given screen started one of that type. */
    public static Intent nextIntent(Activity from, Class<? extends Activity> type) throws Exception {
        Intent intent = await(() -> {
            // Started intents are taken off the queue as they are read. Those for other screens,
            // or without a component, are dropped.
            for (Intent started = shadowOf(from).getNextStartedActivity(); started != null; started = shadowOf(from).getNextStartedActivity()) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(type.getName())) {
                    return started;
                }
            }
            return null;
        });
        assertNotNull(type.getSimpleName() + " started", intent);
        return intent;
    }

    public static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }
}

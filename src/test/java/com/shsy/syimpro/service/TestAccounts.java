package com.shsy.syimpro.service;

import static org.junit.Assert.assertEquals;

import com.example.bean.Roster;
import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.bean.Utils.AuditUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.service.smack.ChatServiceApi;

import app.xmpp.error.ErrorCodes;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ljs.sxt.R;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Accounts on the stand-ins (stubs/start-servers) for tests that drive presenters and screens, and views that
 * record what a presenter reports to them.
 */
public final class TestAccounts {
    private TestAccounts() {
    }

    /** A new account of server sxt-local-1 (domain localhost, port 5222), not yet registered. */
    public static User newUser(String prefix) {
        ServerInfo info = new ServerInfo("localhost", 5222, 7777, 9090);
        info.setKey("sxt-local-1,test");
        return new User(prefix + System.nanoTime(), "secret", info);
    }

    /**
     * The server's administrator (stubs/start-servers' SXT_ADMIN, "admin"), a main-server account: registered by the
     * first test that needs it (later ones find it there) and logged in on the given chat service.
     */
    public static User loggedInAdmin(SxtService service) {
        ServerInfo info = new ServerInfo("localhost", 5222, 7777, 9090);
        info.setKey("sxt-local-1,test");
        User admin = new User("admin", "admin-secret", info);
        admin.setIsMainServer(true);
        service.register(admin, true, null);
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS), service.login(admin).getCode());
        return admin;
    }

    /** A chat service on which the user is registered and logged in. */
    public static SxtService loggedIn(User user) {
        return loggedIn(Robolectric.buildService(SxtService.class).create().get(), user);
    }

    /** The user registered and logged in on the given chat service (e.g. the one the screens bind). */
    public static SxtService loggedIn(SxtService service, User user) {
        int success = ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS);
        assertEquals(success, service.register(user, false, null).getCode());
        assertEquals(success, service.login(user).getCode());
        return service;
    }

    /**
     * The requester's friend request, accepted once it has reached the other account (stored there as a pending
     * audit), as a user accepts it; returns once each account's Roster rows hold the other. An approval sent
     * before the request arrives is a server pre-approval that the app reads as "deleted by a friend"
     * (CloudChatConnection.handleDeletedByFriend).
     */
    public static void befriend(final SxtService requesterService, final User requester, final SxtService accepterService, final User accepter) throws Exception {
        final String serverId = requester.getServerInfo().getServerId();
        org.junit.Assert.assertTrue(requesterService.addFriend(serverId, accepter.getJid()));
        org.junit.Assert.assertNotNull(await(() -> AuditUtil.hasUnaudited(accepter.getJid(), requester.getJid(), accepter.getServerInfo().getP5222(), 0) ? Boolean.TRUE : null));
        org.junit.Assert.assertTrue(accepterService.acceptFriendRequest(serverId, requester.getJid()));
        org.junit.Assert.assertNotNull(await(() -> hasRow(requester, accepter) && hasRow(accepter, requester) ? Boolean.TRUE : null));
    }

    /** Whether the owner's Roster rows hold the contact. */
    public static boolean hasRow(User owner, User contact) {
        for (Roster row : RosterUtil.getRosters(owner.getJid(), owner.getServerInfo().getP5222())) {
            if (row.getJid().equals(contact.getJid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Screens opened from now on bind this service, as on the phone of its account (the service of
     * AndroidHost.provideService is the first phone); each account is logged in on its own service.
     */
    public static void servesScreens(SxtService service) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, SxtService.class), service.onBind(new android.content.Intent(app, SxtService.class)));
    }

    /**
     * Polls the probe for up to 30 s, letting the main looper run between tries; null if it never answers (generous:
     * the whole suite runs at once under load).
     */
    public static <T> T await(Callable<T> probe) throws Exception {
        return await(probe, 30);
    }

    /** Polls the probe for up to the given seconds (of waiting between tries). */
    public static <T> T await(Callable<T> probe, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            T value = probe.call();
            if (value != null) {
                return value;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * A tap on the view, then the main looper runs what is due (ButterKnife's debounced click handlers take
     * further taps only once the main looper has run).
     */
    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The view as a user sees it: shown and laid out with a size above zero (for a tap). */
    public static View laidOut(View view) {
        ShadowLooper.idleMainLooper();
        org.junit.Assert.assertTrue("shown with a size: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    /** The shown view under the root whose id is the given one and whose text is the given text, or null. */
    public static View shownText(View root, int id, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root.getId() == id && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shownText(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen's view of that id and text once it is shown (within 30 s), for a click. */
    public static View awaitText(final android.app.Activity screen, final int id, final String text) throws Exception {
        View view = await(() -> shownText(screen.getWindow().getDecorView(), id, text));
        if (view == null) {
            throw new AssertionError("not shown: " + text);
        }
        return view;
    }

    /** The message of the latest dialog once it reads the text (MessageDialog's message view), within 30 s. */
    public static Dialog awaitDialog(final String message) throws Exception {
        return await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.message);
            return text != null && dialog.isShowing() && message.equals(text.getText().toString()) ? dialog : null;
        });
    }

    /** Confirms the latest choice dialog as the user does, with its positive button. */
    public static void confirm(String message) throws Exception {
        Dialog dialog = awaitDialog(message);
        if (dialog == null) {
            throw new AssertionError("no dialog: " + message);
        }
        View ok = dialog.findViewById(R.id.positiveButton);
        ok.performClick();
    }

    /** A view of the given type whose service is the given one; every other call is recorded. */
    public static final class Probe<V> {
        public final V view;
        private final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

        public Probe(Class<V> type, final ChatServiceApi service) {
            view = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.getReturnType() == ChatServiceApi.class) {
                    return service;
                }
                calls.add(new Object[]{method.getName(), args == null ? new Object[0] : args});
                return method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? 0 : null;
            }));
        }

        /** The arguments of the next call of the named method (others before it are dropped), within 20 s. */
        public Object[] next(String name) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                Object[] call = calls.poll(100, TimeUnit.MILLISECONDS);
                if (call != null && call[0].equals(name)) {
                    return (Object[]) call[1];
                }
                ShadowLooper.idleMainLooper();
            }
            throw new AssertionError("no call of " + name);
        }
    }
}

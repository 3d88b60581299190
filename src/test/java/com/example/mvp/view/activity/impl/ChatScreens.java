package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.UserUtil;
import com.example.bean.Utils.VASUtil;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Two friends on the stand-ins, each with the chat service their screens bind, and their chat screens opened as
 * the program opens them: mine as RecentlySessionFragment does (sessionRoster, adminInfo), the peer's as
 * RosterInfoActivity's "send message" does (sessionRoster, adminInfo, fromInfoAct).
 */
final class ChatScreens {
    final Application app = RuntimeEnvironment.getApplication();
    final User me;
    final User peer;
    final SxtService myService;
    final SxtService peerService;

    ChatScreens() throws Exception {
        // Gives external storage a size of 1,048,576 blocks with 524,288 (half) free and
        // available, so space queries on it see room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // No stored accounts are left over from an earlier test when the two logins below run.
        UserUtil.deleteAllUsers();
        // the peer logs in before my account is stored (two services share this process's database)
        peer = TestAccounts.newUser("peer");
        peerService = TestAccounts.loggedIn(peer);
        me = TestAccounts.newUser("me");
        // A separate service instance from the peer's, so each account keeps its own connection.
        myService = TestAccounts.loggedIn(Robolectric.buildService(SxtService.class).create().get(), me);
        TestAccounts.befriend(myService, me, peerService, peer);
        // each side stores the other once its roster says "both" (after a vCard look-up): slow on a loaded machine
        assertNotNull(TestAccounts.await(() -> RosterUtil.getRoster(peer.getJid(), 5222), 60));
        assertNotNull(TestAccounts.await(() -> RosterUtil.getRoster(me.getJid(), 5222), 60));
        // My account is stored only after both rosters have arrived.
        UserUtil.saveUserInfoToDB(me);
        // the server sells no file service to these accounts yet (the database outlives a test here)
        VASUtil.deleteVasBy(serverId());
    }

    /** The screens left, then both accounts' connections closed, so the next test starts clean. */
    void tearDown() {
        // A copy of the keys, because close() removes each screen from the map while this loop
        // runs.
        for (ChatActivity chat : new ArrayList<>(controllers.keySet())) {
            close(chat);
        }
        // A service with no session left for the server is skipped.
        for (SxtService service : new SxtService[]{myService, peerService}) {
            if (service.getChatSession(serverId()) != null) {
                service.getChatSession(serverId()).disconnectAll();
            }
        }
    }

    String serverId() {
        return me.getServerInfo().getServerId();
    }

    /** My chat with the peer, as RecentlySessionFragment opens a contact's session. */
    ChatActivity openMine() {
        // Not null here, because the constructor waited until this roster was stored.
        Roster roster = RosterUtil.getRoster(peer.getJid(), 5222);
        Intent intent = new Intent(app, ChatActivity.class)
                .putExtra("adminInfo", roster.isOwnerAdmin())
                .putExtra("sessionRoster", roster);
        return open(myService, intent);
    }

    /** The peer's chat with me, as RosterInfoActivity opens it. */
    ChatActivity openPeers() {
        // Not null here, because the constructor waited until this roster was stored.
        Roster roster = RosterUtil.getRoster(me.getJid(), 5222);
        Intent intent = new Intent(app, ChatActivity.class)
                .putExtra("sessionRoster", roster)
                .putExtra("adminInfo", false)
                .putExtra("fromInfoAct", true);
        return open(peerService, intent);
    }

    /**
     * The peer's chat with me opened from my contact details' "send message" (RosterInfoActivity, opened as the server's
     * contact list opens it); the details close any open chat first, as on a phone.
     */
    ChatActivity openPeersFromDetails() {
        // The binding has to be in place before setup(), since the details screen binds the
        // service while it is created.
        bind(peerService);
        Intent details = new Intent(app, RosterInfoActivity.class).putExtra("rosterInfo", RosterUtil.getRoster(me.getJid(), 5222))
                .putExtra("adminInfo", false).putExtra("fromChatAct", false);
        ActivityController<RosterInfoActivity> info = Robolectric.buildActivity(RosterInfoActivity.class, details).setup();
        idle();
        // The tap starts the chat; the intent is read from the details' started activities, not
        // from the chat itself.
        info.get().findViewById(R.id.btnSendMessage).performClick();
        Intent chat = shadowOf(info.get()).getNextStartedActivity();
        // The details screen is taken down before the chat is built from its intent.
        info.pause().stop().destroy();
        return open(peerService, chat);
    }

    /** My chat with the peer opened by a tap on its row in the main screen's sessions tab (RecentlySessionFragment). */
    ChatActivity openMineFromSessions(String lastText) throws Exception {
        bind(myService);
        Intent start = new Intent(app, MainActivity.class).putExtra("selectionPage", 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, start).setup();
        // A one-slot array, so the lambda can hand the found row out.
        View[] row = new View[1];
        // If the text never shows within 30 seconds, row[0] stays null and the click below throws.
        await(() -> {
            View text = findText(main.get().getWindow().getDecorView(), lastText);
            // the row's content, which takes the tap (the swipe layout around it holds its menu)
            while (text != null && !text.hasOnClickListeners()) {
                // Climbs one parent at a time and stops with null at the top, where the parent is
                // no longer a View.
                text = text.getParent() instanceof View ? (View) text.getParent() : null;
            }
            row[0] = text;
            return text != null;
        }, 30);
        row[0].performClick();
        idle();
        // Read before main is destroyed; null if the tap opened nothing.
        Intent chat = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        return open(myService, chat);
    }

    private static View findText(View view, String text) {
        // isShown also checks the ancestors, so a whole hidden subtree is skipped at once.
        if (!view.isShown()) {
            return null;
        }
        // Matches on containment, so the first shown text in depth-first order that includes the
        // string wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void bind(SxtService service) {
        // Any later bindService to SxtService gets this binder, and the last call wins, so every
        // open re-binds the account it wants.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SxtService.class),
                service.onBind(new Intent(app, SxtService.class)));
    }

    /** The screen, bound to the given account's chat service as Android binds it. */
    ChatActivity open(SxtService service, Intent intent) {
        bind(service);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // Keyed by the activity, so close() and tearDown() can find its controller.
        controllers.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Leaves the screen (back), as the user does. */
    void close(ChatActivity chat) {
        chat.finish();
        // remove returns null for a screen that open() did not build, and the chained call then
        // throws.
        controllers.remove(chat).pause().stop().destroy();
        idle();
    }

    private final Map<ChatActivity, ActivityController<ChatActivity>> controllers = new HashMap<>();

    static void idle() {
        // Runs every main-looper task that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to the given seconds (real time, the main looper running) for done. */
    static boolean await(Callable<Boolean> done, int seconds) throws Exception {
        // The long literal keeps the product in long: 60 s gives 60,000 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Moves the looper clock 100 ms, so delayed posts fire, while the sleep below lets
            // other threads work in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return true;
            }
            // With seconds at 0 the loop never runs, and the method returns false without calling
            // done.
            Thread.sleep(100);
        }
        return false;
    }

    /** The whole screen laid out on 480 x 1600 (panels just shown get their pages). */
    static void layOut(ChatActivity chat) {
        idle();
        View root = chat.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /** The chat's message list, laid out on a screen of 480 x 1600. */
    static RecyclerView rows(ChatActivity chat) {
        RecyclerView rows = chat.findViewById(R.id.recyclerView);
        // A RecyclerView adds its row views only during layout, so without this there would be no
        // rows to search.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        return rows;
    }

    /** The shown text view of the list that reads the text, or null. */
    static TextView rowText(ChatActivity chat, String text) {
        return find(rows(chat), text);
    }

    /** The shown view of the list with the id (the list's rows all hold every id, most of them hidden). */
    static View shown(ChatActivity chat, int id) {
        return shown(rows(chat), id);
    }

    private static View shown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The message bubble (its content layout, which takes taps) that shows the text. */
    static View bubble(ChatActivity chat, String text) {
        View view = rowText(chat, text);
        // A null from rowText ends the climb at once, and the method returns null.
        while (view != null && view.getId() != R.id.llLeftContent && view.getId() != R.id.llRightContent) {
            view = (View) view.getParent();
        }
        return view;
    }

    static boolean rowShows(ChatActivity chat, String text) {
        return rowText(chat, text) != null;
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the chat's input and taps send, as the user does. */
    static void send(ChatActivity chat, String text) {
        TextView input = chat.findViewById(R.id.etInputChatText);
        input.setText(text);
        chat.findViewById(R.id.btnSend).performClick();
        idle();
    }

    /** Picks the menu entry of the latest long-press menu that reads the label. */
    static void pickMenu(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be an androidx AlertDialog with a list, or the cast fails.
        ListView list = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The adapter builds a fresh row view for the click; the position and the id are
                // both i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** A picture on the phone's storage, as the camera left it. */
    static File picture(String name, int width, int height) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // The result is ignored, so a folder that is already there is fine.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90, giving a file of width x height pixels.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}

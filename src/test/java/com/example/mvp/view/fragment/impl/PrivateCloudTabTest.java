/*
 * Tests the private cloud tab of MainActivity against running chat and file-sync servers. An admin
 * authorizes contacts as cloud users through RosterSelectorActivity, file manage logs in to the
 * cloud and opens FileDisplayActivity, failed cloud logins are retried, and a file shared by
 * another cloud user shows as a count on the tab. Views are found by walking the visible view tree
 * for an id or a text, polling with the main looper idled 200 ms each time. Started screens are
 * taken from the application's queue by class. Helpers also reach the servers directly: a WebDAV
 * PUT adds a file to the cloud, and the server's admin tool changes a password.
 */
package com.example.mvp.view.fragment.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivel.android.ui.activity.FileDisplayActivity;
import com.example.bean.FileInfo;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.view.activity.impl.MainActivity;
import com.example.mvp.view.activity.impl.PrivateCloudActivity;
import com.example.mvp.view.activity.impl.RosterSelectorActivity;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.chat.xmpp.CloudChatConnection;
import app.cloud.account.CloudAccountManager;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The private cloud tab (PrivateCloudLoginFragment, MainActivity's fifth tab as DispenseActivity opens MainActivity):
 * the account's server, its cloud users set through "authorization" (RosterSelectorActivity), "file manage" logging
 * in to the server's file-sync cloud and opening the file-sync client's file list.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateCloudTabTest {

    @Before
    public void noStoredAccounts() {
        // Empties the user store so that only the current test's accounts are stored.
        UserUtil.deleteAllUsers();
    }

    /**
     * Depth-first search of the visible tree, returning the first shown view whose id matches,
     * where 0 matches any id. When text is given, the view must also be a TextView containing that
     * text. A view that isn't shown ends the search of its whole subtree. For example, id 0 with
     * "minutes.txt" finds the first shown TextView whose text contains that name.
     */
    static View shown(View view, int id, String text) {
        if (!view.isShown()) return null;
        // When text is non-null, a view that is not a TextView never matches.
        if ((id == 0 || view.getId() == id) && (text == null
                || view instanceof TextView && ((TextView) view).getText().toString().contains(text))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Idles the looper 200 ms before each search so that posted UI updates land; the limit passed
     * to TestAccounts.await is 30.
     */
    static View await(Activity activity, int id, String text) throws Exception {
        return TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shown(activity.getWindow().getDecorView(), id, text);
        }, 30);
    }

    /** The next screen the program starts of the given class (others started meanwhile are passed over). */
    static Intent started(Class<?> type) throws Exception {
        // Drains the application's queue until it reaches the wanted class. Screens of other
        // classes started in the meantime are removed from the queue, so a later check cannot see
        // them.
        return TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents without a component are passed over as well.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
            }
            return null;
        }, 30);
    }

    /**
     * Opens the main screen on page 0, then clicks the cloud row to switch to the cloud tab.
     */
    static MainActivity cloudTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectionPage", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.rlCloud).performClick();
        return main;
    }

    /**
     * Set by adminWithAContact for the tests that use it.
     */
    private User peer, admin;
    private SxtService service;

    /** The main server's admin on this phone, with a contact (another phone's account) to authorize. */
    private void adminWithAContact() throws Exception {
        peer = TestAccounts.newUser("peer");
        // The peer logs in on a separate service instance from Robolectric.buildService, while the
        // admin uses the host's service.
        SxtService peerService = TestAccounts.loggedIn(Robolectric.buildService(SxtService.class).create().get(), peer);
        service = AndroidHost.provideService(SxtService.class);
        admin = TestAccounts.loggedInAdmin(service);
        // Befriended so that the peer appears in the selector's contact list.
        TestAccounts.befriend(service, admin, peerService, peer);
        UserUtil.saveUserInfoToDB(admin);
    }

    /** The selector that the main server's "authorization" starts. */
    static Intent authorization(MainActivity main) throws Exception {
        // The authorization row is clicked only once it is shown, and it must start the selector
        // with operationType 1.
        View authorization = await(main, R.id.tvAuthorizationManage, null);
        assertNotNull("the main server's row offers authorization", authorization);
        authorization.performClick();
        Intent pick = started(RosterSelectorActivity.class);
        assertNotNull(pick);
        // The default here is 0, so a missing extra fails.
        assertEquals(1, pick.getIntExtra("operationType", 0));
        return pick;
    }

    /** The contact picked and "setting" pressed: the selector closes once the server took it. */
    static void pick(RosterSelectorActivity selector, User contact) throws Exception {
        // The name TextView is matched by the contact's user name; the click goes to its parent
        // row.
        View row = await(selector, R.id.tvName, contact.getUserName());
        assertNotNull("the contact is listed", row);
        ((View) row.getParent()).performClick();
        // The title's right text is the button that submits the pick; the test then waits for the
        // selector to finish.
        selector.findViewById(R.id.title_right_text).performClick();
        assertNotNull(TestAccounts.await(() -> selector.isFinishing() ? Boolean.TRUE : null));
    }

    @Test
    public void authorizationSetsTheCloudUsersAndFileManageOpensTheLoggedInCloud() throws Exception {
        adminWithAContact();
        String serverId = admin.getServerInfo().getServerId();
        MainActivity main = cloudTab();

        // authorization: the contacts picked become the server's cloud users
        Intent pick = authorization(main);
        pick(Robolectric.buildActivity(RosterSelectorActivity.class, pick).setup().get(), peer);
        // Both the picked contact and the admin itself end up among the server's cloud users.
        assertTrue(service.getCloudUserJids(serverId).contains(peer.getJid()));
        assertTrue(service.getCloudUserJids(serverId).contains(admin.getJid()));

        // the server now names the admin's cloud account: its login ran, and file manage opens the cloud's files
        CloudChatConnection session = (CloudChatConnection) service.getChatSession(serverId);
        // Waits for the session's cloud state to reach 3 before file manage is used.
        assertNotNull(TestAccounts.await(() -> session.getCloudState() == 3 ? Boolean.TRUE : null, 30));
        // A name unique to this run, so the listing cannot match a file from an earlier run.
        String marker = "tab" + System.nanoTime() + ".txt";
        put(admin, marker, "in the cloud");
        await(main, R.id.tvFileManage, null).performClick();
        // The file list is taken by class from the start queue, skipping any other screens started
        // meanwhile.
        Intent display = started(FileDisplayActivity.class);
        assertNotNull("the cloud's file list opens", display);
        FileDisplayActivity files = Robolectric.buildActivity(FileDisplayActivity.class, display).setup().get();
        assertNotNull(await(files, 0, "admin@localhost:38427"));
        assertNotNull("its files are listed", await(files, 0, marker));
    }

    /** Recreated (a rotation, a restore after the process was killed), the selector keeps its job. */
    @Test
    public void aRecreatedSelectorStillSetsTheCloudUsers() throws Exception {
        adminWithAContact();
        Intent pick = authorization(cloudTab());
        // setup followed by recreate gives the rebuilt selector, which must neither finish nor
        // lose its title.
        RosterSelectorActivity selector = Robolectric.buildActivity(RosterSelectorActivity.class, pick).setup().recreate().get();
        assertFalse(selector.isFinishing());
        assertEquals("文件分享权限", ((TextView) selector.findViewById(R.id.title_center)).getText().toString());
        // Picking on the rebuilt selector must still add the peer to the server's cloud users.
        pick(selector, peer);
        assertTrue(service.getCloudUserJids(admin.getServerInfo().getServerId()).contains(peer.getJid()));
    }

    /** A file put into the account's cloud on the file-sync server (as another device of the account would). */
    static void put(User user, String name, String content) throws Exception {
        // A WebDAV PUT of the content to the file-sync server on localhost:38427, sent with the
        // user's name and password as Basic credentials.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                "http://localhost:38427/remote.php/webdav/" + name).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", okhttp3.Credentials.basic(user.getUserName(), user.getPassword()));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        // Any 2xx code passes: 201 / 100 gives 2, while 401 / 100 gives 4 and fails.
        assertTrue(connection.getResponseCode() / 100 == 2);
    }

    /** The account's password changed on the server while this phone stayed logged in (the server's admin tool). */
    static void changePasswordOnTheServer(User user, String password) throws Exception {
        // SXT_STUBS_DIR, when set, names the directory holding the server's config; otherwise
        // /tmp/sxt-stubs is used.
        String dir = System.getenv().getOrDefault("SXT_STUBS_DIR", "/tmp/sxt-stubs");
        // Runs the server's admin tool with that config to set the JID's password. Its error
        // output is merged so that one read drains everything.
        Process process = new ProcessBuilder("prosodyctl", "--config", new File(dir, "prosody.cfg.lua").getPath(),
                "passwd", user.getJid()).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            // The new password is written twice, one line for each prompt.
            in.write((password + "\n" + password + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // The output is read to its end so that the tool cannot block on a full pipe before it
        // exits.
        while (process.getInputStream().read() >= 0) {
            // the tool's prompts
        }
        // The tool must exit with code 0.
        assertEquals(0, process.waitFor());
    }

    /** An account that the admin made a cloud user, its password meanwhile changed on the server: its cloud login failed. */
    private static CloudChatConnection cloudUserWithAChangedPassword() throws Exception {
        // The admin logs in on its own service instance, and the account under test uses the
        // host's.
        SxtService adminService = Robolectric.buildService(SxtService.class).create().get();
        TestAccounts.loggedInAdmin(adminService);
        SxtService service = AndroidHost.provideService(SxtService.class);
        User me = TestAccounts.newUser("cloud");
        TestAccounts.loggedIn(service, me);
        String serverId = me.getServerInfo().getServerId();
        UserUtil.saveUserInfoToDB(me);
        // the admin makes the account a cloud user; meanwhile its password was changed on the server
        assertTrue(adminService.setCloudUsers(serverId, Collections.singletonList(me.getJid())));
        changePasswordOnTheServer(me, "changed" + System.nanoTime());
        CloudChatConnection session = (CloudChatConnection) service.getChatSession(serverId);
        // refreshCloud starts a cloud login with the stored password; the session's cloud state
        // must then reach 4.
        assertTrue(service.refreshCloud(serverId));
        assertNotNull("the cloud login with the stored password fails",
                TestAccounts.await(() -> session.getCloudState() == 4 ? Boolean.TRUE : null, 30));
        return session;
    }

    @Test
    public void aWrongCloudPasswordFailsAndTheLoginIsTriedAgain() throws Exception {
        CloudChatConnection session = cloudUserWithAChangedPassword();
        String serverId = session.getCurrentUser().getServerInfo().getServerId();
        MainActivity main = cloudTab();
        final List<Integer> statuses = new CopyOnWriteArrayList<>();
        // Registered before the click so that every status of the retry is recorded; the
        // copy-on-write list lets the listener add while the polls read.
        CloudAccountManager.getInstance().addListener(serverId, (id, status) -> statuses.add(status));
        await(main, R.id.tvFileManage, null).performClick();
        assertNotNull("the failure is shown", await(main, 0, "登录私享云服务器失败，正在重试"));
        assertNotNull("and the login is tried again, failing again", TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // From the first 4 onwards there must be both a 2 and a later 4. For example, [4, 2,
            // 4] passes, since lastIndexOf(4)=2 > lastIndexOf(2)=1, while [4, 4, 2] fails.
            int first = statuses.indexOf(4);
            return first >= 0 && statuses.subList(first, statuses.size()).containsAll(Arrays.asList(2, 4))
                    && statuses.lastIndexOf(4) > statuses.lastIndexOf(2) ? Boolean.TRUE : null;
        }, 30));
        // Still 4 at the end, and no FileDisplayActivity anywhere in the start queue.
        assertEquals(4, session.getCloudState());
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertTrue("no cloud opens", next.getComponent() == null
                    || !next.getComponent().getClassName().equals(FileDisplayActivity.class.getName()));
        }
    }

    /** From the sessions tab's "private files", a failed cloud login is tried again after a pause, not at once. */
    @Test
    public void aFailedLoginFromTheSessionsTabIsTriedAgainAfterAPause() throws Exception {
        String serverId = cloudUserWithAChangedPassword().getCurrentUser().getServerInfo().getServerId();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectionPage", 0)).setup().get();
        final List<Integer> statuses = new CopyOnWriteArrayList<>();
        CloudAccountManager.getInstance().addListener(serverId, (id, status) -> statuses.add(status));
        await(main, R.id.tvPrivateFile, null).performClick();
        assertNotNull("the failure is shown", await(main, 0, "登录私享云服务器失败，正在重试"));
        // The number of statuses up to the shown failure; no new status may arrive during the
        // pause that follows.
        int failed = statuses.size();
        // Ten passes of 200 ms of looper time make the two seconds; the 100 ms real sleeps let
        // work off the main thread run meanwhile.
        for (int i = 0; i < 10; i++) { // two seconds of the app's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        assertEquals("no login at once: " + statuses, failed, statuses.size());
        assertNotNull("the login is tried again", TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The first status after the pause must be 2.
            return statuses.size() > failed && statuses.get(failed) == 2 ? Boolean.TRUE : null;
        }, 30));
    }

    @Test
    public void aFileSharedWithTheAccountCountsOnTheCloudTabUntilItsCloudIsOpened() throws Exception {
        User peer = TestAccounts.newUser("peer");
        SxtService peerService = TestAccounts.loggedIn(Robolectric.buildService(SxtService.class).create().get(), peer);
        SxtService service = AndroidHost.provideService(SxtService.class);
        User admin = TestAccounts.loggedInAdmin(service);
        String serverId = admin.getServerInfo().getServerId();
        UserUtil.saveUserInfoToDB(admin);
        // The admin makes the peer a cloud user, and the peer refreshes its cloud to pick that up.
        assertTrue(service.setCloudUsers(serverId, Collections.singletonList(peer.getJid())));
        assertTrue(peerService.refreshCloud(serverId));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectionPage", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // the contact, a cloud user on another phone, shares a file of its cloud
        FileInfo file = new FileInfo();
        file.setId("n" + System.nanoTime());
        file.setFileName("minutes.txt");
        file.setFileSize(12);
        file.setCreateDate(System.currentTimeMillis());
        // The peer shares the file on the admin's server; the admin's cloud tab must then show a
        // badge of 1.
        assertTrue(peerService.shareCloudFile(serverId, file, 4));
        TextView badge = main.findViewById(R.id.tvCloudUnread);
        assertNotNull("the cloud tab counts the notice", TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return badge.isShown() && "1".equals(badge.getText().toString()) ? Boolean.TRUE : null;
        }, 30));

        // the account's cloud opened (as the sessions tab opens it) lists the file; once it is left, the count goes
        Intent cloud = new Intent(RuntimeEnvironment.getApplication(), PrivateCloudActivity.class).putExtra("user", admin);
        org.robolectric.android.controller.ActivityController<PrivateCloudActivity> files =
                Robolectric.buildActivity(PrivateCloudActivity.class, cloud).setup();
        // The opened cloud must list the shared file.
        assertNotNull(await(files.get(), 0, "minutes.txt"));
        // Taken all the way down; the badge must then hide.
        files.pause().stop().destroy();
        assertNotNull("read", TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return badge.isShown() ? null : Boolean.TRUE;
        }, 30));
    }
}

/*
 * Robolectric tests of PrivateCloudActivity that run against the local server. Each test registers
 * and logs in a fresh account, uploads a file through SxtService and stores that file's FileInfo
 * row. It then opens the screen with the account as the "user" extra. The tests find views by
 * walking the hierarchy for a text and idle the main looper in 200 ms steps until the list shows
 * it. The deletion test checks the file over HTTP before and after, and checks that the login, the
 * user row and a stored chat are untouched.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.bean.Chat;
import com.example.bean.FileInfo;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.CloudFileUtil;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * PrivateCloudActivity: deleting one's own cloud file takes it off the server and leaves the account and its data;
 * recreated, the screen keeps its account.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateCloudActivityTest {

    /**
     * Returns only the HTTP status the servlet gives for this file id: the tests read 200 as
     * present and 404 as gone; disconnect runs in finally even when getResponseCode throws.
     */
    private static int fileStatus(String fileId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:9090/plugins/sample/servlet?action=getFile&fileId=" + fileId).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /** The view under root that shows the text (a swipe row's button holds its label). */
    private static View withText(View root, String text) {
        // Depth-first: an exact text match on root wins, otherwise children are searched in index
        // order and the first hit returned; null when nothing under root matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The account's file on the server (as the screen's upload puts it there) and its row in the list. */
    private static File ownFile(SxtService service, User user) throws Exception {
        // nanoTime keeps the name unique, which matters because the name serves as the FileInfo
        // id, the listed file name and the servlet's fileId.
        File file = File.createTempFile("cloud" + System.nanoTime(), ".txt");
        Files.write(file.toPath(), "a cloud file".getBytes(StandardCharsets.UTF_8));
        assertTrue(service.uploadFile(user.getServerInfo().getServerId(), file, null));
        // The creator is this account's jid, which makes the row the account's own file.
        FileInfo info = new FileInfo();
        info.setId(file.getName());
        info.setFileName(file.getName());
        info.setCreator(user.getJid());
        info.setUserJidAndPort(user.getJidAndPort());
        CloudFileUtil.saveFileInfoToDB(info);
        return file;
    }

    /** The screen as the cloud tab and the sessions tab open it. */
    private static ActivityController<PrivateCloudActivity> open(User user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateCloudActivity.class).putExtra("user", user);
        return Robolectric.buildActivity(PrivateCloudActivity.class, intent).setup();
    }

    @Test
    public void deletingAnOwnFileKeepsTheAccountAndItsData() throws Exception {
        User user = TestAccounts.newUser("cloud");
        SxtService service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), user);
        String serverId = user.getServerInfo().getServerId();
        UserUtil.saveUserInfoToDB(user);
        // A chat with content "kept" is stored so the last assertion can show that the deletion
        // left chat data alone.
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), false, "peer@localhost", "peer@localhost",
                user.getJid(), "kept", 0, 5222, System.currentTimeMillis(), 0, 0));
        File file = ownFile(service, user);
        // The file must exist before the screen opens, so the later 404 can only come from the
        // delete.
        assertEquals(200, fileStatus(file.getName()));

        PrivateCloudActivity screen = open(user).get();
        View list = screen.findViewById(R.id.phsmFileSwipeMenuListView);
        // Each round idles 200 ms so the list can load. The delete label is a TextView inside the
        // swipe row's button, so its parent is the clickable view. Null keeps await polling, with
        // 30 as its limit.
        View delete = TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            View label = withText(list, screen.getString(R.string.delete));
            return label == null ? null : (View) label.getParent();
        }, 30);
        assertNotNull("the file's row offers delete", delete);
        delete.performClick();

        assertNotNull(TestAccounts.awaitDialog(screen.getString(R.string.delete_succeed)));
        assertEquals(404, fileStatus(file.getName()));
        // After the delete the session is still logged in, the user row is still there and the
        // last chat is unchanged.
        assertTrue(service.getChatSession(serverId).isLogined());
        assertNotNull(UserUtil.getUser(serverId));
        assertEquals("kept", ChatUtil.getLastChat("peer@localhost", 5222).getContent());
    }

    /** Recreated (a rotation, a restore after the process was killed), the screen keeps its account and lists its files. */
    @Test
    public void aRecreatedScreenStillListsTheFiles() throws Exception {
        User user = TestAccounts.newUser("cloud");
        SxtService service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), user);
        UserUtil.saveUserInfoToDB(user);
        File file = ownFile(service, user);

        // recreate() builds a new instance and get() returns it, so the list is looked up on the
        // rebuilt screen.
        PrivateCloudActivity screen = open(user).recreate().get();
        View list = screen.findViewById(R.id.phsmFileSwipeMenuListView);
        assertNotNull("the file is listed", TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return withText(list, file.getName());
        }, 30));
    }
}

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

/** PrivateCloudActivity: deleting one's own cloud file takes it off the server and leaves the account and its data. */
@RunWith(RobolectricTestRunner.class)
public class PrivateCloudActivityTest {

    /**
     * Asks the server for the file: 200 while stored, 404 once deleted.
     */
    private static int fileStatus(String fileId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:9090/plugins/sample/servlet?action=getFile&fileId=" + fileId).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            // Disconnects even when reading the code throws, so no connection stays open between
            // checks.
            connection.disconnect();
        }
    }

    /** The view under root that shows the text (a swipe row's button holds its label). */
    private static View withText(View root, String text) {
        // Depth-first: the first match in child order is returned, null if there is none.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void deletingAnOwnFileKeepsTheAccountAndItsData() throws Exception {
        User user = TestAccounts.newUser("cloud");
        SxtService service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), user);
        String serverId = user.getServerInfo().getServerId();
        UserUtil.saveUserInfoToDB(user);
        // A message from another user at 5222, read back at the end to show the delete left the
        // account's chats.
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), false, "peer@localhost", "peer@localhost",
                user.getJid(), "kept", 0, 5222, System.currentTimeMillis(), 0, 0));
        // the account's file on the server (as the screen's upload puts it there) and its row in the list
        File file = File.createTempFile("cloud" + System.nanoTime(), ".txt");
        Files.write(file.toPath(), "a cloud file".getBytes(StandardCharsets.UTF_8));
        assertTrue(service.uploadFile(serverId, file, null));
        FileInfo info = new FileInfo();
        info.setId(file.getName());
        info.setFileName(file.getName());
        info.setCreator(user.getJid());
        info.setUserJidAndPort(user.getJidAndPort());
        CloudFileUtil.saveFileInfoToDB(info);
        // The file must be on the server before the delete, or the later 404 would prove nothing.
        assertEquals(200, fileStatus(file.getName()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateCloudActivity.class).putExtra("user", user);
        PrivateCloudActivity screen = Robolectric.buildActivity(PrivateCloudActivity.class, intent).setup().get();
        View list = screen.findViewById(R.id.phsmFileSwipeMenuListView);
        // Polls up to 30 times, each after 200 ms of main looper idle, until the list shows its
        // delete label.
        View delete = TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            View label = withText(list, screen.getString(R.string.delete));
            // The label's parent is the clickable button, so the click goes there and not to the
            // text.
            return label == null ? null : (View) label.getParent();
        }, 30);
        assertNotNull("the file's row offers delete", delete);
        delete.performClick();

        assertNotNull(TestAccounts.awaitDialog(screen.getString(R.string.delete_succeed)));
        assertEquals(404, fileStatus(file.getName()));
        // The delete must not log the account out or remove its stored user.
        assertTrue(service.getChatSession(serverId).isLogined());
        assertNotNull(UserUtil.getUser(serverId));
        assertEquals("kept", ChatUtil.getLastChat("peer@localhost", 5222).getContent());
    }
}

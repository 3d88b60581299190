/*
 * Runs the cloud file actions of FileTransferPresenter against a local server. One test uploads a
 * file, waits until the account's list shows it, deletes it, and then checks the server, the
 * session, the stored account and a stored chat. The other test shares a file, takes the share
 * back and refreshes. Presenter results come back through a ConnectionView probe, and the server
 * side is checked over HTTP on port 9090.
 */
package app.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.example.bean.Chat;
import com.example.bean.FileInfo;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.CloudFileUtil;
import com.example.bean.Utils.UserUtil;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.chat.view.ConnectionView;
import app.mvp.presenter.FileTransferPresenter;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PrivateCloudActivity's file actions through its presenter (FileTransferPresenter → CloudFilePresenter). */
@RunWith(RobolectricTestRunner.class)
public class CloudFilePresenterTest {

    /**
     * Asks the server's servlet for the file by id and returns only the HTTP status, 200 while the
     * file is held and 404 once it is deleted. The connection is closed even if reading the status
     * throws.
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

    /** An upload puts the file on the server; deleting it as its owner takes it off and leaves the account and its chats. */
    @Test
    public void deletingAnOwnFileKeepsTheAccountAndItsData() throws Exception {
        User user = TestAccounts.newUser("cloud");
        SxtService service = TestAccounts.loggedIn(user);
        String serverId = user.getServerInfo().getServerId();
        UserUtil.saveUserInfoToDB(user);
        // A stored chat on port 5222 that must survive the delete. The nanoTime in its id keeps
        // rows from earlier runs apart.
        ChatUtil.saveMessageInfoToDB(new Chat("p" + System.nanoTime(), false, "peer@localhost", "peer@localhost",
                user.getJid(), "kept", 0, 5222, System.currentTimeMillis(), 0, 0));
        TestAccounts.Probe<ConnectionView> probe = new TestAccounts.Probe<>(ConnectionView.class, service);
        FileTransferPresenter presenter = new FileTransferPresenter();
        presenter.attachView(probe.view);

        File file = File.createTempFile("cloud" + System.nanoTime(), ".txt");
        Files.write(file.toPath(), "a cloud file".getBytes(StandardCharsets.UTF_8));
        // The upload is not read back at once; the account's file list is polled below until it
        // shows the file.
        presenter.shareFile(serverId, file, null);
        // listed as the account's own file once uploaded (status 5), under a new id on the server
        FileInfo info = TestAccounts.await(() -> {
            List<FileInfo> files = CloudFileUtil.getFileInfoListFrom(user);
            // Returns null, so that await keeps polling, until exactly one file is listed with
            // status 5. Any other count or status counts as not done yet.
            return files.size() == 1 && files.get(0).getStatus() == 5 ? files.get(0) : null;
        });
        assertNotNull(info);
        assertEquals(file.getName(), info.getFileName());
        assertEquals(200, fileStatus(info.getId()));

        // cancelTransfer on an uploaded file deletes it as its owner, and the first setRefreshing
        // argument is the success flag.
        presenter.cancelTransfer(info);
        assertEquals(Boolean.TRUE, probe.next("setRefreshing")[0]);
        assertEquals(404, fileStatus(info.getId()));
        assertTrue("no longer listed", CloudFileUtil.getFileInfoListFrom(user).isEmpty());
        // The delete touches only the file: the session stays logged in, the account stays stored
        // and the stored chat still reads kept.
        assertTrue(service.getChatSession(serverId).isLogined());
        assertNotNull(UserUtil.getUser(serverId));
        assertEquals("kept", ChatUtil.getLastChat("peer@localhost", 5222).getContent());

        // a file the server does not hold is not reported deleted
        presenter.cancelTransfer(info);
        // The second delete of the same id reports FALSE because the server no longer holds the
        // file.
        assertEquals(Boolean.FALSE, probe.next("setRefreshing")[0]);
    }

    /** Sharing and taking back a share reach the cloud users; a refresh asks the server again. */
    @Test
    public void shareAndRefreshAnswerWhileLoggedIn() throws Exception {
        User user = TestAccounts.newUser("cloud");
        SxtService service = TestAccounts.loggedIn(user);
        String serverId = user.getServerInfo().getServerId();
        TestAccounts.Probe<ConnectionView> probe = new TestAccounts.Probe<>(ConnectionView.class, service);
        FileTransferPresenter presenter = new FileTransferPresenter();
        presenter.attachView(probe.view);
        FileInfo info = new FileInfo();
        // A fresh id from nanoTime, and the user's jid with @5222 appended as the owner key for
        // port 5222.
        info.setId("f" + System.nanoTime());
        info.setFileName("shared.txt");
        info.setUserJidAndPort(user.getJid() + "@5222");

        // The third argument comes back as the second argument of setCount, 3 here, next to the
        // success flag.
        presenter.startTransfer(serverId, info, 3);
        Object[] unshared = probe.next("setCount");
        assertEquals(Boolean.TRUE, unshared[0]);
        assertEquals(3, unshared[1]);
        // The refresh result arrives as the first argument of setLoadingVisible.
        presenter.deleteFile(serverId);
        assertEquals(Boolean.TRUE, probe.next("setLoadingVisible")[0]);

        // and neither touches the account: a server without a session reports failure
        presenter.deleteFile("nowhere@5222");
        // A server id that has no session gives FALSE.
        assertFalse((Boolean) probe.next("setLoadingVisible")[0]);
    }
}

/*
 * Runs a file through the whole private-cloud cycle between two accounts. The owner, an admin,
 * authorizes a befriended peer as a cloud user, adds a file through the file picker and shares it.
 * After the peer's screen downloads and opens the file, the owner takes the share back and deletes
 * it. Both accounts run in one JVM, so bindScreensTo switches which service the screens bind
 * before the peer's screen opens. Each waiting helper idles the paused main looper inside
 * TestAccounts.await, so posted UI work runs between checks.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bean.FileInfo;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.CloudFileUtil;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.lzy.imagepicker.FilePickerManager;
import com.lzy.imagepicker.ui.FileListActivity;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * PrivateCloudActivity, as the cloud tab's "file manage" and the sessions tab open it (the "user" extra): a file
 * added is uploaded to the server's cloud and listed, shared with the cloud's users, whose list then holds it and who
 * download it intact, its share taken back, and deleted by its owner, which leaves the account and its chats.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateCloudFilesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storage() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        UserUtil.deleteAllUsers();
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, checking the root
     * before its children in order; returns null when nothing matches.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Polls withText under root, idling the main looper 200 ms per try, with a limit of 30; the
     * result is null if the text never appears.
     */
    static View awaitText(View root, String text) throws Exception {
        return TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return withText(root, text);
        }, 30);
    }

    /** Presses a swipe row's button (its label's parent) once the row offers it. */
    static void swipeAction(Activity screen, String label) throws Exception {
        // Waits for the label inside the file list; a label that never shows fails the assertion
        // before any click.
        View text = awaitText(screen.findViewById(R.id.phsmFileSwipeMenuListView), label);
        assertNotNull("the row offers " + label, text);
        ((View) text.getParent()).performClick();
    }

    /** The user's listed cloud file of that name (the account may hold others from earlier tests). */
    static FileInfo listed(User user, String name) {
        // Returns the first stored row of user whose file name equals name, or null.
        for (FileInfo file : CloudFileUtil.getFileInfoListFrom(user)) {
            if (name.equals(file.getFileName())) return file;
        }
        return null;
    }

    /**
     * Returns the HTTP status of a getFile request for fileId on the local server: 200 after
     * upload and 404 after delete in this test. Only the status is read, and disconnect runs in
     * finally either way.
     */
    static int fileStatus(String fileId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:9090/plugins/sample/servlet?action=getFile&fileId=" + fileId).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Builds PrivateCloudActivity for user through setup(), so it is created and resumed with the
     * "user" extra.
     */
    static PrivateCloudActivity openCloud(User user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateCloudActivity.class).putExtra("user", user);
        return Robolectric.buildActivity(PrivateCloudActivity.class, intent).setup().get();
    }

    /** The screens bind this service from now on (another phone's app, in this test). */
    static void bindScreensTo(SxtService service) {
        // Registers the binder for the SxtService component, so screens built after this call bind
        // to service.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SxtService.class),
                service.onBind(new Intent(app, SxtService.class)));
    }

    /** The title's add button, then the popup's entry. */
    static void addThrough(PrivateCloudActivity screen, String entry) throws Exception {
        // Waits, with a limit of 30, for the title's add image to be shown, then clicks it and
        // takes the latest popup.
        View add = TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            View image = screen.findViewById(R.id.title_right_image);
            return image.isShown() ? image : null;
        }, 30);
        assertNotNull("a cloud user may add files", add);
        add.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView actions = popup.getContentView().findViewById(R.id.wlServerList);
        // Clicks the first adapter item equal to entry; performItemClick gets a null view with i
        // as both position and id. An entry that is not listed throws an AssertionError.
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            if (entry.equals(actions.getAdapter().getItem(i))) {
                actions.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    @Test
    public void aFileAddedIsSharedDownloadedByTheContactAndDeleted() throws Exception {
        User peer = TestAccounts.newUser("peer");
        // The peer gets its own SxtService built by Robolectric, separate from the app's service,
        // so both logins exist at once.
        SxtService peerService = TestAccounts.loggedIn(Robolectric.buildService(SxtService.class).create().get(), peer);
        SxtService service = AndroidHost.provideService(SxtService.class);
        User me = TestAccounts.loggedInAdmin(service);
        String serverId = me.getServerInfo().getServerId();
        TestAccounts.befriend(service, me, peerService, peer);
        // A message from the peer is stored before the cloud steps; its chat is checked at the end
        // to show the deletion left chats alone.
        assertTrue(peerService.sendTextMessage(serverId, me.getJid(), "kept", false, null));
        assertNotNull(TestAccounts.await(() -> ChatUtil.getLastChat(peer.getJid(), 5222)));
        UserUtil.saveUserInfoToDB(me);
        // the contact uses the server's cloud (the cloud tab's authorization)
        assertTrue(service.setCloudUsers(serverId, Collections.singletonList(peer.getJid())));
        assertTrue(peerService.refreshCloud(serverId));

        // a file picked in the file picker
        String root = FilePickerManager.getInstance().getStorageRoot();
        // The picker lists files under its storage root, or under external storage when the root
        // is empty. System.nanoTime makes the file name distinct from earlier files.
        File dir = TextUtils.isEmpty(root) ? Environment.getExternalStorageDirectory() : new File(root);
        dir.mkdirs();
        byte[] bytes = new byte[120_000];
        new Random().nextBytes(bytes);
        File picked = new File(dir, "plan" + System.nanoTime() + ".pdf");
        Files.write(picked.toPath(), bytes);
        PrivateCloudActivity mine = openCloud(me);
        addThrough(mine, mine.getString(R.string.file));
        // The file entry starts FileListActivity for a result, and that intent builds the picker.
        ShadowActivity.IntentForResult pick = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(FileListActivity.class.getName(), pick.intent.getComponent().getClassName());
        FileListActivity picker = Robolectric.buildActivity(FileListActivity.class, pick.intent).setup().get();
        View name = awaitText(picker.findViewById(R.id.rvFiles), picked.getName());
        assertNotNull("the picker lists the file", name);
        View row = name;
        // Walks up from the name text to the RecyclerView's direct child, the item view that takes
        // the click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        picker.findViewById(R.id.tvComplete).performClick();
        // Completing the picker sets its result, which is handed to the cloud screen by hand so
        // the upload starts.
        shadowOf(mine).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // uploaded and listed among the account's own files
        assertNotNull("listed", awaitText(mine.findViewById(R.id.phsmFileSwipeMenuListView), picked.getName()));
        // The wait treats status 5 as uploaded, after which the server answers 200 for the id.
        FileInfo mineRow = TestAccounts.await(() -> {
            FileInfo found = listed(me, picked.getName());
            return found != null && found.getStatus() == 5 ? found : null;
        }, 30);
        assertNotNull("uploaded", mineRow);
        assertEquals(200, fileStatus(mineRow.getId()));

        // shared, downloadable
        swipeAction(mine, mine.getString(R.string.share));
        // Share opens a dialog. Each try looks for the share_to_downloadable option in the latest
        // dialog's window and returns null while there is no dialog yet.
        View downloadable = TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowDialog.getLatestDialog() == null ? null
                    : withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mine.getString(R.string.share_to_downloadable));
        });
        assertNotNull(downloadable);
        downloadable.performClick();
        assertNotNull(TestAccounts.awaitDialog(mine.getString(R.string.share_succeed)));

        // the contact's cloud lists it among others' files; "download" saves it intact
        bindScreensTo(peerService);
        // The peer's screen is built after the rebind, so it works through the peer's service.
        PrivateCloudActivity theirs = openCloud(peer);
        assertNotNull("the contact sees it", awaitText(theirs.findViewById(R.id.phsmFileSwipeMenuListView), picked.getName()));
        swipeAction(theirs, theirs.getString(R.string.download));
        // The key pairs the shared file's id with the peer's jid and port, so it finds the peer's
        // own row rather than the owner's row with the same id.
        FileInfo key = new FileInfo();
        key.setId(mineRow.getId());
        key.setUserJidAndPort(peer.getJidAndPort());
        // The wait treats status 2 as downloaded. The saved row keeps the owner as creator and
        // points to a local file holding the same bytes.
        FileInfo saved = TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            FileInfo info = CloudFileUtil.getFileInfoById(key);
            return info != null && info.getStatus() == 2 ? info : null;
        }, 30);
        assertNotNull("downloaded", saved);
        assertEquals(me.getJid(), saved.getCreator());
        assertArrayEquals(bytes, Files.readAllBytes(new File(saved.getLocalPath()).toPath()));
        assertNotNull("and opened", TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next;
            // Drains started intents until one is ACTION_VIEW, showing the downloaded file was
            // handed on for viewing; any other intents are skipped.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) return next;
            }
            return null;
        }, 30));

        // the owner takes the share back: the contact's list drops it
        swipeAction(mine, mine.getString(R.string.share_cancel));
        assertNotNull(TestAccounts.awaitDialog(mine.getString(R.string.cancel_share_succeed)));
        assertNotNull("the contact's list drops it", TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Both the peer's stored rows and its screen must lose the file. isEmpty requires the
            // peer to hold no other cloud files at this point.
            return CloudFileUtil.getFileInfoListFrom(peer).isEmpty()
                    && withText(theirs.findViewById(R.id.phsmFileSwipeMenuListView), picked.getName()) == null ? Boolean.TRUE : null;
        }, 30));

        // the owner deletes it: off the server and off the list, the account and its chats stay
        swipeAction(mine, mine.getString(R.string.delete));
        assertNotNull(TestAccounts.awaitDialog(mine.getString(R.string.delete_succeed)));
        // After deletion the server answers 404 for the id and the owner's rows no longer hold the
        // name. The session, stored user and peer chat checked next show that only the file went.
        assertEquals(404, fileStatus(mineRow.getId()));
        assertNull(listed(me, picked.getName()));
        assertTrue(service.getChatSession(serverId).isLogined());
        assertNotNull(UserUtil.getUser(serverId));
        assertEquals("kept", ChatUtil.getLastChat(peer.getJid(), 5222).getContent());
    }
}

/*
 * Drives received pictures and files through the download path under Robolectric against a running
 * server. Each test uploads random bytes from the peer's logged-in session and stores a matching
 * received Chat row at a chosen status. It then opens PicturePreviewActivity or ChatActivity,
 * clicks, and polls the row, the files on disk and the views until they reach the expected state.
 * setUp logs in both accounts and hangs a FailureCounter on the shared DownloadManager handler,
 * whose list is how tests count tries; tearDown unhooks it. Every wait goes through await, which
 * keeps the main looper running so posted UI updates can happen.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bean.Chat;
import com.example.bean.OfflineFileMessageContent;
import com.example.bean.Roster;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.UserUtil;
import com.example.sxtdownloader.DownloadManager;
import com.example.sxtdownloader.DownloadStatusChangeListener;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.util.ImageUtils;

/**
 * Received pictures and files: a picture in PicturePreviewActivity, opened as ChatActivity opens it, fetches its
 * thumbnail and original from the server's HTTP port through DownloadManager, the status listener moves the Chats
 * row along and tells the screen (so does a file's row in an open ChatActivity); a download that fails is tried three
 * times (MiniBoxDownloadStatusChangeListener) and then shown failed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDownloadTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, because FailureCounter may append to it off the test thread while the
     * test thread reads its size.
     */
    private final List<String> failures = new CopyOnWriteArrayList<>();
    private SxtService service;
    private SxtService peerService;
    private User peer;
    private User me;
    private DownloadStatusChangeListener failureCounter;

    @Before
    public void setUp() {
        // Registers external storage as 1<<20 blocks in all with 1<<19 (524288) free and
        // available, so any free-space check the downloader makes finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Starts with no stored users, so the only saved user is the receiver stored below.
        UserUtil.deleteAllUsers();
        // the sender's own service, logged in before the receiver's account is stored
        peer = TestAccounts.newUser("peer");
        // The sender's service; sentToMe uploads through its chat session.
        peerService = TestAccounts.loggedIn(peer);
        me = TestAccounts.newUser("me");
        // The receiver's service, used by the file test to build the download URL and supply the
        // SSL socket factory.
        service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), me);
        UserUtil.saveUserInfoToDB(me);
        // counts the failed tries the downloader reports, as UpdateManager listens to it
        failureCounter = new FailureCounter(failures);
        // The handler belongs to the DownloadManager singleton, so the listener outlives this test
        // unless tearDown removes it.
        DownloadManager.getInstance().getHandler().addOnSxtDownloadStatusChangeListener(failureCounter);
    }

    @After
    public void tearDown() {
        // Without this, every earlier test's counter would stay registered on the singleton and
        // keep receiving results.
        DownloadManager.getInstance().getHandler().removeOnSxtDownloadStatusChangeListener(failureCounter);
    }

    /** A picture row from peer as the receiving session stores it, at the given download status. */
    private Chat receivedPicture(String peerJid, String fileId, long size, int status) {
        // Every picture row here uses type 3 and the same name photo.jpg; the saved original takes
        // this name, not the fileId, which is what the same-name test relies on.
        return received(peerJid, fileId, "photo.jpg", size, 3, status);
    }

    private Chat received(String peerJid, String fileId, String name, long size, int type, int status) {
        // The extension is whatever follows the last dot: "notes.txt" gives "txt"; a name with no
        // dot gives the whole name, as lastIndexOf returns -1.
        OfflineFileMessageContent content = new OfflineFileMessageContent(name, name.substring(name.lastIndexOf('.') + 1), size);
        content.setId(fileId);
        // nanoTime keeps package IDs unique across rows and runs; peerJid is both sender and
        // session, me is the receiver, port 5222.
        Chat chat = new Chat("msg" + System.nanoTime(), false, peerJid, peerJid, me.getJid(), content.toString(),
                0, 5222, System.currentTimeMillis(), type, 0);
        chat.setMessageStatus(status);
        // Only status 213 gets a thumbnail file: an 8x8 JPEG named small_<fileId>.jpg in the
        // download thumbnail folder, with the row pointing at it; other statuses start with none.
        if (status == 213) {
            // its thumbnail came down first
            File thumb = new File(ImageUtils.getDownloadThumbDir(), "small_" + fileId + ".jpg");
            try (FileOutputStream out = new FileOutputStream(thumb)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                // An I/O failure here fails the test at setup instead of letting it run with a
                // missing thumbnail.
                throw new AssertionError(e);
            }
            chat.setThumbnailPath(thumb.getAbsolutePath());
        }
        // The row must be in the database, because the screens and every assertion reread it by
        // package ID.
        assertTrue(ChatUtil.saveMessageInfoToDB(chat));
        return chat;
    }

    private PicturePreviewActivity openPreview(String peerJid, Chat chat) {
        Intent intent = new Intent(app, PicturePreviewActivity.class)
                .putExtra("jid", peerJid).putExtra("port", chat.getPort()).putExtra("chat", chat);
        // setup() takes the activity through create, start and resume; idling the looper then runs
        // whatever it posted while starting.
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return preview;
    }

    /** Waits up to the given seconds (real time, the main looper running) for done. */
    private static boolean await(Callable<Boolean> done, int seconds) throws Exception {
        // The deadline is wall-clock time; seconds * 1000L is computed as a long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Advances the shadow main looper by 100 ms so queued main-thread work, such as
            // listener updates to views, runs before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) return true;
            // The real sleep gives background work time to progress; each round costs about 200
            // ms, so 20 seconds allows about 100 checks.
            Thread.sleep(100);
        }
        // Returning false lets the caller's assertTrue fail with its own message.
        return false;
    }

    /** What the sender's session puts on the server's HTTP port for the receiver: the file under the given name. */
    private byte[] sentToMe(String name, int size) throws Exception {
        // Random content means the byte comparison later proves the very file came back.
        byte[] bytes = new byte[size];
        new Random().nextBytes(bytes);
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        // The file is written under the name the test later asks the server for; a failed upload
        // stops the test here.
        assertTrue(peerService.getChatSession(peer.getServerInfo().getServerId()).uploadFile(file, me.getJid()));
        return bytes;
    }

    /**
     * Returns the HTTP status of the local server's file servlet for this fileId; a 404 after a
     * download is read as the server having dropped the file once fetched.
     */
    private static int serverHas(String fileId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:9090/plugins/sample/servlet?action=getFile&fileId=" + fileId).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void receivedPictureThumbnailThenOriginalDownloadFromThePreviewAndTheRowTurnsDownloaded() throws Exception {
        String fileId = "pic" + System.nanoTime();
        // The thumbnail is uploaded as small_<fileId>.jpg and the original as <fileId>.jpg, the
        // two names the preview's downloads ask for.
        byte[] thumb = sentToMe("small_" + fileId + ".jpg", 2_000);
        byte[] original = sentToMe(fileId + ".jpg", 300_000);
        // Status 208 is a row with no thumbnail yet, so the first click fetches the thumbnail and
        // only the second the original.
        Chat chat = receivedPicture(peer.getJid(), fileId, original.length, 208);
        PicturePreviewActivity preview = openPreview(peer.getJid(), chat);
        Button button = preview.findViewById(R.id.btnViewOriginal);

        button.performClick();
        assertTrue("the thumbnail is in", await(() -> ChatUtil.getChatByPackageId(chat.getPackageID()).getMessageStatus() == 213, 20));
        assertArrayEquals(thumb, Files.readAllBytes(new File(ChatUtil.getChatByPackageId(chat.getPackageID()).getThumbnailPath()).toPath()));
        // Formatting the string with "#" and keeping the part before it leaves the fixed prefix,
        // so the check holds whatever size text follows.
        String viewOriginal = app.getString(R.string.view_original_picture, "#").split("#")[0];
        assertTrue(await(() -> button.getText().toString().startsWith(viewOriginal), 5));

        button.performClick();
        assertTrue("the original is in", await(() -> ChatUtil.getChatByPackageId(chat.getPackageID()).getMessageStatus() == 209, 20));
        Chat row = ChatUtil.getChatByPackageId(chat.getPackageID());
        assertArrayEquals(original, Files.readAllBytes(new File(row.getFileLocalPath()).toPath()));
        assertTrue("the screen shows the original", await(() -> button.getVisibility() == View.GONE, 5));
        // Polled because the server learns of the fetch separately, after the row already reads
        // 209.
        assertTrue("the server is told the file was fetched", await(() -> serverHas(fileId + ".jpg") == 404, 10));
        // A clean run records no failed tries at all.
        assertEquals(0, failures.size());
    }

    /** The chat screen's rows, laid out in a list of full height (its thin layout leaves the list no room yet). */
    private static boolean rowShows(ChatActivity chatScreen, String text) {
        // Measuring exactly 480x1600 and laying out on each call makes the RecyclerView bind
        // children, including rows added since the last call.
        RecyclerView rows = chatScreen.findViewById(R.id.recyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        return shows(rows, text);
    }

    private static boolean shows(View view, String text) {
        // Hidden subtrees are skipped, so a label set to GONE does not count as showing.
        if (!view.isShown()) return false;
        // A substring match, so a label that adds text around the expected string still matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void fileDownloadedWhileItsChatIsOpenShowsDownloadedInItsRow() throws Exception {
        String fileId = "file" + System.nanoTime();
        byte[] bytes = sentToMe(fileId + ".txt", 120_000);
        // Type 4 is the file row type used here; status 208 means not yet downloaded, so the row
        // first shows un_download.
        Chat chat = received(peer.getJid(), fileId, "notes.txt", bytes.length, 4, 208);
        Roster roster = new Roster();
        roster.setJid(peer.getJid());
        roster.setPort(5222);
        // The Roster's jid and port 5222 pick the conversation the screen opens, matching the row
        // stored above.
        Intent intent = new Intent(app, ChatActivity.class).putExtra("sessionRoster", roster);
        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        String notYet = app.getString(R.string.un_download);
        assertTrue(await(() -> rowShows(chatScreen, notYet), 5));

        // the file's download as the chat screen starts it
        String serverId = me.getServerInfo().getServerId();
        // The two booleans and the trailing null are passed as they stand; the URL is built for
        // this chat's fileId.
        String url = service.getFileDownloadUrl(serverId, fileId, false, true, chat, null);
        DownloadManager.getInstance().getHandler().enqueue(url, chat, service.getSslSocketFactory(serverId), false);
        String done = app.getString(R.string.download_succeed);
        // The test enqueues the download itself, so this passes only if the status listener
        // reaches the already-open screen and rebinds the row.
        assertTrue("the open chat's row shows it downloaded", await(() -> rowShows(chatScreen, done), 20));
        Chat row = ChatUtil.getChatByPackageId(chat.getPackageID());
        assertEquals(209, row.getMessageStatus());
        assertArrayEquals(bytes, Files.readAllBytes(new File(row.getFileLocalPath()).toPath()));
    }

    @Test
    public void aSecondPictureOfTheSameNameIsSavedBesideTheFirst() throws Exception {
        Chat[] chats = new Chat[2];
        byte[][] originals = new byte[2][];
        // Distinct fileIds but the same display name photo.jpg, each at status 213, so one click
        // per preview fetches the original.
        for (int i = 0; i < 2; i++) {
            String fileId = "same" + i + System.nanoTime();
            originals[i] = sentToMe(fileId + ".jpg", 50_000);
            chats[i] = receivedPicture(peer.getJid(), fileId, originals[i].length, 213);
        }
        for (Chat chat : chats) {
            PicturePreviewActivity preview = openPreview(peer.getJid(), chat);
            preview.findViewById(R.id.btnViewOriginal).performClick();
            assertTrue(await(() -> ChatUtil.getChatByPackageId(chat.getPackageID()).getMessageStatus() == 209, 20));
            // Each preview is finished before the next opens, so only one screen is listening to
            // the downloads.
            preview.finish();
        }
        File first = new File(ChatUtil.getChatByPackageId(chats[0].getPackageID()).getFileLocalPath());
        File second = new File(ChatUtil.getChatByPackageId(chats[1].getPackageID()).getFileLocalPath());
        assertEquals("photo.jpg", first.getName());
        // The second original is saved beside the first with a (1) suffix instead of overwriting
        // it, as the byte checks below confirm.
        assertEquals("photo(1).jpg", second.getName());
        assertArrayEquals(originals[0], Files.readAllBytes(first.toPath()));
        assertArrayEquals(originals[1], Files.readAllBytes(second.toPath()));
    }

    @Test
    public void originalThatFailsIsTriedThreeTimesThenShownFailed() throws Exception {
        // The local String shadows the field; from here peer is the JID.
        String peer = this.peer.getJid();
        // The fileId is never uploaded, so every try at the original fails on the server.
        Chat chat = receivedPicture(peer, "missing" + System.nanoTime(), 4096, 213);
        PicturePreviewActivity preview = openPreview(peer, chat);
        Button original = preview.findViewById(R.id.btnViewOriginal);
        String viewOriginal = app.getString(R.string.view_original_picture, "#").split("#")[0];
        assertTrue(original.getText().toString().startsWith(viewOriginal));

        original.performClick();
        String failedText = app.getString(R.string.download_failed_pic_past);
        // Up to 30 seconds, covering all three tries before the toast.
        assertTrue("the screen says the picture is gone", await(() -> failedText.equals(ShadowToast.getTextOfLatestToast()), 30));
        assertEquals("three tries", 3, failures.size());
        // A failed original leaves the row at 213, so its thumbnail stays usable and the button
        // still offers the original.
        assertEquals("the row keeps its thumbnail", 213, ChatUtil.getChatByPackageId(chat.getPackageID()).getMessageStatus());
        assertTrue(original.getText().toString().startsWith(viewOriginal));
    }

    @Test
    public void thumbnailThatFailsIsTriedThreeTimesThenMarkedFailed() throws Exception {
        String peer = this.peer.getJid();
        // At 208 the button reads download and the first fetch is the thumbnail, which also does
        // not exist.
        Chat chat = receivedPicture(peer, "missing" + System.nanoTime(), 4096, 208);
        PicturePreviewActivity preview = openPreview(peer, chat);
        Button download = preview.findViewById(R.id.btnViewOriginal);
        assertEquals(app.getString(R.string.download), download.getText().toString());

        download.performClick();
        // 210 is the status the row reaches once the thumbnail tries run out.
        assertTrue(await(() -> ChatUtil.getChatByPackageId(chat.getPackageID()).getMessageStatus() == 210, 30));
        assertEquals(3, failures.size());
        // The first failed URL names small_, showing that the thumbnail is the download being
        // retried.
        assertTrue(failures.get(0).contains("small_"));
        assertTrue("the screen offers the download again", await(() -> app.getString(R.string.download).equals(download.getText().toString()), 5));
    }

    /** Records each failed try (the listener's checkDownloadResult) of a chat download. */
    static class FailureCounter implements DownloadStatusChangeListener {
        private final List<String> failures;

        FailureCounter(List<String> failures) {
            this.failures = failures;
        }

        @Override
        public boolean checkDownloadResult(String url, Object tag, String reason, String path) {
            // The tag check keeps downloads with other tags out of the count.
            if (tag instanceof Chat) failures.add(url);
            return false;
        }

        @Override
        public void onDownloadStarted(String url, Object tag) {
        }

        @Override
        public void onProgressChanged(String url, long current, long total, Object tag) {
        }

        @Override
        public void onDownloadCompleted(String url, Object tag, String filePath) {
        }

        @Override
        public void onDownloadPreparing(String url, Object tag) {
        }

        @Override
        public void onDownloadPaused(String url, Object tag) {
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public boolean isDownloadable(String url, Object tag) {
            return false;
        }
    }
}

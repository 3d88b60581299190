package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.example.bean.Chat;
import com.example.bean.OfflineFileMessageContent;
import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.UserUtil;
import com.example.sxtdownloader.DownloadManager;
import com.example.sxtdownloader.DownloadStatusChangeListener;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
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
import app.xmpp.error.ErrorCodes;

/**
 * A received picture in PicturePreviewActivity, opened as ChatActivity opens it: its thumbnail and original come
 * from the server's HTTP port through DownloadManager, the status listener moves the Chats row along and tells the
 * screen; a download that fails is tried three times (MiniBoxDownloadStatusChangeListener) and then shown failed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDownloadTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> failures = new CopyOnWriteArrayList<>();
    private SxtService service;
    private User me;
    private DownloadStatusChangeListener failureCounter;

    @Before
    public void setUp() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
        me = newUser("me");
        int success = ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS);
        assertEquals(success, service.register(me, false, null).getCode());
        assertEquals(success, service.login(me).getCode());
        UserUtil.saveUserInfoToDB(me);
        // counts the failed tries the downloader reports, as UpdateManager listens to it
        failureCounter = new FailureCounter(failures);
        DownloadManager.getInstance().getHandler().addOnSxtDownloadStatusChangeListener(failureCounter);
    }

    @After
    public void tearDown() {
        DownloadManager.getInstance().getHandler().removeOnSxtDownloadStatusChangeListener(failureCounter);
    }

    static User newUser(String prefix) {
        ServerInfo info = new ServerInfo("localhost", 5222, 7777, 9090);
        info.setKey("sxt-local-1,test");
        return new User(prefix + System.nanoTime(), "secret", info);
    }

    /** A picture row from peer as the receiving session stores it, at the given download status. */
    private Chat receivedPicture(String peerJid, String fileId, long size, int status) {
        OfflineFileMessageContent content = new OfflineFileMessageContent("photo.jpg", "jpg", size);
        content.setId(fileId);
        Chat chat = new Chat("pic" + System.nanoTime(), false, peerJid, peerJid, me.getJid(), content.toString(),
                0, 5222, System.currentTimeMillis(), 3, 0);
        chat.setMessageStatus(status);
        if (status == 213) {
            // its thumbnail came down first
            File thumb = new File(ImageUtils.getDownloadThumbDir(), "small_" + fileId + ".jpg");
            try (FileOutputStream out = new FileOutputStream(thumb)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            chat.setThumbnailPath(thumb.getAbsolutePath());
        }
        assertTrue(ChatUtil.saveMessageInfoToDB(chat));
        return chat;
    }

    private PicturePreviewActivity openPreview(String peerJid, Chat chat) {
        Intent intent = new Intent(app, PicturePreviewActivity.class)
                .putExtra("jid", peerJid).putExtra("port", chat.getPort()).putExtra("chat", chat);
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return preview;
    }

    private static boolean await(java.util.function.BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void originalThatFailsIsTriedThreeTimesThenShownFailed() throws Exception {
        String peer = newUser("peer").getJid();
        Chat chat = receivedPicture(peer, "missing" + System.nanoTime(), 4096, 213);
        PicturePreviewActivity preview = openPreview(peer, chat);
        Button original = preview.findViewById(R.id.btnViewOriginal);
        String viewOriginal = app.getString(R.string.view_original_picture, "#").split("#")[0];
        assertTrue(original.getText().toString().startsWith(viewOriginal));

        original.performClick();
        String failedText = app.getString(R.string.download_failed_pic_past);
        assertTrue("the screen says the picture is gone", await(() -> failedText.equals(ShadowToast.getTextOfLatestToast()), 30));
        assertEquals("three tries", 3, failures.size());
        assertEquals("the row keeps its thumbnail", 213, ChatUtil.getChatByPackageId(chat.getPackageID()).getMessageStatus());
        assertTrue(original.getText().toString().startsWith(viewOriginal));
    }

    @Test
    public void thumbnailThatFailsIsTriedThreeTimesThenMarkedFailed() throws Exception {
        String peer = newUser("peer").getJid();
        Chat chat = receivedPicture(peer, "missing" + System.nanoTime(), 4096, 208);
        PicturePreviewActivity preview = openPreview(peer, chat);
        Button download = preview.findViewById(R.id.btnViewOriginal);
        assertEquals(app.getString(R.string.download), download.getText().toString());

        download.performClick();
        assertTrue(await(() -> ChatUtil.getChatByPackageId(chat.getPackageID()).getMessageStatus() == 210, 30));
        assertEquals(3, failures.size());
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
        public void onDownloadRenamed(String url, Object tag, String filePath) {
        }

        @Override
        public void onDownloadFailed(String url, Object tag) {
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

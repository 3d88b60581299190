/*
 * Shares a file into the app the way another app would, and checks what reaches the file-sync
 * server. shareFromAnotherApp registers OtherAppFiles under the other app's authority and resolves
 * ACTION_SEND through the package manager to UploadToPrivateCloudActivity. cloudUser logs the
 * account in, makes it a cloud user through a separate admin service and waits for its cloud
 * session. inCloud downloads a file over WebDAV with the user's own credentials. The first test
 * follows the hand-off to ReceiveExternalFilesActivity until the bytes are stored; the second
 * takes the account off the cloud first and expects a toast and no upload.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.brivivel.android.ui.activity.ReceiveExternalFilesActivity;
import com.example.bean.User;
import com.ljs.sxt.AndroidHost;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.chat.xmpp.CloudChatConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Random;

import okhttp3.Credentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * UploadToPrivateCloudActivity as the share target another app's ACTION_SEND resolves to through the manifest: the
 * shared file lands in the account's private cloud (the file-sync server), through the file-sync client's upload
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadToPrivateCloudTest {
    /**
     * Gives the package manager, the cache directory and the record of started activities used
     * throughout.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The chat service of the phone's account, the one the screens bind. */
    private SxtService service;

    /** Another app's files, as its FileProvider hands them out. */
    public static class OtherAppFiles extends ContentProvider {
        /**
         * Static, so shareFromAnotherApp can set it before Robolectric creates the provider; query
         * and openFile serve this one file for every uri.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Answers any uri with the file's name and length, the two OpenableColumns a receiver
            // reads for display name and size.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Matches the type on the send intent, so the receiver sees the same type either way.
            return "application/pdf";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The requested mode is ignored, and the file is always opened read-only.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are refused: insert gives no uri, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The file on the file-sync server in the user's cloud, null when it is not there. */
    static byte[] inCloud(User user, String name) throws Exception {
        // Fetches the name from the user's WebDAV root with basic auth from the user's own name
        // and password.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:38427/remote.php/webdav/" + name).openConnection();
        connection.setRequestProperty("Authorization", Credentials.basic(user.getUserName(), user.getPassword()));
        // Any status but 200, a missing file included, gives null, which lets callers poll or
        // assertNull.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies the response in 8 KB chunks until the stream ends.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** What another app sends: ACTION_SEND of its file, to the target the user picks among the manifest's. */
    Intent shareFromAnotherApp(File file) {
        OtherAppFiles.file = file;
        // Registered under the same authority as the content uri below, so the receiver's reads of
        // EXTRA_STREAM reach OtherAppFiles.
        Robolectric.setupContentProvider(OtherAppFiles.class, "org.example.other.files");
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://org.example.other.files/" + file.getName()))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Resolves the intent as a chooser would and keeps this app's activity; it is found only
        // if the manifest's filter matches ACTION_SEND of application/pdf.
        for (ResolveInfo target : app.getPackageManager().queryIntentActivities(send, 0)) {
            if (target.activityInfo.name.equals(UploadToPrivateCloudActivity.class.getName())) {
                return send.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
            }
        }
        throw new AssertionError("the app is no share target");
    }

    /** A cloud user of the server (the admin's authorization), logged in to its cloud; the admin's service. */
    SxtService cloudUser(User user) throws Exception {
        // A separately built service logged in as the admin, so the admin's change reaches the
        // user's app only through the server.
        SxtService adminService = Robolectric.buildService(SxtService.class).create().get();
        TestAccounts.loggedInAdmin(adminService);
        // Sets the service field, which the second test reuses for its refresh.
        service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), user);
        String serverId = user.getServerInfo().getServerId();
        assertTrue(adminService.setCloudUsers(serverId, Collections.singletonList(user.getJid())));
        // The refresh makes the user's session pick up the admin's change, and the method returns
        // only once getCloudState reports 3.
        assertTrue(service.refreshCloud(serverId));
        CloudChatConnection session = (CloudChatConnection) service.getChatSession(serverId);
        assertNotNull(TestAccounts.await(() -> session.getCloudState() == 3 ? Boolean.TRUE : null, 30));
        return adminService;
    }

    File sharedFile(byte[] bytes) throws Exception {
        // nanoTime in the name keeps each file distinct in the shared cache directory and on the
        // server.
        File file = new File(app.getCacheDir(), "shared" + System.nanoTime() + ".pdf");
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void aFileSharedByAnotherAppLandsInTheCloud() throws Exception {
        User me = TestAccounts.newUser("share");
        cloudUser(me);
        // At 90,000 random bytes the file is larger than inCloud's 8 KB buffer, so the comparison
        // covers a multi-chunk transfer.
        byte[] bytes = new byte[90_000];
        new Random().nextBytes(bytes);
        File file = sharedFile(bytes);

        Robolectric.buildActivity(UploadToPrivateCloudActivity.class, shareFromAnotherApp(file)).setup();
        // Each try idles the main looper for 200 ms so posted work runs, then takes the next
        // started activity; any other activity taken is skipped.
        Intent upload = TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && ReceiveExternalFilesActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        }, 30);
        assertNotNull("the file goes to the cloud's upload screen", upload);
        // The upload screen is started with ACTION_SEND again, as a share and not a plain launch.
        assertEquals(Intent.ACTION_SEND, upload.getAction());
        // Building it starts the upload, and the poll below keeps idling and downloading until the
        // bytes appear.
        Robolectric.buildActivity(ReceiveExternalFilesActivity.class, upload).setup();
        byte[] stored = TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return inCloud(me, file.getName());
        }, 30);
        // The stored bytes must equal the random input exactly.
        assertArrayEquals("it lands in the cloud intact", bytes, stored);
    }

    @Test
    public void anAccountTakenOffTheCloudUploadsNothing() throws Exception {
        User me = TestAccounts.newUser("share");
        SxtService adminService = cloudUser(me);
        String serverId = me.getServerInfo().getServerId();
        // the admin takes the account off the cloud; its app hears of it at the next refresh
        assertTrue(adminService.setCloudUsers(serverId, Collections.<String>emptyList()));
        // The refresh comes right after removal, so the app knows before the share screen opens.
        assertTrue(service.refreshCloud(serverId));
        File file = sharedFile("not for the cloud".getBytes());

        UploadToPrivateCloudActivity screen = Robolectric.buildActivity(UploadToPrivateCloudActivity.class, shareFromAnotherApp(file)).setup().get();
        // The share screen finishes on its own, leaving a toast that contains 账号后方可上传文件.
        assertNotNull(TestAccounts.await(() -> screen.isFinishing() ? Boolean.TRUE : null, 30));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("账号后方可上传文件"));
        Intent next;
        // Drains every activity the app started and fails if any was the upload screen.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertTrue(!ReceiveExternalFilesActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        // Nothing is stored under the shared file's name.
        assertNull(inCloud(me, file.getName()));
    }
}

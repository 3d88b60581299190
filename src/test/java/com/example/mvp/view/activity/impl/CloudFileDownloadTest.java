/*
 * Checks that viewing a file in an account's private cloud downloads it and then opens it. The
 * test uploads random bytes through the account's chat session and records a matching FileInfo
 * row. It then opens PrivateCloudActivity for that user and clicks the first visible row action.
 * Next it waits for an ACTION_VIEW start. Finally it checks three things: the row's status is 2,
 * the local copy has the same bytes as the upload, and the opened URI is the FileProvider URI for
 * that local path.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.example.bean.FileInfo;
import com.example.bean.User;
import com.example.bean.Utils.CloudFileUtil;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;


/**
 * A private-cloud file in PrivateCloudActivity (opened as the sessions tab opens an account's cloud): "view" on its
 * row downloads it through DownloadManager's own task, the status listener marks it downloaded and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFileDownloadTest {
    /**
     * Robolectric's application context, used for the cache directory, both intents and the
     * FileProvider lookup.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search in child order that returns the first view carrying the id that is also
     * shown, or null. A matching view that is not shown is skipped, but its children are still
     * searched, so hidden rows never satisfy the lookup.
     */
    private static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void viewingACloudFileDownloadsAndOpensIt() throws Exception {
        // Registers storage figures for external storage so any free-space check sees room: 1 <<
        // 20 = 1,048,576 blocks in total, with 1 << 19 = 524,288 free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Clears stored users so the account saved below is the only one on record.
        UserUtil.deleteAllUsers();
        User me = TestAccounts.newUser("cloud");
        // The service logged in as this account; the server id from its ServerInfo selects the
        // chat session used for the upload.
        SxtService service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), me);
        UserUtil.saveUserInfoToDB(me);
        // a file of the account's cloud: on the server, and listed here as the cloud's list stores it
        byte[] bytes = new byte[150_000];
        // Random content means the byte comparison at the end can only pass if the downloaded copy
        // really is this upload.
        new Random().nextBytes(bytes);
        // The nanoTime suffix keeps each run's upload name distinct, and that name becomes the
        // row's id below.
        File upload = new File(app.getCacheDir(), "report" + System.nanoTime() + ".pdf");
        Files.write(upload.toPath(), bytes);
        assertTrue(service.getChatSession(me.getServerInfo().getServerId()).uploadFile(upload, me.getJid()));
        FileInfo info = new FileInfo();
        // The id is the uploaded file's name; the row is read back later by passing this same info
        // object.
        info.setId(upload.getName());
        info.setFileName("report.pdf");
        // 150,000, the length of the uploaded array.
        info.setFileSize(bytes.length);
        info.setCreator(me.getJid());
        info.setUserJidAndPort(me.getJidAndPort());
        assertTrue(CloudFileUtil.saveFileInfoToDB(info));

        Intent intent = new Intent(app, PrivateCloudActivity.class).putExtra("user", me);
        PrivateCloudActivity cloud = Robolectric.buildActivity(PrivateCloudActivity.class, intent).setup().get();
        // Each poll advances the main looper's clock by 200 ms before searching, so work posted by
        // the list load gets to run.
        View view = TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return find(cloud.getWindow().getDecorView(), R.id.btnAction);
        }, 30);
        assertNotNull("the file's row", view);
        // Clicks the action of the first shown row, the only file listed for this account.
        view.performClick();

        Intent open = TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // getNextStartedActivity consumes each started intent, so intents that are not VIEW
            // are dropped and polling continues.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started != null && Intent.ACTION_VIEW.equals(started.getAction()) ? started : null;
        }, 30);
        assertNotNull("the downloaded file is opened", open);
        FileInfo row = CloudFileUtil.getFileInfoById(info);
        // Status 2 is the value the assertion message labels as downloaded.
        assertEquals("downloaded", 2, row.getStatus());
        assertArrayEquals(bytes, Files.readAllBytes(new File(row.getLocalPath()).toPath()));
        // The authority string must match the one the app uses to share the local file, or the
        // URIs differ.
        assertEquals(FileProvider.getUriForFile(app, "com.ljs.sxt.fileprovider", new File(row.getLocalPath())), open.getData());
    }
}

/*
 * Takes a photo into the private cloud. An admin account with an empty cloud-user list opens
 * PrivateCloudActivity, chooses the shoot entry, and is asked for and granted the camera
 * permission. The CameraActivity that opens is driven through the system capture intent. The test
 * writes random bytes to the capture's output Uri itself and passes each result back up the chain
 * by hand. It then polls the stored file rows for a camera_ file at status 5 and downloads it from
 * the server to compare byte for byte.
 */
package com.example.mvp.view.activity.impl;

import static com.example.mvp.view.activity.impl.PrivateCloudFilesTest.addThrough;
import static com.example.mvp.view.activity.impl.PrivateCloudFilesTest.awaitText;
import static com.example.mvp.view.activity.impl.PrivateCloudFilesTest.openCloud;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.example.bean.FileInfo;
import com.example.bean.User;
import com.example.bean.Utils.CloudFileUtil;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
import org.robolectric.shadows.ShadowStatFs;

/**
 * PrivateCloudActivity's "shoot": the camera permission asked (request 9) and granted, CameraActivity's photo through
 * the system camera, uploaded to the account's cloud and listed. (A class of its own: androidx's FileProvider keeps
 * the first test's folders for the JVM's life.)
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateCloudCameraTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storage() {
        // Registers 1 << 20 blocks, with 1 << 19 free and available, for the external storage
        // directory, so free-space checks on it find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Starts every test from an empty user table.
        UserUtil.deleteAllUsers();
    }

    @Test
    public void aPhotoTakenOnceTheCameraIsAllowedIsUploaded() throws Exception {
        SxtService service = AndroidHost.provideService(SxtService.class);
        User me = TestAccounts.loggedInAdmin(service);
        String serverId = me.getServerInfo().getServerId();
        UserUtil.saveUserInfoToDB(me);
        // An empty cloud-user list; addThrough still requires the admin's add button to be shown.
        assertTrue(service.setCloudUsers(serverId, Collections.<String>emptyList()));
        PrivateCloudActivity mine = openCloud(me);
        addThrough(mine, mine.getString(R.string.shoot));

        // the system asks for the camera (request 9) and the user allows it
        assertEquals(9, shadowOf(mine).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        mine.onRequestPermissionsResult(9, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant starts CameraActivity for a result, and that intent is reused to build the
        // camera screen.
        ShadowActivity.IntentForResult camera = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());

        // "photograph": the system camera writes the picture where CameraActivity tells it
        CameraActivity cameraScreen = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        cameraScreen.findViewById(R.id.btnTakePhoto).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(cameraScreen).getNextStartedActivityForResult();
        // The take-photo button starts the system capture with an EXTRA_OUTPUT Uri. No camera
        // runs, so the test writes 50,000 random bytes to that Uri through the content resolver.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        byte[] photo = new byte[50_000];
        new Random().nextBytes(photo);
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        // RESULT_OK comes with no data intent, since the picture is already at EXTRA_OUTPUT.
        // CameraActivity then finishes, and its own result is forwarded to the cloud screen.
        shadowOf(cameraScreen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(cameraScreen.isFinishing());
        shadowOf(mine).receiveResult(camera.intent, shadowOf(cameraScreen).getResultCode(), shadowOf(cameraScreen).getResultIntent());

        // the photo is uploaded whole and listed
        FileInfo row = TestAccounts.await(() -> {
            // Each try idles the main looper 200 ms and scans the account's stored file rows for a
            // camera_ name at status 5, with 30 as await's limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (FileInfo file : CloudFileUtil.getFileInfoListFrom(me)) {
                if (file.getFileName().startsWith("camera_") && file.getStatus() == 5) return file;
            }
            return null;
        }, 30);
        assertNotNull("uploaded", row);
        assertNotNull("listed", awaitText(mine.findViewById(R.id.phsmFileSwipeMenuListView), row.getFileName()));
        // Fetches the file by its id from the local server's getFile servlet; identical bytes show
        // the upload arrived whole.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:9090/plugins/sample/servlet?action=getFile&fileId=" + row.getId()).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertArrayEquals(photo, readAll(in));
        }
    }

    /**
     * Reads a stream to its end into a byte array, in 8 KB chunks.
     */
    static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream. A blocking read into a non-empty buffer never returns
        // 0, so > 0 stops only there.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

/*
 * Covers retrying a failed update download from its progress notification. Version 2 is published
 * and the login-choice screen's check shows the update dialog. The APK is then deleted before the
 * download is accepted, so notification id 1 reports a failure. The file is restored before that
 * notification's intent is sent, and the retry must download it intact and start the installer.
 * Sending the intent of the success notification afterwards must start the installer again with
 * the same URI.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.example.mvp.view.activity.impl.ChooseWayToLoginRegisterActivity;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The update's progress notification: a failed APK download shows "download failed" and a tap on it downloads
 * again (status 4); a tap on "download succeeded" installs the APK (status 3).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadRetryTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // As in SelfUpdateTest, half of 1 << 20 blocks are reported free so the download's space
        // check passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // the service registers the notification's receiver
        AndroidHost.provideService(SxtService.class);
    }

    @After
    public void unpublish() throws Exception {
        SelfUpdateTest.deleteTree(SelfUpdateTest.PUBLISHED.resolve("2"));
    }

    /**
     * Polls notification id 1 for up to 150 idle rounds until its title begins with the given
     * string; only the prefix is compared, so text after it is allowed.
     */
    private Notification awaitProgress(int titleRes) throws InterruptedException {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 150; i++) {
            SelfUpdateTest.idle();
            Notification progress = shadowOf(notifications).getNotification(1);
            if (progress != null && String.valueOf(progress.extras.get(Notification.EXTRA_TITLE)).startsWith(app.getString(titleRes))) {
                return progress;
            }
        }
        throw new AssertionError("no notification " + app.getString(titleRes));
    }

    @Test
    public void failedDownloadIsRetriedFromItsNotificationAndTheFinishedOneInstalls() throws Exception {
        byte[] apk = SelfUpdateTest.publish(2, 200_000);
        // the login choice as the launcher opens it without an account checks for updates
        Intent intent = new Intent(app, ChooseWayToLoginRegisterActivity.class).putExtra("intentionType", 3);
        Robolectric.buildActivity(ChooseWayToLoginRegisterActivity.class, intent).setup();
        android.app.Dialog found = SelfUpdateTest.awaitDialog(app.getString(R.string.update_found));
        // the APK is gone from the site before the download starts
        File published = SelfUpdateTest.PUBLISHED.resolve("2/sxt-2.apk").toFile();
        // The delete must succeed, so the download that starts on the click finds no file and
        // fails.
        assertTrue(published.delete());
        found.findViewById(R.id.positiveButton).performClick();
        Notification failed = awaitProgress(R.string.download_failed);

        // The same bytes are written back before the tap, so the retry must produce exactly the
        // original APK.
        Files.write(published.toPath(), apk);
        // Sending the content intent plays the tap on the "download failed" notification.
        failed.contentIntent.send();
        Intent install = SelfUpdateTest.awaitStartedActivity(Intent.ACTION_VIEW);
        File downloaded = new File(UpdateManager.getInstance(app).getPendingUpdate().getApkFilePath());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        assertEquals(FileProvider.getUriForFile(app, "com.ljs.sxt.fileprovider", downloaded), install.getData());

        // After the install, id 1 must show "download succeeded", and tapping it must start the
        // installer with the same URI.
        awaitProgress(R.string.download_succeed).contentIntent.send();
        assertEquals(install.getData(), SelfUpdateTest.awaitStartedActivity(Intent.ACTION_VIEW).getData());
    }
}

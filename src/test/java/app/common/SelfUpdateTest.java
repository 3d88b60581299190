/*
 * Plays the self-update flow from the user's side against files published under a local directory,
 * each version in its own numbered folder. Helpers publish and delete versions, store a logged-in
 * account, step the looper, and wait for a titled dialog or a started activity. The single test
 * dismisses the update prompt shown when MainActivity opens, finds the update flag on the settings
 * tab's version row, accepts the row's dialog, and then checks the install intent, the downloaded
 * bytes and the final progress notification. UpdateCheckTest and UpdateDownloadRetryTest use these
 * static helpers too.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.view.activity.impl.MainActivity;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;


/**
 * Self-update as a user meets it: the HTTP stand-in publishes a newer version than the installed one (versionCode 1),
 * the main screen's check finds it, the settings tab's version row says so, and its dialog downloads the APK and
 * hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    /**
     * The root comes from SXT_STUBS_DIR, or /tmp/sxt-stubs when it is unset, followed by
     * http/published; each version lives in a folder named by its versionCode.
     */
    static final Path PUBLISHED = Paths.get(System.getenv().getOrDefault("SXT_STUBS_DIR", "/tmp/sxt-stubs"), "http", "published");

    private SxtService service;

    @Before
    public void setUp() {
        // the device's storage has room (okdownload checks the free space before it writes)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
    }

    @After
    public void unpublish() throws Exception {
        // Removing version 2 afterwards keeps a newer release from leaking into the next test.
        deleteTree(PUBLISHED.resolve("2"));
    }

    /** Publishes version <code> on the stand-in's download site: its APK, as its build would put it there. */
    static byte[] publish(int code, int size) throws Exception {
        // Random bytes let the test prove, byte for byte, that the download is intact.
        byte[] apk = new byte[size];
        new Random().nextBytes(apk);
        Files.createDirectories(PUBLISHED.resolve(String.valueOf(code)));
        // For example, publish(2, n) writes 2/sxt-2.apk, the same path as the URL UpdateCheckTest
        // expects for version 2.
        Files.write(PUBLISHED.resolve(code + "/sxt-" + code + ".apk"), apk);
        return apk;
    }

    static void deleteTree(Path dir) throws Exception {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse order puts each file before its parent folder, so every folder is empty
                // when its turn comes; a failed delete is ignored.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /**
     * The account is stored as well as logged in, so MainActivity opens as for a signed-in user.
     */
    static User loggedInAccount(SxtService chatService) {
        User user = TestAccounts.newUser("upd");
        TestAccounts.loggedIn(chatService, user);
        UserUtil.saveUserInfoToDB(user);
        return user;
    }

    /**
     * Advances the main looper 100 ms and then sleeps 100 ms so work off the looper can progress;
     * every wait loop here is built from this step.
     */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
    }

    /** The newest showing dialog with the title (other prompts may show beside it). */
    static Dialog awaitDialog(String title) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Searching from the newest dialog backwards means the latest matching prompt wins.
            // Only showing dialogs that have a title view are compared, for up to 100 rounds of
            // about 200 ms each.
            for (int d = shown.size() - 1; d >= 0; d--) {
                Dialog dialog = shown.get(d);
                TextView titleView = dialog.isShowing() ? dialog.findViewById(R.id.title) : null;
                if (titleView != null && title.contentEquals(titleView.getText())) return dialog;
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so started intents with other actions
     * are dropped while waiting, for up to 150 rounds.
     */
    static Intent awaitStartedActivity(String action) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && action.equals(started.getAction())) return started;
        }
        throw new AssertionError("nothing started " + action);
    }

    @Test
    public void settingsVersionRowReportsNewerVersionWhoseApkDownloadsAndInstalls() throws Exception {
        byte[] apk = publish(2, 300_000);
        loggedInAccount(service);
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MainActivity.class).putExtra("selectionPage", 0);
        // selectionPage 0 is the page MainActivity is asked to open on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // the check made as the main screen opens finds version 2; not now
        awaitDialog(app.getString(R.string.update_found)).findViewById(R.id.negativeButton).performClick();

        // Clicking rlSetting switches to the settings tab that holds the version row.
        main.findViewById(R.id.rlSetting).performClick();
        idle();
        TextView flag = main.findViewById(R.id.rlVersion).findViewById(R.id.tvHasUpdateFlag);
        assertTrue("the version row says a new version is there", flag.isShown() && flag.getText().toString().equals(app.getString(R.string.update_found)));
        main.findViewById(R.id.rlVersion).performClick();
        awaitDialog(app.getString(R.string.update_found)).findViewById(R.id.positiveButton).performClick();

        // The install intent must carry the APK MIME type and a content URI from the app's
        // FileProvider authority with read permission granted.
        Intent install = awaitStartedActivity(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.ljs.sxt.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The pending update's path names the file on disk, which must match both the intent's URI
        // and the published bytes.
        File downloaded = new File(UpdateManager.getInstance(app).getPendingUpdate().getApkFilePath());
        assertEquals("the intent carries the downloaded file", FileProvider.getUriForFile(app, "com.ljs.sxt.fileprovider", downloaded), install.getData());
        assertArrayEquals("the APK arrives intact", apk, Files.readAllBytes(downloaded.toPath()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the download progress notification, and its title must begin with the
        // download-succeeded string.
        android.app.Notification progress = shadowOf(notifications).getNotification(1);
        assertNotNull(progress);
        assertTrue(String.valueOf(progress.extras.get("android.title")).startsWith(app.getString(R.string.download_succeed)));
    }
}

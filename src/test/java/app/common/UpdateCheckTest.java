package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.app.SyimApp;
import com.example.bean.UpdateInfo;
import com.example.data.sp.UpgradePreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of UpdateManager's check against the version XML the HTTP stand-in serves (installed versionCode 1):
 * only a newer released version within the device's SDK is an update, and one installed since is no longer pending;
 * the installed version's patches are fetched once each and handed to AndFix.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateCheckTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private UpdateManager manager;

    @Before
    public void setUp() throws Exception {
        // Also clears files left by a run that stopped before its @After ran.
        unpublish();
    }

    /** The process's UpdateManager, made by the first test that asks (see the method order). */
    private void checkFromScratch() {
        manager = UpdateManager.getInstance(app);
        // The instance is shared by every test in the process, so its status is reset before each
        // check.
        manager.resetStatus();
    }

    @After
    public void unpublish() throws Exception {
        SelfUpdateTest.deleteTree(SelfUpdateTest.PUBLISHED.resolve("1"));
        SelfUpdateTest.deleteTree(SelfUpdateTest.PUBLISHED.resolve("2"));
    }

    private boolean check() throws Exception {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        manager.checkUpdate(result::complete);
        // Waits up to 20 s; if the callback never comes, get() throws TimeoutException.
        return result.get(20, TimeUnit.SECONDS);
    }

    private static void describe(int code, String properties) throws Exception {
        // Each write replaces the whole file, so earlier keys such as release=false no longer
        // apply.
        Files.write(SelfUpdateTest.PUBLISHED.resolve(code + "/version.properties"), properties.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs first (method order), while this process has no UpdateManager yet: it is made at the app's next start. */
    @Test
    public void anUpdateFoundBeforeAndInstalledSinceIsNoLongerPending() throws Exception {
        // Records version 1, the installed versionCode, as the stored update with status 3.
        UpdateInfo installed = new UpdateInfo("1.0", "", "http://127.0.0.1/download/apks/1/sxt-1.apk", 1, 0, true);
        UpgradePreferences.setUpdateInfo(installed);
        UpgradePreferences.setUpdateStatusType(3);
        // Because the stored update is not newer than the installed version, hasUpgrade() clears
        // the status to 0.
        assertFalse("the settings row shows no update", SyimApp.hasUpgrade());
        assertEquals(0, UpgradePreferences.getUpdateStatusType());
    }

    @Test
    public void onlyANewerReleasedVersionForThisSdkIsAnUpdate() throws Exception {
        checkFromScratch();
        assertFalse("nothing published", check());
        SelfUpdateTest.publish(1, 1000);
        // versionCode 1 equals the installed version, so it is not newer.
        assertFalse("the installed version", check());
        SelfUpdateTest.publish(2, 1000);
        describe(2, "release=false\n");
        assertFalse("not released", check());
        // Replaces release=false, so only the SDK level rules this out.
        describe(2, "minlevel=99\n");
        assertFalse("needs a newer Android", check());
        assertEquals(0, manager.getStatus());

        // 21 lies within the device's SDK, and release is no longer set to false.
        describe(2, "minlevel=21\nname=2.0\n");
        assertTrue(check());
        assertEquals(1, manager.getStatus());
        // The URL is built from the version code: apks/2/sxt-2.apk.
        assertEquals("http://127.0.0.1/download/apks/2/sxt-2.apk", manager.getPendingUpdate().getUrl());
        // Status 1 is kept, so the second check returns true again.
        assertTrue("a found update is kept without asking again", check());
    }

    @Test
    public void patchesOfTheInstalledVersionAreFetchedOnceAndHandedToAndFix() throws Exception {
        checkFromScratch();
        SelfUpdateTest.publish(1, 1000);
        Path patches = Files.createDirectories(SelfUpdateTest.PUBLISHED.resolve("1/patches"));
        byte[] patch = "patch one".getBytes(StandardCharsets.UTF_8);
        Files.write(patches.resolve("fix1.apatch"), patch);
        assertFalse(check());
        File kept = new File(new File(app.getFilesDir(), "apatch"), "fix1.apatch");
        // Patches are fetched in the background: up to 100 × 100 ms = 10 s.
        for (int i = 0; i < 100 && !kept.exists(); i++) {
            Thread.sleep(100);
        }
        // The file can exist before it is fully written; the extra 200 ms lets the write finish.
        Thread.sleep(200);
        assertArrayEquals(patch, Files.readAllBytes(kept.toPath()));

        // a patch already applied is not fetched again; a new one is
        Files.write(patches.resolve("fix1.apatch"), "changed".getBytes(StandardCharsets.UTF_8));
        // fix1 now has different content on the server, so a second fetch would show up in the
        // kept copy.
        Files.write(patches.resolve("fix2.apatch"), patch);
        assertFalse(check());
        File second = new File(kept.getParentFile(), "fix2.apatch");
        for (int i = 0; i < 100 && !second.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(second.exists());
        // Still "patch one", which shows fix1 was not fetched again.
        assertArrayEquals(patch, Files.readAllBytes(kept.toPath()));
    }
}

package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The file helpers' rules (needs AppConfigHolder, so Logger2/SyimApp, in the build). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Deleting a chat or cloud file removes only the app's own copies, never a file the user picked elsewhere. */
    @Test
    public void deletesOnlyFilesInAppStorage() throws Exception {
        // The file is created in the app's chat-file directory, which counts as app storage.
        File own = new File(FileUtils.getChatFileDir(), "a.jpg");
        assertTrue(own.createNewFile());
        // TemporaryFolder puts this file outside app storage, like a file the user picked.
        File picked = folder.newFile("picked.jpg");

        // The return value is the number of files deleted: 1 for the app's own file, 0 for the
        // picked one.
        assertEquals(1, FileUtils.deleteOwnedFile(own.getAbsolutePath()));
        assertEquals(0, FileUtils.deleteOwnedFile(picked.getAbsolutePath()));
        assertFalse(own.exists());
        assertTrue(picked.exists());
    }

    /** SyimApp.installApk hands a downloaded package to the installer through the app's FileProvider. */
    @Test
    public void sharesAnUpgradePackageThroughTheFileProvider() {
        // The file is never created, so the URI is built from the path alone.
        Uri uri = FileUtils.getFileUri(RuntimeEnvironment.getApplication(), new File(FileUtils.getUpgradesDir(), "syt.apk"));
        assertEquals("content", uri.getScheme());
        // The authority must match the FileProvider declared in the manifest, or the URI cannot be
        // resolved.
        assertEquals("com.ljs.sxt.fileprovider", uri.getAuthority());
    }
}

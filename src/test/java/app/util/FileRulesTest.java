package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        File own = new File(FileUtils.getChatFileDir(), "a.jpg");
        assertTrue(own.createNewFile());
        File picked = folder.newFile("picked.jpg");

        assertEquals(1, FileUtils.deleteOwnedFile(own.getAbsolutePath()));
        assertEquals(0, FileUtils.deleteOwnedFile(picked.getAbsolutePath()));
        assertFalse(own.exists());
        assertTrue(picked.exists());
    }
}

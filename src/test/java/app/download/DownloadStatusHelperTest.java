/*
 * Checks DownloadStatusHelper against okdownload's in-memory breakpoint store. Each task gets a
 * record of one 10-byte block plus an empty file on disk, and the received count decides the
 * status. No record at all must give UNKNOWN. setUp makes sure the OkDownload singleton exists
 * before any test uses it.
 */
package app.download;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A file with a breakpoint record is completed when all its bytes are in, idle when part of them
 * are; without a record, the in-memory store cannot tell and the status is unknown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadStatusHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // OkDownload.with() throws when it has no context yet, and the catch then installs a
        // singleton built on the Robolectric application.
        try {
            OkDownload.with();
        } catch (RuntimeException noContextYet) {
            OkDownload.setSingletonInstance(new OkDownload.Builder(RuntimeEnvironment.getApplication()).build());
        }
    }

    /**
     * The record holds a single block starting at offset 0 with content length 10 and the given
     * received count. The empty file is created so the target exists on disk.
     */
    private DownloadTask taskWithRecord(File dir, String name, long received) throws Exception {
        DownloadTask task = DownloadStatusHelper.createTask("http://127.0.0.1:8080/f/" + name, dir.getPath(), name);
        BreakpointInfo info = OkDownload.with().breakpointStore().createAndInsert(task);
        info.addBlock(new BlockInfo(0, 10, received));
        new File(dir, name).createNewFile();
        return task;
    }

    @Test
    public void statusFollowsTheBreakpointRecord() throws Exception {
        File dir = folder.newFolder("download");
        // 10 of 10 bytes received counts as completed, while 4 of 10 leaves the file idle.
        assertEquals(StatusUtil.Status.COMPLETED, DownloadStatusHelper.getQueueStatus(taskWithRecord(dir, "a.txt", 10)));
        assertEquals(StatusUtil.Status.IDLE, DownloadStatusHelper.getQueueStatus(taskWithRecord(dir, "b.txt", 4)));

        // This task is never inserted into the breakpoint store, so only the file exists for it.
        DownloadTask noRecord = DownloadStatusHelper.createTask("http://127.0.0.1:8080/f/c.txt", dir.getPath(), "c.txt");
        new File(dir, "c.txt").createNewFile();
        assertEquals(StatusUtil.Status.UNKNOWN, DownloadStatusHelper.getFileStatus(noRecord));
    }
}

package okhttp3.subsection;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

/** The chunked upload splits a file into inclusive byte ranges of at most 100 KiB. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileBlockTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void splitsFileIntoRangesWithShortTail() throws Exception {
        File file = folder.newFile("voice.amr");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(FileBlock.DEFAULT_BLOCK_MAX_LENGTH * 2 + 50);
        }
        List<FileBlock> blocks = FileBlock.splitBy(file);
        assertEquals(3, blocks.size());
        FileBlock last = blocks.get(2);
        assertEquals(3, last.getBlockCount());
        assertEquals(FileBlock.DEFAULT_BLOCK_MAX_LENGTH * 2, last.getStart());
        assertEquals(file.length() - 1, last.getEnd());
        assertEquals(50, last.getBlockLength());
        assertEquals(FileBlock.DEFAULT_BLOCK_MAX_LENGTH - 1, blocks.get(0).getEnd());
    }

    @Test
    public void emptyFileGivesOneEmptyBlock() throws Exception {
        List<FileBlock> blocks = FileBlock.splitBy(folder.newFile("empty.txt"));
        assertEquals(1, blocks.size());
        assertEquals(0, blocks.get(0).getBlockLength());
        assertEquals(-1, blocks.get(0).getEnd());
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileIsRefused() throws Exception {
        FileBlock.splitBy(new File(folder.getRoot(), "gone.bin"));
    }
}

/*
 * Describes one slice of a file to upload and splits a file into such slices. splitBy reads the
 * file length, gets the slice count from getBlockCountBy and fills one FileBlock per slice with
 * its number, the total count, its start and inclusive end offsets, its length and the MD5 of the
 * file name, with writed at 0 and done false. Callers later set fileId, tag, writed and done as
 * the upload goes on. SubsectionRequestBody reads start, blockCount and blockLength to send one
 * slice.
 */
package okhttp3.subsection;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class FileBlock {
    public static final int UNDONE = 0;
    public static final int DONED = 1;
    /**
     * 默认数据块最大长度
     */
    public static final int DEFAULT_BLOCK_MAX_LENGTH = 1024 * 100;
    private Object tag;
    private String fileId;
    private String fileNameMD5;
    private int blockCount;
    private int blockNo;
    private long blockLength;
    private long writed;        // 此数据块已上传的数据长度
    private long start;
    private long end;
    private boolean done;
    private File file;

    private List<FileBlock> blocks;

    /**
     * Rounds the division up: 250 bytes with a maximum of 100 gives 2 remainder 50, so 3 blocks;
     * 200 bytes gives exactly 2; 0 bytes gives 0. A blockMaxLength of 0 throws ArithmeticException
     * from the remainder.
     */
    public static int getBlockCountBy(long totalLength, long blockMaxLength) {
        boolean isDivide = totalLength % blockMaxLength == 0;
        int c = (int) (totalLength / blockMaxLength);
        if (isDivide) return c;
        else return c + 1;
    }

    /**
     * Hashes only the file name, not its path or contents, so files with the same name in
     * different folders get the same value.
     */
    public static String getFileNameMd5(File file) {
        return MD5.MD5(file.getName());
    }

    /**
     * Logs each block's toString at debug level between two separator lines under this class's
     * simple name; a null list logs nothing.
     */
    public static void print(List<FileBlock> blocks) {
        if (blocks == null) return;
        String tag = FileBlock.class.getSimpleName();
        Log.d(tag, "--------------------------------------------------");
        for (FileBlock b : blocks) {
            Log.d(tag, b.toString());
        }
        Log.d(tag, "--------------------------------------------------");
    }

    public static List<FileBlock> splitBy(File file) throws FileNotFoundException {
        return splitBy(file, DEFAULT_BLOCK_MAX_LENGTH);
    }

    /**
     * 分割文件
     * 此方法只会判断文件是否存在，具体文件信息由使用者自己决定是否需要比对
     *
     * @return 数据块列表
     */
    public static List<FileBlock> splitBy(File file, int blockMaxLength) throws FileNotFoundException {
        if (file == null) throw new IllegalArgumentException("file == null");
        if (!file.exists()) throw new FileNotFoundException(file.getAbsolutePath());
        if (file.isDirectory()) throw new IllegalArgumentException("file is directory()");

        List<FileBlock> blocks;
        String fileNameMd5 = getFileNameMd5(file);
        long fileLength = file.length();
        // This remainder is the length of a short last block and is used only when the length does
        // not divide evenly.
        long lastBlockLength = fileLength % blockMaxLength;
        boolean isDivide = fileLength % blockMaxLength == 0;
        int c = getBlockCountBy(fileLength, blockMaxLength);
        // The count is 0 only for an empty file, which still gets one block of length 0 whose end
        // is -1.
        if (c == 0) {
            // 只存在一个数据块
            blocks = new ArrayList(1);
            FileBlock block = new FileBlock();
            block.setBlockCount(1);
            block.setBlockNo(0);
            block.setBlockLength(fileLength);
            block.setStart(0);
            block.setEnd(fileLength - 1);
            block.setFileNameMD5(fileNameMd5);
            block.setWrited(0);
            block.setDone(false);
            block.setFile(file);
            blocks.add(block);
        } else {
            blocks = new ArrayList(c);
            for (int i = 0; i < c; i++) {
                FileBlock block = new FileBlock();
                block.setBlockCount(c);
                block.setBlockNo(i);
                block.setFileNameMD5(fileNameMd5);
                // Multiplication happens in long, for example block 2 of 100 starts at 200.
                block.setStart((long) i * blockMaxLength);
                block.setWrited(0);
                block.setDone(false);
                block.setFile(file);
                // With 250 bytes and a maximum of 100, blocks 0 and 1 cover 0..99 and 100..199,
                // and block 2 covers 200..249 with length 50; when the length divides evenly the
                // last block is full length.
                if (i == c - 1) {
                    // 最后一个数据块
                    if (isDivide) block.setBlockLength(blockMaxLength);
                    else block.setBlockLength(lastBlockLength);
                    block.setEnd(fileLength - 1);
                } else {
                    block.setBlockLength(blockMaxLength);
                    // The end is inclusive and computed in long, one less than the next block's
                    // start.
                    block.setEnd((i + 1L) * blockMaxLength - 1);
                }
                blocks.add(block);
            }
        }
        return blocks;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public long getBlockLength() {
        return blockLength;
    }

    public int getBlockNo() {
        return blockNo;
    }

    public List<FileBlock> getBlocks() {
        return blocks;
    }

    public long getEnd() {
        return end;
    }

    public File getFile() {
        return file;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileNameMD5() {
        return fileNameMD5;
    }

    public long getStart() {
        return start;
    }

    public Object getTag() {
        return tag;
    }

    public long getWrited() {
        return writed;
    }

    public boolean isDone() {
        return this.done;
    }

    /**
     * 一个文件是否只存在一个数据块
     */
    public boolean isFileFull() {
        // True for a file that fits in one block, including an empty file, since splitBy sets
        // blockCount to 1 in both cases.
        return blockCount == 1;
    }

    public boolean isFirstBlock() {
        return this.blockNo == 0;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public void setBlockLength(long blockLength) {
        this.blockLength = blockLength;
    }

    public void setBlockNo(int blockNo) {
        this.blockNo = blockNo;
    }

    public void setBlocks(List<FileBlock> blocks) {
        this.blocks = blocks;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileNameMD5(String fileNameMD5) {
        this.fileNameMD5 = fileNameMD5;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setWrited(long writed) {
        this.writed = writed;
    }

    @Override
    public String toString() {
        // Leaves out fileId, tag, writed and done; the file is shown by its absolute path, or
        // null.
        return "FileBlock{" +
                "fileNameMD5='" + fileNameMD5 + '\'' +
                ", blockCount=" + blockCount +
                ", blockNo=" + blockNo +
                ", blockLength=" + blockLength +
                ", start=" + start +
                ", end=" + end +
                ", file=" + '\'' + (file == null ? null : file.getAbsolutePath()) + '\'' +
                '}';
    }
}

/*
 * Keeps resumable upload state in the "UploadFile" SQLite table, one row per block of a file,
 * keyed by a packet id and a block number. The two create-or-continue methods first load the rows
 * for the packet id and return them when any exist. Only when none exist do they build blocks,
 * either a single block spanning the whole file or the pieces from FileBlock.splitBy, and insert
 * them through saveFileBlock. uploadCompleted sets one block's done flag, and uploadFailed resets
 * its done flag and written length, both selecting by packet id and block number. deleteHistory
 * removes one packet's rows and deleteAllHistory removes the whole table.
 */
package com.example.bean.Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.subsection.FileBlock;
import okhttp3.subsection.MD5;

/**
 * All methods are static and use the database handles inherited from Util.
 */
public class UploadFileUtil extends Util {

    private static String getTableName() {
        return "UploadFile";
    }

    /**
     * 尝试创建或继续开始一个新的上传文件传输任务
     *
     * @param packet_id 包标识
     * @param file      文件
     * @return 一个文件分块
     */
    public static FileBlock createOrContinueUploadFileTask(String packet_id, File file) {

        // 尝试加载一个文件分块
        FileBlock uploadTaskInfo = getFileBlockBy(packet_id);

        // 如果尚未创建一个上传任务
        if (null == uploadTaskInfo) {
            // 构造一个新的分块载体
            long length = file.length();
            // A new task is one block covering the whole file, e.g. a 1000-byte file gives block 1
            // of 1 with start 0, end 999 and length 1000. A missing or empty file has length 0 and
            // gives end -1.
            uploadTaskInfo = new FileBlock();
            uploadTaskInfo.setFile(file);
            uploadTaskInfo.setDone(false);
            uploadTaskInfo.setFileNameMD5(MD5.MD5(file.getName()));
            uploadTaskInfo.setBlockCount(1);
            uploadTaskInfo.setBlockNo(1);
            uploadTaskInfo.setBlockLength(length);
            uploadTaskInfo.setStart(0);
            uploadTaskInfo.setEnd(length - 1);
            uploadTaskInfo.setWrited(0);

            // 在数据库中记录这个任务
            saveFileBlock(packet_id, uploadTaskInfo);
        }

        // When rows already exist, this is the last one by block_no, rebuilt from the stored path,
        // and the file argument is not used.
        return uploadTaskInfo;
    }

    /**
     * 尝试创建或继续开始一个新的上传文件传输任务
     *
     * @param packet_id 包标识
     * @param file      文件
     * @param block_len 块长度
     * @return 一组文件分块
     */
    public static List<FileBlock> createOrContinueUploadFileMulTask(String packet_id, File file, int block_len) {
        // Existing rows for the packet are returned as stored, whatever block_len is. When no rows
        // exist and splitBy throws FileNotFoundException, the value stays null and null is
        // returned.
        List<FileBlock> uploadTaskInfos = null;
        try {
            // 尝试加载一个文件分块
            uploadTaskInfos = getFileBlocksBy(packet_id);

            // 如果尚未创建一个上传任务
            if (null == uploadTaskInfos) {
                // 将文件切片
                uploadTaskInfos = FileBlock.splitBy(file, block_len);
                // Each block is inserted as its own row under the same packet id.
                saveFileBlocks(packet_id, uploadTaskInfos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return uploadTaskInfos;
    }

    /**
     * 根据包标识加载所有相关文件块载体
     *
     * @param packet_id 包标识
     * @return 一组相关联文件载体
     */
    private static List<FileBlock> getFileBlocksBy(String packet_id) {
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {
                // 主键
                "_id",
                // 用来记录是那条消息包
                "package_id",
                //文件路径
                "file_path",
                // 文件名的MD5值
                "file_name_md5",
                // 总块数
                "block_count",
                // 块长度
                "block_length",
                // 块编号
                "block_no",
                // 块起始位置
                "p_start",
                // 块结束位置
                "p_end",
                // 该块已经写入的长度
                "write_length",
                // 是否已完成写入
                "done",
        };
        String selection = "" +
                "package_id = ? ";
        String[] selectionArgs = {
                packet_id,
        };
        String groupBy = null;
        String having = null;
        // Ascending block_no keeps the list in file order.
        String orderBy = "block_no ASC ";

        List<FileBlock> fileBlocks = null;
        Cursor cursor = null;
        File file = null;
        String md5 = null;
        cursor = db.query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy);
        // No matching rows returns null rather than an empty list, which the create-or-continue
        // method takes as the signal to build a new task.
        if (null != cursor && 0 != cursor.getCount()) {
            fileBlocks = new ArrayList<FileBlock>(cursor.getCount());
            try {
                while (cursor.moveToNext()) {
                    // file and md5 are still null for the first row, so they are read from its
                    // columns; later rows reuse that first row's File object and md5.
                    FileBlock fileBlock = readFileBlockBy(cursor, file, md5);
                    if (null == file) {
                        file = fileBlock.getFile();
                    }
                    if (null == md5) {
                        md5 = fileBlock.getFileNameMD5();
                    }
                    fileBlocks.add(fileBlock);
                }
            } finally {
                cursor.close();
            }
        }

        return fileBlocks;
    }

    /**
     * @param cursor
     * @param file   文件载体
     * @param md5    文件名称的MD5
     * @return 一个解析结构
     */
    private static FileBlock readFileBlockBy(Cursor cursor,
                                             File file, String md5) {
        // A non-null file or md5 passed in is used in place of the row's file_path or
        // file_name_md5.
        if (null == file) {
            file = new File(cursor.getString(cursor.getColumnIndex("file_path")));
        }
        if (null == md5) {
            md5 = cursor.getString(cursor.getColumnIndex("file_name_md5"));
        }
        // getColumnIndex returns -1 for a column the query did not select, so the cursor must
        // include every column read here.
        int blockCount = cursor.getInt(cursor.getColumnIndex("block_count"));
        long blockLength = cursor.getLong(cursor.getColumnIndex("block_length"));
        int blockNo = cursor.getInt(cursor.getColumnIndex("block_no"));
        // Positions and lengths are read with getLong, so values beyond the int range come back
        // intact.
        long start = cursor.getLong(cursor.getColumnIndex("p_start"));
        long end = cursor.getLong(cursor.getColumnIndex("p_end"));
        long writeLength = cursor.getLong(cursor.getColumnIndex("write_length"));
        int intIsDone = cursor.getInt(cursor.getColumnIndex("done"));

        FileBlock fileBlock = new FileBlock();
        fileBlock.setFile(file);
        fileBlock.setFileNameMD5(md5);
        fileBlock.setBlockCount(blockCount);
        fileBlock.setBlockLength(blockLength);
        fileBlock.setBlockNo(blockNo);
        fileBlock.setStart(start);
        fileBlock.setEnd(end);
        fileBlock.setWrited(writeLength);
        // Only a stored 1 counts as done, matching the 1/0 written by saveFileBlock and the update
        // methods.
        fileBlock.setDone(1 == intIsDone);
        return fileBlock;
    }

    /**
     * 根据包标识将一个文件载体加载进一个块中
     *
     * @param packet_id 消息包标识
     * @return 一个文件载体
     */
    private static FileBlock getFileBlockBy(String packet_id) {
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {
                // 主键
                "_id",
                // 用来记录是那条消息包
                "package_id",
                //文件路径
                "file_path",
                // 文件名的MD5值
                "file_name_md5",
                // 总块数
                "block_count",
                // 块长度
                "block_length",
                // 块编号
                "block_no",
                // 块起始位置
                "p_start",
                // 块结束位置
                "p_end",
                // 该块已经写入的长度
                "write_length",
                // 是否已完成写入
                "done",
        };
        String selection = "" +
                "package_id = ? ";
        String[] selectionArgs = {
                packet_id,
        };
        String groupBy = null;
        String having = null;
        String orderBy = "block_no ASC ";

        FileBlock fileBlock = null;
        Cursor cursor = null;
        cursor = db.query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy);
        if (null != cursor && 0 != cursor.getCount()) {
            try {
                // Every row is read but only the last is kept, so a packet with several blocks
                // yields the one with the highest block_no, and a packet with no rows yields null.
                while (cursor.moveToNext()) {
                    fileBlock = readFileBlockBy(cursor, null, null);
                }
            } finally {
                cursor.close();
            }
        }
        return fileBlock;
    }

    /**
     * 保存一个文件块传输任务
     */
    public static long saveFileBlock(String packet_id, FileBlock file_block) {
        ContentValues cv = new ContentValues();
        cv.put("package_id", packet_id);
        // The file must be set, because its absolute path is what readFileBlockBy reopens later.
        cv.put("file_path", file_block.getFile().getAbsolutePath());
        cv.put("file_name_md5", file_block.getFileNameMD5());
        cv.put("block_count", file_block.getBlockCount());
        cv.put("block_length", file_block.getBlockLength());
        cv.put("block_no", file_block.getBlockNo());
        cv.put("p_start", file_block.getStart());
        cv.put("p_end", file_block.getEnd());
        cv.put("write_length", file_block.getWrited());
        cv.put("done", file_block.isDone() ? 1 : 0);

        // 写数据库
        SQLiteDatabase db = getWritableDatabase();
        // insert returns the new row id, or -1 when it fails.
        long rowId = db.insert(getTableName(), null, cv);

        // 刷新
        if (rowId > 0) {
            notifyDataChanged(file_block);
        }
        return rowId;
    }

    /**
     * 指定一组块保存进传输任务队列
     *
     * @return 成功存储的数量
     */
    public static int saveFileBlocks(String packet_id, List<FileBlock> blocks) {
        int effectiveCount = 0;
        for (FileBlock block : blocks) {
            // A block is counted unless saveFileBlock returned 0; the blocks are inserted one by
            // one with no surrounding transaction.
            if (0 == saveFileBlock(packet_id, block)) {
                continue;
            }
            ++effectiveCount;
        }
        return effectiveCount;
    }

    /**
     * 上传完成，将该块标记为已完成
     *
     * @return 受到影响的行数量
     */
    public static int uploadCompleted(String packet_id, FileBlock block_info) {
        String whereClause = "package_id = ? and block_no = ? ";
        String[] whereArgs = new String[]{
                packet_id,
                String.valueOf(block_info.getBlockNo())
        };


        ContentValues cv = new ContentValues(1);
        // Only the done flag changes and write_length keeps its stored value. A packet and block
        // number with no row updates nothing and returns 0.
        cv.put("done", 1);

        SQLiteDatabase db = getWritableDatabase();
        int rowsAffected = db.update(getTableName(), cv, whereClause, whereArgs);

        if (rowsAffected > 0) {
            notifyDataChanged(null);
        }

        return rowsAffected;
    }

    /**
     * 上传失败(任务被中断)
     *
     * @param packet_id  包标识
     * @param block_info 该分块消息
     */
    public static int uploadFailed(String packet_id, FileBlock block_info) {
        String whereClause = "package_id = ? and block_no = ? ";
        String[] whereArgs = new String[]{
                packet_id,
                String.valueOf(block_info.getBlockNo())
        };


        // Resetting both fields makes the stored block read back as not done with nothing written.
        ContentValues cv = new ContentValues(1);
        // 把完成标识设置为0
        cv.put("done", 0);
        // 把已经写入的长度设置为0
        cv.put("write_length", 0);

        SQLiteDatabase db = getWritableDatabase();
        int rowsAffected = db.update(getTableName(), cv, whereClause, whereArgs);

        if (rowsAffected > 0) {
            notifyDataChanged(null);
        }

        return rowsAffected;
    }

    /**
     * 根据包id删除文件上传记录
     */
    public static int deleteHistory(String packet_id) {
        int deleteCnt = 0;
        SQLiteDatabase db = getWritableDatabase();
        // All block rows of the packet are removed, so the next create-or-continue call with that
        // packet id builds a new task.
        String whereClause = "package_id = ? ";
        String whereArgs[] = new String[]{packet_id};
        deleteCnt = db.delete(getTableName(), whereClause, whereArgs);
        if (deleteCnt > 0) {
            notifyDataChanged(null);
        }

        return deleteCnt;
    }

    /**
     * 删除所有文件上传记录
     */
    public static int deleteAllHistory() {
        int deleteCnt = 0;
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes the rows of every packet.
        deleteCnt = db.delete(getTableName(), null, null);
        if (deleteCnt > 0) {
            notifyDataChanged(null);
        }

        return deleteCnt;
    }

    private static void notifyDataChanged(FileBlock block) {
    }
}

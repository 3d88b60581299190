/*
 * Stores per-account file records in the CloudFile table, keyed by userJidAndPort plus fileId, and
 * keeps the local copies named by localPath in step with those records. New rows enter through
 * saveFileInfoToDB or saveSharedFileInfo with newFlag 1 and are read back through
 * readFileInfoByCursorCurrentRow using the PROJECTION_ALL columns. The update methods change them
 * one field at a time or in bulk. Deleting records first reads the stored rows, so their local
 * files can be removed before the rows and their paths are gone. Most writes send a change notice
 * only when the affected-row count is above zero.
 */
package com.example.bean.Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.example.bean.FileInfo;
import com.example.bean.User;

import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CloudFileUtil extends Util {
    private static final int CHAT_PAGE_COUNT = 20;
    /**
     * 获取文件详情需要*
     */
    private static final String[] PROJECTION_ALL = { "_id", "fileId",
            "fileName", "creatorJid", "userJidAndPort", "createTime",
            "fileProperty", "fileType", "fileUrl", "fileSize", "newFlag",
            "fileStatus", "creatorDeleted", "process", "userAction",
            "readContent", "localPath" };

    /**
     * Local copies go first, because once the rows are deleted their paths can no longer be read.
     * Returns the number of rows deleted.
     */
    public static int deleteAll() {
        for (FileInfo f : getFileInfoList())
            deleteLocalFile(f);
        int delete = getWritableDatabase().delete(getTableName(), null, null);
        if (delete > 0) {
            notifyDataChanged(null);
        }
        return delete;
    }

    /**
     * Local files are removed only for rows that getFileInfoListFrom returns, which excludes rows
     * with creatorDeleted 1. The delete itself removes every row of the user.
     */
    public static int deleteFileInfoBy(User user) {
        String whereClause;
        String[] whereArgs;
        whereClause = "userJidAndPort = ? ";
        whereArgs = new String[] { user.getJidAndPort() };

        for (FileInfo f : getFileInfoListFrom(user))
            deleteLocalFile(f);
        int delete = getWritableDatabase().delete(getTableName(), whereClause,
                whereArgs);
        if (delete > 0)
            notifyDataChanged(null);
        return delete;
    }

    /**
     * Both keys must be set, or an IllegalArgumentException is thrown before anything changes. The
     * local path comes from the stored row, not from the argument, so a FileInfo holding only the
     * two keys is enough.
     */
    public static int deleteFileInfoByFileId(FileInfo file) {
        if (file.getUserJidAndPort() == null) {
            throw new IllegalArgumentException("This file does not bind user information");
        }
        if (file.getId() == null) {
            throw new IllegalArgumentException("This file has no specified ID");
        }
        deleteLocalFile(getFileInfoById(file));
        String whereClause = "userJidAndPort = ? and fileId = ? ";
        String[] whereArgs = new String[] { file.getUserJidAndPort(),
                file.getId() };
        int delete = getWritableDatabase().delete(getTableName(), whereClause,
                whereArgs);
        if (delete > 0) {
            notifyDataChanged(null);
        }
        return delete;
    }

    /**
     * 批量删除文件
     *
     * @param files
     */
    public static int deleteFileInfos(Collection<FileInfo> files) {
        // Adds up the rows removed for each file. A file failing the key checks throws and ends
        // the loop, and the files before it stay deleted.
        int count = 0;
        for (FileInfo f : files) {
            int delete = deleteFileInfoByFileId(f);
            count += delete;
        }
        return count;
    }

    /**
     * Returns without action for a null record, or for a file the account created whose status is
     * not 1, 2 or 3. Otherwise it passes a non-empty localPath to FileUtils.deleteOwnedFile. The
     * row is never touched here.
     */
    private static void deleteLocalFile(FileInfo info) {
        if (info == null) {
            return;
        }
        if (isOwnerFile(info) && !isDownloadFile(info)) {
            return;
        }
        if (!TextUtils.isEmpty(info.getLocalPath())) {
            FileUtils.deleteOwnedFile(info.getLocalPath());
        }
    }

    /**
     * Deletes local copies without touching any row, and counts only files that existed and were
     * removed. A null list means every row. Files with userAction 1 are skipped, as are the
     * account's own files without status 1, 2 or 3. Example: of three records, one with userAction
     * 1, one own file at status 0, and one with an existing path, the result is 1.
     */
    public static int deleteViewCache(List<FileInfo> datas) {
        int result = 0;
        if (datas == null) {
            datas = getFileInfoList();
        }
        if (datas == null) {
            return result;
        }

        for (int i = 0; i < datas.size(); i++) {
            FileInfo info = datas.get(i);
            if (info.getUserAction() == 1)
                continue;
            if (isOwnerFile(info) && !isDownloadFile(info)) {// 不删除未下载的自己的文件
                continue;
            }
            if (!TextUtils.isEmpty(info.getLocalPath())) {
                File tmp = new File(info.getLocalPath());
                if (tmp.exists()) {
                    if (tmp.delete())
                        result++;
                }
            }
        }
        return result;
    }

    // File is Exists
    public static boolean fileIsExists(@NonNull FileInfo file) {
        // A null or empty localPath gives false without checking the disk.
        if (!TextUtils.isEmpty(file.getLocalPath())) {
            File f = new File(file.getLocalPath());
            return f.exists();
        }
        return false;
    }

    /**
     * The loop keeps the last row read. If several rows share both keys, the one sorted last by
     * newFlag DESC, createTime DESC is returned. Gives null when none match.
     */
    public static FileInfo getFileInfoById(FileInfo file) {
        FileInfo fileInfo = null;
        String[] projection = PROJECTION_ALL;
        String whereClause = "userJidAndPort = ? and fileId = ? ";
        String[] whereArgs = { file.getUserJidAndPort(), file.getId() };
        Cursor cursor = getReadableDatabase().query(getTableName(), projection,
                whereClause, whereArgs, null, null, "newFlag DESC, createTime DESC ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                fileInfo = readFileInfoByCursorCurrentRow(cursor);
            }
            cursor.close();
        }
        return fileInfo;
    }

    /**
     * Every row of every account, in the table's own order, with no sorting.
     */
    public static List<FileInfo> getFileInfoList() {

        String[] projection = PROJECTION_ALL;
        Cursor cursor = getReadableDatabase().query(getTableName(), projection,
                null, null, null, null, null);
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FileInfo info = readFileInfoByCursorCurrentRow(cursor);
                if (info != null) {
                    fileInfos.add(info);
                }
            }
            cursor.close();
        }
        return fileInfos;
    }

    /**
     * Only the user's rows with creatorDeleted 0, ordered first by newFlag descending and then by
     * newest createTime.
     */
    public static List<FileInfo> getFileInfoListFrom(User user) {
        String[] projection = PROJECTION_ALL;
        String whereClause = "userJidAndPort = ? and creatorDeleted = ? ";

        String[] whereArgs = new String[] { user.getJidAndPort(),
                String.valueOf(0) };

        Cursor cursor = getReadableDatabase().query(getTableName(), projection,
                whereClause, whereArgs, null, null, "newFlag DESC, createTime DESC ");
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FileInfo info = readFileInfoByCursorCurrentRow(cursor);
                if (info != null) {
                    fileInfos.add(info);
                }
            }
            cursor.close();
        }
        return fileInfos;
    }

    /**
     * Covers new files of all accounts. Every matched row has newFlag 1, so the ordering comes
     * down to newest createTime first.
     */
    public static List<FileInfo> getNewFileInfo() {

        String[] projection = PROJECTION_ALL;
        String selection = "newFlag = ? ";
        String[] selectionArgs = { "1" };
        Cursor cursor = getReadableDatabase().query(getTableName(), projection,
                selection, selectionArgs, null, null, "newFlag DESC, createTime DESC ");
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FileInfo info = readFileInfoByCursorCurrentRow(cursor);
                if (info != null) {
                    fileInfos.add(info);
                }
            }
            cursor.close();
        }
        return fileInfos;
    }

    // File is Download
    public static boolean isDownloadFile(@NonNull FileInfo file) {
        // True only for statuses 1, 2 and 3. saveFileInfoToDB starts rows at 0 or 5, neither of
        // which makes this true; resetFileInfoStatus moves 1 to 3.
        return file.getStatus() == 1
                || file.getStatus() == 2
                || file.getStatus() == 3;
    }

    // File is Owner
    public static boolean isOwnerFile(@NonNull FileInfo file) {
        // Cuts userJidAndPort at its last "@" and compares that prefix with the creator. Example:
        // "a@b@c" gives "a@b", so a creator of "a@b" makes this true. An empty value on either
        // side gives false.
        if (TextUtils.isEmpty(file.getUserJidAndPort())
                || TextUtils.isEmpty(file.getCreator())) {
            return false;
        }
        String userJid = file.getUserJidAndPort().substring(
                0,
                file.getUserJidAndPort().lastIndexOf(
                        "@"));
        return TextUtils.equals(file.getCreator(), userJid);
    }

    /**
     * Clears newFlag only on the user's rows with creatorDeleted 0; rows marked creatorDeleted
     * keep their flag.
     */
    public static int markRead(User user) {
        ContentValues values = new ContentValues();
        values.put("newFlag", 0);
        String whereClause = "userJidAndPort = ? and creatorDeleted = ? ";
        String[] whereArgs = { user.getJidAndPort(), String.valueOf(0) };

        int update = getWritableDatabase().update(getTableName(), values,
                whereClause, whereArgs);
        if (update > 0)
            notifyDataChanged(null);
        return update;
    }

    private static void notifyDataChanged(FileInfo fileInfo) {
        Util.notifyDataChanged(6, fileInfo);
    }

    /**
     * Gives null for a null or closed cursor. Every column is found by name, so the query must
     * select the PROJECTION_ALL columns; _id is selected but not read. creatorDeleted becomes true
     * only when the stored value equals 1.
     */
    private static FileInfo readFileInfoByCursorCurrentRow(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        int idx = cursor.getColumnIndex("fileId");
        String id = cursor.getString(idx);

        idx = cursor.getColumnIndex("fileName");
        String fileName = cursor.getString(idx);

        idx = cursor.getColumnIndex("creatorJid");
        String creatorJid = cursor.getString(idx);

        idx = cursor.getColumnIndex("userJidAndPort");
        String userJidAndPort = cursor.getString(idx);

        idx = cursor.getColumnIndex("fileType");
        String fileType = cursor.getString(idx);

        idx = cursor.getColumnIndex("fileUrl");
        String fileUrl = cursor.getString(idx);

        idx = cursor.getColumnIndex("localPath");
        String localPath = cursor.getString(idx);

        idx = cursor.getColumnIndex("createTime");
        long createTime = cursor.getLong(idx);

        idx = cursor.getColumnIndex("fileSize");
        long fileSize = cursor.getLong(idx);

        idx = cursor.getColumnIndex("fileProperty");
        int fileProperty = cursor.getInt(idx);

        idx = cursor.getColumnIndex("fileStatus");
        int fileStatus = cursor.getInt(idx);

        idx = cursor.getColumnIndex("newFlag");
        int newFlag = cursor.getInt(idx);

        idx = cursor.getColumnIndex("creatorDeleted");
        int creatorDeleted = cursor.getInt(idx);

        idx = cursor.getColumnIndex("process");
        int process = cursor.getInt(idx);

        idx = cursor.getColumnIndex("userAction");
        int userAction = cursor.getInt(idx);

        idx = cursor.getColumnIndex("readContent");
        int readContent = cursor.getInt(idx);

        FileInfo fileInfo = new FileInfo();
        fileInfo.setId(id);
        fileInfo.setFileName(fileName);
        fileInfo.setCreator(creatorJid);
        fileInfo.setUserJidAndPort(userJidAndPort);
        fileInfo.setFileType(fileType);
        fileInfo.setFileUrl(fileUrl);
        fileInfo.setLocalPath(localPath);
        fileInfo.setCreateDate(createTime);
        fileInfo.setFileSize(fileSize);
        fileInfo.setFileProperty(fileProperty);
        fileInfo.setStatus(fileStatus);
        fileInfo.setCreatorDeleted(creatorDeleted == 1);
        fileInfo.setProcess(process);
        fileInfo.setNewFlag(newFlag);
        fileInfo.setUserAction(userAction);
        fileInfo.setReadContent(readContent);

        return fileInfo;
    }

    /**
     * Rewrites the fileId key of the matching row. The argument object keeps its old id, so later
     * calls must pass a FileInfo carrying the new one.
     */
    public static int replaceFileInfoId(FileInfo file, String id) {
        if (file.getUserJidAndPort() == null)
            throw new IllegalArgumentException(
                    "This file does not bind user information");
        else if (file.getId() == null)
            throw new IllegalArgumentException(
                    "This file has no specified ID");

        ContentValues values = new ContentValues();
        values.put("fileId", id);
        String whereClause = "userJidAndPort = ? and fileId = ? ";
        String[] whereArgs = new String[] { file.getUserJidAndPort(),
                file.getId() };
        int counts = getWritableDatabase().update(getTableName(), values,
                whereClause, whereArgs);
        if (counts > 0) {
            notifyDataChanged(null);
        }
        return counts;
    }

    /**
     * 将状态为 1 的文件改为 3，状态为 4 的文件改为 6
     */
    public static int resetFileInfoStatus() {
        // Runs the two updates one after the other, adds their counts and sends one notice for
        // both. Example: two rows at status 1 and one at 4 give 3.
        int counts = 0;
        {
            ContentValues values = new ContentValues();
            values.put("fileStatus", 3);
            String whereClause = "fileStatus = ? ";
            String[] whereArgs = new String[] {
                    String.valueOf(1) };
            counts += getWritableDatabase().update(getTableName(), values,
                    whereClause, whereArgs);
        }
        {
            ContentValues values = new ContentValues();
            values.put("fileStatus", 6);
            String whereClause = "fileStatus = ? ";
            String[] whereArgs = new String[] { String
                    .valueOf(4) };
            counts += getWritableDatabase().update(getTableName(), values,
                    whereClause, whereArgs);
        }
        if (counts > 0) {
            notifyDataChanged(null);
        }
        return counts;
    }

    /**
     * 批量保存文件
     *
     * @param files
     */
    public static int saveFileInfoToDB(Collection<FileInfo> files) {
        // Counts the files that saveFileInfoToDB reports as saved; no existing row is looked up
        // first.
        int count = 0;
        for (FileInfo f : files) {
            count += saveFileInfoToDB(f) ? 1 : 0;
        }
        return count;
    }

    /**
     * Writes only the fields that differ from their unset markers: null for text; -1 for property,
     * status, newFlag, userAction and readContent; 0 for size and process. creatorDeleted can only
     * be set to 1 here, and a process of 0 is never written. Example: a FileInfo with both keys,
     * status 2 and everything else unset updates fileStatus alone.
     */
    public static int updateFileInfo(@NonNull FileInfo file) {
        if (file.getUserJidAndPort() == null)
            throw new IllegalArgumentException(
                    "This file does not bind user information");
        else if (file.getId() == null)
            throw new IllegalArgumentException(
                    "This file has no specified ID");

        ContentValues values = new ContentValues();
        if (file.getFileName() != null) {
            values.put("fileName", file.getFileName());
        }
        if (file.getFileProperty() != -1) {
            values.put("fileProperty", file.getFileProperty());
        }
        if (file.getFileSize() != 0) {
            values.put("fileSize", file.getFileSize());
        }
        if (file.getFileUrl() != null) {
            values.put("fileUrl", file.getFileUrl());
        }
        if (file.getFileType() != null) {
            values.put("fileType", file.getFileType());
        }
        if (file.getStatus() != -1) {
            values.put("fileStatus", file.getStatus());
        }
        if (file.getProcess() != 0) {
            values.put("process", file.getProcess());
        }
        if (file.getNewFlag() != -1) {
            values.put("newFlag", file.getNewFlag());
        }
        if (file.getUserAction() != -1) {
            values.put("userAction", file.getUserAction());
        }
        if (file.getReadContent() != -1) {
            values.put("readContent", file.getReadContent());
        }
        if (file.isCreatorDeleted() == true) {
            values.put("creatorDeleted", 1);
        }
        if (file.getLocalPath() != null) {
            values.put("localPath", file.getLocalPath());
        }

        // Nothing to write, so it returns 0 without touching the database or notifying.
        if (values.size() == 0) {
            return 0;
        }

        String whereClause = "userJidAndPort = ? and fileId = ? ";
        String[] whereArgs = new String[] { file.getUserJidAndPort(),
                file.getId() };
        int counts = getWritableDatabase().update(getTableName(), values,
                whereClause, whereArgs);

        if (counts > 0) {
            notifyDataChanged(null);
        }
        return counts;
    }

    /**
     * Sets userAction alone; a value of 1 keeps the local copy out of deleteViewCache.
     */
    public static int updateFileInfoAction(FileInfo file, int action) {
        if (file.getUserJidAndPort() == null)
            throw new IllegalArgumentException(
                    "This file does not bind user information");
        else if (file.getId() == null)
            throw new IllegalArgumentException(
                    "This file has no specified ID");

        ContentValues values = new ContentValues();
        values.put("userAction", action);
        String whereClause = "userJidAndPort = ? and fileId = ? ";
        String[] whereArgs = new String[] { file.getUserJidAndPort(),
                file.getId() };
        int counts = getWritableDatabase().update(getTableName(), values,
                whereClause, whereArgs);

        if (counts > 0) {
            notifyDataChanged(null);
        }
        return counts;
    }

    /**
     * Sets process alone, including 0, which updateFileInfo would skip.
     */
    public static int updateFileInfoProgress(FileInfo file, int progress) {
        if (file.getUserJidAndPort() == null)
            throw new IllegalArgumentException(
                    "This file does not bind user information");
        else if (file.getId() == null)
            throw new IllegalArgumentException(
                    "This file has no specified ID");

        ContentValues values = new ContentValues();
        values.put("process", progress);
        String whereClause = "userJidAndPort = ? and fileId = ? ";
        String[] whereArgs = new String[] { file.getUserJidAndPort(),
                file.getId() };
        int counts = getWritableDatabase().update(getTableName(), values,
                whereClause, whereArgs);

        if (counts > 0) {
            notifyDataChanged(null);
        }
        return counts;
    }

    /**
     * Sets fileStatus alone; the value is not checked.
     */
    public static int updateFileInfoStatus(FileInfo file, int status) {
        if (file.getUserJidAndPort() == null)
            throw new IllegalArgumentException(
                    "This file does not bind user information");
        else if (file.getId() == null)
            throw new IllegalArgumentException(
                    "This file has no specified ID");

        ContentValues values = new ContentValues();
        values.put("fileStatus", status);
        String whereClause = "userJidAndPort = ? and fileId = ? ";
        String[] whereArgs = new String[] { file.getUserJidAndPort(),
                file.getId() };
        int counts = getWritableDatabase().update(getTableName(), values,
                whereClause, whereArgs);

        if (counts > 0) {
            notifyDataChanged(null);
        }
        return counts;
    }

    /**
     * Inserts a fresh row without looking for an existing one. newFlag is 1; process, userAction,
     * readContent and creatorDeleted are 0; fileStatus is 5 for a file the account created and 0
     * otherwise. The notice carries the file.
     */
    public static boolean saveFileInfoToDB(FileInfo file) {
        ContentValues values = new ContentValues();
        values.put("fileId", file.getId());
        values.put("fileName", file.getFileName());
        values.put("fileProperty", file.getFileProperty());
        values.put("fileSize", file.getFileSize());
        values.put("fileUrl", file.getFileUrl());
        values.put("fileType", file.getFileType());
        values.put("fileStatus", isOwnerFile(file) ? 5 : 0);
        values.put("process", 0);
        values.put("newFlag", 1);
        values.put("userAction", 0);
        values.put("readContent", 0);
        values.put("creatorJid", file.getCreator());
        values.put("userJidAndPort", file.getUserJidAndPort());
        values.put("createTime", file.getCreateDate());
        values.put("creatorDeleted", 0);
        values.put("localPath", file.getLocalPath());
        long rowId = getWritableDatabase().insert(getTableName(), null, values);
        boolean success = rowId != 0;
        if (success)
            notifyDataChanged(file);
        return success;
    }

    /**
     * A file shared with the account: listed anew (a new file), or when the account already holds its row (shared
     * before, perhaps taken back since), that row listed again with the name, share kind, size and time given and
     * its local copy kept.
     */
    public static boolean saveSharedFileInfo(FileInfo file) {
        // With no stored row for both keys, it takes the plain insert path.
        if (getFileInfoById(file) == null) {
            return saveFileInfoToDB(file);
        }
        // fileStatus, process, userAction, readContent, fileUrl, fileType and localPath are left
        // out of this update, so the stored download state and local copy carry over.
        ContentValues values = new ContentValues();
        values.put("fileName", file.getFileName());
        values.put("fileProperty", file.getFileProperty());
        values.put("fileSize", file.getFileSize());
        values.put("createTime", file.getCreateDate());
        values.put("creatorDeleted", 0);
        values.put("newFlag", 1);
        int counts = getWritableDatabase().update(getTableName(), values, "userJidAndPort = ? and fileId = ? ",
                new String[] { file.getUserJidAndPort(), file.getId() });
        if (counts > 0) {
            notifyDataChanged(file);
        }
        return counts > 0;
    }

    /**
     * Matches getNewFileInfo() but is limited to one user and leaves out rows with creatorDeleted
     * 1.
     */
    public static List<FileInfo> getNewFileInfo(User user) {

        String[] projection = PROJECTION_ALL;
        String selection = "userJidAndPort = ? and creatorDeleted = ? and newFlag = ? ";
        String[] selectionArgs = { user.getJidAndPort(), String.valueOf(0), "1" };
        Cursor cursor = getReadableDatabase().query(getTableName(), projection,
                selection, selectionArgs, null, null, "newFlag DESC, createTime DESC ");
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FileInfo info = readFileInfoByCursorCurrentRow(cursor);
                if (info != null) {
                    fileInfos.add(info);
                }
            }
            cursor.close();
        }
        return fileInfos;
    }

    private static String getTableName() {
        return "CloudFile";
    }
}

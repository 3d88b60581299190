package com.example.bean.Utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.galrivex.pcm.PcmBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the "Pcm" table; every write that changes at least one row notifies
 * listeners with channel 7.
 */
public class PcmUtil extends Util
{
    private static final int FLAG_READ = 1;
    private static final int FLAG_UNREAD = 0;

    /**
     * Returns the number of rows removed; listeners are told only when that number is above zero.
     */
    public static int deleteAll()
    {
        int i = getWritableDatabase().delete(getTableName(), null, null);
        if (i > 0)
            notifyDataChanged(null);
        return i;
    }

    public static int deleteBy(String serverId)
    {
        String[] selectionArgs = new String[1];
        selectionArgs[0] = serverId;
        int i = getWritableDatabase().delete(getTableName(), "serverId = ?", selectionArgs);
        if (i > 0)
            notifyDataChanged(null);
        return i;
    }

    /**
     * Counts unread rows for one server whose actionType is 0; returns 0 when the cursor is null
     * or empty.
     */
    public static int getNewFileCount(String serverId)
    {
        int i = 0;
        String[] columns = new String[1];
        columns[0] = "count(packetId)";
        Cursor cursor = getReadableDatabase().query(getTableName(),
                columns, "readFlag = ? and serverId = ? and actionType = ? ",
                new String[] { String.valueOf(0), serverId, String.valueOf(0) }, null, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
                i = cursor.getInt(0);
            cursor.close();
        }
        return i;
    }

    /**
     * Counts unread rows across all servers.
     */
    public static int getUnreadCount()
    {
        int i = 0;
        String[] columns = new String[1];
        columns[0] = "count(packetId)";
        Cursor cursor = getReadableDatabase().query(getTableName(), columns, "readFlag = ?",
                new String[] { String.valueOf(0) }, null, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
                i = cursor.getInt(0);
            cursor.close();
        }
        return i;
    }

    /**
     * Returns an empty list, never null, when nothing matches or the cursor is null.
     */
    public static List<PcmBean> getUnreadPcmBean(String serverId)
    {
        Cursor cursor = getReadableDatabase().query(getTableName(),
                null, "readFlag = ? and serverId = ?",
                new String[] { String.valueOf(0), serverId }, null, null, null);
        ArrayList beans = new ArrayList();
        if (cursor != null)
        {
            while (cursor.moveToNext()) {
                beans.add(read(cursor));
            }
            cursor.close();
        }
        return beans;
    }

    /**
     * Only rows still unread are touched, so the returned count is the number newly marked read.
     */
    public static int markedRead(String serverId)
    {
        String[] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(0);
        selectionArgs[1] = serverId;
        ContentValues values = new ContentValues();
        values.put("readFlag", Integer.valueOf(1));
        int i = getWritableDatabase().update(getTableName(), values, "readFlag = ? and serverId = ? ", selectionArgs);
        if (i > 0)
            notifyDataChanged(null);
        return i;
    }

    private static void notifyDataChanged(PcmBean pcmBean)
    {
        notifyDataChanged(7, pcmBean);
    }

    /**
     * Throws if any of the six columns is missing, since getColumnIndexOrThrow is used; the cursor
     * must be positioned on a row.
     */
    private static PcmBean read(Cursor cursor)
    {
        PcmBean bean = new PcmBean();
        String packetId = cursor.getString(cursor.getColumnIndexOrThrow("packetId"));
        String serverId = cursor.getString(cursor.getColumnIndexOrThrow("serverId"));
        String fileId = cursor.getString(cursor.getColumnIndexOrThrow("fileId"));
        String fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
        int actionType = cursor.getInt(cursor.getColumnIndexOrThrow("actionType"));
        int readFlag = cursor.getInt(cursor.getColumnIndexOrThrow("readFlag"));
        bean.setPacketId(packetId);
        bean.setServerId(serverId);
        bean.setFileId(fileId);
        bean.setFileName(fileName);
        bean.setAction(actionType);
        bean.setReadFlag(readFlag);
        return bean;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so the test against 0 reports a failed insert
     * as saved and still notifies.
     */
    public static boolean save(PcmBean pcmBean)
    {
        ContentValues values = new ContentValues();
        values.put("packetId", pcmBean.getPacketId());
        values.put("serverId", pcmBean.getServerId());
        values.put("fileId", pcmBean.getFileId());
        values.put("fileName", pcmBean.getFileName());
        values.put("actionType", Integer.valueOf(pcmBean.getAction()));
        values.put("readFlag", Integer.valueOf(pcmBean.getReadFlag()));
        long l = getWritableDatabase().insert(getTableName(), null, values);
        if (l != 0L)
            notifyDataChanged(pcmBean);
        return l != 0L;
    }

    public static int getUnreadCount(String serverId)
    {
        int i = 0;
        String[] columns = new String[1];
        columns[0] = "count(packetId)";
        Cursor cursor = getReadableDatabase().query(getTableName(), columns,
                "readFlag = ? and serverId = ?",
                new String[] { String.valueOf(0), serverId }, null, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
                i = cursor.getInt(0);
            cursor.close();
        }
        return i;
    }

    private static String getTableName()
    {
        return "Pcm";
    }
}

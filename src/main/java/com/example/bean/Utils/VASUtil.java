/*
 * Stores value-added service records in the SQLite table "vas", one row per server id and type,
 * holding a value and an expiry date. getVas turns the single matching row into a
 * ValueAddedService and throws when a server id and type pair occurs more than once. updateOrSave
 * tries an update before it inserts, which keeps each pair to one row. Every write goes through
 * the writable database from Util and calls the local change hook only after rows were affected or
 * an insert returned a nonzero id.
 */
package com.example.bean.Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.bean.ValueAddedService;

/**
 * 增值服务数据库
 */
public class VASUtil  extends Util {

    private static String getTableName() {
        return "vas";
    }

    /**
     * Deletes every row whatever its server id and returns the number removed; on an empty table
     * the count is 0 and no notification is made.
     */
    public static int deleteAll() {
        SQLiteDatabase db = Util.getWritableDatabase();
        int i = db.delete(getTableName(), null, null);
        if (i>0) {
            notifyDataChanged(null);
        }
        return i;
    }

    /**
     * Removes all service types stored for the given server id at once, not a single service.
     */
    public static int deleteVasBy(String productServerId) {
        SQLiteDatabase db = Util.getWritableDatabase();
        int i = db.delete(getTableName(), "server_id = ? ", new String[]{productServerId});
        if (i>0) {
            notifyDataChanged(null);
        }
        return i;
    }

    /**
     * Returns null when no row matches. The loop walks every matching row so that a second row for
     * the same server id and type is raised as IllegalArgumentException rather than one row being
     * picked silently.
     */
    public static ValueAddedService getVas(String productServerId, String type) {
        Cursor cursor = Util.getReadableDatabase().query(getTableName(), null,"server_id = ? and type = ?", new String[]{productServerId, type}, null, null, null);
        ValueAddedService vas = null;
        try {
            while (cursor!=null&&cursor.moveToNext()) {
                if (vas !=null) {
                    throw new IllegalArgumentException("同一个服务器，有重复产品数据，数据插入有问题");
                }
                vas = ValueAddedService.newValueAddedService(type, cursor   .getInt(cursor.   getColumnIndex("value")), cursor.getLong(cursor.getColumnIndex("expiry_Date")));
            }
        }finally {
            // The cursor is closed here even when the duplicate check throws inside the loop.
            if (cursor != null) {
                cursor.close();
            }
        }
        return vas;
    }

    /**
     * @param productServerId
     * @param vases
     * @return 总共存储ValueAddedService的个数
     */
    public static int saveVas(String productServerId, ValueAddedService... vases) {
        // An empty or null server id, or a null array, stores nothing and returns 0. Otherwise
        // each element goes through the single-item saveVas, and the count grows for every call
        // that returned a nonzero id; null elements return 0 there and are not counted.
        if (TextUtils.isEmpty(productServerId)||vases==null) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < vases.length; i++) {
            if (saveVas(productServerId, vases[i]) != 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Always inserts a new row without looking for an existing one with the same server id and
     * type. A second row for that pair makes getVas throw, and updateOrSave avoids this by trying
     * an update first.
     */
    public static long saveVas(String productServerId, ValueAddedService vas) {
        if (TextUtils.isEmpty(productServerId)||vas==null) {
            return 0;
        }

        ContentValues values = new ContentValues(3);
        values.put("server_id", productServerId);
        values.put("type", vas.getType());
        values.put("value", vas.getValue());
        values.put("expiry_Date", vas.getExpiryDate());

        SQLiteDatabase db = Util.getWritableDatabase();
        long _id = db.insert(getTableName(), null, values);

        if (_id != 0) {
            notifyDataChanged(vas);
        }

        return _id;
    }

    /**
     * Matches on the server id and the service's own type, so the type column is written back
     * unchanged. Returns true only if at least one row was rewritten; an empty server id or a null
     * service returns false without touching the database.
     */
    public static boolean update(String productServerId, ValueAddedService vas) {
        boolean result = false;
        if (TextUtils.isEmpty(productServerId)||vas==null) {
            return result;
        }

        ContentValues values = new ContentValues(3);
        values.put("type", vas.getType());
        values.put("value", vas.getValue());
        values.put("expiry_Date", vas.getExpiryDate());

        SQLiteDatabase db = Util.getWritableDatabase();
        int i = db.update(getTableName(), values, "server_id = ? and type = ?", new String[]{productServerId, vas.getType()});
        if (i>0) {
            notifyDataChanged(null);
        }

        return i >  0;
    }

    /**
     * Inserts only when no row for this server id and type was updated, which keeps at most one
     * row per pair for getVas. Example: the first call for a pair inserts, and a later call with a
     * new value updates that same row.
     */
    public static boolean updateOrSave(String productServerId, ValueAddedService vas) {
        boolean update = update(productServerId, vas);
        if (update) {
            return true;
        }

        return saveVas(productServerId, vas) !=0 ;
    }
    private static void notifyDataChanged(ValueAddedService vas) {

    }
}

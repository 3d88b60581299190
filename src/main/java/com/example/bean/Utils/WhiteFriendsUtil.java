/*
 * Keeps entries in the "WhiteFriends" table that mark a friend as allowed for an owner and port,
 * either without limit or for a limited time, keyed by owner JID, friend JID and port. Adding an
 * entry replaces any existing row for that key, stamps it with the current time and derives a
 * status from the expiry value. isWhiteFriend reads the row back through readRow and decides from
 * its status and the time elapsed since the stamp. Inserts and deletes that change rows are passed
 * on to Util's change notification through the private notifyDataChanged.
 */
package com.example.bean.Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.bean.WhiteFriends;

import app.util.DateUtils;

public class WhiteFriendsUtil extends Util {

    /**
     * The existing row for this key is deleted before the insert, so the key has at most one row
     * and its start date is reset to now on every call. Returns the new row id, or -1 if the
     * insert failed.
     */
    public static long addTosWhiteFriend(String ownerJid, String friendJid, int port, long expiryDate) {
        SQLiteDatabase db = Util.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, "ownerJid = ? and friendJid = ? and port = ? ", new String[]{ownerJid, friendJid, String.valueOf(port)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                delete(ownerJid, friendJid, port);
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("ownerJid", ownerJid);
        values.put("friendJid", friendJid);
        values.put("port", port);
        values.put("date", DateUtils.getNow().getTime());
        values.put("expiryDate", expiryDate);
        // Status comes from expiryDate: a negative value gives 0, zero gives 1 and a positive
        // value gives 2. Example: expiryDate 0 stores status 1, which isWhiteFriend treats as
        // never expiring, while expiryDate -1 stores status 0 and always reads as not allowed.
        int status = 0;
        if (expiryDate >= 0) {
            if (expiryDate == 0) {
                status = 1;
            } else {
                status = 2;
            }
        }
        values.put("status",status);

        db = Util.getWritableDatabase();
        long insert = db.insert(getTableName(), null, values);
        if (insert != -1) {
            notifyDataChanged(null);
        }
        return insert;
    }

    private static String getTableName() {
        return "WhiteFriends";
    }

    /**
     * Returns the number of rows removed, and only a nonzero count triggers the notification.
     * addTosWhiteFriend also uses it to clear the old row before inserting.
     */
    public static int delete(String ownerJid, String friendJid, int port) {
        SQLiteDatabase db = Util.getWritableDatabase();
        int i = db.delete(getTableName(), "ownerJid = ? and friendJid = ? and port = ? ", new String[]{ownerJid, friendJid, String.valueOf(port)});
        if (i > 0) {
            notifyDataChanged(null);
        }
        return i;
    }

    public static boolean isWhiteFriend(String ownerJid, String friendJid, int port) {

        SQLiteDatabase db = Util.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, "ownerJid = ? and friendJid = ? and port = ? ", new String[]{ownerJid, friendJid, String.valueOf(port)}, null, null, null);
        WhiteFriends whiteFriends = null;
        if (cursor != null) {
            // Only the first matching row is read; addTosWhiteFriend keeps a single row per key.
            if (cursor.moveToNext()) {
                whiteFriends = readRow(cursor);
            }
            cursor.close();
        }

        // No stored row means the friend is not allowed for this owner and port.
        if (whiteFriends == null) {
            return false;
        }

        // Status 1 holds with no time limit. Status 2 holds while the time since the stored date
        // is at most expiryDate, measured in the same units as that date. Example: with date 1000
        // and expiryDate 500, now 1400 gives 400 <= 500 and returns true, while now 1600 gives 600
        // and returns false. Status 0 and any other value return false.
        switch (whiteFriends.getStatus()) {
            case 1:
                return true;
            case 2:
                long now = DateUtils.getNow().getTime();
                return (now - whiteFriends.getDate()) <= whiteFriends.getExpiryDate();
            default:
                return false;

        }
    }
    /**
     * Forwards to Util.notifyDataChanged with the fixed code 5; every caller in this class passes
     * null, so no row detail is sent.
     */
    private static void notifyDataChanged(WhiteFriends whiteFriends) {
        Util.notifyDataChanged(5, whiteFriends);

    }
    /**
     * Copies one row into a new WhiteFriends object. The cursor must already be positioned on a
     * row of this table that has all seven columns read below.
     */
    private static WhiteFriends readRow(Cursor cursor) {
        WhiteFriends whiteFriends = new WhiteFriends();
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String ownerJid = cursor.getString(cursor.getColumnIndex("ownerJid"));
        String friendJid = cursor.getString(cursor.getColumnIndex("friendJid"));
        int port = cursor.getInt(cursor.getColumnIndex("port"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        long expiryDate = cursor.getLong(cursor.getColumnIndex("expiryDate"));

        whiteFriends.setId(id);
        whiteFriends.setOwnerJid(ownerJid);
        whiteFriends.setFriendJid(friendJid);
        whiteFriends.setPort(port);
        whiteFriends.setStatus(status);
        whiteFriends.setDate(date);
        whiteFriends.setExpiryDate(expiryDate);

        return whiteFriends;
    }
}

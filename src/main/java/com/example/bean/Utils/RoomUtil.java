/*
 * Static data-access helpers for the Room table of a SQLite database, reached through
 * getWritableDatabase and getReadableDatabase inherited from Util. Rows are matched by a room jid
 * plus a p5222 number, and the later group of methods also matches on the owner account jid, so
 * one room can have a row for each account. Reads turn full rows into Room objects through
 * reRoomByCursorCurrentRow, and most writes call notifyDataChanged only when at least one row was
 * affected. Each query binds its values as selection arguments, with p5222 passed as its decimal
 * string.
 */
package com.example.bean.Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.example.bean.Room;

import app.db.syt.PinyinUtil;
import app.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomUtil extends Util
{
    /**
     * A null where clause deletes every row of the table; the removed count is returned, and
     * listeners are told only when it is above zero.
     */
    public static int deleteAllRooms()
    {
        int i = getWritableDatabase().delete(getTableName(), null, null);
        if (i > 0)
            notifyDataChanged(null);
        return i;
    }

    /**
     * Matches on jid and p5222 only, so the room's rows for all owner accounts are removed; the
     * overload taking ownerJid removes a single account's row.
     */
    public static int deleteRoom(String jid, int p5222)
    {
        String[] selectionArgs = new String[2];
        selectionArgs[0] = jid;
        selectionArgs[1] = ("" + p5222);
        int i = getWritableDatabase().delete(getTableName(), "jid = ? and p5222 = ?", selectionArgs);
        if (i > 0)
            notifyDataChanged(null);
        return i;
    }

    public static int deleteRooms(List<String> jids, int p5222)
    {
        // A null or empty list returns 0 without touching the database, which also avoids building
        // a clause with no jid placeholder.
        if ((jids == null) || (jids.size() == 0))
            return 0;
        StringBuilder builder = new StringBuilder();
        builder.append("p5222 = ? and ");
        // Parentheses are needed because SQL AND binds tighter than OR; for two jids the clause
        // becomes "p5222 = ? and  ( jid = ? or jid = ?  ) ", and without them p5222 would only
        // limit the first jid.
        if (jids.size() > 1)
            builder.append(" ( ");
        for (int i=0;i< jids.size();i++)
        {
            if (i != 0)
            {
                builder.append("or ");
                builder.append("jid");
                builder.append(" = ? ");
            }
            else
            {
                builder.append("jid");
                builder.append(" = ? ");
            }
        }
        if (jids.size() > 1)
            builder.append(" ) ");
        // The p5222 placeholder comes first in the clause, so its value sits at index 0 and jid j
        // at index j + 1; for jids a and b with p5222 5222 the arguments are "5222", "a", "b".
        String[] selectionArgs = new String[1 + jids.size()];
        selectionArgs[0] = (p5222 + "");
        for (int j = 0;j< jids.size();j++) {
            selectionArgs[(j + 1)] = ((String)jids.get(j));
        }
        int k = getWritableDatabase().delete(getTableName(), builder.toString(), selectionArgs);
        if (k > 0)
            notifyDataChanged(null);
        return k;
    }

    public static int deleteRoomsBy(String ownerKey)
    {
        // ownerKey must contain an "@"; for "abc@5222" the delete matches owner_jid values ending
        // in "abc" through the like pattern "%abc", with p5222 "5222". Text after a second "@" is
        // ignored, since only parts[0] and parts[1] are used.
        String[] parts = ownerKey.split("@");
        int i = getWritableDatabase().delete(getTableName(), "owner_jid like ? and p5222 = ?", new String[] { "%" + parts[0], parts[1] });
        if (i > 0)
            notifyDataChanged(null);
        return i;
    }

    public static long getLastMessageTimeByRoom(String jid, int p5222)
    {
        String[] columns = new String[2];
        columns[0] = "_id";
        columns[1] = "lasttime";
        String[] selectionArgs = new String[2];
        selectionArgs[0] = jid;
        selectionArgs[1] = ("" + p5222);
        // Reads the lasttime of the first matching row only; the result stays 0 when the cursor is
        // null or no row matches.
        Cursor cursor = getReadableDatabase().query(getTableName(), columns, "jid = ? and p5222 = ?", selectionArgs, null, null, null);
        long lastTime = 0L;
        if (cursor != null)
        {
            boolean hasRow = cursor.moveToFirst();
            lastTime = 0L;
            if (hasRow)
            {
                long time = cursor.getLong(cursor.getColumnIndex("lasttime"));
                lastTime = time;
            }
            cursor.close();
        }
        return lastTime;
    }

    private static String getTableName()
    {
        return "Room";
    }

    public static List<String> getReminds()
    {
        String[] columns = new String[3];
        columns[0] = "_id";
        columns[1] = "jid";
        columns[2] = "p5222";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = "1";
        // Builds a "jid@p5222" key for each room whose remind flag is stored as 1, for example
        // "room1@5222"; the list is empty when nothing matches or the cursor is null.
        Cursor cursor = getReadableDatabase().query(getTableName(), columns, "remind = ? ", selectionArgs, null, null, null);
        ArrayList reminds = new ArrayList();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    reminds
                            .add(cursor.getString(cursor.getColumnIndex("jid")) + "@" + cursor.getInt(cursor.getColumnIndex("p5222")));
                }
            } finally {
                cursor.close();
            }
        }
        return reminds;
    }

    public static Room getRoom(String jid, int p5222)
    {
        String[] selectionArgs = new String[2];
        selectionArgs[0] = jid;
        selectionArgs[1] = ("" + p5222);
        // A null projection fetches every column, which reRoomByCursorCurrentRow needs because it
        // looks up each column by name; only the first match is returned, else null.
        Cursor cursor = getReadableDatabase().query(getTableName(), null, "jid = ? and p5222 = ?", selectionArgs, null, null, null);
        Room room = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    room = reRoomByCursorCurrentRow(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return room;
    }

    public static long getRoomLastMessageTime(String ownerJid, int p5222)
    {
        // The max aggregate collapses all rows of the owner account and p5222 into one value, the
        // latest lasttime across its rooms; 0 is returned when the cursor is null or has no row.
        String[] columns = { "max(lasttime)" };
        String[] selectionArgs = new String[2];
        selectionArgs[0] = ownerJid;
        selectionArgs[1] = ("" + p5222);

        Cursor cursor = getReadableDatabase().query(
                getTableName(), columns,
                "owner_jid = ? and p5222 = ?", selectionArgs, null, null, null);

        long l = 0L;
        if (cursor != null) {
            if (cursor.moveToFirst())
            {
                l = cursor.getLong(0);
            }
            cursor.close();
        }
        return l;
    }

    public static List<Room> getRooms(String ownerJid, int p5222)
    {
        ArrayList rooms = new ArrayList();
        String[] selectionArgs = new String[2];
        selectionArgs[0] = ownerJid;
        selectionArgs[1] = ("" + p5222);
        // Each room of one owner account under p5222 is built from a full row; the list is empty
        // when nothing matches or the cursor is null.
        Cursor cursor = getReadableDatabase().query(getTableName(), null, "owner_jid = ? and p5222 = ?", selectionArgs, null, null, null);
        if (cursor != null)
        {
            while (cursor.moveToNext()) {
                rooms.add(reRoomByCursorCurrentRow(cursor));
            }
            cursor.close();
        }
        return rooms;
    }

    public static String getShowName(String name)
    {
        // Returns the text before the first underscore, so "team_42" gives "team"; a name without
        // an underscore comes back whole, and null or empty input gives null.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        return name.split("_")[0];
    }

    public static boolean hasRoomFromDB(String jid, int p5222)
    {
        boolean found;
        Cursor cursor = null;
        try
        {
            String[] columns = new String[1];
            columns[0] = "_id";
            String[] selectionArgs = new String[2];
            selectionArgs[0] = jid;
            selectionArgs[1] = ("" + p5222);
            // Only _id is fetched since the answer is just whether a row exists; the finally block
            // closes the cursor both on the normal path and after an exception.
            cursor = getReadableDatabase().query(getTableName(), columns, "jid = ? and p5222 = ?", selectionArgs, null, null, null);
            if (cursor == null) {
                return false;
            }
            found = cursor.moveToFirst();
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    private static void notifyDataChanged(Room room)
    {
        // Each change notice from this class forwards to Util's two-argument notifyDataChanged
        // with the same first argument; only saveRoomToDB passes a room, the other writes pass
        // null.
        notifyDataChanged(2, room);
    }

    public static Room reRoomByCursorCurrentRow(Cursor cursor)
    {
        // Maps the cursor's current row without moving it, so the caller must position the cursor
        // first, and every column read below must be in the query's projection.
        if (cursor == null) {
            return null;
        }
        Room room = new Room();
        room.setJid(cursor.getString(cursor.getColumnIndex("jid")));
        room.setRoomId(cursor.getString(cursor.getColumnIndex("room_id")));
        room.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
        room.setNickName(cursor.getString(cursor.getColumnIndex("subject")));
        room.setStatusMode(cursor.getInt(cursor.getColumnIndex("status_mode")));
        room.setLastTime(cursor.getLong(cursor.getColumnIndex("lasttime")));
        room.setStatusMessage(cursor.getString(cursor.getColumnIndex("status_message")));
        room.setOwnerJid(cursor.getString(cursor.getColumnIndex("owner_jid")));
        room.setP5222(cursor.getInt(cursor.getColumnIndex("p5222")));
        room.setRemind(cursor.getInt(cursor.getColumnIndex("remind")));
        room.setSubscription(cursor.getString(cursor.getColumnIndex("Subscription")));
        room.setStartChat(cursor.getString(cursor.getColumnIndex("startchat")));
        room.setStikynot(cursor.getString(cursor.getColumnIndex("stikynot")));
        room.setAdmin(cursor.getInt(cursor.getColumnIndex("admin")));
        // The avatar file name is derived after the setters above because it reads the room id and
        // p5222 they just stored.
        room.setAvatarFileName(ImageUtils.getCacheFileName(room.getRoomId(),
                room.getServerUrl(), room.getP5222()));
        return room;
    }

    /**
     * Inserts without checking for an existing jid and p5222, so duplicates are possible unless
     * the schema forbids them (saveRoom checks first); stikynot is not written.
     */
    public static boolean saveRoomToDB(Room room)
    {
        boolean saved = false;
        if (room == null)
        {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("jid", room.getJid());
        values.put("alias", room.getAlias());
        values.put("subject", room.getNickName());
        values.put("status_mode", Integer.valueOf(room.getStatusMode()));
        values.put("lasttime", Long.valueOf(room.getLastTime()));
        values.put("status_message", room.getStatusMessage());
        values.put("owner_jid", room.getOwnerJid());
        values.put("p5222", Integer.valueOf(room.getP5222()));
        values.put("remind", Integer.valueOf(room.getRemind()));
        values.put("Subscription", room.getSubscription());
        values.put("room_id", room.getRoomId());
        // The boolean admin flag is stored as 1 or 0, and reading it back goes through setAdmin
        // with the stored int.
        values.put("admin", Integer.valueOf(room.isAdmin() ? 1 : 0));
        // Index letter comes from the alias, else the nick name, else the jid
        values.put("startchat", PinyinUtil.getIndexLetter(!TextUtils.isEmpty(room.getAlias()) ? room.getAlias()
                : !TextUtils.isEmpty(room.getNickName()) ? room.getNickName() : room.getJid()));
        // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so only a real
        // insert counts as saved and sends a notice carrying the room.
        if (getWritableDatabase().insert(getTableName(), null, values) != -1L) {
            saved = true;
        }
        if (saved) {
            notifyDataChanged(room);
        }
        return saved;
    }

    public static int setStikynot(String jid, int p5222, String stikynot)
    {
        ContentValues values = new ContentValues();
        // A null or empty note is written as an empty string, so this method never stores null in
        // stikynot.
        if (TextUtils.isEmpty(stikynot)) {
            stikynot = "";
        }
        values.put("stikynot", stikynot);
        String[] selectionArgs = new String[2];
        selectionArgs[0] = jid;
        selectionArgs[1] = ("" + p5222);
        // Matches jid and p5222 only, so the note is set on the room's row for every owner
        // account.
        int i = getWritableDatabase().update(getTableName(), values, "jid = ? and p5222 = ?", selectionArgs);
        if (i > 0)
            notifyDataChanged(null);
        return i;
    }

    /**
     * Sets lasttime on the room's rows for all owner accounts; updateLastTime narrows this to one
     * account.
     */
    public static int updateLastMessageTimeByRoom(String jid, int p5222, long lastTime)
    {
        ContentValues values = new ContentValues();
        values.put("lasttime", Long.valueOf(lastTime));
        String[] selectionArgs = new String[2];
        selectionArgs[0] = jid;
        selectionArgs[1] = ("" + p5222);
        int i = getWritableDatabase().update(getTableName(), values, "jid = ? and p5222 = ? ", selectionArgs);
        if (i > 0)
            notifyDataChanged(null);
        return i;
    }

    /**
     * Sets the same lasttime on every room row of one owner account under p5222, not on a single
     * room.
     */
    public static int updateMessageTimeByServerId(String ownerJid, int p5222, long lastTime)
    {
        ContentValues values = new ContentValues();
        values.put("lasttime", Long.valueOf(lastTime));
        String[] selectionArgs = new String[2];
        selectionArgs[0] = ownerJid;
        selectionArgs[1] = String.valueOf(p5222);
        int i = getWritableDatabase().update(getTableName(), values, "owner_jid = ? and p5222 = ? ", selectionArgs);
        if (i > 0)
            notifyDataChanged(null);
        return i;
    }

    public static int updateRemind(String jid, int p5222, boolean remind)
    {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0; getReminds later selects rooms by matching the string "1" against this
        // column.
        values.put("remind", Integer.valueOf(remind ? 1 : 0));
        String[] selectionArgs = new String[2];
        selectionArgs[0] = jid;
        selectionArgs[1] = ("" + p5222);
        int i = getWritableDatabase().update(getTableName(), values, "jid = ? and p5222 = ?", selectionArgs);
        if (i > 0)
            notifyDataChanged(null);
        return i;
    }

    public static int updateSubject(String jid, int p5222, String subject)
    {
        String startChat = PinyinUtil.getIndexLetter(subject);
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        // startchat is rewritten only when getIndexLetter yields a letter; otherwise the row keeps
        // its earlier index letter while the subject changes.
        if (startChat != null) {
            values.put("startchat", startChat);
        }
        String[] selectionArgs = new String[2];
        selectionArgs[0] = jid;
        selectionArgs[1] = ("" + p5222);
        int i = getWritableDatabase().update(getTableName(), values, "jid = ? and p5222 = ?", selectionArgs);
        if (i > 0)
            notifyDataChanged(null);
        return i;
    }

    // ---- one account's row of a room (a device may hold several accounts of the same server) ----

    private static final String OWNER_ROW = "jid = ? and owner_jid = ? and p5222 = ?";

    /**
     * Element order follows the placeholders in OWNER_ROW: jid, then owner_jid, then p5222.
     */
    private static String[] ownerRow(String jid, String ownerJid, int p5222) {
        return new String[]{jid, ownerJid, String.valueOf(p5222)};
    }

    /** The account's row of the room, or null. */
    public static Room getRoom(String jid, String ownerJid, int p5222) {
        // Works like getRoom(jid, p5222) but reads only the given owner account's row.
        Cursor cursor = getReadableDatabase().query(getTableName(), null, OWNER_ROW, ownerRow(jid, ownerJid, p5222), null, null, null);
        Room room = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    room = reRoomByCursorCurrentRow(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return room;
    }

    /** Stores the room for its owner account (ownerJid) unless that account has it already; true when it is stored. */
    public static synchronized boolean saveRoom(Room room) {
        // Returns true also when the account already has the row, so a true result does not tell a
        // new insert from an existing one; false comes only from a null room or a failed insert.
        // Being synchronized makes the check and insert atomic only against other saveRoom calls,
        // since saveRoomToDB is not synchronized itself.
        if (room == null || getRoom(room.getJid(), room.getOwnerJid(), room.getP5222()) != null) {
            return room != null;
        }
        return saveRoomToDB(room);
    }

    public static int deleteRoom(String jid, String ownerJid, int p5222) {
        int i = getWritableDatabase().delete(getTableName(), OWNER_ROW, ownerRow(jid, ownerJid, p5222));
        if (i > 0)
            notifyDataChanged(null);
        return i;
    }

    public static int updateSubject(String jid, String ownerJid, int p5222, String subject) {
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        // An empty or null subject skips the index letter lookup, so startchat keeps its old value
        // while the subject column is overwritten.
        String startChat = TextUtils.isEmpty(subject) ? null : PinyinUtil.getIndexLetter(subject);
        if (startChat != null) {
            values.put("startchat", startChat);
        }
        int i = getWritableDatabase().update(getTableName(), values, OWNER_ROW, ownerRow(jid, ownerJid, p5222));
        if (i > 0)
            notifyDataChanged(null);
        return i;
    }

    public static int updateRemind(String jid, String ownerJid, int p5222, boolean remind) {
        ContentValues values = new ContentValues();
        values.put("remind", remind ? 1 : 0);
        int i = getWritableDatabase().update(getTableName(), values, OWNER_ROW, ownerRow(jid, ownerJid, p5222));
        if (i > 0)
            notifyDataChanged(null);
        return i;
    }

    public static int updateAdmin(String jid, String ownerJid, int p5222, boolean admin) {
        ContentValues values = new ContentValues();
        values.put("admin", admin ? 1 : 0);
        // Unlike most writes here, no change notice follows; only the count of updated rows is
        // returned.
        return getWritableDatabase().update(getTableName(), values, OWNER_ROW, ownerRow(jid, ownerJid, p5222));
    }

    /** The time of the account's last message in the room (the room history is asked from then on a join). */
    public static int updateLastTime(String jid, String ownerJid, int p5222, long lastTime) {
        ContentValues values = new ContentValues();
        values.put("lasttime", lastTime);
        // As with updateAdmin, no change notice is sent, and the return value is the number of
        // rows updated, 0 when the account has no row for the room.
        return getWritableDatabase().update(getTableName(), values, OWNER_ROW, ownerRow(jid, ownerJid, p5222));
    }
}

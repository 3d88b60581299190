/*
 * Reads and writes contact rows of the "Roster" SQLite table, where each contact is keyed by a jid
 * and a port stored in p5222, and often also by the owning account in owner_jid. The delete and
 * update methods use the database handles from Util and call notifyDataChanged only when at least
 * one row changed. Row-to-object reading goes through readRosterByCursorCurrentRow, which needs
 * the full column set, so its callers query with null columns. updateAlias and updateNickName keep
 * startchat as a PinyinUtil index letter, and getRosters sorts by it. The display-name helpers
 * fall back from alias to nickname to the part of the jid before '@'.
 */
package com.example.bean.Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.example.bean.Roster;

import app.common.Feature;
import app.common.FeatureChecker;
import app.common.StringUtils2;
import app.db.syt.PinyinUtil;
import app.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All methods are static and share the database handles inherited from Util.
 */
public class RosterUtil extends Util {


    /**
     * 删除所有好友
     */
    public static int deleteAllRosters() {
        int deleteCnt = 0;
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause removes every row of the table, whatever the owner or port, and the
        // count returned is the number of rows deleted.
        deleteCnt = db.delete(getTableName(), null, null);
        if (deleteCnt > 0) {
            RosterUtil.notifyDataChanged(null);
        }
        return deleteCnt;
    }

    /**
     * 根据JID删除好友
     */
    public static int deleteRoster(String jid, int port) {
        int deleteCnt = 0;
        SQLiteDatabase db = getWritableDatabase();
        // The match is on jid and port only, so the contact is removed under every owner that
        // stores it on that port.
        String whereClause = "jid = ? and p5222 = ? ";
        String whereArgs[] = new String[]{jid, port + ""};
        deleteCnt = db.delete(getTableName(), whereClause, whereArgs);
        if (deleteCnt > 0) {
            RosterUtil.notifyDataChanged(null);
        }
        return deleteCnt;
    }

    /**
     * 根据所属JID删除好友
     */
    public static int deleteRosters(String blacklistCount) {
        int deleteCnt = 0;
        SQLiteDatabase db = getWritableDatabase();
        // The argument must contain '@'. The part before it becomes a suffix pattern for owner_jid
        // and the part after it the port, e.g. "user@5222" deletes rows whose owner_jid ends with
        // "user" and whose p5222 is 5222. Without '@', args[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] args = blacklistCount.split("@");
        String whereClause = "owner_jid like ? and p5222 = ? ";
        String whereArgs[] = new String[]{"%" +
                args[0], args[1]};
        deleteCnt = db.delete(getTableName(), whereClause, whereArgs);
        if (deleteCnt > 0) {
            RosterUtil.notifyDataChanged(null);
        }
        return deleteCnt;
    }

    /**
     * 获取黑名单列表
     */
    public static List<String> getBlacklist(String username, int port) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        String table = getTableName();
        String[] columns = {
                "jid",
        };
        // Only rows of this owner and port whose blacklist is 1 are returned, matching the 1/0
        // written by updateBlacklist. When none match the result is an empty list, not null.
        String selection = "" +
                "owner_jid = ? and p5222 = ? and blacklist = ? ";

        String[] selectionArgs = {
                username, port + "", "1"
        };

        String groupBy = null;
        String having = null;
        String orderBy = null;
        cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        List<String> blacks = new ArrayList<String>();
        if (null != cursor) {
            while (cursor.moveToNext()) {
                String jid = cursor.getString(cursor
                        .getColumnIndexOrThrow("jid"));
                blacks.add(jid);
            }
            cursor.close();
        }

        return blacks;
    }

    /**
     * Returns the jid_and_port value of each row whose remind flag is 1, as written by
     * updateRemind, across all owners and ports; the list is empty when none match.
     */
    public static List<String> getReminds() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        String table = getTableName();
        String[] columns = {
                "_id",
                "jid_and_port",
        };

        List<String> reminds = new ArrayList<String>();

        String selection = "" +
                "remind = ?";

        String[] selectionArgs = {
                "1",
        };

        String groupBy = null;
        String having = null;
        String orderBy = null;
        cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        if (null != cursor) {
            while (cursor.moveToNext()) {
                // getColumnIndex returns -1 for an unknown column instead of throwing, unlike the
                // getColumnIndexOrThrow calls elsewhere in this class.
                String jidAndPort = cursor.getString(cursor.getColumnIndex("jid_and_port"));
                reminds.add(jidAndPort);
            }
            cursor.close();
        }

        return reminds;
    }

    /**
     * 获取下级服务器管理员
     */
    public static Roster getSubServerAdmin(String jid, int port) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        String table = getTableName();
        // Null columns selects every column, which readRosterByCursorCurrentRow needs because it
        // reads fourteen named columns.
        String[] columns = null;
        // The jid argument is matched against owner_jid, not jid. With no ordering, the first
        // matching row SQLite returns is used, and the result is null when that owner has no rows
        // on the port.
        String selection = "" +
                "owner_jid = ? and p5222 = ?";

        String[] selectionArgs = {
                jid,
                port + "",
        };

        Roster roster = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                roster = readRosterByCursorCurrentRow(cursor);
            }
            cursor.close();
        }

        return roster;
    }

    /**
     * 修改好友置顶属性
     *
     * @param stikynot 置顶时间,置顶取消就传空 ""
     */
    public static int setStikynot(String jid, int port, String stikynot) {
        ContentValues cv = new ContentValues();
        // Null is turned into an empty string, so cancelling a pin stores "" rather than SQL NULL.
        // The update touches every owner's row with this jid and port.
        if (TextUtils.isEmpty(stikynot)) {
            stikynot = "";
        }
        cv.put("stikynot", stikynot);
        SQLiteDatabase db = getWritableDatabase();
        String whereClause = "jid = ? and p5222 = ? ";
        String whereArgs[] = new String[]{jid, port + ""};
        int rowsAffected = db.update(getTableName(), cv, whereClause, whereArgs);

        if (rowsAffected > 0) {
            RosterUtil.notifyDataChanged(null);
        }

        return rowsAffected;
    }

    /**
     * 设置好友备注名
     */
    public static int updateAlias(String jid, int port, String alias) {
        // A null alias writes nothing and returns 0, while an empty alias is still written and
        // clears the remark.
        if (null == alias) {
            return 0;
        }

        // The index letter is recomputed from the alias because the alias takes precedence for
        // sorting; updateNickName leaves startchat alone while an alias exists.
        String startChat = PinyinUtil.getIndexLetter(alias);

        ContentValues cv = new ContentValues();

        cv.put("alias", alias);
        cv.put("startchat", startChat);

        SQLiteDatabase db = getWritableDatabase();
        String whereClause = "jid = ? and p5222 = ? ";
        String whereArgs[] = new String[]{jid, port + ""};
        int rowsAffected = db.update(getTableName(), cv, whereClause, whereArgs);

        if (rowsAffected > 0) {
            RosterUtil.notifyDataChanged(null);
        }

        return rowsAffected;
    }

    /**
     * 设置黑名单
     */
    public static int updateBlacklist(String jid, int port, boolean blacklist) {
        ContentValues cv = new ContentValues();

        // Stored as 1 or 0 so that getBlacklist can select on the string "1".
        cv.put("blacklist", blacklist ? 1 : 0);

        SQLiteDatabase db = getWritableDatabase();
        String whereClause = "jid = ? and p5222 = ? ";
        String whereArgs[] = new String[]{jid, port + ""};
        int rowsAffected = db.update(getTableName(), cv, whereClause, whereArgs);

        if (rowsAffected > 0) {
            RosterUtil.notifyDataChanged(null);
        }

        return rowsAffected;
    }

    /**
     * 设置好友昵称
     */
    public static int updateNickName(String jid, int port, String nickName) {
        // The current row is read first to choose the sort letter. startchat is recomputed from
        // the new nickname only when the contact exists and has no alias, e.g. with alias "Boss"
        // set the nickname changes but startchat keeps the alias letter.
        Roster roster = getRoster(jid, port);
        String startChat = null;
        if (roster != null) {
            if (TextUtils.isEmpty(roster.getAlias())) {
                startChat = PinyinUtil.getIndexLetter(nickName);
            }
        }

        ContentValues cv = new ContentValues();

        cv.put("nick_name", nickName);
        // When no letter was computed, startchat is left out of the values so the stored letter
        // stays as it was instead of becoming NULL.
        if (startChat != null) {
            cv.put("startchat", startChat);
        }

        SQLiteDatabase db = getWritableDatabase();
        String whereClause = "jid = ? and p5222 = ? ";
        String whereArgs[] = new String[]{jid, port + ""};
        int rowsAffected = db.update(getTableName(), cv, whereClause, whereArgs);

        if (rowsAffected > 0) {
            RosterUtil.notifyDataChanged(null);
        }
        return rowsAffected;
    }

    /**
     * 设置消息提醒
     */
    public static int updateRemind(String jid, int port, boolean remind) {
        ContentValues cv = new ContentValues();

        // Stored as 1 or 0, which getReminds selects on as "1".
        cv.put("remind", remind ? 1 : 0);

        SQLiteDatabase db = getWritableDatabase();
        String whereClause = "jid = ? and p5222 = ? ";
        String whereArgs[] = new String[]{jid, port + ""};
        int rowsAffected = db.update(getTableName(), cv, whereClause, whereArgs);

        if (rowsAffected > 0) {
            RosterUtil.notifyDataChanged(null);
        }

        return rowsAffected;
    }

    /**
     * 获取好友列表 支持过滤,需要获取哪些JID.
     */
    public static List<Roster> getRosters(String username, int port, List<String> jids) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        String table = getTableName();
        String[] columns = null;
        String selection = "" +
                "owner_jid = ? and p5222 = ?";

        // A null or empty jids list adds no filter, so all of the owner's contacts on that port
        // are returned.
        int filterLen = jids == null ? 0 : jids.size();
        String[] selectionArgs = new String[2 + filterLen];
        selectionArgs[0] = username;
        selectionArgs[1] = String.valueOf(port);

        // One placeholder is added per jid, and its value goes after the two fixed arguments, e.g.
        // jids [a, b] give "... and jid in (?,?)" with arguments [username, port, a, b].
        if (filterLen > 0) {
            selection += " and jid in (";
            for (int i = 0; i < jids.size(); i++) {
                if (i != 0) {
                    selection += ",";
                }
                String jid = jids.get(i);
                selection += "?";
                selectionArgs[2 + i] = jid;
            }
            selection += ")";
        }

        String groupBy = null;
        String having = null;
        // Sorting by the index letter in startchat returns contacts grouped alphabetically.
        String orderBy = "startchat ASC ";
        cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        List<Roster> rosters = new ArrayList<Roster>();
        if (null != cursor) {
            while (cursor.moveToNext()) {
                Roster roster = readRosterByCursorCurrentRow(cursor);
                rosters.add(roster);
            }
            cursor.close();
        }

        return rosters;
    }

    /**
     * Returns null, not an empty list, for a null or empty input; otherwise it returns one jid per
     * roster in the same order, with duplicates kept.
     */
    public static List<String> getRosterJid(List<Roster> rosters) {
        if (rosters == null || rosters.isEmpty()) {
            return null;
        }

        List<String> list = new ArrayList<String>(rosters.size());
        for (Roster r : rosters) {
            list.add(r.getJid());
        }
        return list;
    }

    /**
     * Forwards to Util.notifyDataChanged with the fixed code 1 used for every change here; all
     * callers in this class pass null rather than a specific roster.
     */
    private static void notifyDataChanged(Roster roster) {
        Util.notifyDataChanged(1, roster);
    }

    /**
     * Builds a Roster from the cursor's current row without moving it, so the caller must have
     * positioned the cursor and selected all the columns read below.
     */
    public static Roster readRosterByCursorCurrentRow(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        Roster roster = null;
        // Every column is read before the Roster is created, so a missing column makes
        // getColumnIndexOrThrow throw; the exception is logged and null is returned.
        try {
            String jid = cursor.getString(cursor.getColumnIndexOrThrow("jid"));
            String nickName = cursor.getString(cursor.getColumnIndexOrThrow("nick_name"));
            String alias = cursor.getString(cursor.getColumnIndexOrThrow("alias"));
            String statusMode = cursor.getString(cursor.getColumnIndexOrThrow("status_mode"));
            String statusMessage = cursor.getString(cursor.getColumnIndexOrThrow("status_message"));
            String group = cursor.getString(cursor.getColumnIndexOrThrow("roster_group"));
            String ownerJid = cursor.getString(cursor.getColumnIndexOrThrow("owner_jid"));
            String stikynot = cursor.getString(cursor.getColumnIndexOrThrow("stikynot"));
            String Subscription = cursor.getString(cursor.getColumnIndexOrThrow("Subscription"));
            String startChat = cursor.getString(cursor.getColumnIndexOrThrow("startchat"));
            String jid_and_port = cursor.getString(cursor.getColumnIndexOrThrow("jid_and_port"));
            int p5222 = cursor.getInt(cursor.getColumnIndexOrThrow("p5222"));
            int remind = cursor.getInt(cursor.getColumnIndexOrThrow("remind"));
            int blacklist = cursor.getInt(cursor.getColumnIndexOrThrow("blacklist"));
            roster = new Roster();
            roster.setJid(jid);
            roster.setNickName(nickName);
            roster.setAlias(alias);
            roster.setStatusMode(statusMode);
            roster.setStatusMessage(statusMessage);
            roster.setGroup(group);
            roster.setSubscription(Subscription);
            roster.setPort(p5222);
            roster.setRemind(remind);
            roster.setBlacklist(blacklist);
            // The avatar file name is not stored in the table; it is derived from jid and port by
            // ImageUtils.
            roster.setAvatarFileName(ImageUtils.getImageFileName(jid, p5222));
            roster.setStartChat(startChat);
            roster.setOwnerJid(ownerJid);
            roster.setStikynot(stikynot);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return roster;
    }

    /**
     * Inserts the values as given, with no duplicate check; saveOrUpdate uses it for its insert
     * branch. The result is the new row id, or -1 when SQLite rejects the insert.
     */
    public static long save(ContentValues cv) {
        SQLiteDatabase db = getWritableDatabase();
        long rowId = db.insert("Roster", null, cv);

        if (rowId != 0) {
            RosterUtil.notifyDataChanged(null);
        }

        return rowId;
    }

    /**
     * Stores the contact's row as the server's roster gives it: the owner's existing row (jid, p5222,
     * owner_jid) is updated, keeping what only this device sets (remind, stikynot); otherwise one is inserted.
     * 0 when a row was updated, else the new row's id (-1 when the insert failed).
     */
    public static long saveOrUpdate(ContentValues cv) {
        // A copy is modified so that cv still carries remind and stikynot if the row has to be
        // inserted by save.
        ContentValues server = new ContentValues(cv);
        server.remove("remind");
        server.remove("stikynot");
        String whereClause = "jid = ? and p5222 = ? and owner_jid = ?";
        // cv must hold jid, p5222 and owner_jid. getAsString turns a numeric p5222 into its text
        // form, so the port may be stored as an integer.
        String[] whereArgs = {cv.getAsString("jid"), cv.getAsString("p5222"), cv.getAsString("owner_jid")};
        if (getWritableDatabase().update(getTableName(), server, whereClause, whereArgs) > 0) {
            RosterUtil.notifyDataChanged(null);
            return 0;
        }
        return save(cv);
    }

    /**
     * 根据jid获取一个好友对象
     */
    public static Roster getRoster(String jid, int port) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        String table = getTableName();
        String[] columns = null;
        // The match is on jid and port only, so when several owners hold the same contact, the
        // first row SQLite returns wins.
        String selection = "" +
                "jid = ? and p5222 = ?";

        String[] selectionArgs = {
                jid,
                port + ""
        };

        Roster roster = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        // The finally block closes the cursor even when moving or reading it throws.
        try {
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    roster = readRosterByCursorCurrentRow(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return roster;
    }

    /**
     * 通过Jid查询用户显示昵称(优先取备注)
     */
    public static String getRosterShowName(String jid, int port) {
        if (TextUtils.isEmpty(jid)) {
            return null;
        }
        String alias = null;
        String nick_name = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;

        String table = getTableName();
        // Only the name columns are fetched because they are read directly here, not through
        // readRosterByCursorCurrentRow, which needs every column.
        String[] columns = {
                "_id",
                "jid",
                "nick_name",
                "alias",
        };
        String selection = "" +
                "jid = ? and p5222 = ?";

        String[] selectionArgs = {
                jid,
                port + ""
        };

        String groupBy = null;
        String having = null;
        String orderBy = null;
        cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                nick_name = cursor.getString(cursor.getColumnIndexOrThrow("nick_name"));
                alias = cursor.getString(cursor.getColumnIndexOrThrow("alias"));
            }
            cursor.close();
        }

        // Precedence is a non-empty alias, then a non-empty nickname, then the account part of the
        // jid, e.g. "user01@host" with neither set yields "user01".
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }

        if (!TextUtils.isEmpty(nick_name)) {
            return nick_name;
        }

        final String username = jid.split("@")[0];
        // When the ACCOUNT_ADDRANDOM_NUMBER_AUTO feature is on, the account part is passed through
        // StringUtils2.stripRandomSuffix.
        if (FeatureChecker.getInstance().supports(Feature.FeatureType.ACCOUNT_ADDRANDOM_NUMBER_AUTO)) {
            return StringUtils2.stripRandomSuffix(username);
        }
        return username;
    }

    /**
     * 获取默认的帐号显示名
     */
    public static String getShowNameByJid(String jid) {
        // Null or empty input is returned unchanged. Otherwise no database lookup is made, and the
        // part before '@' is returned, passed through stripRandomSuffix when the REGISTER_AUTO
        // feature is on.
        if (TextUtils.isEmpty(jid)) {
            return jid;
        }

        final String username = jid.split("@")[0];
        if (FeatureChecker.getInstance().supports(Feature.FeatureType.REGISTER_AUTO)) {
            return StringUtils2.stripRandomSuffix(username);
        }
        return username;
    }

    /**
     * 获取好友列表
     */
    public static List<Roster> getRosters(String username, int port) {
        // Same as the filtered overload with no jid filter: all of the owner's contacts on that
        // port, sorted by startchat.
        return getRosters(username, port, null);
    }


    private static String getTableName() {
        return "Roster";
    }
}

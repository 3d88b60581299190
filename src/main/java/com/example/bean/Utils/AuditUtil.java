/*
 * Keeps one row per sender, recipient and port in the Audit table, and lets callers mark, delete,
 * count and list those rows. An auditWay of 0 marks a row not yet handled: insert always writes 0,
 * and the counters and hasUnaudited look for it. Every write method sends notifyDataChanged from a
 * finally block, so listeners hear of the change even when the write throws. The read methods
 * never notify.
 */
package com.example.bean.Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.example.bean.Audit;

import java.util.ArrayList;
import java.util.List;

public class AuditUtil extends Util {
	/**
	 * Sets auditWay on every row with this packageId and returns how many rows changed. A value of
	 * 0 is refused with an IllegalStateException, because 0 is the not-yet-handled mark; the
	 * finally block still sends the notice in that case.
	 */
	public static int audit(String packageId, int auditWay) {
		try {
			if (auditWay == 0)
				throw new IllegalStateException("处理方式不能改到未处理状态");

			ContentValues values = new ContentValues();
			values.put("auditWay", auditWay);
			String whereClause = "packageId = ?";
			String[] whereArgs = { packageId };
			return getWritableDatabase().update(getTableName(), values,
					whereClause, whereArgs);
		} finally {
			notifyDataChanged(null);
		}
	}

	public static int delete(String packageId) {
		try {
			String whereClause = "packageId = ?";
			String[] whereArgs = { packageId };
			return getWritableDatabase().delete(getTableName(), whereClause,
					whereArgs);
		} finally {
			notifyDataChanged(null);
		}
	}

	public static int deleteAll() {
		try {
			return getWritableDatabase().delete(getTableName(), null, null);
		} finally {
			notifyDataChanged(null);
		}
	}

	public static int deleteAllByJid(String userJid, int port) {
		try {
			String whereClause = "toJid = ? and port = ?";
			String[] whereArgs = { userJid, String.valueOf(port) };
			return getWritableDatabase().delete(getTableName(), whereClause,
					whereArgs);
		} finally {
			notifyDataChanged(null);
		}
	}

	public static int deleteByJid(String userJid, String talkerJid, int port) {
		try {
			String whereClause = "toJid = ? and fromJid = ? and port = ?";
			String[] whereArgs = { userJid, talkerJid, String.valueOf(port) };
			return getWritableDatabase().delete(getTableName(), whereClause,
					whereArgs);
		} finally {
			notifyDataChanged(null);
		}
	}

	/**
	 * A type of -1 drops the type filter, so this counts untreated rows of every type.
	 */
	public static int getUnauditedCount(String userJid, int port) {
		return getUnauditedCount(userJid, port, -1);
	}

	/**
	 * Returns rows of one type whose auditWay is anything but 1. That takes in 0 and any other
	 * value, which is wider than the auditWay = 0 test used by hasUnaudited and the counters.
	 * Gives an empty list, not null, when nothing matches.
	 */
	public static List<Audit> getUnauditeds(String userJid, int port, int type) {
		final String whereClause = "toJid = ? and port = ? and type = ? and auditWay <> 1";
		String[] whereArgs = { userJid, String.valueOf(port),
				String.valueOf(type) };

		Cursor cursor = getReadableDatabase().query(getTableName(), null,
				whereClause, whereArgs, null, null, null);
		List<Audit> list = new ArrayList<Audit>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(readAuditByCursor(cursor));
			}
			cursor.close();
		}
		return list;
	}

	public static boolean hasUnaudited(String userJid, String talkerJid,
			int port, int type) {
		// Only rows with auditWay = 0 count, so a row that has already been handled makes this
		// return false.
		final String whereClause = "toJid = ? and port = ? and type = ? and fromJid = ? and auditWay = ?";
		String[] whereArgs = { userJid, String.valueOf(port),
				String.valueOf(type), talkerJid, "0" };
		Cursor cursor = getReadableDatabase().query(getTableName(), null,
				whereClause, whereArgs, null, null, null);
		boolean hasUnaudited = false;
		if (cursor != null) {
			if (cursor.moveToNext())
				hasUnaudited = true;
			cursor.close();
		}
		return hasUnaudited;
	}

	/**
	 * Deleting by toJid, fromJid and port first leaves exactly one row for that triple, of any
	 * type, once the insert succeeds. That row is stored as unhandled. deleteByJid sends its own
	 * notice, so one call sends two: the first with null, the second carrying the audit.
	 */
	public static long insert(Audit audit) {
		try {
			// 同一来源只保存一条audit
			deleteByJid(audit.getToJid(), audit.getFromJid(), audit.getPort());
			ContentValues values = new ContentValues();
			values.put("packageId", audit.getPackageId());
			values.put("fromJid", audit.getFromJid());
			values.put("toJid", audit.getToJid());
			values.put("auditWay", 0);
			values.put("type", audit.getType());
			values.put("port", audit.getPort());

			// A date of 0 or empty content is left out of the insert, so that column gets whatever
			// the table gives it.
			if (audit.getDate() != 0)
				values.put("date", audit.getDate());

			if (!TextUtils.isEmpty(audit.getContent()))
				values.put("content", audit.getContent());

			return getWritableDatabase().insert(getTableName(), null, values);
		} finally {
			notifyDataChanged(audit);
		}
	}

	private static void notifyDataChanged(Audit audit) {
		Util.notifyDataChanged(4, audit);
	}

	/**
	 * Each column is found by name, so the cursor must carry all nine columns, as the full-row
	 * query in getUnauditeds does. auditorJid is read here, though insert never writes it.
	 */
	private static Audit readAuditByCursor(Cursor cursor) {
		Audit audit = new Audit();
		int idx = cursor.getColumnIndex("packageId");
		String packageId = cursor.getString(idx);

		idx = cursor.getColumnIndex("toJid");
		String toJid = cursor.getString(idx);

		idx = cursor.getColumnIndex("fromJid");
		String fromJid = cursor.getString(idx);

		idx = cursor.getColumnIndex("auditorJid");
		String auditorJid = cursor.getString(idx);

		idx = cursor.getColumnIndex("content");
		String content = cursor.getString(idx);

		idx = cursor.getColumnIndex("port");
		int port = cursor.getInt(idx);

		idx = cursor.getColumnIndex("type");
		int type = cursor.getInt(idx);

		idx = cursor.getColumnIndex("auditWay");
		int auditWay = cursor.getInt(idx);

		idx = cursor.getColumnIndex("date");
		long date = cursor.getLong(idx);

		audit.setPackageId(packageId);
		audit.setToJid(toJid);
		audit.setFromJid(fromJid);
		audit.setAuditorJid(auditorJid);
		audit.setContent(content);
		audit.setPort(port);
		audit.setType(type);
		audit.setAuditWay(auditWay);
		audit.setDate(date);
		return audit;
	}

	/**
	 * Uses count(*), so the single result row holds the total in column 0. Example: type 3 appends
	 * " and type = ?" with args {userJid, port, "0", "3"}; type -1 leaves the type test off. Gives
	 * 0 if the cursor is null.
	 */
	public static int getUnauditedCount(String userJid, int port, int type) {

		String whereClause = "toJid = ? and port = ? and auditWay = ?";
		String[] whereArgs;
		if (type != -1) {
			whereClause += " and type = ?";
			whereArgs = new String[] { userJid, String.valueOf(port),
					String.valueOf(0),
					String.valueOf(type) };
		} else {
			whereArgs = new String[] { userJid, String.valueOf(port),
					String.valueOf(0) };
		}

		String[] columns = { "count(*)" };
		Cursor cursor = getReadableDatabase().query(getTableName(), columns,
				whereClause, whereArgs, null, null, null);
		int count = 0;
		if (cursor != null) {
			if (cursor.moveToNext())
				count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}

	private static String getTableName() {
		return "Audit";
	}
}

/*
 * Gives its subclasses shared database handles from the helper singleton, forwards change
 * notifications to the provider manager, and can write a cursor's rows to the log as text.
 */
package com.example.bean.Utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.app.SyimApp;

import app.db.syt.SytDbHelper;
import log.Logger2;
import app.notify.ProviderManager2;

public class Util {
	static Context getContext() {
		return SyimApp.getAppInstance();
	}

	/**
	 * Each row becomes name=value pairs joined by commas and ended with a newline; a null cursor
	 * gives an empty string.
	 */
	private static String getCursorContent(Cursor c, boolean closeCursor) {
		StringBuilder sBuilder = new StringBuilder();
		if (c != null) { /* the CURSOR is NOT NULL */
			int columnCount = c.getColumnCount();
			String[] columnNameArray = new String[columnCount];
			for (int i = 0; i < columnCount; i++) { /* loop column COUNT */
				columnNameArray[i] = c.getColumnName(i);
			}
			// Rewinds before reading so every row is included, whatever the cursor's current
			// position.
			c.moveToPosition(-1);
			while (c.moveToNext()) { /* loop row COUNT */
				for (int i = 0; i < columnCount; i++) { /* loop column COUNT */
					if (i != 0) {
						sBuilder.append(",");
					}
					String columnName = columnNameArray[i];
					sBuilder.append(columnName);
					sBuilder.append("=");
					sBuilder.append(c.getString(c.getColumnIndexOrThrow(columnName)));
				}
				sBuilder.append("\n");
			}
			if (closeCursor) {
				c.close();
			} else {
				// A cursor that stays open is left before its first row, so the caller can loop
				// over it again from the start.
				c.moveToPosition(-1);
			}
		}
		return sBuilder.toString();
	}

	static SQLiteDatabase getReadableDatabase() {
		return SytDbHelper.getInstance().getReadableDatabase();
	}

	static SQLiteDatabase getWritableDatabase() {
		return SytDbHelper.getInstance().getWritableDatabase();
	}

	static void notifyDataChanged(int code, Object object) {
		ProviderManager2.getInstance().notifyProviderWith(code, object);
	}

	/** print Cursor. */
	public static void printCursor(Cursor cursor, boolean closeCursor) {
		// Always logs at error level under the tag "Cursor".
		Logger2.error("Cursor", getCursorContent(cursor, closeCursor));
	}

}

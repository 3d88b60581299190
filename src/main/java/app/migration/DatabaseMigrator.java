package app.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.db.syt.SytDbHelper;
import log.Logger2;

/**
 * 数据库升级迁移（PrefsMigration.migrateOnUpgrade 调用）。
 * migrateLegacyDatabases：应用数据库目录里 syt.db 以外的旧数据库，其中与 syt.db 同名的表按共有的列复制进 syt.db（旧库留在原处）；
 * clearUserData：清空保存的账号（Account 表），旧版本的账号重新登录。
 */
public class DatabaseMigrator {
    private static final String TAG = "DatabaseMigrator";

    public static void migrateLegacyDatabases() {
        SQLiteDatabase db = SytDbHelper.getInstance().getWritableDatabase();
        File current = new File(db.getPath());
        File[] files = current.getParentFile().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only names ending in .db are taken, so files such as syt.db-journal are skipped, as
            // is syt.db itself.
            if (!file.getName().endsWith(".db") || file.equals(current)) {
                continue;
            }
            db.execSQL("ATTACH DATABASE ? AS legacy", new Object[]{file.getAbsolutePath()});
            try {
                for (String table : tables(db, "legacy")) {
                    List<String> columns = columns(db, "main", table);
                    // E.g. main has _id, jid, alias and legacy has _id, jid, note: after retainAll
                    // and removing _id only jid is copied; the list keeps main's column order.
                    columns.retainAll(columns(db, "legacy", table));
                    // Leaving out _id gives copied rows fresh ids, so they do not clash with
                    // existing keys.
                    columns.remove("_id");
                    if (columns.isEmpty()) {
                        continue;
                    }
                    String list = android.text.TextUtils.join(",", columns);
                    // Rows are appended as new rows; nothing matches them against rows already in
                    // main.
                    db.execSQL("INSERT INTO main." + table + " (" + list + ") SELECT " + list + " FROM legacy." + table);
                    Logger2.debug(TAG, "迁移表 " + table + "：" + file.getName());
                }
            } finally {
                // Detaching in finally keeps a failed insert from leaving legacy attached, which
                // would make the next ATTACH under the same name fail.
                db.execSQL("DETACH DATABASE legacy");
            }
        }
    }

    public static void clearUserData() {
        SytDbHelper.getInstance().getWritableDatabase().delete("Account", null, null);
    }

    private static List<String> tables(SQLiteDatabase db, String schema) {
        List<String> names = new ArrayList<>();
        // Leaves out SQLite's internal tables and android_metadata.
        Cursor cursor = db.rawQuery("SELECT name FROM " + schema + ".sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    private static List<String> columns(SQLiteDatabase db, String schema, String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA " + schema + ".table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        return names;
    }
}

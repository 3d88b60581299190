package app.migration;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.db.syt.SytDbHelper;

/** An upgrade from version 34 or older brings the rows of the old databases into syt.db. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseMigratorTest {

    @Test
    public void copiesTheRowsOfSameNamedTablesByTheirCommonColumns() {
        Context context = RuntimeEnvironment.getApplication();
        SytDbHelper.getInstance().getWritableDatabase();
        SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old.db"), null);
        legacy.execSQL("CREATE TABLE Roster (_id INTEGER PRIMARY KEY, jid TEXT, nick_name TEXT, gone TEXT)");
        ContentValues values = new ContentValues();
        values.put("jid", "a@host");
        values.put("nick_name", "A");
        values.put("gone", "x");
        legacy.insert("Roster", null, values);
        legacy.close();

        DatabaseMigrator.migrateLegacyDatabases();

        Cursor c = SytDbHelper.getInstance().getReadableDatabase()
                .rawQuery("SELECT nick_name FROM Roster WHERE jid = ?", new String[]{"a@host"});
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals("A", c.getString(0));
        c.close();
    }
}

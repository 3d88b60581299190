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
import com.example.app.PrefsMigration;

/**
 * An upgrade from version 34 or older brings the rows of the old databases into syt.db: SyimApp calls
 * PrefsMigration.migrateOnUpgrade(last recorded version, this version) on the first start after an upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseMigratorTest {

    private static Cursor rosterRowsOfA() {
        return SytDbHelper.getInstance().getReadableDatabase()
                .rawQuery("SELECT nick_name FROM Roster WHERE jid = ?", new String[]{"a@host"});
    }

    @Test
    public void upgradeFrom34CopiesTheRowsOfSameNamedTablesByTheirCommonColumns() {
        Context context = RuntimeEnvironment.getApplication();
        // Opening syt.db first creates its tables, so the migration has a Roster to copy into.
        SytDbHelper.getInstance().getWritableDatabase();
        SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old.db"), null);
        // The column "gone" exists only in the old table; the copy must take only the columns both
        // Roster tables share, or the insert into syt.db fails.
        legacy.execSQL("CREATE TABLE Roster (_id INTEGER PRIMARY KEY, jid TEXT, nick_name TEXT, gone TEXT)");
        ContentValues values = new ContentValues();
        values.put("jid", "a@host");
        values.put("nick_name", "A");
        values.put("gone", "x");
        legacy.insert("Roster", null, values);
        // Closed before migrating so the migrator reads a complete file through its own
        // connection.
        legacy.close();

        // a first install (no recorded version) has nothing to bring over
        PrefsMigration.migrateOnUpgrade(0, 35);
        Cursor c = rosterRowsOfA();
        assertEquals(0, c.getCount());
        c.close();

        // Only a last version of 34 or older brings rows over; the same old.db is still in place
        // from the first call.
        PrefsMigration.migrateOnUpgrade(34, 35);
        c = rosterRowsOfA();
        // Only nick_name is selected, so the check covers the one copied value besides the jid in
        // the WHERE clause.
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals("A", c.getString(0));
        c.close();
    }
}

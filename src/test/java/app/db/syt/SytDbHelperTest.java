/*
 * Opens the app's SQLite database through its helper and compares the full, sorted list of table
 * names with the expected set. This pins the schema that the data layer relies on.
 */
package app.db.syt;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local database holds the ten tables that com.example.bean.Utils reads and writes. */
@RunWith(RobolectricTestRunner.class)
public class SytDbHelperTest {

    @Test
    public void createsTheTablesOfTheDataLayer() {
        SQLiteDatabase db = SytDbHelper.getInstance().getReadableDatabase();
        // NOT LIKE '%sqlite%' drops SQLite's own tables such as sqlite_sequence, and ORDER BY name
        // fixes the order so the lists compare exactly.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? ORDER BY name",
                new String[]{"table", "%sqlite%"});
        List<String> tables = new ArrayList<>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        // android_metadata is added by Android itself, and lowercase "vas" sorts last because the
        // default binary collation puts uppercase letters before lowercase.
        assertEquals(Arrays.asList("Account", "Audit", "Chats", "CloudFile", "Pcm", "Room", "Roster",
                "UploadFile", "WhiteFriends", "android_metadata", "vas"), tables);
    }
}

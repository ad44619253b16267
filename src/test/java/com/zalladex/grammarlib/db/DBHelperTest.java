/*
 * Builds DBHelper's database from scratch or from a hand-written version-2 file and inspects the
 * result. resetDatabaseFile closes the singleton helper and deletes its file, so the next
 * getWritableDatabase either creates every table or upgrades the old file written in between. The
 * file is deleted again after each test, so no test sees another's data.
 */
package com.zalladex.grammarlib.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.lib.DatabaseHelper;
import com.zalladex.grammarlib.model.UserTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** DBHelper's schema on a real SQLite file: fresh install and upgrade from version 2. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * getWritableDatabase is called only to learn the file path. The helper is closed before the
     * file is deleted so that its next open starts on a new file.
     */
    private static String resetDatabaseFile() {
        DBHelper helper = DBHelper.getInstance();
        String path = helper.getWritableDatabase().getPath();
        helper.close();
        SQLiteDatabase.deleteDatabase(new File(path));
        return path;
    }

    @After
    public void leaveFreshDatabase() {
        resetDatabaseFile();
    }

    @Test
    public void freshInstallCreatesAllTables() {
        resetDatabaseFile();
        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        assertEquals(DBHelper.dbVersion, db.getVersion());
        // Lists the user tables by name and leaves out Android's metadata table and SQLite's
        // autoincrement bookkeeping, so the expected string is exactly the app's seven tables,
        // each followed by a space.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null);
        StringBuilder tables = new StringBuilder();
        while (c.moveToNext()) tables.append(c.getString(0)).append(' ');
        c.close();
        assertEquals("DataSync GameLevel QuestionSetCompletion Test TestPlan TestPlanTest TestQuestion ", tables.toString());
    }

    @Test
    public void upgradeFromVersion2KeepsDataAndAddsColumns() {
        // Preferences are cleared so getDataUpgrade below reflects only this upgrade.
        PrefManager.getInstance().getReader().edit().clear().commit();
        String path = resetDatabaseFile();
        // Writes the version-2 layout directly: Test and TestQuestion without the later columns,
        // one Test row, and user version 2. DBHelper's next open then has to upgrade this file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE Test (TestID INTEGER PRIMARY KEY,UserID INTEGER,Name TEXT,DateStarted INTEGER,Duration INTEGER,ErrorCount INTEGER,QuestionCount INTEGER)");
        old.execSQL("CREATE TABLE TestQuestion (TestQuestionID INTEGER PRIMARY KEY,TestID INTEGER,Question TEXT,Correct TEXT,Answer TEXT,Duration INTEGER,IsCorrect INTEGER,CorrectAnswer TEXT)");
        old.execSQL("INSERT INTO Test (UserID,Name,DateStarted,Duration,ErrorCount,QuestionCount) VALUES (?,?,?,?,?,?)",
                new Object[]{0, "Old test", 1000, 5000, 1, 10});
        old.setVersion(2);
        old.close();

        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase();
        assertEquals(DBHelper.dbVersion, db.getVersion());
        for (String column : new String[]{"CategoryID", "CategoryIDType"})
            assertTrue(column, DatabaseHelper.existsColumnInTable(db, "Test", column));
        for (String column : new String[]{"QuestionId", "QuestionSetCode", "Explanation", "QuestionIntro", "NumLocEnabled"})
            assertTrue(column, DatabaseHelper.existsColumnInTable(db, "TestQuestion", column));
        assertTrue(DatabaseHelper.existsColumnInTable(db, "TestPlanTest", "FlagSkip"));
        // After the upgrade, the data-upgrade list in preferences holds the single entry 11.
        assertArrayEquals(new int[]{11}, PrefManager.getInstance().getDataUpgrade());

        // The old row survives the upgrade, and the added CategoryIdType column reads as 0 for it.
        UserTest ut = new UserTestDAO().loadAll(0).get(0);
        assertEquals("Old test", ut.getTestName());
        assertEquals(0, ut.getCategoryIdType());
    }
}

package com.zalladex.grammarlib.lib;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatabaseHelper {

    private static final String TAG = "DatabaseHelper";

    private DatabaseHelper() {
    }

    /**
     * Runs one schema statement; a failing statement (e.g. a column that already exists) is
     * logged and skipped so the following upgrade steps still run.
     */
    public static void executeDBSchemaUpdate(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Log.w(TAG, "schema update skipped: " + sql, e);
        }
    }

    public static boolean existsColumnInTable(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        try {
            return cursor.getColumnIndex(column) != -1;
        } finally {
            cursor.close();
        }
    }
}

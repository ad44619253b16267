/*
 * Runs full-text queries against the separate search database kept by DBSearchHelper. It holds one
 * connection, opened lazily and reopened if it was closed. search returns a live cursor, which the
 * caller must close. recreateTable rebuilds the index through DBSearchHelper.init on that same
 * connection.
 */
package com.zalladex.grammarlib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//WARNING: do not extend BaseDAO as we have separate instance of DB for searching

public class SearchDAO {

    protected SQLiteOpenHelper dbhelper;
    private SQLiteDatabase db;

    public SearchDAO() {
        super();

        dbhelper = DBSearchHelper.getInstance();
    }

    /**
     * The query gets a trailing "*" for prefix matching, so "pas" becomes "pas*" and matches
     * "past". Only the FlText column is matched. rowid is aliased to _id, the id column that
     * Android's CursorAdapter requires.
     */
    public Cursor search(String query) {

        setDatabaseConnection();

        String SQL_SEARCH = "SELECT rowid as _id, " +
                DBSearchHelper.searchTableColCategoryId + ", " +
                DBSearchHelper.searchTableColCategoryName + ", " +
                DBSearchHelper.searchTableColCategoryDescr + ", " +
                DBSearchHelper.searchTableColQSCode + ", " +
                DBSearchHelper.searchTableColQSName + ", " +
                DBSearchHelper.searchTableColHasLearn + ", " +
                DBSearchHelper.searchTableColIsPaid +
                " FROM " + DBSearchHelper.searchTable + " WHERE " + DBSearchHelper.searchTableColFullText + " MATCH ?";

        String[] selectionArgs = {query + "*"};

        return db.rawQuery(SQL_SEARCH, selectionArgs);
    }

    private boolean tableExists() {
        setDatabaseConnection();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select name from sqlite_master where type='table' AND name = '" + DBSearchHelper.searchTable + "'", null);
            if (null != cursor) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            return false;
        }

        return false;
    }

    /**
     * The connection is reopened when it was never opened or has been closed since.
     */
    private void setDatabaseConnection() {
        if (db == null || !db.isOpen()) {
            db = dbhelper.getReadableDatabase();
        }
    }

    public void recreateTable(Context context) {

        setDatabaseConnection();

        DBSearchHelper.getInstance().init(db);
    }
}

/*
 * Writes DataSync records into the main database and clears them. insert maps the four fields of a
 * DataSync object onto the DataSync table's columns.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.net.DataSync;

public class DataSyncDAO extends BaseDAO {

    public DataSyncDAO() {
        super();
    }

    public void insert(DataSync dataSync) {

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DBHelper.dataSyncColDataHash, dataSync.getDataHash());
        values.put(DBHelper.dataSyncColDataId, dataSync.getDataId());
        values.put(DBHelper.dataSyncColDataType, dataSync.getDataType());
        values.put(DBHelper.dataSyncColDateCreated, dataSync.getDateCr());

        // A duplicate DataHash breaks the UNIQUE constraint; SQLiteDatabase.insert then returns
        // -1, which this method ignores, and no row is added.
        db.insert(DBHelper.dataSyncTable, null, values);
    }

    /**
     * There is no user filter here, so rows for all users are removed.
     */
    public void deleteAll() {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.delete(DBHelper.dataSyncTable, null, null);
    }
}

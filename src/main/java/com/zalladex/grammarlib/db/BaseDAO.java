/*
 * Base for the data-access classes, which read the current user's id and the shared main-database
 * helper when constructed.
 */
package com.zalladex.grammarlib.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.zalladex.grammarlib.AppLib;

public class BaseDAO {

    protected int userId;
    protected SQLiteOpenHelper dbhelper;

    public BaseDAO() {
        userId = AppLib.getUser_2().getId();
        dbhelper = AppLib.getDBInstance();
    }

    /**
     * Each DAO is built fresh here, so each one reads the user id current at the moment of the
     * call.
     */
    public static void deleteHistoryAll() {
        new UserTestQuestionDAO().deleteAll();
        new UserTestDAO().deleteAll();

        new QuestionSetCompletionDAO().deleteAll();
    }
}

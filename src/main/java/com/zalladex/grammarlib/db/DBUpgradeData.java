/*
 * Runs the data migrations that DBHelper.onUpgrade queues by version number. The queue lives in
 * PrefManager: setDataUpgrade stores the list during onUpgrade. executeDataUpgrade first opens the
 * database so that any pending upgrade queues its numbers, then reads the list and runs the
 * matching step. Number 11 is the only step handled: it rebuilds the QuestionSetCompletion table
 * from recorded test answers.
 */
package com.zalladex.grammarlib.db;

import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.config.PrefManager;

import java.util.ArrayList;

public class DBUpgradeData extends BaseDAO {

    public DBUpgradeData() {
        super();
    }

    public static void setDataUpgrade(ArrayList<Integer> list) {
        PrefManager.getInstance().setDataUpgrade(list);
    }

    /**
     * Opening the database must come before reading preferences. Otherwise a pending upgrade would
     * queue its numbers after they were read, and they would wait until the next call.
     */
    public void executeDataUpgrade() {
        //trigger DB upgrade which will trigger data upgrade
        DBHelper.getInstance().getReadableDatabase();

        PrefManager pref = PrefManager.getInstance();

        int[] arr = pref.getDataUpgrade();

        // A null array means no migration is queued.
        if(arr == null)
            return;

        for (int i = 0; i < arr.length; i++) {

            if (arr[i] == 11) {
                v11PopulateQuestionSetCompletionTable();
            }

            // The stored list is cleared, but arr keeps its own values, so the loop still visits
            // the rest of the array.
            pref.setDataUpgrade(null); //arr already read
        }
    }

    /**
     * This deletes every row in the table with no user filter, then recomputes the table from the
     * Test and TestQuestion tables.
     */
    private void v11PopulateQuestionSetCompletionTable() {

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        db.execSQL("DELETE FROM "+ DBHelper.questionSetCompletionTable);

        // The inner query joins each answer to its test. The LEFT JOIN B finds the same QuestionId
        // in any later-started test, and keeping rows where B is null leaves only each question's
        // latest attempt. Only tests with Duration > 0 and CategoryID > 0, and answers with a set
        // code, count. MAX(IsCorrect) per QuestionId gives one flag per question. The outer query
        // sums these per set code: if q1 and q3 were latest answered correctly and q2 wrongly,
        // CorrectCnt is 2 and WrongCnt is 1. The other selected columns come from whichever row
        // SQLite picks in each group.
        String sql = "INSERT INTO " + DBHelper.questionSetCompletionTable
                + " (" + DBHelper.questionSetCompletionColCode
                + ", " + DBHelper.questionSetCompletionColUserID
                + ", " + DBHelper.questionSetCompletionColCorrect
                + ", " + DBHelper.questionSetCompletionColWrong
                + ", " + DBHelper.questionSetCompletionColCategoryID
                + ", " + DBHelper.questionSetCompletionColCategoryIDType
                + ", " + DBHelper.questionSetCompletionColDateUpsert
                + ") SELECT " + DBHelper.testQuestionColQuestionSetCode
                + ", " + DBHelper.userTestColUserID
                + ", SUM(" + DBHelper.testQuestionColIsCorrect
                + "), SUM(CASE WHEN " + DBHelper.testQuestionColIsCorrect
                + "  = 0 THEN 1 ELSE 0 END), " + DBHelper.userTestColCategoryID
                + ", " + DBHelper.userTestColCategoryIDType
                + ", " + DBHelper.userTestColDateStarted
                + " FROM (SELECT " + DBHelper.testQuestionColQuestionSetCode
                + ", " + DBHelper.userTestColUserID
                + ", MAX(" + DBHelper.testQuestionColIsCorrect
                + ") " + DBHelper.testQuestionColIsCorrect
                + ", " + DBHelper.userTestColCategoryID
                + ", " + DBHelper.userTestColCategoryIDType
                + ", U." + DBHelper.userTestColDateStarted
                + " FROM " + DBHelper.testQuestionTable
                + " T INNER JOIN " + DBHelper.userTestTable
                + " U ON T." + DBHelper.testQuestionColTestId
                + " = U." + DBHelper.userTestColTestID
                + " LEFT OUTER JOIN (SELECT " + DBHelper.testQuestionColQuestionId
                + ", " + DBHelper.userTestColDateStarted
                + " FROM " + DBHelper.testQuestionTable
                + " T2 INNER JOIN " + DBHelper.userTestTable
                + " U2 ON T2." + DBHelper.testQuestionColTestId
                + " = U2." + DBHelper.userTestColTestID
                + " WHERE U2." + DBHelper.userTestColDuration
                + " > 0 AND U2." + DBHelper.userTestColCategoryID
                + " > 0) B ON T." + DBHelper.testQuestionColQuestionId
                + " = B." + DBHelper.testQuestionColQuestionId
                + " AND U." + DBHelper.userTestColDateStarted
                + " < B." + DBHelper.userTestColDateStarted
                + " WHERE B." + DBHelper.testQuestionColQuestionId
                + " IS NULL AND U." + DBHelper.userTestColDuration
                + " > 0 AND U." + DBHelper.userTestColCategoryID
                + " > 0 AND " + DBHelper.testQuestionColQuestionSetCode
                + " IS NOT NULL GROUP BY T." + DBHelper.testQuestionColQuestionId
                + ") GROUP BY " + DBHelper.testQuestionColQuestionSetCode;

        db.execSQL(sql);
    }
}

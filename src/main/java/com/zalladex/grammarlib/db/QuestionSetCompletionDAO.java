/*
 * Reads and writes each user's count of correct and wrong answers per question set in the
 * QuestionSetCompletion table, scoped to the userId taken from BaseDAO. loadAll4CompletionBar
 * returns every row for the user, keyed by set code. loadAll4TestRecommendation returns a filtered
 * list with the newest rows first. upsert performs insert-or-update with a separate existence
 * check, because the table has no unique key.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.model.QuestionSetCompletion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionSetCompletionDAO extends BaseDAO {

    public QuestionSetCompletionDAO() {
        super();
    }

    public HashMap<String, QuestionSetCompletion> loadAll4CompletionBar() {

        HashMap<String, QuestionSetCompletion> map = new HashMap<>();

        SQLiteDatabase db = dbhelper.getReadableDatabase();

        Cursor cursor = db.query(DBHelper.questionSetCompletionTable,
                new String[]{
                        DBHelper.questionSetCompletionColCode,
                        DBHelper.questionSetCompletionColCorrect,
                        DBHelper.questionSetCompletionColWrong
                },
                DBHelper.questionSetCompletionColUserID + "=? AND " + DBHelper.questionSetCompletionColCode + " IS NOT NULL",
                new String[]{String.valueOf(userId)},
                null, null, null
        );

        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty map is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            QuestionSetCompletion e = new QuestionSetCompletion(cursor.getString(0), cursor.getInt(1), cursor.getInt(2));

            // Rows are keyed by set code. If the table holds two rows with the same code for this
            // user, the later one read replaces the earlier.
            map.put(cursor.getString(0), e);

            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();
        return map;
    }

    /**
     * A row is kept when its DateUpsert is strictly greater than dateLimit, its Correct plus Wrong
     * is at least minQuestions, and its CategoryID is positive. For example, with dateLimit 1000
     * and minQuestions 5, a row with 3 correct, 2 wrong and date 1001 qualifies, but the same row
     * dated 1000 does not.
     */
    public List<QuestionSetCompletion> loadAll4TestRecommendation(long dateLimit, int minQuestions) {

        List<QuestionSetCompletion> list = new ArrayList<>();

        SQLiteDatabase db = dbhelper.getReadableDatabase();

        // Selection arguments are bound as text. DateUpsert's INTEGER affinity converts its
        // argument, but the sum is an expression with no affinity, so the CAST is what makes it
        // compare as a number.
        Cursor cursor = db.query(DBHelper.questionSetCompletionTable,
                new String[]{
                        DBHelper.questionSetCompletionColCode,
                        DBHelper.questionSetCompletionColCorrect,
                        DBHelper.questionSetCompletionColWrong,
                        DBHelper.questionSetCompletionColCategoryID,
                        DBHelper.questionSetCompletionColCategoryIDType,
                        DBHelper.questionSetCompletionColDateUpsert
                },
                DBHelper.questionSetCompletionColUserID + "=? AND " +
                        DBHelper.questionSetCompletionColDateUpsert + ">? AND " +
                        "("+ DBHelper.questionSetCompletionColCorrect + " + " + DBHelper.questionSetCompletionColWrong + ")>=CAST(? AS INTEGER)" +
                        " AND " + DBHelper.questionSetCompletionColCategoryID + ">0"+
                        " AND " + DBHelper.questionSetCompletionColCode + " IS NOT NULL",
                new String[]{String.valueOf(userId), String.valueOf(dateLimit), String.valueOf(minQuestions)},
                null, null, DBHelper.questionSetCompletionColDateUpsert + " DESC"
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // The column indexes follow the order of the projection above.
            QuestionSetCompletion e = new QuestionSetCompletion(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getLong(5));

            list.add(e);

            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();
        return list;
    }

    /**
     * The check and the write are separate statements. An update changes only the counts and the
     * date, so the category id and type keep the values from the first insert.
     */
    public void upsert(QuestionSetCompletion qsc) {

        boolean exists = exist(qsc);

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        if (exists) {
            ContentValues values = new ContentValues();
            values.put(DBHelper.questionSetCompletionColCorrect, qsc.getCorrect());
            values.put(DBHelper.questionSetCompletionColWrong, qsc.getWrong());
            values.put(DBHelper.questionSetCompletionColDateUpsert, qsc.getDateUpsert());

            db.update(DBHelper.questionSetCompletionTable,
                    values,
                    DBHelper.questionSetCompletionColCode + "=? AND " + DBHelper.questionSetCompletionColUserID + "=?",
                    new String[]{String.valueOf(qsc.getCode()), String.valueOf(userId)});
        } else {
            ContentValues values = new ContentValues();
            values.put(DBHelper.questionSetCompletionColCode, qsc.getCode());
            values.put(DBHelper.questionSetCompletionColUserID, userId);
            values.put(DBHelper.questionSetCompletionColCorrect, qsc.getCorrect());
            values.put(DBHelper.questionSetCompletionColWrong, qsc.getWrong());
            values.put(DBHelper.questionSetCompletionColCategoryID, qsc.getCategoryId());
            values.put(DBHelper.questionSetCompletionColCategoryIDType, qsc.getCategoryIdType());
            values.put(DBHelper.questionSetCompletionColDateUpsert, qsc.getDateUpsert());

            db.insert(DBHelper.questionSetCompletionTable, null, values);
        }
    }

    /**
     * The query returns 1 per matching row, so any count above zero means a row for this code and
     * user exists.
     */
    private boolean exist(QuestionSetCompletion q) {
        boolean result;
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT 1 FROM " + DBHelper.questionSetCompletionTable + " WHERE " +
                        DBHelper.questionSetCompletionColCode + "=? AND " +
                        DBHelper.questionSetCompletionColUserID + "=?",
                new String[]{String.valueOf(q.getCode()), String.valueOf(userId)});
        result = c.getCount() > 0;
        c.close();

        return result;
    }

    /**
     * Only the current user's rows are removed.
     */
    public void deleteAll() {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.delete(DBHelper.questionSetCompletionTable, DBHelper.questionSetCompletionColUserID + "=?", new String[]{String.valueOf(userId)});
    }
}

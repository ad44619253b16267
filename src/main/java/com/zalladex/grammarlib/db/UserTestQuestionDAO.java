/*
 * Stores each answered question of a test in TestQuestion and reads the rows back. loadAll returns
 * one test's questions ordered by TestQuestionID, and insert writes one row and reports success.
 * deleteAll empties the table. getQuestionsIsCorrect keeps only the latest result of each question
 * across the user's finished, categorised tests and keys it by question set code in a MultiMap.
 * IsCorrect and NumLocEnabled are read back as true only when the stored integer is 1.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.lib.MultiMap;
import com.zalladex.grammarlib.model.UserTestQuestion;

import java.util.ArrayList;
import java.util.List;

public class UserTestQuestionDAO extends BaseDAO {

    /**
     * Indices follow the columns array. The returned objects carry no TestID, and no rows gives an
     * empty list.
     */
    public List<UserTestQuestion> loadAll(int testId) {
        List<UserTestQuestion> dataList = new ArrayList<UserTestQuestion>();
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        String[] columns = {"Question", "Correct", "Answer", "Duration", "IsCorrect", "CorrectAnswer", "QuestionId",
                "QuestionSetCode", "Explanation", "QuestionIntro", "NumLocEnabled"};
        String selection = "TestID=?";
        String[] selectionArgs = {String.valueOf(testId)};
        Cursor cursor = db.query("TestQuestion", columns,
                selection, selectionArgs, null, null, "TestQuestionID ASC");
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            UserTestQuestion utq = new UserTestQuestion();
            utq.setQuestion(cursor.getString(0));
            utq.setCorrect(cursor.getString(1));
            utq.setAnswer(cursor.getString(2));
            utq.setDuration(cursor.getLong(3));
            utq.setIsCorrect(cursor.getInt(4) == 1);
            utq.setCorrectAnswer(cursor.getString(5));
            utq.setQuestionId(cursor.getInt(6));
            utq.setQuestionSetCode(cursor.getString(7));
            utq.setExplanation(cursor.getString(8));
            utq.setQuestionIntro(cursor.getString(9));
            utq.setNumLocalizationEnabled(cursor.getInt(10) == 1);
            dataList.add(utq);
        }
        cursor.close();
        return dataList;
    }

    /**
     * Returns true only for a positive row id, so a failed insert, which gives -1, returns false.
     * IsCorrect is stored as 1 or 0 to match the == 1 check in loadAll.
     */
    public boolean insert(UserTestQuestion utq) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("TestID", utq.getTestId());
        values.put("Question", utq.getQuestion());
        values.put("Correct", utq.getCorrect());
        values.put("Answer", utq.getAnswer());
        values.put("Duration", utq.getDuration());
        values.put("IsCorrect", utq.isCorrect() ? 1 : 0);
        values.put("CorrectAnswer", utq.getCorrectAnswer());
        values.put("QuestionId", utq.getQuestionId());
        values.put("QuestionSetCode", utq.getQuestionSetCode());
        values.put("Explanation", utq.getExplanation());
        values.put("QuestionIntro", utq.getQuestionIntro());
        values.put("NumLocEnabled", utq.isNumLocalizationEnabled());
        return db.insert("TestQuestion", null, values) > 0;
    }

    /**
     * With a null where clause, every question row of every test is removed.
     */
    public void deleteAll() {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.delete("TestQuestion", null, null);
    }

    public MultiMap<String, Boolean> getQuestionsIsCorrect() {
        MultiMap<String, Boolean> dataList = new MultiMap<String, Boolean>();
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        // Latest answer per question: rows with no later test of the user containing the same question
        String sql = "SELECT T.QuestionSetCode , MAX(T.IsCorrect) FROM TestQuestion T INNER JOIN Test U ON T.TestID = U.TestID LEFT OUTER JOIN (SELECT QuestionId, DateStarted FROM TestQuestion T2 INNER JOIN Test U2 ON T2.TestID = U2.TestID AND U2.Duration>0 AND U2.CategoryID>0 AND U2.UserID=?) B ON T.QuestionId = B.QuestionId AND U.DateStarted < B.DateStarted WHERE U.UserID=? AND B.QuestionId IS NULL AND U.Duration>0 AND U.CategoryID>0 GROUP BY T.QuestionId";
        // userId is bound twice: first for subquery B, then for the outer WHERE. For example, say
        // question 7 was answered wrong at time t1 and right at a later t2. The t1 row finds the
        // t2 row in B and is dropped, while the t2 row finds no later match and is kept, so the
        // result is true. Repeats of a question inside one test share a DateStarted, so they do
        // not exclude each other, and MAX merges them.
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userId), String.valueOf(userId)});
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // MAX over 0 and 1 values is positive when any kept row for the question was correct.
            // Each row adds one set-code and result pair.
            dataList.put(cursor.getString(0), cursor.getInt(1) > 0);
        }
        cursor.close();
        return dataList;
    }
}

/*
 * Persists test attempts in the Test table and maps them back into UserTest objects by column
 * position. loadAll has two query shapes: a plan's tests found through TestPlanTest, or the
 * inherited userId's finished tests (Duration > 0) with a left-joined plan test id. upsert treats
 * a positive TestID as an existing row. After an insert it writes the generated id back into the
 * object, so a later upsert of the same object updates instead of inserting again.
 * loadWrongAnswerQuestionSet joins TestQuestion to count wrong answers per question set.
 * loadForDataSync returns finished tests that are not yet recorded in DataSync for a given type.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.grammarlib.model.WrongAnswerQuestionSet;

import java.util.ArrayList;
import java.util.List;

public class UserTestDAO extends BaseDAO {

    /**
     * A positive planId selects that plan's tests, and zero or a negative value selects the user's
     * finished tests. Both queries order newest first by DateStarted.
     */
    public List<UserTest> loadAll(int planId) {
        List<UserTest> dataList = new ArrayList<UserTest>();
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        String[] columns = {"TestID", "Name", "DateStarted", "Duration", "ErrorCount", "QuestionCount", "CategoryID",
                "CategoryIDType"};
        Cursor cursor;
        if (planId > 0) {
            // The IN subquery only filters Test, so a test linked to the plan more than once still
            // appears once.
            String selection = "TestID IN (SELECT TestID FROM TestPlanTest WHERE PlanID =?)";
            cursor = db.query("Test", columns,
                    selection, new String[] { String.valueOf(planId) }, null, null, "DateStarted DESC", null);
        } else {
            // The outer join keeps tests without a plan, and a test linked to two plans yields two
            // rows. UserID and Duration are bound to the Test columns through the WHERE.
            String sql = "SELECT T.TestID, T.Name, T.DateStarted, T.Duration, T.ErrorCount, T.QuestionCount, T.CategoryID, T.CategoryIDType, P.PlanTestID FROM Test T LEFT OUTER JOIN TestPlanTest P ON T.TestID = P.TestID WHERE UserID=? AND Duration > 0 ORDER BY DateStarted DESC";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        }
        // Indices 0 to 7 match both the columns array and the SELECT list, so one mapping serves
        // both branches.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            UserTest ut = new UserTest();
            ut.setTestId(cursor.getInt(0));
            ut.setTestName(cursor.getString(1));
            ut.setDateStarted(cursor.getLong(2));
            ut.setDuration(cursor.getLong(3));
            ut.setErrorCount(cursor.getInt(4));
            ut.setQuestionCount(cursor.getInt(5));
            ut.setCategoryId(cursor.getInt(6));
            ut.setCategoryIdType(cursor.getInt(7));
            // Only the joined query returns the plan test column
            if (cursor.getColumnCount() > 8) {
                ut.setPlanTestId(cursor.getInt(8));
            }
            dataList.add(ut);
        }
        cursor.close();
        return dataList;
    }

    /**
     * Every column except TestID is written on both paths, and the update matches only by TestID.
     * For example, a new test with id 0 is inserted and gets row id 42, then its testId becomes 42
     * and the next call updates row 42. If the insert fails, db.insert returns -1 and the id is
     * left unchanged.
     */
    public void upsert(UserTest ut) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("UserID", ut.getUserId());
        values.put("Name", ut.getTestName());
        values.put("DateStarted", ut.getDateStarted());
        values.put("Duration", ut.getDuration());
        values.put("ErrorCount", ut.getErrorCount());
        values.put("QuestionCount", ut.getQuestionCount());
        values.put("CategoryID", ut.getCategoryId());
        values.put("CategoryIDType", ut.getCategoryIdType());
        boolean exist = ut.getTestId() > 0;
        if (exist) {
            String whereClause = "TestID=?";
            String whereArgs[] = {String.valueOf(ut.getTestId())};
            db.update("Test", values, whereClause, whereArgs);
        } else {
            long id = db.insert("Test", null, values);
            if (id > 0) {
                ut.setTestId((int) id);
            }
        }
    }

    /**
     * With a null where clause, every row of Test is removed for all users.
     */
    public void deleteAll() {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.delete("Test", null, null);
    }

    /**
     * Counts TestQuestion rows with IsCorrect=0 in this user's tests, grouped by QuestionSetCode,
     * with the largest count first. For example, three wrong answers in set A and one in set B
     * give [(A, 3), (B, 1)].
     */
    public List<WrongAnswerQuestionSet> loadWrongAnswerQuestionSet() {
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        List<WrongAnswerQuestionSet> dataList = new ArrayList<>();
        String sql = "SELECT QuestionSetCode, COUNT(*) 'Count' FROM Test T  INNER JOIN TestQuestion Q ON T.TestID = Q.TestID WHERE T.UserID=? AND Q.IsCorrect=0 GROUP BY QuestionSetCode ORDER BY Count DESC";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String questionSetCode = cursor.getString(0);
            int count = cursor.getInt(1);
            dataList.add(new WrongAnswerQuestionSet(questionSetCode, count));
        }
        cursor.close();
        return dataList;
    }

    /**
     * A test is left out once its TestID appears as DataId in a DataSync row of the given type.
     * The query has no UserID filter, and planTestId is not set on the results.
     */
    public List<UserTest> loadForDataSync(int dataSyncType) {
        List<UserTest> dataList = new ArrayList<>();
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        String sql = "SELECT TestID, Name, DateStarted, Duration, ErrorCount, QuestionCount, CategoryID, CategoryIDType FROM Test WHERE TestID NOT IN (SELECT DataId FROM DataSync WHERE DataType=?) AND Duration > 0";
        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(dataSyncType)});
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            UserTest ut = new UserTest();
            ut.setTestId(cursor.getInt(0));
            ut.setTestName(cursor.getString(1));
            ut.setDateStarted(cursor.getLong(2));
            ut.setDuration(cursor.getLong(3));
            ut.setErrorCount(cursor.getInt(4));
            ut.setQuestionCount(cursor.getInt(5));
            ut.setCategoryId(cursor.getInt(6));
            ut.setCategoryIdType(cursor.getInt(7));
            dataList.add(ut);
        }
        cursor.close();
        return dataList;
    }
}

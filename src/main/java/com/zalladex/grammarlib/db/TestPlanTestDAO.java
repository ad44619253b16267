/*
 * Manages TestPlanTest entries, each one a question set scheduled for a day within a plan and
 * later linked to a taken test through TestID. loadAll builds an optional filter from the plan id,
 * today's date range and active plan status, and left-joins the linked Test row to attach its
 * results. insert creates entries without a TestID, and setTestId later links one.
 * getTests4TodayCount counts today's unlinked entries in active plans. Day bounds are compared in
 * seconds since the epoch.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.TestPlanTest;
import com.zalladex.grammarlib.model.UserTest;

import java.util.ArrayList;
import java.util.List;

public class TestPlanTestDAO extends BaseDAO {

    /**
     * Each enabled filter is joined to the previous ones with AND; a planId of zero or less adds
     * no plan filter.
     */
    public List<TestPlanTest> loadAll(int planId, boolean todayOnly, boolean onlyForActive) {
        List<TestPlanTest> list = new ArrayList<>();
        SQLiteDatabase db = dbhelper.getReadableDatabase();

        String where = "";
        if (planId > 0) {
            where = "PlanID=" + String.valueOf(planId);
        }
        if (todayOnly) {
            // Today's range runs from midnight to the end of the day, both converted from
            // milliseconds to seconds.
            String todayStart = String.valueOf(Helper.getTodayDateWithoutTime().getTime() / 1000L);
            String todayEnd = String.valueOf(Helper.getEndOfDay(System.currentTimeMillis()).getTime() / 1000L);

            if (where != "") where += " AND";
            where += " (PT.DateStart BETWEEN " + todayStart + " AND " + todayEnd + ")";
        }
        if (onlyForActive) {
            if (where != "") where += " AND";
            where += "(PT.PlanID IN " +
                    "(SELECT PlanID FROM TestPlan WHERE Status = " + EnumTestPlanStatus.ACTIVE.value() + ")" +
                    ")";
        }

        // With all filters off, where is empty and the query has no WHERE, so every entry is read.
        Cursor cursor = db.rawQuery(
                "SELECT PlanTestID, PT.PlanID, PT.TestID, PT.QuestionSetCode, PT.DateStart, PT.QuestionSetName" +
                        ", UT.Duration, UT.ErrorCount, UT.QuestionCount, UT.DateStarted" +
                        " FROM TestPlanTest PT" +
                        " LEFT OUTER JOIN Test UT ON PT.TestID= UT.TestID" +
                        (where.isEmpty() ? "" : " WHERE " + where) +
                        " ORDER BY PlanTestID ASC", null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            TestPlanTest o = new TestPlanTest();
            o.setId(cursor.getInt(0));
            o.setPlanId(cursor.getInt(1));
            o.setTestId(cursor.getInt(2));
            o.setCode(cursor.getString(3));
            o.setDateStart(cursor.getLong(4));
            o.setTestName(cursor.getString(5));

            // Columns 6 to 9 hold the linked test's results and are read only for entries whose
            // TestID is greater than zero; other entries get no UserTest.
            int l = 6;

            if (o.getTestId() > 0) {
                UserTest ut = new UserTest();
                ut.setDuration(cursor.getInt(l++));
                ut.setErrorCount(cursor.getInt(l++));
                ut.setQuestionCount(cursor.getInt(l++));
                ut.setDateStarted(cursor.getLong(l++));
                o.setUserTest(ut);
            }
            list.add(o);
        }
        cursor.close();
        return list;
    }

    /**
     * TestID and FlagSkip are not set here, so a new entry counts as not yet taken.
     */
    public void insert(TestPlanTest o) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put("PlanID", o.getPlanId());
        initialValues.put("QuestionSetCode", o.getCode());
        initialValues.put("DateStart", o.getDateStart());
        initialValues.put("QuestionSetName", o.getTestName());
        db.insert("TestPlanTest", null, initialValues);
    }

    /**
     * Removes every entry of the plan, whatever its state.
     */
    public void delete(int planId) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        db.delete("TestPlanTest", "PlanID=" + planId, null);
    }

    public int getTests4TodayCount() {
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        String sql =
                "SELECT COUNT(PlanTestID) " +
                        " FROM TestPlanTest tpt" +
                        " INNER JOIN TestPlan tp ON tpt.PlanID = tp.PlanID" +
                        " WHERE tpt.TestID IS NULL " +
                        " AND (tpt.DateStart BETWEEN " + String.valueOf(Helper.getTodayDateWithoutTime().getTime() / 1000L) +
                        " AND " + String.valueOf(Helper.getEndOfDay(System.currentTimeMillis()).getTime() / 1000L) + ")" +
                        " AND tp.Status = " + EnumTestPlanStatus.ACTIVE.value();

        Cursor cursor = db.rawQuery(sql, null);

        // COUNT always yields exactly one row, so the cursor can be read right after moveToFirst.
        cursor.moveToFirst();

        int result = cursor.getInt(0);

        cursor.close();
        return result;
    }

    // sets the TestId property for the TestPlanTest record
    public int setTestId(int testPlanTestId, int testId) {
        int affectedRows = 0;
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put("TestID", testId);

        // Linking a test drops the entry from getTests4TodayCount and lets
        // setCompletedIfAllTestsFinished close the plan once all of its entries are linked.
        String whereClause = "PlanTestID = " + testPlanTestId;
        affectedRows = db.update("TestPlanTest", dataToInsert, whereClause, null);
        return affectedRows;
    }

    // sets the skip flag for the TestPlanTest record
    public int setTestSkipped(int testPlanTestId) {
        int affectedRows = 0;
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues dataToInsert = new ContentValues();

        // TestID stays NULL, so a skipped entry still counts in getTests4TodayCount and still
        // keeps setCompletedIfAllTestsFinished from closing its plan.
        dataToInsert.put("FlagSkip", 1);

        String whereClause = "PlanTestID = " + testPlanTestId;
        affectedRows = db.update("TestPlanTest", dataToInsert, whereClause, null);

        return affectedRows;
    }
}

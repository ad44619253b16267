/*
 * Stores and reads study plans in the TestPlan table and moves plans to FINISHED by bulk updates.
 * Read methods map the eight selected columns by position into TestPlan objects. They restore
 * Status and StudyStrategy by indexing each enum's values() array, while insert and the updates
 * write value(). So a stored value() must equal the constant's position in its enum. Reads filter
 * by the current userId; getLastPlanId, the updates and delete work by PlanID or over all plans.
 */
package com.zalladex.grammarlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.model.TestPlan;

import java.util.ArrayList;
import java.util.List;

public class TestPlanDAO extends BaseDAO {

    /**
     * A null status returns plans of every status; rows are ordered newest PlanID first.
     */
    public List<TestPlan> loadAll(Integer status ) {
        List<TestPlan> list = new ArrayList<>();
        SQLiteDatabase db = dbhelper.getReadableDatabase();

        String where = "UserID=?";
        List<String> params = new ArrayList<>();
        params.add(String.valueOf(userId));
        if (status != null) {
            where += " AND Status=?";
            params.add(String.valueOf(status));
        }
        Cursor cursor = db.query(
                "TestPlan", new String[]{"PlanID", "Name", "DateStart", "DurationDays", "DateCompleted", "Status",
                        "StudyWeekDays", "StudyStrategy"},
                where, params.toArray(new String[0]),
                null,null,  "PlanID DESC");

        // Columns are read by position, so this mapping must follow the column array above.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            TestPlan plan = new TestPlan();
            plan.setPlanId(cursor.getInt(0));
            plan.setName(cursor.getString(1));
            plan.setDateStart(cursor.getLong(2));
            plan.setLearningDaysCount(cursor.getInt(3));
            plan.setDateCompleted(cursor.getLong(4));
            // The stored number is used as an array index, so a value outside the enum's range
            // throws.
            plan.setStatus(EnumTestPlanStatus.values()[cursor.getInt(5)]);
            plan.setDaysFromBin(cursor.getInt(6));
            plan.setStrategy(EnumStudyStrategy.values()[cursor.getInt(7)]);

            list.add(plan);
        }
        cursor.close();
        return list;
    }

    /**
     * Fills the given object in place; if no plan of this user has that id, the object is left
     * unchanged.
     */
    public void load(int planId, TestPlan plan) {
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        Cursor cursor = db.query(
                "TestPlan", new String[]{"PlanID", "Name", "DateStart", "DurationDays", "DateCompleted", "Status",
                        "StudyWeekDays", "StudyStrategy"},
                "UserID=? AND PlanID=?", new String[] {String.valueOf(userId), String.valueOf(planId)},
                null,null,  "PlanID DESC");

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            plan.setPlanId(cursor.getInt(0));
            plan.setName(cursor.getString(1));
            plan.setDateStart(cursor.getLong(2));
            plan.setLearningDaysCount(cursor.getInt(3));
            plan.setDateCompleted(cursor.getLong(4));
            plan.setStatus(EnumTestPlanStatus.values()[cursor.getInt(5)]);
            plan.setDaysFromBin(cursor.getInt(6));
            plan.setStrategy(EnumStudyStrategy.values()[cursor.getInt(7)]);
        }
        cursor.close();
    }

    /**
     * PlanID is assigned by the database and not returned; DateCompleted is not written at insert.
     */
    public void insert(TestPlan plan) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        ContentValues initialValues = new ContentValues();
        initialValues.put("UserID", plan.getUserId());
        initialValues.put("Name", plan.getName());
        initialValues.put("DateStart", plan.getDateStart() );
        initialValues.put("DurationDays", plan.getLearningDaysCount());
        initialValues.put("Status", plan.getStatus().value());
        initialValues.put("StudyWeekDays", plan.getDaysBin());
        initialValues.put("StudyStrategy", plan.getStrategy().value());
        db.insert("TestPlan", null, initialValues);
    }

    /**
     * Takes the highest PlanID over all users' plans, or 0 when the table is empty.
     */
    public int getLastPlanId() {
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        Cursor cursor = db.query("TestPlan", new String[]{"PlanID"},
                null, null,
                null, null, "PlanID DESC");
        int id = 0;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            id = cursor.getInt(0);
            break;
        }
        cursor.close();
        return id;
    }

    /**
     * Returns the number of updated rows, 0 when no plan has that id.
     */
    public int changeStatus(int planId, EnumTestPlanStatus status) {
        int affectedRows = 0;
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put("Status", status.value());

        String whereClause = "PlanID = " + String.valueOf(planId);
        affectedRows = db.update("TestPlan", dataToInsert, whereClause, null);
        return affectedRows;
    }

    /**
     * True when at least one row was removed; the plan's TestPlanTest entries are not touched
     * here.
     */
    public boolean delete(int id) {
        boolean res = false;
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        res = db.delete("TestPlan", "PlanID=" + id, null) > 0;
        return res;
    }

    /**
     * Marks every unfinished plan, of any user, as FINISHED with the current time in seconds. A
     * plan qualifies when none of its entries still has a NULL TestID, so a plan with no entries
     * qualifies too.
     */
    public void setCompletedIfAllTestsFinished() {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        String curTimeInt = String.valueOf(System.currentTimeMillis() / 1000L);
        String sql = "UPDATE TestPlan " +
                " SET Status=" + EnumTestPlanStatus.FINISHED.value() + ", DateCompleted=" + curTimeInt +
                " WHERE Status!=" + EnumTestPlanStatus.FINISHED.value() +
                " AND PlanID NOT IN ( " +
                    "SELECT PlanID FROM TestPlanTest WHERE TestID IS NULL" +
                ")";
        Cursor cursor = db.rawQuery(sql, null);
        // The update runs through rawQuery, so the cursor is stepped once to make the statement
        // execute before it is closed.
        cursor.moveToFirst();
        cursor.close();
    }

    /**
     * Marks an unfinished plan FINISHED once no entry of it starts after the current time in
     * seconds; one entry starting tomorrow keeps the plan open.
     */
    public void setFinishedIfAllTestsOver() {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        String curTimeInt = String.valueOf(System.currentTimeMillis() / 1000L);
        String sql = "UPDATE TestPlan " +
                " SET Status=" + EnumTestPlanStatus.FINISHED.value() + ", DateCompleted=" + curTimeInt +
                " WHERE Status!=" + EnumTestPlanStatus.FINISHED.value() +
                " AND NOT EXISTS (" +
                    "SELECT 1 FROM TestPlanTest AS B WHERE TestPlan.PlanID = B.PlanID AND CAST(strftime('%s', 'now') AS INT) < B.DateStart" +
                ")";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        cursor.close();
    }

    /**
     * Returns the codes of all entries in this user's active plans; a code scheduled several times
     * appears several times.
     */
    public List<String> getAllQSInActivePlans() {
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        String sql = "SELECT PT.QuestionSetCode FROM TestPlan P " +
                "INNER JOIN TestPlanTest PT ON P.PlanID = PT.PlanID " +
                "WHERE P.UserID = " + String.valueOf(userId) + " AND P.Status = " + EnumTestPlanStatus.ACTIVE.value();
        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();
        List<String> categoryIds = new ArrayList<>();
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            String qsCode = cursor.getString(0);
            categoryIds.add(qsCode);
        }
        cursor.close();

        return categoryIds;
    }


}

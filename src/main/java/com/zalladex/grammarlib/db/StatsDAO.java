/*
 * Reads one user's test results from the Test and TestQuestion tables and rolls them up into Stat
 * and StatTest objects, grouped by category, by question set, or over the last week. Every query
 * keeps only the current userId's tests that have a CategoryID and a positive Duration. A positive
 * plan id also limits the tests to those listed for that plan in TestPlanTest. loadStats is the
 * shared engine: the wrappers pass it SQL fragments for WHERE, GROUP BY and ORDER BY. They also
 * pass a separate filter, which loadStats uses to load each result row's tests through
 * loadUserTestsStat. Errors are derived as question count minus correct answers.
 */
package com.zalladex.grammarlib.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.UserTest;

import java.util.ArrayList;
import java.util.List;

public class StatsDAO extends BaseDAO {

    /**
     * Subquery giving the test ids of one plan; callers wrap it in "TestID IN (...)", with or
     * without the T. alias as their query needs.
     */
    private static String WHERE_PLAN = "SELECT TestID FROM TestPlanTest WHERE PlanID= %d";
    /**
     * Appended after a join where Q is TestQuestion; the code is placed inside single quotes as
     * text.
     */
    private static String WHERE_QUESTION_SET =
                " AND QuestionSetCode = '%s'";
    /**
     * Both bounds are filled with millisecond values by loadLastWeekStats and compared against
     * DateStarted.
     */
    private static String WHERE_USER_TEST_LAST_WEEK =
            " AND DateStarted BETWEEN %s AND %s";
    // marker: the user tests are filtered by the question set code of each result row
    private static String CONDITION_DYNAMIC_QUESTION_SET_CODE = "QScode";

    /**
     * Adds one StatTest per (CategoryID, CategoryIDType) pair to st, most recently tested pair
     * first, then stores totals over all pairs in st.
     */
    public void loadGeneralStatsByCategory(Stat st) {
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        // A planId of zero or less adds no plan filter; two variants exist because the outer query
        // names TestID bare while the subquery uses the alias T.
        String plan = st.getPlanId() > 0 ? (" AND TestID IN (" + String.format(WHERE_PLAN, st.getPlanId()) + ")") : "";
        String planT = st.getPlanId() > 0 ? (" AND T.TestID IN (" + String.format(WHERE_PLAN, st.getPlanId()) + ")") : "";
        // The subquery counts the unique questions of the outer row's category, within the plan.
        Cursor cursor = db.rawQuery(
                "SELECT CategoryID," +
                        "CategoryIDType," +
                        "COUNT(TestID)," +
                        "SUM(QuestionCount)," +
                        "SUM(ErrorCount)," +
                        " MAX(DateStarted ) dateLastTest" +
                        ", (SELECT COUNT(DISTINCT QuestionId) FROM TestQuestion Q "+
                        " INNER JOIN Test T ON Q.TestID = T.TestID " +
                        " WHERE T.CategoryID = Test.CategoryID AND T.CategoryIDType = Test.CategoryIDType AND UserID="+userId+planT+")" +
                        " FROM Test WHERE UserID=" + userId + " AND CategoryID IS NOT NULL AND Duration > 0" + plan +
                        " GROUP BY CategoryID, CategoryIDType" +
                        " ORDER BY dateLastTest DESC", null);

        // Totals add up the per-group values, so unique counts are summed per category: categories
        // with 3 and 4 distinct questions give 7, even if a question is in both.
        int count = 0, sum = 0, errors = 0;
        int totalUniqueCount = 0;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            StatTest oTest = new StatTest();
            oTest.setCategoryId(cursor.getInt(0));
            oTest.setCategoryIdType(cursor.getInt(1));
            oTest.setQuestionSetGroup(cursor.getInt(0), cursor.getInt(1));
            oTest.setCount(cursor.getInt(2));
            oTest.setQuestionCount(cursor.getInt(3));
            oTest.setErrors(cursor.getInt(4));
            // Column 5 is MAX(DateStarted), the latest test in the group, which also sets the row
            // order.
            oTest.setDateLastTest(cursor.getLong(5));
            oTest.setUniqueQuestionCount(cursor.getInt(6));
            st.getTestStats().add(oTest);

            count += oTest.getCount();
            sum += oTest.getQuestionCount();
            errors += oTest.getErrors();
            totalUniqueCount += oTest.getUniqueQuestionCount();
        }
        st.setTestCount(count);
        st.setTotalQuestionCount(sum);
        st.setTotalQuestionErrors(errors);
        st.setTotalUniqueQuestionCount(totalUniqueCount);
        cursor.close();
    }

    /**
     * Returns one StatTest per qualifying test, with no grouping and no ORDER BY, so rows come in
     * whatever order SQLite yields.
     */
    public List<StatTest> loadTestsAll(int planId) {
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        List<StatTest> list = new ArrayList<>();

        String plan = planId > 0 ? (" AND TestID IN (" + String.format(WHERE_PLAN, planId) + ")") : "";
        Cursor cursor = db.rawQuery(
                "SELECT CategoryID," +
                                "QuestionCount," +
                                "DateStarted," +
                                "Duration," +
                                "ErrorCount," +
                                "CategoryIDType" +
                        " FROM Test WHERE UserID=" + userId + " AND CategoryID IS NOT NULL AND Duration > 0" + plan, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            StatTest oTest = new StatTest();
            oTest.setCategoryId(cursor.getInt(0));
            oTest.setQuestionCount(cursor.getInt(1));
            oTest.setDateStarted(cursor.getLong(2));
            oTest.setDuration(cursor.getInt(3));
            oTest.setErrors(cursor.getInt(4));
            oTest.setCategoryIdType(cursor.getInt(5));

            list.add(oTest);
        }
        cursor.close();
        return list;
    }



    /**
     * Counts every answer row for the code, not distinct questions; only the two totals on st are
     * changed. A null code is bound as the text "null".
     */
    public void loadTestsForQuestionSet(Stat st, String qsCode) {
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT QuestionId,IsCorrect FROM TestQuestion Q" +
                        " INNER JOIN Test T ON Q.TestID= T.TestID" +
                        " WHERE T.UserID=" + userId + " AND T.CategoryID IS NOT NULL AND T.Duration > 0" +
                        " AND Q.QuestionSetCode = ?", new String[]{String.valueOf(qsCode)});

        int c = 0, correct = 0;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            c++;
            // Only an IsCorrect of exactly 1 counts as correct; e.g. 10 rows with 7 ones give 10
            // questions and 3 errors.
            correct += cursor.getInt(1) == 1 ? 1 : 0;
        }
        cursor.close();
        st.setTotalQuestionCount(c);
        st.setTotalQuestionErrors(c-correct);
    }


    /**
     * One row per question set, newest first; the marker makes each row's nested tests filter on
     * that row's own code.
     */
    public List<StatTest> loadQuestionSetsStats(int planId, boolean withUserTests) {
        return loadStats(planId,
                withUserTests,
                null,
                " GROUP BY Q.QuestionSetCode",
                " ORDER BY dateLastTest DESC",
                CONDITION_DYNAMIC_QUESTION_SET_CODE
        );
    }

    /**
     * Same as above but only for selectedCode; the same fragment filters both the totals and the
     * nested tests.
     */
    public List<StatTest> loadQuestionSetsStats(int planId, boolean withUserTests, String selectedCode) {
        return loadStats(planId,
                withUserTests,
                String.format(WHERE_QUESTION_SET, selectedCode),
                " GROUP BY Q.QuestionSetCode",
                " ORDER BY dateLastTest DESC",
                String.format(WHERE_QUESTION_SET, selectedCode)
        );
    }

    /**
     * The window runs from seven days before now to the end of today. With no GROUP BY, the
     * aggregate query returns a single row covering all matching answers.
     */
    public List<StatTest> loadLastWeekStats(int planId, boolean withUserTests) {
        String from = String.valueOf(Helper.getDayAddition(System.currentTimeMillis(), -7).getTime());
        String to = String.valueOf(Helper.getEndOfDay(System.currentTimeMillis()).getTime());

        return loadStats(planId,
                withUserTests,
                String.format(WHERE_USER_TEST_LAST_WEEK, from, to),
                null,
                null,
                String.format(WHERE_USER_TEST_LAST_WEEK, from, to)
        );
    }

    /**
     * The fragments are appended in the order where, groupBy, orderBy, so each must start with a
     * space and its keyword; a null fragment is skipped. For nested tests, a null questionSetWhere
     * adds no extra filter, and the marker is replaced per row by that row's code. Any other value
     * is used verbatim.
     */
    public List<StatTest> loadStats(int planId, boolean withUserTests,
                                    String where,
                                    String groupBy,
                                    String orderBy,
                                    String questionSetWhere) {
        SQLiteDatabase db = dbhelper.getReadableDatabase();

        List<StatTest> result = new ArrayList<>();
        String plan = planId > 0 ? (" AND T.TestID IN (" + String.format(WHERE_PLAN, planId) + ")") : "";
        // Columns: total answers, distinct questions, correct answers, question set code, the
        // largest category id and type, last start date, and number of distinct tests.
        String sql = "SELECT COUNT(*)," +
                " COUNT(DISTINCT Q.QuestionId),"+
                " SUM(Q.IsCorrect)," +
                " Q.QuestionSetCode," +
                " MAX (CategoryID)," +
                " MAX (CategoryIDType)," +
                " MAX (DateStarted ) dateLastTest," +
                " COUNT(DISTINCT Q.TestID)" +
                " FROM TestQuestion Q" +
                " INNER JOIN Test T ON Q.TestID= T.TestID" +
                " WHERE T.UserID=" + userId + " AND T.CategoryID IS NOT NULL AND T.Duration > 0" + plan +
                (where != null ? where : "") +
                (groupBy != null ? groupBy : "") +
                (orderBy != null ? orderBy : "");
        Cursor cursor = db.rawQuery(sql, null);

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            int c = cursor.getInt(0);
            int ucount = cursor.getInt(1);
            int correct = cursor.getInt(2);
            String qsCode = cursor.getString(3);
            int catId = cursor.getInt(4);
            int catIdType = cursor.getInt(5);
            long last = cursor.getLong(6);
            int test = cursor.getInt(7);

            StatTest oTest = new StatTest();
            oTest.setQuestionCount(c);
            oTest.setUniqueQuestionCount(ucount);
            // Errors are answers minus correct ones: 12 answers with 9 correct give 3.
            oTest.setErrors(c-correct);
            oTest.setCode(qsCode);
            oTest.setCategoryId(catId);
            oTest.setCategoryIdType(catIdType);
            oTest.setDateLastTest(last);
            oTest.setCount(test);
            // Runs after the code and category have been set on the object.
            oTest.loadQuestionSetInfo();
            oTest.setQuestionSetGroup(catId, catIdType);
            result.add(oTest);

            // Runs one extra query per result row, on the same database handle.
            if (withUserTests) {
                oTest.setUserTests(loadUserTestsStat(db, planId,
                        questionSetWhere != null
                                ?
                                        (
                                                questionSetWhere
                                                .equals(CONDITION_DYNAMIC_QUESTION_SET_CODE)
                                                ? String.format(WHERE_QUESTION_SET, qsCode)
                                                : questionSetWhere
                                        )
                                : null));
            }
        }
        cursor.close();
        return result;
    }


    /**
     * Returns one UserTest per test that has answers matching the filter; a null db falls back to
     * a readable handle.
     */
    private List<UserTest> loadUserTestsStat(SQLiteDatabase db, int planId, String where) {
        SQLiteDatabase dbTmp = db == null ? dbhelper.getReadableDatabase() : db;

        String plan = planId > 0 ? (" AND T.TestID IN (" + String.format(WHERE_PLAN, planId) + ")") : "";

        String sql = "SELECT T.TestID, T.DateStarted, COUNT(*), SUM(IsCorrect) FROM TestQuestion Q " +
                " INNER JOIN Test T ON Q.TestID = T.TestID" +
                " WHERE T.UserID=" + userId + " AND T.CategoryID IS NOT NULL AND T.Duration > 0" + plan +
                (where == null ? "" : where) +  " GROUP BY T.TestID";

        Cursor cursor = dbTmp.rawQuery(sql, null);

        cursor.moveToFirst();
        List<UserTest> list = new ArrayList<>();
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            UserTest oTest = new UserTest();
            oTest.setTestId(cursor.getInt(0));
            oTest.setDateStarted(cursor.getLong(1));
            oTest.setQuestionCount(cursor.getInt(2));
            // Column 2 is the answer count and column 3 the correct sum, so 8 answers with 5
            // correct give 3 errors.
            oTest.setErrorCount(cursor.getInt(2) - cursor.getInt(3));

            list.add(oTest);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns a StatTest holding only the question set code of the latest started qualifying test;
     * with no rows the code is left unset.
     */
    public StatTest loadLast() {
        SQLiteDatabase db = dbhelper.getReadableDatabase();

        StatTest t = new StatTest();

        String sql = "SELECT QuestionSetCode" +
                " FROM TestQuestion Q" +
                " INNER JOIN Test T ON Q.TestID= T.TestID" +
                " WHERE T.UserID=" + userId +
                " AND T.CategoryID IS NOT NULL AND T.Duration > 0 ORDER BY DateStarted DESC LIMIT 1;";
        Cursor cursor = db.rawQuery(sql, null);

        // LIMIT 1 means this loop runs at most once.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            t.setCode(cursor.getString(0));
        }
        cursor.close();

        return t;
    }


}

/*
 * Carries one test attempt: its counters and timing are set through setters, and persist hands the
 * whole object to UserTestDAO.upsert. dateStarted is in epoch milliseconds, since
 * getCurrentDurationMS subtracts it from System.currentTimeMillis. planTestId links the attempt to
 * a study plan entry.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.db.UserTestDAO;

import java.io.Serializable;

/**
 * A taken test, one row of the Test table, plus the counters of a running test.
 */
public class UserTest implements Serializable {
    private int testId;
    private int userId;
    private String testName;
    private long dateStarted;
    /**
     * A separately stored value; getCurrentDurationMS does not read it.
     */
    private long duration;
    private int errorCount;
    private int correctCount;
    private int questionCount;
    private int categoryId;
    private int categoryIdType;
    /**
     * 0 or negative means the test was not taken from a plan; it has a setter but no getter.
     */
    private int planTestId;

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public long getDateStarted() {
        return dateStarted;
    }

    public void setDateStarted(long dateStarted) {
        this.dateStarted = dateStarted;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Time since the test started, in milliseconds.
     */
    public long getCurrentDurationMS() {
        // Example: a dateStarted 1000 ms before now gives 1000. If dateStarted was never set it
        // stays 0, and the result is the whole current epoch time.
        return System.currentTimeMillis() - dateStarted;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryIdType() {
        return categoryIdType;
    }

    public void setCategoryIdType(int categoryIdType) {
        this.categoryIdType = categoryIdType;
    }

    public void setPlanTestId(int planTestId) {
        this.planTestId = planTestId;
    }

    /**
     * True when the test was taken as an entry of a study plan.
     */
    public boolean hasStudyPlan() {
        // Example: planTestId 7 gives true; the default 0 gives false.
        return planTestId > 0;
    }

    /**
     * Inserts the row, or updates it once it has a test id.
     */
    public void persist() {
        // A new DAO object is created on each call; this object keeps no reference to it.
        new UserTestDAO().upsert(this);
    }
}

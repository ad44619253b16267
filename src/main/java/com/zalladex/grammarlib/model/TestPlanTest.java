package com.zalladex.grammarlib.model;

/**
 * One scheduled test of a study plan, one row of the TestPlanTest table; dateStart is in seconds.
 */
public class TestPlanTest {
    private int id;
    private int planId;
    private int testId;
    private String code;
    private String testName;
    private long dateStart;
    private UserTest userTest;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    /**
     * 0 until the scheduled test is taken.
     */
    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public long getDateStart() {
        return dateStart;
    }

    public long getDateStartMilis() {
        // Converts seconds to milliseconds, e.g. 90 becomes 90000. The long arithmetic keeps real
        // timestamps from overflowing.
        return dateStart * 1000;
    }

    /**
     * Takes seconds. Passing milliseconds here would make getDateStartMilis a thousand times too
     * large.
     */
    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    /**
     * The taken test, or null while it is not taken.
     */
    public UserTest getUserTest() {
        return userTest;
    }

    public void setUserTest(UserTest userTest) {
        this.userTest = userTest;
    }
}

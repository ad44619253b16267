/*
 * Plain holder of aggregated statistics for a plan: two lists of StatTest entries plus counts of
 * tests, answered questions including repeats, distinct questions and errors. Values are filled
 * through the setters; the class computes nothing itself.
 */
package com.zalladex.grammarlib.model;

import java.util.ArrayList;
import java.util.List;

public class Stat {
    private List<StatTest> testStats;
    private List<StatTest> tests;
    private int planId;
    private int testCount;
    private int totalQuestionCount; //including repetition
    private int totalUniqueQuestionCount;
    private int totalQuestionErrors;

    public Stat() {
        init();
    }

    public Stat(Integer plan)
    {
        // plan is unboxed here, so it must not be null.
        this.planId = plan;
        init();
    }

    /**
     * Both constructors start with empty lists and zero counters; totalUniqueQuestionCount is not
     * touched here and starts at its default of 0.
     */
    private void init()
    {
        testStats = new ArrayList<>();
        tests = new ArrayList<>();
        testCount = 0;
        totalQuestionCount = 0;
        totalQuestionErrors = 0;
    }

    public int getTestCount() {
        return testCount;
    }

    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }

    public int getTotalQuestionCount() {
        return totalQuestionCount;
    }

    public void setTotalQuestionCount(int totalQuestionCount) {
        this.totalQuestionCount = totalQuestionCount;
    }

    public int getTotalQuestionErrors() {
        return totalQuestionErrors;
    }

    public void setTotalQuestionErrors(int totalQuestionErrors) {
        this.totalQuestionErrors = totalQuestionErrors;
    }

    public List<StatTest> getTestStats() {
        return testStats;
    }

    public void setTestStats(List<StatTest> testStats) {
        this.testStats = testStats;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int plan) {
        this.planId = plan;
    }

    public List<StatTest> getTests() {
        return tests;
    }

    public void setTests(List<StatTest> tests) {
        this.tests = tests;
    }

    public int getTotalUniqueQuestionCount() {
        return totalUniqueQuestionCount;
    }

    public void setTotalUniqueQuestionCount(int totalUniqueQuestionCount) {
        this.totalUniqueQuestionCount = totalUniqueQuestionCount;
    }
}

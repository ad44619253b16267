/*
 * Holds one row of aggregated test statistics, keyed either by a question set code or by a
 * category id and type, set field by field through setters. The question set and group are not
 * filled by those setters. They are looked up in the loaded content through ContentLoader by
 * loadQuestionSetInfo and setQuestionSetGroup, and their getters return null until the matching
 * call is made.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.config.ContentLoader;

import java.util.List;

/**
 * One statistics row for a question set or a question set group, filled by StatsDAO.
 */
public class StatTest {
    private int categoryId;
    private int categoryIdType;
    private String code;
    private int count;
    private long dateLastTest;
    private long dateStarted;
    private int duration;
    private int errors;
    private int questionCount;
    private int uniqueQuestionCount;
    /**
     * Cached lookup result, replaced on each loadQuestionSetInfo call and never by setCode.
     * Changing the code later leaves the old set here until the lookup runs again.
     */
    private QuestionSet questionSet;
    private QuestionSetGroup questionSetGroup;
    private List<UserTest> userTests;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getDateLastTest() {
        return dateLastTest;
    }

    public void setDateLastTest(long dateLastTest) {
        this.dateLastTest = dateLastTest;
    }

    public long getDateStarted() {
        return dateStarted;
    }

    public void setDateStarted(long dateStarted) {
        this.dateStarted = dateStarted;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getErrors() {
        return errors;
    }

    public void setErrors(int errors) {
        this.errors = errors;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getUniqueQuestionCount() {
        return uniqueQuestionCount;
    }

    public void setUniqueQuestionCount(int uniqueQuestionCount) {
        this.uniqueQuestionCount = uniqueQuestionCount;
    }

    public List<UserTest> getUserTests() {
        return userTests;
    }

    public void setUserTests(List<UserTest> userTests) {
        this.userTests = userTests;
    }

    /**
     * Null when the code is not in the descriptor.
     */
    public QuestionSet getQuestionSet() {
        return questionSet;
    }

    /**
     * Resolves the question set of this row's code from the descriptor.
     */
    public void loadQuestionSetInfo() {
        // Uses the current code, so call setCode first.
        questionSet = ContentLoader.getQuestionSetDescriptorFromCode(code);
    }

    /**
     * Null when the category (type 0) or test class (type 1) is not in the content.
     */
    public QuestionSetGroup getQuestionSetGroup() {
        return questionSetGroup;
    }

    /**
     * The arguments only drive the lookup; they are not copied into categoryId and categoryIdType,
     * which keep their own setters. Example: setQuestionSetGroup(3, 1) looks up test class 3 but
     * leaves getCategoryId() unchanged.
     */
    public void setQuestionSetGroup(int categoryId, int categoryIdType) {
        questionSetGroup = ContentLoader.getQuestionSetGroupById(categoryId, categoryIdType);
    }
}

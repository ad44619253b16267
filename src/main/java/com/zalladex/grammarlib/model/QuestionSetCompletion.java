/*
 * Stores how many answers in one question set were correct and how many were wrong, together with
 * the category id, the category type and the last update time used when the record is upserted.
 * Test.persist4QuestionSetCompletion builds it with the six-argument constructor and the current
 * time in milliseconds.
 */
package com.zalladex.grammarlib.model;

import java.io.Serializable;

public class QuestionSetCompletion implements Serializable {
    private String code;
    private int correct;
    private int wrong;
    private int categoryId;

    private int categoryIdType;
    private long dateUpsert;

    /**
     * Leaves categoryId, categoryIdType and dateUpsert at 0.
     */
    public QuestionSetCompletion(String code, int correct, int wrong) {
        this.code = code;
        this.correct = correct;
        this.wrong = wrong;
    }

    public QuestionSetCompletion(String code, int correct, int wrong, int categoryId, int categoryIdType, long dateUpdated) {
        this.code = code;
        this.correct = correct;
        this.wrong = wrong;
        this.categoryId = categoryId;
        this.categoryIdType = categoryIdType;
        this.dateUpsert = dateUpdated;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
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

    public long getDateUpsert() {
        return dateUpsert;
    }

    public void setDateUpsert(long dateUpsert) {
        this.dateUpsert = dateUpsert;
    }
}

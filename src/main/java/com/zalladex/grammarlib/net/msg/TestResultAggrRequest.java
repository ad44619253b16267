/*
 * One answered question reported for aggregated results: app, question, language, question set,
 * category with its type, and whether the answer was correct.
 */
package com.zalladex.grammarlib.net.msg;

public class TestResultAggrRequest {

    private int appId;
    private int questionId;
    private String appLng;
    private String questionSetCode;
    private int categoryId;
    private int categoryIdType;
    private boolean isCorrect;

    /**
     * Every field is set only here; the class has no getters or setters.
     */
    public TestResultAggrRequest(int appId, int questionId,String appLng, String questionSetCode, int categoryId, int categoryIdType, boolean isCorrect) {
        this.appId = appId;
        this.questionId = questionId;
        this.appLng = appLng;
        this.questionSetCode = questionSetCode;
        this.categoryId = categoryId;
        this.categoryIdType = categoryIdType;
        this.isCorrect = isCorrect;
    }

}

/*
 * Pairs a question set code with a count of wrong answers, with plain getters and setters; neither
 * value is checked or computed here.
 */
package com.zalladex.grammarlib.model;

public class WrongAnswerQuestionSet {
    private String questionSetCode;
    private int wrongAnswerCount;
    public WrongAnswerQuestionSet(String questionSetCode, int wrongAnswerCount) {
        this.questionSetCode = questionSetCode;
        this.wrongAnswerCount = wrongAnswerCount;
    }

    public int getWrongAnswerCount() { return wrongAnswerCount; }
    public void setWrongAnswerCount(int wrongAnswerCount) { this.wrongAnswerCount = wrongAnswerCount; }
    public String getQuestionSetCode() { return questionSetCode; }
    public void setQuestionSetCode(String questionSetCode) { this.questionSetCode = questionSetCode; }
}

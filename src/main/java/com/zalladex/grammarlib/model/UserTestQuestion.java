/*
 * Holds one answered question as a flat set of texts and values, filled through setters and
 * written by persist. The intro, question, correct option, chosen answer and explanation are kept
 * as plain strings, with no reference to the Question they came from. testId ties the row to its
 * taken test, and the correctness flag and duration are stored alongside the texts.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.db.UserTestQuestionDAO;

/**
 * One answered question of a taken test, one row of the TestQuestion table.
 */
public class UserTestQuestion {
    private int testId;
    private int questionId;
    private String questionSetCode;
    /**
     * Stored text, not a link to the question, so later content changes do not alter what was
     * saved.
     */
    private String question;
    private String questionIntro;
    private String correct;
    private String correctAnswer;
    private String answer;
    private String explanation;
    private long duration;
    /**
     * Stored as given; it is not worked out here by comparing answer with correct.
     */
    private boolean isCorrect;
    private boolean numLocalizationEnabled;

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getQuestionSetCode() {
        return questionSetCode;
    }

    public void setQuestionSetCode(String questionSetCode) {
        this.questionSetCode = questionSetCode;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionIntro() {
        return questionIntro;
    }

    public void setQuestionIntro(String questionIntro) {
        this.questionIntro = questionIntro;
    }

    /**
     * Text of the correct option.
     */
    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    /**
     * Text of the option the user chose.
     */
    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    /**
     * Named setIsCorrect rather than setCorrect, because setCorrect already sets the correct
     * option's text.
     */
    public void setIsCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }

    public boolean isNumLocalizationEnabled() {
        return numLocalizationEnabled;
    }

    public void setNumLocalizationEnabled(boolean numLocalizationEnabled) {
        this.numLocalizationEnabled = numLocalizationEnabled;
    }

    public void persist() {
        // Always calls insert, never an update, and a new DAO object is created on each call.
        new UserTestQuestionDAO().insert(this);
    }
}

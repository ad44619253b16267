/*
 * Pairs a question set code with its learning HTML.
 */
package com.zalladex.grammarlib.model;

import java.io.Serializable;

public class QuestionSetLearn implements Serializable {
    private String code;
    private String learnHTML;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLearnHTML() {
        // Empty text is reported as null, so callers only need to test for null.
        return learnHTML == null || learnHTML.equals("") ? null : learnHTML;
    }

    public void setLearnHTML(String learnHTML) {
        this.learnHTML = learnHTML;
    }
}

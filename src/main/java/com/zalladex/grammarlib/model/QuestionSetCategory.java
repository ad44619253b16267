/*
 * A question set group of category type 0 that also carries learning HTML and a paid code.
 */
package com.zalladex.grammarlib.model;

import java.io.Serializable;

public class QuestionSetCategory extends QuestionSetGroup implements Serializable
{
    private String learnHTML;
    private String paidCode;

    public QuestionSetCategory() {
        // TestClass uses type 1 for its groups, so this value marks the group as a category.
        setCategoryIdType(0);
    }

    public String getLearnHTML() {
        return learnHTML;
    }

    public void setLearnHTML(String learnHTML) {
        this.learnHTML = learnHTML;
    }

    public String getPaidCode() {
        return paidCode;
    }

    public void setPaidCode(String paidCode) {
        this.paidCode = paidCode;
    }
}

/*
 * A question set group of category type 1 whose member sets are listed by code and resolved on
 * demand. loadQuestionSetsFromCodes replaces the inherited items list with the sets that
 * ContentLoader finds and drops unknown codes from the code list itself, so questionSetCodes must
 * be set before it is called.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.config.ContentLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class TestClass extends QuestionSetGroup implements Serializable {
    private int maxQuestionDifficulty;
    private ArrayList<String> questionSetCodes;
    private ArrayList<String> questionSetCodesPlacementAvoid;

    public TestClass() {
    	// Type 1 separates these groups from QuestionSetCategory, which uses 0.
    	setCategoryIdType(1);
    }

    public ArrayList<String> getQuestionSetCodes() {
        return questionSetCodes;
    }

    public void setQuestionSetCodes(ArrayList<String> questionSetCodes) {
        this.questionSetCodes = questionSetCodes;
    }

    public int getMaxQuestionDifficulty() {
        return maxQuestionDifficulty;
    }

    public void setMaxQuestionDifficulty(int maxQuestionDifficulty) {
        this.maxQuestionDifficulty = maxQuestionDifficulty;
    }

    public void loadQuestionSetsFromCodes() {
        items = new ArrayList<>();
        for (Iterator<String> iterator = questionSetCodes.iterator(); iterator.hasNext();) {
            String qsCode = iterator.next();
            QuestionSet qs = ContentLoader.getQuestionSetDescriptorFromCode(qsCode);
            if (qs != null) {
                items.add(qs);
            } else {
                // Removal goes through the iterator, so the code list shrinks during the loop
                // without a ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    public ArrayList<String> getQuestionSetCodesPlacementAvoid() {
        return questionSetCodesPlacementAvoid;
    }
}

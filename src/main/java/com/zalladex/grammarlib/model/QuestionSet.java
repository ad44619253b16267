package com.zalladex.grammarlib.model;

import java.io.Serializable;
import java.util.List;

/**
 * A set of questions on one topic. In descriptor.json it carries only its description (no items);
 * loaded from its own file "code.json" it carries the questions in items.
 */
public class QuestionSet implements Serializable {
    private String code;
    private String name;
    private String shortName;
    private String description;
    private String category;
    private int categoryId;
    private String paidCode;
    private int questionCount;
    private boolean hasLearn;
    private boolean allowCalculator;
    /**
     * Holds questions only when the set is loaded from its own file; a descriptor entry carries
     * none.
     */
    private List<Question> items;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    /**
     * The only setter, so category is the one field that can change after parsing.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Empty text means the set is free.
     */
    public String getPaidCode() {
        return paidCode;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public boolean hasLearn() {
        return hasLearn;
    }

    public boolean allowCalculator() {
        return allowCalculator;
    }

    public List<Question> getItems() {
        return items;
    }
}

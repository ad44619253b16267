package com.zalladex.grammarlib.model;

import java.io.Serializable;
import java.util.List;

/**
 * Group of question sets: a category (type 0, descriptor.json) or a test class (type 1,
 * class.json).
 */
public class QuestionSetGroup implements Serializable {
    private int id;
    private String name;
    private String description;
    private int questionCount;
    /**
     * 0 for a category, 1 for a test class. Lookups take both id and type, so an id alone does not
     * identify a group.
     */
    private int categoryIdType;
    /**
     * Protected so that subclasses can fill the sets.
     */
    protected List<QuestionSet> items;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Question count given in the content for the whole group; 0 when the content gives none.
     */
    public int getQuestionCount() {
        return questionCount;
    }

    public int getCategoryIdType() {
        return categoryIdType;
    }

    public void setCategoryIdType(int categoryIdType) {
        this.categoryIdType = categoryIdType;
    }

    public List<QuestionSet> getItems() {
        return items;
    }
}

package com.zalladex.grammarlib.model;

/**
 * A selectable language: its code (e.g. "en") and display name.
 */
public class Language {
    /**
     * There are no setters, so both values are fixed by the constructor.
     */
    private String id;
    private String name;

    public Language(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

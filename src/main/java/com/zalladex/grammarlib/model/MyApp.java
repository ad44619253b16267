package com.zalladex.grammarlib.model;

/**
 * A sibling app offered in the apps list (an entry of apps.json).
 */
public class MyApp {
    private String name;
    private String description;
    /** Drawable resource name of the app icon. */
    private String icon;
    /** Language codes separated by commas and/or spaces, e.g. "en, de". */
    private String languages;
    private String link;
    private String linkHuw;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * This is a name, not a resource id, so it has to be looked up before the icon is drawn.
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Returned unsplit, exactly as written in the content.
     */
    public String getLanguages() {
        return languages;
    }

    public String getLink() {
        return link;
    }

    /**
     * Link used in the Huawei store build.
     */
    public String getLinkHuw() {
        return linkHuw;
    }
}

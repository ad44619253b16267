/*
 * A plain mutable holder for an app id, a category type, a lang string and a list of
 * MasterDescriptorCategory items.
 */
package com.zalladex.grammarlib.model;

import java.util.List;

public class MasterDescriptor
{
    private int appId;

    private int catType;

    private String lang;


    private List<MasterDescriptorCategory> items;

    public int getAppId()
    {
        return appId;
    }

    public void setAppId(int appId)
    {
        this.appId = appId;
    }

    public int getCatType()
    {
        return catType;
    }

    public void setCatType(int catType)
    {
        this.catType = catType;
    }

    public String getLang()
    {
        return lang;
    }

    public void setLang(String lang)
    {
        this.lang = lang;
    }

    public List<MasterDescriptorCategory> getItems()
    {
        return items;
    }

    /**
     * Keeps the given list itself, so later changes to that list show through getItems.
     */
    public void setItems(List<MasterDescriptorCategory> items)
    {
        this.items = items;
    }
}

/*
 * A plain mutable holder for an app id, the strings defLng and lng, and a list of MyApp entries.
 */
package com.zalladex.grammarlib.model;

import java.util.List;

public class MyAppXSell
{

    private String appId;

    private String defLng;

    private String lng;

    private List<MyApp> apps;


    public String getAppId()
    {
        return appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getDefLng()
    {
        return defLng;
    }

    public void setDefLng(String defLng)
    {
        this.defLng = defLng;
    }

    public String getLng()
    {
        return lng;
    }

    public void setLng(String lng)
    {
        this.lng = lng;
    }

    public List<MyApp> getApps()
    {
        return apps;
    }

    /**
     * Stores the caller's list reference, so changes made to it afterwards are visible through
     * getApps.
     */
    public void setApps(List<MyApp> apps)
    {
        this.apps = apps;
    }
}

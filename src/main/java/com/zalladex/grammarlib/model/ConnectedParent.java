/*
 * Holds a connected parent's name, id and sync state, where syncStatus takes one of the three
 * SYNC_STATUS constants and dateLastSync records when setDateLastSync was last called.
 */
package com.zalladex.grammarlib.model;

public class ConnectedParent
{
    public static final int SYNC_STATUS_PENDING = 0;

    public static final int SYNC_STATUS_CONNECTED = 1;

    public static final int SYNC_STATUS_DISCONNECTED = 2;

    private String name;

    private String parentChildId;

    /**
     * Left unset by the constructor, so it starts at 0, which equals SYNC_STATUS_PENDING.
     */
    private int syncStatus;

    private long dateLastSync;

    public ConnectedParent(String name, String parentChildId)
    {
        this.name = name;
        this.parentChildId = parentChildId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getParentChildId()
    {
        return parentChildId;
    }

    public void setParentChildId(String parentChildId)
    {
        this.parentChildId = parentChildId;
    }

    public int getSyncStatus()
    {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus)
    {
        this.syncStatus = syncStatus;
    }

    public long getDateLastSync()
    {
        return dateLastSync;
    }

    /**
     * Takes no argument and stamps the current time in milliseconds since the epoch; until the
     * first call the value is 0.
     */
    public void setDateLastSync()
    {
        dateLastSync = System.currentTimeMillis();
    }
}

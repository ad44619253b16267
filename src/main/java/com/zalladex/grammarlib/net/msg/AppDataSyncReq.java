/*
 * Request body for syncing app data; it names a parent-child link, a data type and a list of data
 * hash strings, such as those AppData.generateDataHash builds.
 */
package com.zalladex.grammarlib.net.msg;

import java.util.List;

public class AppDataSyncReq {

    private String parentChildId;
    private int dataType;
    private List<String> dataHashes;

    /**
     * The empty constructor leaves the strings and list null and the type at 0.
     */
    public AppDataSyncReq() {

    }

    public AppDataSyncReq(String parentChildId, int dataType, List<String> dataHashes) {
        this.parentChildId = parentChildId;
        this.dataType = dataType;
        // The list is stored as passed, so later changes the caller makes to it show up here.
        this.dataHashes = dataHashes;
    }

    public String getParentChildId() {
        return parentChildId;
    }

    public void setParentChildId(String parentChildId) {
        this.parentChildId = parentChildId;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public List<String> getDataHashes() {
        return dataHashes;
    }

    public void setDataHashes(List<String> dataHashes) {
        this.dataHashes = dataHashes;
    }
}

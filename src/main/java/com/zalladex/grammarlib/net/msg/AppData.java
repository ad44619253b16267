/*
 * Holds one item of app data with its type, id and owning app, and a hash string that
 * generateDataHash builds from the ids and the current time.
 */
package com.zalladex.grammarlib.net.msg;

public class AppData {
	
	private int dataId;
	private int dataType;
    private String data;
	private String dataHash;
	private int appId;

    public String getData() {
        return data;
    }

    public int getDataType() {
        return dataType;
    }

    public String getDataHash() {
        return dataHash;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setDataHash(String dataHash) {
        this.dataHash = dataHash;
    }

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void generateDataHash(int appId, int dataType, int dataId) {
		// The format is appId-dataType-dataId-seconds, so 5, 2 and 40 at 12000 ms give
		// "5-2-40-12"; the appId argument is used, not the field.
		dataHash = String.valueOf(appId) + "-" + String.valueOf(dataType) + "-" + String.valueOf(dataId) + "-" + String.valueOf(System.currentTimeMillis()/1000L);
	}

	public int getDataId() {
		return dataId;
	}

	public void setDataId(int dataId) {
		this.dataId = dataId;
	}

}

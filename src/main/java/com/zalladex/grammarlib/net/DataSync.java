/*
 * Holds values set only through the constructor; DataSyncManager creates one per uploaded item,
 * with every item of a batch sharing one dateCr, and inserts it through DataSyncDAO.
 */
package com.zalladex.grammarlib.net;

/**
 * Row of table DataSync: one item already sent to the server.
 */
public class DataSync {

	public static final int DATA_TYPE_TEST = 1;

	private String dataHash;
	private int dataId;
	private int dataType;
	private long dateCr;

	public DataSync(String dataHash, int dataId, int dataType, long dateCr) {
		this.dataHash = dataHash;
		this.dataId = dataId;
		this.dataType = dataType;
		this.dateCr = dateCr;
	}

	public String getDataHash() {
		return dataHash;
	}

	public int getDataId() {
		return dataId;
	}

	public int getDataType() {
		return dataType;
	}

	public long getDateCr() {
		return dateCr;
	}
}

package com.zalladex.grammarlib.net;

/**
 * Update data of GET /v1/update/{appId}; UpdateManager.processUpdate reads no field of it.
 */
public class Update {

}

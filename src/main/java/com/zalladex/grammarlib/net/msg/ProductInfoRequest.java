/*
 * Info request: a key plus a Device built by the constructor, as in ProductActivateRequest.
 */
package com.zalladex.grammarlib.net.msg;

import com.zalladex.grammarlib.model.Device;

public class ProductInfoRequest  {

	private String key;
	private Device device;

	public ProductInfoRequest(String key) {
		this.key = key;
		device = new Device();
	}


}

/*
 * Activation request: a key plus a new Device built by the constructor.
 */
package com.zalladex.grammarlib.net.msg;

import com.zalladex.grammarlib.model.Device;

public class ProductActivateRequest  {

	private String key;
	private Device device;

	public ProductActivateRequest(String key) {
		this.key = key;
		device = new Device();
	}


}

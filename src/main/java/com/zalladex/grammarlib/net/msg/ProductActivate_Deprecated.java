/*
 * Activation request carrying a key and the two Helper device ids read at construction.
 */
package com.zalladex.grammarlib.net.msg;

import com.zalladex.grammarlib.lib.Helper;

public class ProductActivate_Deprecated  {

	private String key;
	private String androidId;
	private String pseudoId;

	public ProductActivate_Deprecated(String key) {
		this.key = key;
		androidId = Helper.getAndroidID();
		pseudoId = Helper.getUniquePsuedoID();
	}

}

package com.zalladex.grammarlib.config.enums;

/**
 * App store the build is published in (AppLib.APP_STORE).
 */
public enum EnumAppStores {
	/**
	 * Each constant carries a readable store name, returned by getStoreName.
	 */
	GOOGLE_PLAY("Google Play"),
	AMAZON("Amazon Appstore"),
	HUW("Huawei AppGallery");

	private final String storeName;

	private EnumAppStores(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreName()
	{
		return storeName;
	}
}

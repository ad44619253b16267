/*
 * Contract for the app's provider: sibling codes, own licence URI, bundled products.
 */
package com.zalladex.grammarlib.config.contentprovider;

import android.net.Uri;

public interface MyContentProvider {
	
	public String[] getProviderMap();
	
	public Uri getContentProviderUri();
	
	public String[] getBundledProducts();

}

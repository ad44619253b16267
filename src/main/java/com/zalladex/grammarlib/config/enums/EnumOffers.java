/*
 * Numeric codes 1 to 3 for kinds of offer, read through value().
 */
package com.zalladex.grammarlib.config.enums;

public enum EnumOffers {	
	FREE_TO_FULL(1),
	AD_ENABLED_FULL(2),
	PROMO(3);
	
	private final int index ;			
	
	private EnumOffers(int index) {
		this.index = index;
	}

	public int value()
	{
		return index;
	}	
	
}

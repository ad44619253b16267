/*
 * Product validity periods, from lifetime down to one month, coded 1 to 4 and read through
 * value().
 */
package com.zalladex.grammarlib.config.enums;

public enum EnumProductValidity {
	VALIDITY_LIFETIME(1),
	VALIDITY_1Y(2),
	VALIDITY_3M(3),
	VALIDITY_1M(4) ;

	private final int index ;			
	
	private EnumProductValidity(int index) {
		this.index = index;
	}

	public int value()
	{
		return index;
	}
}

/*
 * Status of a test plan, with numeric codes 0 to 2 read through value().
 */
package com.zalladex.grammarlib.config.enums;

public enum EnumTestPlanStatus {
	STOPPED(0), // zastaveny
	ACTIVE(1), // aktualny
	FINISHED(2) ; // ukonceny

	private final int index ;			
	
	private EnumTestPlanStatus(int index) {
		this.index = index;
	}

	public int value()
	{
		return index;
	}	
}

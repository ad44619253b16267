/*
 * Study strategies coded 0 to 3, each giving a study intensity coefficient.
 */
package com.zalladex.grammarlib.config.enums;

public enum EnumStudyStrategy {

	TakeItEasy(0),
	IKnowBasics(1),
	NeverSeenIt(2),
	EveryDayRepeatAll(3) ;

	private final int index ;			
	
	private EnumStudyStrategy(int index) {
		this.index = index;
	}

	public int value()
	{
		return index;
	}	
	
	public int getStudyIntensityCoef()
	{		
		switch (index)
		{
		case 0: return 3;
		case 1: return 5;
		case 2: return 7;
		// EveryDayRepeatAll (3) has no case and gets 0.
		default:
			return 0;
		}
		
	}
}

/*
 * Kinds of test, numbered 1 to 3 and read through value().
 */
package com.zalladex.grammarlib.config.enums;

public enum EnumTestType
{
	EXAM(1),
	GAME(2),
	PLACEMENT(3);

	private final int index;

	private EnumTestType(int index)
	{
		this.index = index;
	}

	public int value()
	{
		return index;
	}

}

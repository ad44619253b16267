package com.zalladex.grammarlib.config.enums;

/**
 * Days of the week in java.util.Calendar order: value() is Calendar.DAY_OF_WEEK (Sunday 1 ...
 * Saturday 7).
 */
public enum EnumDayOfWeek {
	Sunday(1),
	Monday(2),
	Tuesday(3),
	Wednesday(4),
	Thursday(5),
	Friday(6),
	Saturday(7);

	private final int index ;

	private EnumDayOfWeek(int index) {
		this.index = index;
	}

	public int value()
	{
		return index;
	}

	/**
	 * Bit of the day in a days bitmask (TestPlan.getDaysBin / setDaysFromBin): Sunday is bit 1.
	 */
	public int getValueBin()
	{
		// The bit index is the Calendar value. Sunday is 1 << 1 = 2 and Saturday is 1 << 7 = 128.
		// Bit 0 is never used, so all seven days give 254.
		return 1 << index;
	}
}

/*
 * Picks the HTML asset for the math page by screen class and dark mode: getHTMLFile asks AppLib
 * for the mode, then takes the phone or sw720 tablet file of that variant.
 */
package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.AppLib;

public enum EnumScreenSize {
	PHONE(0),
	TABLET_SW720(1);

	private final int index ;			
	
	private EnumScreenSize(int index) {
		this.index = index;
	}

	public int value()
	{
		return index;
	}	
	
	public String getHTMLFile()
	{
		if (AppLib.isDarkMode())
			return getHTMLFileDark();
		else
			return getHTMLFileStandard();
	}
	
	private String getHTMLFileStandard()
	{
		switch (index)
		{
		// phone
		case 0: return "my/mathpage.html";
		// tablet
		case 1: return "my/mathpage_sw720.html";

		// An unknown index falls back to the phone page.
		default:
			return "my/mathpage.html";
		}
	}
	
	private String getHTMLFileDark()
	{
		switch (index)
		{
		// phone
		case 0: return "my/mathpage_dark.html";
		// tablet
		case 1: return "my/mathpage_sw720_dark.html";

		default:
			return "my/mathpage_dark.html";
		}
	}	
}

/*
 * Promotion kinds with numeric types 0 to 4, each mapped by switch to a banner image, a title
 * string and a default description.
 */
package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.R;

public enum EnumPromo {
	XMAS(0),
	EASTER(1),
	GIFT(2),
	SUMMER(3),
	SCHOOL(4);
	
	private int type ;			

	
	private EnumPromo(int type) {
		this.type = type;
	}

	public int getNumericType()
	{
		return type;
	}
	
	public int getImgResource()
	{
		// Falls through to 0 only for a type outside 0..4.
		switch(type)
		{
		case 0:
			return R.drawable.promo_xmas;
		case 1:
			return R.drawable.promo_easter;
		case 2:
			return R.drawable.promo_gift2;
		case 3:
			return R.drawable.promo_summer;
		case 4:
			return R.drawable.promo_school;
		}
		return 0;
	}
	
	public int getTitle()
	{
		switch(type)
		{
		case 0:
			return R.string.t_promo_title_xmas;
		case 1:
			return R.string.t_promo_title_easter;
		case 2:
			return R.string.t_promo_title_gift;
		case 3:
			return R.string.t_promo_title_summer;
		case 4:
			return R.string.t_promo_title_school;			
		}
		return 0;
	}	
	
	public int getDefaultDescription()
	{
		// Only XMAS has its own description; the other four share the discount text.
		switch(type)
		{
		case 0:
			return R.string.t_promo_desc_xmas;
		case 1:
		case 2:
		case 3:
		case 4:			
			return R.string.t_promo_desc_discount;
		default:
			return 0;
		}

	}
}

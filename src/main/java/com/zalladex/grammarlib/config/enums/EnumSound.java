/*
 * Sound effects with numeric types 0 to 6, each mapped to a raw audio resource.
 */
package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.R;

public enum EnumSound {
	CORRECT		(0),
	WRONG		(1),
	LEVEL_COMPLETE(2),
	GAME_OVER	(3),
	SMASH		(4),
	STAMP		(5),
	FIREWORKS	(6);
	
	private int type ;			

	
	private EnumSound(int type) {
		this.type = type;
	}

	public int getNumericType()
	{
		return type;
	}
	
	public int getSoundResource()
	{
		switch(type)
		{
		case 0:
			return R.raw.correct;
		case 1:
			return R.raw.wrong;
		case 2:
			return R.raw.level_complete;
		case 3:
			return R.raw.game_over;
		case 4:
			return R.raw.smash;
		case 5:
			return R.raw.stamp;
		case 6:
			return R.raw.fireworks;
			// Returns 0 only for a type outside 0..6.
			default:
				return 0;
		}
	}
	
	
	
}

/*
 * Lists the apps of the product family, each with a fixed numeric index from 1 to 12. Switch
 * statements map that index to icons, names, descriptions, supported languages and a default
 * grading system. byOrdinal and getIndexFromShortCode go the other way, from a stored index or a
 * ContentProviderManager short code back to an app. An index without a case yields 0 or null, so a
 * new constant needs a case in each switch.
 */
package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.contentprovider.ContentProviderManager;
import com.zalladex.grammarlib.config.grade.GradeManager;

public enum EnumApps {
	GRAMMAR_SK(1),
	GRAMMAR_CZ(2),
	CHEMISTRY(3),
	MATH(4),
	GRAMMAR_ES(5),
	GRAMMAR_DE(6),
	GRAMMAR_PL(7),
	PARENT_CONNECT(8),
	GRAMMAR_EN(9),
	PHYSICS(10),	
	GRAMMAR_ENF(11),	//anglictina Full
	GRAMMAR_ESF(12)	//spanielcina Full
	;

	/**
	 * The stable number used in storage and in the switches; it is one more than the database id.
	 */
	private int index ;
	
	private EnumApps(int index) {
		this.index = index;
	}
	
	/**
	 * Matches the custom index, not Java's ordinal: byOrdinal(9) returns GRAMMAR_EN, and an index
	 * outside 1..12 returns null.
	 */
	public static EnumApps byOrdinal(int index) {
 	   for(EnumApps item : EnumApps.values()) {
 	      if (item.index == index) 
 	         return item;
 	   } 
 	   return null;
	}
	
	public int value()
	{
		return index;
	}
	
	/***
	 * 	Takto je v DB
	 */
	public int getDBAppId()
	{
		// Database ids start at 0, so GRAMMAR_SK (index 1) is stored as 0 and GRAMMAR_ESF (index
		// 12) as 11.
		return index-1;
	}	
	
	// Rozsah je riadeny postupnostou indexov (!)
	public int getIconResource()
	{
		// Stays 0 only for an index with no case, which no constant has.
		int res = 0;
		
		switch (index) {
		case 1:
			res = R.drawable.ic_grammar_sk;
			break;
		case 2:
			res = R.drawable.ic_grammar_cs;
			break;
		case 3: // Chemistry
			res = R.drawable.ic_chemistry;
			break;
		case 4:
			res = R.drawable.ic_math;
			break;
		case 5:
			res = R.drawable.ic_grammar_es;
			break;
		case 6:
			res = R.drawable.ic_grammar_de;
			break;
		case 7:
			res = R.drawable.ic_grammar_pl;
			break;
		case 8:
			res = R.drawable.ic_parent_connect;
			break;
		case 9:
			res = R.drawable.ic_grammar_en;
			break;
		case 10:
			res = R.drawable.ic_physics;
			break;
		case 11: // AnglictinaF
			res = R.drawable.ic_grammar_enf;
			break;
		case 12: // SpanielcinaF
			res = R.drawable.ic_grammar_es;
			break;
		default:
			break;
		}
		
		return res;
	}	
	
	// Rozsah je riadeny postupnostou indexov (!)
	public int getIconNotificationResource()
	{
		// Every listed index currently maps to the same grammar notification icon.
		int res = 0;
		
		switch (index) {
		case 1:
			res = R.drawable.ic_stat_notification_icon_grammar;
			break;
		case 2:
			res = R.drawable.ic_stat_notification_icon_grammar;
			break;
		case 3: // Chemistry
			res = R.drawable.ic_stat_notification_icon_grammar; //TODO change to chemistry icon
			break;
		case 4:
			res = R.drawable.ic_stat_notification_icon_grammar; //TODO change to math icon
			break;
		case 5:
			res = R.drawable.ic_stat_notification_icon_grammar;
			break;
		case 6:
			res = R.drawable.ic_stat_notification_icon_grammar;
			break;
		case 7:
			res = R.drawable.ic_stat_notification_icon_grammar;
			break;
		case 8:
			res = R.drawable.ic_stat_notification_icon_grammar;
			break;
		case 9:
			res = R.drawable.ic_stat_notification_icon_grammar;
			break;
		case 10:
			res = R.drawable.ic_stat_notification_icon_grammar; //TODO change to physics icon
			break;
		case 11: // Anglictina F
			res = R.drawable.ic_stat_notification_icon_grammar;
			break;
		case 12: // Spanielcina F
			res = R.drawable.ic_stat_notification_icon_grammar;
			break;
		default:
			break;
		}
		
		return res;
	}	
	
	/***
	 * Vrati zoznam podporovanych jazykov
	 * @return
	 */
	public String[] getSupportedLanguages()
	{
		// Cases fall through to share arrays: physics, chemistry and Czech all give cs, Spanish
		// and Spanish Full give es, and the parent app and math get the ten-language list.
		String [] langs = null;
		
		// gramatiky a testy
		switch (index) {
		case 10: // fyzika
		case 3: // chemia
		case 2: // cestina
			langs = new String[] {"cs"};
			break;	
		case 1: // slovencina
		{
			langs = new String[] {"sk"};
		}	
		break;
		case 9: // anglictina
		{
			langs = new String[] {"en"};
		}
		break;
		case 11: // anglictinaF
		{
			langs = new String[] {"en", "es", "cs"};
		}
		break;

		case 5: // spanielcina
		case 12: // spanielcinaF
		{
			langs = new String[] {"es"};
		}
		break;
		
		case 6: // nemcina
		{
			langs = new String[] {"de"};
		}
		break;
		
		case 7: // polstina
		{
			langs = new String[] {"pl"};
		}
		break;
		
		case 8: // pre rodicov
		case 4: // matika		
			langs = new String[] {"en", "de", "es", "fr", "pt", "ja", "ko", "pl", "cs", "sk"};
			break;	
		default:
			break;
		}	
	
		return langs;
	}
	
	public int getAppName()
	{
		// PARENT_CONNECT (8) has no case and gets 0, so callers must handle a missing string
		// resource.
		int result = 0;
		
		switch (index) {
		case 3:
			result = R.string.app_chemistry;
			break;
		case 2:
			result = R.string.app_grammarcz;
			break;
		case 1:
			result = R.string.app_grammarsk;
			break;
		case 4: // matika		
			result = R.string.app_math;
			break;
		case 9: // anglictina
			result = R.string.app_grammar;
			break;
		case 10: // fyzika
			result = R.string.app_physics;
			break;
		case 5: // spanielcina		
			result = R.string.app_grammares; 
			break;
		case 7: // polstina		
			result = R.string.app_grammarpl; 
			break;			
		case 11: // anglictinaF
			result = R.string.app_grammarf; 
			break;
		case 6: // nemcina
			result = R.string.app_grammarde; 
			break;
		case 12: // spanielcinaF
			result = R.string.app_grammaresf;
			break;
		default:
			break;
		}		
		
		return result;
	}	

	/***
	 * Kratky popis aplikacie
	 * @return
	 */
	public int getDescription()
	{
		// As in getAppName, index 8 has no case and yields 0.
		int result = 0;
		
		switch (index) {
		case 3: // chemia
			result = R.string.app_chemistry_desc;
			break;
		case 2: // cestina
			result = R.string.app_grammarcz_desc;
			break;
		case 1: // slovencina
		{
			result = R.string.app_grammarsk_desc;
		}	
		break;
		case 4: // matika		
			result = R.string.app_math_desc;
			break;
		case 9: // anglictina
			result = R.string.app_grammar_desc;
			break;
		case 10: // fyzika
			result = R.string.app_physics_desc;
			break;
		case 5: // spanielcina		
			result = R.string.app_grammares_desc;
			break;
		case 6: // nemcina		
			result = R.string.app_grammarde_desc;
			break;				
		case 7: // polstina		
			result = R.string.app_grammarpl_desc; 
			break;	
		case 11: // anglictinaF		
			result = R.string.app_grammarf_desc; 
			break;
		case 12: // spanielcinaF
			result = R.string.app_grammaresf_desc;
			break;
		default:
			break;
		}		
		
		return result;
	}		
	
	public int getDefaultGradingSystem()
	{
		// Indexes 1 to 3 use the Czech 1–5 scale; 9, 6 and 7 get the US, German and Polish
		// systems; every other app gets 0.
		int result;
		
		switch (index)
		{
			case 1:
			case 2:
			case 3:
				result = GradeManager.GRADE_SYSTEM_NUMBERS_1_5_CZ;
				break;
				
			case 9:
				result = GradeManager.GRADE_SYSTEM_LETTERS_A_F_US;
				break;
					
			case 6:
				result = GradeManager.GRADE_SYSTEM_NUMBERS_1_5_DE;
				break;
				
			case 7:
				result = GradeManager.GRADE_SYSTEM_NUMBERS_5_1_PL;
				break;
			default:
				result = 0;
				break;
		}
		
		return result;		
	}
	
	/*
	 * Vrati dohodnuty index app-y, ktoru je mozne skladat na telefon spolu z danou aplikaciou,
	 * ktora sa aktualne pouziva 
	 */
	public static int getIndexFromShortCode(String code)
	{
		// Case labels must be compile-time constants, which the PROVIDER_ fields are as static
		// final string literals. An unknown code gives 0, and a null code throws
		// NullPointerException, as any switch on a String does. Index 8 is never returned, because
		// it has no short code.
		int result = 0;
		
		switch (code) {
		case ContentProviderManager.PROVIDER_CHEMISTRY:
			result = 3;
			break;
		case ContentProviderManager.PROVIDER_GRAMMAR_CZ:
			result = 2;
			break;
		case ContentProviderManager.PROVIDER_GRAMMAR_EN:
			result = 9;
			break;
		case ContentProviderManager.PROVIDER_GRAMMAR_ENF:
			result = 11;
			break;
		case ContentProviderManager.PROVIDER_GRAMMAR_ES:
			result = 5;
			break;
		case ContentProviderManager.PROVIDER_GRAMMAR_ESF:
			result = 12;
			break;

		case ContentProviderManager.PROVIDER_GRAMMAR_DE:
			result = 6;
			break;			
		case ContentProviderManager.PROVIDER_GRAMMAR_SK:
			result = 1;
			break;
		case ContentProviderManager.PROVIDER_GRAMMAR_PL:
			result = 7;
			break;

		case ContentProviderManager.PROVIDER_MATH:
			result = 4;
			break;
		case ContentProviderManager.PROVIDER_PHYSICS: 
			result = 10;
			break;
		

		default:
			result = 0;
			break;
		}
		
		return result;
	}
}

/*
 * Finds a multi-product licence held by sibling apps, and stores this app's own licence so those
 * apps can find it. A fixed map turns each short product code into a provider authority.
 * getNeighbourAppsFullLicence asks this app's MyContentProvider which codes to try, queries each
 * licence URI in turn and returns the first token that passes the licence check. storeLicenceToken
 * encrypts and Base64-encodes a token before inserting it, which is why the reader also tries
 * decrypting what it finds.
 */
package com.zalladex.grammarlib.config.contentprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.LicenceManager;
import com.zalladex.grammarlib.lib.CryptoHelper;
import com.zalladex.grammarlib.model.Game;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ContentProviderManager{

	public static final String PROVIDER_GRAMMAR_SK = "GRSK";
	public static final String PROVIDER_GRAMMAR_CZ = "GRCZ";
	public static final String PROVIDER_CHEMISTRY = "CHEM";
	public static final String PROVIDER_MATH = "MATH";	
	public static final String PROVIDER_GRAMMAR_ES = "GRES";
	public static final String PROVIDER_GRAMMAR_DE = "GRDE";	
	public static final String PROVIDER_GRAMMAR_PL = "GRPL";	
	public static final String PROVIDER_GRAMMAR_EN = "GREN";
	public static final String PROVIDER_PHYSICS = "PHYS";	
	public static final String PROVIDER_GRAMMAR_ENF = "GENF"; // Ang Full
	public static final String PROVIDER_GRAMMAR_ESF = "GESF"; // Span Full

	/**
	 * Maps each short code to a provider authority; unmodifiable once the static block has run.
	 */
	private static Map<String, String> providers;
	static {		
		Map<String, String>  map = new HashMap<>();		
		// slovencina
		map.put(PROVIDER_GRAMMAR_SK, "com.zalladex.myteachersk.GrammarSKContentProvider");	
		// cestina
		map.put(PROVIDER_GRAMMAR_CZ, "com.zalladex.myteachercz.GrammarCZContentProvider");	
		// chemia
		map.put(PROVIDER_CHEMISTRY, "com.zalladex.chemistry2.ChemistryContentProvider");	
		// matika
		map.put(PROVIDER_MATH, "com.zalladex.math.MathContentProvider");	
		// spanielcina
		map.put(PROVIDER_GRAMMAR_ES, "com.zalladex.grammares.GrammarESContentProvider");	
		// nemcina
		map.put(PROVIDER_GRAMMAR_DE, "com.zalladex.grammarde.GrammarDEContentProvider");		
		// polstina
		map.put(PROVIDER_GRAMMAR_PL, "com.zalladex.grammarpl.GrammarPLContentProvider");	
		// anglictina 
		map.put(PROVIDER_GRAMMAR_EN, "com.zalladex.grammar.GrammarENContentProvider");		
		// Fyzika
		map.put(PROVIDER_PHYSICS, "com.zalladex.physics.PhysicsContentProvider");	

		// anglictina Full
		map.put(PROVIDER_GRAMMAR_ENF, "com.zalladex.grammarf.GrammarENFContentProvider");		
		// spanielcina Full
		map.put(PROVIDER_GRAMMAR_ESF, "com.zalladex.grammaresf.GrammarESFContentProvider");		

		providers = Collections.unmodifiableMap(map);
	}
	
	private static ContentProviderManager _instance;
	
	/**
	 * Creates the single shared instance on first call.
	 */
	public static ContentProviderManager getInstance()
	{
		if (_instance == null) 
			_instance = new ContentProviderManager();
		return _instance;
	}
	
	private ContentProviderManager()
	{
		
	}
	
	/***
	 * Overenie, ci nainstalovane hry mozu nasekaju full licenciu
	 * 
	 * @return
	 */
	public String getNeighbourAppsFullLicence() {
		LicenceManager licMgr = LicenceManager.getInstance();		

		ContentResolver cr = AppLib.getContext().getContentResolver();

		MyContentProvider cp = AppLib.getContentProvider();
		      
		String[] providersMap;
		
		// Without a provider, or without a list of codes from it, there are no sibling apps to
		// ask, so null is returned.
		if (cp == null)
		{
			return null;
		}

		providersMap = cp.getProviderMap();
		
		if (providersMap == null)
			return null;
		
		
		Uri myLicence;
		
		Cursor query; 
		for (int i = 0; i < providersMap.length; i++) {
			myLicence = Uri.parse("content://"+providers.get(providersMap[i])+"/" + AbstractLicenceContentProvider.URI_LICENCE_OBJECT_NAME);
			
			// A SecurityException from a provider that refuses access is swallowed, and the search
			// continues with the next code.
			try{

				// overi, ci je na telefone nainstalovana DALSIA APP
				// a ak ano, tak pouzi jej licenciu
				query = cr.query(myLicence, null, null, null, null);
				

				// A null cursor means the app is absent or has no licence stored; moveToFirst
				// fails on a cursor without rows.
				if(query != null && query.moveToFirst())
				{						
					String lic = query.getString(0);
					
					if(lic != null)
					{
						// A 37-character value that passes the check is taken as a plain token;
						// anything else is treated as the encrypted form written by
						// storeLicenceToken.
						if (lic.length() == 37 && licMgr.isValidMultiProductLicence(lic))
							return lic;

						// licencia ulozena sifrovane
						String decrypted = new String(CryptoHelper.decrRi(Base64.decode(lic, Base64.DEFAULT), new Game().getPw().toLowerCase(), "1963254892172453"));

						// The decrypted text must pass the same length and validity test;
						// otherwise the loop moves on to the next provider.
						if (decrypted.length() == 37 && licMgr.isValidMultiProductLicence(decrypted))
							return decrypted;
					}
				}
			}
			catch(SecurityException e)
			{
				
			}
		}
		
		// Reached when no provider gave a valid token.
		return null;
	}
	
	public void storeLicenceToken(String token)
	{
		// Uses the same password and fixed string that getNeighbourAppsFullLicence decrypts with,
		// so the stored value round-trips through that reader.
		String enc = new String(android.util.Base64.encode(CryptoHelper.encrRi(token.getBytes(), new Game().getPw().toLowerCase(),
				"1963254892172453"), android.util.Base64.DEFAULT));	
    	
		// Needs AppLib to hold a non-null provider.
		Uri uri = AppLib.getContentProvider().getContentProviderUri();
		ContentValues values = new ContentValues();
		values.put(AbstractLicenceContentProvider.KEY_MULTIPROD_LICENCE, enc);
		AppLib.getContext().getContentResolver().insert(uri, values);

	}
}

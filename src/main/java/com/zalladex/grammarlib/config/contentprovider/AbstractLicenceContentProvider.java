/*
 * Stores a single licence string in a private SharedPreferences file and exposes it through an
 * Android content provider, so other apps can read it and this app can write it through a
 * ContentResolver. Insert, update and delete all reach writeValue, which stores under
 * KEY_MULTIPROD_LICENCE whatever URI is given. Query returns that value as a one-row cursor, or
 * null when nothing is stored. getContentProviderUri needs setProviderClassName to be called
 * first.
 */
package com.zalladex.grammarlib.config.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.LangManager;

import java.util.LinkedHashMap;

public class AbstractLicenceContentProvider extends ContentProvider {

		/**
		 * Opened in onCreate and shared by every read and write.
		 */
		private SharedPreferences prefs; 
		public static String KEY_MULTIPROD_LICENCE = "multiprod_licence";
		public static String SHAREDPREF_FILENAME = "shared_content";
		public static String URI_LICENCE_OBJECT_NAME = "licence";
		/**
		 * Last part of the provider authority; null until setProviderClassName is called.
		 */
		private String contentProviderClassName;
	
		@Override
		public boolean onCreate() {
			prefs = getContext().getSharedPreferences(SHAREDPREF_FILENAME, 
		    	      Context.MODE_PRIVATE);
			return false;
		}
				
		@Override
		public Cursor query(Uri uri, String[] proj, String selection,
				String[] selectionArgs, String sortOrder) {

			// The URI, projection, selection and sort order are all ignored; the result depends
			// only on the stored licence.
			return getCursor();
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
				
			String key = getKeyFromUri(uri);
			// The value is read under the key from getKeyFromUri, so the caller must put it under
			// KEY_MULTIPROD_LICENCE; a missing entry gives null, which clears the stored licence.
			writeValue(key, values.getAsString(key));
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			String key = getKeyFromUri(uri);
			// Writing null removes the key, so a later query returns a null cursor.
			writeValue(key, null);
			
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			
			String key = getKeyFromUri(uri);
			// Same path as insert: a missing entry under the key clears the licence.
			String value = values.getAsString(key);
			writeValue(key, value);
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		// licencia sa vzdy uklada pod jednym klucom
		private void writeValue(String key, String value) {
			
			// The key parameter is not used; every write goes to KEY_MULTIPROD_LICENCE, and commit
			// writes synchronously, so the next query sees the new value.
			SharedPreferences.Editor editor = prefs.edit();			
			editor.putString(KEY_MULTIPROD_LICENCE, value);
			
			editor.commit();
		}

		private String getKeyFromUri(Uri uri) {
			
			// Every URI maps to the same key, so the path after the authority never changes what
			// is read or written.
			return KEY_MULTIPROD_LICENCE;
		}
		
		protected void setProviderClassName(String name)
		{
			contentProviderClassName = name;
		}
		
		public Uri getContentProviderUri()
		{	
			 return Uri.parse("content://"+ AppLib.getContext().getPackageName() + "."+contentProviderClassName+"/" +URI_LICENCE_OBJECT_NAME);		
		
		}

		private Cursor getCursor() {
			
			// Stays null when no licence is stored, so callers get a null cursor rather than an
			// empty one.
			Cursor result = null;
			
			String value = prefs.getString(KEY_MULTIPROD_LICENCE, null);

			if(value != null)
			{	                               		
				String[] columns = new String[] { "LicenceToken"};
				MatrixCursor ret = new MatrixCursor(columns);
				ret.addRow(new Object[] { value });
				Cursor emptyCursor = getEmptyCursor();
				// MergeCursor adds up the row counts of its parts, and the added cursor reports 0
				// rows, so the result has 1 + 0 = 1 row and moveToFirst lands on the licence.
				result = new MergeCursor(new Cursor[] { ret, emptyCursor });
			}
			
			return result;
		}
		
		
		/**
		 * A cursor with no rows and no columns: every move reports false, every getter returns 0,
		 * false, null or an empty array, and close and the observer methods do nothing.
		 */
		private Cursor getEmptyCursor() {

			return new Cursor()
			{			    
				@Override
				public void close() {
					
				}

				@Override
				public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
					
				}

				@Override
				public void deactivate() {
					
				}

				@Override
				public byte[] getBlob(int columnIndex) {
					return new byte[0];
				}

				@Override
				public int getColumnCount() {
					return 0;
				}

				@Override
				public int getColumnIndex(String columnName) {
					return 0;
				}

				@Override
				public int getColumnIndexOrThrow(String columnName)
						throws IllegalArgumentException {
					return 0;
				}

				@Override
				public String getColumnName(int columnIndex) {
					return null;
				}

				@Override
				public String[] getColumnNames() {
					return new String[] {};
				}

				@Override
				public int getCount() {
					return 0;
				}

				@Override
				public double getDouble(int columnIndex) {
					return 0;
				}

				@Override
				public Bundle getExtras() {
					return null;
				}

				@Override
				public float getFloat(int columnIndex) {
					return 0;
				}

				@Override
				public int getInt(int columnIndex) {
					return 0;
				}

				@Override
				public long getLong(int columnIndex) {
					return 0;
				}

				@Override
				public Uri getNotificationUri() {
					return null;
				}

				@Override
				public int getPosition() {
					return 0;
				}

				@Override
				public short getShort(int columnIndex) {
					return 0;
				}

				@Override
				public String getString(int columnIndex) {
					return null;
				}

				@Override
				public int getType(int columnIndex) {
					return 0;
				}

				@Override
				public boolean getWantsAllOnMoveCalls() {
					return false;
				}

				@Override
				public boolean isAfterLast() {
					return false;
				}

				@Override
				public boolean isBeforeFirst() {
					return false;
				}

				@Override
				public boolean isClosed() {
					return false;
				}

				@Override
				public boolean isFirst() {
					return false;
				}

				@Override
				public boolean isLast() {
					return false;
				}

				@Override
				public boolean isNull(int columnIndex) {
					return false;
				}

				@Override
				public boolean move(int offset) {
					return false;
				}

				@Override
				public boolean moveToFirst() {
					return false;
				}

				@Override
				public boolean moveToLast() {
					return false;
				}

				@Override
				public boolean moveToNext() {
					return false;
				}

				@Override
				public boolean moveToPosition(int position) {
					return false;
				}

				@Override
				public boolean moveToPrevious() {
					return false;
				}

				@Override
				public void registerContentObserver(ContentObserver observer) {
					
				}

				@Override
				public void registerDataSetObserver(DataSetObserver observer) {
					
				}

				@Override
				public boolean requery() {
					return false;
				}

				@Override
				public Bundle respond(Bundle extras) {
					return null;
				}

				@Override
				public void setExtras(Bundle extras) {
					
				}

				@Override
				public void setNotificationUri(ContentResolver cr, Uri uri) {
					
				}

				@Override
				public void unregisterContentObserver(ContentObserver observer) {
					
				}

				@Override
				public void unregisterDataSetObserver(DataSetObserver observer) {
					
				}
			};			
		}

		/**
		 * Tries three keys in order: the language of the device's original locale, then the
		 * current language, then the given default; the first non-null list wins, and null comes
		 * back if all three miss. With keys sk and en, original locale de, current sk and default
		 * en, the sk list is returned.
		 */
		public String[] getBundledProducts(
				LinkedHashMap<String, String[]> bundled,
				String langCodeForDefaultListOfBundledProd) {
			
			String[] bundledItems = null;

			// zober subor, ktory zodpoveda originalnej lokale zariadenia
			bundledItems = bundled.get(LangManager.getOriginalLocale().getLanguage());
					
	    	// pokus sa pouzit subor, ktory zodpoveda aktualnej lokale	    	
	    	if(bundledItems == null)
	    	{	    					
	    		bundledItems = bundled.get(LangManager.getInstance().getCurrentLanguage());
	    		
	    	}
	    	
	    	// pouzi defaultny zoznam
	    	if(bundledItems == null)
	    		bundledItems = bundled.get(langCodeForDefaultListOfBundledProd);

			return bundledItems;
		}

}

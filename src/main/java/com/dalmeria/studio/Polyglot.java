package com.dalmeria.studio;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Polyglot
{

	private static String	SPKEY_LOCALE	= "__locale";

	private static String	mDefaultLocale;


	/**
	 * Set the default application locale, as preference.
	 */
	public static void setLocale(final Context context, final String locale)
	{
		PreferenceManager.getDefaultSharedPreferences( context ).edit()
								.putString( SPKEY_LOCALE, locale ).commit();
		updateConfiguration( context );
	}


	/**
	 * Get current application locale.
	 */
	public static String getLocale(final Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences( context )
								.getString( SPKEY_LOCALE, mDefaultLocale );
	}


	/**
	 * Update application configuration with the saved locale.
	 * 
	 * @param context
	 *            The context
	 * @return The locale present as preference.
	 */
	public static String updateConfiguration(final Context context)
	{
		String currentLang = getLocale( context );
		
		if (currentLang != null) {
			// The whole string is taken as a language code, so a value like "en_US" is not split
			// into language and country.
			Locale locale = new Locale(currentLang);
			Configuration config = new Configuration();
			config.locale = locale;
			// This changes the default locale for the entire process, not only for these
			// resources.
			Locale.setDefault(locale);
			context.getResources().updateConfiguration(config, null);
		}
		
		return currentLang;		
	}


	public static void setDefaultLocale(String locale)
	{
		mDefaultLocale = locale;
	}
}

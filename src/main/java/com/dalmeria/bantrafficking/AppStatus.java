/*
 * Keeps downloaded content sections and a few user flags in SharedStorage, under keys built by
 * key() as section + "_" + field, such as "about_title". updateFromSplash walks the five sections
 * game, about, terms, privacy and project, takes each one's sub-Record from the splash data and
 * lets setSection store its image, title and text and preload a non-empty image. The getters read
 * those keys back with "" or false as default, and the built methods assemble one section's three
 * values into a Record. Contact-form, menu-image and first-time values go through their own
 * setters.
 */
package com.dalmeria.bantrafficking;

import android.content.Context;

import com.dalmeria.bantrafficking.images.LeadingImage;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.SharedStorage;

public class AppStatus
{
	/**
	 * Public section names serve both as key prefixes in storage and as the field names looked up
	 * in the splash Record.
	 */
	public static String ABOUT = "about";
	public static String TERMS = "terms";
	public static String PRIVACY = "privacy";
	public static String GAME = "game";
	public static String PROJECT = "project";
	/**
	 * Used only as the prefix for contact-form keys, giving "form_has_contact" and "form_text".
	 */
	public static String FORM = "form";
	
	private static String TEXT = "text";
	private static String IMAGE = "image";
	private static String TITLE = "title";
	private static String HAS_FORM = "has_contact";
	
	/**
	 * These two keys are stored as given, without a section prefix.
	 */
	private static String SPKEY_FIRST_TIME = "user_first_time";
	private static String SPKEY_MENU_IMAGE = "user_menu_image";
	
	public static void setFirstTime(Context pContext, boolean value)
	{
		SharedStorage.put(pContext, SPKEY_FIRST_TIME, value);
	}
	
	public static boolean getFirstTime(Context pContext)
	{
		// False until setFirstTime has stored a value.
		return SharedStorage.getBoolean(pContext, SPKEY_FIRST_TIME, false);
	}
	
	public static String getAboutText(Context pContext)
	{
		return SharedStorage.getString(pContext, key(ABOUT, TEXT), "");
	}
	
	public static String getAboutImage(Context pContext)
	{
		return SharedStorage.getString(pContext, key(ABOUT, IMAGE), "");
	}
	
	public static String getProjectImage(Context pContext)
	{
		return SharedStorage.getString(pContext, key(PROJECT, IMAGE), "");
	}
	public static String getAboutTitle(Context pContext)
	{
		return SharedStorage.getString(pContext, key(ABOUT, TITLE), "");
	}
	
	public static String getGameText(Context pContext)
	{
		return SharedStorage.getString(pContext, key(GAME, TEXT), "");
	}
	
	public static String getGameImage(Context pContext)
	{
		return SharedStorage.getString(pContext, key(GAME, IMAGE), "");
	}
	
	public static String getGameTitle(Context pContext)
	{
		return SharedStorage.getString(pContext, key(GAME, TITLE), "");
	}
	public static String getProjectTitle(Context pContext)
	{
		return SharedStorage.getString(pContext, key(PROJECT, TITLE), "");
	}
	public static String getTermsText(Context pContext)
	{
		return SharedStorage.getString(pContext, key(TERMS, TEXT), "");
	}
	
	public static String getTermsImage(Context pContext)
	{
		return SharedStorage.getString(pContext, key(TERMS, IMAGE), "");
	}
	
	public static String getTermsTitle(Context pContext)
	{
		return SharedStorage.getString(pContext, key(TERMS, TITLE), "");
	}
	
	public static String getPrivacyText(Context pContext)
	{
		return SharedStorage.getString(pContext, key(PRIVACY, TEXT), "");
	}
	public static String getProjectText(Context pContext)
	{
		return SharedStorage.getString(pContext, key(PROJECT, TEXT), "");
	}
	
	public static String getPrivacyImage(Context pContext)
	{
		return SharedStorage.getString(pContext, key(PRIVACY, IMAGE), "");
	}
	
	public static String getPrivacyTitle(Context pContext)
	{
		return SharedStorage.getString(pContext, key(PRIVACY, TITLE), "");
	}
	
	public static void setMenuImage(Context pContext, String value)
	{
		SharedStorage.put(pContext, SPKEY_MENU_IMAGE, value);
	}
	
	public static String getMenuImage(Context pContext)
	{
		return SharedStorage.getString(pContext, SPKEY_MENU_IMAGE, "");
	}
	
	public static Record builtTerms(Context pContext)
	{
		// Field names here are literals equal to the private TEXT, TITLE and IMAGE constants, so
		// the Record has the same shape as a section given to setSection.
		return new Record(
	    	
		  "text", getTermsText(pContext),
		  "title", getTermsTitle(pContext),
		  "image", getTermsImage(pContext));
		
	}
	
	public static Record builtAbout(Context pContext)
	{
		return new Record(
	    	
		  "text", getAboutText(pContext),
		  "title", getAboutTitle(pContext),
		  "image", getAboutImage(pContext));
		
	}
	
	public static Record builtGame(Context pContext)
	{
		return new Record(
	    	
		  "text", getGameText(pContext),
		  "title", getGameTitle(pContext),
		  "image", getGameImage(pContext));
		
	}
	
	public static Record builtProject(Context pContext)
	{
		return new Record(
	    	
		  "text", getProjectText(pContext),
		  "title", getProjectTitle(pContext),
		  "image", getProjectImage(pContext));
		
	}
	
	public static void updateFromSplash(Context pContext, Record pStatuses)
	{
		// A section whose sub-Record is null is skipped by setSection, so its previously stored
		// values remain.
		for (String lKey : new String[] {
	    	GAME,
	    	ABOUT,
	    	TERMS,
	    	PRIVACY,
		  PROJECT
	  })
			setSection(pContext, lKey, pStatuses.getRecord(lKey));
	}
	
	public static void setSection(Context pContext, String pKey, Record pValue)
	{
		if (pValue != null)
		{
			SharedStorage.put(pContext, key(pKey, IMAGE), pValue.get(IMAGE));
			SharedStorage.put(pContext, key(pKey, TITLE), pValue.get(TITLE));
			SharedStorage.put(pContext, key(pKey, TEXT), pValue.get(TEXT));
			
			// Preloading runs only when the image field is non-empty, after all three fields are
			// stored.
			if (!pValue.isEmpty(IMAGE))
				new LeadingImage(pContext, pValue.get(IMAGE)).preload(pContext);
		}
	}
	
	/**
	 * Example: key("privacy", "text") gives "privacy_text".
	 */
	private static String key(String pSection, String pKey)
	{
		return pSection + "_" + pKey;
	}
	
	public static void setContactFormFlag(Context pContext, boolean pValue)
	{
		SharedStorage.put(pContext, key(FORM, HAS_FORM), pValue);
	}
	
	public static boolean getContactFormFlag(Context pContext)
	{
		return SharedStorage.getBoolean(pContext, key(FORM, HAS_FORM), false);
	}
	
	public static void setContactFormText(Context pContext, String pValue)
	{
		SharedStorage.put(pContext, key(FORM, TEXT), pValue);
	}
	
	public static String getContactFormText(Context pContext)
	{
		return SharedStorage.getString(pContext, key(FORM, TEXT), "");
	}
	
	/**
	 * Reads "enabled" and "text" from the Record; unlike setSection there is no null check, so
	 * pValue must not be null.
	 */
	public static void setContactForm(Context pContext, Record pValue)
	{
		setContactFormFlag(pContext, pValue.getBool("enabled"));
		setContactFormText(pContext, pValue.get("text"));
	}
}

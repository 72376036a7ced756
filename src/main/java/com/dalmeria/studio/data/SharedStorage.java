package com.dalmeria.studio.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * quick Wrapper for the Android Shared Preferences
 */
public class SharedStorage
{
  /**
   * Cached for the life of the process, so the first Context passed in decides which file is
   * opened and later Contexts are ignored.
   */
  private static SharedPreferences mSharedPreferences = null;
  private static SharedPreferences.Editor mSharedPreferencesEditor = null;
  
  @SuppressLint("InlinedApi")
	public static synchronized SharedPreferences getPreferences(Context context)
  {
        if (mSharedPreferences == null) 
        {
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	{ 
        	    // The file is named after the package. MODE_MULTI_PROCESS is added only on
        	    // Honeycomb and later, which is why this method carries the SuppressLint.
        	    mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
        	}
        	else
        	{
              mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        	}
        }
        return mSharedPreferences;
  }
  
  /**
   * @return a cached SharedPreferences.Editor
   */
  public static synchronized SharedPreferences.Editor getEditor(Context context)
  {
	  // One editor is shared by every caller, so anything put on it but not yet committed is
	  // written by whichever call commits next.
	  if(mSharedPreferencesEditor == null)
	  {
		  mSharedPreferencesEditor = getPreferences(context).edit();
	  }
	  return mSharedPreferencesEditor;
  }

  /**
   * remove any item from the shared preferences.
   * 
   * @param keys
   */
  public static synchronized void remove(Context context, String ...keys)
  {
	  // Both changes for every key are queued first and then written with a single commit. An
	  // empty keys array still commits.
	  for(String key: keys)
	  {
		getEditor(context).putString(key, null);
		getEditor(context).remove(key);
	  }
	  getEditor(context).commit();
  }
  
  public static synchronized boolean contains(Context context, String key)
  {
	  return getPreferences(context).contains(key);
  }
  
  /**
   * Sets a key:value pair using the Android SharedPreferences
   * 
   * @param key
   * @param value
   */
  public static synchronized void put(Context context, String key, Boolean value)
  {
        // The boxed value is unboxed here, so a null value throws NullPointerException. commit
        // writes synchronously on the calling thread.
        getEditor(context).putBoolean(key, value).commit();
  }

  /**
   * Sets a key:value pair using the Android SharedPreferences
   * 
   * @param key
   * @param value
   */
  public static synchronized void put(Context context, String key, Integer value)
  {
        getEditor(context).putInt(key, value).commit();
  }

  /**
   * Sets a key:value pair using the Android SharedPreferences
   * 
   * @param key
   * @param value
   */
  public static synchronized void put(Context context, String key, Long value)
  {
        getEditor(context).putLong(key, value).commit();
  }
  
  /**
   * Sets a key:value pair using the Android SharedPreferences
   * 
   * @param key
   * @param value
   */
  public static synchronized void put(Context context, String key, Float value)
  {
        getEditor(context).putFloat(key, value).commit();
  }
  
  /**
   * Sets a key:value pair using the Android SharedPreferences
   * 
   * @param key
   * @param value
   */
  public static synchronized void put(Context context, String key, String value)
  {
        getEditor(context).putString(key, value).commit();
  }
  
  /**
   * @param key
   * @param defValue defaultValue
   * @return the boolean for that key, or a default if it cannot be found
   */
  public static synchronized Boolean getBoolean(Context context, String key, Boolean defValue)
  {
        // defValue is unboxed before the lookup, so a null default throws NullPointerException
        // even when the key exists.
        return getPreferences(context).getBoolean(key, defValue);
  }
  
  /**
   * @param key
   * @param defValue
   * @return the int for that key, or a default if it cannot be found
   */
  public static synchronized Integer getInt(Context context, String key, Integer defValue)
  {
        return getPreferences(context).getInt(key, defValue);
  }
  
  /**
   * @param key
   * @param defValue
   * @return the long for that key, or a default if it cannot be found
   */
  public static synchronized Long getLong(Context context, String key, Long defValue)
  {
        return getPreferences(context).getLong(key, defValue);
  }
  
  /**
   * @param key
   * @param defValue
   * @return the float for that key, or a default if it cannot be found
   */
  public static synchronized Float getFloat(Context context, String key, Float defValue)
  {
        return getPreferences(context).getFloat(key, defValue);
  }
  
  /**
   * @param key
   * @param defValue
   * @return the string value for that key, or a default if it cannot be found
   */
  public static synchronized String getString(Context context, String key, String defValue)
  {
        return getPreferences(context).getString(key, defValue);
  }
}

package com.dalmeria.studio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Logging class that will reliably log to LogCat. No fancy stack trace, etc, just
 * plain output towards LogCat, filtered by the debug level.
 *
 */
public class LogCat
{
	public static final int	LEVEL_ASSERT	= 0;
	public static final int	LEVEL_ERROR		= 1;
	public static final int	LEVEL_WARNING	= 2;
	public static final int	LEVEL_INFO		= 3;
	public static final int	LEVEL_DEBUG		= 4;
	public static final int	LEVEL_VERBOSE	= 5;
	public static final int	LEVEL_ABSOLUTE	= 6;

	/**
	 * Lower levels are more severe. The default of 0 only passes assert-level output, and no
	 * public method logs at that level, so nothing prints until init() reads a higher value.
	 */
	public static int mDebugLevel = 0;
	
	

	/**
 	* Initialize logcat to allow printing to logcat (depending on DEBUG
 	* level set in the AndroidManifest.xml (com.dalmeria.studio.debug) )
	 * 
	 * @param context The context
	 */
	public static void init(Context context)
	{

		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if (bundle != null)
				mDebugLevel = bundle.getInt("com.dalmeria.studio.debug");
		} catch (PackageManager.NameNotFoundException e) {
			
		}
	}
	
	
	public static void verbose(Object data)
	{
		print(data, LEVEL_VERBOSE);
	}

	
	public static void debug(Object data)
	{
		print(data, LEVEL_DEBUG);
	}

	
	public static void info(Object data)
	{
		print(data, LEVEL_INFO);
	}

		
	public static void warning(Object data)
	{
		print(data, LEVEL_WARNING);
	}

	
	public static void error(Object data)
	{
		print(data, LEVEL_ERROR);
	}


	private static void print(Object data, int level)
	{
		String text = data != null ? data.toString() : " - NULL VALUE - ";

		if (isDebugValue(level))
		{
			switch (level)
			{
			case LEVEL_VERBOSE:
				// All output uses an empty tag.
				Log.v("", text);
			break;

			case LEVEL_DEBUG:
				Log.d("", text);
			break;

			case LEVEL_INFO:
				Log.i("", text);
			break;

			// Assert-level output is written at info priority. LEVEL_ABSOLUTE has no case and is
			// never printed.
			case LEVEL_ASSERT:
				Log.i("", text);
			break;

			case LEVEL_WARNING:
				Log.w("", text);
			break;

			case LEVEL_ERROR:
				Log.e("", text);
			break;
			}
		}
	}
	

	public static boolean isDebugValue(int value)
	{
		// Example: with a level of 3, info, warning and error are printed, while debug and verbose
		// are dropped.
		return value <= mDebugLevel;
	}

}

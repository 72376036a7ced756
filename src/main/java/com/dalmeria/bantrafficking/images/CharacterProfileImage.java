/*
 * Sizes a preloadable character profile image from the screen size. The width is half the screen
 * width minus 48 dp, and the height is a third of the screen height minus 80 dp.
 */
package com.dalmeria.bantrafficking.images;

import android.content.Context;

import com.dalmeria.studio.Global;

public class CharacterProfileImage extends PreloadableImageRecord
{
	private static final long serialVersionUID = 1L;

	public CharacterProfileImage(Context context, String url)
	{
		super(url, getWidth(context), getHeight(context), false, "wrap");
	}

	public static int getWidth(Context context)
	{
		return getScreenWidth(context) / 2 - Global.getPxFromDp(48);
	}

	public static int getHeight(Context context)
	{
		return getScreenHeight(context) / 3 - Global.getPxFromDp(80);
	}

}

/*
 * Sizes a leading image at 95% of the screen width and half the screen width in height, with
 * "match" sizing.
 */
package com.dalmeria.bantrafficking.images;

import android.content.Context;

public class LeadingImage extends PreloadableImageRecord
{
	private static final long serialVersionUID = 1L;

	public LeadingImage(Context context, String url)
	{
		super(url, (int) (getScreenWidth(context) * 0.95), getScreenWidth(context) / 2, false, "match");
	}

}

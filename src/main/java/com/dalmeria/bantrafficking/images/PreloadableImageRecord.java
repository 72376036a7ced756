/*
 * Adds a preload step to image records. It calls syncLoad and prints any exception instead of
 * throwing it, so a caller can preload many images in a loop without one failure stopping the
 * rest.
 */
package com.dalmeria.bantrafficking.images;

import android.content.Context;

import com.dalmeria.studio.data.ImageRecord;

public abstract class PreloadableImageRecord extends ImageRecord
{
	private static final long serialVersionUID = 1L;

	public PreloadableImageRecord(String url, Integer width, Integer height, Boolean scaleToFit, String sizing)
	{
		super(url, width, height, scaleToFit, sizing);
	}

	public void preload(Context context)
	{
		try
		{
			syncLoad(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}

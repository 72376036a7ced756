/*
 * Starts the home call on the shared ApiUtils, which builds the client and enqueues it.
 * ApiUtils.getLanguage must have run first, because create reads the context that getLanguage
 * stores.
 */
package com.dalmeria.bantrafficking.api.calls;

import com.dalmeria.bantrafficking.api.ApiUtils;
import com.dalmeria.bantrafficking.api.LongRunningTask;

public class HomeAPI
{
	private static HomeAPI mInstance = null;

	public static HomeAPI getInstance()
	{
		if (mInstance == null)
			mInstance = new HomeAPI();
		return mInstance;
	}

	public void home(String language, String uuid, String time, String ip, LongRunningTask task)
	{
		ApiUtils api = ApiUtils.getInstance();
		api.enqueue(api.create(ContentService.class).home(language, uuid, time, ip), task);
	}
}

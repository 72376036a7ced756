/*
 * Starts the signs call on the shared ApiUtils, which builds the client and enqueues it.
 * ApiUtils.getLanguage must have run first, because create reads the context that getLanguage
 * stores.
 */
package com.dalmeria.bantrafficking.api.calls;

import com.dalmeria.bantrafficking.api.ApiUtils;
import com.dalmeria.bantrafficking.api.LongRunningTask;

public class SignsAPI
{
	private static SignsAPI mInstance = null;

	public static SignsAPI getInstance()
	{
		if (mInstance == null)
			mInstance = new SignsAPI();
		return mInstance;
	}

	public void signs(String language, String uuid, String time, String ip, LongRunningTask task)
	{
		ApiUtils api = ApiUtils.getInstance();
		api.enqueue(api.create(ContentService.class).signs(language, uuid, time, ip), task);
	}
}

/*
 * Starts the learn call on the shared ApiUtils, which builds the client and enqueues it.
 * ApiUtils.getLanguage must have run first, because create reads the context that getLanguage
 * stores.
 */
package com.dalmeria.bantrafficking.api.calls;

import com.dalmeria.bantrafficking.api.ApiUtils;
import com.dalmeria.bantrafficking.api.LongRunningTask;

public class LearnAPI
{
	private static LearnAPI mInstance = null;

	public static LearnAPI getInstance()
	{
		if (mInstance == null)
			mInstance = new LearnAPI();
		return mInstance;
	}

	public void learn(String language, String uuid, String time, String ip, LongRunningTask task)
	{
		ApiUtils api = ApiUtils.getInstance();
		api.enqueue(api.create(ContentService.class).learn(language, uuid, time, ip), task);
	}
}

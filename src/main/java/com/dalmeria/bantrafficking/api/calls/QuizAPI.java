/*
 * Starts the quiz call on the shared ApiUtils, which builds the client and enqueues it.
 * ApiUtils.getLanguage must have run first, because create reads the context that getLanguage
 * stores.
 */
package com.dalmeria.bantrafficking.api.calls;

import com.dalmeria.bantrafficking.api.ApiUtils;
import com.dalmeria.bantrafficking.api.LongRunningTask;

public class QuizAPI
{
	private static QuizAPI mInstance = null;

	public static QuizAPI getInstance()
	{
		if (mInstance == null)
			mInstance = new QuizAPI();
		return mInstance;
	}

	public void quiz(String language, String uuid, String time, String ip, LongRunningTask task)
	{
		ApiUtils api = ApiUtils.getInstance();
		api.enqueue(api.create(ContentService.class).quiz(language, uuid, time, ip), task);
	}
}

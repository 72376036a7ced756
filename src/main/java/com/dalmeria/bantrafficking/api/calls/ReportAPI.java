/*
 * Sends a report on the shared ApiUtils, which builds the client and enqueues the form POST.
 * ApiUtils.getLanguage must have run first, because create reads the context that getLanguage
 * stores.
 */
package com.dalmeria.bantrafficking.api.calls;

import com.dalmeria.bantrafficking.api.ApiUtils;
import com.dalmeria.bantrafficking.api.LongRunningTask;

public class ReportAPI
{
	private static ReportAPI mInstance = null;

	public static ReportAPI getInstance()
	{
		if (mInstance == null)
			mInstance = new ReportAPI();
		return mInstance;
	}

	public void report(String language, String subject, String content, LongRunningTask task)
	{
		ApiUtils api = ApiUtils.getInstance();
		api.enqueue(api.create(ContentService.class).report(language, subject, content), task);
	}
}

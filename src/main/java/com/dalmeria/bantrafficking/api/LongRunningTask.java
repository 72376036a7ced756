package com.dalmeria.bantrafficking.api;

import com.dalmeria.studio.data.Record;

/**
 * Receives the outcome of a server call on the main thread: the response as a Record, or the
 * reason it failed.
 */
public interface LongRunningTask
{
	void onSuccess(Record record);

	void onError(String message);
}

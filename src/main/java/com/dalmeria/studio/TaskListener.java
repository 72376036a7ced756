package com.dalmeria.studio;

/**
 * Receives the outcome of a background job: its result, or an error code (-1 when the job gave
 * none).
 */
public interface TaskListener<T>
{
	void onSuccess(T result);

	void onError(int code);
}

package com.dalmeria.studio;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.InterruptedIOException;

/**
 * The framework's background task. doInBackground runs off the main thread and every other
 * callback on it. Each run ends in one of: onSuccess, onCancelled, onError_NoNetwork (no
 * connection while the task requires one; nothing else runs then), onError_NetworkTimeout (the run
 * passed its timeout, or a socket timed out) or onError_Other (any other exception).
 */
public abstract class RemoteAsyncTask<RESULT>
{
	private AsyncTask<Void, Void, Object> mTask;
	private ProgressDialog mProgressDialog;
	private boolean mTimedOut = false;

	/** Carries an exception out of the background thread, since a RESULT may be one too. */
	private static class Failure
	{
		final Exception mException;

		Failure(Exception exception)
		{
			mException = exception;
		}
	}

	protected abstract void onPreExecute();

	protected abstract RESULT doInBackground() throws Exception;

	protected abstract void onSuccess(RESULT result);

	protected abstract void onCancelled();

	protected abstract void onError_NoNetwork();

	protected abstract void onError_NetworkTimeout();

	protected abstract void onError_Other(Exception e);

	protected boolean requiresNetworkConnection()
	{
		return true;
	}

	/**
	 * Starts the task.
	 *
	 * @param timeout Seconds after which a run still going is cancelled as timed out; null for none.
	 * @return This task.
	 */
	public RemoteAsyncTask<RESULT> execute(Context context, Integer timeout)
	{
		mTask = new AsyncTask<Void, Void, Object>()
		{
			@Override
			protected void onPreExecute()
			{
				RemoteAsyncTask.this.onPreExecute();
			}

			@Override
			protected Object doInBackground(Void... params)
			{
				try
				{
					return RemoteAsyncTask.this.doInBackground();
				}
				catch (Exception e)
				{
					return new Failure(e);
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result)
			{
				dismissProgressDialog();

				if (!(result instanceof Failure))
					onSuccess((RESULT) result);
				else if (((Failure) result).mException instanceof InterruptedIOException)
					onError_NetworkTimeout();
				else
					onError_Other(((Failure) result).mException);
			}

			@Override
			protected void onCancelled(Object result)
			{
				dismissProgressDialog();

				if (mTimedOut)
					onError_NetworkTimeout();
				else
					RemoteAsyncTask.this.onCancelled();
			}
		};

		if (requiresNetworkConnection() && !Global.hasNetworkConnection(context))
		{
			onError_NoNetwork();
			return this;
		}

		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		if (timeout != null)
		{
			new Handler(Looper.getMainLooper()).postDelayed(() ->
			{
				if (mTask.getStatus() != AsyncTask.Status.FINISHED && !mTask.isCancelled())
				{
					mTimedOut = true;
					mTask.cancel(true);
				}
			}, timeout * 1000L);
		}

		return this;
	}

	public boolean cancel(boolean mayInterruptIfRunning)
	{
		return mTask != null && mTask.cancel(mayInterruptIfRunning);
	}

	/**
	 * @return The running AsyncTask, e.g. for DalmeriaActivity.showCancelableDialog; null before
	 *         execute.
	 */
	public AsyncTask<?, ?, ?> getTask()
	{
		return mTask;
	}

	/**
	 * The dialog is dismissed when the run ends.
	 */
	public void setProgressDialog(ProgressDialog dialog)
	{
		mProgressDialog = dialog;
	}

	private void dismissProgressDialog()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
}

/*
 * Runs a subclass's background job in a RemoteAsyncTask that can show a cancelable "please wait"
 * dialog. The result goes to onSuccess, and any error shows the network_required toast. A
 * constructor can start the job at once. Otherwise execute is called later, and it first asks
 * onInstant, which can handle the request without any task.
 */
package com.dalmeria.bantrafficking;

import com.dalmeria.studio.Config;
import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.RemoteAsyncTask;

public abstract class PleaseWait<RESULT>
{
	boolean mShowProgress = true;
	
	public PleaseWait(final DalmeriaActivity context, boolean start) 
	{
		if(start)
			execute(context);
	}
	
	public PleaseWait(final DalmeriaActivity context, boolean start, boolean showProgress) 
	{
		// This is set before execute so that onPreExecute sees the chosen value when the task
		// starts immediately.
		mShowProgress = showProgress;
		
		if(start)
			execute(context);
	}
	
	public PleaseWait(final DalmeriaActivity context) {
		this(context, false);
	}
	
	
	/**
	 * Each call builds a fresh task bound to the given activity.
	 */
	private RemoteAsyncTask<RESULT> getTask(final DalmeriaActivity context) {
		return new RemoteAsyncTask<RESULT>()
		{
			@Override
			protected void onPreExecute() 
			{
				if(mShowProgress)
				setProgressDialog(context.showCancelableDialog(getTask(), 
						context.getString(R.string.please_wait_)));
			}
			
			@Override
			protected RESULT doInBackground() throws Exception {
				return PleaseWait.this.doInBackground();
			}
	
			@Override
			protected void onSuccess(RESULT result) 
			{
				PleaseWait.this.onSuccess(result);
			}
	
			// No network, a timeout and any other error all show the same toast.
			@Override
			protected void onError_NoNetwork() {
				context.showToast(R.string.network_required);
			}
			@Override
			protected void onError_NetworkTimeout() {
				context.showToast(R.string.network_required);
			}
	
			@Override
			protected void onError_Other(Exception e) {
				context.showToast(R.string.network_required);
			}
			
			@Override
			protected void onCancelled() {
			}
		};
	}
	
	public void execute(final DalmeriaActivity context)
	{
		// When a subclass returns true from onInstant, no network task runs.
		if( ! onInstant(context))
			getTask(context).execute(context, Config.getInt(R.string._network_timeout, context));			
	}
		
	protected boolean onInstant(DalmeriaActivity context) {
		return false;
	}

	public abstract RESULT doInBackground() throws Exception;
	public abstract void onSuccess(RESULT object);
}

/*
 * Serves as a base fragment that stacks the subclass layout (child 0) under a preloader layout
 * (child 1) inside one FrameLayout. Subclasses supply defineLayout, doInBackground and onSuccess,
 * and may override fragmentResume, which runs on the first resume. showPreloader and
 * removePreloader animate those two children. onError hides the preloader, shows an error text and
 * arms a tap that reruns doInBackground in a RemoteAsyncTask. On success, that task swaps the
 * preloader for the content and calls onSuccess; on error, it comes back to onError. onDestroy
 * cancels that retry task.
 */
package com.dalmeria.bantrafficking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalmeria.studio.Config;
import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.DalmeriaFragment;
import com.dalmeria.studio.RemoteAsyncTask;

public abstract class LoadingFragment<RESULT, ACTIVITY extends DalmeriaActivity> 
			extends DalmeriaFragment<ACTIVITY>
{
	ViewGroup mView;
	
	private RemoteAsyncTask<RESULT> mLoader;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The getChildAt(0) and getChildAt(1) calls elsewhere depend on this inflation order:
		// content first, preloader second.
		mView = new FrameLayout(getActivity()); 
		mView.setBackgroundResource(R.drawable.bg_inner);
		
		// Subclasses override defineLayout, whose default returns 0.
		inflater.inflate(defineLayout(), mView);
		
		inflater.inflate(R.layout.z__preloader, mView);
		
		// no clicks should pass through this view
		mView.setOnClickListener(null); 
		
		return mView;
	}
	
	
	
	@Override
	protected void onFirstResume()
	{
		super.onFirstResume();
		
		fragmentResume();
	}
	
	
	public void showPreloader() {
		getAppActivity().animateIn(mView.getChildAt(1), R.anim.frag_in);
	}
	
	public void removePreloader() {
		getAppActivity().animateOut(mView.getChildAt(1), R.anim.preloader_out);
		getAppActivity().animateIn(mView.getChildAt(0), R.anim.frag_in);
	}
	
	
	public void fragmentResume()
	{
	}
	
	final void onError(boolean unknownError)
	{
		findViewById(R.id.preloader).setVisibility(View.GONE);
		
		final TextView errorText = mView.findViewById(R.id.txt_no_network);
		errorText.setVisibility(View.VISIBLE);
		
		errorText.setOnClickListener((view) -> {
			
			// One retry at a time: the text takes taps again once this one has failed.
			errorText.setOnClickListener(null);
			// try to load again
			mLoader =  new RemoteAsyncTask<RESULT>()
			{
				@Override
				protected RESULT doInBackground() throws Exception {
					// The retry runs the subclass's own background work off the main thread.
					return LoadingFragment.this.doInBackground();
				}

				@Override
				protected void onSuccess(RESULT result) 
				{
					getAppActivity().animateOut(mView.getChildAt(1), R.anim.preloader_out);
					getAppActivity().animateIn(mView.getChildAt(0), R.anim.frag_in);
			
					LoadingFragment.this.onSuccess(result);
				}
		
				@Override
				protected void onCancelled() {
					getAppActivity().showToast("dlkfakjd");
				}

				@Override
				protected void onError_NoNetwork() 
				{
					// A missing network passes false, which shows network_required; a timeout or
					// any other error passes true, which shows unknown_error.
					LoadingFragment.this.onError(false);
				}
				@Override
				protected void onError_NetworkTimeout() 
				{
					LoadingFragment.this.onError(true);
				}
		
				@Override
				protected void onError_Other(Exception e) 
				{
					LoadingFragment.this.onError(true);
					e.printStackTrace();
				}

				@Override
				protected void onPreExecute() 
				{
				}
			}.execute(getActivity(), Config.getInt(R.string._network_timeout, 
										getAppActivity()));

		});
		
		// The text is set after the listener, so the retry tap is armed whichever message shows.
		if(!unknownError)
			errorText.setText(getAppActivity().getString(R.string.network_required));
		else
			errorText.setText(getAppActivity().getString(R.string.unknown_error));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mLoader stays null unless a retry was started, and the catch absorbs the exception that
		// cancel then throws.
		try {
			mLoader.cancel(true);
		}
		catch(Exception e) {
			
		}
	}



	public abstract void onSuccess(RESULT result);
	
	
	/**
	 * The default returns null, so without an override onSuccess receives null.
	 */
	public RESULT doInBackground() throws Exception { return null; }
	
	
	public int defineLayout() { return 0; }
	
	
	
	public View getMainView()
	{
		return mView;
	}
	
	
	
	public interface TryAgainListener
	{
		void tryAgain();
	}
}

/*
 * Loads more pages into a RecordSetAdapter: trigger runs getData on a RemoteAsyncTask with the
 * adapter's current count, appends the result and calls subclass hooks with the footer preloader
 * view. Three flags gate it: loading blocks overlapping triggers, an error blocks until tryAgain
 * clears it, and an empty page marks it finished. The footer is the adapter's mPaginatorLayout,
 * built from getFooterPreloader(Context), and tapping it retries when onTryAgain returns true.
 */
package com.dalmeria.studio.data;

import android.content.Context;
import android.view.View;

import com.dalmeria.studio.RemoteAsyncTask;

public abstract class RecordSetPaginator {

	private View mPreloaderView = null;
	
	private boolean mFinished = false,
				 	mLoading = false,
				 	mError = false;
	
	public void trigger (final RecordSetAdapter adapter) {
		if (mLoading || mError || mFinished) { return; }
		
		// Called before the task starts so the footer's retry click listener is attached; it needs
		// adapter.mPaginatorLayout to be non-null.
		this.getFooterPreloader(adapter);
		
		new RemoteAsyncTask<RecordSet>() {
			@Override
			protected void onPreExecute () {
				mLoading = true;
				RecordSetPaginator.this.onPreExecute(adapter, getFooterPreloader(adapter));
			}
			
			@Override
			protected RecordSet doInBackground() throws Exception {
				// The offset is the number of records already loaded: with 20 shown, getData
				// receives 20.
				return getData(adapter, adapter.getCount());
			}
			
			@Override
			protected void onSuccess(RecordSet result) {
				mLoading = false;
				// An empty page is still added and notified, then marks the paginator finished, so
				// it never loads again.
				adapter.add(result);
				RecordSetPaginator.this.onPostExecute(adapter, getFooterPreloader(adapter));
				if (result.isEmpty()) {
					mFinished = true;
					onFinished(adapter, getFooterPreloader(adapter));
				}
			}
			
			@Override
			protected void onCancelled() {
				// Cancelling leaves the error and finished flags untouched, so a later trigger can
				// run.
				mLoading = false;
			}
			
			@Override
			protected void onError_NoNetwork() {
				mError = true;
				mLoading = false;
				onError_NoActiveNetwork(adapter, getFooterPreloader(adapter));
			}
			
			@Override
			protected void onError_NetworkTimeout() {
				mError = true;
				mLoading = false;
				onError_NetworkError(adapter, getFooterPreloader(adapter));
			}
			
			@Override
			protected void onError_Other(Exception e) {
				mError = true;
				mLoading = false;
				onError_NetworkError(adapter, getFooterPreloader(adapter));
			}
		}.execute(adapter.getContext(), 10);
	}
	
	/**
	 * Clears only the error flag; a finished paginator stays finished.
	 */
	public void tryAgain (RecordSetAdapter adapter) {
		mError = false;
		this.trigger(adapter);
	}
	
	protected abstract RecordSet getData (RecordSetAdapter adapter, int currentPageSize) throws Exception;
	
	public abstract View getFooterPreloader (Context context);
	
	/**
	 * Caches the first adapter's footer and attaches the click listener only once.
	 */
	private View getFooterPreloader (final RecordSetAdapter adapter) {
		if (mPreloaderView == null) {
			mPreloaderView = adapter.mPaginatorLayout;
			mPreloaderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Taps during a load are ignored.
					if (!mLoading) {
						if (onTryAgain(adapter, getFooterPreloader(adapter))) {
							tryAgain(adapter);
						}
					}
				}
			});
		}
		return mPreloaderView;
	}
	
	/**
	 * Returns null until the private getter has run during a trigger.
	 */
	public View getFooterPreloader () {
		return mPreloaderView;
	}
	
	protected abstract void onPreExecute (RecordSetAdapter adapter, View preloader);
	
	protected abstract void onPostExecute (RecordSetAdapter adapter, View preloader);
	
	protected abstract boolean onTryAgain (RecordSetAdapter adapter, View preloader);
	
	protected abstract void onFinished (RecordSetAdapter adapter, View preloader);
	
	protected abstract void onError_NoActiveNetwork (RecordSetAdapter adapter, View preloader);
	
	protected abstract void onError_NetworkError (RecordSetAdapter adapter, View preloader);
}

/*
 * Runs a subclass's background work through a RemoteAsyncTask and shows its progress and failures,
 * either in an inflated preloader/error layout or, when useFullLayout() is false, through a
 * cancelable dialog and quick error messages. The constructor reads defineLayout() first, builds
 * the layout if needed, then optionally starts the task. Every run gets a new task from getTask(),
 * kept in mTask until a success, cancel or error callback clears it. Clicking the error view
 * retries by starting another task. The loader's show and hide methods pick the resource ids to
 * display from the LayoutDefinition.
 */
package com.dalmeria.studio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class MasterLoader<RESULT>
{


	/**
	 * Holds the target view group and the resource ids for views, strings and icons used by the
	 * loader. It is a non-static inner class, so it is normally created inside a subclass's
	 * defineLayout().
	 */
	public class LayoutDefinition
	{
		private final ViewGroup	mTargetLayout;
		private final int		mLoadingMessage;
		private final int		mPreloaderWrapper;
		private final int		mLayout;
		private final int		mErrorWrapper;
		private final int		mErrorImageView;
		private final int		mErrorTextView;
		private final int		mNoNetworkIcon;
		private final int		mNoNetworkMessage;
		private final int		mNetworkErrorIcon;
		private final int		mNetworkErrorMessage;
		private final int		mNetworkTimeoutIcon;
		private final int		mNetworkTimeoutMessage;


		/**
		 * The argument order differs from the field order: layout comes before preloaderWrapper.
		 */
		public LayoutDefinition(final ViewGroup targetLayout, final int loadingMessage,
				        	final int layout, final int preloaderWrapper,
							final int errorWrapper, final int errorImageView,
							final int errorTextView, final int noNetworkIcon,
							final int noNetworkMessage, final int networkErrorIcon,
							final int networkErrorMessage, final int networkTimeoutIcon,
							final int networkTimeoutMessage)
		{
			mTargetLayout = targetLayout;
			mLoadingMessage = loadingMessage;
			mLayout = layout;
			mPreloaderWrapper = preloaderWrapper;
			mErrorWrapper = errorWrapper;
			mErrorImageView = errorImageView;
			mErrorTextView = errorTextView;
			mNoNetworkIcon = noNetworkIcon;
			mNoNetworkMessage = noNetworkMessage;
			mNetworkErrorIcon = networkErrorIcon;
			mNetworkErrorMessage = networkErrorMessage;
			mNetworkTimeoutIcon = networkTimeoutIcon;
			mNetworkTimeoutMessage = networkTimeoutMessage;
		}
	}
	
	
	/**
	 * Task currently running, or null when none is pending.
	 */
	RemoteAsyncTask<RESULT> mTask	= null;
	private View			mLayout	= null;	
	/**
	 * Cached on first lookup by getPreloaderWrapper().
	 */
	View mPreloaderWrapper;
	private final int		mTimeout;
	private final LayoutDefinition mLayoutDefinition;

	
	public MasterLoader(final DalmeriaActivity host, final int timeout) 
	{
		this(host, timeout, true);
	}

	
	public MasterLoader(final DalmeriaActivity host, final int timeout,
									final boolean autoStart) 
	{
		mTimeout = timeout;
		// Called from the constructor, so a subclass's own instance fields are not yet assigned
		// when defineLayout() and useFullLayout() run. It must come before buildPreloader(), whose
		// getters read mLayoutDefinition.
		mLayoutDefinition = defineLayout();

		if (useFullLayout()) {
			buildPreloader(host);
		}
		
		if (autoStart) {
			execute(host);
		}
	}


	/**
	 * Each call builds a fresh task, replacing mTask, and passes it the host and the timeout given
	 * to the constructor.
	 */
	public void execute(DalmeriaActivity host) {
		getTask(host).execute(host, this.mTimeout);
	}
	
	
	protected abstract LayoutDefinition defineLayout();


	public abstract void onSuccess(RESULT result);


	protected abstract void showQuickErrorMessage(Context context, int message);


	/**
	 * Shows the network error text and icon in the error wrapper and hides the preloader.
	 */
	protected void showNetworkError(final Context context, final Exception ex)
	{
		if (!useFullLayout()) {
			showQuickErrorMessage( context, getNetworkErrorMessage() );
			return;
		}

		getErrorTextView().setText( getNetworkErrorMessage() );
		getErrorImageView().setImageResource( getNetworkErrorIcon() );
		getErrorWrapper().setVisibility( View.VISIBLE );
		getPreloaderWrapper().setVisibility( View.GONE );
	}


	protected void showNoNetwork(final Context context)
	{
		if (!useFullLayout()) {
			showQuickErrorMessage( context, getNoNetworkMessage() );
			return;
		}

		getErrorTextView().setText( getNoNetworkMessage() );
		getErrorImageView().setImageResource( getNoNetworkIcon() );
		getErrorWrapper().setVisibility( View.VISIBLE );
		getPreloaderWrapper().setVisibility( View.GONE );
	}


	protected void showNetworkTimeout(final Context context)
	{
		if (!useFullLayout()) {
			showQuickErrorMessage( context, getNetworkTimeoutMessage() );
			return;
		}

		getErrorTextView().setText( getNetworkTimeoutMessage() );
		getErrorImageView().setImageResource( getNetworkTimeoutIcon() );
		getErrorWrapper().setVisibility( View.VISIBLE );
		getPreloaderWrapper().setVisibility( View.GONE );
	}


	protected void showPreloader(final Context context)
	{
		if (!useFullLayout()) {
			showQuickErrorMessage( context, getNetworkTimeoutMessage() );
			return;
		}

		// Error and preloader wrappers swap visibility, so only one of them is visible at a time.
		getErrorWrapper().setVisibility( View.GONE );
		getPreloaderWrapper().setVisibility( View.VISIBLE );
		onPreloaderShown( getPreloaderWrapper() );
	}


	/**
	 * Hide the preloader and fade out the error wrapper, when the full layout is used.
	 */
	protected void hide(DalmeriaActivity host)
	{
		if (!useFullLayout()) return;
		
		getPreloaderWrapper().setVisibility(View.GONE);
		// The error wrapper is faded out through the host's animation instead of being hidden at
		// once.
		host.animateOut( getErrorWrapper(), android.R.anim.fade_out );		
		onPreloaderHidden( getPreloaderWrapper() );
	}
	
	
	private RemoteAsyncTask<RESULT> getTask(final DalmeriaActivity context)
	{
		return mTask = new RemoteAsyncTask<RESULT>()
		{

			@Override
			protected void onPreExecute()
			{
				// When the subclass's onPreExecute() returns true, it handles the loading display
				// itself and no dialog or preloader is shown.
				if (!MasterLoader.this.onPreExecute())
				{
				if (!MasterLoader.this.useFullLayout())
				{
					// The dialog is given the underlying task, so the user can cancel it.
					this.setProgressDialog( context.showCancelableDialog( this.getTask(),
						context.getString( MasterLoader.this.getLoadingMessage() ) ) );
				}
				else
					MasterLoader.this.showPreloader(context);
			}
			}


			@Override
			protected RESULT doInBackground() throws Exception
			{
				return MasterLoader.this.doInBackground();
			}


			@Override
			protected void onSuccess(RESULT result)
			{
				// mTask is cleared before onSuccess, so a task that onSuccess starts with
				// execute() stays in mTask instead of being set to null afterwards.
				MasterLoader.this.hide( context );		
				MasterLoader.this.mTask = null;		
				MasterLoader.this.onSuccess( result );
			}


			@Override
			protected void onCancelled()
			{
				MasterLoader.this.mTask = null;
				
				// Without a layout definition, cancelling finishes the host activity.
				if (MasterLoader.this.mLayoutDefinition == null)
				{
					context.finish();
				}
			}
			

			@Override
			protected void onError_NoNetwork()
			{
				MasterLoader.this.showNoNetwork( context );		
				MasterLoader.this.mTask = null;		
			}


			@Override
			protected void onError_NetworkTimeout()
			{
				MasterLoader.this.showNetworkTimeout( context );		
				MasterLoader.this.mTask = null;		
			}


			@Override
			protected void onError_Other(Exception ex)
			{
				MasterLoader.this.showNetworkError( context, ex );
				MasterLoader.this.mTask = null;		
			}


			@Override
			protected boolean requiresNetworkConnection()
			{
				return MasterLoader.this.requiresNetworkConnection();
			}
		};
	}

	
	private View buildPreloader(final DalmeriaActivity context)
	{
		ViewGroup target = this.getTargetLayout();
		// On the first build mLayout is still null, and the default hasPreloader returns it
		// unchanged, so the layout gets inflated. A subclass can return an existing view here to
		// skip inflation.
		mLayout = this.hasPreloader( mLayout );
		
		if (mLayout == null)
		{
			// Inflate layout from resource
			mLayout = context.inflate( this.getLayout(), target );
			
			// Call for additional stuff
			this.hasPreloader( mLayout );
		}
		
		// clicking the error view retries the task
		getErrorWrapper().setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// A retry starts only when no connection is needed or one is present. Otherwise
				// the no-network message is toasted and no task runs.
				if (requiresNetworkConnection()
						&& !Global.hasNetworkConnection(context))
				{
					context.showToast( MasterLoader.this.getNoNetworkMessage(),
							false );
				}
				else
					getTask(context).execute(context, mTimeout);
			}
		} );
		

		// swallows clicks on the preloader
		getPreloaderWrapper().setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				
			}
		} );
		
		// The layout starts in the loading state, with the error wrapper hidden.
		showPreloader(context);
		
		return mLayout;
	}
	
	
	public View getPreoaderLayout()
	{
		return mLayout;
	}
	
	
	public abstract RESULT doInBackground() throws Exception;


	public abstract boolean onPreExecute();

	
	protected boolean requiresNetworkConnection()
	{
		return true;
	}

	
	public void cancel()
	{
		// Cancels only an existing task that is not already cancelled. mTask is cleared in every
		// case.
		if (mTask != null && mTask.getTask() != null)
			if (!mTask.getTask().isCancelled()) {
				mTask.cancel(false);
		}
		
		mTask = null;
	}
	
	
	protected abstract boolean useFullLayout();

	
	public ViewGroup getTargetLayout()
	{
		return mLayoutDefinition.mTargetLayout;
	}


	public int getLoadingMessage()
	{
		return mLayoutDefinition.mLoadingMessage;
	}


	public int getLayout()
	{
		return mLayoutDefinition.mLayout;		
	}


	public View getPreloaderWrapper()
	{
		// Needs mLayout, which is set only by buildPreloader(), and buildPreloader() runs only
		// when useFullLayout() is true.
		if (mPreloaderWrapper == null)
			mPreloaderWrapper = mLayout.findViewById( mLayoutDefinition.mPreloaderWrapper );
		
		return mPreloaderWrapper;
	}


	/**
	 * Hook used by buildPreloader(): it returns the view to use as the layout, and returning null
	 * causes inflation.
	 */
	public View hasPreloader(View contentView)
	{
		return contentView;
	}

	
	public void onPreloaderShown(View preloaderWrapper)
	{
		
	}


	public void onPreloaderHidden(View preloaderWrapper)
	{
		
	}


	public View getErrorWrapper()
	{
		// Looked up on each call, unlike the preloader wrapper; this likewise needs mLayout to be
		// set.
		return mLayout.findViewById( mLayoutDefinition.mErrorWrapper );		
	}


	public ImageView getErrorImageView()
	{
		return mLayout.findViewById( mLayoutDefinition.mErrorImageView );		
	}


	public TextView getErrorTextView()
	{
		return mLayout.findViewById( mLayoutDefinition.mErrorTextView );		
	}


	public int getNoNetworkIcon()
	{
		return mLayoutDefinition.mNoNetworkIcon;
	}


	public int getNoNetworkMessage()
	{
		return mLayoutDefinition.mNoNetworkMessage;
	}


	public int getNetworkErrorIcon()
	{
		return mLayoutDefinition.mNetworkErrorIcon;
	}


	public int getNetworkErrorMessage()
	{
		return mLayoutDefinition.mNetworkErrorMessage;
	}


	public int getNetworkTimeoutIcon()
	{
		return mLayoutDefinition.mNetworkTimeoutIcon;
	}


	public int getNetworkTimeoutMessage()
	{
		return mLayoutDefinition.mNetworkTimeoutMessage;
	}
}

package com.dalmeria.studio;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalmeria.studio.data.ImageRecord;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 *         Fragment class to work along with {@link DalmeriaActivity}, providing utility
 *         function along with a custom instanciation to be able to call a data fetching
 *         custom method when created. The arguments given through
 *         {@link #setData(Object...)} are kept in the fragment state, so the data
 *         fetching method can be called again with them when the fragment is re-created
 *         (usually after an orientation change).
 */
public class DalmeriaFragment<ACTIVITY extends DalmeriaActivity> extends Fragment
{
	
	
	/**
	 * Name of the data fetching method called by reflection (see
	 * {@link DalmeriaFragment#onCreate(Bundle)}) while instantiating the fragment.
	 */
	private static final String	GET_DATA_METHOD			= "getData";


	/**
	 * The key of the saved instance state in which the arguments are stored.
	 */
	private static final String	ARGUMENTS_BUNDLE		= "__arguments";

	/**
	 * The key of the saved instance state in which the arguments types are stored.
	 */
	private static final String	ARGUMENTS_TYPES			= "__argument_types";

	/**
	 * Called when the fragment needs to retrieve it's data.
	 */
	public void getData()
	{}


	/**
	 * Used by "first onResume" feature, see {@link #onFirstResume()}.
	 */
	private boolean				mFirst					= true;


	/**
	 * Set upon fragment destruction.
	 */
	private boolean				mDestroyed				= false;


	/**
	 * View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}, used
	 * when the fragment has no view of its own.
	 */
	View						mView;


	/**
	 * Called upon the first resume, and upon later ones only if useFirstResume() returns
	 * true. Override both if you wish to make "onFirstResume" behaviors.
	 */
	protected void onFirstResume()
	{}


	/**
	 * Only calls through; subclasses that override onStart must still call super.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
	}


	@Override
	public void onResume()
	{
		super.onResume();

		// Once the first resume has passed, mFirst stays true only when useFirstResume() says so.
		// The default implementation returns the now false flag, so onFirstResume() runs once per
		// creation unless a subclass overrides useFirstResume().
		mFirst = mFirst ? mFirst : useFirstResume();

		if ( mFirst )
		{
			// Cleared before the checks below, so a nested resume triggered by finish() or
			// onFirstResume() does not run them again.
			mFirst = false;

			// check if something is displayed without calling onCreateView
			if ( getView() == null )
				finish();

			onFirstResume();
		}
	}


	/**
	 * Return true if the fragment uses "first onResume" features. If this returns true,
	 * {@link #onFirstResume()} is called upon each resume, instead of only on the first
	 * one after the fragment has been created.
	 */
	protected boolean useFirstResume()
	{
		return mFirst;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();

		mDestroyed = true;

		// allow re-usage of fragment when set to null before ready for garbage
		// collection.
		mFirst = true;
	}


	@Override
	public View onCreateView( final LayoutInflater inflater, final ViewGroup container,
							final Bundle selectedInstanceState )
	{
		// Kept so that getView() still has a view to return when the framework reports none.
		return mView = super.onCreateView( inflater, container, selectedInstanceState );
	}
	
	@Override
	public View getView()
	{
		View view = super.getView();
		
		return view == null ? mView : view;
	}

	/**
	 * Return the {@link DalmeriaActivity} associated with this fragment. <b>Warning:</b>
	 * only usable after {@link #onAttach(Activity)}.
	 */
	public ACTIVITY getAppActivity()
	{
		// The cast fails with a ClassCastException if the host activity is not an
		// DalmeriaActivity. Before attach, getActivity() is null and so is the result.
		return (ACTIVITY)getActivity();
	}


	/**
	 * Set the data array (can be of any length and type) that will be used to call back
	 * the method {@link #getData()} with matching argument types.
	 *
	 * @param arguments
	 *            The arguments to push into the method upon instanciation.
	 * @return This class to remain fluid.
	 */
	public final DalmeriaFragment<ACTIVITY> setData( Object... arguments )
	{
		final ArrayList<Object> args = new ArrayList<Object>();
		final ArrayList<Class<?>> types = new ArrayList<Class<?>>();

		for ( int i = 0; i < arguments.length; i++ )
		{
			Class<?> c;
			final Object a = arguments[i];

			// The first matching check wins, so a subclass is stored under the first listed type
			// that accepts it. getData must declare exactly these wrapper or base types, because
			// getMethod matches parameter types exactly.
			if ( a instanceof String )
				c = String.class;
			else if ( a instanceof Integer )
				c = Integer.class;
			else if ( a instanceof Double )
				c = Double.class;
			else if ( a instanceof Float )
				c = Float.class;
			else if ( a instanceof Long )
				c = Long.class;
			else if ( a instanceof Boolean )
				c = Boolean.class;
			else if ( a instanceof Record )
				c = Record.class;
			else if ( a instanceof RecordSet )
				c = RecordSet.class;
			else if ( a instanceof ImageRecord )
				c = ImageRecord.class;
			else
				try
				{
					// A null argument matches none of the checks either and is reported the same way.
					throw new IOException( "Arugment type not supported: "
											+ ( a == null ? null : a.getClass().getName() ) );
				}
				catch ( final IOException e )
				{
					e.printStackTrace();

					// Nothing is stored in this case, and any arguments set earlier stay in place.
					return this;
				}

			args.add( a );
			types.add( c );

		}

		final Bundle bundle = new Bundle();

		bundle.putSerializable( ARGUMENTS_TYPES, types );
		bundle.putSerializable( ARGUMENTS_BUNDLE, args.toArray() );

		// Must run before the fragment is added, as the framework rejects new arguments once its
		// state is saved.
		super.setArguments( bundle );

		return this;
	}


	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
		// Registers with the host so the activity can track its live fragments. onDetach removes
		// it again.
		getAppActivity().addFragment( this );
	}


	@Override
	public void onDetach()
	{
		super.onDetach();
		getAppActivity().removeFragment( this );
	}


	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// the arguments take precedence, the saved instance state is used when there
		// are none
		mSavedInstanceState = getArguments() != null ? getArguments()
								: savedInstanceState;

		if ( mSavedInstanceState != null && ( mSavedInstanceState
												.getSerializable( ARGUMENTS_TYPES ) ) != null )
		{
			try
			{
				// build arguments and class types, present in same order in the lists !
				final ArrayList<?> list = (ArrayList<?>)mSavedInstanceState
										.getSerializable( ARGUMENTS_TYPES );
				final Class<?> types[] = list.toArray( new Class<?>[0] );
				final Object arguments[] = (Object[])mSavedInstanceState
										.getSerializable( ARGUMENTS_BUNDLE );

				// getMethod finds only public methods. Any exception thrown inside getData arrives
				// wrapped and is handled by the catch below.
				getClass().getMethod( GET_DATA_METHOD, types ).invoke( this, arguments );
			}
			catch ( final Exception e )
			{
				// check whether the method exists at all, to log the proper error
				Method methods[] = getClass().getMethods();
				boolean hasmethod = false;

				for ( Method m : methods )
				{
					hasmethod = m.getName().equals( GET_DATA_METHOD );

					if ( hasmethod )
						break;
				}

				try
				{
					if ( !hasmethod )
						Log.e( "DalmeriaActivity",
								"Method " + getClass().getName() + "::" + GET_DATA_METHOD
										+ " does not exist!" );
					else
					{
						Log.e( "DalmeriaActivity",
								"Method  " + getClass().getName() + "::"
										+ GET_DATA_METHOD
										+ " does exist, but cannot be invoked." );

						Log.e( "DalmeriaActivity",
								"Supplied arguments: "
								+ ( (Object[])mSavedInstanceState
										.getSerializable( ARGUMENTS_BUNDLE ) )
												.toString()
										+ ", make sure they are correct. NOTE: Integer != int" );
					}
				}
				catch ( Exception ex )
				{
					ex.printStackTrace();
				}

				e.printStackTrace();
			}
		}
	}


	@Override
	public void onSaveInstanceState( final Bundle outState )
	{
		// Copies the argument keys into the saved state, so a re-created fragment can find them in
		// onCreate even without arguments.
		if ( outState != null && mSavedInstanceState != null )
			outState.putAll( mSavedInstanceState );

		super.onSaveInstanceState( outState );
	}


	/**
	 * Builds an intent and dispatch it to an activity.
	 *
	 * @param intentClass
	 *            The class of the activity to run.
	 * @param action
	 *            The name of action to run.
	 * @param items
	 *            The list of items to pass (in order) to the getData() method.
	 */
	public void triggerAction( final Class<? extends DalmeriaActivity> intentClass,
								final String action, final Object... items )
	{
		getAppActivity().startActivity( getAppActivity()
								.actionIntent( intentClass, action, items ) );
	}
	
	
	/**
	 * Builds an intent and dispatch it to an activity, expecting it to return
	 * a result.
	 *
	 * @param intentClass
	 *            The class of the activity to run.
	 * @param action
	 *            The name of action to run.
	 * @param items
	 *            The list of items to pass (in order) to the getData() method.
	 */
	public void triggerActionForResult( final Class<? extends DalmeriaActivity> intentClass,
								final String action, final Object... items )
	{
		// The request code is always 2. The result is delivered to the activity's
		// onActivityResult, not to this fragment's.
		getAppActivity().startActivityForResult( getAppActivity()
								.actionIntent( intentClass, action, items ), 2 );
	}


	/**
	 * Return an OnClickListener which will trigger an action upon clicking.
	 * <p>
	 * The returned object can then for instance be applied to a button:
	 *
	 * <pre>
	 * {@code
	 * button.setOnClickListener( triggerActionOnClick( SomeClass, action, items ) );
	 * }
	 * </pre>
	 *
	 * @param activity
	 *            The class of the activity to run.
	 * @param action
	 *            The name of action to run.
	 * @param items
	 *            The list of items to pass (in order) to the getData() method.
	 * @return An OnClickListener ready to be applied to a component.
	 */
	public View.OnClickListener triggerActionOnClick(
											final Class<? extends DalmeriaActivity>	activity,
											final String action, final Object... items )
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick( final View v )
			{
				// The items are captured when the listener is built, so later clicks reuse the
				// same objects.
				getAppActivity().triggerAction( activity, action, items );
			}
		};
	}


	/**
	 * Pops the current fragment from backstack, if its manager exists ! Override this
	 * method as you please.
	 */
	public void finish()
	{
		// This pops whichever entry is on top of the back stack, which need not be this
		// fragment's.
		if ( getFragmentManager() != null )
			getFragmentManager().popBackStackImmediate();
	}


	/**
	 * Retrieve a view according to the given id.
	 *
	 * @param id
	 *            identifier for view to return.
	 * @return the view.
	 */
	protected View findViewById( final int id )
	{
		// Falls back to mView through getView(). A NullPointerException follows if neither view
		// exists.
		return getView().findViewById( id );
	}


	/**
	 * Return whether <code>onDestroy</code> has been called.
	 * 
	 * @return true if the fragment has been destroyed, false otherwise.
	 */
	public boolean isDestoyed()
	{
		return mDestroyed;
	}


	/**
	 * Arguments or saved state holding the data given to {@link #getData()}.
	 */
	private Bundle mSavedInstanceState;
}

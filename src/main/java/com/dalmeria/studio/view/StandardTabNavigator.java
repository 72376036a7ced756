/*
 * Binds the TextView children of a tab group to a LockingHorizontalScrollView as its linear
 * controls. The constructor finds the scroller in the activity and the group in the given layout,
 * or in the activity when layout is null. It collects only the TextView children, in order, and
 * passes them with itself as the controls manager. The onActive and onInactive hooks do nothing
 * here.
 */
package com.dalmeria.studio.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class StandardTabNavigator implements LockingHorizontalScrollView.LienarControlsManager {
	final private Activity 							mContext;
	final private ArrayList<View> 					mTabs;
	final private LockingHorizontalScrollView		mLockingHorizontalScrollView;
	
	public StandardTabNavigator(Activity context, View layout, int tabsId, int tabGroupId) {
		super();		
		
		mContext			= context;
		mLockingHorizontalScrollView = mContext.findViewById(tabsId);
		mTabs								= new ArrayList<View>();
		
		ViewGroup group		= layout != null ? layout.findViewById(tabGroupId) : 
							mContext.findViewById(tabGroupId);
		
		// Other child types are skipped, so tab positions count TextViews only.
		for (int i = 0; i < group.getChildCount(); i ++) {
			if (group.getChildAt(i) instanceof TextView) {
				mTabs.add(group.getChildAt(i));
			}
		}
		
		mLockingHorizontalScrollView.setLinearControls(
			mTabs.toArray(new View[mTabs.size()]), true, this
		);
	}
	
	/**
	 * The listener goes straight to the scroller, which reports the tab changes.
	 */
	public void setOTabChangeListener(LockingHorizontalScrollView.OnChangeListener listener){
		mLockingHorizontalScrollView.setOnChangeListener(listener);		
	}
	
	@Override
	public void onActive(View v, Integer position) {
	}

	@Override
	public void onInactive(View v, Integer position) {
	}
}

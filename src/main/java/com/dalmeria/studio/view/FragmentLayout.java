/*
 * A FrameLayout that hosts one fragment whose class name is the view's tag. After inflation it
 * registers with the DalmeriaActivity, and onReady creates the fragment, hands it any stored data
 * and asks the activity to inflate it into this view's id.
 */
package com.dalmeria.studio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.DalmeriaFragment;

public class FragmentLayout extends FrameLayout {

	public FragmentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FragmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FragmentLayout(Context context) {
		super(context);
	}

	DalmeriaFragment<?> mAttachedFragment;
	Object[] mData = null;

	@Override
	protected void onFinishInflate() {
		// Registers with the hosting activity, which must be an DalmeriaActivity.
		super.onFinishInflate();
		((DalmeriaActivity) getContext()).addFragmentLayout(this);
	}

	/**
	 * Creates the fragment only once, through the tag class's no-argument constructor. If
	 * reflection fails, the error is printed and a later call tries again.
	 */
	public void onReady() {
		if (mAttachedFragment == null) {
			try {
				mAttachedFragment = (DalmeriaFragment<?>) Class.forName(
						getTag().toString()).newInstance();

				if (mData != null)
					mAttachedFragment.setData(mData); // pass data to fragment

				((DalmeriaActivity) getContext()).inflateFragment(
						mAttachedFragment, getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public DalmeriaFragment<?> getFragment() {
		return mAttachedFragment;
	}

	/**
	 * Must be called before onReady for the data to reach the fragment.
	 */
	public void setData(Object... data) {
		this.mData = data;
	}
}

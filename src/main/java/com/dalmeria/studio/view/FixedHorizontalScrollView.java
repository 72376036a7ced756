package com.dalmeria.studio.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.dalmeria.studio.data.ImageRecord;

/**
 * A view which behave as horizontal swipe view.
 * 
 */

public class FixedHorizontalScrollView extends HorizontalScrollView {

	WideLinearLayout mWide = null; // view to measure the parent's actual width
	int mScreenWidth = 0; // screen width, used as the width of one page

	public FixedHorizontalScrollView(Context context) {
		super(context);
	}

	public FixedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Screen width is read once, on the first measure, and used as the page width. The first
		// child is expected to be a WideLinearLayout.
		if (mScreenWidth == 0) {
			mScreenWidth = ImageRecord.getScreenWidth(getContext());

			if (getChildCount() > 0) {
				if (mWide == null && getChildAt(0) != null
						&& getChildAt(0) instanceof WideLinearLayout) {
					mWide = (WideLinearLayout) getChildAt(0);
				}

				mWide.setScreenWidth(mScreenWidth);
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts touches, so child views keep receiving them.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pages change only through setPosition.
		return false; // Touch scrolling is disabled
	}

	/**
	 * Moves focus to the activity's content view so no field on the old page keeps soft-keyboard
	 * focus. The context must be an Activity.
	 */
	public void setPosition(int position) {
		/* Clear soft keyboard focus on external slide event */
		View currentFocus = ((Activity) getContext())
				.findViewById(android.R.id.content);

		currentFocus.setFocusable(true);
		currentFocus.setFocusableInTouchMode(true);
		currentFocus.requestFocus();
		setPosition(position, true);
	}

	/**
	 * Set the current position of scroll view
	 */
	public void setPosition(int position, boolean animate) {
		// Before the first measure the page width is 0, so the call does nothing.
		if (mScreenWidth <= 0)
			return;
		// Page 2 with a 1080 px width scrolls to x 2160.
		if (animate)
			this.smoothScrollTo(position * mScreenWidth, 0);
		else
			this.scrollTo(position * mScreenWidth, 0);
	}
	

	/**
	 * Appends new view
	 */
	public void appendView(View view) {
		if (mWide == null && getChildAt(0) != null) {
			mWide = (WideLinearLayout) getChildAt(0);
		}

		mWide.addView(view);
	}
	
	/**
	 * Inserts the view at index viewAt of the wide child.
	 */
	public void setViewAt(Integer viewAt, View view) {
		if (mWide == null && getChildAt(0) != null) {
			mWide = (WideLinearLayout) getChildAt(0);
		}
		mWide.addView(view, viewAt);
	}

	/**
	 * Returns the current view position
	 */
	public int getPosition() {
		// The division is integer, so a partial offset rounds down: 1620 / 1080 gives page 1. This
		// must only be called after measuring, since a width of 0 makes the division throw.
		return Math.round(computeHorizontalScrollOffset() / mScreenWidth);
	}
}

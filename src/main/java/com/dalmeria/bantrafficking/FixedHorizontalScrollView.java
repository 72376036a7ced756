/*
 * Provides a paged horizontal strip that ignores touch and moves only when code calls setPosition,
 * one page per measured view width. Its pages live in a WideLinearLayout first child, which is
 * cached in mWide and filled through appendView and setViewAt. The screen width is read on the
 * first measure and must be non-zero before setPosition will scroll.
 */
package com.dalmeria.bantrafficking;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.dalmeria.studio.data.ImageRecord;
import com.dalmeria.studio.view.WideLinearLayout;

public class FixedHorizontalScrollView extends HorizontalScrollView {


	public FixedHorizontalScrollView(Context context) {
		super(context);
	}

	public FixedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	WideLinearLayout mWide = null;
	
	/**
	 * This stays 0 until the first onMeasure, and while it is 0, setPosition does nothing.
	 */
	int mScreenWidth = 0;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(mScreenWidth == 0)
		{
			mScreenWidth = ImageRecord.getScreenWidth(getContext());
			
			// The first child is cached here only when it really is a WideLinearLayout.
			if(getChildCount() > 0 && mWide == null && getChildAt(0) != null && getChildAt(0) instanceof WideLinearLayout)
				mWide = ((WideLinearLayout)getChildAt(0));
				
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//Return false to kill the scrolling with the finger
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves touches to the child views, while the strip itself never
		// scrolls.
		return false;
	}
	
	public void setPosition(int position)
	{	
		// Makes the Activity's root content view focusable and gives it focus before scrolling.
		View view = ((Activity)getContext()).findViewById(android.R.id.content);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
				
		setPosition(position, true);
	}
	
	public void setPosition(int position, boolean scroll) {

		// The offset is position times the measured width, so page 2 at 1080 px scrolls to x 2160.
		if(mScreenWidth > 0)
			if(scroll)
				smoothScrollTo(position * getMeasuredWidth(), 0);
			else
				scrollTo(position * getMeasuredWidth(), 0);
	}
	
	public void appendView(View view) {
		// The first child must be a WideLinearLayout, because this cast is unchecked.
		if(mWide == null && getChildAt(0) != null)
			mWide = ((WideLinearLayout)getChildAt(0));
		
		mWide.addView(view);
	}
	
	public void setViewAt(Integer position, View view) {
		if(mWide == null && getChildAt(0) != null)
			mWide = ((WideLinearLayout)getChildAt(0));
		
		// Inserts the view at that child index, which shifts the later pages one width to the
		// right.
		mWide.addView(view, position);
	}
	
	public int getPosition() {
		
		// Rounds to the nearest page, so an offset of 1600 at 1080 px gives page 1 and 1070 gives
		// page 1 too. Before the first measure both are 0, which gives page 0.
		float position = computeHorizontalScrollOffset() * 1f / getMeasuredWidth();
		return Math.round(position);
	}
	
}

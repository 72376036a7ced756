/*
 * Horizontal scroller holding a side menu beside the main content, with a dimming overlay over the
 * content. Position 0 shows the menu and position 1 the content; init starts at 1. On each scroll
 * it fades the overlay by how far the menu is shown, hides it when the menu is fully closed, and
 * lets a tap on it close the menu when fully open. toggle and isOpened read the current scroll
 * through the visible rectangle, and disableSlide stops the wrapper from taking over touches.
 */
package com.dalmeria.studio.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SideMenuWrapper extends LockingHorizontalScrollView {
	View mOverlay;
	public Boolean mFling = true;
	
	public SideMenuWrapper(Context context) {
		super(context);
		init (context);
	}

	public SideMenuWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init (context);
	}
	
	public SideMenuWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init (context);
	}
	
	public void setOverlay(int overlayId) {
		mOverlay = findViewById(overlayId);
	}
	
    protected void init(Context context) {
    	super.init(context);
    	
    	setPosition(1, false);
    	setOnScrollChangedListener(new ScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				if (mOverlay != null) {
					// Alpha falls linearly from 160 at scroll 0 to 0 at one full first-child
					// width: with a 300 px width and l = 150, value is 80; integer math truncates.
					int value = 160 - (160 * l / wide.getChildAt(0).getMeasuredWidth());
					mOverlay.getBackground().setAlpha(value);
					mOverlay.setVisibility(value == 0 ? View.GONE : View.VISIBLE);
					// The listener is replaced on every scroll event and captures that event's l,
					// so a tap closes the menu only if the last scroll ended at 0.
					mOverlay.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							if (l == 0) setPosition(1, true);
						}
					});
				}
			}
    	});
    }
    
    public void disableMenu() {
    	if (wide == null) {
    		wide = (WideLinearLayout) getChildAt(0);
    	}
    	
    	wide.getChildAt(0).setVisibility(View.GONE);
    }

	public boolean isOpened() {
		Rect rect = new Rect();
		getLocalVisibleRect(rect);
		
		// Counts as open within 10 px of the left edge, so a nearly settled scroll already reads
		// as open.
		return rect.left < 10;
	}
	
	public boolean toggle(Boolean open) {
		// A null argument flips the current state.
		if (open == null) open = ! isOpened();
		
    	if (open && ! isOpened()) {
    		setPosition(0, true);
    		return true;
	    } else if (! open && isOpened()) {
	    	setPosition(1, true);
			return true;
	    }
    	
    	// False means the menu was already in the requested state and nothing moved.
    	return false;
    }
	
	public void disableSlide() {
		mFling = false;
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves every touch to the children, so the menu can no longer be dragged
		// open or shut.
		if (! mFling) return false;
		
    	return super.onInterceptTouchEvent(ev); 
    }
}

/*
 * Horizontal row whose children, from index mMode on, each get the parent's measured width before
 * normal measuring, so each is as wide as the parent. mMode comes from the view's tag, read once
 * at construction.
 */
package com.dalmeria.studio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class WideLinearLayout extends LinearLayout {
	private int mScreenWidth = 0;
	private int mMode = 0;
	
	private Object mTag = null;
	
	public WideLinearLayout(Context context) {
		super(context);
		
		// Only the tag present at construction is kept, so a later setTag does not change the
		// mode.
		mTag = this.getTag();
	}

	public WideLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mTag = this.getTag();
	}
	
	public void setScreenWidth(int width) {
		mScreenWidth = width;
	}
	
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		int count = this.getChildCount();
		
		if (mTag != null) {
			try {
				// A tag of 1 leaves child 0 at its own width; a non-numeric tag keeps the previous
				// mode, 0 by default.
				mMode = Integer.parseInt(mTag.toString());
			} catch (Exception e) {}
		}
		
		// A mode at or above the child count resizes no child.
		for (int i = mMode; i < count; i++) {
			this.getChildAt(i).getLayoutParams().width = ((View)this.getParent()).getMeasuredWidth();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

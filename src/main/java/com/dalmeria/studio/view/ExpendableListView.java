/*
 * A ListView that, while expanded (the default), measures itself tall enough for all its rows and
 * fixes that height in its layout params, so it does not scroll on its own. When collapsed it
 * measures normally.
 */
package com.dalmeria.studio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Expendable List View with expansion states
 */
public class ExpendableListView extends ListView {
	
	public ExpendableListView(Context context) {
		super(context);
	}

	public ExpendableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpendableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	boolean expanded = true;
	
	public boolean isExpanded() {
		return expanded;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Custom calculation if expanded.
		if (isExpanded()) {
			// A very large size that still fits the MeasureSpec size bits, used with AT_MOST so
			// that every row fits.
			int expandSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
	
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = getMeasuredHeight();
		} 
		// Original calculation if not expanded.
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	/**
	 * Takes effect on the next measure pass.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}

/*
 * Gives a scroll view a parallax header: setForScroll finds a header and an overlay in the hosting
 * Activity, and after layout it pads the scroll content by the header's measured height. It then
 * installs a scroll listener that lifts the header at a quarter of the scroll speed and fades the
 * overlay in, up to a stop point 1.7 header heights down. The view's own onScrollChanged forwards
 * each change to the one listener stored by setOnScrollChangeListener. The context must be an
 * Activity, and the header must sit in a RelativeLayout.
 */
package com.dalmeria.bantrafficking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class FancyScrollView extends ScrollView {

	public FancyScrollView(Context context) {
		super(context);
	}

	public FancyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FancyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@SuppressLint("NewApi")
	public void setForScroll(int id_to_blur, int id_to_overlay) {
		Activity activity = (Activity) this.getContext();
		
		final View overlay = activity.findViewById(id_to_overlay);
		
		final View header = activity.findViewById(id_to_blur);
		final RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) header.getLayoutParams();
		
		final FancyScrollView scrollview = this;
		
		ViewTreeObserver vto = getViewTreeObserver(); 
		// This listener is never removed, so each layout pass re-reads the height, re-pads the
		// content and replaces the scroll listener.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			
			@Override 
			public void onGlobalLayout() { 
				
				int height = header.getMeasuredHeight();
				// For a 200 px header, the stop point is 340 px of scroll.
				final float click_point = height * 1.7F;
				
				// Top padding equal to the header height starts the content just below the header.
				scrollview.getChildAt(0).setPadding(0, height, 0, 0);
				
				scrollview.setOnScrollChangeListener(new OnScrollChangeListener() {
					@Override
					public void onScrollChanged(int x, int y, int oldx, int oldy) {
						if (y < click_point) {
							// With a 200 px header at y = 100, the margin is -25 and the alpha is
							// 100/340, about 0.29.
							layout.topMargin = -y / 4;
							header.setLayoutParams(layout);
							
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								float alpha = y * 1.0F / click_point;
								overlay.setAlpha(alpha);
							}
						}
						else {
							// At or past the stop point, even when one fling jumps across it, the
							// header rests at its last offset under a full overlay.
							layout.topMargin = (int) (-click_point / 4);
							header.setLayoutParams(layout);
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								overlay.setAlpha(1.0f);
							}
						}
					}
				});
			}
		}); 
	}
	
	public interface OnScrollChangeListener {
	    public void onScrollChanged(int x, int y, int oldx, int oldy);
	}

	/**
	 * Holds at most one listener; while it is null, scroll changes are not forwarded.
	 */
	private OnScrollChangeListener onScrollChangeListener = null;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	    super.onScrollChanged(l, t, oldl, oldt);
	    if (onScrollChangeListener != null) {
	        onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
	    }
	}

	public void setOnScrollChangeListener(OnScrollChangeListener l) {
	    this.onScrollChangeListener = l;
	}
}

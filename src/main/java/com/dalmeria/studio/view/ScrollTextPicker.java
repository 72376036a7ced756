/*
 * Shows a three-row text wheel with an optional background-image overlay drawn above it, and
 * reports the chosen value after each drag. setResources hands parallel value and label arrays to
 * the inner view and builds the overlay from a resource id if one is given. It then rebuilds the
 * children so the wheel lies under the overlay. The inner view keeps a fractional position into
 * the arrays: dragging moves it one step per row height, releasing rounds it, and the listener
 * receives the value at that index. setResources must run before the wheel is drawn or touched,
 * since drawing reads the labels.
 */
package com.dalmeria.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ScrollTextPicker extends RelativeLayout {
    private final ScrollTextPickerInner mPicker;
	 
	private TextView 	mOverlay;
	/**
	 * Package-visible so the inner view can call it on release; while null, no one is notified.
	 */
	OnChangeListener 	mListener;
	
	public interface OnChangeListener {
		public void onChange(String newText);
	} 
	
    public ScrollTextPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPicker 		= new ScrollTextPickerInner(context);
    }	

	public ScrollTextPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPicker 		= new ScrollTextPickerInner(context);
	}

	public ScrollTextPicker(Context context) {
		super(context);
		mPicker 		= new ScrollTextPickerInner(context);
	}
	
	public String getSelectedOption() {
		return mPicker.getSelectedOption();
	}
	
	/**
	 * values and names are indexed together: label i is shown and value i is returned. overlay is
	 * a drawable resource id, or null for no overlay.
	 */
	public ScrollTextPicker setResources(String[] values, String[] names, Integer overlay) {
		mPicker.setOptions(values, names);

		if (overlay != null) {
			mOverlay = new TextView(getContext());
			mOverlay.setBackgroundResource(overlay);
		} else {
			mOverlay = null;
		}
		
		buildLayout();
		return this;
	}
	
	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}
	
	private void buildLayout() {
        // Clearing first lets setResources be called again without stacking old views; the overlay
        // is added last so it draws over the wheel.
        removeAllViews();
		addView(mPicker);
		
		if (mOverlay != null) {
	        addView(mOverlay);
	        
	        mOverlay.setLayoutParams(new RelativeLayout.LayoutParams(
	        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
	        ));
        }
	}
	
	private class ScrollTextPickerInner extends View {	 
		private final Paint mTextPaint = new Paint();
		/**
		 * Y of the touch-down in pixels, truncated to an int.
		 */
		private int 		mFlingStart;
	    private String[] 	mValues;
	    private String[] 	mLabels;
	    private float 		optionHeight,	centerX;
	    private final float mTextSize = 13;	 
	    private final float[] yPositions;
	    /**
	     * Fractional index into the labels, kept within 0 to labels.length-1 while dragging and
	     * whole after release.
	     */
	    private float position 		= 0;
	    private float mOriginalPosition	= 0;
	 
	    public ScrollTextPickerInner(Context context) {
	        super(context);
	        yPositions = new float[3];
	        init(context);
	    }
	    
	    public void setOptions(String[] values, String[] names) {
	    	mValues = values;
	    	mLabels	= names;
	    	// The wheel starts again at the first of the new options.
	    	position = 0;
	    }
	    
	    public String getSelectedOption() {
	    	// Rounds half up: position 1.5 selects index 2, and 1.49 selects index 1.
	    	return mValues[(int) Math.floor(position + 0.5)];
	    }
	 
	    private void init(Context context) {
	        mTextPaint.setColor(Color.parseColor("#262626"));
	        mTextPaint.setAntiAlias(true);
	        mTextPaint.setTextAlign(Paint.Align.CENTER);
	        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

	        mTextPaint.setTextSize(mTextSize * context.getResources().getDisplayMetrics().density);
			setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
	        ));
	    }
	 
	    @Override
	    protected void onDraw(Canvas canvas) {
	        int index = (int) Math.floor(position + 0.5F);
	        // Pixel offset of the wheel from the nearest whole row: with 60 px rows and position
	        // 2.3, index is 2 and all rows are drawn 18 px higher.
	        int position2 = (int) (optionHeight * (position - (int) Math.floor(position + 0.5F)));
	 
	        // Empty strings fill the rows before the first and after the last label, so the ends
	        // of the list show blank rows.
	        String[] values = new String[] {
	        	(index > 0) 				? mLabels[index-1] : "", 
	        	mLabels[index], 
	        	(index < mLabels.length-1) 	? mLabels[index+1] : ""
	        };
	        
	        // Integer division: a 100 px tall view gives rows of 33 px.
	        optionHeight = getHeight() / 3;
	        centerX = getWidth() / 2;
	        
	        // The middle baseline sits mTextSize - 2 below the vertical centre, using the unscaled
	        // 13 rather than the density-scaled paint size.
	        yPositions[1] 	= getHeight() / 2 + mTextSize - 2; 
	        yPositions[0]	= yPositions[1] - optionHeight;
	        yPositions[2] 	= yPositions[1] + optionHeight;
	 
	        canvas.drawText(values[0], centerX, yPositions[0] - position2, mTextPaint);
	        canvas.drawText(values[1], centerX, yPositions[1] - position2, mTextPaint);
	        canvas.drawText(values[2], centerX, yPositions[2] - position2, mTextPaint);
	    }
	 
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    }
	 
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		            // Each move is measured from the touch-down point and the position held then,
		            // so it sets an absolute position rather than adding increments.
		            mOriginalPosition = position;
		            mFlingStart = (int)event.getY();
		            break;
		 
		        case MotionEvent.ACTION_MOVE:
		        	// Moving up lowers y and raises position: a 120 px drag up with 60 px rows
		        	// goes from 0 to 2, then is clamped to the last index.
		        	position = mOriginalPosition - (event.getY() - mFlingStart) / optionHeight;
		        	
		        	if (position < 0) {
		        		position = 0;
		        	} else if (position > mLabels.length - 1) {
		        		position = mLabels.length - 1;
		        	}
		            break;
		            
		        case MotionEvent.ACTION_CANCEL:
		        case MotionEvent.ACTION_UP:		    
		            // Snaps to the nearest row; a cancelled gesture is settled and reported the
		            // same way as a release.
		            position = Math.round(position);
		            if (mListener != null) mListener.onChange(getSelectedOption());
		            break;
	        }
	        
	        invalidate();
	        // Returning true keeps the move and up events of the gesture coming to this view.
	        return true;
	    }
	}
}

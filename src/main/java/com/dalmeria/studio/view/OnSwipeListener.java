/*
 * Turns raw touch events on a view into four directional swipe callbacks. onTouch hands every
 * event to a GestureDetector whose inner listener claims each touch-down, so the detector keeps
 * following the gesture and reports the fling at its end. On a fling the horizontal and vertical
 * travel between the first and last event are compared, and the larger axis decides the direction.
 * The callback fires only if both the distance and the speed on that axis pass the instance
 * thresholds. Subclasses override the callbacks, and their return value becomes the fling result.
 */
package com.dalmeria.studio.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeListener implements View.OnTouchListener {
	  private static final int DEFAULT_SWIPE_THRESHOLD 			= 40;
	  private static final int DEFAULT_SWIPE_VELOCITY_THRESHOLD 	= 40;
	  
	  private final GestureDetector gestureDetector = new GestureDetector(new GestureListener());
	  /**
	   * Minimum travel along the winning axis, in the pixel units of MotionEvent coordinates; the
	   * test is strict, so a move of exactly this size is ignored.
	   */
	  private final int mSwipeTheshold;
	  private final int mSwipeVelocity;
	  
	  public OnSwipeListener() {
		  mSwipeTheshold 	= DEFAULT_SWIPE_THRESHOLD;
		  mSwipeVelocity	= DEFAULT_SWIPE_VELOCITY_THRESHOLD;
	  }
	  
	  public OnSwipeListener (int swipeTheshold, int swipeVelocity) {
		  mSwipeTheshold 	= swipeTheshold;
		  mSwipeVelocity 	= swipeVelocity; 
	  }

	  /* OnTouchListener. */
	  public boolean onTouch(View v, MotionEvent event) {
	    return gestureDetector.onTouchEvent(event);
	  }

	  /* Custom interface. */
	  public boolean onSwipeRight() {
	    return false;
	  }

	  public boolean onSwipeLeft() {
	    return false;
	  }

	  public boolean onSwipeTop() {
	    return false;
	  }

	  public boolean onSwipeBottom() {
	    return false;
	  }

	  /* Gesture detector. */
	  private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

	    /**
	     * Returning true on down is what lets the detector go on to deliver onFling for the
	     * gesture.
	     */
	    public boolean onDown(MotionEvent e) {
	      return true;
	    }

	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	      boolean result = false;
	      try {
	        float diffY = e2.getY() - e1.getY();
	        float diffX = e2.getX() - e1.getX();
	        // Ties go to the vertical branch: a perfect diagonal of 50 by 50 is tested as a
	        // vertical swipe.
	        if (Math.abs(diffX) > Math.abs(diffY)) {
	          if (Math.abs(diffX) > mSwipeTheshold && Math.abs(velocityX) > mSwipeVelocity) {
	            if (diffX > 0) {
	              result = onSwipeRight();
	            } else {
	              result = onSwipeLeft();
	            }
	          }
	        } else {
	          if (Math.abs(diffY) > mSwipeTheshold && Math.abs(velocityY) > mSwipeVelocity) {
	            if (diffY > 0) {
	              result = onSwipeBottom();
	            } else {
	              result = onSwipeTop();
	            }
	          }
	        }
	      } catch (Exception exception) {
	        exception.printStackTrace();
	      }
	      return result;
	    }

	  }
}

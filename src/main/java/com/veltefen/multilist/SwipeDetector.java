package com.veltefen.multilist;

import android.view.MotionEvent;
import android.view.View;

/*Detects horizontal swipes on a view.*/

public class SwipeDetector implements View.OnTouchListener {

    public static enum Action {
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to bottom
        BT, // Bottom to top
        None // when no action was detected
    }

    /**
     * Measured in pixels, as returned by MotionEvent.getX.
     */
    private static final int MIN_DISTANCE = 40;
    private float downX, upX; //Gesture Detector
    private Action mSwipeDetected = Action.None;
    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }

    public Action getAction() {
        return mSwipeDetected;
    }

public boolean onTouch(View v, MotionEvent event) {
	
	
	switch(event.getAction()){
    	case MotionEvent.ACTION_DOWN: {
    		downX = event.getX();
    		mSwipeDetected = Action.None;
    		return false;
    	}
    	case MotionEvent.ACTION_UP: {
    		upX = event.getX();
    		// A positive value means the finger moved left. Down at 200 and up at 120 gives 80,
    		// which is past 40, so the action is RL. TB and BT are never set.
    		float deltaX = downX - upX;
    		if (Math.abs(deltaX) > MIN_DISTANCE)
            {            			
                // left or right
                if (deltaX < 0)
                {
                	mSwipeDetected = Action.LR;
                    
                }
                
                if (deltaX > 0)
                { 
                	mSwipeDetected = Action.RL;
                }
            }
    	}
	}
    // Always false, so the view still gets the touch for its own handling.
    return false;
	}
}

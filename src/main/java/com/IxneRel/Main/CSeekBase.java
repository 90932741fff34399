/*
 * Turns touch gestures on a registered view into calls on this class. ViewSetOnTouchListener
 * attaches a GestureDetector to the view, driven by the inner listener, whose v field holds that
 * view. A touch down gives a short vibration, and a long press calls OnLongPress(v). A horizontal
 * fling steps the display by calling the abstract DispNext with +1 or -1. Subclasses supply
 * DispNext and may override OnLongPress.
 */
package com.IxneRel.Main;

import android.content.Context;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.RaldaTo.TimeUtils;

import java.util.Date;

public abstract class CSeekBase {


	enum LongPressAction {
		PlayNewstData,
		OpenReportActivity,
	};
	public int Idx;
	
    public CSeekBase(){
    	Idx = 0;
    }

    /**
     * f is a millisecond timestamp wrapped in a Date and printed as four-digit year, month, day,
     * then 24-hour time with seconds.
     */
    public static String FormatTimeStamp(long f){
    	String format="yyyy-MM-dd HH:mm:ss";
    	
    	Date d = new Date(f);    	
    			
		return TimeUtils.format(format, d);
    }
    
    /**
     * Does nothing by default; it receives the view that was registered in ViewSetOnTouchListener.
     */
    public void OnLongPress(View v){
    	
    }
    /**
     * Updated on every touch event on any view registered through this instance.
     */
    View LastOnTouchView = null;
    
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {  
    	  
    	/**
    	 * Returning true is what lets GestureDetector keep tracking the gesture, so fling and long
    	 * press can still be reported. This reads v, so v must be set before the first touch.
    	 */
    	public final boolean onDown(MotionEvent paramMotionEvent) {
    		Vibrator vibrator =  (Vibrator)v.getContext().getSystemService(Context.VIBRATOR_SERVICE );  
    		vibrator.vibrate(25);  
    		
		    return true;  
		}
    	
    	public View v;
    	
    	public final boolean onDoubleTapEvent(MotionEvent paramMotionEvent){
    		return false;
    	}
    	
    	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
    		return false;
    	}    	
    	
    	public final void onShowPress(MotionEvent paramMotionEvent){
    		
    	}
    	public final void onLongPress(MotionEvent e){
			OnLongPress(v);

    	}
    	@Override  
  	  	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
  	      float velocityY) {
  	    	
  	   	    // The detector can pass a null start event, and no step is taken then.
  	   	    if (e1 == null ||e2 == null)
  	    		return false;
  	  	    
  	    	// The threshold is 20 pixels. For example, a start at x=300 and an end at x=250 is a
  	    	// right-to-left fling with a difference of 50, so the display steps +1. Any nonzero
  	    	// horizontal velocity is enough.
  	    	if (e1.getX()-e2.getX() > 20 && Math.abs(velocityX) >0) {
  	    		
  	    		DispChartMsg(+1);
  	    		
  	    	}else if (e2.getX()-e1.getX() > 20 && Math.abs(velocityX) >0){

  	    		DispChartMsg(-1);
  	    		
  	    	}    	    
  	    	// The fling is reported as handled even when neither branch fired.
  	    	return true;  
  	    
  	    }      
    	  
    	public final boolean onSingleTapUp(MotionEvent paramMotionEvent){  
    		return false;
    	}
    	}  
    void DispChartMsg(int Offset) {
		DispNext(Offset);	
	}
    
	public abstract void DispNext(int Offset);
	/**
	 * Each call builds a new listener and detector, and setOnTouchListener replaces any earlier
	 * touch listener on this view.
	 */
	public void ViewSetOnTouchListener(View Chart) {
		final MyGestureListener myGestureListener = new MyGestureListener();
		
		myGestureListener.v = Chart;

		
	   final  GestureDetector mGestureDetector = new GestureDetector( Chart.getContext(), myGestureListener );
		
	   ((View)Chart).setOnTouchListener( new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				LastOnTouchView=arg0;
				// Handing back the detector's result makes the touch count as consumed whenever
				// onDown returned true.
				return mGestureDetector.onTouchEvent( arg1 );
			}} );
	}
}

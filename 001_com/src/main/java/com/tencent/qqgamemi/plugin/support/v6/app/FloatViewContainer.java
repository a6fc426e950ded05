/*
 * Hosts one wrapped content view in a frame layout and lets a registered listener see key and
 * touch events before normal view dispatch. A touch that starts outside the wrapped child,
 * allowing a 5 pixel margin, is reported to the listener as a touch outside. The rest of that
 * gesture is then swallowed. Each setContentView overload first removes every existing child.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 
 * 类说明: 在这个类中处理子view触摸事件 实现触摸事件内部消化
 */
class FloatViewContainer extends FrameLayout {
	/**
	 * Set when the current gesture began outside the child; while it is set, later move, up and
	 * cancel events of that gesture are consumed here and never reach the child.
	 */
	private boolean isOutSide = false;
	private  FloatContainerListener mListener;
	
	public FloatViewContainer(Context context) {
		super(context);
	}
	
	public void setFloatContainerListener(FloatContainerListener l){
		mListener = l;
	}
	
	public interface FloatContainerListener {
		public boolean dispatchKeyEvent(KeyEvent event);
		public boolean dispatchTouchEvent(MotionEvent ev);
		public void onTouchOutside();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // The listener gets first refusal; normal dispatch runs only when it returns false or no
	    // listener is set.
	    if (mListener != null && mListener.dispatchKeyEvent(event)){
	        return true;
	    }
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Left and top are tested against the container origin minus 5, right and bottom against the
	 * child's position plus its size plus 5. Example: a child at x 0 with width 100 treats x 105
	 * as inside and x 106 as outside. With no child this is always false.
	 */
	private boolean isOutOfBounds(int x, int y) {
		View v = getWrappedChild();
		return v != null && (x < -5 || y < -5 
				|| x > (v.getX() + v.getWidth() + 5)
				|| y > (v.getY() + v.getHeight() + 5));
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Outside-touch tracking runs only while a listener is set; without one, every event goes
		// straight to the normal dispatch.
		if (mListener != null){
			final int action = ev.getAction();
			switch (action){
			case MotionEvent.ACTION_DOWN:
				final int x = (int) ev.getX();
				final int y = (int) ev.getY();
				if(isOutOfBounds(x, y)){
					isOutSide = true;
					mListener.onTouchOutside();
					Log.i("FloatViewContainer", "ACTION_DOWN=====");
					return true;
				}else{
					isOutSide = false;
				}			
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(isOutSide){
					Log.i("FloatViewContainer", "ACTION_UP=====");
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(isOutSide){
					Log.i("FloatViewContainer", "ACTION_MOVE=====");
					return true;
				}
				break;
			}
		
		}
		if (mListener != null && mListener.dispatchTouchEvent(ev)){	    
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		postInvalidate();
	}
	
	 @Override
	  public Resources getResources() {
	    // Each call resets these resources to a default Configuration with the current display
	    // metrics before returning them.
	    Resources res = super.getResources();
	    Configuration config = new Configuration();
	    config.setToDefaults();
	    if(res != null){
	    	res.updateConfiguration(config, res.getDisplayMetrics());
	    }
	    return (res != null) ? res : super.getResources();
	  }
	 
	  public void setContentView(int layoutId) {
		  removeAllViews();
		  LayoutInflater.from(this.getContext()).inflate(layoutId, this);
	  } 
	  
	  public void setContentView(View contentView) {
		  ViewGroup.LayoutParams params = contentView.getLayoutParams();
		  if(params == null){
			  // -1 is MATCH_PARENT, so a view without layout params fills the container.
			  params = new FrameLayout.LayoutParams(-1,-1);
		  }
		  this.setContentView(contentView, params);
	  }

	  public void setContentView(View contentView, ViewGroup.LayoutParams params) {
		  removeAllViews();
		  this.addView(contentView, params);
	  }  
	  
	  public View getWrappedChild(){
		  // Only the first child counts, and isOutOfBounds measures against it.
		  return (getChildCount() > 0) ? getChildAt(0) : null;
	  }
}

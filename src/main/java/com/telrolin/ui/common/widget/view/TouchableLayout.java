/*
 * Arbitrates between taps and swipes for its children. The layout watches the gesture from
 * onInterceptTouchEvent and takes it over once the finger moves past the touch slop. From then on
 * onTouchEvent feeds the gesture detector, which reports single taps and flings classified into
 * four directions. Touches over views registered with addInterceptView skip this logic. While
 * closeTouchable is set, the plain RelativeLayout behaviour applies.
 */
package com.telrolin.ui.common.widget.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.telrolin.htsg.common.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 解决点击与轻扫冲突的布局
 */
public class TouchableLayout extends RelativeLayout{
	public static final String TAG = "TouchableLayout";
	/**
	 * Views whose on-screen bounds exempt a touch from interception; duplicates are allowed and
	 * harmless.
	 */
	private List<View> interceptViews = new ArrayList<View>();
	/**
	 * Copy of the latest ACTION_DOWN, used by onFling as the start event when the detector passes
	 * none; the previous copy is recycled before it is replaced.
	 */
	private MotionEvent downEvent;
	private GestureDetectorCompat mDetector;
	/**
	 * Set once movement passes the touch slop and kept until ACTION_UP or ACTION_CANCEL, so later
	 * moves keep being intercepted.
	 */
	private boolean mIsHandleEvent = false;
	private boolean mCloseTouchable = false;
	private boolean mEnableSingleTapUp = true;
	private Point downPoint = new Point();
	private ViewConfiguration viewConfig = ViewConfiguration.get(getContext());
	private View.OnClickListener mSingleTapUpListener;
	private OnFlingDirectListener mOnFlingDirectListener;
	
	public TouchableLayout(Context context) {
		super(context);
		init();
	}
	
	public TouchableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TouchableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public boolean isCloseTouchable() {
		return mCloseTouchable;
	}
	
	public void closeTouchable(boolean close){
		mCloseTouchable = close;
	}
	
	public void addInterceptView(View v){
		interceptViews.add(v);
	}
	
	/**
	 * A null listener also stops ACTION_UP from being forwarded to the detector during
	 * interception.
	 */
	public void setSingleTapUpListener(View.OnClickListener listener){
		if(listener != null){
			mEnableSingleTapUp = true;
		} else {
			mEnableSingleTapUp = false;
		}
		mSingleTapUpListener = listener;
	}

	private void init() {
		mDetector = new GestureDetectorCompat(this.getContext(), mGestureListener);
	}
	
	/**
	 * Builds each view's screen rectangle from getLocationOnScreen plus its measured size and
	 * tests the raw touch point against it, stopping at the first hit; an empty list gives false.
	 */
	private boolean needIntercept(MotionEvent ev){
		boolean ret = false;
		RectF rect = new RectF();
		int[] location = new int[2];
		for(int i = 0;i < interceptViews.size(); i++){
			View v = interceptViews.get(i);
			v.getLocationOnScreen(location);
			rect.left = location[0];
			rect.top = location[1];
			rect.right = rect.left + v.getMeasuredWidth();
			rect.bottom = rect.top + v.getMeasuredHeight();
			if(rect.contains(ev.getRawX(), ev.getRawY())){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if(mCloseTouchable){
			ret = super.onInterceptTouchEvent(ev);
		} else if(!needIntercept(ev)){
			final int action = MotionEventCompat.getActionMasked(ev);
			switch (action) {
			// Returns false so children still receive the down, while the detector is fed the down
			// so it knows where a later tap or fling starts.
			case MotionEvent.ACTION_DOWN:
				mIsHandleEvent = false;
				downPoint.set((int)ev.getRawX(),  (int)ev.getRawY());
				if(downEvent != null){
					downEvent.recycle();
				}
				downEvent = MotionEvent.obtain(ev);
				mDetector.onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE: {
				if(mIsHandleEvent){
					ret = true;
					break;
				}
				// Example: with a down at (100,100) and a slop of 8, a move to (103,104) gives 5
				// and is left to children, while (106,108) gives 10 and is intercepted.
				double moveHypot = Math.hypot(downPoint.x - ev.getRawX(),downPoint.y  - ev.getRawY());
				if(moveHypot >= viewConfig.getScaledTouchSlop()){
					mIsHandleEvent = true;
					ret = true;
				}
				break;
			}
			
			case MotionEvent.ACTION_CANCEL:
				mIsHandleEvent = false;
				break;
			// Feeding the up lets the detector recognise a single tap that began with the down fed
			// above.
			case MotionEvent.ACTION_UP:
				mIsHandleEvent = false;
				if(mEnableSingleTapUp  ){
					mDetector.onTouchEvent(ev);
				}
				break;
			}
		}
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always true while enabled, so the layout keeps receiving the rest of a gesture it
		// intercepted and the detector can detect a fling.
		boolean ret = true;
		if(mCloseTouchable){
			ret =super.onTouchEvent(event);
		} else {
			mDetector.onTouchEvent(event);
		}
		return ret;
	}
	
	public void setOnFlingDirectListener(OnFlingDirectListener listener) {
		mOnFlingDirectListener = listener;
	}
	
	private GestureDetector.OnGestureListener mGestureListener 
		= new GestureDetector.SimpleOnGestureListener(){

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if(mSingleTapUpListener != null){
				mSingleTapUpListener.onClick(TouchableLayout.this);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean ret = false;
			if(e1 == null && downEvent == null ){
				ret = false;
			} else {
				// fall back to the recorded down event when no start event is passed
				if(e1 == null && downEvent != null){
					// The recorded down is used only if it precedes e2; otherwise no fling is
					// reported.
					if(e2.getEventTime() - downEvent.getEventTime() > 0){
						e1  = downEvent;
					} else {
						return false;
					}
				}
				
				Point star = new Point((int)e1.getRawX(), (int)e1.getRawY());
				Point stop = new Point((int)e2.getRawX(), (int)e2.getRawY());
				// Direction by angle: below 60 or above 300 is up, strictly between 120 and 240 is
				// down, 240 to 300 inclusive is left, and 60 to 120 inclusive is right, so 90
				// reports onFlingRight.
				double angle = LocationUtil.getScreenAngle(star, stop);
				if(angle < 60 || angle > 300){
					if(mOnFlingDirectListener != null){
						mOnFlingDirectListener.onFlingUp(TouchableLayout.this);
					}
					ret = true;
				}else if(angle > 120 && angle < 240){
					if(mOnFlingDirectListener != null){
						mOnFlingDirectListener.onFlingDown(TouchableLayout.this);
					}
					ret = true;
				} else if(angle >= 240 && angle <= 300){
					if(mOnFlingDirectListener != null){
						mOnFlingDirectListener.onFlingLeft(TouchableLayout.this);
					}
					ret = true;
				} else if( angle >=  60 && angle <= 120){
					if(mOnFlingDirectListener != null){
						mOnFlingDirectListener.onFlingRight(TouchableLayout.this);
					}
					ret = true;
				} 
			}
			return ret;
		}

	};
	
	/**
	 * Each callback receives this layout as its argument.
	 */
	public interface OnFlingDirectListener {
		public void onFlingUp(View v);
		public void onFlingDown(View v);
		public void onFlingLeft(View v);
		public void onFlingRight(View v);
	}
	
}

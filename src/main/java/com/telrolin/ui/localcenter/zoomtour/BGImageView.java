/*
 * An image view that stretches its picture to fill its bounds and centers itself in a
 * RelativeLayout parent. It acts as a drag source that always allows dragging and ignores both the
 * drag controller and the drop result. On each touch it records the raw screen position of the
 * first press and of the latest move, and flags when the gesture ends. It then hands the event on
 * to normal dispatch, and other code reads these fields through the getters.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrolin.ui.common.widget.dragview.DragController;
import com.telrolin.ui.common.widget.dragview.DragSource;

/*
 * bg image view in part_layout
 */
public class BGImageView extends ImageView implements DragSource {

	/**
	 * Raw screen coordinates of the ACTION_DOWN point; null until the first press arrives.
	 */
	private Float touchX;
	private Float touchY;
	/**
	 * Raw screen coordinates of the latest move, reset to the press point on each ACTION_DOWN so a
	 * tap with no movement reads the same as the press.
	 */
	private Float currentX;
	private Float currentY;
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Becomes true once an ACTION_UP or ACTION_CANCEL arrives, and false again on the next press.
	 */
	private Boolean isOutOfTouch = false;

	public BGImageView(Context context) {
		super(context);
		this.setScaleType(ScaleType.FIT_XY);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(params);
	}

	@Override
	public void setDragController(DragController dragger) {

	}

	@Override
	public void onDropCompleted(View target, boolean success) {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// ACTION_UP falls through into ACTION_CANCEL, so both end with the flag set; actions not
		// listed, such as the pointer events of a second finger, reach default and change nothing.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isOutOfTouch = false;
			touchX = ev.getRawX();
			touchY = ev.getRawY();
			currentX = touchX;
			currentY = touchY;
			break;
		case MotionEvent.ACTION_UP:
			isOutOfTouch = true;
		case MotionEvent.ACTION_CANCEL:
			isOutOfTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = ev.getRawX();
			currentY = ev.getRawY();
			break;
		default:
			break;
		}
		// The fields are updated before the event is dispatched, so touch listeners and
		// onTouchEvent already see this event's position.
		return super.dispatchTouchEvent(ev);
	}

	public Float getTouchX() {
		return touchX;
	}

	public void setTouchX(Float touchX) {
		this.touchX = touchX;
	}

	public Float getTouchY() {
		return touchY;
	}

	public void setTouchY(Float touchY) {
		this.touchY = touchY;
	}

	public Boolean getIsOutOfTouch() {
		return isOutOfTouch;
	}

	public void setIsOutOfTouch(Boolean isOutOfTouch) {
		this.isOutOfTouch = isOutOfTouch;
	}

	public Float getCurrentX() {
		return currentX;
	}

	public void setCurrentX(Float currentX) {
		this.currentX = currentX;
	}

	public Float getCurrentY() {
		return currentY;
	}

	public void setCurrentY(Float currentY) {
		this.currentY = currentY;
	}

	@Override
	public boolean allowDrag() {
		return true;
	}

}

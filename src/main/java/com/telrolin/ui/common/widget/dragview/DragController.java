package com.telrolin.ui.common.widget.dragview;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Runs a drag in screen coordinates: a floating DragView follows the finger, the drop targets
 * under it are told of enter/over/exit, and on release the last one gets the drop. The host view
 * passes its touch and key events here first. Subclasses build the floating view.
 */
public abstract class DragController {

	public static final int DRAG_ACTION_MOVE = 0;
	public static final int DRAG_ACTION_COPY = 1;

	private Context mContext;
	private WindowManager mWindowManager;
	private DragListener mListener;
	private ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();

	private boolean mDragging;
	private DragSource mDragSource;
	private Object mDragInfo;
	private DragView mDragView;
	private DropTarget mLastDropTarget;
	/** raw point of the last ACTION_DOWN and of the last move */
	private int mMotionDownX, mMotionDownY, mLastX, mLastY;
	/** the last point in the coordinates of the target being called */
	private int mTargetX, mTargetY;
	/** touch point inside the drag view, and the thumb's inset in it */
	private int mTouchOffsetX, mTouchOffsetY, mThumbOffsetX, mThumbOffsetY;
	private final int[] mCoordinates = new int[2];

	public DragController(Context context) {
		mContext = context;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	protected abstract DragView processDragView(DragView dragView, String filePath);

	protected abstract DragView processDragView(DragView dragView, Integer resId);

	/**
	 * Starts a drag of the thumb shown by src; the drag view's top-left is offX/offY above-left of
	 * src's.
	 */
	public void startDrag(View src, String path, DragSource source, Object dragInfo, int dragAction, int offX,
			int offY) {
		src.getLocationOnScreen(mCoordinates);
		startDrag(mCoordinates[0], mCoordinates[1], path, source, dragInfo, dragAction, offX, offY);
	}

	/**
	 * As above for a thumb whose top-left is at (srcLeftX, srcTopY) on the screen.
	 */
	public void startDrag(int srcLeftX, int srcTopY, String path, DragSource source, Object dragInfo,
			int dragAction, int offX, int offY) {
		mDragSource = source;
		mDragInfo = dragInfo;
		mThumbOffsetX = offX;
		mThumbOffsetY = offY;
		mTouchOffsetX = mMotionDownX - (srcLeftX - offX);
		mTouchOffsetY = mMotionDownY - (srcTopY - offY);
		mLastX = mMotionDownX;
		mLastY = mMotionDownY;
		mLastDropTarget = null;
		mDragging = true;
		if (mListener != null) {
			mListener.onDragStart(source, dragInfo, dragAction);
		}
		mDragView = processDragView(mDragView, path);
		mDragView.registerPosition(mTouchOffsetX, mTouchOffsetY);
		mDragView.show(((View) source).getWindowToken(), mMotionDownX, mMotionDownY);
	}

	/** Moves the drag view so the touch point is at the raw point (x, y). */
	public void moveDragView(int x, int y) {
		if (!mDragging) {
			return;
		}
		mLastX = x;
		mLastY = y;
		mDragView.move(x, y);
		DropTarget target = findDropTarget(x, y);
		if (target != mLastDropTarget && mLastDropTarget != null) {
			exit(mLastDropTarget);
		}
		if (target != null) {
			toTarget(target);
			if (target == mLastDropTarget) {
				target.onDragOver(mDragSource, mTargetX, mTargetY, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
			} else {
				target.onDragEnter(mDragSource, mTargetX, mTargetY, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
			}
		}
		mLastDropTarget = target;
	}

	/**
	 * The release: the last target under the thumb gets the drop if it accepts it, then the drag
	 * ends.
	 */
	protected void handleActionUp() {
		DropTarget target = mLastDropTarget;
		if (target != null) {
			exit(target);
			boolean accepted = target.acceptDrop(mDragSource, mTargetX, mTargetY, mTouchOffsetX, mTouchOffsetY,
					mDragView, mDragInfo);
			if (accepted) {
				target.onDrop(mDragSource, mTargetX, mTargetY, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
			}
			mDragSource.onDropCompleted((View) target, accepted);
		}
		endDrag();
	}

	public void cancelDrag() {
		if (mDragging && mLastDropTarget != null) {
			exit(mLastDropTarget);
		}
		endDrag();
	}

	private void endDrag() {
		if (!mDragging) {
			return;
		}
		mDragging = false;
		if (mDragView != null) {
			mDragView.remove();
			mDragView = null;
		}
		if (mListener != null) {
			mListener.onDragEnd();
		}
	}

	private void exit(DropTarget target) {
		toTarget(target);
		target.onDragExit(mDragSource, mTargetX, mTargetY, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
	}

	/** The last touch point in the target's own coordinates, into mTargetX/Y. */
	private void toTarget(DropTarget target) {
		((View) target).getLocationOnScreen(mCoordinates);
		mTargetX = mLastX - mCoordinates[0];
		mTargetY = mLastY - mCoordinates[1];
	}

	/**
	 * The last added target, not gone, whose area meets the detect box at the dragged thumb.
	 */
	private DropTarget findDropTarget(int x, int y) {
		int left = x - mTouchOffsetX + mThumbOffsetX;
		int top = y - mTouchOffsetY + mThumbOffsetY;
		Rect box = new Rect(left, top, left + getDetectWidth(), top + getDetectHeight());
		for (int i = mDropTargets.size() - 1; i >= 0; i--) {
			View v = (View) mDropTargets.get(i);
			if (v.getVisibility() == View.GONE) {
				continue;
			}
			v.getLocationOnScreen(mCoordinates);
			if (Rect.intersects(box, new Rect(mCoordinates[0], mCoordinates[1], mCoordinates[0] + v.getWidth(),
					mCoordinates[1] + v.getHeight()))) {
				return mDropTargets.get(i);
			}
		}
		return null;
	}

	/** Size of the box, at the dragged thumb, that finds the drop target; 1 is a point. */
	public int getDetectWidth() {
		return 1;
	}

	public int getDetectHeight() {
		return 1;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return mDragging;
	}

	public boolean dispatchUnhandledMove(View focused, int direction) {
		return false;
	}

	/** Takes over the touch stream while a drag runs. */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mMotionDownX = (int) ev.getRawX();
			mMotionDownY = (int) ev.getRawY();
		}
		return onTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveDragView((int) ev.getRawX(), (int) ev.getRawY());
			break;
		case MotionEvent.ACTION_UP:
			moveDragView((int) ev.getRawX(), (int) ev.getRawY());
			handleActionUp();
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelDrag();
			break;
		}
		return true;
	}

	public void addDropTarget(DropTarget target) {
		mDropTargets.add(target);
	}

	public void removeAllDropTargets() {
		mDropTargets.clear();
	}

	public void setDragListener(DragListener listener) {
		mListener = listener;
	}

	public Object getDragInfo() {
		return mDragInfo;
	}

	public Context getContext() {
		return mContext;
	}

	public WindowManager getWindowManager() {
		return mWindowManager;
	}

	public DragView getDragView() {
		return mDragView;
	}

	public DropTarget getLastDropTarget() {
		return mLastDropTarget;
	}
}

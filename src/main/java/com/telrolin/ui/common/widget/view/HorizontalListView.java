package com.telrolin.ui.common.widget.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A row of adapter items, left to right with mSpacing between them, scrolled and flung by the
 * finger. Only the items in view are children; an item scrolled out is dropped and asked anew
 * (getView with no convertView) when it comes back, so the adapter may be endless. Item sizes
 * are measured again on every layout, so an item may grow or shrink in place.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	protected int mSpacing = 0;

	private ListAdapter mAdapter;
	private boolean mDataChanged;
	/** adapter position of the first child and its left edge in this view */
	private int mFirstPos = 0;
	private int mFirstLeft = 0;
	/** how far the row has scrolled from its start, for scrollTo */
	private int mScrollX = 0;
	/** scrolling asked for since the last layout */
	private int mPendingDx = 0;
	private Scroller mScroller;
	private int mScrollerLastX;
	private GestureDetector mGesture;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mPendingDx += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mScrollerLastX = 0;
				mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int i = childIndexAt(e.getX());
				return i >= 0 && performItemClick(getChildAt(i), mFirstPos + i, mAdapter.getItemId(mFirstPos + i));
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int i = childIndexAt(e.getX());
				if (i >= 0) {
					performItemLongClick(getChildAt(i), mFirstPos + i, mAdapter.getItemId(mFirstPos + i));
				}
			}

			@Override
			public void onShowPress(MotionEvent e) {
				int i = childIndexAt(e.getX());
				if (i >= 0) {
					performItemShowClick(getChildAt(i), mFirstPos + i, mAdapter.getItemId(mFirstPos + i));
				}
			}
		});
	}

	private int childIndexAt(float x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mFirstPos = mFirstLeft = mScrollX = mPendingDx = 0;
		mScroller.forceFinished(true);
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		setSelection(position, false);
	}

	/**
	 * Brings the item at position to the left edge: scrolled there when it is in view, otherwise
	 * the row starts again from it.
	 */
	public void setSelection(int position, boolean animate) {
		mScroller.forceFinished(true);
		int i = position - mFirstPos;
		if (i >= 0 && i < getChildCount()) {
			scrollRowBy(getChildAt(i).getLeft(), animate);
		} else {
			mFirstPos = position;
			mFirstLeft = mPendingDx = 0;
			mScrollX = rowOffsetOf(position);
			mDataChanged = true;
			requestLayout();
		}
	}

	/** Scrolls smoothly until the row is x pixels from its start. */
	public void scrollTo(int x) {
		mScroller.forceFinished(true);
		scrollRowBy(x - mScrollX, true);
	}

	private void scrollRowBy(int dx, boolean animate) {
		if (animate) {
			mScrollerLastX = 0;
			mScroller.startScroll(0, 0, dx, 0);
		} else {
			mPendingDx += dx;
		}
		requestLayout();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mPendingDx += mScroller.getCurrX() - mScrollerLastX;
			mScrollerLastX = mScroller.getCurrX();
			requestLayout();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		if (mDataChanged) {
			mDataChanged = false;
			removeAllViewsInLayout();
			if (mFirstPos >= count) {
				mFirstPos = mFirstLeft = mScrollX = 0;
			}
		}
		mFirstLeft -= mPendingDx;
		mScrollX += mPendingDx;
		mPendingDx = 0;
		for (int i = 0; i < getChildCount(); i++) {
			measureItem(getChildAt(i));
		}
		while (true) {
			// fill in on the left, and stop at the start of the row
			while (mFirstLeft > 0 && mFirstPos > 0) {
				View child = obtainChild(mFirstPos - 1, 0);
				mFirstLeft -= child.getMeasuredWidth() + mSpacing;
				mFirstPos--;
			}
			if (mFirstPos == 0 && mFirstLeft > 0) {
				mScrollX -= mFirstLeft;
				mFirstLeft = 0;
				mScroller.forceFinished(true);
			}
			// place the children, dropping those gone past the left edge, and fill in on the right
			int x = mFirstLeft;
			int i = 0;
			while (x < getWidth() && mFirstPos + i < count) {
				View child = i < getChildCount() ? getChildAt(i) : obtainChild(mFirstPos + i, i);
				int w = child.getMeasuredWidth();
				if (i == 0 && x + w <= 0) {
					removeViewInLayout(child);
					mFirstPos++;
					mFirstLeft = x = x + w + mSpacing;
					continue;
				}
				int top = (getHeight() - child.getMeasuredHeight()) / 2;
				child.layout(x, top, x + w, top + child.getMeasuredHeight());
				x += w + mSpacing;
				i++;
			}
			if (i < getChildCount()) {
				removeViewsInLayout(i, getChildCount() - i);
			}
			// at the end of the row, pull it back so the last item meets the right edge
			int gap = getWidth() - (x - mSpacing);
			if (mFirstPos + i < count || gap <= 0 || (mFirstPos == 0 && mFirstLeft == 0)) {
				break;
			}
			if (mFirstPos == 0) {
				gap = Math.min(gap, -mFirstLeft);
			}
			mFirstLeft += gap;
			mScrollX -= gap;
			mScroller.forceFinished(true);
		}
	}

	private View obtainChild(int position, int index) {
		View child = mAdapter.getView(position, null, this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, lp, true);
		measureItem(child);
		return child;
	}

	/** distance from the start of the row to the left edge of the item at position */
	private int rowOffsetOf(int position) {
		int x = 0;
		int end = mAdapter == null ? 0 : Math.min(position, mAdapter.getCount());
		for (int p = 0; p < end; p++) {
			View child = mAdapter.getView(p, null, this);
			if (child.getLayoutParams() == null) {
				child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			measureItem(child);
			x += child.getMeasuredWidth() + mSpacing;
		}
		return x;
	}

	private void measureItem(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, lp.height));
	}
}

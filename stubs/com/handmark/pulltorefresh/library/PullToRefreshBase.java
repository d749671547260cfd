// Stand-in for PullToRefreshBase of Chris Banes' Android-PullToRefresh library: a vertical LinearLayout
// holding a header, the refreshable list and a footer. Dragging the list down past its first row (or up
// past its last) shows the header (footer); letting go far enough calls the refresh listener and keeps
// the "loading" text up until onRefreshComplete. Built from the app's callers, with framework views only.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Tracks one pull per touch: onInterceptTouchEvent claims the gesture once it passes the touch
 * slop at an end the list cannot scroll further, and onTouchEvent sizes the header or footer to
 * half the drag and calls the listener on release past a fixed 64 dp, where the library's trigger
 * is the header's own size.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public enum Mode {
		/**
		 * The library's Mode also has MANUAL_REFRESH_ONLY and further older aliases; only these
		 * are given here.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		/** The older name of PULL_FROM_END. */
		public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;
	}

	public enum State {
		/**
		 * The library's State also has PULL_TO_REFRESH, RELEASE_TO_REFRESH and OVERSCROLLING; here
		 * a pull in progress is tracked by mPull instead.
		 */
		RESET, REFRESHING, MANUAL_REFRESHING
	}

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** What getLoadingLayoutProxy hands out: both loading texts at once. */
	public interface ILoadingLayout {
		/**
		 * The library's ILoadingLayout also sets the pull, release and refreshing labels and the
		 * loading drawable; here only the last-updated label can be set.
		 */
		void setLastUpdatedLabel(CharSequence label);
	}

	private static final String[] START_LABELS = { "下拉刷新", "松开刷新", "正在刷新…" };
	private static final String[] END_LABELS = { "上拉加载更多", "松开加载", "正在加载…" };

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mTouchSlop;
	private final int mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private CharSequence mLastUpdated;
	private float mDownY;
	// 1 while pulling from the start, -1 from the end, 0 otherwise
	private int mPull;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (64 * getResources().getDisplayMetrics().density);
		mHeader = loadingView(context, START_LABELS[0]);
		mFooter = loadingView(context, END_LABELS[0]);
		// The list takes the XML attributes (divider, columns, spacing...), as in the library.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(android.R.id.list);
		mRefreshableView.setVisibility(VISIBLE);
		addView(mHeader, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return label -> {
			mLastUpdated = label;
			label(mHeader, (String) mHeader.getTag());
			label(mFooter, (String) mFooter.getTag());
		};
	}

	/** MANUAL_REFRESHING shows the header's loading text without calling the listener; RESET hides it. */
	public final void setState(State state, boolean doScroll) {
		// doScroll is ignored: the header appears at once, whereas the library scrolls it into
		// view.
		mState = state;
		if (state == State.RESET) {
			show(mHeader, 0, -1);
			show(mFooter, 0, -1);
		} else {
			show(mHeader, LayoutParams.WRAP_CONTENT, 2);
		}
	}

	public final void onRefreshComplete() {
		if (mState != State.RESET) {
			setState(State.RESET, true);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mRefreshableView.setOnScrollListener(listener);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPull = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mState == State.RESET && mPull == 0) {
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH)
					&& !mRefreshableView.canScrollList(-1)) {
				mPull = 1;
			} else if (dy < -mTouchSlop && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH)
					&& !mRefreshableView.canScrollList(1)) {
				mPull = -1;
			}
		}
		return mPull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPull == 0) {
			return false;
		}
		TextView end = mPull > 0 ? mHeader : mFooter;
		int distance = Math.max(0, (int) ((ev.getY() - mDownY) * mPull / 2));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			show(end, distance, distance >= mThreshold ? 1 : 0);
			break;
		case MotionEvent.ACTION_UP:
			if (distance >= mThreshold) {
				mState = State.REFRESHING;
				show(end, LayoutParams.WRAP_CONTENT, 2);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				} else if (mOnRefreshListener2 != null && mPull > 0) {
					mOnRefreshListener2.onPullDownToRefresh(this);
				} else if (mOnRefreshListener2 != null) {
					mOnRefreshListener2.onPullUpToRefresh(this);
				}
			} else {
				show(end, 0, -1);
			}
			mPull = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			show(end, 0, -1);
			mPull = 0;
			break;
		}
		return true;
	}

	private TextView loadingView(Context context, String text) {
		TextView view = new TextView(context);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setVisibility(GONE);
		label(view, text);
		return view;
	}

	/** Shows the header or footer at the given height with label 0 pull, 1 release, 2 loading; -1 hides it. */
	private void show(TextView view, int height, int labelIndex) {
		if (labelIndex < 0) {
			view.setVisibility(GONE);
			return;
		}
		label(view, (view == mHeader ? START_LABELS : END_LABELS)[labelIndex]);
		view.getLayoutParams().height = height;
		view.setVisibility(VISIBLE);
		view.requestLayout();
	}

	private void label(TextView view, String text) {
		view.setTag(text);
		view.setText(mLastUpdated == null ? text : text + "\n" + mLastUpdated);
	}
}

/*
 * Shows a row of image pages in a ViewPager that moves to the next page on its own every few
 * seconds, with a row of dots marking the current page. setData inflates one page per ActivityDto,
 * loads its image, wires its click to the IndexFragment and builds the dots; the adapter hands
 * those stored page views to the pager. A daemon Timer posts ticks to mHandler, which advances the
 * page unless the page listener has flagged a change since the last tick; stopTimer cancels it.
 * Touch handling keeps a parent ListView from taking horizontal drags while a finger is down.
 */
package com.telrolin.ui.common.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.pojo.ActivityDto;
import com.telrolin.htsg.onlinesquare.IndexFragment;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 专题模块切换广告
 */
public class View3Pagers extends FrameLayout {

	private static final String TAG = View3Pagers.class.getSimpleName();
	private Context mContext = null;
	/**
	 * Filled by setData, handed as the same instances to the pager by the adapter, and sized by
	 * the timer handler to find the last page.
	 */
	private ArrayList<View> mPageViews = new ArrayList<View>();
	private ViewGroup mPointsViewGroup = null;
	private ViewPager mViewPager = null;
	private GuidePageAdapter mGuidePageAdapter = null;
	private GuidePageChangeListener mGuidePageChangeListener = null;
	/**
	 * One dot per page, or null when there are fewer than two pages.
	 */
	private ImageView[] mPointViews = null;
	/**
	 * Set by onPageSelected and read by the timer handler, so a page change made since the last
	 * tick costs one automatic advance.
	 */
	private boolean mIsSwitched = false;
	/**
	 * Set by the host; while it is null, touch events pass through with no interception requests.
	 */
	private ListView parentListView;
	private Timer mTimer = null;

	private final int TOAST_MSG_TIMER = 0;

	public View3Pagers(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public View3Pagers(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * 构造初始化
	 */

	private void init() {
		// Inflated with attachToRoot true so the layout's views become children of this
		// FrameLayout, which the findViewById calls below depend on.
		LayoutInflater.from(mContext).inflate(R.layout.zhitu_view3pagers, this, true);

		// 初始化View
		mPointsViewGroup = (ViewGroup) findViewById(R.id.zhitu_view3pagers_PointsLayout);
		mViewPager = (ViewPager) findViewById(R.id.zhitu_view3pagers_ViewPager);
		mGuidePageAdapter = new GuidePageAdapter();
		mGuidePageChangeListener = new GuidePageChangeListener();
		mViewPager.setAdapter(mGuidePageAdapter);
		mViewPager.setOnPageChangeListener(mGuidePageChangeListener);

		// The timer starts at construction; mHandler is a field initializer, so it already exists
		// when the first tick is posted.
		startTimer();
	}

	public ListView getParentListView() {
		return parentListView;
	}

	public void setParentListView(ListView parentListView) {
		this.parentListView = parentListView;
	}

	private GuidePageAdapter getGuidePageAdapter() {
		if (null == mGuidePageAdapter) {
			mGuidePageAdapter = new GuidePageAdapter();
		}
		return mGuidePageAdapter;
	}

	private GuidePageChangeListener getGuidePageChangeListener() {
		if (null == mGuidePageChangeListener) {
			mGuidePageChangeListener = new GuidePageChangeListener();
		}
		return mGuidePageChangeListener;
	}

	/**
	 * 适配器
	 */
	class GuidePageAdapter extends PagerAdapter {
		private int mCurPos = 0;
		private int mPagesCount = 0;

		@Override
		public int getCount() {
			// Recomputed on every call so the pager sees the list size after each setData.
			mPagesCount = (mPageViews == null) ? 0 : mPageViews.size();
			return mPagesCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Pages are keyed by the view itself, since instantiateItem returns the very view it
			// added.
			return view == o;
		}

		@Override
		public int getItemPosition(Object object) {
			// The default keeps existing pages where they are, so notifyDataSetChanged does not
			// rebuild pages already shown.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((mPageViews == null) ? null : mPageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView((mPageViews == null) ? null : mPageViews.get(position));
			return mPageViews == null ? null : mPageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so the pager has nothing to restore on recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/**
	 * 滑动监听
	 */
	class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// With one page or none there are no dots, so a selection changes nothing.
			if (null != mPointViews && mPointViews.length != 0) {
				mIsSwitched = true;
				// 改变小点点的图片
				for (int i = 0; i < mPointViews.length; i++) {
					// The selected dot gets the focused drawable and every other dot the normal
					// one; for position 1 of 3, dot 1 is focused and dots 0 and 2 are normal.
					mPointViews[position].setBackgroundResource(R.drawable.zhitu_common_page_indicator_focused);
					if (position != i) {
						mPointViews[i].setBackgroundResource(R.drawable.zhitu_common_page_indicator);
					}
				}

			}
		}
	}

	public void setData(final List<ActivityDto> galleryList, ImageLoader imageLoader, DisplayImageOptions options,
			IndexFragment indexFragment) {
		// A null or empty list only logs an error and leaves the current pages and dots as they
		// were.
		if (null != galleryList && galleryList.size() != 0) {
			// 初始化一些View
			mViewPager.setAdapter(null);
			// 获取ViewPager的界面View，并填充在pages中
			if (mPageViews.size() > 0) {
				// The adapter was detached just above, so the pager is no longer reading this list
				// while it is cleared and refilled.
				mPageViews.clear();
			}
			for (int m = 0; m < galleryList.size(); m++) {
				final ActivityDto data = galleryList.get(m);
				// Inflated with a null parent, so the view has no parent until the pager adds it
				// in instantiateItem.
				View view = LayoutInflater.from(mContext).inflate(R.layout.zhitu_view3pagers_subview, null);
				// 图片
				ImageView img = (ImageView) view.findViewById(R.id.zhitu_view3pagers_Img);

				imageLoader.displayImage(data.getTitlePath(), img, options);

				view.findViewById(R.id.btn_titleworld_bg).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// objType 2 opens world info and 1 opens activity info; any other type
						// makes the click do nothing.
						if (data.getObjType().intValue() == 2) {
							indexFragment.showWorldInfo(data.getObjId(), data.getActivityName());
						} else if (data.getObjType().intValue() == 1) {
							indexFragment.showActivityInfoWorld(data.getActivityName(), data.getObjId());
						}

					}
				});

				mPageViews.add(view);
			}
			// Reattaching the adapter makes the pager reread the count and show the first page,
			// matching the first dot focused below.
			mViewPager.setAdapter(mGuidePageAdapter);

			/** 根据页数，添加章点 */
			mPointsViewGroup.removeAllViews();
			// Cleared first so a single-item list leaves no stale dots for onPageSelected to
			// touch.
			mPointViews = null;
			if (galleryList.size() > 1) {
				// 根据galleryList的大小,创建小的原点
				mPointViews = new ImageView[galleryList.size()];
				mPointsViewGroup.removeAllViews();

				for (int i = 0; i < galleryList.size(); i++) {
					ImageView imageView = new ImageView(mContext);
					// Sizes are in pixels: each 10x10 dot sits in a 30x10 wrapper, which spaces
					// the dots apart.
					imageView.setLayoutParams(new LayoutParams(10, 10));

					mPointViews[i] = imageView;

					if (i == 0) {
						// 默认启动时，选中第一个小点
						mPointViews[i].setBackgroundResource(R.drawable.zhitu_common_page_indicator_focused);
					} else {
						mPointViews[i].setBackgroundResource(R.drawable.zhitu_common_page_indicator);
					}

					RelativeLayout layout = new RelativeLayout(mContext);
					layout.addView(mPointViews[i]);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(30, 10);
					mPointsViewGroup.addView(layout, layoutParams);
				}
			}
		} else {
			Log.e(TAG, "error !");
			return;
		}
	}

	public void notiflyAdapter() {
		mGuidePageAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		/** 使自身触发dispatchTouchEvent */
		boolean ret = super.dispatchTouchEvent(ev);

		/** 获取上一级ListView,并根据手势拦截事件 */
		if (parentListView != null) {
			// super.dispatchTouchEvent above has already given the event to the pager; this switch
			// only changes whether the ListView may intercept later events.
			switch (ev.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// 拦截ListView事件
					parentListView.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Lifting or cancelling the gesture hands interception back so the list can
					// scroll again.
					parentListView.requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
			}
		}

		return ret;
	}

	/**
	 * 启动定时器
	 */
	public void startTimer() {
		if (null == mTimer) {
			// A daemon thread, so a pending timer does not keep the process alive; each startTimer
			// call schedules another task on the same timer.
			mTimer = new Timer(true);
		}
		// 延迟3秒后每隔5秒切换一次页面
		mTimer.schedule(new TimerTask() {
			public void run() {
				// 发消息通知更新UI
				mHandler.sendEmptyMessage(TOAST_MSG_TIMER);
			}
		}, 3000L, 5000L);
	}

	public void stopTimer() {
		if (null != mTimer) {
			mTimer.cancel();
			// A cancelled Timer accepts no new tasks, so it is dropped and the next startTimer
			// builds a fresh one.
			mTimer = null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int durationId = 0;
			switch (msg.what) {
				case TOAST_MSG_TIMER:
					// A page change since the last tick, such as a swipe, uses up this tick: the
					// flag is cleared and the page stays.
					if (mIsSwitched) {
						mIsSwitched = false;
						break;
					}

					durationId = mViewPager.getCurrentItem();
					int mCount = (mPageViews == null ? 0 : mPageViews.size());
					// Wraps to the first page after the last; with 3 pages, current 1 becomes 2
					// and current 2 becomes 0.
					if (durationId < mCount - 1)
						durationId++;
					else
						durationId = 0;
					mViewPager.setCurrentItem(durationId, true);
					// Clears any flag the listener set while this call changed the page, so an
					// automatic advance does not skip the next tick.
					mIsSwitched = false;

					break;
			}
		}
	};

	@Override
	protected void finalize() throws Throwable {
		// Cancels the timer when the view is finalized.
		stopTimer();
	}
}

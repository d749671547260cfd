/*
 * Runs a five-page introduction pager with a row of dots that marks the current page. Page one
 * holds an endless horizontal gallery of icons. A daemon Timer fires every 1400 ms and posts
 * TOAST_MSG_TIMER_1 to mHandler, which pulses the third visible icon. The timer is paused while
 * the pulse runs and restarted when it ends; 800 ms after the end, the list scrolls one item
 * further. On each page change, setcurrentPoint moves the dot and runs only the selected page's
 * animation: the timer on page one, frame animations on pages two to four, and a pulse with a
 * spinning ring on page five. The start button opens NavigationActivity once.
 */
package com.telrolin.htsg.support;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.ui.common.widget.view.CustomScrollLayout;
import com.telrolin.ui.common.widget.view.HorizontalListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomePageIntroductionActivity extends BaseActivity {

	private ViewPager viewPager;

	private CustomScrollLayout mScrollLayout;

	private RelativeLayout mainRLayout;

	// 底部小点图片
	private ImageView[] imgs;

	// 记录当前选中位置
	private int currentItem;
	// 总的页数
	private int count = 5;
	private LayoutInflater inflater;

	private DisplayMetrics mDisplayMetrics;

	private ArrayList<View> pageViews;

	private LinearLayout pointLLayout;
	private HorizontalListView hListview;
	private GalleryAdapter galleryAdapter;
	private ViewGroup main;

	/**
	 * The gallery's accumulated scroll offset in pixels. initView sets the starting value, and
	 * each pulse adds one item step.
	 */
	private int currentTipX1 = 0;

	/**
	 * Null while stopped. A cancelled Timer cannot take new tasks, so startTimer1 makes a new one.
	 */
	private Timer mTimer1;
	private final int TOAST_MSG_TIMER_1 = 0;

	private int itemWidh1;
	private int itemMargin1;

	/**
	 * Created with the activity, so it handles messages on the main thread, where views may be
	 * touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOAST_MSG_TIMER_1:
				// getChildAt indexes visible children, so index 2 is the third icon on screen, not
				// adapter position 2.
				ViewGroup viewGroup = (ViewGroup) hListview.getChildAt(2);

				// The listener is replaced on every tick, so only the latest pulse restarts the
				// timer.
				scaleUpAnim1
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation arg0) {
								// Stopping the timer means no tick can start a second pulse while
								// this one is still running.
								stopTimer1();
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								startTimer1();
								// One step is an item plus a margin on each side plus padding. For
								// example, with width 229, margin 20 and padding 10, the step is
								// 229 + 40 + 10 = 279.
								final int nextTipX = currentTipX1 + itemWidh1 + itemMargin1
										* 2
										+ getResources()
												.getDimensionPixelOffset(
														R.dimen.zhitu_support_welcome_tip1_padding);
								currentTipX1 = nextTipX;
								// The scroll comes 800 ms later, without holding the main thread.
								mHandler.postDelayed(new Runnable() {
									public void run() {
										hListview.scrollTo(nextTipX);
									}
								}, 800);
							}
						});
				// Null when fewer than three icons are laid out.
				if (viewGroup != null) {
					View imageView = viewGroup.getChildAt(0);

					imageView.startAnimation(scaleUpAnim1);
				}
				break;
			default:
				break;
			}
		}
	};

	private AnimationSet scaleUpAnim;
	private AnimationSet scaleUpAnim1;
	private RotateAnimation rotateAnimation;
	private ImageView progressBar;
	private ImageView anim5;
	private Button startBtn;
	private ImageView anim2;
	private ImageView anim3;
	private ImageView anim4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示，覆盖状态栏
		setContentView(R.layout.zhitu_welcome_introduction_index);
		initView();
		// initListener uses startBtn, which initView assigns, so the two must run in this order.
		initListener();
	}

	private void initListener() {
		// Grows from 1 to 1.5 over 0–800 ms, then shrinks back over 800–1600 ms. The true argument
		// makes both parts share the set's linear interpolator.
		scaleUpAnim = new AnimationSet(true);
		ScaleAnimation scaleUp = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		scaleUp.setStartTime(0);
		scaleUp.setDuration(800);
		ScaleAnimation scaleDown = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleDown.setStartOffset(800);
		scaleDown.setDuration(800);
		scaleUpAnim.addAnimation(scaleUp);
		scaleUpAnim.addAnimation(scaleDown);
		scaleUpAnim.setInterpolator(new LinearInterpolator());

		// The smaller pulse for the gallery: it grows to 1.1, then shrinks from 1.1 to 0.9,
		// starting at 500 ms.
		scaleUpAnim1 = new AnimationSet(true);
		ScaleAnimation scaleUp1 = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		scaleUp1.setStartTime(0);
		scaleUp1.setDuration(500);
		ScaleAnimation scaleDown1 = new ScaleAnimation(1.1f, 0.9f, 1.1f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleDown1.setStartOffset(500);
		scaleDown1.setDuration(500);
		scaleUpAnim1.addAnimation(scaleUp1);
		scaleUpAnim1.addAnimation(scaleDown1);
		scaleUpAnim1.setInterpolator(new LinearInterpolator());
		scaleUpAnim1.setDuration(1200);

		// Going from 360 down to 0 degrees spins the view counter-clockwise, one turn every 5 s,
		// repeating forever.
		rotateAnimation = new RotateAnimation(360.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setDuration(5000);

		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterIndex();
			}
		});
	}

	private void initView() {
		inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		// Pages are inflated with no parent; GuidePageAdapter adds them to the pager when needed.
		final View view1 = inflater.inflate(
				R.layout.zhitu_support_welcome_tip1, null);
		final View view2 = inflater.inflate(
				R.layout.zhitu_support_welcome_tip2, null);
		final View view3 = inflater.inflate(
				R.layout.zhitu_support_welcome_tip3, null);
		final View view4 = inflater.inflate(
				R.layout.zhitu_support_welcome_tip4, null);
		final View view5 = inflater.inflate(
				R.layout.zhitu_support_welcome_tip5, null);
		pageViews.add(view1);
		pageViews.add(view2);
		pageViews.add(view3);
		pageViews.add(view4);
		pageViews.add(view5);

		viewPager = (ViewPager) findViewById(R.id.guidePages);
		// 设置ViewPager的适配器
		viewPager.setAdapter(new GuidePageAdapter());
		// 设置ViewPager的滑动监听
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		// 底部的圆点
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);

		hListview = (HorizontalListView) view1
				.findViewById(R.id.zhitu_horizontal_listview);
		itemMargin1 = getResources().getDimensionPixelOffset(
				R.dimen.zhitu_support_welcome_tip1_margin);
		// Subtracts eight margins from the screen width, then gives each item about a quarter of
		// what is left. For example, 1080 px with a 20 px margin gives (int)(920 × 0.249) = 229,
		// and a list height of (int)(229 × 1.8) = 412.
		int mWidth = mDisplayMetrics.widthPixels - itemMargin1 * 8;
		itemWidh1 = (int) (mWidth * 0.249d);
		galleryAdapter = new GalleryAdapter(
				WelcomePageIntroductionActivity.this, itemWidh1);
		hListview.getLayoutParams().height = (int) (itemWidh1 * 1.8);
		hListview.setAdapter(galleryAdapter);
		// The first offset is only half an item, plus one margin and the padding. With 229, 20 and
		// 10, that is (int)(114.5 + 30) = 144.
		int nextTipX = (int) (currentTipX1 + itemWidh1 * 0.5 + itemMargin1 + getResources()
				.getDimensionPixelOffset(
						R.dimen.zhitu_support_welcome_tip1_padding));
		currentTipX1 = nextTipX;
		hListview.scrollTo(nextTipX);

		// For example, 1080 px × 0.4375 gives 472 px wide and (int)(472 × 1.043) = 492 px high for
		// pages two to four.
		int animWidth = (int) (mDisplayMetrics.widthPixels * 0.4375);
		anim2 = (ImageView) view2.findViewById(R.id.imageview_anim_2);
		anim2.getLayoutParams().width = animWidth;
		anim2.getLayoutParams().height = (int) (animWidth * 1.043);

		anim3 = (ImageView) view3.findViewById(R.id.imageview_anim_3);
		anim3.getLayoutParams().width = animWidth;
		anim3.getLayoutParams().height = (int) (animWidth * 1.043);

		anim4 = (ImageView) view4.findViewById(R.id.imageview_anim_4);
		anim4.getLayoutParams().width = animWidth;
		anim4.getLayoutParams().height = (int) (animWidth * 1.043);

		progressBar = (ImageView) view5.findViewById(R.id.progressBar);
		progressBar.getLayoutParams().width = animWidth;
		progressBar.getLayoutParams().height = animWidth;

		anim5 = (ImageView) view5.findViewById(R.id.image);
		anim5.getLayoutParams().width = (int) (animWidth * 0.6);
		anim5.getLayoutParams().height = (int) (animWidth * 0.6);

		startBtn = (Button) view5.findViewById(R.id.startBtn);

		// The first count children of pointLLayout serve as dots, and the disabled one marks the
		// current page.
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
		}

		currentItem = 0;
		imgs[currentItem].setEnabled(false);

		// Page one is shown first, so its gallery timer starts right away.
		startTimer1();
	}

	/**
	 * The first tick comes after 1400 ms, then one every 1400 ms. Ticks only post a message, since
	 * the timer thread cannot touch views.
	 */
	public void startTimer1() {
		if (mTimer1 == null) {
			mTimer1 = new Timer(true);
		}
		mTimer1.schedule(new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(TOAST_MSG_TIMER_1);
			}
		}, 1400, 1400);
	}

	public void stopTimer1() {
		// Cancelling drops any pending tick, and the null lets the next startTimer1 create a fresh
		// Timer.
		if (mTimer1 != null) {
			mTimer1.cancel();
			mTimer1 = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Otherwise the timer thread goes on ticking into the closed screen.
		stopTimer1();
	}

	public void enterIndex() {
		// The flag stops a double tap from starting NavigationActivity twice.
		if (!isLeaving) {
			isLeaving = true;
			Intent i = new Intent();
			i.setClass(this, NavigationActivity.class);
			startActivity(i);
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	/**
	 * Reports Integer.MAX_VALUE items so the gallery seems endless. Positions wrap through res, so
	 * position 7 shows res[1].
	 */
	class GalleryAdapter extends BaseAdapter {

		private AbsListView.LayoutParams wrapperParams;
		private WeakReference<WelcomePageIntroductionActivity> weakReference;
		private WelcomePageIntroductionActivity activity;
		private int itemSize;
		private int itemHeight;

		public Integer[] res = { R.drawable.zhitu_support_welcome_camera,
				R.drawable.zhitu_support_welcome_comment,
				R.drawable.zhitu_support_welcome_desc,
				R.drawable.zhitu_support_welcome_find,
				R.drawable.zhitu_support_welcome_loc,
				R.drawable.zhitu_support_welcome_pic, };

		public GalleryAdapter(WelcomePageIntroductionActivity activity,
				int itemSize) {
			this.weakReference = new WeakReference<WelcomePageIntroductionActivity>(
					activity);
			this.activity = weakReference.get();
			this.itemSize = itemSize;
			this.itemHeight = (int) (this.itemSize * 1.25);
		}

		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hold;
			// Recycled rows reuse their ViewHolder; only new rows are inflated.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.zhitu_support_welcome_tip1_item, null);
				hold = new ViewHolder();
				hold.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}
			// Size and image are set on every bind because a recycled row may have held another
			// position.
			hold.image.getLayoutParams().width = itemSize;
			hold.image.getLayoutParams().height = (int) (itemSize * 1.25);
			hold.image.setImageResource(res[position % res.length]);
			return convertView;
		}

		class ViewHolder {
			ImageView image;
		}
	}

	/**
	 * 布局管理对象的适配器
	 *
	 */
	class GuidePageAdapter extends PagerAdapter {

		// 获取要滑动的页面数量
		@Override
		public int getCount() {
			return pageViews.size();
		}

		// 判断页面与对象是否为同一个
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key is its own view, so an identity check is enough.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		// 页面销毁时，从ViewPager中移除
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		// 页面初始化时，加入到ViewPager中并作为返回值返回
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			// The view doubles as the key that isViewFromObject compares.
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}

	/**
	 * 页卡切换监听
	 * 
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			setcurrentPoint(arg0);

		}

	}
	private void setcurrentPoint(int position) {
		// Skips indexes outside 0 to count-1 and a repeat of the current page. For example, going
		// from page 0 to 4 enables dot 0, disables dot 4, stops the timer and frame animations,
		// then starts the pulse and ring.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}

		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);

		currentItem = position;
		if (position == 0) {
			startTimer1();
		} else {
			stopTimer1();
		}
		if (position == 1) {
			// The image's drawable must be an AnimationDrawable, or this cast fails.
			AnimationDrawable frameAnimation = (AnimationDrawable) anim2
					.getDrawable();
			frameAnimation.start();
		} else {
			AnimationDrawable frameAnimation = (AnimationDrawable) anim2
					.getDrawable();
			frameAnimation.stop();
		}
		if (position == 2) {
			AnimationDrawable frameAnimation = (AnimationDrawable) anim3
					.getDrawable();
			frameAnimation.start();
		} else {
			AnimationDrawable frameAnimation = (AnimationDrawable) anim3
					.getDrawable();
			frameAnimation.stop();
		}
		if (position == 3) {
			AnimationDrawable frameAnimation = (AnimationDrawable) anim4
					.getDrawable();
			frameAnimation.start();
		} else {
			AnimationDrawable frameAnimation = (AnimationDrawable) anim4
					.getDrawable();
			frameAnimation.stop();
		}
		if (position == 4) {
			// The end listener starts the pulse again, so it loops for as long as page five stays
			// selected.
			scaleUpAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					scaleUpAnim.setAnimationListener(this);
					anim5.startAnimation(scaleUpAnim);
					scaleUpAnim.startNow();
				}
			});
			scaleUpAnim.setDuration(1600);
			anim5.startAnimation(scaleUpAnim);
			scaleUpAnim.startNow();
			progressBar.startAnimation(rotateAnimation);
			rotateAnimation.startNow();
		} else {
			// Leaving page five stops both its pulse and its ring.
			scaleUpAnim.cancel();
			rotateAnimation.cancel();
		}
	}
}

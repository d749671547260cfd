/*
 * Hosts a three-page friends pager whose tab indicator shows a title and, for the first two tabs,
 * a count above it. On view creation it builds the pages, starts a worker thread that loads the
 * user's info, and posts message 4357 so the badge is set up through mFriendHandler. Worker
 * threads report back through that handler: 4358 carries a UserInfo that fills the tab counts and
 * then starts an online-info fetch, and 4615 carries a UserOnlineInfo that is compared with the
 * stored counts, saved when they differ and written into the tabs. Pages load their data lazily
 * through delayInitAsyncTask when selected, when reselected, or when the sliding menu's secondary
 * menu opens.
 */
package com.telrolin.htsg.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.navigation.NavigationMenuFragment;
import com.telrolin.htsg.profile.dao.UserInfoDao;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.share.SearchActivity;
import com.telrolin.ui.common.widget.view.BadgeView;
import com.telrolin.ui.common.widget.view.SlipNotViewPager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.TitleCountPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IndexFragment extends DelayInitFragment {
	public static final String TAG = "IndexFragment";
	/**
	 * Order matches tab positions 0 to 2 and mIndicatorTxt; the adapter and every listener index
	 * into this list by page position.
	 */
	private List<DelayInitFragment> listFragment = new ArrayList<DelayInitFragment>();
	private View rootView;
	private TabPageIndicator indicator;
	/**
	 * Static, so shared by every instance; entries 0 and 1 are rewritten by message 4358, and the
	 * null third entry gives the last tab no count.
	 */
	private static String[] mCountTxt = new String[] { "0", "0", null };
	private static String[] mIndicatorTxt = new String[] { "关注", "粉丝", "推荐" };
	private FriendPagerAdapter mPagerAdater;
	/**
	 * Replaced with a fresh flag on each FetchOnlineInfoTask run and handed to getUserOnlineInfo
	 * together with the handler.
	 */
	private AtomicBoolean mAsyncCache;

	private BadgeView fansCount;
	protected UserInfo userInfo;
	private UserInfoService userService;
	private UserInfoDao userInfoDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initAsyncTask() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.zhitu_friend_index, null);
		// Must run before intListener, whose listeners use indicator and listFragment.
		init();
		intListener();
		return rootView;
	}

	private void init() {
		getActivity().setTheme(R.style.StyledFriendSlideMenuIndicators);
		userService = UserInfoService.getInstance(getActivity());
		userInfoDao = UserInfoDao.getInstance(getActivity());

		// Cleared first so a recreated view does not append a second set of pages and shift the
		// positions the listeners index by.
		listFragment.clear();
		listFragment.add(AttentionFragment.getInstance());
		listFragment.add(FansFragment.getInstance());
		listFragment.add(RecomendFragment.getInstance());

		SlipNotViewPager pager = (SlipNotViewPager) rootView
				.findViewById(R.id.pager);
		// Child fragment manager nests the pages under this fragment; removeFragment removes them
		// through the same manager.
		mPagerAdater = new FriendPagerAdapter(getChildFragmentManager(), this);
		pager.setAdapter(mPagerAdater);

		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		new FetchUserInfoTask(this).start();
		// Badge setup is posted to the handler, so initCount runs after init returns instead of
		// inside onCreateView.
		mFriendHandler.sendEmptyMessage(4357);
	}

	private void intListener() {
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// A page loads its data only when it becomes the selected one.
				listFragment.get(position).delayInitAsyncTask();
			}
		});

		indicator
				.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
					@Override
					public void onTabReselected(int position) {
						// Reselecting a tab refreshes both the counts and the page, with
						// isDelayInited reset to false before delayInitAsyncTask is called again.
						loadUserInfo();
						listFragment.get(position).isDelayInited = false;
						listFragment.get(position).delayInitAsyncTask();
					}
				});

		rootView.findViewById(R.id.button_search_friend).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								InviteFriendActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});

		((NavigationActivity) getActivity()).getSlidingMenu()
				.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
					@Override
					public void onOpened() {
						// Only the secondary menu triggers this; it loads the first page and
						// refreshes the badge.
						if (((NavigationActivity) getActivity())
								.getSlidingMenu().isSecondaryMenuShowing()) {
							listFragment.get(0).delayInitAsyncTask();
							initCount();
						}
					}
				});

		rootView.findViewById(R.id.edittext_search_friend).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						showSearch();
					}
				});
	}

	private void showSearch() {
		String search_type = "search_attention";
		Intent intent = new Intent();
		intent.setClass(getActivity(), SearchActivity.class);
		intent.putExtra("search_type", search_type);
		// Request code 21; the search type extra tells SearchActivity which kind of search to run.
		startActivityForResult(intent, 21);
		getActivity().overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.save_state);
	}

	public void loadUserInfo() {
		// Same fetch as in init; its result arrives as message 4358.
		new FetchUserInfoTask(this).start();
	}

	private void initCount() {
		NavigationMenuFragment menuFragment = ((NavigationActivity) getActivity())
				.getmMenuFrag();
		// The badge is built once and reused; later calls only show or hide it.
		if (fansCount == null) {
			fansCount = new BadgeView(getActivity(), indicator, 1);
			fansCount
					.setBackgroundResource(R.drawable.zhitu_common_bg_badge_red);
			fansCount.setGravity(Gravity.CENTER);
			fansCount.setTextSize(5f);
			fansCount.setBadgePosition(2);
			fansCount.setBadgeMargin(0, 0);
		}
		// With a nonzero follow count from the menu fragment the badge is shown with empty text;
		// zero hides it.
		if (menuFragment.getFollowCount() != 0) {
			fansCount.setText("");
			fansCount.show();
		} else {
			fansCount.hide();
		}
	}

	protected void initOnlineInfo(UserOnlineInfo userOnlineInfo) {
		// Relies on userInfo being set, which holds because FetchOnlineInfoTask is only started
		// from the 4358 case after assigning it. Example: stored concern 3, online 5 gives concern
		// 5, a background save, and tab 0 showing "5".
		if (userInfo.getConcernCount() != userOnlineInfo.getConcernCount()
				|| userInfo.getFollowCount() != userOnlineInfo.getFollowCount()) {
			userInfo.setConcernCount(userOnlineInfo.getConcernCount());
			userInfo.setFollowCount(userOnlineInfo.getFollowCount());
			new SaveUserInfoTask(this).start();
		}

		// 更新各个tab数字
		for (int i = 0; i < 2; i++) {
			View childView = indicator.getmTabLayout().getChildAt(i);
			TabPageIndicator.TabView tab = (TabPageIndicator.TabView) childView;
			if (i == 0) {
				Integer count = userInfo.getConcernCount();
				if (count == null) {
					count = 0;
				}
				tab.setCountTitle(count.toString());
			} else if (i == 1) {
				Integer count = userInfo.getFollowCount();
				if (count == null) {
					count = 0;
				}
				tab.setCountTitle(count.toString());
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs only when the fragment is being removed, not on an ordinary pause;
		// commitAllowingStateLoss lets the commit go through even if state was already saved.
		if (isRemoving()) {
			removeFragment();
		}
	}

	public void removeFragment() {
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		for (int i = 0; i < listFragment.size(); i++) {
			transaction.remove(listFragment.get(i));
		}
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Pages come from the outer fragment's list; titles and counts come from the static arrays.
	 */
	static class FriendPagerAdapter extends FragmentPagerAdapter implements
			TitleCountPagerAdapter {
		private WeakReference<IndexFragment> weakReference = null;
		private IndexFragment fragment = null;

		public FriendPagerAdapter(FragmentManager fm, IndexFragment fragment) {
			super(fm);
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public Fragment getItem(int position) {
			return fragment.listFragment.get(position);
		}

		@Override
		public int getCount() {
			// Count is the title array length, 3, so listFragment must hold at least that many
			// pages.
			return mIndicatorTxt.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mIndicatorTxt[position % mIndicatorTxt.length];
		}

		@Override
		public String getUpTile(int position) {
			// Supplies the count shown above each title; position 2 returns null.
			return mCountTxt[position % mCountTxt.length];
		}

	}

	static class SaveUserInfoTask extends Thread {
		private WeakReference<IndexFragment> weakReference = null;
		private IndexFragment fragment = null;

		public SaveUserInfoTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
		}

		public void run() {
			super.run();
			// Runs on the worker thread and writes the fragment's current userInfo to local
			// storage.
			fragment.userInfoDao.saveOrUpdateUserInfo(fragment.userInfo);
		}
	}

	static class FetchUserInfoTask extends Thread {
		private WeakReference<IndexFragment> weakReference = null;
		private IndexFragment fragment = null;

		public FetchUserInfoTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
		}

		public void run() {
			super.run();
			// The user id is read through the fragment's activity from the worker thread; the
			// result is posted as 4358 even when null.
			UserInfo userInfo = fragment.userService.getUserInfo(UserInfoKeeper
					.readUserId(fragment.getActivity()));
			fragment.mFriendHandler.obtainMessage(4358, userInfo)
					.sendToTarget();
		}
	}

	static class FetchOnlineInfoTask extends Thread {
		private WeakReference<IndexFragment> weakReference = null;
		private IndexFragment fragment = null;

		public FetchOnlineInfoTask(IndexFragment fragment) {
			weakReference = new WeakReference<IndexFragment>(fragment);
			this.fragment = weakReference.get();
		}

		public void run() {
			super.run();
			try {
				// Waits 200 ms before fetching; an interrupt is only logged and the fetch still
				// proceeds.
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			AtomicBoolean asyncCache = new AtomicBoolean();
			fragment.mAsyncCache = asyncCache;
			fragment.userService.getUserOnlineInfo(
					UserInfoKeeper.readUserId(fragment.getActivity()),
					fragment.mAsyncCache, fragment.mFriendHandler);
		}
	}

	BaseHandler mFriendHandler = new BaseHandler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4358:
				// A null result keeps the previous counts and starts no online fetch.
				if (msg.obj == null) {
					break;
				}
				userInfo = (UserInfo) msg.obj;
				Integer concern = userInfo.getConcernCount();
				Integer follow = userInfo.getFollowCount();
				mCountTxt[0] = concern == null ? "0" : concern.toString();
				mCountTxt[1] = follow == null ? "0" : follow.toString();
				// Tells the pager's observers that the counts in mCountTxt changed.
				mPagerAdater.notifyDataSetChanged();

				// Started only after userInfo is assigned, which initOnlineInfo depends on.
				FetchOnlineInfoTask task = new FetchOnlineInfoTask(
						IndexFragment.this);
				task.start();
				break;
			case 4615:
				initOnlineInfo((UserOnlineInfo) msg.obj);
				break;
			case 4357:
				initCount();
				break;
			default:
				break;
			}
		}

	};

}

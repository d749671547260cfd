/*
 * Hosts three friend fragments in a pager whose tabs carry platform titles and icons, along with a
 * search field and a back button. init builds the fragments and FriendPagerAdapter looks them up
 * by index, so the order of listFragment must match the title and icon arrays. Selecting a tab
 * calls delayInitAsyncTask on that fragment, so its loading starts then. onDestroy removes all
 * three fragments from the fragment manager.
 */
package com.telrolin.htsg.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.htsg.share.SearchActivity;
import com.telrolin.ui.common.widget.view.SlipNotViewPager;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * description:搜索好友界面
 */
public class SearchFriendActivity extends BaseActivity {

	private TextView searchEditText;

	/**
	 * Tab titles; their length sets the page count, so the fragment list and the icon array need
	 * at least as many entries.
	 */
	private static String[] mIndicatorTxt = { "新浪微博", "QQ好友", "人人网" };

	/**
	 * Static; init fills it before the indicator is bound to the pager, and getIconResId reads it
	 * by index.
	 */
	private static Integer[] mIndicatorIcon;

	private FriendPagerAdapter mPagerAdater;

	private TabPageIndicator indicator;

	private List<DelayInitFragment> listFragment = new ArrayList<DelayInitFragment>();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTheme(R.style.StyledFriendIndicators);
		setContentView(R.layout.zhitu_friend_search_index);
		init();
		initListener();
	}

	private void init() {
		listFragment.add(AttentionFragment.getInstance());
		listFragment.add(FansFragment.getInstance());
		listFragment.add(RecomendFragment.getInstance());
		mIndicatorIcon = new Integer[] { R.drawable.zhitu_friend_icon_sina,
				R.drawable.zhitu_friend_icon_qq,
				R.drawable.zhitu_friend_icon_renren };
		SlipNotViewPager pager = (SlipNotViewPager) findViewById(R.id.pager);
		mPagerAdater = new FriendPagerAdapter(getSupportFragmentManager(), this);
		pager.setAdapter(mPagerAdater);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		searchEditText = (TextView) findViewById(R.id.edittext_search_friend);
	}

	private void initListener() {
		findViewById(R.id.relativeLayout_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						back();
					}
				});
		searchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSearch();
			}
		});
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					// This runs on every selection, including a return to a tab that was already
					// visited.
					@Override
					public void onPageSelected(int arg0) {
						// 切换当前界面exe异步
						listFragment.get(arg0).delayInitAsyncTask();
					}
				});
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Same request as the recommend screen's search, code 21 with the same extra, but without a
	 * transition animation.
	 */
	private void showSearch() {
		Intent intent = new Intent();
		intent.setClass(this, SearchActivity.class);
		intent.putExtra("search_type", "search_attention");
		startActivityForResult(intent, 21);
	}

	/**
	 * Serves fragments by position straight from the activity's listFragment.
	 */
	static class FriendPagerAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {

		private WeakReference<SearchFriendActivity> weakReference;

		private SearchFriendActivity activity;

		public FriendPagerAdapter(FragmentManager fm,
				SearchFriendActivity activity) {
			super(fm);
			weakReference = new WeakReference<SearchFriendActivity>(activity);
			this.activity = weakReference.get();
		}

		@Override
		public Fragment getItem(int position) {
			return activity.listFragment.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The index is taken modulo the title count; since getCount equals that count, the
			// modulo never changes it.
			return mIndicatorTxt[position % mIndicatorTxt.length];
		}

		@Override
		public int getCount() {
			return mIndicatorTxt.length;
		}

		@Override
		public int getIconResId(int index) {
			return mIndicatorIcon[index];
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Removes the three fragments before super.onDestroy; commitAllowingStateLoss lets the commit
	 * go through even if the activity's state has already been saved.
	 */
	@Override
	protected void onDestroy() {
		FragmentTransaction mFragTransaction = getSupportFragmentManager()
				.beginTransaction();
		for (int i = 0; i < listFragment.size(); i++) {
			mFragTransaction.remove(listFragment.get(i));
		}
		mFragTransaction.commitAllowingStateLoss();
		super.onDestroy();
	}
}

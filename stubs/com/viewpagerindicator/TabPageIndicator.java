// Stand-in for TabPageIndicator of Jake Wharton's ViewPagerIndicator, with the app's additions
// (getmTabLayout, getmViewPager, TabView.setCountTitle): a row of tabs, one per page of the ViewPager,
// sharing the width; a tap on a tab shows its page (or tells the reselected listener), and the pager's page
// changes mark the selected tab and pass on to the listener given to setOnPageChangeListener. Tabs take
// the theme's standard android:actionBarTabStyle (background, text), so themes style them with that.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	public static class TabView extends TextView {
		private final CharSequence mTitle;

		public TabView(Context context, CharSequence title) {
			super(context, null, android.R.attr.actionBarTabStyle);
			mTitle = title;
			setGravity(Gravity.CENTER);
			setText(title);
		}

		/** Shows count on a line above the title; null shows the title alone. */
		public void setCountTitle(String count) {
			setText(count == null ? mTitle : count + "\n" + mTitle);
		}
	}

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private OnTabReselectedListener mTabReselectedListener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TabView tab = new TabView(getContext(), adapter.getPageTitle(i));
			if (adapter instanceof TitleCountPagerAdapter) {
				tab.setCountTitle(((TitleCountPagerAdapter) adapter).getUpTile(i));
			}
			if (adapter instanceof IconPagerAdapter) {
				tab.setCompoundDrawablesWithIntrinsicBounds(((IconPagerAdapter) adapter).getIconResId(i), 0, 0, 0);
			}
			tab.setOnClickListener(v -> {
				int old = mViewPager.getCurrentItem();
				mViewPager.setCurrentItem(index);
				if (old == index && mTabReselectedListener != null) {
					mTabReselectedListener.onTabReselected(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		setCurrentItem(mViewPager.getCurrentItem());
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			mTabLayout.getChildAt(i).setSelected(i == item);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	public LinearLayout getmTabLayout() {
		return mTabLayout;
	}

	public ViewPager getmViewPager() {
		return mViewPager;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}

/*
 * Gives navigation pages shared helpers that reach the hosting NavigationActivity: opening either
 * side menu, swapping the content page, and locking or unlocking the swipe that opens the menu.
 * Each activity helper first checks that the fragment is attached to a NavigationActivity and
 * silently does nothing otherwise. isLeaving is cleared in onResume and set in onPause, so it
 * tells whether the page is currently in the foreground.
 */
package com.telrolin.htsg.navigation;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.profile.LoginActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 所有导航中的Fragment的抽离出来的父类
 * 
 * 
 */
public class BaseNavigationFragment extends Fragment {
	/**
	 * True while the page is not in the foreground or has already started LoginActivity;
	 * loginOrRegister reads it and onPause/onResume reset it.
	 */
	protected boolean isLeaving = false;

	public final int MENU_DISABLE = 0;
	public final int MENU_ABLE = 1;

	protected void showNavigatioMenu() {
		if (getActivity() != null
				&& getActivity() instanceof NavigationActivity) {
			NavigationActivity navActivity = (NavigationActivity) getActivity();
			navActivity.showMenu();
		}
	}

	protected void showSecondaryMenu() {
		if (getActivity() != null
				&& getActivity() instanceof NavigationActivity) {
			NavigationActivity navActivity = (NavigationActivity) getActivity();
			navActivity.showSecondaryMenu();
		}
	}

	protected void loginOrRegister() {
		// The flag makes a quick double tap start LoginActivity only once; the next onResume
		// clears it again.
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	protected void showNavigation(String navId, Fragment fragment) {
		if (getActivity() != null
				&& getActivity() instanceof NavigationActivity) {
			NavigationActivity navActivity = (NavigationActivity) getActivity();
			navActivity.switchContent(navId, fragment);
		}
	}

	/**
	 * A stored user id of -1 means no user is logged in, the same test NavigationActivity uses
	 * when it picks its layout.
	 */
	protected boolean isOnline() {
		return getActivity() != null
				&& UserInfoKeeper.readUserId(getActivity()
						.getApplicationContext()) != -1;
	}

	/**
	 * type is unboxed for the switch, so it must not be null; any value other than 0 or 1 leaves
	 * the touch mode unchanged.
	 */
	protected void isShowMenu(Integer type) {
		if (getActivity() != null
				&& getActivity() instanceof NavigationActivity) {
			NavigationActivity navActivity = (NavigationActivity) getActivity();
			switch (type) {
			case MENU_DISABLE:
				navActivity.getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_NONE);
				break;
			case MENU_ABLE:
				navActivity.getSlidingMenu().setTouchModeAbove(
						SlidingMenu.TOUCHMODE_FULLSCREEN);
				break;
			}
		}
	}

	// 当fragment在此界面失去焦点时
	@Override
	public void onPause() {
		super.onPause();
		isLeaving = true;
	}

	// 当fragment在此界面得到焦点时
	@Override
	public void onResume() {
		super.onResume();
		isLeaving = false;
	}

}

/*
 * Hosts the sliding-menu shell: a left navigation menu, a content frame, and for a logged-in user
 * a second, right-hand menu. Pages are swapped through switchContent, which hides pages whose ids
 * are in the cached_navs array and removes all others, keeping mContentFrag and mContentId
 * pointing at the visible page. Push extras arrive through onCreate (via mHandler) or onNewIntent
 * and are routed by showMessage, while local broadcasts adjust the menu's unread counts. At start
 * a worker thread reads the delay_update attribute, and NavigationHandler then decides on the main
 * thread whether to run the update check.
 */
package com.telrolin.htsg.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.keeper.ScreenManager;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.friend.IndexFragment;
import com.telrolin.htsg.maintain.service.MaintainService;
import com.telrolin.htsg.support.ExperienceActivity;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class NavigationActivity extends SlidingFragmentActivity {

	private NavigationMenuFragment mMenuFrag;
	private IndexFragment mMenuSecFrag;
	private Fragment mContentFrag;
	private String mContentId;
	/**
	 * Nav ids whose pages are hidden instead of removed when the user leaves them; loaded once in
	 * onCreate and read only through checkCachable.
	 */
	private String[] cachedNavs;
	private BaseBroadcastReceiver receiver;
	private NavigationHandler navigationHandler;
	/**
	 * The same object as this, kept so the inner receiver can call finish on it.
	 */
	private NavigationActivity activity;
	private MaintainService maintainService;
	/**
	 * Set by showMessage after it tears down the message page; the next switchContent then removes
	 * that page and blanks mContentId, so the target page is always switched to.
	 */
	private boolean isRemoveMessageFragment = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With request_code 23 this starts ExperienceActivity and calls finish; finish does not
		// return early, so the rest of onCreate still runs.
		fowardToExperinence(getIntent());
		activity = this;
		registerBroatcast();
		ScreenManager.getScreenManager().pushActivity(this);
		cachedNavs = getResources().getStringArray(R.array.cached_navs);
		navigationHandler = new NavigationHandler(this);
		maintainService = MaintainService.getInstance(this);
		setBehindContentView(R.layout.zhitu_navigation_menu_frame);
		// Only a fresh start adds the menu fragment; on recreation the fragment manager has
		// already restored it, so it is looked up by container id instead of being added a second
		// time.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mMenuFrag = new NavigationMenuFragment();
			t.replace(R.id.navigation_menu_frame, mMenuFrag);
			t.commit();
		} else {
			mMenuFrag = (NavigationMenuFragment) this
					.getSupportFragmentManager().findFragmentById(
							R.id.navigation_menu_frame);
		}

		// A stored user id other than -1 means logged in: the homepage page plus a right-hand
		// IndexFragment menu in LEFT_RIGHT mode. Otherwise the square page is shown with a
		// left-only menu.
		if (UserInfoKeeper.readUserId(getApplicationContext()) != -1) {
			customizeOnlineSlideMenu();
			mContentFrag = new com.telrolin.htsg.homepage.IndexFragment();
			mContentId = getString(R.string.nav_homepage_index);
			setContentView(R.layout.zhitu_navigation_content_frame);
			showContent(savedInstanceState);
			getSlidingMenu().setSecondaryMenu(
					R.layout.zhitu_navigation_menu_frame_two);
			getSlidingMenu().setSecondaryShadowDrawable(
					R.drawable.zhitu_navigation_bg_menu_shadow_right);
			if (savedInstanceState == null) {
				FragmentTransaction t = this.getSupportFragmentManager()
						.beginTransaction();
				mMenuSecFrag = new IndexFragment();
				t.replace(R.id.menu_frame_two, mMenuSecFrag);
				t.commit();
			} else {
				mMenuSecFrag = (IndexFragment) this
						.getSupportFragmentManager().findFragmentById(
								R.id.menu_frame_two);
			}
		} else {
			customizeSlideMenu();
			mContentFrag = new com.telrolin.htsg.onlinesquare.IndexFragment();
			mContentId = getString(R.string.nav_square_index);
			setContentView(R.layout.zhitu_navigation_content_frame);
			showContent(savedInstanceState);
			// Message 4358 makes NavigationHandler restyle the menu entry menuStrs[2]; it goes
			// through the handler instead of being called here.
			navigationHandler.sendEmptyMessage(4358);
		}

		// 处理推送消息
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("pushAction")) {
			// The push extras are handed to showMessage through mHandler as message 4357 instead
			// of being handled inline.
			Message msg = new Message();
			msg.what = 4357;
			msg.setData(getIntent().getExtras());
			mHandler.sendMessage(msg);
		}
		
		// 显示新消息提醒dialog
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog); 
		
		// 从服务器检查是否有新版本
		checkDelayVersionUpdate();
	}

	/**
	 * Adds mContentFrag under mContentId, or, when the activity is recreated, takes the page that
	 * the fragment manager restored under that tag instead of adding a second one.
	 */
	private void showContent(Bundle savedInstanceState) {
		Fragment restoredFrag = savedInstanceState == null ? null
				: getSupportFragmentManager().findFragmentByTag(mContentId);
		if (restoredFrag != null) {
			mContentFrag = restoredFrag;
		} else {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.navigation_content_frame, mContentFrag,
							mContentId).commit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		fowardToExperinence(intent);
		// When logged out, rebuild the guest layout: drop the old menu, the current page and the
		// cached pages, then add a fresh square page. When logged in, an intent with a push message
		// is handled as one.
		if (!UserInfoKeeper.isOnline(activity)) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			t.remove(mMenuFrag);
			t.remove(mContentFrag);
			// Each cached page is looked up by its tag and removed only if it was ever added, so
			// the guest layout starts with no stale pages under those tags.
			if (getSupportFragmentManager().findFragmentByTag(
					getString(R.string.nav_localcenter_index)) != null) {
				t.remove(getSupportFragmentManager().findFragmentByTag(
						getString(R.string.nav_localcenter_index)));
			}
			if (getSupportFragmentManager().findFragmentByTag(
					getString(R.string.nav_homepage_index)) != null) {
				t.remove(getSupportFragmentManager().findFragmentByTag(
						getString(R.string.nav_homepage_index)));
			}
			if (getSupportFragmentManager().findFragmentByTag(
					getString(R.string.nav_square_index)) != null) {
				t.remove(getSupportFragmentManager().findFragmentByTag(
						getString(R.string.nav_square_index)));
			}
			mMenuFrag = new NavigationMenuFragment();
			t.replace(R.id.navigation_menu_frame, mMenuFrag);
			t.commit();
			mContentFrag = new com.telrolin.htsg.onlinesquare.IndexFragment();
			mContentId = getString(R.string.nav_square_index);
			customizeSlideMenu();
			setContentView(R.layout.zhitu_navigation_content_frame);
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.navigation_content_frame, mContentFrag,
							mContentId).commit();
			// Same menu restyle request as in the guest branch of onCreate.
			navigationHandler.sendEmptyMessage(4358);
		} else if (intent.hasExtra("pushAction")) {
			showMessage(intent.getExtras());
		}
	}

	/**
	 * Finishes other screens by broadcast, refreshes the menu counts, then switches to the page
	 * for the push type. If the message page is current and the type switches pages, it is
	 * removed and flagged so that the next switchContent drops it.
	 */
	public void showMessage(Bundle data) {
		// getInt gives 0 when the key is missing; 0 matches no case below, so only the broadcast
		// and the count refresh happen.
		Integer action = data.getInt("pushAction");
		clearOtherActivity();
		mMenuFrag.initMessageCount();
		if (mContentFrag instanceof com.telrolin.htsg.message.IndexFragment && (action == 2 || action == 3 || action == 4 || action == 7 || action == 8)){
			((com.telrolin.htsg.message.IndexFragment) mContentFrag).removeFragment();
			isRemoveMessageFragment = true;
		}
		switch (action) {
		case 2:
		case 3:
		case 4:
		case 7:
			// The cast to the message page below relies on switchFragment having made it
			// mContentFrag through switchContent.
			mMenuFrag.switchFragment(getString(R.string.nav_message_index));
			// Index passed to loadMessage: types 2 and 3 load 0, type 4 loads 1, type 7 loads 2.
			int position = 0;
			switch (action) {
			case 2:
				position = 0;
				break;
			case 3:
				position = 0;
				break;
			case 4:
				position = 1;
				break;
			case 7:
				position = 2;
				break;
			}
			((com.telrolin.htsg.message.IndexFragment) mContentFrag).loadMessage(position);
			break;
		case 8:
			// As above, the cast relies on switchFragment having made the private-message page
			// current.
			mMenuFrag.switchFragment(getString(R.string.nav_primessage_index));
			((com.telrolin.htsg.privatemsg.IndexFragment) mContentFrag)
					.loadFirstData();
			break;
		}

	}

	public void registerBroatcast() {
		receiver = new BaseBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telrolin.htsg.base.ACTION_FINISH_HOME");
		filter.addAction("com.telrolin.htsg.base.ACTION_UPDATE_MESSAGE");
		// Only the app's own broadcasts may finish this screen or change its counts.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	public void clearOtherActivity() {
		// Sent as a global broadcast, not through the LocalBroadcastManager this screen listens
		// on.
		Intent intent = new Intent("com.telrolin.htsg.base.ACTION_FINISH_OTHER");
		sendBroadcast(intent);
	}

	/**
	 * Differs from customizeSlideMenu by also setting the right-hand offset and LEFT_RIGHT mode,
	 * which the secondary menu set in onCreate needs.
	 */
	public void customizeOnlineSlideMenu() {
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.zhitu_navigation_bg_menu_shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setBehindRightOffsetRes(R.dimen.slidingmenu_right_offset);
		sm.setFadeDegree(0.0f);
		sm.setBehindScrollScale(0f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setMode(SlidingMenu.LEFT_RIGHT);
	}

	public void customizeSlideMenu() {
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.zhitu_navigation_bg_menu_shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.0f);
		sm.setBehindScrollScale(0f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setMode(SlidingMenu.LEFT);
	}

	@Override
	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		getSlidingMenu().showSecondaryMenu();
	}

	/**
	 * Outgoing page: hidden and told startCache if its id is cachable, otherwise removed. Incoming
	 * page: if cachable and already in the manager it is shown and told stopCache; otherwise the
	 * passed fragment is added under navId. Example with cached_navs = {A}: A to B hides A and
	 * adds B; B to A removes B and shows the kept A, ignoring the fragment argument. An unchanged
	 * navId changes nothing but still closes the menu.
	 */
	public void switchContent(String navId, Fragment fragment) {
		boolean addNewFrag = false;
		if(isRemoveMessageFragment) {
			isRemoveMessageFragment = false;
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.remove(mContentFrag);
			ft.commit();
			mContentId = "";
		}
		if (!navId.equals(mContentId)) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// mContentId can be null after setmContentId(null); checkCachable cannot take a null
			// id.
			if (mContentId != null && checkCachable(mContentId)) {
				ft.hide(mContentFrag);
				if (mContentFrag instanceof NavigationCacheFragment) {
					((NavigationCacheFragment) mContentFrag).startCache();
				}
			} else {
				ft.remove(mContentFrag);
			}
			if (checkCachable(navId)) {// 来自缓存
				Fragment cacheFrag = getSupportFragmentManager()
						.findFragmentByTag(navId);
				if (cacheFrag != null) {
					ft.show(cacheFrag);
					if (cacheFrag instanceof NavigationCacheFragment) {
						((NavigationCacheFragment) cacheFrag).stopCache();
					}
					mContentFrag = cacheFrag;
				} else {
					addNewFrag = true;
				}
			} else {// 不来自缓存
				addNewFrag = true;
			}

			if (addNewFrag) {
				ft.add(R.id.navigation_content_frame, fragment, navId);
				mContentFrag = fragment;
			}
			mContentId = navId;
			ft.commit();
		}
		// Only a newly added page gets this listener, and it replaces any earlier one; it reads
		// mContentFrag when the menu finishes closing, so a DelayInitFragment starts its load
		// once, after the slide.
		if(addNewFrag) {
			getSlidingMenu()
			.setOnClosedListener(new SlidingMenu.OnClosedListener() {
				@Override
				public void onClosed() {
					if (mContentFrag instanceof DelayInitFragment) {
						((DelayInitFragment) mContentFrag)
								.delayInitAsyncTask();
					}
				}
			});
		}
		this.getSlidingMenu().showContent();
	}

	/**
	 * Lays a new square page over the current one, hiding instead of removing it, and disables the
	 * swipe so the menu stays shut. mContentId is left unchanged, which squreToHomepage needs to
	 * find the hidden page by its tag.
	 */
	public void goToSqure() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		Fragment cacheFrag = new com.telrolin.htsg.onlinesquare.IndexFragment();
		ft.add(R.id.navigation_content_frame, cacheFrag, "onlinesquare");
		ft.hide(mContentFrag);
		mContentFrag = cacheFrag;
		ft.commit();
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	public void squreToHomepage() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Finds the page that goToSqure hid. If none exists under mContentId, an empty transaction
		// is committed, but the swipe is still re-enabled.
		Fragment cacheFrag = getSupportFragmentManager().findFragmentByTag(mContentId);
		if (cacheFrag != null) {
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			ft.show(cacheFrag);
			ft.remove(mContentFrag);
			mContentFrag = cacheFrag;
		}
		ft.commit();
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/**
	 * Linear scan of the resource array; navId must not be null.
	 */
	public boolean checkCachable(String navId) {
		for (String cachedNav : cachedNavs) {
			if (navId.equals(cachedNav)) {
				return true;
			}
		}
		return false;
	}

	public void showShareInfo(){
		mMenuFrag.showShareListFragment();
	}
	private void showExitDialog(){
		final ZTDialogFragment ztDialog = new ZTDialogFragment();
		// Confirming stops ShareSDK and calls ScreenManager.popAllActivityExceptOne(null);
		// cancelling only closes the dialog.
		ztDialog.show(NavigationActivity.this,"是否退出织图？", null, "确定", new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ztDialog.dismiss();
				ShareSDK.stopSDK(getApplicationContext());
				ScreenManager.getScreenManager().popAllActivityExceptOne(null);
			}
		}, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ztDialog.dismiss();
			}
		}, true);
	}
	/**
	 * Static, so the first-press state is shared by every instance of this activity.
	 */
	private static Boolean isExit = false;

	/**
	 * The first press shows a toast and arms isExit; a Timer thread clears it after 2000 ms. A
	 * second press inside that window stops ShareSDK and calls
	 * ScreenManager.popAllActivityExceptOne(null).
	 */
	private void exitBy2Click() {

		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT)
					.show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {

				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 2000);
		} else {
			
			ShareSDK.stopSDK(getApplicationContext());
			ScreenManager.getScreenManager().popAllActivityExceptOne(null);

		}

	}

	public NavigationMenuFragment getmMenuFrag() {
		return mMenuFrag;
	}

	public void setmMenuFrag(NavigationMenuFragment mMenuFrag) {
		this.mMenuFrag = mMenuFrag;
	}

	public Fragment getmContentFrag() {
		return mContentFrag;
	}

	public void setmContentFrag(Fragment mContentFrag) {
		this.mContentFrag = mContentFrag;
	}

	public String getmContentId() {
		return mContentId;
	}

	public void setmContentId(String mContentId) {
		this.mContentId = mContentId;
	}

	// 2次退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the local center page first; only when its onPressBack returns false does
		// the double-press exit run. Back always returns true here, so super.onKeyDown is never
		// called for it.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 本地中心页面可先处理返回键
			if(mContentFrag!=null&&mContentFrag instanceof com.telrolin.htsg.localcenter.IndexFragment){
				boolean consume=((com.telrolin.htsg.localcenter.IndexFragment)mContentFrag).onPressBack();
				if(consume){
					handled = true;
					break;
				}
			}
			exitBy2Click(); // 调用双击退出函数
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		// Pairs with registerBroatcast; without it the local broadcast manager would still hold
		// this receiver.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
	
	/**
	 * The lookup runs off the main thread and its result is passed to navigationHandler. Null or 0
	 * sends DELAY_UPDATE_CANCEL, which leads to checkVersionUpdate; any other value sends
	 * DELAY_UPDATE_CONFIRM, for which handleMessage has no case, so no check runs.
	 */
	private void checkDelayVersionUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Integer delayUpdate = maintainService.getSysAttrByName("delay_update");
				if(delayUpdate == null || delayUpdate == 0) {
					navigationHandler.sendEmptyMessage(NavigationHandler.DELAY_UPDATE_CANCEL);
				} else {
					navigationHandler.sendEmptyMessage(NavigationHandler.DELAY_UPDATE_CONFIRM);
				}
			}
		}).start();
	}
	/**
	 * Umeng checks only on Wi-Fi and shows no dialog on its own; the result arrives in
	 * updateListener.
	 */
	private void checkVersionUpdate() {
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.setUpdateListener(updateListener);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.update(this);
	}

	/**
	 * "Update now" opens downloadUrl through an ACTION_VIEW intent. "Later" writes 1 to
	 * delay_update on a worker thread, so once the value is stored, checkDelayVersionUpdate skips
	 * the check.
	 */
	public void showUpdateDialog(String downloadUrl, String message) {
		final String _downloadUrl = downloadUrl;
		final ZTDialogFragment updateDialogFragment = new ZTDialogFragment();
		updateDialogFragment.show(NavigationActivity.this, message,
				"织图有新版本更新", "立即更新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateDialogFragment.dismiss();
						startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse(_downloadUrl)));
					}
				}, "以后再说", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateDialogFragment.dismiss();
						new Thread(new Runnable() {
							@Override
							public void run() {
								maintainService.updateSysAttr(1, "delay_update");
							}
						}).start();
					}
				}, true);
	}

	/**
	 * Only status 0 is acted on: Umeng's own dialog is shown and delay_update is set to 1 on a
	 * worker thread, so the check is not repeated while that value stays stored. Other statuses
	 * are ignored.
	 */
	private UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			switch (updateStatus) {
			case 0: // has update
				UmengUpdateAgent.showUpdateDialog(NavigationActivity.this, updateInfo);
				new Thread(new Runnable() {
					@Override
					public void run() {
						maintainService.updateSysAttr(1, "delay_update");
					}
				}).start();
				break;
			}
		}
	};
	
	private void fowardToExperinence(Intent intent){
		// A missing extra gives -1, so ordinary launches fall through.
		if(intent.getIntExtra("request_code", -1)==23){
			Intent nextIntent = new Intent(this, ExperienceActivity.class);
			startActivity(nextIntent);
			finish(); 
		}
	}

	/**
	 * Registered in registerBroatcast and unregistered in onDestroy; it runs on the main thread,
	 * so it can change the menu fragment directly.
	 */
	class BaseBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.telrolin.htsg.base.ACTION_FINISH_HOME".equals(action)) {
				activity.finish();
			} else if ("com.telrolin.htsg.base.ACTION_UPDATE_MESSAGE".equals(action)) {
				// Types 2 and 3 both raise the comment count; 4 raises liked, 6 follow, 7
				// private messages and 8 chats. Other types change no count, but
				// handleMessageCount still runs.
				int pushAction = intent.getExtras().getInt("pushAction");
				switch (pushAction) {
				case 2: {
					int commentCount = getmMenuFrag().getCommentCount();
					commentCount++;
					getmMenuFrag().setCommentCount(commentCount);
				}
					break;
				case 3: {
					int replyCount = getmMenuFrag().getCommentCount();
					replyCount++;
					getmMenuFrag().setCommentCount(replyCount);
				}
					break;
				case 4: {
					int likedCount = getmMenuFrag().getLikedCount();
					likedCount++;
					getmMenuFrag().setLikedCount(likedCount);
				}
					break;
				case 6: {
					int followCount = getmMenuFrag().getFollowCount();
					followCount++;
					getmMenuFrag().setFollowCount(followCount);
				}
					break;
				case 7: {
					int privateMsgCount = getmMenuFrag().getPrivateMsgCount();
					privateMsgCount++;
					getmMenuFrag().setPrivateMsgCount(privateMsgCount);
				}
					break;
				case 8:
					getmMenuFrag().setChatMsgCount(getmMenuFrag().getChatMsgCount() + 1);
					break;
				default:
					break;
				}
				// Runs after every ACTION_UPDATE_MESSAGE, including types that changed no count.
				getmMenuFrag().handleMessageCount();
			}
		}
	}

	/**
	 * A static nested class, so it holds no implicit reference to the outer activity and reaches
	 * it only through the activity field. Only 4358 and DELAY_UPDATE_CANCEL have cases; any other
	 * code reaches only BaseHandler.
	 */
	static class NavigationHandler extends BaseHandler {
		public static final int DELAY_UPDATE_CONFIRM = 12289;
		public static final int DELAY_UPDATE_CANCEL = 12290;
		private NavigationActivity activity;

		public NavigationHandler(NavigationActivity activity) {
			this.activity = new WeakReference<NavigationActivity>(activity)
					.get();
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4358:
				activity.getmMenuFrag().changeItemStyle(
						activity.getmMenuFrag().menuStrs[2]);
				break;
			case DELAY_UPDATE_CANCEL:
				activity.checkVersionUpdate();
				break;
			}
		}
	}

	/**
	 * Only 4357 has a case; it passes the message's bundle, the original intent extras, to
	 * showMessage.
	 */
	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4357:
				showMessage(msg.getData());
				break;
			}
		};
	};
}

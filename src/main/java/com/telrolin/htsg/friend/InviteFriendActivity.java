/*
 * Hosts a four-tab pager of friend-invite pages and binds a social account after the user
 * authorizes one. init fills listFragment, and FriendPagerAdapter serves those fragments by tab
 * index, so the fragment list, the titles and the icons must stay in the same order. Authorization
 * callbacks from ShareSDKAuthorizeActivity turn the platform response into a UserSocialAccount and
 * post it to InviteFriendHandler. The handler then shows a loading dialog and starts
 * BindSocialAccountTask, which hands the same handler to UserInfoService so the results come back
 * as messages. The search box opens SearchActivity with a search type chosen from the tab that is
 * currently shown.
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
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.ShareSDKAuthorizeActivity;
import com.telrolin.htsg.common.pojo.UserSocialAccount;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.share.SearchActivity;
import com.telrolin.ui.common.widget.view.SlipNotViewPager;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class InviteFriendActivity extends ShareSDKAuthorizeActivity {

	/**
	 * Tab titles. Their order must match the fragments added in init and the icons in
	 * mIndicatorIcon, and the array length sets the adapter's page count.
	 */
	private static String[] mIndicatorTxt = { "新浪微博", "微信", "QQ好友", "织图" };
	/**
	 * Filled in init. getIconResId indexes it by tab position, so it needs as many entries as
	 * mIndicatorTxt.
	 */
	private static Integer[] mIndicatorIcon;
	private TabPageIndicator indicator;
	private FriendPagerAdapter mPagerAdater;
	private UserInfoService userInfoService;
	/**
	 * Replaced with a new flag on every bind run and passed to bindSocialAccount together with
	 * mHandler.
	 */
	private AtomicBoolean asyncCache;
	private TextView searchEditText;
	/**
	 * Pages in tab order: indexes 0 to 2 are InviteFriendFragments for platform codes 2, 5 and 6,
	 * and index 3 is AddFriendFragment. getItem, onPageSelected and authorSuccess all depend on
	 * this order.
	 */
	private List<DelayInitFragment> listFragment = new ArrayList<DelayInitFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that it applies to the views inflated from the
		// layout.
		setTheme(R.style.StyledIndicators);
		setContentView(R.layout.zhitu_friend_invite_index);
		// init must run first, because initListener attaches listeners to indicator and
		// searchEditText, which init looks up.
		init();
		initListener();
	}

	private void init() {
		listFragment.add(InviteFriendFragment.getInstance(Integer.valueOf(2)));
		listFragment.add(InviteFriendFragment.getInstance(Integer.valueOf(5)));
		listFragment
				.add(InviteFriendFragment.getInstance(Integer.valueOf(6)));
		listFragment.add(AddFriendFragment.getInstance());
		this.userInfoService = UserInfoService.getInstance(this);
		// The inherited mHandler is created here, so authorization callbacks and the bind task
		// that post to it rely on init having run.
		mHandler = new InviteFriendHandler(this);
		mIndicatorIcon = new Integer[] { R.drawable.zhitu_friend_icon_sina,
				R.drawable.zhitu_friend_icon_weixin,
				R.drawable.zhitu_friend_icon_qq,
				R.drawable.zhitu_friend_icon_zt };
		SlipNotViewPager pager = (SlipNotViewPager) findViewById(R.id.pager);
		// The adapter reads listFragment and mIndicatorIcon, so both are filled before it is
		// created.
		this.mPagerAdater = new FriendPagerAdapter(getSupportFragmentManager(),
				this);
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
			public void onClick(View view) {
				showSearch();
			}
		});
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Lets the selected fragment start its deferred loading. The hint matches the type
			// showSearch will pick: tab 0 searches for people to invite, and every other tab
			// searches followed users.
			public void onPageSelected(int arg0) {
				listFragment.get(arg0).delayInitAsyncTask();
				if (arg0 == 0) {
					searchEditText.setHint("搜索新浪好友");
				} else {
					searchEditText.setHint("搜索织图用户");
				}
			}
		});
	}

	private void showSearch() {
		String searchType = "search_attention";
		// Tab 0 uses "search_invite" and the other tabs keep "search_attention". Request code 21
		// is the one checked in onActivityResult.
		if (indicator.getmViewPager().getCurrentItem() == 0) {
			searchType = "search_invite";
		}
		Intent intent = new Intent();
		intent.setClass(this, SearchActivity.class);
		intent.putExtra("search_type", searchType);
		startActivityForResult(intent, 21);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.save_state);
	}

	private void back() {
		this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Only platform code 2 triggers a reaction, which reloads tab 0, the fragment created with
	 * code 2. Other codes are ignored.
	 */
	private void authorSuccess(Integer platformCode) {
		switch (platformCode) {
		case 2:
			((InviteFriendFragment) listFragment.get(0)).loadCacheDataOrPre();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the search request is handled. A RESULT_OK shows a success tip, and a cancel or any
		// other result shows nothing.
		switch (requestCode) {
		case 21:
			if (resultCode == RESULT_OK) {
				showTipDialog("邀请成功!");
			}
			break;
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

	@Override
	protected void onDestroy() {
		// Removes every pager fragment in one transaction. commitAllowingStateLoss is used because
		// onDestroy can run after the state is saved, and a plain commit would then throw
		// IllegalStateException.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < listFragment.size(); ++i) {
			ft.remove(listFragment.get(i));
		}
		ft.commitAllowingStateLoss();
		super.onDestroy();
	}

	/**
	 * The activity is captured when the handler is built. COMMON_SUCCESS_AUTHORIZE is posted by
	 * the authorization callbacks of the activity.
	 */
	public static class InviteFriendHandler extends BaseHandler {
		private WeakReference<InviteFriendActivity> mWeekReference;
		private InviteFriendActivity activity;
		public static final int COMMON_SUCCESS_LOCATION_UPDATE = 0x01;
		public static final int COMMON_SUCCESS_AUTHORIZE = 0x02;

		public InviteFriendHandler(InviteFriendActivity activity) {
			super(activity);
			this.mWeekReference = new WeakReference<InviteFriendActivity>(
					activity);
			this.activity = mWeekReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// COMMON_SUCCESS_AUTHORIZE starts the bind. The other two branches close the loading
			// dialog opened in successAuthorize: one passes the account's platform code to
			// authorSuccess, and the other shows errorMsg only when the data bundle contains it.
			switch (msg.what) {
			case COMMON_SUCCESS_AUTHORIZE:
				UserSocialAccount userSocialAccount = (UserSocialAccount) msg.obj;
				activity.successAuthorize(userSocialAccount);
				break;
			case 4357: {
				activity.hiddenLoadingDialog();
				UserSocialAccount account = (UserSocialAccount) msg.obj;
				activity.authorSuccess(account.getPlatformCode());
				break;
			}
			case 4103:
			case 4102: {
				activity.hiddenLoadingDialog();
				if (msg.getData().containsKey("errorMsg")) {
					activity.showTipDialog(msg.getData().getString(
							"errorMsg"));
				}
				break;
			}
			}
		}

	}

	/**
	 * The loading dialog stays open until the handler receives one of the result codes that hide
	 * it.
	 */
	private void successAuthorize(UserSocialAccount userSocialAccount) {
		showLoadingDialog("保存中");
		BindSocialAccountTask task = new BindSocialAccountTask(this,
				userSocialAccount);
		task.start();
	}

	/**
	 * Runs the bind off the UI thread. The service gets the activity's handler, so its results
	 * arrive as InviteFriendHandler messages.
	 */
	static class BindSocialAccountTask extends Thread {
		private WeakReference<InviteFriendActivity> weakReference;
		private InviteFriendActivity activity;
		private UserSocialAccount userSocialAccount;

		public BindSocialAccountTask(InviteFriendActivity fragment,
				UserSocialAccount userSocialAccount) {
			this.weakReference = new WeakReference<InviteFriendActivity>(
					fragment);
			this.activity = weakReference.get();
			this.userSocialAccount = userSocialAccount;
		}

		@Override
		public void run() {
			super.run();
			activity.asyncCache = new AtomicBoolean();
			activity.userInfoService.bindSocialAccount(userSocialAccount,
					activity.asyncCache, activity.mHandler);
		}
	}

	/**
	 * getCount is the title count (four), so listFragment must hold at least four fragments for
	 * getItem. The modulo in getPageTitle keeps the title index in range.
	 */
	static class FriendPagerAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {
		private WeakReference<InviteFriendActivity> weakReference;
		private InviteFriendActivity activity;

		public FriendPagerAdapter(FragmentManager fm, InviteFriendActivity activity) {
			super(fm);
			this.weakReference = new WeakReference<InviteFriendActivity>(
					activity);
			this.activity = weakReference.get();
		}

		@Override
		public Fragment getItem(int position) {
			return activity.listFragment.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mIndicatorTxt[position % mIndicatorTxt.length];
		}

		@Override
		public int getCount() {
			return mIndicatorTxt.length;
		}

		public int getIconResId(int index) {
			return mIndicatorIcon[index];
		}
	}

	/**
	 * Converts the Weibo response into an account and posts it as COMMON_SUCCESS_AUTHORIZE. The
	 * RenRen callback below follows the same path.
	 */
	@Override
	public void onSinaWeiboAuthorizeComplete(Platform weibo, int action,
			HashMap<String, Object> res) {
		UserSocialAccount userSocialAccount = userInfoService
				.handleCompleteForBindAccount(weibo, res, this);
		mHandler.obtainMessage(InviteFriendHandler.COMMON_SUCCESS_AUTHORIZE,
				userSocialAccount).sendToTarget();
	}

	/**
	 * Left empty, so a completed Qzone authorization starts no bind.
	 */
	@Override
	protected void onQzoneAuthorizeComplete(Platform weibo, int action,
			HashMap<String, Object> res) {
	}

	@Override
	protected void onRenRenAuthorizeComplete(Platform weibo, int action,
			HashMap<String, Object> res) {
		UserSocialAccount userSocialAccount = userInfoService
				.handleCompleteForBindAccount(weibo, res, this);
		mHandler.obtainMessage(InviteFriendHandler.COMMON_SUCCESS_AUTHORIZE,
				userSocialAccount).sendToTarget();
	}

}

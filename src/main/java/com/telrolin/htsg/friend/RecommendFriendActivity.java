/*
 * Shows users recommended from the signed-in social platforms as a list in which each row can be
 * followed or unfollowed. Setup checks three ShareSDK platforms and, if any is authorized, starts
 * a background thread that asks FriendManagerService for recommendations. Results, follow outcomes
 * and errors all come back as messages to mHandler. Follow and unfollow requests record the tapped
 * row in position. An unfollow also stashes the row's previous relation in cancelMututal, so the
 * handler can restore it on error or clear it on success. Row buttons are toggled from each
 * UserOnlineInfo's isMututal value by concernTransaction.
 */
package com.telrolin.htsg.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.constants.ShareConstants;
import com.telrolin.htsg.common.pojo.Friend;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.friend.service.FriendManagerService;
import com.telrolin.htsg.otherhome.OtherHomeIndexActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.share.SearchActivity;
import com.telrolin.ui.common.widget.ZTEndlessAdapter;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.assist.PauseOnScrollListener;
import com.callario.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * description:推荐好友界面
 */
public class RecommendFriendActivity extends BaseActivity {

	private TextView searchEditText;

	private FriendManagerService friendManagerService;// 关注管理服务

	private UserInfoService userService;// 用户服务

	/**
	 * Each worker thread replaces this with a fresh flag just before calling the service, and the
	 * service receives that same flag.
	 */
	private AtomicBoolean asyncCache;// 原子量异步缓存标志

	private DisplayImageOptions avatarOptions;// 图片装载配置

	private static final Integer limit = 10;// 每批次装载条数

	private DisplayMetrics mDisplayMetrics;

	private ZTEndlessAdapter mEndLessAdapter;

	private ListView mListView;

	private View loading;

	private ZTLoadingDialog loadingDialog;

	private List<UserOnlineInfo> friendList = new ArrayList<UserOnlineInfo>();

	/**
	 * True from refresh until fetchDataSuccess runs. isLoad records whether the last fetch
	 * returned any rows and drives checkHasNextPage.
	 */
	private boolean isLoading = false;

	/**
	 * Index of the row whose follow or unfollow is in flight. Only the most recent request's index
	 * is kept, and the handler applies its reply to this index.
	 */
	private Integer position = 0;

	/**
	 * The relation value a row had before an unfollow tap reset it; it is non-null only between
	 * that tap and the reply.
	 */
	private Integer cancelMututal;

	private boolean isLoad = false;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.zhitu_friend_recommend_index);
		init();
		initListener();
	}

	/**
	 * Order matters: the endless adapter must exist before checkHasNextPage, and loading must be
	 * found before initAsyncTask, which may call showLoading.
	 */
	private void init() {
		searchEditText = (TextView) findViewById(R.id.edittext_search_friend);
		friendManagerService = FriendManagerService.getInstance(this);
		userService = UserInfoService.getInstance(this);
		asyncCache = new AtomicBoolean(false);
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// Avatars use one placeholder for loading, empty and failed URIs, are drawn with rounded
		// corners of radius 10, and are cached in memory and on disc.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		mListView = (ListView) findViewById(R.id.listview);
		// Wraps mListAdapter and adds a pending row that stopAppending and restartAppending switch
		// off and on.
		mEndLessAdapter = new ZTEndlessAdapter(this, mListAdapter,
				R.layout.zhitu_common_vertical_pending) {
			@Override
			protected void cacheInBackground() {
				if (isLoad && !isLoading) {
				}
			}
		};
		mListView.setAdapter(mEndLessAdapter);
		loading = findViewById(R.id.progressBar_loading);
		// isLoad is still false here, so appending is stopped before any data arrives.
		checkHasNextPage();
		initAsyncTask();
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
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Also re-run by refreshFriendState. If none of the three platforms is authorized, nothing is
	 * fetched and the spinner is hidden, leaving the list empty.
	 */
	private void initAsyncTask() {
		ShareSDK.initSDK(this, ShareConstants.enableStatistics);
		// 检索已认证的用户
		Platform sinaWeibo = ShareSDK.getPlatform(this, "SinaWeibo");
		Platform renrenWeibo = ShareSDK.getPlatform(this, "Renren");
		Platform qzoneWeibo = ShareSDK.getPlatform(this, "QZone");
		if (sinaWeibo.isValid() || renrenWeibo.isValid() || qzoneWeibo.isValid()) {
			showLoading();
			refresh();
		} else {
			hiddenLoading();
		}
	}

	private void showSearch() {
		Intent intent = new Intent();
		intent.setClass(this, SearchActivity.class);
		intent.putExtra("search_type", "search_attention");
		// Request code 21; onActivityResult handles every result code alike.
		startActivityForResult(intent, 21);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.save_state);
	}

	/**
	 * Called from every onResume, so the list always has this listener tied to imageLoader with
	 * both flags set to true.
	 */
	private void applyScrollListener() {
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));
	}

	/**
	 * Background unfollow: passes the signed-in user's id, the target id, a fresh flag and
	 * mHandler with operation code 9 to the service, whose replies arrive as handler messages.
	 */
	static class CancelConcernTask extends Thread {

		private WeakReference<RecommendFriendActivity> weakReference;

		private RecommendFriendActivity fragment;

		private Integer concernId;

		public CancelConcernTask(RecommendFriendActivity fragment,
				Integer concernId) {
			weakReference = new WeakReference<RecommendFriendActivity>(fragment);
			this.fragment = weakReference.get();
			this.concernId = concernId;
		}

		@Override
		public void run() {
			super.run();
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			fragment.friendManagerService.cancelConcern(BaseApplication
					.getInstance().getUserId_2(), concernId,
					fragment.asyncCache, fragment.mHandler, 9);
		}
	}

	/**
	 * Like CancelConcernTask but calls concern with operation code 8, the value updateView checks
	 * before copying the new relation into the row.
	 */
	static class ConcernTask extends Thread {

		private WeakReference<RecommendFriendActivity> weakReference;

		private RecommendFriendActivity fragment;

		private Integer concernId;

		public ConcernTask(RecommendFriendActivity fragment, Integer concernId) {
			weakReference = new WeakReference<RecommendFriendActivity>(fragment);
			this.fragment = weakReference.get();
			this.concernId = concernId;
		}

		@Override
		public void run() {
			super.run();
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			fragment.friendManagerService.concern(BaseApplication.getInstance()
					.getUserId_2(), concernId, fragment.asyncCache,
					fragment.mHandler, 8);
		}
	}

	/**
	 * Marks a load in progress and fetches recommendations on a worker thread; the list reaches
	 * fetchDataSuccess through message 4353.
	 */
	public void refresh() {
		isLoading = true;
		isLoad = true;
		new LoadRefreshTask(this).start();
	}

	/**
	 * Shows a modal loading dialog and starts the follow on a worker thread; showTipDialog hides
	 * the dialog on success or on a 4098 error.
	 */
	public void concern(Integer position) {
		showLoadingDialog(null);
		// 保存此时偏移量
		this.position = position;
		new ConcernTask(this, friendList.get(position).getId()).start();
	}

	/**
	 * The row buttons call this after they have already set the row to the non-mutual value, so
	 * the list state changes before the server replies.
	 */
	public void cancelConcern(Integer position) {
		showLoadingDialog(null);
		// 保存此时偏移量
		this.position = position;
		new CancelConcernTask(this, friendList.get(position).getId()).start();
	}

	/**
	 * Success ends the rollback window, then redraws the saved row and shows the server's
	 * successMsg.
	 */
	protected void optSuccess(Bundle data) {
		cancelMututal = null;
		updateView(position, data);
		showTipDialog(data.getString("successMsg"));
	}

	/**
	 * Fetches platform recommendations in one service call; the service posts the list to
	 * mHandler.
	 */
	static class LoadRefreshTask extends Thread {

		private WeakReference<RecommendFriendActivity> weakReference;

		private RecommendFriendActivity fragment;

		public LoadRefreshTask(RecommendFriendActivity fragment) {
			weakReference = new WeakReference<RecommendFriendActivity>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			fragment.friendManagerService
					.queryPlatformRecommendUser(fragment.asyncCache,
							fragment.mHandler);
		}
	}

	/**
	 * Turns the endless adapter's pending row on or off according to isLoad.
	 */
	public void checkHasNextPage() {
		if (!isLoad) {
			mEndLessAdapter.stopAppending();
		} else {
			mEndLessAdapter.restartAppending();
		}
	}

	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	private void hiddenLoading() {
		loading.setVisibility(View.GONE);
	}

	/**
	 * Creates a new dialog on each call; hiddenLoadingDialog hides only the one currently stored
	 * in loadingDialog.
	 */
	private void showLoadingDialog(String tip) {
		loadingDialog = new ZTLoadingDialog(this, tip, true,
				R.style.CustomLoadingDialog);
		loadingDialog.showDialog();
	}

	private void hiddenLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}
	}

	/**
	 * Opens the tapped user's home page with request code 22, passing the id under the key userId.
	 */
	private void showOtherHome(Integer userId) {
		Intent intent = new Intent();
		intent.setClass(this, OtherHomeIndexActivity.class);
		Bundle data = new Bundle();
		data.putInt("userId", userId);
		intent.putExtras(data);
		startActivityForResult(intent, 22);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Empties the list and repeats the platform check, so rows reappear only after a new fetch.
	 */
	public void refreshFriendState() {
		friendList.clear();
		mEndLessAdapter.notifyDataSetChanged();
		showLoading();
		initAsyncTask();
	}

	/**
	 * Reads friendList directly, so any change to that list needs notifyDataSetChanged on the
	 * endless wrapper.
	 */
	private BaseAdapter mListAdapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			// Item ids are user ids rather than positions.
			return friendList.get(position).getId();
		}

		@Override
		public Object getItem(int position) {
			return friendList.get(position);
		}

		@Override
		public int getCount() {
			return friendList.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final UserOnlineInfo friend = friendList.get(position);
			// Rows are recycled, so every listener, label, icon and button state is set again
			// below to keep nothing from the previous user.
			View view = convertView;
			List<Button> listBtn = new ArrayList<Button>();
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.zhitu_friend_recommend_item, null);
			}
			// Listeners capture this call's position and friend; the concern buttons look the
			// entry up by position again when tapped.
			view.findViewById(R.id.btn_list_item).setOnClickListener(
					new android.view.View.OnClickListener() {
						public void onClick(View v) {
							showOtherHome(friend.getId());
						}
					});
			TextView name = (TextView) view.findViewById(R.id.textview_name);
			name.setText(friend.getUserName());
			ImageView socialIcon = (ImageView) view
					.findViewById(R.id.imageview_social_icon);
			TextView platformNameText = (TextView) view
					.findViewById(R.id.textview_platform_name);
			String platformName = "织图用户";
			// Codes 2, 3, 4 and 6 set both label and icon. Any other code keeps the default label
			// and clears the icon.
			switch (friend.getPlatformCode()) {
			case 2:
				platformName = "新浪好友";
				socialIcon.setImageResource(R.drawable.zhitu_friend_icon_sina);
				break;
			case 3:
				platformName = "人人好友";
				socialIcon.setImageResource(R.drawable.zhitu_friend_icon_renren);
				break;
			case 4:
				platformName = "qq好友";
				socialIcon.setImageResource(R.drawable.zhitu_friend_icon_qq);
				break;
			case 6:
				platformName = "qq好友";
				socialIcon.setImageResource(R.drawable.zhitu_friend_icon_qq);
				break;
			default:
				socialIcon.setImageDrawable(null);
				break;
			}
			platformNameText.setText(platformName);
			// 关注
			Button concernBtn = (Button) view.findViewById(R.id.button_concern);
			concernBtn
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 请求用户关注
							concern(position);
						}
					});
			// 已关注
			Button concernedBtn = (Button) view
					.findViewById(R.id.button_concerned);
			concernedBtn
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Saves the old relation before the optimistic reset, so a 4098 error
							// message can put it back.
							cancelMututal = friendList.get(position).getIsMututal();
							friendList.get(position).setIsMututal(
									Friend.MUTUTAL_ATTENTION_NON);
							// 请求取消关注
							cancelConcern(position);
						}
					});
			// 互相关注
			Button concernMutual = (Button) view
					.findViewById(R.id.button_concerne_mutual);
			concernMutual
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A mutual row is unfollowed the same way as a followed row.
							cancelMututal = friendList.get(position).getIsMututal();
							friendList.get(position).setIsMututal(
									Friend.MUTUTAL_ATTENTION_NON);
							// 请求取消关注
							cancelConcern(position);
						}
					});
			// The order of this list gives the indexes that switchBtn uses: 0 follow, 1 followed,
			// 2 mutual.
			listBtn.add(concernBtn);
			listBtn.add(concernedBtn);
			listBtn.add(concernMutual);

			concernTransaction(listBtn, friend);

			ImageView avatar = (ImageView) view
					.findViewById(R.id.imageview_avatar);
			// With a null avatar the empty placeholder is shown.
			if (friend.getUserAvatar() != null) {
				imageLoader.displayImage(friend.getUserAvatar(), avatar,
						avatarOptions);
			} else {
				imageLoader.displayImage(null, avatar, avatarOptions);
			}
			return view;
		}
	};

	/**
	 * Hides both the page spinner and the modal dialog before showing a centered message, so the
	 * success and 4098 paths end their loading state here.
	 */
	protected void showTipDialog(String msg) {
		hiddenLoading();
		hiddenLoadingDialog();
		AppMsg.Style style = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
		AppMsg appMsg = AppMsg.makeText(this, msg, style);
		appMsg.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		appMsg.show();
	}

	/**
	 * Every service reply lands here; codes other than these four get only BaseHandler's handling.
	 */
	private BaseHandler mHandler = new BaseHandler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4353:
				fetchDataSuccess(msg);
				break;
			case 4364:
				optSuccess(msg.getData());
				break;
			case 4098:
				// Only an unfollow sets cancelMututal, so a failed follow leaves the row's data
				// untouched, while a failed unfollow restores the saved relation at the saved
				// position.
				if (cancelMututal != null) {
					friendList.get(position).setIsMututal(cancelMututal);
					cancelMututal = null;
				}
				showTipDialog(msg.getData().getString("errorMsg"));
				break;
			case 4103:
				showPermissionDialog(msg.getData().getString("errorMsg"));
				break;
			}
		}
	};

	/**
	 * Appends rather than replaces, so refreshFriendState clears the list first. Example: 6 rows
	 * arriving sets isLoad true, while null or 0 rows set it false. Appending is stopped either
	 * way.
	 */
	public void fetchDataSuccess(Message msg) {
		List<UserOnlineInfo> list = (List<UserOnlineInfo>) msg.obj;
		if (list != null && list.size() > 0) {
			friendList.addAll(list);
			isLoad = true;
		} else {
			isLoad = false;
		}
		mEndLessAdapter.stopAppending();
		isLoading = false;
		mEndLessAdapter.notifyDataSetChanged();
		hiddenLoading();
	}

	/**
	 * Maps isMututal -1, 0 and 1 to button indexes 0, 1 and 2. Any other value leaves the buttons
	 * as they were, which on a recycled row is the previous user's state.
	 */
	private void concernTransaction(List<Button> listBtn, UserOnlineInfo friend) {
		switch (friend.getIsMututal()) {
		case -1:
			// 未关注
			switchBtn(listBtn, 0);
			break;
		case 0:
			// 已关注
			switchBtn(listBtn, 1);
			break;
		case 1:
			// 互相关注
			switchBtn(listBtn, 2);
			break;
		}
	}

	/**
	 * Hides every button and shows only the one at position; an index outside the list leaves all
	 * of them hidden.
	 */
	private void switchBtn(List<Button> listBtn, Integer position) {
		for (int i = 0; i < listBtn.size(); i++) {
			listBtn.get(i).setVisibility(View.GONE);
			if (i == position) {
				listBtn.get(i).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Touches only the row's on-screen view, since ListView children are indexed from the first
	 * visible row. Example: with row 5 first visible, item 7 gives child 2. Item 3 gives a
	 * negative offset and is skipped. An item below the screen gives a null child and returns.
	 * Skipped rows are drawn from friendList by getView when they scroll into view.
	 */
	public void updateView(int itemIndex, Bundle data) {
		Integer optType = data.getInt("optType");
		// 得到第一个可视item的位置
		int visiblePosition = mListView.getFirstVisiblePosition();
		// 只有在可视区域才更新item数据
		if (itemIndex - visiblePosition >= 0) {
			// 得到要更新的item的view
			View view = mListView.getChildAt(itemIndex - visiblePosition);
			if (view == null) {
				return;
			}
			// 关注
			Button concernBtn = (Button) view.findViewById(R.id.button_concern);
			// 已关注
			Button concernedBtn = (Button) view
					.findViewById(R.id.button_concerned);
			// 互相关注
			Button concernMutual = (Button) view
					.findViewById(R.id.button_concerne_mutual);
			List<Button> listBtn = new ArrayList<Button>();
			listBtn.add(concernBtn);
			listBtn.add(concernedBtn);
			listBtn.add(concernMutual);

			int isMututal = data.getInt("isMututal");
			// Only operation 8, the code ConcernTask sends, copies the server's isMututal into the
			// list; other types rely on the value already set when the unfollow was tapped.
			if (optType.equals(8)) {
				// 用户关注
				friendList.get(itemIndex).setIsMututal(isMututal);
			}
			concernTransaction(listBtn, friendList.get(itemIndex));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from search (21) or from a user's page (22) clears the inherited isLeaving
		// flag.
		isLeaving = false;
	}

	/**
	 * Logs the given user out with their push token on its own thread, using the context only to
	 * get the UserInfoService instance.
	 */
	static class LogoutTask extends Thread {

		private Integer userId;

		private String pushToken;

		private Context context;

		public LogoutTask(Context context, Integer userId, String pushToken) {
			this.userId = userId;
			this.pushToken = pushToken;
			this.context = context;
		}

		@Override
		public void run() {
			super.run();
			UserInfoService userInfoService = UserInfoService
					.getInstance(context);
			userInfoService.logout(userId, pushToken);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		applyScrollListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

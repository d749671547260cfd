/*
 * Shows recommended users in a list with pinned section headers and lets the user follow or
 * unfollow each one. refresh starts two background threads, one for recommendations and one for
 * platform-linked recommendations. Both reply through mHandler, and fetchDataSuccess rebuilds the
 * allFriend sections only after both flags are set. A follow or unfollow tap stores its section
 * and position in fields before starting its thread. When the reply arrives, optSuccess reads
 * those same fields, so they must still name the tapped row at that time.
 */
package com.telrolin.htsg.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.keeper.GexinPushClientIdKeeper;
import com.telrolin.htsg.common.keeper.ScreenManager;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.Friend;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.friend.service.FriendManagerService;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.htsg.otherhome.OtherHomeIndexActivity;
import com.telrolin.htsg.profile.LoginActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.widget.ZTEndlessAdapter;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;
import com.telrolin.ui.common.widget.pinnedheader.PinnedHeaderListView;
import com.telrolin.ui.common.widget.pinnedheader.SectionedBaseAdapter;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.assist.PauseOnScrollListener;
import com.callario.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AddFriendFragment extends DelayInitFragment {
	private LayoutInflater inflater;

	private FriendManagerService friendManagerService;
	private UserInfoService userService;
	private ZTLoadingDialog loadingDialog;

	/**
	 * Page size passed to every queryRecommend call.
	 */
	private static final Integer limit = 30;
	private PinnedHeaderListView mListView;
	private ZTEndlessAdapter mEndLessAdapter;
	private BaseAdapter mListAdapter;
	/**
	 * Each background task swaps in a fresh AtomicBoolean here and passes it to its service call.
	 */
	private AtomicBoolean asyncCache;

	private DisplayImageOptions avatarOptions;

	/**
	 * Accumulates recommendation results across refresh and load-more replies. The same list
	 * object is then placed into allFriend as the "friend_ZT" section.
	 */
	private List<UserOnlineInfo> friendList = new ArrayList<UserOnlineInfo>();
	private List<UserOnlineInfo> socialFriendList = new ArrayList<UserOnlineInfo>();
	/**
	 * Sections read directly by PinnedHeaderAdapter: each pair holds a section key and that
	 * section's rows, in display order.
	 */
	public List<Pair<String, List<UserOnlineInfo>>> allFriend = new ArrayList<Pair<String, List<UserOnlineInfo>>>();

	private boolean isLoading = false;
	/**
	 * Row of the pending follow or unfollow action; optSuccess and updateView index allFriend with
	 * these values.
	 */
	private Integer position = 0, section = 0;
	private boolean isLoad = false;
	private boolean isFirstLoad = true;
	private DisplayMetrics mDisplayMetrics;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Both flags must be true before fetchDataSuccess builds sections; refresh clears them so the
	 * lists wait for fresh replies.
	 */
	private boolean isLoadedZT = false;
	private boolean isLoadedSocial = false;

	private View loading;

	/**
	 * Latest instance handed out by getInstance; onDestroy clears it only if it still points at
	 * the instance being destroyed.
	 */
	private static AddFriendFragment fragment;

	public static AddFriendFragment getInstance() {
		if (fragment != null) {
			fragment = null;
		}
		fragment = new AddFriendFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the adapter, which inflates rows outside onCreateView.
		inflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zhitu_friend_recommend_maintain, null);
		init(view);
		return view;
	}

	public void init(View view) {
		friendManagerService = FriendManagerService.getInstance(getActivity());
		userService = UserInfoService.getInstance(getActivity());
		asyncCache = new AtomicBoolean(false);
		mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		// The empty-avatar drawable covers loading, a null URI and failure, and avatars are drawn
		// with corners rounded to 10.
		avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		// The adapter starts over an empty allFriend, so the list shows nothing until
		// fetchDataSuccess fills it and notifies.
		mListView = (PinnedHeaderListView) view.findViewById(R.id.listview);
		mListAdapter = new PinnedHeaderAdapter(this);
		mListView.setAdapter(mListAdapter);

		loading = (View) view.findViewById(R.id.progressBar_loading);
	}

	/**
	 * Called from onResume; the listener pauses image loading while the list scrolls or flings.
	 */
	private void applyScrollListener() {
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
	}

	/**
	 * Requests the next page of recommendations after the last item already held.
	 */
	public void load() {
		isLoading = true;
		isLoad = true;
		new LoadMoreTask(AddFriendFragment.this).start();
	}

	/**
	 * Lists are emptied and flags reset before both threads start. The two replies can arrive in
	 * either order.
	 */
	public void refresh() {
		isLoadedZT = false;
		isLoadedSocial = false;
		friendList.clear();
		socialFriendList.clear();
		allFriend.clear();
		new LoadRefreshTask(AddFriendFragment.this).start();
		new LoadSocialFriendTask(AddFriendFragment.this).start();
	}

	/**
	 * The tapped row's user id is read on the UI thread before the thread starts; the reply
	 * carries op code 8.
	 */
	public void concern(int section, int position) {
		showLoadingDialog(null);
		this.position = position;
		this.section = section;
		new ConcernTask(this, allFriend.get(section).second.get(position).getId()).start();
	}

	public void cancelConcern(int section, int position) {
		showLoadingDialog(null);
		this.position = position;
		this.section = section;
		new CancelConcernTask(this, allFriend.get(section).second.get(position).getId()).start();
	}

	/**
	 * The fragment is read from the weak reference once, in the constructor, and kept in a plain
	 * field for run.
	 */
	static class ConcernTask extends Thread {
		private WeakReference<AddFriendFragment> weakReference;
		private AddFriendFragment fragment;
		private Integer concernId;

		public ConcernTask(AddFriendFragment fragment, Integer concernId) {
			this.weakReference = new WeakReference<AddFriendFragment>(fragment);
			this.fragment = this.weakReference.get();
			this.concernId = concernId;
		}

		@Override
		public void run() {
			super.run();
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			// Op code 8 makes optSuccess copy the isMututal value from the reply onto the stored
			// row.
			fragment.friendManagerService.concern(BaseApplication.getInstance().getUserId_2(), concernId,
					fragment.asyncCache, fragment.mHandler, 8);
		}

	}

	static class CancelConcernTask extends Thread {
		private WeakReference<AddFriendFragment> weakReference;
		private AddFriendFragment fragment;
		private Integer concernId;

		public CancelConcernTask(AddFriendFragment fragment, Integer concernId) {
			this.weakReference = new WeakReference<AddFriendFragment>(fragment);
			this.fragment = this.weakReference.get();
			this.concernId = concernId;
		}

		@Override
		public void run() {
			super.run();
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			// Op code 9: optSuccess sets the row to MUTUTAL_ATTENTION_NON and refreshes the list.
			fragment.friendManagerService.cancelConcern(BaseApplication.getInstance().getUserId_2(), concernId,
					fragment.asyncCache, fragment.mHandler, 9);
		}

	}

	/**
	 * Section count and row counts come straight from allFriend, so allFriend must not change
	 * without notifyDataSetChanged.
	 */
	static class PinnedHeaderAdapter extends SectionedBaseAdapter {
		private WeakReference<AddFriendFragment> weakReference;
		private AddFriendFragment activity;

		public PinnedHeaderAdapter(AddFriendFragment activity) {
			this.weakReference = new WeakReference<AddFriendFragment>(activity);
			this.activity = this.weakReference.get();
		}

		@Override
		public Object getItem(int section, int position) {

			return null;
		}

		@Override
		public long getItemId(int section, int position) {

			return 0;
		}

		@Override
		public int getSectionCount() {

			return activity.allFriend.size();
		}

		@Override
		public int getCountForSection(int section) {

			return activity.allFriend.get(section).second.size();
		}

		@Override
		public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
			final View view;

			final UserOnlineInfo friend = activity.allFriend.get(section).second.get(position);

			// Order matters: index 0 is follow, 1 is followed, 2 is mutual, matching the indexes
			// concernTransaction passes to switchBtn.
			final List<Button> listBtn = new ArrayList<Button>();

			if (convertView == null) {
				view = activity.inflater.inflate(R.layout.zhitu_friend_maintain_item, null);
			} else {
				view = convertView;
			}
			view.findViewById(R.id.btn_list_item).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showOtherHome(friend.getId());
				}
			});

			TextView name = (TextView) view.findViewById(R.id.textview_name);
			name.setText(friend.getUserName());

			// The layout with a description is used only for rows in the "friend_ZT" section that
			// have one. Both branches set visibility because a recycled view may hold the other
			// layout.
			if (friend.getDesc() != null && activity.allFriend.get(section).first.equals("friend_ZT")) {
				name.setVisibility(View.GONE);
				view.findViewById(R.id.linearlayout_recommend).setVisibility(View.VISIBLE);
				TextView userName = (TextView) view.findViewById(R.id.textview_name_recommend);
				userName.setText(friend.getUserName());
				TextView userDesc = (TextView) view.findViewById(R.id.textview_desc);
				userDesc.setText(friend.getDesc());
			} else {
				name.setVisibility(View.VISIBLE);
				view.findViewById(R.id.linearlayout_recommend).setVisibility(View.GONE);
			}

			Button concernBtn = (Button) view.findViewById(R.id.button_concern);
			concernBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					activity.concern(section, position);
				}
			});

			Button concernedBtn = (Button) view.findViewById(R.id.button_concerned);
			concernedBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The local state is reset by optSuccess once the server confirms the cancel.
					activity.cancelConcern(section, position);
				}
			});

			Button concernMutual = (Button) view.findViewById(R.id.button_concerne_mutual);
			concernMutual.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The mutual button also unfollows, so its reply uses op code 9 like the
					// followed button.
					activity.cancelConcern(section, position);
				}

			});

			listBtn.add(concernBtn);
			listBtn.add(concernedBtn);
			listBtn.add(concernMutual);
			activity.concernTransaction(listBtn, friend);

			ImageView avatar = (ImageView) view.findViewById(R.id.imageview_avatar);
			// displayImage is called in both cases so a recycled ImageView never keeps the
			// previous row's avatar; a null URI shows the placeholder.
			if (friend.getUserAvatar() != null) {
				activity.imageLoader.displayImage(friend.getUserAvatar(), avatar, activity.avatarOptions);
			} else {
				activity.imageLoader.displayImage(null, avatar, activity.avatarOptions);
			}
			return view;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = activity.inflater.inflate(R.layout.zhitu_friend_recommend_item_header, null);
			} else {
				view = convertView;
			}
			// Colors are set on every call, so recycled and new headers look the same.
			view.setBackgroundColor(activity.getResources().getColor(R.color.gray_adb0b2));
			TextView sectionTitle = (TextView) view.findViewById(R.id.textview_friend);
			sectionTitle.setTextColor(activity.getResources().getColor(R.color.gray_ededed));

			// Section keys map to their titles: "friend_ZT", "friend_sina", "friend_renren" and
			// "friend_qq".
			if (activity.allFriend.size() != 0) {
				if (activity.allFriend.get(section).first.equals("friend_ZT")) {
					sectionTitle.setText(activity.getResources().getString(R.string.friend_recommend_zt));
				} else if (activity.allFriend.get(section).first.equals("friend_sina")) {
					sectionTitle.setText(activity.getResources().getString(R.string.friend_recommend_sina));
				} else if (activity.allFriend.get(section).first.equals("friend_renren")) {
					sectionTitle.setText(activity.getResources().getString(R.string.friend_recommend_renren));
				} else if (activity.allFriend.get(section).first.equals("friend_qq")) {
					sectionTitle.setText(activity.getResources().getString(R.string.friend_recommend_qq));
				}
			}
			return view;
		}
	}

	/**
	 * Example: a follow tap on section 1, row 4 stores section=1 and position=4. A reply with
	 * optType 8 and isMututal 0 sets that row to 0, and the rebound row shows the followed button.
	 */
	protected void optSuccess(Bundle data) {
		Integer optType = data.getInt("optType");
		int isMututal = data.getInt("isMututal");

		if (optType.equals(8)) {
			allFriend.get(section).second.get(position).setIsMututal(isMututal);

		} else if (optType.equals(9)) {
			allFriend.get(section).second.get(position).setIsMututal(Friend.MUTUTAL_ATTENTION_NON);
		}
		// showTipDialog also hides the loading dialog that concern or cancelConcern opened.
		mListAdapter.notifyDataSetChanged();
		showTipDialog(data.getString("successMsg"));
	}

	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	private void hiddenLoading() {
		loading.setVisibility(View.GONE);
	}

	/**
	 * A new dialog is made per call, and hiddenLoadingDialog only hides the one most recently
	 * stored.
	 */
	private void showLoadingDialog(String tip) {
		loadingDialog = new ZTLoadingDialog(getActivity(), tip, true, R.style.CustomLoadingDialog);
		loadingDialog.showDialog();
	}

	private void hiddenLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}
	}

	private void showOtherHome(Integer userId) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), OtherHomeIndexActivity.class);
		Bundle data = new Bundle();
		data.putInt("userId", userId);
		intent.putExtras(data);
		// Request code 22; onActivityResult handles no request code yet, it only resets isLeaving.
		startActivityForResult(intent, 22);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * initAsyncTask calls showLoading again and then refresh, so this reloads both lists.
	 */
	public void refreshFriendState() {
		showLoading();
		initAsyncTask();
	}

	@Override
	protected void initAsyncTask() {
		// Resets and reloads both lists through refresh.
		isFirstLoad = true;
		showLoading();
		refresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// isLeaving is inherited from DelayInitFragment and is cleared whenever a started activity
		// returns.
		isLeaving = false;
		switch (requestCode) {
		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on each resume rather than once in init.
		applyScrollListener();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A newer instance created by getInstance stays referenced if this older one is destroyed
		// afterwards.
		if (fragment == this) {
			fragment = null;
		}
	}

	/**
	 * Receives replies from the service calls made by the background threads. Each reply is
	 * dispatched by its what code: 4103 shows the logout prompt, 4353 delivers list data and 4364
	 * delivers a follow result.
	 */
	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4103:
				showPermissionDialog(msg.getData().getString("errorMsg"));
				break;
			case 4098:
				// A failed recommend request ends the wait, so the list that did load still shows
				if (!isLoadedZT || !isLoadedSocial) {
					// Setting isLoadedZT and tagging the message as "friend_social" lets
					// fetchDataSuccess mark both flags and add msg.obj if it holds a list, so the
					// sections get built.
					isLoadedZT = true;
					msg.getData().putString("friend_type", "friend_social");
					fetchDataSuccess(msg);
				}
				showTipDialog(msg.getData().getString("errorMsg"));
				break;
			case 4353:
				fetchDataSuccess(msg);
				break;
			case 4364:
				optSuccess(msg.getData());
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Both loading indicators are hidden first, so every success and error path ends any wait
	 * shown to the user.
	 */
	protected void showTipDialog(String msg) {
		hiddenLoading();
		hiddenLoadingDialog();
		AppMsg.Style style = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
		AppMsg appMsg = AppMsg.makeText(getActivity(), msg, style);
		appMsg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		appMsg.show();
	}

	/**
	 * Fetches the first page by passing maxId 0; LoadMoreTask makes the same call with a later
	 * maxId.
	 */
	static class LoadRefreshTask extends Thread {
		private WeakReference<AddFriendFragment> weakReference;
		private AddFriendFragment fragment;

		public LoadRefreshTask(AddFriendFragment fragment) {
			this.weakReference = new WeakReference<AddFriendFragment>(fragment);
			this.fragment = this.weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			Integer maxId = 0;
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			fragment.friendManagerService.queryRecommend(maxId, limit, fragment.asyncCache, fragment.mHandler);
		}

	}

	/**
	 * Keeps the context and values it was given and performs the server logout off the UI thread.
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
			UserInfoService userInfoService = UserInfoService.getInstance(context);
			userInfoService.logout(userId, pushToken);
		}

	}

	/**
	 * Confirming logs out through loginOut; cancelling only dismisses the dialog.
	 */
	public void showPermissionDialog(String tip) {
		final ZTDialogFragment dialogFragment = new ZTDialogFragment();
		dialogFragment.show(getActivity(), tip, "登录错误", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
				loginOut();
			}
		}, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
			}
		}, true);
	}

	protected void loginOut() {
		// The user id and push id are read before clearLoginStatus runs, so the thread still gets
		// the current values.
		new LogoutTask(getActivity(), UserInfoKeeper.readUserId(getActivity()), GexinPushClientIdKeeper
				.readPushClientId(getActivity())).start();
		userService.clearPushToken();
		UserInfoKeeper.clearLoginStatus(getActivity());
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
		// After starting the login screen, the screen manager pops its stacked activities; the
		// null argument is passed as shown.
		ScreenManager.getScreenManager().popAllActivityExceptOne(null);
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * msg.obj is cast without a check. A "friend_type" other than the two known keys sets neither
	 * flag.
	 */
	public void fetchDataSuccess(Message msg) {
		String friendType = msg.getData().getString("friend_type");
		List<UserOnlineInfo> list = (List<UserOnlineInfo>) msg.obj;
		// Example: a recommendation reply with 30 users sets isLoadedZT and fills friendList, but
		// shows nothing yet. A later social reply with 5 users sets the second flag and builds the
		// sections.
		if (friendType.equals("friend_ZT")) {
			isLoadedZT = true;
			if (list != null && list.size() > 0) {
				friendList.addAll(list);
			}
		} else if (friendType.equals("friend_social")) {
			isLoadedSocial = true;
			if (list != null && list.size() > 0) {
				socialFriendList.addAll(list);
			}
		}

		// Build the sections only after both the recommend and the social lists have arrived
		if (isLoadedZT && isLoadedSocial) {
			hiddenLoading();
			// Clearing first stops sections being duplicated. Once both flags are true, each later
			// reply, such as a load-more page, rebuilds every section.
			allFriend.clear();
			if (socialFriendList != null && socialFriendList.size() > 0) {
				fillInSocialFriend();
			}
			if (friendList != null && friendList.size() > 0) {
				// The section holds friendList itself, so any later addAll shows up in this
				// section.
				allFriend.add(new Pair<String, List<UserOnlineInfo>>("friend_ZT", friendList));
			}
			mListAdapter.notifyDataSetChanged();
		}
	}

	static class LoadMoreTask extends Thread {
		private WeakReference<AddFriendFragment> weakReference;
		private AddFriendFragment fragment;

		public LoadMoreTask(AddFriendFragment fragment) {
			this.weakReference = new WeakReference<AddFriendFragment>(fragment);
			this.fragment = this.weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			// friendList is read on this background thread while the UI thread may also use it.
			Integer len = fragment.friendList.size();
			Integer maxId = 0;
			// 如果传入最大Id为0 则从最新的开始查
			if (len > 0) {
				// Example: if the last held item has recommendId 120, maxId becomes 119, so the
				// next page starts below that item.
				maxId = fragment.friendList.get(len - 1).getRecommendId() - 1;
			}

			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;

			fragment.friendManagerService.queryRecommend(maxId, limit, fragment.asyncCache, fragment.mHandler);

		}

	}

	static class LoadSocialFriendTask extends Thread {
		private WeakReference<AddFriendFragment> weakReference;
		private AddFriendFragment fragment;

		public LoadSocialFriendTask(AddFriendFragment fragment) {
			this.weakReference = new WeakReference<AddFriendFragment>(fragment);
			this.fragment = this.weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			// Results are tagged for the social branch of fetchDataSuccess.
			fragment.friendManagerService.queryPlatformRecommendUser(fragment.asyncCache, fragment.mHandler);
		}

	}

	public void fillInSocialFriend() {
		List<UserOnlineInfo> sinaList = new ArrayList<UserOnlineInfo>();
		List<UserOnlineInfo> renrenList = new ArrayList<UserOnlineInfo>();
		List<UserOnlineInfo> qqList = new ArrayList<UserOnlineInfo>();
		// Platform codes 2, 3 and 6 go to the sina, renren and qq lists; users with any other code
		// are dropped.
		for (UserOnlineInfo userOnlineInfo : socialFriendList) {
			switch (userOnlineInfo.getPlatformCode()) {
			case 2:
				sinaList.add(userOnlineInfo);
				break;
			case 3:
				renrenList.add(userOnlineInfo);
				break;
			case 6:
				qqList.add(userOnlineInfo);
				break;
			}
		}

		// Sections are added in sina, renren, qq order, and only when non-empty. fetchDataSuccess
		// adds "friend_ZT" after them.
		if (sinaList.size() > 0) {
			allFriend.add(new Pair<String, List<UserOnlineInfo>>("friend_sina", sinaList));
		}
		if (renrenList.size() > 0) {
			allFriend.add(new Pair<String, List<UserOnlineInfo>>("friend_renren", renrenList));
		}
		if (qqList.size() > 0) {
			allFriend.add(new Pair<String, List<UserOnlineInfo>>("friend_qq", qqList));
		}
	}

	// 匹配关注业务
	private void concernTransaction(List<Button> listBtn, UserOnlineInfo friend) {
		// isMututal -1, 0 and 1 map to button indexes 0, 1 and 2. Any other value leaves the
		// buttons as they were on the recycled view.
		switch (friend.getIsMututal()) {
		case -1:// 未关注
			switchBtn(listBtn, 0);
			break;
		case 0:// 单向关注对方
			switchBtn(listBtn, 1);
			break;
		case 1:// 互相关注
			switchBtn(listBtn, 2);
			break;
		}
	}

	private void switchBtn(List<Button> listBtn, Integer position) {
		Integer btnSize = listBtn.size();
		int i = 0;
		// Each button is hidden and then only the one at position is shown; an index outside the
		// list leaves all three hidden.
		for (; i < btnSize; i++) {
			listBtn.get(i).setVisibility(View.GONE);
			if (i == position) {
				listBtn.get(i).setVisibility(View.VISIBLE);
			}
		}
	}

	public void updateView(Bundle data) {
		Integer optType = data.getInt("optType");
		int visiblePosition = mListView.getFirstVisiblePosition();
		// Child index is the stored position minus the first visible position: position 7 with
		// first visible 5 gives child 2. Positions above the visible range are skipped.
		if ((position - visiblePosition) >= 0) {
			View view = mListView.getChildAt(position - visiblePosition);
			Button concernBtn = (Button) view.findViewById(R.id.button_concern);
			Button concernedBtn = (Button) view.findViewById(R.id.button_concerned);
			Button concernMutual = (Button) view.findViewById(R.id.button_concerne_mutual);

			List<Button> listBtn = new ArrayList<Button>();

			listBtn.add(concernBtn);
			listBtn.add(concernedBtn);
			listBtn.add(concernMutual);
			int isMututal = data.getInt("isMututal");

			// Only op code 8 updates the row's data before the buttons are re-picked directly on
			// the on-screen view, without notifyDataSetChanged.
			if (optType.equals(8)) {
				allFriend.get(section).second.get(position).setIsMututal(isMututal);

			}
			concernTransaction(listBtn, allFriend.get(section).second.get(position));
		}
	}

}

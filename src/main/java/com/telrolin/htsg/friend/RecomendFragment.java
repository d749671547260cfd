/*
 * Shows a sectioned list with pinned headers of users to follow: social-platform users grouped by
 * platform code, then in-app recommendations under a "friend_ZT" section. refresh clears all state
 * and starts two background threads that query FriendManagerService. Results come back as messages
 * on mHandler, and fetchDataSuccess rebuilds allFriend and redraws only once both the recommend
 * and social results have arrived. A row's follow or unfollow button stores the tapped section and
 * position in fields and starts a thread; optSuccess later uses those fields to update that row's
 * follow state. A login-required message offers a dialog that logs the user out and opens
 * LoginActivity.
 */
package com.telrolin.htsg.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class RecomendFragment extends DelayInitFragment {
	/**
	 * Holds the instance made by the last getInstance call; onDestroy clears it only while it
	 * still points at that instance.
	 */
	private static RecomendFragment fragment;
	private LayoutInflater inflater;
	private FriendManagerService friendManagerService;
	private UserInfoService userService;
	/**
	 * Every task replaces this with a fresh AtomicBoolean(false) just before calling the service,
	 * so concurrent tasks overwrite each other's field but each passes its own object.
	 */
	private AtomicBoolean asyncCache;
	private DisplayMetrics mDisplayMetrics;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions avatarOptions;
	private PinnedHeaderListView mListView;
	private ZTEndlessAdapter mEndLessAdapter;
	private BaseAdapter mListAdapter;
	// 好友列表
	private List<UserOnlineInfo> friendList = new ArrayList<UserOnlineInfo>();
	// 好友列表
	private List<UserOnlineInfo> socialFriendList = new ArrayList<UserOnlineInfo>();
	// 所有好友列表
	public List<Pair<String, List<UserOnlineInfo>>> allFriend = new ArrayList<Pair<String, List<UserOnlineInfo>>>();
	private boolean isLoading = false;
	private View loading;
	private ZTLoadingDialog loadingDialog;
	/**
	 * Row of the last follow or unfollow tap, set by concern and cancelConcern and read by
	 * optSuccess and updateView when the reply arrives. Only one pending operation is tracked; a
	 * second tap before the first reply replaces these values.
	 */
	private Integer position = 0, section = 0;
	// 每次获取步长
	private static final Integer limit = 30;
	private boolean isLoad = false;
	private boolean isFirstLoad = true;
	/**
	 * Set by fetchDataSuccess when a result of each kind arrives; only when both are true is
	 * allFriend rebuilt, so one slow request holds back the whole list.
	 */
	private boolean isLoadedZT = false;
	private boolean isLoadedSocial = false;
	/**
	 * Runs on the thread that created the fragment and dispatches service replies by msg.what to
	 * the matching branch below.
	 */
	private BaseHandler mHandler = new BaseHandler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4353:
				// 数据加载成功
				fetchDataSuccess(msg);
				break;
			case 4098:
				// 出错提示. A failed recommend request ends the wait, so the list that did load still shows
				if (!isLoadedZT || !isLoadedSocial) {
					isLoadedZT = true;
					// Forces both flags true by marking the recommend list loaded here and the
					// social list loaded inside fetchDataSuccess, so the merge runs with whatever
					// the two lists already hold.
					msg.getData().putString("friend_type", "friend_social");
					fetchDataSuccess(msg);
				}
				// Also hides the spinner and loading dialog, since showTipDialog does both before
				// the toast.
				showTipDialog(msg.getData().getString("errorMsg"));
				break;
			case 4103:
				// 需要登陆
				showPermissionDialog(msg.getData().getString("errorMsg"));
				break;
			case 4364:
				// 操作成功
				optSuccess(msg.getData());
				break;
			}
		}
	};

	/**
	 * Always builds a new fragment and replaces the static reference; the null check before it has
	 * no effect on the result.
	 */
	public static RecomendFragment getInstance() {
		if (fragment != null) {
			fragment = null;
		}
		fragment = new RecomendFragment();
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(getActivity());
	}

	/**
	 * The inflater field used by the adapter comes from onCreate, not from this parameter.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zhitu_friend_recommend_maintain, null);
		init(view);
		return view;
	}

	/**
	 * The adapter is attached here but reads allFriend on every bind, so the list stays empty
	 * until fetchDataSuccess fills it and calls notifyDataSetChanged.
	 */
	public void init(View view) {
		friendManagerService = FriendManagerService.getInstance(getActivity());
		userService = UserInfoService.getInstance(getActivity());
		asyncCache = new AtomicBoolean(false);

		mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		// Uses the empty-avatar drawable while loading, for a null URI and on failure, caches in
		// memory and on disk, and rounds the corners with radius 10.
		avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		mListView = (PinnedHeaderListView) view.findViewById(R.id.listview);
		mListView.setBackgroundColor(getResources().getColor(R.color.black_252829));

		mListAdapter = new PinnedHeaderAdapter(RecomendFragment.this);
		mListView.setAdapter(mListAdapter);

		loading = view.findViewById(R.id.progressBar_loading);
	}

	/**
	 * Pauses image loading while the list scrolls or flings; attached in onResume.
	 */
	private void applyScrollListener() {
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
	}

	/**
	 * Fetches the next recommend page; fetchDataSuccess appends it to friendList.
	 */
	public void load() {
		isLoading = true;
		isLoad = true;
		new LoadMoreTask(this).start();
	}

	/**
	 * Flags and lists are cleared before the threads start, so the merge waits for both new
	 * replies and old rows are not kept. Both threads overwrite asyncCache on the fragment.
	 */
	public void refresh() {
		isLoadedZT = false;
		isLoadedSocial = false;
		friendList.clear();
		socialFriendList.clear();
		allFriend.clear();
		new LoadRefreshTask(this).start();
		new LoadSocialFriendTask(this).start();
	}

	/**
	 * Throws if section or position is out of range for allFriend. The loading dialog shown here
	 * is closed by showTipDialog when the success or error reply arrives.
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
	 * Requests the first recommend page, using 0 as the start id.
	 */
	static class LoadRefreshTask extends Thread {
		private WeakReference<RecomendFragment> weakReference;
		private RecomendFragment fragment;

		public LoadRefreshTask(RecomendFragment fragment) {
			this.weakReference = new WeakReference<RecomendFragment>(fragment);
			// The referent is taken at once and kept in a plain field, so the task holds the
			// fragment strongly for as long as it lives.
			this.fragment = weakReference.get();
		}

		public void run() {
			super.run();
			Integer userId = 0;
			fragment.asyncCache = new AtomicBoolean(false);
			fragment.friendManagerService.queryRecommend(userId, limit, fragment.asyncCache, fragment.mHandler);
		}
	}

	/**
	 * Pages backwards from the last loaded row: if its recommendId is 120, the next call asks for
	 * 30 rows starting at 119; with an empty list it starts at 0 like a refresh.
	 */
	static class LoadMoreTask extends Thread {
		private WeakReference<RecomendFragment> weakReference;
		private RecomendFragment fragment;

		public LoadMoreTask(RecomendFragment fragment) {
			this.weakReference = new WeakReference<RecomendFragment>(fragment);
			this.fragment = weakReference.get();
		}

		public void run() {
			super.run();
			// Reads friendList on the background thread while the handler may be appending to it.
			int safeStart = fragment.friendList.size();
			Integer userId = 0;
			if (safeStart > 0) {
				userId = fragment.friendList.get(safeStart - 1).getRecommendId() - 1;
			}
			fragment.asyncCache = new AtomicBoolean(false);
			fragment.friendManagerService.queryRecommend(userId, limit, fragment.asyncCache, fragment.mHandler);
		}
	}

	/**
	 * Fetches the social-platform users in one call, with no paging.
	 */
	static class LoadSocialFriendTask extends Thread {
		private WeakReference<RecomendFragment> weakReference;
		private RecomendFragment fragment;

		public LoadSocialFriendTask(RecomendFragment fragment) {
			this.weakReference = new WeakReference<RecomendFragment>(fragment);
			this.fragment = weakReference.get();
		}

		public void run() {
			super.run();
			fragment.asyncCache = new AtomicBoolean(false);
			fragment.friendManagerService.queryPlatformRecommendUser(fragment.asyncCache, fragment.mHandler);
		}
	}

	/**
	 * Sends a follow request with op code 8, the value optSuccess matches to store the returned
	 * isMututal on the row.
	 */
	static class ConcernTask extends Thread {
		private WeakReference<RecomendFragment> weakReference;
		private RecomendFragment fragment;
		private Integer concernId;

		public ConcernTask(RecomendFragment fragment, Integer concernId) {
			this.weakReference = new WeakReference<RecomendFragment>(fragment);
			this.fragment = weakReference.get();
			this.concernId = concernId;
		}

		public void run() {
			super.run();
			fragment.asyncCache = new AtomicBoolean(false);
			fragment.friendManagerService.concern(BaseApplication.getInstance().getUserId_2(), concernId,
					fragment.asyncCache, fragment.mHandler, 8);
		}
	}

	static class CancelConcernTask extends Thread {
		private WeakReference<RecomendFragment> weakReference;
		private RecomendFragment fragment;
		private Integer concernId;

		public CancelConcernTask(RecomendFragment fragment, Integer concernId) {
			this.weakReference = new WeakReference<RecomendFragment>(fragment);
			this.fragment = weakReference.get();
			this.concernId = concernId;
		}

		public void run() {
			super.run();
			fragment.asyncCache = new AtomicBoolean(false);
			// Op code 9: optSuccess sets the row to MUTUTAL_ATTENTION_NON and redraws the list.
			fragment.friendManagerService.cancelConcern(BaseApplication.getInstance().getUserId_2(), concernId,
					fragment.asyncCache, fragment.mHandler, 9);
		}
	}

	/**
	 * Sections are the entries of allFriend and rows are each entry's list. getItem and getItemId
	 * return placeholders, so every row is built straight from allFriend.
	 */
	static class PinnedHeaderAdapter extends SectionedBaseAdapter {

		private WeakReference<RecomendFragment> weakReference;
		private RecomendFragment activity;

		public PinnedHeaderAdapter(RecomendFragment activity) {
			this.weakReference = new WeakReference<RecomendFragment>(activity);
			this.activity = weakReference.get();
		}

		@Override
		public Object getItem(int section, int position) {
			return null;
		}

		@Override
		public long getItemId(int section, int position) {
			return 0l;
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
			// Captured as final so the click listeners below act on this row's user even after the
			// view is recycled.
			final UserOnlineInfo friend = activity.allFriend.get(section).second.get(position);
			View view;
			List<Button> listBtn = new ArrayList<Button>();
			if (convertView == null) {
				view = activity.inflater.inflate(R.layout.zhitu_friend_maintain_slide_menu_item, null);
			} else {
				view = convertView;
			}
			// Listeners are set again on every bind because convertView may come from another row.
			view.findViewById(R.id.btn_list_item).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.showOtherHome(friend.getId());
				}
			});

			TextView name = (TextView) view.findViewById(R.id.textview_name);
			name.setText(friend.getUserName());

			// The name-plus-description layout is used only in the "friend_ZT" section and only
			// when the description is non-empty. Both branches set both visibilities because a
			// recycled view may carry the other state.
			if (friend.getDesc() != null && !friend.getDesc().equals("")
					&& activity.allFriend.get(section).first.equals("friend_ZT")) {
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
				public void onClick(View arg0) {
					activity.concern(section, position);
				}
			});
			Button concernedBtn = (Button) view.findViewById(R.id.button_concerned);
			concernedBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The state is switched to "not followed" by optSuccess once the server confirms
					// the cancel.
					activity.cancelConcern(section, position);
				}
			});
			// The mutual-follow button also unfollows, the same as the followed button.
			Button concernMutual = (Button) view.findViewById(R.id.button_concerne_mutual);
			concernMutual.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					activity.cancelConcern(section, position);
				}
			});
			listBtn.add(concernBtn);
			listBtn.add(concernedBtn);
			listBtn.add(concernMutual);
			// Shows exactly one of the three buttons for the known follow states: follow, followed
			// or mutual.
			activity.concernTransaction(listBtn, friend);
			ImageView avatar = (ImageView) view.findViewById(R.id.imageview_avatar);
			// A null URI is still passed so the empty-uri image replaces any avatar left on a
			// recycled view.
			if (friend.getUserAvatar() != null) {
				activity.imageLoader.displayImage(friend.getUserAvatar(), avatar, activity.avatarOptions);
			} else {
				activity.imageLoader.displayImage(null, avatar, activity.avatarOptions);
			}
			return view;

		}

		@Override
		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

			View view = null;
			if (convertView == null) {
				view = activity.inflater.inflate(R.layout.zhitu_friend_recommend_item_header, null);
			} else {
				view = convertView;
			}
			TextView sectionTitle = (TextView) view.findViewById(R.id.textview_friend);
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

	public void checkHasNextPage() {
	}

	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	private void hiddenLoading() {
		loading.setVisibility(View.GONE);
	}

	/**
	 * Creates a new dialog on every call; hiddenLoadingDialog closes only the most recent one.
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

	protected void optSuccess(Bundle data) {
		// A follow (optType 8) writes the returned isMututal into the row, a cancel (optType 9)
		// sets it to not followed. Then the list is redrawn and the message shown.
		Integer msgId = data.getInt("optType");
		int isMututal = data.getInt("isMututal");
		if (msgId.equals(8)) {
			// 关注
			allFriend.get(section).second.get(position).setIsMututal(isMututal);
		} else if (msgId.equals(9)) {
			allFriend.get(section).second.get(position).setIsMututal(Friend.MUTUTAL_ATTENTION_NON);
		}
		mListAdapter.notifyDataSetChanged();
		showTipDialog(data.getString("successMsg"));
	}

	/**
	 * Request code 22 matches the empty case in onActivityResult.
	 */
	private void showOtherHome(Integer userId) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), OtherHomeIndexActivity.class);
		Bundle data = new Bundle();
		data.putInt("userId", userId);
		intent.putExtras(data);
		startActivityForResult(intent, 22);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Shows the spinner and reloads both lists from the start.
	 */
	public void refreshFriendState() {
		showLoading();
		initAsyncTask();
	}

	/**
	 * Every reply path ends here, so the spinner and the loading dialog are always cleared before
	 * the toast.
	 */
	protected void showTipDialog(String msg) {
		hiddenLoading();
		hiddenLoadingDialog();
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Confirming logs out and goes to the login screen; cancelling only dismisses the dialog.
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

	/**
	 * The user id and push client id are read before the login status is cleared, and the server
	 * logout runs on its own thread while the screen switches.
	 */
	protected void loginOut() {
		new LogoutTask(getActivity(), UserInfoKeeper.readUserId(getActivity()),
				GexinPushClientIdKeeper.readPushClientId(getActivity())).start();
		userService.clearPushToken();
		UserInfoKeeper.clearLoginStatus(getActivity());
		// 界面跳转
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
		// Leaves only the activity stack entry the manager keeps, so back does not return into the
		// logged-in screens.
		ScreenManager.getScreenManager().popAllActivityExceptOne(null);
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * friend_type picks which list receives the rows. Example: if the social reply arrives first,
	 * only isLoadedSocial is set and nothing is shown; when the recommend reply follows, both
	 * flags are true and the list is built. Once both flags are true, later pages from load
	 * rebuild the list at once.
	 */
	public void fetchDataSuccess(Message msg) {
		String friendType = msg.getData().getString("friend_type");
		// Null or empty lists are skipped, but the flag for their type is still set so the merge
		// is not blocked.
		List<UserOnlineInfo> list = (List<UserOnlineInfo>) msg.obj;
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
		if (isLoadedZT && isLoadedSocial) {
			hiddenLoading();
			// Social sections are added first and the recommend section last; friendList is added
			// by reference, so later appends to it show on the next redraw.
			allFriend.clear();
			if (socialFriendList != null && socialFriendList.size() > 0) {
				fillInSocialFriend();
			}
			if (friendList != null && friendList.size() > 0) {
				allFriend.add(new Pair<String, List<UserOnlineInfo>>("friend_ZT", friendList));
			}
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Platform codes 2, 3 and 6 go to the sina, renren and qq groups in that order; any other code
	 * is dropped, and an empty group gets no section.
	 */
	public void fillInSocialFriend() {
		List<UserOnlineInfo> sinaList = new ArrayList<UserOnlineInfo>();
		List<UserOnlineInfo> renrenList = new ArrayList<UserOnlineInfo>();
		List<UserOnlineInfo> qqList = new ArrayList<UserOnlineInfo>();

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

	// 按关注状态只显示对应的按钮
	private void concernTransaction(List<Button> listBtn, UserOnlineInfo friend) {
		// -1 shows the follow button, 0 the followed button and 1 the mutual button; any other
		// value leaves the buttons as inflated or as the previous row left them.
		switch (friend.getIsMututal()) {
		case -1:
			switchBtn(listBtn, 0);
			break;
		case 0:
			switchBtn(listBtn, 1);
			break;
		case 1:
			switchBtn(listBtn, 2);
			break;
		}
	}

	/**
	 * Hides every button, then shows the one at the given index; an index past the list hides them
	 * all.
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
	 * Maps the stored position to a visible child by subtracting the first visible position and
	 * does nothing when the result is negative. Only op code 8 writes the returned isMututal
	 * before the buttons are redrawn.
	 */
	public void updateView(Bundle data) {
		Integer msgId = data.getInt("optType");
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		if (position - firstVisiblePosition >= 0) {
			View view = mListView.getChildAt(position - firstVisiblePosition);
			Button concernBtn = (Button) view.findViewById(R.id.button_concern);
			Button concernedBtn = (Button) view.findViewById(R.id.button_concerned);
			Button concernMutual = (Button) view.findViewById(R.id.button_concerne_mutual);
			List<Button> listBtn = new ArrayList<Button>();
			listBtn.add(concernBtn);
			listBtn.add(concernedBtn);
			listBtn.add(concernMutual);

			int isMututal = data.getInt("isMututal");
			if (msgId.equals(8)) {
				// 关注
				allFriend.get(section).second.get(position).setIsMututal(isMututal);
			}
			concernTransaction(listBtn, allFriend.get(section).second.get(position));
		}
	}

	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clears the inherited isLeaving flag whenever a started activity returns.
		isLeaving = false;
		switch (requestCode) {
		case 22:
			break;
		}
	};

	/**
	 * Shows the spinner and runs refresh, which restarts both loads.
	 */
	protected void initAsyncTask() {
		isFirstLoad = true;
		showLoading();
		refresh();
	}

	/**
	 * Runs the server logout off the main thread with the values captured before the login status
	 * was cleared.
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

		public void run() {
			super.run();
			UserInfoService userInfoService = UserInfoService.getInstance(context);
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
		// The scroll listener is attached again on each resume.
		applyScrollListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Another instance created by a later getInstance call is left in place.
		if (fragment == this) {
			fragment = null;
		}
	}
}

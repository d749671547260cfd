/*
 * Shows a pull-to-refresh list of users, each row with a name, an avatar and one of two follow
 * buttons, and a tap on the row opens that user's home screen. Background threads call
 * FriendManagerService, which reports back to mHandler. The handler dispatches on message codes:
 * list pages replace or extend friendList, follow results redraw the rows, and failures undo the
 * row's flipped flag and show a toast or a login-error dialog that can log the user out.
 * friendList, isLoading, isFirstLoad and position are shared between the click handlers, the tasks
 * and the handler.
 */
package com.telrolin.htsg.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.keeper.GexinPushClientIdKeeper;
import com.telrolin.htsg.common.keeper.ScreenManager;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.Friend;
import com.telrolin.htsg.friend.service.FriendManagerService;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.otherhome.OtherHomeIndexActivity;
import com.telrolin.htsg.profile.LoginActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;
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
 * 粉丝
 */
public class FansFragment extends DelayInitFragment {

	private PullToRefreshListView mListView;
	private FriendManagerService friendManagerService;
	private UserInfoService userService;
	/**
	 * Set from the "totalCount" bundle entry of each list response.
	 */
	private Integer totalCount = 0;
	/**
	 * Page size passed as the limit of every queryFollows call.
	 */
	private static final Integer limit = 10;

	/**
	 * Backing list of the adapter; fetchDataSuccess may swap in a new list object, so the adapter
	 * reads this field on every call instead of keeping its own reference.
	 */
	private List<Friend> friendList = new ArrayList<Friend>();
	private BaseAdapter mListAdapter;
	private DisplayMetrics mDisplayMetrics;
	private DisplayImageOptions avatarOptions;
	/**
	 * Each task creates a new AtomicBoolean, stores it here and then passes it to the service.
	 */
	private AtomicBoolean asyncCache;
	private LayoutInflater inflater;
	/**
	 * Set by load, refresh and pullDownRefresh; cleared by a list result or by error codes 4098
	 * and 4103. The pull listeners skip starting a request while it is true.
	 */
	private boolean isLoading = false;
	/**
	 * Row index of the pending follow or unfollow request, read by revertPendingConcern.
	 */
	private Integer position = 0;
	private View loading;
	private ZTLoadingDialog loadingDialog;
	/**
	 * When true, the next list result replaces the list instead of appending to it, and init shows
	 * the loading spinner.
	 */
	private boolean isFirstLoad = true;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Latest instance made by getInstance; onDestroy clears it only while it still points to the
	 * fragment being destroyed.
	 */
	private static FansFragment fragment;

	/**
	 * Always builds a new fragment; an earlier instance is dropped from the static field, not
	 * reused.
	 */
	public static FansFragment getInstance() {
		if (fragment != null) {
			fragment = null;
		}
		fragment = new FansFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = LayoutInflater.from(getActivity());

		// Built in onCreate so it already exists when init, run from onCreateView, attaches it to
		// the list view.
		mListAdapter = new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				// Item id is the user id, not the row index.
				return friendList.get(position).getUserId();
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
				final Friend friend = friendList.get(position);
				TextView name;
				View view;
				ImageView avatar;
				Button concernBtn, concernMutual;
				List<Button> listBtn = new ArrayList<Button>();

				if (convertView == null) {
					// Rows are recycled through convertView, so every listener, text and button
					// state below is set again on each bind.
					view = inflater.inflate(R.layout.zhitu_friend_maintain_slide_menu_item, null);
				} else {
					view = convertView;
				}

				view.findViewById(R.id.btn_list_item).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showOtherHome(friend.getUserId());
					}
				});

				name = (TextView) view.findViewById(R.id.textview_name);
				name.setText(friend.getUserName());

				concernBtn = (Button) view.findViewById(R.id.button_concern);
				concernBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The flag is set before the request. optSuccess redraws the row with it,
						// and an error code flips it back through revertPendingConcern.
						friendList.get(position).setIsMututal(1);
						concern(position);
					}
				});

				concernMutual = (Button) view.findViewById(R.id.button_concerne_mutual);
				concernMutual.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						friendList.get(position).setIsMututal(0);
						cancelConcern(position);
					}
				});

				// Order matters: index 0 is the follow button and index 1 the mutual button, the
				// index that switchBtn shows.
				listBtn.add(concernBtn);
				listBtn.add(concernMutual);

				concernTransaction(friend.getIsMututal(), friend.isConcerned(), listBtn);

				avatar = (ImageView) view.findViewById(R.id.imageview_avatar);
				// Both branches make the same call. avatarOptions uses one drawable for loading,
				// an empty URI and failure.
				if (friend.getUserAvatar() != null) {
					imageLoader.displayImage(friend.getUserAvatar(), avatar, avatarOptions);
				} else {
					imageLoader.displayImage(null, avatar, avatarOptions);
				}

				return view;
			}

		};

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zhitu_friend_maintain, null);
		// init must run first, because initListener uses mListView, which init assigns.
		init(view);
		initListener();
		return view;
	}

	private void initListener() {
		// A pull down reloads from the first page and a pull up fetches the next page. Both are
		// ignored while a request is running.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					pullDownRefresh();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					load();
				}

			}

		});
	}

	public void init(View view) {

		friendManagerService = FriendManagerService.getInstance(getActivity());
		userService = UserInfoService.getInstance(getActivity());
		asyncCache = new AtomicBoolean(false);
		mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		// Rounded corners of radius 10; images are cached in memory and on disk.
		avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
			.showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty).showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty)
			.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(10)).build();

		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setBackgroundColor(getResources().getColor(R.color.black_252829));
		mListView.setAdapter(mListAdapter);

		loading = view.findViewById(R.id.progressBar_loading);

		// Only the first load shows the spinner; fetchDataSuccess, showTipDialog and code 4103
		// hide it.
		if (isFirstLoad) {
			showLoading();
		}

	}

	private void applyScrollListener() {
		// Pauses image loading while the list scrolls and while it flings.
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
	}

	public void load() {
		isLoading = true;
		// Cleared so the next page is appended, not used to replace the list.
		isFirstLoad = false;

		new LoadMoreTask(this).start();
	}

	/**
	 * Leaves isFirstLoad unchanged; initAsyncTask sets it before calling this.
	 */
	public void refresh() {
		isLoading = true;

		new LoadRefreshTask(this).start();
	}

	public void pullDownRefresh() {
		// Makes the result replace the list; updateTabCount also asks the parent to reload user
		// info.
		isFirstLoad = true;
		isLoading = true;
		updateTabCount();
		new LoadPullDownRefreshTask(this).start();
	}

	/**
	 * 更新tab count
	 */
	public void updateTabCount() {
		// Does nothing unless the parent is an IndexFragment.
		if (getParentFragment() instanceof IndexFragment) {
			IndexFragment indexFragment = (IndexFragment) getParentFragment();
			indexFragment.loadUserInfo();
		}
	}

	/**
	 * 加关注
	 * 
	 * @param position
	 */
	public void concern(Integer position) {
		// Shown first; revertPendingConcern uses this dialog's visibility to tell that a follow
		// request is pending.
		showLoadingDialog(null);
		this.position = position;
		new ConcernTask(this, friendList.get(position).getUserId()).start();
	}

	/**
	 * 取消关注
	 * 
	 * @param position
	 */
	public void cancelConcern(Integer position) {
		showLoadingDialog(null);
		this.position = position;
		new CancelConcernTask(this, friendList.get(position).getUserId()).start();
	}

	/**
	 * 处理关注操作成功
	 * 
	 * @param msg
	 */
	protected void optSuccess(String msg) {
		mListAdapter.notifyDataSetChanged();
		showTipDialog(msg);
	}

	/**
	 * The weak reference is read once in the constructor and kept in a strong field, so run() uses
	 * the fragment directly.
	 */
	static class LoadPullDownRefreshTask extends Thread {
		private WeakReference<FansFragment> weakReference;
		private FansFragment fragment;

		public LoadPullDownRefreshTask(FansFragment fragment) {
			weakReference = new WeakReference<FansFragment>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {

			super.run();

			try {
				// Waits one second before querying; an interrupt is only logged and the query
				// still runs.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Same arguments as LoadRefreshTask: user id 0 and maxId 0, the maxId LoadMoreTask
			// also sends when the list is empty.
			Integer userId = 0;
			Integer maxId = 0;
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			// No value is returned; the result arrives later as a message on mHandler.
			fragment.friendManagerService.queryFollows(BaseApplication.getInstance().getUserId_2(), userId, maxId, FansFragment.limit,
				fragment.asyncCache, fragment.mHandler);
		}

	}

	static class LoadRefreshTask extends Thread {
		private WeakReference<FansFragment> weakReference;
		private FansFragment fragment;

		public LoadRefreshTask(FansFragment fragment) {
			weakReference = new WeakReference<FansFragment>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			Integer userId = 0;
			Integer maxId = 0;
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			fragment.friendManagerService.queryFollows(BaseApplication.getInstance().getUserId_2(), userId, maxId, FansFragment.limit,
				fragment.asyncCache, fragment.mHandler);
		}

	}

	/**
	 * 加载更多任务组件
	 */
	static class LoadMoreTask extends Thread {
		private WeakReference<FansFragment> weakReference;
		private FansFragment fragment;

		public LoadMoreTask(FansFragment fragment) {
			weakReference = new WeakReference<FansFragment>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {

			super.run();

			// Reads friendList from this background thread.
			int size = fragment.friendList.size();
			Integer maxId = 0;
			if (size > 0) {
				// Derived from the last loaded item, e.g. a last id of 57 sends maxId 56. The
				// one-second wait applies only when the list is not empty.
				maxId = fragment.friendList.get(size - 1).getId() - 1;

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			Integer userId = 0;
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			fragment.friendManagerService.queryFollows(BaseApplication.getInstance().getUserId_2(), userId, maxId, FansFragment.limit,
				fragment.asyncCache, fragment.mHandler);

		}

	}

	static class ConcernTask extends Thread {
		private WeakReference<FansFragment> weakReference;
		private FansFragment fragment;
		private Integer concernId;

		public ConcernTask(FansFragment fragment, Integer concernId) {
			weakReference = new WeakReference<FansFragment>(fragment);
			this.fragment = weakReference.get();
			this.concernId = concernId;
		}

		@Override
		public void run() {

			super.run();

			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			// The outcome comes back through mHandler; a success message carries "successMsg" for
			// optSuccess.
			fragment.friendManagerService.concern(BaseApplication.getInstance().getUserId_2(), concernId, fragment.asyncCache,
				fragment.mHandler, 8);
		}

	}

	static class CancelConcernTask extends Thread {
		private WeakReference<FansFragment> weakReference;
		private FansFragment fragment;
		private Integer concernId;

		public CancelConcernTask(FansFragment fragment, Integer concernId) {
			weakReference = new WeakReference<FansFragment>(fragment);
			this.fragment = weakReference.get();
			this.concernId = concernId;
		}

		@Override
		public void run() {

			super.run();

			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			fragment.friendManagerService.cancelConcern(BaseApplication.getInstance().getUserId_2(), concernId, fragment.asyncCache,
				fragment.mHandler, 9);
		}

	}

	/**
	 * Opens the user's home screen with a "userId" extra and request code 22; onActivityResult
	 * only resets isLeaving.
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

	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	private void hiddenLoading() {
		loading.setVisibility(View.GONE);
	}

	/**
	 * 显示加载的dialog
	 * 
	 * @param tip
	 */
	private void showLoadingDialog(String tip) {
		// Each call creates a new dialog and replaces the reference to the previous one.
		loadingDialog = new ZTLoadingDialog(getActivity(), tip, true, R.style.CustomLoadingDialog);
		loadingDialog.showDialog();
	}

	/**
	 * 隐藏加载dialog
	 */
	private void hiddenLoadingDialog() {
		// The null check covers calls made before any follow request has created a dialog.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}
	}

	public void refreshFriendState() {
		showLoading();
		// initAsyncTask shows the spinner again and reloads the first page.
		initAsyncTask();
	}

	public void fetchDataSuccess(Message msg) {

		// msg.obj is cast unchecked to a list of Friend.
		List<Friend> list = (List<Friend>) msg.obj;
		totalCount = msg.getData().getInt("totalCount");

		if (isFirstLoad) {
			isFirstLoad = false;
			friendList.clear();
		}

		// E.g. a pull down with 10 rows clears the list, so this branch adopts the result list
		// object itself and clears menu count 6. A pull up with 10 rows appends the next 10,
		// giving 20.
		if (friendList.size() > 0) {
			friendList.addAll(list);
		} else {
			friendList = list;
			clearMessageCount();
		}

		isLoading = false;
		// Stops the pull animation, started by either direction, before the rows are redrawn.
		mListView.onRefreshComplete();
		mListAdapter.notifyDataSetChanged();

		hiddenLoading();
	}

	/**
	 * 清理消息细分页数字
	 */
	private void clearMessageCount() {
		// Returns when the fragment is detached; otherwise it assumes the host is a
		// NavigationActivity.
		if (getActivity() == null) {
			return;
		}
		((NavigationActivity) getActivity()).getmMenuFrag().clearMessageCount(6);
	}

	/**
	 * 根据互相关注状态切换按钮
	 */
	private void concernTransaction(Integer isMutual, boolean isConcern, List<Button> listBtn) {
		// Flag 1 shows the mutual button and any other value shows the follow button; isConcern is
		// not read.
		if (isMutual == 1) {
			switchBtn(listBtn, 1);
		} else {
			switchBtn(listBtn, 0);
		}

	}

	/**
	 * Hides every button, then shows the one at the given index; an index out of range leaves all
	 * hidden.
	 */
	private void switchBtn(List<Button> listBtn, Integer position) {
		for (int i = 0; i < listBtn.size(); i++) {
			listBtn.get(i).setVisibility(View.GONE);

			if (i == position) {
				listBtn.get(i).setVisibility(View.VISIBLE);
			}
		}
	}

	// 更新指定item的按钮状态
	public void updateView(int itemIndex) {
		final ListView listView = mListView.getRefreshableView();
		// Turns an adapter index into a child index, e.g. first visible 5 with 1 header gives 4,
		// so item 7 is child 3.
		final int visiblePosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
		if (itemIndex - visiblePosition >= 0) {
			// 得到要跟新的item的view
			View view = listView.getChildAt(itemIndex - visiblePosition);
			// Null when the item is below the visible rows.
			if (view == null) {
				return;
			}
			Button concernBtn = (Button) view.findViewById(R.id.button_concern);
			Button concernMutual = (Button) view.findViewById(R.id.button_concerne_mutual);
			List<Button> listBtn = new ArrayList<Button>();

			listBtn.add(concernBtn);
			listBtn.add(concernMutual);

			concernTransaction(friendList.get(itemIndex).getIsMututal(), friendList.get(itemIndex)
				.isConcerned(), listBtn);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isLeaving = false;
		switch (requestCode) {
		default:
			break;
		}
	}

	@Override
	protected void initAsyncTask() {
		// Makes the coming result replace the list rather than extend it.
		isFirstLoad = true;
		showLoading();
		refresh();
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();

		// Reattached on each resume.
		applyScrollListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// getInstance may already have replaced the static reference with a newer fragment, which
		// must not be cleared.
		if (fragment == this) {
			fragment = null;
		}
	}

	/**
	 * 退出
	 */
	static class LogoutTask extends Thread {

		private Integer userId;
		private String pushToken;
		private Context context;

		/**
		 * Holds the context for its lifetime, since run() needs it to get UserInfoService.
		 */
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

	/**
	 * 退出登录
	 */
	protected void loginOut() {
		// 先用当前推送TOKEN调用退出接口，再清空推送TOKEN
		new LogoutTask(getActivity(), UserInfoKeeper.readUserId(getActivity()), GexinPushClientIdKeeper.readPushClientId(getActivity()))
			.start();
		// The push token was read on this thread before the task started, so the logout call still
		// gets the old token after it is cleared here.
		userService.clearPushToken();
		// Clears the saved login state before the login screen opens.
		UserInfoKeeper.clearLoginStatus(getActivity());
		// 退出登录（仅仅退入登录页，其它都杀掉）

		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
		ScreenManager.getScreenManager().popAllActivityExceptOne(null);
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * 显示登录错误对话框
	 * 
	 * @param tip
	 */
	public void showPermissionDialog(String tip) {
		final ZTDialogFragment dialogFragment = new ZTDialogFragment();
		// Confirm dismisses the dialog and logs out; cancel only dismisses it.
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

	protected void showTipDialog(String msg) {
		// Hides both the spinner and the loading dialog, which covers list requests and follow
		// requests alike.
		hiddenLoading();
		hiddenLoadingDialog();
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Restores the follow flag flipped by a tap when its request did not succeed.
	 */
	private void revertPendingConcern() {
		// Only a follow request shows the loading dialog, so a failed list load leaves the rows
		// unchanged. The flag flips back: 1 becomes 0, and any other value becomes 1.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			Friend friend = friendList.get(position);
			friend.setIsMututal(friend.getIsMututal() == 1 ? 0 : 1);
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs the results that the background tasks post, so list and view updates happen on the
	 * handler's thread.
	 */
	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 4353:
				// List page: merge into friendList and redraw.
				fetchDataSuccess(msg);
				break;
			case 4364:
				optSuccess(msg.getData().getString("successMsg"));
				break;
			case 4098:
				// Must run before showTipDialog hides the loading dialog, because it checks that
				// dialog's visibility.
				revertPendingConcern();
				isLoading = false;
				mListView.onRefreshComplete();
				showTipDialog(msg.getData().getString("errorMsg"));
				break;
			case 4103:
				// The same order applies here: undo first, then hide the loading views, then show
				// the dialog that can log out.
				revertPendingConcern();
				isLoading = false;
				mListView.onRefreshComplete();
				hiddenLoading();
				hiddenLoadingDialog();
				showPermissionDialog(msg.getData().getString("errorMsg"));
				break;
			default:
				break;
			}
		}
	};

}

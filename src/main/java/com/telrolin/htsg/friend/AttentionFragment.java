/*
 * Shows the users the current user follows in a pull-to-refresh list, and lets each row follow,
 * unfollow or open that user's home screen. List fetches and follow changes run on worker threads
 * that call FriendManagerService, which reports back as messages to mHandler on the main thread.
 * The handler merges fetched pages, confirms or reverts row flags, and shows toasts or a
 * login-error dialog. isLoading, isFirstLoad and position are shared by the list callbacks, the
 * tasks and the handler. isFirstLoad decides whether the next result replaces or extends
 * friendList, and position records which row a pending follow change belongs to.
 */
package com.telrolin.htsg.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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

public class AttentionFragment extends DelayInitFragment {

	/**
	 * Last instance made by getInstance; onDestroy clears it only if it still points at the
	 * instance being destroyed.
	 */
	private static AttentionFragment fragment;

	private LayoutInflater inflater;
	private FragmentActivity activity;
	private Integer totalCount = 0;
	private FriendManagerService friendManagerService;
	private List<Friend> friendList = new ArrayList<Friend>();
	/**
	 * Page size passed to every queryConcerns call.
	 */
	private static final Integer limit = 10;
	/**
	 * Set by each fetch entry point before its thread starts, and cleared by either failure branch
	 * of mHandler or by fetchDataSuccess.
	 */
	private boolean isLoading = false;
	private PullToRefreshListView mListView;
	private ZTLoadingDialog loadingDialog;

	/**
	 * Index of the row whose follow change is pending; revertPendingConcern uses it to undo that
	 * row's flags.
	 */
	private Integer position = 0;

	private DisplayImageOptions avatarOptions;

	/**
	 * When true, the next successful fetch clears friendList before adding the result. It starts
	 * true so init shows the spinner for the first load.
	 */
	private boolean isFirstLoad = true;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayMetrics mDisplayMetrics;

	/**
	 * Each task stores a fresh false flag here and passes the same object to the service.
	 */
	private AtomicBoolean asyncCache;

	private UserInfoService userService;

	private View loading;

	/**
	 * Always builds a new fragment and remembers it in the static field, dropping any earlier one.
	 */
	public static AttentionFragment getInstance() {
		if (fragment != null) {
			fragment = null;
		}
		fragment = new AttentionFragment();
		return fragment;
	}

	/**
	 * adapter for the list of followed users
	 */
	private BaseAdapter mListAdapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			// Row ids come from the user id rather than the list index.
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

		// Recycled rows get every listener and every button's visibility set again on each call,
		// so nothing from the friend a row showed before carries over.
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;

			final Friend friend = friendList.get(position);

			List<Button> listBtn = new ArrayList<Button>();
			if (view == null) {
				view = inflater.inflate(R.layout.zhitu_friend_maintain_slide_menu_item, null);
			}

			// 点击头像进入他的主页

			view.findViewById(R.id.btn_list_item).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showOtherHome(friend.getUserId());
				}
			});

			// 昵称

			TextView name = (TextView) view.findViewById(R.id.textview_name);
			name.setText(friend.getUserName());

			// 关注加入到已关注中

			Button concernBtn = (Button) view.findViewById(R.id.button_concern);
			// Flags change before the request so the redraw in optSuccess shows the new state. For
			// example, tapping follow on a fan row sets concerned true and mutual 1, and a failure
			// lets revertPendingConcern set them back to false and 0.
			concernBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 如果关系是关注我的人，在添加关注之后，显示出互相关注图标
					if (friendList.get(position).isFans()) {
						friendList.get(position).setIsMututal(1);
					}
					friendList.get(position).setConcerned(true);
					concern(position);
				}
			});

			// 取消关注

			Button concernedBtn = (Button) view.findViewById(R.id.button_concerned);
			concernedBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 界面改变完在做动作
					friendList.get(position).setConcerned(false);
					cancelConcern(position);
				}
			});

			// 互相关注

			Button concernMutual = (Button) view.findViewById(R.id.button_concerne_mutual);
			concernMutual.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 界面改变完在做动作
					friendList.get(position).setIsMututal(0);
					friendList.get(position).setConcerned(false);
					cancelConcern(position);
				}
			});

			listBtn.add(concernBtn);
			listBtn.add(concernedBtn);
			listBtn.add(concernMutual);

			// Shows exactly one of the three buttons, chosen from this friend's flags.
			concernTransaction(friend.getIsMututal(), friend.isConcerned(), listBtn);
			ImageView avatar = (ImageView) view.findViewById(R.id.imageview_avatar);
			// Rows without an avatar URL show the empty placeholder.
			if (friend.getUserAvatar() != null) {
				imageLoader.displayImage(friend.getUserAvatar(), avatar, avatarOptions);
			} else {
				// A null URI makes the loader fall back to the empty-URI placeholder in
				// avatarOptions.
				imageLoader.displayImage(null, avatar, avatarOptions);
			}

			return view;
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for inflating adapter rows, which happens outside onCreateView.
		inflater = LayoutInflater.from(getActivity());
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zhitu_friend_maintain, null);
		// init must come first because initListener attaches to the mListView that init finds.
		init(view);
		initListener();
		return view;
	}

	// 初始化监听器
	private void initListener() {

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// isLoading blocks a second fetch in either direction while one is pending. It is
				// cleared in fetchDataSuccess and on a failure.
				if (isLoading == false) {
					pullDownRefresh();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isLoading == false) {
					load();
				}
			}
		});

	}

	public void init(View view) {
		friendManagerService = FriendManagerService.getInstance(getActivity());
		userService=UserInfoService.getInstance(getActivity());
		mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// The same empty-avatar drawable covers loading, missing URI and failure. Images are
		// cached in memory and on disk and drawn with corners rounded to 10.
		avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty).showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty).cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(10)).build();
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		// Pulling down reloads the first page, and pulling up fetches the next one.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setBackgroundColor(getResources().getColor(R.color.black_252829));
		mListView.setAdapter(mListAdapter);
		loading = view.findViewById(R.id.progressBar_loading);
		if (isFirstLoad == true) {
			showLoading();
		}
	}

	private void applyScrollListener() {
		// Pauses image loading while the list scrolls or flings; it is attached on each onResume.
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
	}

	/**
	 * fetch more list items
	 */
	public void load() {
		isLoading = true;
		// Clearing isFirstLoad makes fetchDataSuccess append this page instead of replacing the
		// list.
		isFirstLoad = false;
		new LoadMoreTask(this).start();
	}

	/**
	 * fetch refresh list items
	 */
	public void refresh() {
		isLoading = true;
		// Leaves isFirstLoad as it is, so callers decide whether the result replaces the list;
		// initAsyncTask sets it to true first.
		new LoadRefreshTask(this).start();
	}

	/**
	 * pull down to refresh list items
	 */
	public void pullDownRefresh() {
		// A pull-down result must replace the list, so the flag is set before the thread starts.
		isFirstLoad = true;
		isLoading = true;
		updateTabCount();
		new LoadPullDownRefreshTask(this).start();
	}

	/**
	 * reload the user info of the parent fragment
	 */
	public void updateTabCount() {
		// Only has an effect when this fragment is nested in an IndexFragment.
		if (getParentFragment() instanceof IndexFragment) {
			IndexFragment frament = (IndexFragment) getParentFragment();
			frament.loadUserInfo();
		}
	}

	/**
	 * add concern
	 */
	public void concern(Integer position) {
		// The dialog is shown first because revertPendingConcern treats an open dialog as the sign
		// that a follow change is pending.
		showLoadingDialog(null);
		this.position = position;
		new ConcernTask(this, friendList.get(position).getUserId()).start();
	}

	/**
	 * cancel concern
	 */
	public void cancelConcern(Integer position) {
		showLoadingDialog(null);
		this.position = position;
		new CancelConcernTask(this, friendList.get(position).getUserId()).start();
	}

	/**
	 * add/cancel concern successful
	 */
	protected void optSuccess(String msg) {
		// Redraws rows so their buttons match the flags set when the user tapped.
		mListAdapter.notifyDataSetChanged();

		showTipDialog(msg);
	}

	/**
	 * 显示对方主页
	 */
	private void showOtherHome(Integer userId) {

		Intent intent = new Intent();
		intent.setClass(getActivity(), OtherHomeIndexActivity.class);
		Bundle data = new Bundle();
		data.putInt("userId", userId);
		intent.putExtras(data);
		// onActivityResult does not branch on this request code.
		startActivityForResult(intent, 22);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public void refreshFriendState() {
		showLoading();
		initAsyncTask();
	}

	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	private void hiddenLoading() {
		loading.setVisibility(View.GONE);
	}

	private void showLoadingDialog(String tip) {
		// A new dialog is created for each request, replacing the previous reference.
		loadingDialog = new ZTLoadingDialog(getActivity(), tip, true, R.style.CustomLoadingDialog);
		loadingDialog.showDialog();
	}

	private void hiddenLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}
	}

	protected void showTipDialog(String msg) {
		// Both spinners are hidden before the toast, whatever started them.
		hiddenLoading();
		hiddenLoadingDialog();
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Restores the follow flags set by a tap when its request did not succeed.
	 */
	private void revertPendingConcern() {
		// The open dialog separates a failed follow change from a failed list fetch, which never
		// opens it. Example: an unfollow tap set concerned false, so the revert sets it true, and
		// for a fan row mutual becomes 1 again.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			Friend friend = friendList.get(position);
			friend.setConcerned(!friend.isConcerned());
			if (friend.isFans()) {
				friend.setIsMututal(friend.isConcerned() ? 1 : 0);
			}
			mListAdapter.notifyDataSetChanged();
		}
	}

	private BaseHandler mHandler = new BaseHandler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages can arrive after the fragment has left its activity, and then they are
			// dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Failure path: undo any pending row change, unlock fetching, stop the pull indicator
			// and toast the service's errorMsg.
			case 4098:
				revertPendingConcern();
				isLoading = false;
				mListView.onRefreshComplete();
				showTipDialog(msg.getData().getString("errorMsg"));
				break;
			// Like the branch above, but instead of a toast it shows a dialog whose confirm button
			// logs out.
			case 4103:
				revertPendingConcern();
				isLoading = false;
				mListView.onRefreshComplete();
				hiddenLoading();
				hiddenLoadingDialog();
				showPermissionDialog(msg.getData().getString("errorMsg"));
				break;
			case 4353:
				fetchDataSuccess(msg);
				break;
			case 4364:
				optSuccess(msg.getData().getString("successMsg"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Confirm dismisses the dialog and calls loginOut; cancel only dismisses it.
	 */
	public void showPermissionDialog(String tip) {
		final ZTDialogFragment dialogFragment = new ZTDialogFragment();
		dialogFragment.show(getActivity(), tip, "\u767b\u5f55\u9519\u8bef", "\u786e\u5b9a", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
				loginOut();
			}
		}, "\u53d6\u6d88", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
			}
		}, true);
	}

	protected void loginOut() {
		// The server logout runs on its own thread, while the local push token and login state are
		// cleared right away without waiting for it.
		new LogoutTask(getActivity(), UserInfoKeeper.readUserId(getActivity()), GexinPushClientIdKeeper.readPushClientId(getActivity())).start();
		userService.clearPushToken();
		UserInfoKeeper.clearLoginStatus(getActivity());
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
		ScreenManager.getScreenManager().popAllActivityExceptOne(null);
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void fetchDataSuccess(Message msg) {

		// msg.obj carries the page of friends, and the bundle carries totalCount.
		List<Friend> list = (List<Friend>) msg.obj;
		totalCount = msg.getData().getInt("totalCount");

		if (isFirstLoad == true) {
			isFirstLoad = false;
			friendList.clear();
		}

		// After a clear, or when the list was already empty, the received list object itself
		// becomes friendList. Later pages are appended to it, so a first page of 10 plus a second
		// page of 10 gives 20 rows.
		if (friendList.size() > 0) {
			friendList.addAll(list);
		} else {
			friendList = list;
		}
		isLoading = false;
		mListView.onRefreshComplete();
		mListAdapter.notifyDataSetChanged();

		hiddenLoading();
	}

	/**
	 * 根据好友关系，显示结果
	 */

	private void concernTransaction(Integer isMutual, boolean isConcern, List<Button> listBtn) {

		// Button indexes follow the order rows add them: 0 follow, 1 followed, 2 mutual. Mutual
		// wins over concerned, so mutual 0 with concerned true selects index 1.
		if (isMutual == 1) {
			switchBtn(listBtn, 2);
		} else {
			if (isConcern) {
				switchBtn(listBtn, 1);
			} else {
				switchBtn(listBtn, 0);
			}

		}

	}

	/**
	 * 按钮切换
	 */
	private void switchBtn(List<Button> listBtn, Integer position) {

		// Hides every button and shows only the one at the given index; an index outside the list
		// leaves all of them hidden.
		for (int i = 0; i < listBtn.size(); i++) {
			listBtn.get(i).setVisibility(View.GONE);
			if (i == position) {
				listBtn.get(i).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 部分更新列表
	 */
	public void updateView(int itemIndex) {

		// 得到第一个可显示控件的位置
		int visiblePosition = mListView.getRefreshableView().getFirstVisiblePosition() - mListView.getRefreshableView().getHeaderViewsCount();
		// 只有在可见区域才更新
		if (itemIndex - visiblePosition >= 0) {
			// 得到要更新的item的view

			View view = mListView.getRefreshableView().getChildAt(itemIndex - visiblePosition);

			Button concernBtn = (Button) view.findViewById(R.id.button_concern);

			Button concernedBtn = (Button) view.findViewById(R.id.button_concerned);

			Button concernMutual = (Button) view.findViewById(R.id.button_concerne_mutual);

			List<Button> listBtn = new ArrayList<Button>();

			listBtn.add(concernBtn);
			listBtn.add(concernedBtn);
			listBtn.add(concernMutual);

			concernTransaction(friendList.get(itemIndex).getIsMututal(), friendList.get(itemIndex).isConcerned(), listBtn);

		}
	}

	// 重新加载列表数据
	@Override
	protected void initAsyncTask() {
		// Override of the DelayInitFragment hook. It marks the next result as a replacement, shows
		// the spinner and starts a refresh.
		isFirstLoad = true;
		showLoading();
		refresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity returning clears the inherited isLeaving flag, whatever the request code.
		isLeaving = false;
		switch (requestCode) {
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The scroll listener is attached again on every resume.
		applyScrollListener();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaves the static field alone when getInstance has already replaced it with a newer
		// fragment.
		if (fragment == this) {
			fragment = null;
		}
	}

	// 取消关注线程
	static class CancelConcernTask extends Thread {
		/**
		 * The fragment is read through the weak reference once, in the constructor, and run uses
		 * that field.
		 */
		private WeakReference<AttentionFragment> weakReference;
		private AttentionFragment fragment;
		private Integer concernId;

		public CancelConcernTask(AttentionFragment fragment, Integer concernId) {
			this.weakReference = new WeakReference<AttentionFragment>(fragment);
			this.fragment = weakReference.get();
			this.concernId = concernId;
		}

		@Override
		public void run() {
			super.run();

			AtomicBoolean asyncCache = new AtomicBoolean(false);
			// The service receives mHandler and reports its outcome to it as a message.
			fragment.asyncCache = asyncCache;
			fragment.friendManagerService.cancelConcern(BaseApplication.getInstance().getUserId_2(), concernId, fragment.asyncCache, fragment.mHandler, 9);
		}
	}

	// 添加关注线程
	static class ConcernTask extends Thread {
		private WeakReference<AttentionFragment> weakReference;
		private AttentionFragment fragment;
		private Integer concernId;

		public ConcernTask(AttentionFragment fragment, Integer concernId) {
			this.weakReference = new WeakReference<AttentionFragment>(fragment);
			this.fragment = weakReference.get();
			this.concernId = concernId;
		}

		@Override
		public void run() {
			super.run();

			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			// Same flow as CancelConcernTask, with a different final argument to the service.
			fragment.friendManagerService.concern(BaseApplication.getInstance().getUserId_2(), concernId, fragment.asyncCache, fragment.mHandler, 8);

		}
	}

	// 退出线程
	static class LogoutTask extends Thread {
		/**
		 * Takes the user id and push token when it is created, so clearing the local login state
		 * afterwards does not change what it sends.
		 */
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

	// 下拉重新刷新线程

	static class LoadPullDownRefreshTask extends Thread {
		private WeakReference<AttentionFragment> weakReference;
		private AttentionFragment fragment;

		public LoadPullDownRefreshTask(AttentionFragment fragment) {
			this.weakReference = new WeakReference<AttentionFragment>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			try {
				// Waits one second before querying.
				Thread.sleep(1000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			// maxId 0 asks for the first page; LoadRefreshTask does the same without the wait.
			Integer maxId = 0;
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			fragment.friendManagerService.queryConcerns(BaseApplication.getInstance().getUserId_2(), 0, maxId, limit, fragment.asyncCache, fragment.mHandler);
		}
	}

	// 刷新线程
	static class LoadRefreshTask extends Thread {
		private WeakReference<AttentionFragment> weakReference;
		private AttentionFragment fragment;

		public LoadRefreshTask(AttentionFragment fragment) {
			this.weakReference = new WeakReference<AttentionFragment>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();

			Integer maxId = 0;
			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			fragment.friendManagerService.queryConcerns(BaseApplication.getInstance().getUserId_2(), 0, maxId, limit, fragment.asyncCache, fragment.mHandler);
		}
	}

	// 加载更多线程
	static class LoadMoreTask extends Thread {
		private WeakReference<AttentionFragment> weakReference;
		private AttentionFragment fragment;

		public LoadMoreTask(AttentionFragment fragment) {
			this.weakReference = new WeakReference<AttentionFragment>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			Integer maxId = 0;
			// The next page starts just below the last loaded item's id, so a last id of 120 gives
			// maxId 119. An empty list keeps maxId 0, which fetches the first page with no wait.
			int size = fragment.friendList.size();
			if (size > 0) {
				maxId = fragment.friendList.get(size - 1).getId() - 1;

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}

			AtomicBoolean asyncCache = new AtomicBoolean(false);
			fragment.asyncCache = asyncCache;
			fragment.friendManagerService.queryConcerns(BaseApplication.getInstance().getUserId_2(), 0, maxId, limit, fragment.asyncCache, fragment.mHandler);
		}
	}

}

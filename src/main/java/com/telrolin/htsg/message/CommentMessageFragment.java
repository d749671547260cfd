/*
 * Shows the signed-in user's received comments as a paged pull-to-refresh list, and lets the user
 * reply, open the commented work or the commenter's page. Loading runs on worker threads that ask
 * MessageManagerService for a page and post the result to mHandler, which merges it into
 * commentList on the main thread and refreshes the adapter. isLoading keeps two fetches from
 * overlapping, and isFirstLoad tells the handler to replace rather than append. A login-failure
 * result offers a dialog that logs out and returns to the login screen.
 */
package com.telrolin.htsg.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.keeper.GexinPushClientIdKeeper;
import com.telrolin.htsg.common.keeper.ScreenManager;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.Comment;
import com.telrolin.htsg.common.util.DateUtil;
import com.telrolin.htsg.message.service.MessageManagerService;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.onlinesquare.SquareZTInfoIndexActivity;
import com.telrolin.htsg.otherhome.OtherHomeIndexActivity;
import com.telrolin.htsg.profile.LoginActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;
import com.telrolin.ui.common.widget.face.FaceConversionUtil;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.assist.PauseOnScrollListener;
import com.callario.core.display.FadeInBitmapDisplayer;
import com.callario.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CommentMessageFragment extends DelayInitFragment {

	private static CommentMessageFragment fragment = null;
	/**
	 * Replaces any earlier static instance with a new fragment on each call, so the static field
	 * always points to the newest one.
	 */
	public static CommentMessageFragment getInstance() {
		if(null!=fragment)
		{
			fragment = null;
		}
		fragment = new CommentMessageFragment();
		return fragment;
	}

	private FragmentActivity activity;
	private MessageManagerService messageManagerService;
	private UserInfoService userService;

	private PullToRefreshListView mListView;
	/**
	 * Page size sent with every query.
	 */
	private static final Integer limit = 10;
	/**
	 * The adapter reads this field through the fragment on each call, so reassigning it in
	 * fetchSuccess takes effect without a new adapter.
	 */
	private List<Comment> commentList = new ArrayList<Comment>();
	private boolean isLoading = false;
	private Integer totalCount = 0; 
	private boolean isFirstLoad = true;
	/**
	 * A new flag is created for each query and handed to the service with the handler.
	 */
	private AtomicBoolean asyncCache;

	private DisplayMetrics mDisplayMetrics;

	private DisplayImageOptions options;
	private DisplayImageOptions avatarOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private View rootView;
	private View loading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout params are not applied against
		// a container.
		rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.zhitu_friend_maintain, null);
		// init must run first because it assigns mListView, which intListener then uses.
		init();
		intListener();
		return rootView;
	}

	public void init() {
		messageManagerService = MessageManagerService.getInstance(activity);
		userService = UserInfoService.getInstance(activity);
		
		mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.zhitu_common_bg_image_loading)
		.showImageForEmptyUri(R.drawable.zhitu_common_bg_image_loading)
		.showImageOnFail(R.drawable.zhitu_common_bg_image_loading).cacheInMemory(true)
		.cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(200))
		.build();

		avatarOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
		.showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
		.showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty).cacheInMemory(true)
		.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(10))
		.build();

		mListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
		// BOTH allows pull-down to refresh the newest comments and pull-up to load older ones.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListViewAdapter = new MessageListViewAdapter(this);
		mListView.setAdapter(mListViewAdapter);

		loading = rootView.findViewById(R.id.progressBar_loading);
		
		// Online, the spinner shows only for the very first load. Offline, the login prompt is
		// shown and both pull gestures are disabled, so no fetch can start from the list.
		if (isOnline()) {
			if (isFirstLoad) {
				isFirstLoad = false;
				showLoading();
			}
		} else {
			rootView.findViewById(R.id.relativeLayout_layout).setBackgroundColor(getResources().getColor(R.color.white_fffcf3));
			rootView.findViewById(R.id.linearlayout_login).setVisibility(View.VISIBLE);
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	
	private void applyScrollListener() {  
		// Pauses image loading while the list scrolls or flings, to keep scrolling smooth.
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
	}  

	private void intListener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Ignores the gesture while a fetch is in flight; the handler clears isLoading
				// when a result or error arrives.
				if (!isLoading) {
					pullDownRefresh();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					// Set before the thread starts so a second pull-up cannot start another page
					// request.
					isLoading = true;
					new LoadMoreTask(CommentMessageFragment.this).start();
				}
			}
		});
	}

	@Override
	protected void initAsyncTask() {
		if (isOnline()) {
			initLoadData();
		}
	}

	public void initLoadData() {
		// With the list emptied, LoadMoreTask computes maxId 0 and skips its delay, so this
		// fetches the newest page at once.
		commentList.clear();
		isLoading = true;
		new LoadMoreTask(CommentMessageFragment.this).start();
	}

	/**
	 * Fetches the page older than the last comment shown. The fragment is taken from the weak
	 * reference once in the constructor and then held strongly in a field.
	 */
	static class LoadMoreTask extends Thread {

		private WeakReference<CommentMessageFragment> weakReference;
		private CommentMessageFragment fragment;

		public LoadMoreTask(CommentMessageFragment fragment) {
			weakReference = new WeakReference<CommentMessageFragment>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			Integer sinceId = 0;
			Integer maxId = 0;
			int size = fragment.commentList.size();
			// Paging uses the last item's id: if the last shown comment has id 120, maxId becomes
			// 119 and the service is asked for up to 10 comments at or below it.
			if (size > 0) {
				Comment comment = fragment.commentList.get(size - 1);
				maxId = comment.getId() - 1;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			fragment.asyncCache = new AtomicBoolean(false);
			// Returns without a result; the page arrives later as a message on mHandler.
			fragment.messageManagerService.queryComments(sinceId, maxId, limit, fragment.asyncCache, fragment.mHandler);
		}
	}

	public void pullDownRefresh() {
		// Makes fetchSuccess clear the list before adding, so the refreshed first page replaces
		// everything shown.
		isFirstLoad = true;
		isLoading = true;
		new LoadPullDownRefreshTask(this).start();
	}

	/**
	 * Reloads the newest page with sinceId and maxId both 0, after a one-second pause.
	 */
	static class LoadPullDownRefreshTask extends Thread {

		private WeakReference<CommentMessageFragment> weakReference;
		private CommentMessageFragment fragment;

		public LoadPullDownRefreshTask(CommentMessageFragment fragment) {
			weakReference = new WeakReference<CommentMessageFragment>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Integer sinceId = 0;
			Integer maxId = 0;
			fragment.asyncCache = new AtomicBoolean(false);
			fragment.messageManagerService.queryComments(sinceId, maxId, limit, fragment.asyncCache, fragment.mHandler);
		}
	}

	/**
	 * Runs on the main thread, so it is where shared list state and views are changed after a
	 * worker's query.
	 */
	private BaseHandler mHandler = new BaseHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// comments fetched
			case 4353:
				totalCount = msg.getData().getInt("totalCount");
				fetchSuccess((List<Comment>)msg.obj);
				break;
			// fetch failed
			case 4102:
				isFirstLoad = false;
				// Each outcome clears isLoading and ends the refresh animation, or later pulls
				// would stay blocked.
				isLoading = false;
				mListView.onRefreshComplete();
				hiddenLoading();
				break;
			// login no longer valid
			case 4103:
				String errorMsg = msg.getData().getString("errorMsg");
				isFirstLoad = false;
				isLoading = false;
				mListView.onRefreshComplete();
				hiddenLoading();
				// Shows the server's message and lets the user choose to log out.
				showPermissionDialog(errorMsg);
				break;
			default:
				break;
			}
		}
	};
 
	public void fetchSuccess(List<Comment> list) {
		// A pending first load or pull-down empties the list first, so old items are dropped only
		// once new ones have arrived.
		if(isFirstLoad) {
			isFirstLoad = false;
			commentList.clear();
		}
		// Appends a page when items exist. When the list is empty, the returned list becomes
		// commentList itself and the navigation badge slot 2 is cleared, so that happens only when
		// the first page is shown.
		if (commentList.size() > 0) {
			commentList.addAll(list);
		} else {
			commentList = list;
			clearMessageCount();
		}
		
		isLoading = false;
		mListView.onRefreshComplete();
		mListViewAdapter.notifyDataSetChanged();
		hiddenLoading();
	}

	private void clearMessageCount() {
		((NavigationActivity)activity).getmMenuFrag().clearMessageCount(2);
	}
	
	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}
	
	private void hiddenLoading() {
		loading.setVisibility(View.GONE);
	}

	/**
	 * Binds each Comment to a row with avatar, name, text, date and work cover. The field named
	 * activity holds the fragment, taken strongly from the weak reference.
	 */
	static class MessageListViewAdapter extends BaseAdapter {

		private WeakReference<CommentMessageFragment> weakReference;
		private CommentMessageFragment activity;

		private AbsListView.LayoutParams mParams;

		public MessageListViewAdapter(CommentMessageFragment fragment) {
			weakReference = new WeakReference<CommentMessageFragment>(fragment);
			activity = weakReference.get();
		}

		@Override
		public int getCount() {
			return activity.commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.commentList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// All rows report id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Comment comment = activity.commentList.get(position);
			View view = convertView;
			// Recycled rows are reused, so every view and listener below is reset on each bind to
			// match the current position.
			if (convertView == null) {
				view = View.inflate(activity.getActivity(), R.layout.zhitu_message_common_item, null);
			}
			
			// Listeners are set again on each bind because position and comment differ per bind.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.showOptDialog(position);
				}
			});
			
			ImageView avatar = (ImageView) view.findViewById(R.id.image_avatar);
			activity.imageLoader.displayImage(comment.getUserInfo().getUserAvatarL(), avatar, activity.avatarOptions);
			avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.showOtherHome(comment.getUserInfo().getId());
				}
			});
			
			TextView title = (TextView) view.findViewById(R.id.textview_title);
			TextView commentContent = (TextView) view.findViewById(R.id.textview_content);
			commentContent.setVisibility(View.VISIBLE);
			title.setText(comment.getUserInfo().getUserName());
			
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
					activity.getActivity(), comment.getContent().replaceFirst(":", ""), (int)(title.getTextSize()+10));
			commentContent.setText(spannableString);
			
			TextView subTitle = (TextView) view.findViewById(R.id.textview_subtitle);
			subTitle.setText(DateUtil.getShortDate(comment.getCommentDate()));
			ImageView cover = (ImageView) view.findViewById(R.id.image_cover);
			String coverUrl = comment.getZtWorldOnlineDto().getTitleThumbPath();
			// A missing or failed cover shows the loading placeholder set in init.
			activity.imageLoader.displayImage(coverUrl, cover, activity.options);
			return view;
		}
	}
	
	private MessageListViewAdapter mListViewAdapter;
	
	private void showOtherHome(Integer userId) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), OtherHomeIndexActivity.class);
		Bundle data = new Bundle();
		// OtherHomeIndexActivity receives the user id under the key userId.
		data.putInt("userId", userId);
		intent.putExtras(data);
		startActivity(intent);
		getActivity()
				.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public void showPermissionDialog(String tip) {
		final ZTDialogFragment dialogFragment = new ZTDialogFragment();
		dialogFragment.show(activity, tip, "登录错误", "确定",
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The confirm button dismisses and logs out; the cancel button only
						// dismisses.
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
	
	public void showTipDialog(String tip) {
		AppMsg.Style style = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
		final AppMsg appMsg = AppMsg.makeText(getActivity(), tip, style); 
		// Wraps the toast to its content and centers it on screen.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		appMsg.setLayoutParams(params);
		appMsg.show();
	}
	
	protected void loginOut() {
		// 注销推送token表中的数据
		LogoutTask task = new LogoutTask(getActivity(), UserInfoKeeper.readUserId(getActivity()), GexinPushClientIdKeeper.readPushClientId(getActivity()));
		task.start();
		
		// 清空缓存的pushtoken
		userService.clearPushToken();
		
		UserInfoKeeper.clearLoginStatus(activity);
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		startActivity(intent);
		// Passes null as the activity to keep when popping the stack, after the login screen has
		// been started.
		ScreenManager.getScreenManager().popAllActivityExceptOne(null);
		activity.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	/**
	 * Sends the logout request off the main thread so the network call cannot block the UI.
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
	
	public void showOptDialog(final int index) {
		final PopupListMenuDialogFragment listMenuDialogFragment = new PopupListMenuDialogFragment();
		// Each button's listener uses the same row index captured when the menu was opened.
		listMenuDialogFragment.addButton(0, "回复", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listMenuDialogFragment.dismiss();
				replyComment(index);
			}
		});
		listMenuDialogFragment.addButton(0, "查看织图", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listMenuDialogFragment.dismiss();
				// Reads the list when the button is clicked, not when the menu was opened.
				showWorldInfo(commentList.get(index).getWorldId());
			}
		});
		listMenuDialogFragment.addButton(1, "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listMenuDialogFragment.dismiss();
			}
		});
		listMenuDialogFragment.show(activity, null, true);
	}
	
	private void replyComment(int index) {
		Intent intent = new Intent();
		intent.setClass(activity, ReplyCommentActivity.class);
		Bundle data = new Bundle();
		// The whole Comment is passed as a Serializable extra for the reply screen.
		data.putSerializable("comment", commentList.get(index));
		intent.putExtras(data);
		// Request code 6 is matched in onActivityResult to show the reply confirmation. It goes
		// through the host page, which hands the result back: the support library returns results
		// to top-level fragments only.
		getParentFragment().startActivityForResult(intent, 6);
		activity.overridePendingTransition(
				R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public void showWorldInfo(Integer worldId) {
		// isLeaving keeps a quick second tap from opening the work page twice.
		if (!isLeaving) {
			isLeaving = true;

			Intent intent = new Intent(activity,
					SquareZTInfoIndexActivity.class);
			intent.putExtra("worldId", worldId);
			// Tells the work page that it was opened from the comments message list.
			intent.putExtra("zhituinfo_request_page",
					"zhituinfo_request_message_comment");
			startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 6:
			// A cancelled or failed reply shows nothing.
			if (resultCode == Activity.RESULT_OK) {
				showTipDialog("回复成功!");
			}
			break;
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
		// Applied on every resume so the list pauses image loading during scroll.
		applyScrollListener();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points to this instance, so a newer
		// fragment from getInstance is kept.
		if (fragment == this) {
			fragment = null;
		}
	}
}

/*
 * Shows the received private messages in a pull-to-refresh list that pages through background
 * threads. The initial load and pull-up both run LoadMoreTask, and pull-down runs
 * LoadPullDownRefreshTask. Each task calls queryReceivePrivateMsg with mHandler, and the handler's
 * success case hands the page to fetchSuccess. fetchSuccess either replaces msgList or appends to
 * it, then refreshes the adapter, which reads msgList directly. The flags isLoading and
 * isFirstLoad are shared by the listeners, tasks and handler: the first stops overlapping loads,
 * and the second decides whether a result replaces the list. When isOnline() is false, both pulls
 * are disabled and a login prompt is shown instead.
 */
package com.telrolin.htsg.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import com.telrolin.htsg.common.pojo.PrivateMsgDto;
import com.telrolin.htsg.common.util.DateUtil;
import com.telrolin.htsg.message.service.MessageManagerService;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.onlinesquare.SquareZTInfoIndexActivity;
import com.telrolin.htsg.profile.LoginActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.assist.PauseOnScrollListener;
import com.callario.core.display.FadeInBitmapDisplayer;
import com.callario.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrivateMessageFragment extends DelayInitFragment {

	/**
	 * 单例模式保存实例对象
	 */
	private static PrivateMessageFragment fragment;

	/**
	 * 每次抓取数量
	 */
	private final static Integer limit = 10;

	/**
	 * Activity
	 */
	private FragmentActivity activity;
	
	private PullToRefreshListView mListView;
	private MessageListViewAdapter mListViewAdapter;
	private MessageManagerService messageManagerService;
	/**
	 * Each task replaces this with a fresh AtomicBoolean(false) right before its query and passes
	 * it to the service.
	 */
	private AtomicBoolean asyncCache;
	private View loading;
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Backing data for the adapter. fetchSuccess either appends to it or swaps in the received
	 * list, so after a swap this field points to the very list carried in the handler message.
	 */
	private List<PrivateMsgDto> msgList = new ArrayList<PrivateMsgDto>();
	/**
	 * Set true before any load thread starts and cleared by every handled result case. While it is
	 * true, both pull callbacks do nothing, so this fragment has at most one query running.
	 */
	private boolean isLoading = false;
	/**
	 * Copied from the "totalCount" extra of each success message.
	 */
	private Integer totalCount = 0;
	/**
	 * When true, fetchSuccess clears msgList before applying a result, so the new page replaces
	 * the old rows. pullDownRefresh sets it, and init and pull-up clear it.
	 */
	private boolean isFirstLoad = true;

	private UserInfoService userService;
	private View rootView;

	/**
	 * Zhitu default image
	 */
    private DisplayImageOptions options;
    private DisplayImageOptions avatarOptions;
	
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
	/**
	 * Every case except default resets isLoading and ends the refresh animation. If a result
	 * skipped that reset, every later pull gesture would be ignored.
	 */
	private BaseHandler mHandler = new BaseHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// success and save data
			case 4353:
				Bundle b = msg.getData();
				totalCount = b.getInt("totalCount");
				// This local shadows the field. fetchSuccess then decides whether to append it or
				// adopt it.
				List<PrivateMsgDto> msgList = (List<PrivateMsgDto>) msg.obj;
				fetchSuccess(msgList);
				break;
			case 4102:
				isLoading = false;
				mListView.onRefreshComplete();
				hiddenLoading();
				break;
			case 4103: // 系统参数错误，重新登录
				String errorMessage  = msg.getData().getString("errorMsg");
				showPermissionDialog(errorMessage);
				isLoading = false;
				mListView.onRefreshComplete();
				hiddenLoading();
				break;
			default:
				break;

			}
		}
	};
	
	/**
	 * 单例模式，获取PrivateMessageFragment
	 * 
	 * @return 实例对象
	 */
	public static PrivateMessageFragment getInstance() {
		// Every call builds a new fragment and stores it in the static field, replacing the
		// previous one. onDestroy clears the field only while it still points to the instance
		// being destroyed.
		if (fragment != null) {
			fragment = null;
		}
		fragment = new PrivateMessageFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView must be set before init, because init looks up every view through it.
		// intListener needs the mListView that init creates, so the call order cannot change.
		rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.zhitu_friend_maintain, null);
		init();
		intListener();
		return rootView;
	}
	
	public void init() {
		
		/** Service  **/
		messageManagerService = MessageManagerService.getInstance(activity);
		userService = UserInfoService.getInstance(activity);
		
		/** 初始化window **/
		mDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);

		/** 初始化图片参数配置 */
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.zhitu_common_bg_image_loading)
                .showImageForEmptyUri(R.drawable.zhitu_common_bg_image_loading)
                .showImageOnFail(R.drawable.zhitu_common_bg_image_loading)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(200))
                .build();
        /** 初始化图片参数配置 */
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
                .showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
                .showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();

		/** 初始化 **/
		mListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
		// BOTH enables the pull-down and pull-up gestures, which reach the two callbacks
		// registered in intListener.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListViewAdapter = new MessageListViewAdapter(this);
		mListView.setAdapter(mListViewAdapter);
		loading = rootView.findViewById(R.id.progressBar_loading);
		
		// When signed in, this only shows the spinner the first time. The data itself is requested
		// from initAsyncTask, and the spinner is hidden by fetchSuccess or an error case.
		if(isOnline()) {
			/** isOnline 初始化数据 **/
			if (isFirstLoad) {
				isFirstLoad = false;
				showLoading();
			} 			
		} else {	// 未登录
			rootView.findViewById(R.id.relativeLayout_layout).setBackgroundColor(getResources().getColor(R.color.white_fffcf3));
			rootView.findViewById(R.id.linearlayout_login).setVisibility(View.VISIBLE);
			// With the mode set to DISABLED, neither pull gesture can start a task while the login
			// prompt is shown.
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	
	/**
	 * 设置滑动监听器
	 */
	private void applyScrollListener() {
		// With both flags true, image loading pauses while the list scrolls or flings. onResume
		// calls this, so it is set again each time the fragment resumes.
		mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));
	}
	
	/**
	 * 初始化监听事件
	 */
	private void intListener() {
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						if(!isLoading)
							pullDownRefresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉刷新，采用<b>JAVA多线程</b>方式实现上拉更多数据
						if(!isLoading){
							// The flag is set before the thread starts, so a second pull during a
							// load is ignored. It is cleared only by handler message 4353, 4102 or 4103.
							isLoading = true;
							// For pull-up, fetchSuccess must not clear the list. Clearing this
							// flag makes a non-empty msgList get the new page appended.
							isFirstLoad = false;
							new LoadMoreTask(PrivateMessageFragment.this).start();
						}
					}
				});
	}

	@Override
	protected void initAsyncTask() {
		// When isOnline() is false, no load starts, and the login prompt set up in init stays in
		// place.
		if(isOnline())
			initLoadData();
	}
	
	////////////////////////////////////////////// Task ///////////////////////////////////////////////
	
	/**
	 * 下滑刷新任务
	 */
	static class LoadPullDownRefreshTask extends Thread {
		
		private WeakReference<PrivateMessageFragment> weakReference; 
		private PrivateMessageFragment fragment;

		/**
		 * 
		 * @param fragment
		 *            消息产生的Fragment对象引用
		 */
		public LoadPullDownRefreshTask(PrivateMessageFragment fragment) {
			this.weakReference = new WeakReference<PrivateMessageFragment>(fragment);
			this.fragment = this.weakReference.get();
		}

		@Override
		public void run() {
			super.run();

			// 暂停一秒钟，留出时间给用户查看动画。
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// Both ids are 0, the same values LoadMoreTask sends for an empty list. A pull-down
			// therefore asks for the same first page as an initial load, and fetchSuccess replaces
			// the list because pullDownRefresh set isFirstLoad.
			Integer sinceId = 0;
			Integer maxId = 0;
			
			fragment.asyncCache = new AtomicBoolean(false);
			fragment.messageManagerService.queryReceivePrivateMsg(sinceId, maxId, fragment.limit, fragment.asyncCache, fragment.mHandler);

		}
	};

	/**
	 * 上滑加载更多任务
	 */
	static class LoadMoreTask extends Thread {
		
		private WeakReference<PrivateMessageFragment> weakReference; 
		private PrivateMessageFragment fragment;

		/**
		 * 
		 * @param fragment
		 *            私信Fragment的引用
		 */
		public LoadMoreTask(PrivateMessageFragment fragment) {
			this.weakReference = new WeakReference<PrivateMessageFragment>(fragment);
			this.fragment = this.weakReference.get();
		}

		@Override
		public void run() {
			super.run();

			Integer sinceId = 0;
			// 已有数据，加载更多
			Integer msgCount = fragment.msgList.size();
			// 获取当前ListView里面最后一个item的id。抓取这之后新的回复id小于这个id的数据。
			Integer maxId = 0;
			// With an empty list, maxId stays 0 and no pause is made, so the initial load is not
			// delayed. Otherwise, for example, a last row with id 57 gives maxId 56.
			if (msgCount > 0) {
				maxId = fragment.msgList.get(msgCount - 1).getId() -1;// 小的id为最新获取数据的最后一个item
				// 暂停一秒钟，留出时间给用户查看动画。
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			// A fresh flag is created per query, so a query never sees the state left by an
			// earlier one.
			fragment.asyncCache = new AtomicBoolean(false);
			fragment.messageManagerService.queryReceivePrivateMsg(sinceId, maxId, fragment.limit, fragment.asyncCache, fragment.mHandler);
		}
	};
	
	/**
	 * 退出登录任务
	 */
	static class LogoutTask extends Thread{
		private Integer userId;
		private String pushToken;
		private Context context;

		/**
		 * The ids are read by the caller before the thread starts, so loginOut can clear local
		 * login data straight away without racing this task.
		 */
		public LogoutTask(Context context, Integer userId, String pushToken){
			this.userId = userId;
			this.pushToken = pushToken;
			this.context = context;
		}
		@Override
		public void run() {
			super.run();
			UserInfoService userInfoService = UserInfoService.getInstance(this.context);
			userInfoService.logout(userId, pushToken);
		}
	}
	
	/////////////////////////////////////////// Data && Success //////////////////////////////////////
	
	/**
	 * 初始化加载数据，显示加載条
	 */
	public void initLoadData() {
		// The list is emptied first, so LoadMoreTask sends maxId 0 and fetchSuccess adopts the
		// result as a fresh list.
		msgList.clear();
		isLoading = true;
		new LoadMoreTask(this).start();
	}

	/**
	 * 拉取数据成功、装载数据
	 * @param dtoList
	 */
	public void fetchSuccess(List<PrivateMsgDto> dtoList) {

		// After pullDownRefresh the old rows stay on screen until here. Only when the new page
		// arrives are they dropped, so the next check takes the replace path.
		if (isFirstLoad) {
			isFirstLoad = false;
			this.msgList.clear();
		}

		// Example: a pull-up with 10 rows shown and 10 received leaves 20 rows. After a pull-down
		// the list is empty here, so the received list is adopted and the menu's message count is
		// cleared.
		if (msgList.size() > 0) {
			// 上提刷新，加载更多
			msgList.addAll(dtoList);
		} else {
			// 首次加载，或者下拉刷新
			msgList = dtoList;
			// 清除视图总消息数
			clearMessageCount();
		}
		// This resets the same state as the handler's error cases, and also redraws the list with
		// the new data.
		isLoading = false;
		mListView.onRefreshComplete();
		mListViewAdapter.notifyDataSetChanged();
		hiddenLoading();
	}
	

	/**
	 * 清除视图总消息数
	 */
	private void clearMessageCount() {
		((NavigationActivity)activity).getmMenuFrag().clearMessageCount(7);
	}
	
	/**
	 * 下拉刷新
	 */
	public void pullDownRefresh() {
		// The current rows stay visible and are discarded only in fetchSuccess. Setting isLoading
		// before the thread starts blocks a second gesture.
		isFirstLoad = true;
		isLoading = true;
		new LoadPullDownRefreshTask(this).start();
	}
	
	/**
	 * 显示加载条
	 */
	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏加载条
	 */
	private void hiddenLoading() {
		loading.setVisibility(View.GONE);
	}

	//////////////////////////////////////////////// UI Components ////////////////////////////////////////////////////
	
	/**
	 * 查看世界详情界面
	 * @param worldId
	 * @param title
	 */
	public void showWorldInfo(final Integer worldId, final String title) {
		// isLeaving is set before launching, so repeated taps open the detail screen only once
		// while it stays true.
		if(!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent(activity, SquareZTInfoIndexActivity.class);
			intent.putExtra("worldId", worldId);
			intent.putExtra("zhituinfo_request_page", "zhituinfo_request_square");
			intent.putExtra("sort", title);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}
	
	/** 权限异常 */
	public void showPermissionDialog(String permissionMsg) {
		// The right button dismisses the dialog and signs the user out. The middle button only
		// dismisses it.
		final ZTDialogFragment dialogFragment = new ZTDialogFragment();
		String title = "登录错误";
		String rightBtnName = "确定";
		String midBtnName = "取消";
		dialogFragment.show(activity, permissionMsg, title, rightBtnName, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
				loginOut();
			}
		}, midBtnName, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFragment.dismiss();
			}
		}, true);
	}
	
	/**
	 * 退出登录
	 */
	protected void loginOut() {
		/** 注销，清除当前用户所有Token的设置 */
		new LogoutTask(getActivity(), UserInfoKeeper.readUserId(getActivity()), 
				GexinPushClientIdKeeper.readPushClientId(getActivity())).start();
		// remove pushToken
		userService.clearPushToken();
		// 清除登录信息
		UserInfoKeeper.clearLoginStatus(activity);
		// transition to login screen.
		Intent intent = new Intent();
		// The push token and login status are cleared before the login screen opens, while
		// UserInfoService.logout keeps running on LogoutTask's own thread.
		intent.setClass(activity, LoginActivity.class);
		startActivity(intent);
		ScreenManager.getScreenManager().popAllActivityExceptOne(null);
		activity.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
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
		// Comparing against this keeps the destruction of an older fragment from dropping a newer
		// one that getInstance stored later.
		if (fragment == this) {
			fragment = null;
		}
	}
	
	////////////////////////////////////// Adpter /////////////////////////////////////////////

	/**
	 * 消息列表适配器，显示消息列表。
	 * 
	 */
	static class MessageListViewAdapter extends BaseAdapter {

		private AbsListView.LayoutParams mParams;
		private WeakReference<PrivateMessageFragment> weakReference;
		/**
		 * Despite its name, this holds the fragment. The adapter reads its msgList, imageLoader
		 * and options.
		 */
		private PrivateMessageFragment activity;

		/**
		 * 构造函数，初始化适配器
		 * 
		 * @param fragment
		 *            PrivateMessageFragment对象。
		 */
		public MessageListViewAdapter(PrivateMessageFragment fragment) {
			this.weakReference = new WeakReference<PrivateMessageFragment>(fragment);
			this.activity = this.weakReference.get();
		}

		@Override
		public int getCount() {
			// The count follows the current msgList reference, so after fetchSuccess swaps the
			// list, notifyDataSetChanged makes the adapter use the new one.
			return activity.msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.msgList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PrivateMsgDto msgDto = activity.msgList.get(position);
			View view = null;
			// Recycled rows are reused. Every field below is set again for each position, so no
			// text, image or click target carries over from an earlier row.
			if (convertView == null) {
				
				view = View.inflate(activity.getActivity(),
						R.layout.zhitu_message_private_item, null);
			} else {
				view = convertView;
			}
			
			/*---------------Title---------------*/
			TextView titleTextView = (TextView) view.findViewById(R.id.textview_title);
			String content = msgDto.getContent();
			titleTextView.setText(content);
			titleTextView.setTextColor(activity.getResources().getColor(R.color.gray_595856));
			
			/*------------Sub Title-----------------*/
			TextView subTitleTextView = (TextView) view.findViewById(R.id.textview_subtitle);
			subTitleTextView.setText(DateUtil.getShortDate(msgDto
					.getMsgDate()));
			
			/*------------Cover-----------------*/
			ImageView coverImageView = (ImageView) view.findViewById(R.id.image_cover);
			// 设置封面
			if((msgDto.getThumbPath() != null) && (!msgDto.getThumbPath().equals(""))) {
				/** 显示 ZhituCover */
				activity.imageLoader.displayImage(msgDto.getThumbPath(), coverImageView, activity.options);
				// Visibility is set in both branches because a recycled row may come from a row
				// that had, or lacked, a cover.
				coverImageView.setVisibility(View.VISIBLE);
			} else {
				/** 隐藏 ZhituCover */
				coverImageView.setVisibility(View.GONE);
			}
			/** 点击查看直图详情界面 **/
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only rows with a thumbnail path open the detail screen, passing objId as the
					// world id and objMeta as the title. Tapping any other row does nothing.
					if(msgDto.getThumbPath() != null && !msgDto.getThumbPath().equals("")) {
						/** 查看直图详情 **/
						 activity.showWorldInfo(msgDto.getObjId(), msgDto.getObjMeta());
					} 
				}
			});
			
			return view;
		}
	}

}

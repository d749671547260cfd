/*
 * Shows one pager page for a single platform code, which getInstance stores in the fragment
 * arguments so it survives re-creation. init chooses among three layouts. Codes 5 and 6 show one
 * button that shares an invite through WeChat or QQ. For other codes, a bind button appears when
 * UserSocialAccountKeeper reports no valid account; otherwise a friend list appears.
 * FetchFriendInfoTask asks ShareSDKService for the current page on a background thread and then
 * advances page. The results reach mHandler, which calls loadData to replace or extend friendList
 * and refresh the adapter. isLoading stops pull-up gestures from starting a second fetch while one
 * is running.
 */
package com.telrolin.htsg.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.ShareSDKAuthorizeActivity;
import com.telrolin.htsg.common.constants.ShareConstants;
import com.telrolin.htsg.common.keeper.UserSocialAccountKeeper;
import com.telrolin.htsg.common.pojo.FriendInfo;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.htsg.share.service.ShareSDKService;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.assist.PauseOnScrollListener;
import com.callario.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteFriendFragment extends DelayInitFragment
{
	/**
	 * 引入的控件
	 */
	private RelativeLayout socialRelative;
	private PullToRefreshListView mListView;
	private View loading;
	private Button bindBtn;
	private Button inviteBtn;
	/**
	 * 变量定义
	 */
	private Integer platformCode;
	private FragmentActivity activity;
	private DisplayMetrics mDisplayMetrics;
	private LayoutInflater inflater;
	private ShareSDKService shareSDKService;
	private int nextCursor = 0; // 下一页对应的cursor
	/**
	 * The page number sent with each fetch. The fetch thread passes the current value and then
	 * increments it, and loadCacheDataOrPre recomputes it from the cached list size.
	 */
	public int page = 0;
	private List<FriendInfo> friendList = new ArrayList<FriendInfo>();
	/**
	 * Set by load. It is cleared by loadData, by the error case in mHandler, or by the fetch task
	 * when no host activity is attached. Pull-up gestures are ignored while it is set.
	 */
	private boolean isLoading = false;
	/**
	 * Makes only the first empty load show the progress bar.
	 */
	private boolean isFirstLoad = true;
	private static final Integer limit = 10;
	
	private DisplayImageOptions avatarOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds the instance most recently created by getInstance. Each call replaces it.
	 */
	private static InviteFriendFragment fragment;
	
	/**
	 * Always builds a new fragment. The platform code is set both on the field and in the
	 * arguments, because only the arguments survive when the system re-creates the fragment.
	 */
	public static InviteFriendFragment getInstance(Integer platformCode)
	{
		if (fragment != null)
			fragment = null;
		fragment = new InviteFriendFragment();
		fragment.platformCode = platformCode;
		Bundle args = new Bundle();
		args.putSerializable("platformCode", platformCode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// After re-creation through the no-argument constructor the field is null, so the code is
		// restored from the arguments.
		if (platformCode == null && getArguments() != null)
			platformCode = (Integer) getArguments().getSerializable("platformCode");
		inflater = LayoutInflater.from(getActivity());
		activity = getActivity();
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.zhitu_friend_maintain, null);
		init(view);
		return view;
	}
	
	public void init(View view)
	{
		this.shareSDKService = ShareSDKService.getInstance(getActivity());
		mDisplayMetrics  = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics );
		/*
		 * 缓存设置
		 */
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		// mListView
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		// Pulling starts disabled. Only platform 2 with a valid bound account turns on
		// pull-from-end paging below.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView.setAdapter(mListAdapter);
		inviteBtn = (Button) view.findViewById(R.id.button_invite);
		socialRelative = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_social_bind);
		bindBtn = (Button) view.findViewById(R.id.button_social_bind);
		checkHasNextPage();
		loading = view.findViewById(R.id.progressBar_loading);
		// A null platform code leaves every section as the layout defines it, and nothing loads.
		if(platformCode != null)
			if (platformCode.equals(5) || platformCode.equals(6))
			{
				inviteBtn.setText("邀请微信好友");
				if (platformCode.equals(6))
				{
					inviteBtn.setText("邀请QQ好友");
				}
				inviteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (platformCode.equals(6))
						{
							shareQQFriends();
						}
						else
							shareToWeixinFriends();
					}
				});
				inviteBtn.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
			else
			{
				// With no valid account, the bind button names the platform. A click starts the
				// host's authorization for codes 2 and 3 only, and the host must be a
				// ShareSDKAuthorizeActivity for the cast to work.
				boolean isValid = UserSocialAccountKeeper.isValid(
						platformCode, getActivity());
				if (!isValid)
				{
					bindBtn.setText("立即绑定"
							+ UserSocialAccountKeeper
									.getPlatformName(platformCode));
					bindBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (platformCode) {
							case 2:
								((ShareSDKAuthorizeActivity)activity).sinaWeiboAuthorize();
								break;
							case 3:
								((ShareSDKAuthorizeActivity)activity).renrenAuthorize();
								break;
							default:
								break;
							}
						}
					});
					socialRelative.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				else
				{
					// Only code 2 pages. A pull-up loads the next page unless a load is already
					// running.
					if(platformCode.equals(2))
					{
						mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase<ListView> refreshView) {

							}

							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								if (!isLoading) {
									load();
								}
							}
						});
					}
					// With a valid account the list is shown, either from cached entries or by
					// starting a load.
					loadCacheDataOrPre();
				}
			}
	}
	
	private void applyScrollListener() {
		 mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
		 true, true));
	}
	
	/**
	 * Initializes ShareSDK on each call and shares an invite titled with R.string.invite_desc text
	 * through QQ when the platform reports valid. Otherwise it shows a tip dialog. The listener is
	 * empty, so the share outcome is not reported back.
	 */
	private void shareQQFriends()
	{
		cn.sharesdk.framework.ShareSDK.initSDK(getActivity(), ShareConstants.enableStatistics);
		Platform weibo = ShareSDK.getPlatform(getActivity(),
				"QQ");
		
		if(weibo.isValid())
		{
			weibo.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
				}
			});
			QQ.ShareParams mParams = new QQ.ShareParams();
			mParams.title = "邀请";
			mParams.titleUrl = "www.sample-app.example";
			mParams.text = getResources().getString(R.string.invite_desc);
			weibo.share(mParams);
		}
		else
		{
			((ShareSDKAuthorizeActivity)activity).showTipDialog("QQ版本过低，建议立即升级!");
		}
		
		
	}
	
	/**
	 * Same invite through WeChat, but without a validity check on the platform before sharing.
	 */
	private void shareToWeixinFriends()
	{
		cn.sharesdk.framework.ShareSDK.initSDK(getActivity(), ShareConstants.enableStatistics);
		Platform weibo = ShareSDK.getPlatform(getActivity(),
				"Wechat");
		weibo.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
		Wechat.ShareParams mParams = new Wechat.ShareParams();
		mParams.text = getResources().getString(R.string.invite_desc); 
		mParams.title = "邀请";
		mParams.shareType = 1;
		weibo.share(mParams);
	}
	
	/**
	 * Opens InviteDescActivity with the platform code and the chosen friend. putInt unboxes the
	 * code, which is non-null here because list rows exist only for code 2. Result 20 is handled
	 * in onActivityResult.
	 */
	private void inviteDesc(FriendInfo friend)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), InviteDescActivity.class);
		Bundle data = new Bundle();
		data.putInt("sharePlatformCode", platformCode);
		data.putSerializable("friend", friend);
		intent.putExtras(data);
		startActivityForResult(intent, 20);
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * Hides the bind and invite controls and shows the list. loadCacheDataOrPre calls it,
	 * including when the host reloads tab 0 after a code 2 bind.
	 */
	public void hiddenAuthorBtn() {
		this.inviteBtn.setVisibility(View.GONE);
		this.bindBtn.setVisibility(View.GONE);
		socialRelative.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}
	
	public void load() {
		this.isLoading = true;
		FetchFriendInfoTask task = new FetchFriendInfoTask(this);
		task.start();
	}

	/**
	 * A previousCursor of 0 means the first page, so the received list replaces friendList. Any
	 * other value appends the friends. Afterwards the loading state and the progress bar are
	 * cleared.
	 */
	public void loadData(int nextCursor, int previousCursor,
			ArrayList<FriendInfo> friendInfos) {
		this.nextCursor = nextCursor;
		if (previousCursor == 0) // 第一页
		{
			this.friendList = friendInfos;
		} else {
			this.friendList.addAll(friendInfos);
		}
		checkHasNextPage();
		this.isLoading = false;
		this.mListAdapter.notifyDataSetChanged();
		hiddenLoading();
	}

	@Override
	protected void initAsyncTask() {
	}

	/**
	 * With cached friends, page is rounded up from the size in steps of 20: 45 entries give 45/20
	 * = 2, and since 45 > 40 page becomes 3; 40 entries leave page at 2. With an empty cache it
	 * loads, and only the first attempt shows the progress bar.
	 */
	public void loadCacheDataOrPre() {
		hiddenAuthorBtn();
		// 如果客户端有缓存数据，直接显示客户端数据
		if (this.friendList.size() > 0) {
			this.page = this.friendList.size()
					/ 20;
			if (this.friendList.size() > this.page * 20)
				this.page += 1;
			this.mListView.setVisibility(View.GONE);
			this.mListAdapter.notifyDataSetChanged();
			this.mListView.setVisibility(View.VISIBLE);
		} else {
			if (isFirstLoad) {
				isFirstLoad = false;
				showLoading();
			}
			// 刷新数据
			this.load();
		}
	}

	protected void optSuccess(String msg) {
		showTipDialog(msg);
	}

	/**
	 * Only ends the pull-to-refresh indicator. It does not test whether another page exists.
	 */
	public void checkHasNextPage() {
		this.mListView.onRefreshComplete();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The image-loader scroll listener is attached again on every resume.
		applyScrollListener();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static only when no newer getInstance call has replaced it.
		if (fragment == this) {
			fragment = null;
		}
	}

	/**
	 * Rows are built from friendList, and every item id is 0. convertView is reused when it is
	 * available.
	 */
	private BaseAdapter mListAdapter = new BaseAdapter() {

		@Override
		public Object getItem(int position) {
			return friendList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getCount() {
			return friendList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FriendInfo friend = friendList.get(position);
			View view = convertView;
			if (view == null) {
				view = InviteFriendFragment.this.inflater.inflate(
						R.layout.zhitu_friend_maintain_item, null);
			}
			// 昵称
			TextView name = ((TextView) view.findViewById(R.id.textview_name));
			name.setText(friend.getName());
			// 按钮
			Button inviteBtn = (Button) view.findViewById(R.id.button_invite);
			inviteBtn.setVisibility(View.VISIBLE);
			// The listener is set on every bind, so a recycled row invites the friend it currently
			// shows.
			inviteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					 inviteDesc(friend);
				}
			});
			// 头像
			ImageView avatar = ((ImageView) view
					.findViewById(R.id.imageview_avatar));
			if (friend.getAvatar() != null) {
				imageLoader.displayImage(friend.getAvatar(), avatar,
						avatarOptions);
			} else {
				// A null URI makes the loader show the placeholder configured by
				// showImageForEmptyUri.
				imageLoader.displayImage(null, avatar, avatarOptions);
			}
			return view;
		}

	};

	/*
	 * 帮助函数
	 */
	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	private void hiddenLoading() {
		loading.setVisibility(View.GONE);
	}

	protected void showTipDialog(String msg) {

		AppMsg.Style style = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
		AppMsg appMsg = AppMsg.makeText(getActivity(), msg, style);
		appMsg.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		appMsg.show();
	}

	/**
	 * Fetches one page of friends off the UI thread. When the fragment is detached (getActivity is
	 * null), it clears isLoading and stops without fetching.
	 */
	static class FetchFriendInfoTask extends Thread {
		private WeakReference<InviteFriendFragment> weakReference;
		private InviteFriendFragment activity;

		public FetchFriendInfoTask(InviteFriendFragment fragment) {
			super();
			this.weakReference = new WeakReference<InviteFriendFragment>(
					fragment);
			this.activity = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			String platformName = UserSocialAccountKeeper
					.getWeiboNameByPlatformCode(activity.platformCode);
			FragmentActivity host = activity.getActivity();
			if (host == null) {
				activity.isLoading = false;
				return;
			}
			// page++ sends the current page and then advances it, so the next fetch asks for the
			// following page.
			activity.shareSDKService.getFriendList(host
					.getApplicationContext(), platformName,
					activity.page++, activity.mHandler);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 20:
			if (resultCode == Activity.RESULT_OK) {
				showTipDialog("邀请成功!");
			}
			break;
		}
	}

	/**
	 * One branch clears the loading state and shows errorMsg. Another reads the two cursors and
	 * the friend list and passes them to loadData. The third shows successMsg.
	 */
	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4098:
				isLoading = false;
				checkHasNextPage();
				hiddenLoading();
				showTipDialog(msg.getData().getString("errorMsg"));
				break;
			case 4353:
				
				int nextCursor = msg.getData().getInt(
						"next_cursor");
				int previousCursor = msg.getData().getInt(
						"previous_cursor");
				ArrayList<FriendInfo> friendInfoList = (ArrayList<FriendInfo>) msg
						.getData().getSerializable("friend");
				loadData(nextCursor, previousCursor, friendInfoList);
				break;
			case 4364:
				optSuccess(msg.getData().getString("successMsg"));
				break;
			}
		}
	};

}

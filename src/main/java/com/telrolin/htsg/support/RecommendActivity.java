/*
 * Shows recommended users in a sectioned checklist and follows the ones the user ticks. load()
 * starts two background threads, one for in-app recommendations and one for social-platform users,
 * and passes each the shared mHandler. fetchDataSuccess collects both replies and builds allFriend
 * only once both have arrived: social groups come first and the "friend_ZT" group last. allFriend
 * is shared between the activity and PinnedHeaderAdapter, and each user's isAdd flag is the
 * selection state that the row and header checkboxes set. Finish joins the ticked ids and runs
 * BatchConcernTask, and the success message or the back button both lead on to UserLabelActivity.
 */
package com.telrolin.htsg.support;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.friend.service.FriendManagerService;
import com.telrolin.htsg.profile.LoginActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;
import com.telrolin.ui.common.widget.pinnedheader.PinnedHeaderListView;
import com.telrolin.ui.common.widget.pinnedheader.SectionedBaseAdapter;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecommendActivity extends BaseActivity {

	private FriendManagerService friendManagerService;
	private UserInfoService userService;
	/**
	 * Each task replaces this field with a fresh AtomicBoolean before its service call, so while
	 * two tasks run it holds whichever was assigned last.
	 */
	private AtomicBoolean asyncCache;
	
	/**
	 * Page size handed to queryRecommend by LoadMoreTask.
	 */
	private static final Integer limit = 10;
	private PinnedHeaderListView mListView;
	private DisplayMetrics mDisplayMetrics;
	private PinnedHeaderAdapter mListAdapter;
	private View header;
	private ZTLoadingDialog loadingDialog;
	private View loading;

	private DisplayImageOptions avatarOptions;
	private CheckBox checkBtn;

	private List<UserOnlineInfo> friendList = new ArrayList<UserOnlineInfo>();
	private List<UserOnlineInfo> socialFriendList = new ArrayList<UserOnlineInfo>();

	/**
	 * One entry per list section: first is a key string that picks the header style, second is
	 * that section's users; the adapter reads it on every call.
	 */
	public List<Pair<String, List<UserOnlineInfo>>> allFriend = new ArrayList<Pair<String, List<UserOnlineInfo>>>();
	private boolean isLoading = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Set when a reply of the matching friend_type arrives; both must be true before
	 * fetchDataSuccess builds the sections.
	 */
	private boolean isLoadedZT=false;
	private boolean isLoadedSocial=false;
	/**
	 * Every message first hides the wait dialog whatever its code, so the batch-follow dialog
	 * closes on success and on error alike.
	 */
	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideWaitDialog();
			switch (msg.what) {
			// 推荐用户查询成功
			case 4353:
				fetchDataSuccess(msg);
				break;
				
			// 批量关注成功
			case 4364:
				jump();
				break;
				

			// Error replies stop the progress bar; 4098 shows the errorMsg extra as a toast, while
			// 4103 shows it in a dialog that offers logout.
			case 4098:
				hiddenLoading();
				showTipDialog(msg.getData().getString("errorMsg"));

				break;
			case 4103:
				hiddenLoading();
				showPermissionDialog(msg.getData().getString("errorMsg"));
				break;
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_support_recommend_index);
		
		// init looks up views, so it must run after setContentView.
		init();
	}
	
	public void init() {
		friendManagerService = FriendManagerService.getInstance(this);
		userService = UserInfoService.getInstance(this);
		
		asyncCache = new AtomicBoolean(false);
		
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// The same placeholder covers loading, empty URI and failure, so a row never shows another
		// user's stale avatar while loading.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						R.drawable.zhitu_common_bg_avatar_empty)
				.showImageForEmptyUri(
						R.drawable.zhitu_common_bg_avatar_empty)
				.showImageOnFail(
						R.drawable.zhitu_common_bg_avatar_empty)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		mListView =(PinnedHeaderListView) findViewById(R.id.listview);
		mListAdapter = new PinnedHeaderAdapter(this);

		mListView.setAdapter(mListAdapter);
		mListView.setPinHeaders(false);
		View finish_btn = findViewById(R.id.relativeLayout_finish);
		finish_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// getConcernIds builds its result from a StringBuilder, so it returns a String and
				// the empty-string test decides: with nothing ticked the network call is skipped
				// and the flow moves straight on.
				if (getConcernIds().equals(null)||getConcernIds().equals("")) {
					jump();
				}else{
					// The dialog is shown before the thread starts and is hidden by mHandler when
					// any reply arrives.
					showWaitDialog(null);
					new BatchConcernTask(RecommendActivity.this,
							getConcernIds()).start();
				}
			}
		});
		findViewById(R.id.relativeLayout_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Back skips following anyone but still moves on to the next screen instead of
				// leaving the flow.
				jump();
			}
		});
		loading = (View) findViewById(R.id.progressBar_loading);
		load();
	}
	
	/**
	 * Called by a section header's checkbox; notifyDataSetChanged redraws the rows' boxes and the
	 * header's "selected / total" count.
	 */
	public void isAllConcern(boolean isAdd,int section){
		for (UserOnlineInfo friend : allFriend.get(section).second) {
			friend.setAdd(isAdd);
		}
		mListAdapter.notifyDataSetChanged();
	}
	/**
	 * Both queries run at the same time and may reply in either order; fetchDataSuccess waits for
	 * both.
	 */
	public void load() {
		isLoading = true;
		friendList.clear();
		socialFriendList.clear();
		allFriend.clear();
		showLoading();
		new LoadMoreTask(this).start();
		new LoadSocialFriendTask(this).start();
	}

	// 获取选中的Id
	public String getConcernIds() {
		String concernIds = "";

		int size = allFriend.size();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; i++) {

			for (UserOnlineInfo friend : allFriend.get(i).second) {
				if (friend.isAdd()) {
					sb.append(friend.getId()).append(",");
				}

			}
		}
		concernIds = sb.toString();
		return concernIds;
	}

	protected void showTipDialog(String tip) {

		AppMsg.Style dialogStyle = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
		AppMsg appMsg = AppMsg.makeText(this, tip, dialogStyle);
		appMsg.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));

		appMsg.show();

	}


	/**
	 * A new dialog is made on each call and the field keeps the latest one for hideWaitDialog.
	 */
	private void showWaitDialog(String tip) {
		loadingDialog = new ZTLoadingDialog(this, tip, true,
				R.style.CustomLoadingDialog);
		loadingDialog.showDialog();
	}

	/**
	 * The null check matters because mHandler calls this for load replies too, before any wait
	 * dialog exists.
	 */
	private void hideWaitDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}
	}

	private void showLoading() {
		loading.setVisibility(View.VISIBLE);
	}

	private void hiddenLoading() {
		loading.setVisibility(View.GONE);
	}

	@Override
	public void showPermissionDialog(String tip) {
		final ZTDialogFragment dialogFragment = new ZTDialogFragment();
		dialogFragment.show(this, tip,
				"登录错误",
				"确定",
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialogFragment.dismiss();
						loginOut();
					}
				},
				"取消",
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialogFragment.dismiss();
					}
				}, true);
	}

	@Override
	protected void loginOut() {
		userService.clearPushToken();
		UserInfoKeeper.clearLoginStatus(this);
		Intent intent = new Intent();
		intent.setClass(RecommendActivity.this, LoginActivity.class);
		startActivity(intent);
		this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	
	/**
	 * Finishing here removes this screen from the back stack, so users cannot go back to the
	 * recommendations.
	 */
	protected void jump() {
		Intent intent = new Intent();
		intent.setClass(RecommendActivity.this, UserLabelActivity.class);
		startActivity(intent);
		this.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * The "friend_type" extra tells which source replied and msg.obj holds its users. If the
	 * social reply comes first, only socialFriendList fills and nothing shows until the
	 * "friend_ZT" reply sets isLoadedZT. isLoading is reset on every reply, not just the last one.
	 */
	public void fetchDataSuccess(Message msg) {
		String type=msg.getData().getString("friend_type");
		List<UserOnlineInfo> data = (List<UserOnlineInfo>) msg.obj;
		if(type.equals("friend_ZT")){
			isLoadedZT=true;
			if (null != data && data.size() > 0) {
				friendList.addAll(data);
			}
		}else if(type.equals("friend_social")){
			isLoadedSocial=true;
			if (null != data && data.size() > 0) {
				socialFriendList.addAll(data);
			}
		}
		// Social groups are appended before the in-app group, so the "friend_ZT" section always
		// comes last.
		if(isLoadedZT&&isLoadedSocial){
			this.hiddenLoading();
			if(null!=socialFriendList&&socialFriendList.size()>0){
				fillInSocialFriend();
			}
			
			if(null!=friendList&&friendList.size()>0){
				allFriend.add(new Pair<String, List<UserOnlineInfo>>("friend_ZT", friendList));
			}
			
			mListAdapter.notifyDataSetChanged();
		}
		isLoading = false;
	}
	//将社交好友按平台分组，转换成List<Pair>
	public void fillInSocialFriend()  {
		List<UserOnlineInfo> sinaList=new ArrayList<UserOnlineInfo>();
		List<UserOnlineInfo> renrenList=new ArrayList<UserOnlineInfo>();
		List<UserOnlineInfo> qqList=new ArrayList<UserOnlineInfo>();
		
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
		if(sinaList.size()>0){
			allFriend.add(new Pair<String, List<UserOnlineInfo>>("friend_sina", sinaList));
		}
		if(renrenList.size()>0){
			allFriend.add(new Pair<String, List<UserOnlineInfo>>("friend_renren", renrenList));
		}
		if(qqList.size()>0){
			allFriend.add(new Pair<String, List<UserOnlineInfo>>("friend_qq", qqList));
		}

	}




	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads activity.allFriend directly on each call, so any change followed by
	 * notifyDataSetChanged shows at once; getItem and getItemId return placeholders and rows are
	 * found by section and position instead.
	 */
	static class PinnedHeaderAdapter extends SectionedBaseAdapter {
		private WeakReference<RecommendActivity> weakReference;
		private RecommendActivity activity;
		/**
		 * The activity is pulled from the weak reference once and kept in a strong field, which
		 * all the methods use.
		 */
		public PinnedHeaderAdapter(RecommendActivity fragment) {
			this.weakReference =new WeakReference<RecommendActivity>(fragment);
			this.activity = weakReference.get();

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
		public View getItemView(final int section, final int position,
				View convertView, ViewGroup parent) {
			final UserOnlineInfo friend = activity.allFriend.get(section).second.get(position);
			if (convertView == null) {
				LayoutInflater inflator = activity.getLayoutInflater();
				convertView = inflator.inflate(
						R.layout.zhitu_support_recommend_index_item, null);
			}

			TextView txtTitle = (TextView) convertView
					.findViewById(R.id.textview_frined_name);
			txtTitle.setText(friend.getUserName());

			// 显示个人信息
			ImageView tempImageView = (ImageView) convertView
					.findViewById(R.id.imageview_friend_avatar);
			if (null != friend.getUserAvatar()) {
				activity.imageLoader.displayImage(friend.getUserAvatar(), tempImageView,
						activity.avatarOptions);
			}
			final CheckBox checkBtn = (CheckBox) convertView
					.findViewById(R.id.checkBox_add);

			// 关注
			checkBtn.setOnCheckedChangeListener(null);
			checkBtn.setChecked(friend.isAdd());
			checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isAdd) {
					// Uses the section and position fixed when the row was bound; the refresh
					// updates the header's count and its select-all box.
					activity.allFriend.get(section).second.get(position).setAdd(isAdd);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@Override
		public View getSectionHeaderView(final int section, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflator = activity.getLayoutInflater();
				convertView = inflator.inflate(
						R.layout.zhitu_support_recommend_index_item_header,
						null);
			}
			//点击全选
			CheckBox checkBtn= (CheckBox) convertView.findViewById(R.id.checkBox_selector_all);
			// The header box is checked only when every friend in this section is selected. Any
			// change by the user applies isAdd to every friend in this section.
			boolean allAdded = activity.allFriend.size() != 0;
			for (int i = 0; allAdded && i < activity.allFriend.get(section).second.size(); i++) {
				allAdded = activity.allFriend.get(section).second.get(i).isAdd();
			}
			// As with rows, the listener is cleared before setChecked so redrawing the header does
			// not call isAllConcern.
			checkBtn.setOnCheckedChangeListener(null);
			checkBtn.setChecked(allAdded);
			checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isAdd) {
					activity.isAllConcern(isAdd, section);
				}
			});

			TextView textviewFriendPrefix = (TextView) convertView
					.findViewById(R.id.textview_friend_prefix);
			ImageView imageviewsocialIcon = (ImageView) convertView
					.findViewById(R.id.imageview_social_icon);
			TextView textviewFriendSuffix = (TextView) convertView
					.findViewById(R.id.textview_friend_suffix);
			TextView textviewFriendaddCount = (TextView) convertView
					.findViewById(R.id.textview_friend_check_count);
			// Default texts suit the social sections; the "friend_ZT" branch below overrides the
			// prefix.
			textviewFriendPrefix.setText(activity.getResources().getString(
					R.string.friend_recommend_social_prefix));
			textviewFriendSuffix.setText(activity.getResources().getString(
					R.string.friend_recommend_social_suffix));
			// Every branch sets the icon's and suffix's visibility, since a recycled header may
			// still carry another section's state; the count reads like " (已选：3 / 10)" for 3 of 10
			// ticked.
			if (activity.allFriend.size() != 0) {
				int addCount=0;
				for (UserOnlineInfo userOnlineInfo : activity.allFriend.get(section).second) {
					if(userOnlineInfo.isAdd()){
						addCount++;
					}
				}
				
				textviewFriendaddCount.setText(" (已选：" + addCount + " / "
						+ activity.allFriend.get(section).second.size() + ")");
				if (activity.allFriend.get(section).first.equals("friend_ZT")) {// 资图好友
					textviewFriendPrefix.setText(activity.getResources().getString(
							R.string.friend_recommend));
					imageviewsocialIcon.setVisibility(View.GONE);
					textviewFriendSuffix.setVisibility(View.GONE);
				} else if (activity.allFriend.get(section).first.equals("friend_sina")) {// 新浪微博
					imageviewsocialIcon
							.setImageResource(R.drawable.zhitu_support_icon_sina);
					imageviewsocialIcon.setVisibility(View.VISIBLE);
					textviewFriendSuffix.setVisibility(View.VISIBLE);
				} else if (activity.allFriend.get(section).first.equals("friend_renren")) {// 人人网
					imageviewsocialIcon
							.setImageResource(R.drawable.zhitu_support_icon_renren);
					imageviewsocialIcon.setVisibility(View.VISIBLE);
					textviewFriendSuffix.setVisibility(View.VISIBLE);
				} else if (activity.allFriend.get(section).first.equals("friend_qq")) {// QQ
					imageviewsocialIcon
							.setImageResource(R.drawable.zhitu_support_icon_qq);
					imageviewsocialIcon.setVisibility(View.VISIBLE);
					textviewFriendSuffix.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}

	}
	
	/**
	 * Sends the reading user's id and the comma-joined ids from getConcernIds; a 4364 reply on
	 * mHandler then calls jump().
	 */
	static class BatchConcernTask extends Thread {
		private WeakReference<RecommendActivity> weakReference;
		private RecommendActivity fragment;
		private String concernIds;

		public BatchConcernTask(RecommendActivity fragment, String concernIds) {
			this.weakReference = new WeakReference<RecommendActivity>(fragment);
			this.fragment = weakReference.get();
			this.concernIds = concernIds;
		}

		@Override
		public void run() {
			super.run();
			fragment.asyncCache =new AtomicBoolean(false);
			fragment.friendManagerService.batchConcern(
					UserInfoKeeper.readUserId(fragment), concernIds,
					fragment.asyncCache, fragment.mHandler,
					10);
		}
	}

	/**
	 * Queries one page of in-app recommendations starting below the cursor max.
	 */
	static class LoadMoreTask extends Thread {
		private WeakReference<RecommendActivity> weakReference;
		private RecommendActivity fragment;

		public LoadMoreTask(RecommendActivity fragment) {
			this.weakReference = new WeakReference<RecommendActivity>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			Integer max = 0;
			
			// max stays 0 when friendList is empty, which is the case right after load() clears
			// it; otherwise it is the last item's recommendId minus 1, so a last id of 57 gives
			// 56.
			int length = fragment.friendList.size();
			if (length > 0) {
				max = fragment.friendList.get(length - 1).getRecommendId() - 1;
			}
			
			AtomicBoolean flag = new AtomicBoolean(false);
			fragment.asyncCache = flag;
			fragment.friendManagerService.queryRecommend(max, RecommendActivity.limit,
					flag, fragment.mHandler);
		}
	}
	/**
	 * Queries social-platform users with no cursor or page size; fetchDataSuccess treats a
	 * "friend_social" reply as this source.
	 */
	static class LoadSocialFriendTask extends Thread {
		private WeakReference<RecommendActivity> weakReference;
		private RecommendActivity fragment;

		public LoadSocialFriendTask(RecommendActivity fragment) {
			this.weakReference = new WeakReference<RecommendActivity>(fragment);
			this.fragment = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			
			AtomicBoolean flag = new AtomicBoolean(false);
			fragment.asyncCache = flag;
			fragment.friendManagerService.queryPlatformRecommendUser( flag, fragment.mHandler);
		}
	}
}

/*
 * Runs a search screen with two modes, chosen by the "search_type" intent extra. In
 * "search_attention" mode it searches app users through friendManagerService, 20 rows at a time,
 * appending pages to friendList and offering follow and unfollow buttons per row. Other modes
 * search a friend list through shareSDKService with the platform name "SinaWeibo"; rows then
 * return a name ("search_mention") or open an invite page ("search_invite"). Each request runs on
 * its own Thread, which passes mHandler to the service; SearchIndexHandler dispatches replies by
 * message code to successFecth, updateView or an error tip. The threads and the handler share the
 * activity's fields: friendList, searchList, position, isLoad and mAsyncCache.
 */
package com.telrolin.htsg.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.Friend;
import com.telrolin.htsg.common.pojo.FriendInfo;
import com.telrolin.htsg.friend.InviteDescActivity;
import com.telrolin.htsg.friend.service.FriendManagerService;
import com.telrolin.htsg.otherhome.OtherHomeIndexActivity;
import com.telrolin.htsg.share.service.ShareSDKService;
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

public class SearchActivity extends BaseActivity {
	
	/**
	 * Backs the non-attention list. It is public because SearchListViewAdapter reads it through
	 * the activity on every call, so successFecth can swap in a new list object and the adapter
	 * follows after a notify.
	 */
	public ArrayList<FriendInfo> searchList = new ArrayList<FriendInfo>();
	/**
	 * Grows page by page in attention mode, and the last element's userId sets where the next page
	 * request starts, so its order matters.
	 */
	private List<Friend> friendList = new ArrayList<Friend>();
	/**
	 * Every task puts a fresh AtomicBoolean here before calling its service, so a newer task
	 * replaces the one an older task handed over.
	 */
	private AtomicBoolean mAsyncCache;
	private ShareSDKService shareSDKService;
	private FriendManagerService friendManagerService;
	private SearchActivity.SearchIndexHandler mHandler;

	private EditText searchEditText; // 输入需要搜索的信息
	private TextView searchTip;
	private Button cancelBtn;
	private ImageView clear;
	private ZTLoadingDialog loadingDialog;
	private PullToRefreshListView listView;
	private SearchListViewAdapter mListViewAdapter;
	private SearchListViewForAttentionAdapter mListViewAttitionAdapter;

	/**
	 * Read once in init; the code compares it to "search_attention", "search_mention" and
	 * "search_invite", and any other value gets plain rows with no click action.
	 */
	private String SEARCH_TYPE;
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Row index of the last follow or unfollow tap; the handler reads it when the 4364 reply
	 * arrives.
	 */
	private Integer position;
	private boolean isLoad = false;// 点击刷新后是否重新从后台获取数据
	/**
	 * Page size passed to friendManagerService.search for each attention page.
	 */
	private int limit = 20;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions avatarOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_share_search_index);
		init();
		initListener();
	}


	private void init() {
		shareSDKService = ShareSDKService.getInstance(this);
		friendManagerService = FriendManagerService.getInstance(this);
		mHandler = new SearchIndexHandler(this);

		// The intent must carry extras with "search_type" set, since getExtras() is used directly
		// and equals is later called on the value.
		SEARCH_TYPE = this.getIntent().getExtras().getString("search_type");
		listView = (PullToRefreshListView) findViewById(R.id.listview_search);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		searchEditText = (EditText) findViewById(R.id.edittext_search_friend);
		searchTip = (TextView) findViewById(R.id.textview_search_tip);
		clear = (ImageView) findViewById(R.id.imageview_clear);

		mDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);

		// The same empty-avatar drawable covers loading, a null URI and a failed load; images are
		// cached in memory and on disk and drawn with rounded corners of radius 10.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
				.showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		mListViewAttitionAdapter = new SearchListViewForAttentionAdapter(this);
		mListViewAdapter = new SearchListViewAdapter(this);

		// Pulling starts disabled; only attention mode enables pull-from-end, which loads the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		if (SEARCH_TYPE.equals("search_attention")) {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			listView.setAdapter(mListViewAttitionAdapter);
			searchEditText.setHint("搜索织图用户");
		} else {
			listView.setAdapter(mListViewAdapter);
		}
	}

	private void initListener() {
		// Only the pull-up callback does work; pull-down is left empty because no mode enables it.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only the attention search pages. isLoad is true only while the last reply
				// brought rows, so once a page comes back empty, pulling up only ends the
				// indicator until a new search.
				if(isLoad){
					SearchActivity.SearchFriendForAttetionInfoTask searchFriendForAttetionInfoTask = new SearchFriendForAttetionInfoTask(SearchActivity.this);
					searchFriendForAttetionInfoTask.start();
				}else{
					checkHasNextPage();
				}
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_CANCELED so the caller can tell a cancel apart from a mention
				// pick or a completed invite, which both return RESULT_OK.
				SearchActivity.this.setResult(RESULT_CANCELED);
				SearchActivity.this.finish();
				overridePendingTransition(R.anim.save_state,
						R.anim.slide_out_bottom);
			}
		});

		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean res = false;
				// IME_NULL is what arrives when Enter is pressed, so both the keyboard's search
				// action and Enter start a search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {
					hideSoftInput();
					search();
					res = true;
				}

				return res;
			}
		});
		searchEditText.addTextChangedListener(mTextWatcher);

		// Emptying the field fires mTextWatcher, which then hides this clear icon again.
		clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
	}
	
	/**
	 * Called from onResume; PauseOnScrollListener with (true, true) pauses image loading while the
	 * list scrolls and while it flings.
	 */
	private void applyScrollListener() {
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));
	}
	
	private void hideSoftInput() {
		((InputMethodManager) searchEditText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				searchEditText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 查看其他人的主页
	 * 
	 * @param userId
	 */
	private void showOtherHome(Integer userId) {
		hideSoftInput();
		Intent intent = new Intent();
		intent.setClass(SearchActivity.this, OtherHomeIndexActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	// 搜索按钮总入口
	protected void search() {
		// Both branches empty the data and notify the adapter before the task starts, so rows from
		// the last query vanish and the tip shows while waiting. In attention mode the empty
		// friendList makes the task ask from minId 0.
		if (SEARCH_TYPE.equals("search_attention")) {
			//当点击底部的刷新的时候，集合中存有1的id，开始搜索的时候需要制空集合
			friendList.clear();
			mListViewAttitionAdapter.notifyDataSetChanged();
			hiddenListView("正在搜索'" + searchEditText.getText() + "'中...");
			SearchActivity.SearchFriendForAttetionInfoTask searchFriendForAttetionInfoTask = new SearchFriendForAttetionInfoTask(this);
			searchFriendForAttetionInfoTask.start();
		} else {
			searchList.clear();
			mListViewAdapter.notifyDataSetChanged();
			hiddenListView("正在搜索'" + searchEditText.getText() + "'中...");
			SearchActivity.SearchFriendInfoTask searchFriendInfoTask = new SearchFriendInfoTask(this);
			searchFriendInfoTask.start();
		}
	}

	/**
	 * Builds a new dialog on every call and drops the reference to the last one;
	 * hiddenLoadingDialog only closes the one stored last.
	 */
	private void showLoadingDialog(String msg) {
		loadingDialog = new ZTLoadingDialog(this, msg, true,
				R.style.CustomLoadingDialog);
		loadingDialog.showDialog();
	}

	private void hiddenLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hideDialog();
		}
	}

	/**
	 * Only the tip layout is toggled; the list view stays visible underneath.
	 */
	private void showListView() {
		findViewById(R.id.linearlayout_search_tip).setVisibility(View.GONE);
	}

	private void hiddenListView(String tip) {
		searchTip.setText(tip);
		findViewById(R.id.linearlayout_search_tip).setVisibility(View.VISIBLE);
	}

	

	// 选择@用户名
	private void selectResult(String userName) {
		Intent intent = new Intent();
		intent.putExtra("userName", userName);
		setResult(RESULT_OK, intent);
		SearchActivity.this.finish();
	}

	// 跳转到邀请详情页
	private void inviteDesc(FriendInfo friend) {
		// Request code 20 is the one onActivityResult checks; sharePlatformCode 2 and the
		// FriendInfo go to InviteDescActivity as extras.
		Intent intent = new Intent();
		intent.setClass(SearchActivity.this, InviteDescActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("sharePlatformCode", 2);
		bundle.putSerializable("friend", friend);
		intent.putExtras(bundle);
		startActivityForResult(intent, 20);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	/**
	 * Attention replies carry a List<Friend> in msg.obj and are appended; other modes replace
	 * searchList with the "friend" serializable. Example: a first page of 20 rows sets isLoad true
	 * and shows the list; a later empty page sets isLoad false but keeps the 20 rows on screen and
	 * ends the refresh. An empty first reply shows the no-result tip instead.
	 */
	private void successFecth(Message msg) {
		if (SEARCH_TYPE.equals("search_attention")) {
			List<Friend> list = (List<Friend>)msg.obj;	
			if(list!=null&&list.size()>0){
				friendList.addAll(list);
				isLoad = true;
			}else{
				isLoad = false;
			}
			// Tests the whole accumulated list, not the last page, so an empty follow-up page
			// never hides rows that are already shown.
			if (friendList.size() > 0 && friendList != null) {
				mListViewAttitionAdapter.notifyDataSetChanged();
				showListView();
				checkHasNextPage();
			} else {
				hiddenListView("没有相应的搜索结果");
			}
		} else {
			searchList.clear();
			// getSerializable returns null when "friend" is absent, which leads to the no-result
			// branch.
			searchList = (ArrayList<FriendInfo>) msg.getData()
					.getSerializable("friend");
			if (searchList != null && searchList.size() > 0) {
				mListViewAdapter.notifyDataSetChanged();
				showListView();
			} else {
				hiddenListView("没有相应的搜索结果");
			}
		}
	}

	/**
	 * Maps isMututal to the index of the visible button in listBtn: -1 shows follow (0), 0 shows
	 * followed (1), 1 shows mutual (2). Any other value leaves the buttons untouched.
	 */
	private void concernTransaction(List<Button> listBtn, Friend friend) {
		switch (friend.getIsMututal()) {
		case -1: // 关注
			switchBtn(listBtn, 0);
			break;
		case 0:
			switchBtn(listBtn, 1);// 已经关注
			break;
		case 1:
			switchBtn(listBtn, 2);// 相互关注
		default:
			break;
		}
	}

	/**
	 * Hides every button, then shows the one at position; an index past the end leaves all of them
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
	
	/**
	 * The row index is kept in a field because ConcernTask copies it and the 4364 reply in the
	 * handler reads it later. A second tap before the reply comes back replaces it.
	 */
	public void concern(Integer position) {
		this.position = position;
		showLoadingDialog(null);
		new ConcernTask(this).start();
	}

	/**
	 * Same flow as concern, but CancelConcernTask reports with tag 9, so updateView marks the row
	 * not-followed.
	 */
	public void cancelConcern(Integer position) {
		this.position = position;
		showLoadingDialog(null);
		new CancelConcernTask(this).start();
	}
	
	/**
	 * Only stops the pull-to-refresh indicator; it does not check whether more pages exist.
	 */
	public void checkHasNextPage() {
		listView.onRefreshComplete();
	}

	/**
	 * itemIndex comes from activity.position and indexes friendList, so a new search that empties
	 * friendList before the reply arrives leaves that index pointing nowhere.
	 */
	public void updateView(int itemIndex, Bundle bundle) {
		String msgStr = bundle.getString("successMsg");
		// Bundle.getInt returns 0 for a missing key, so a reply with no optType skips both
		// branches and only refreshes the list and shows the message.
		Integer optType = bundle.getInt("optType");
		int isMututal = bundle.getInt("isMututal");

		// A concern reply (optType 8) writes isMututal back; a cancel (9) sets the row to
		// not-followed.
		if (optType.equals(8)) {
			friendList.get(itemIndex).setIsMututal(isMututal);
		} else if (optType.equals(9)) {
			friendList.get(itemIndex).setIsMututal(Friend.MUTUTAL_ATTENTION_NON);
		}
		mListViewAttitionAdapter.notifyDataSetChanged();

		showTipDialog(msgStr);
	}
	
	/**
	 * Shows msg centered on screen with wrap-content size; the handler uses it for error text and
	 * updateView for success text.
	 */
	public void showTipDialog(String msg) {
		AppMsg.Style myCrouton = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
		AppMsg crouton = AppMsg.makeText(SearchActivity.this, msg, myCrouton);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		crouton.setLayoutParams(params);
		crouton.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A completed invite (request 20, RESULT_OK) closes this screen as well and passes
		// RESULT_OK on to its caller.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 20:// 邀请说明页面入口
			if (resultCode == RESULT_OK) {
				this.setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		applyScrollListener();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Plain-mode rows. It reads searchList and SEARCH_TYPE from the activity on every call, so it
	 * must only run while the activity exists.
	 */
	static class SearchListViewAdapter extends BaseAdapter {
		private WeakReference<SearchActivity> weakReference;
		private SearchActivity activity;

		public SearchListViewAdapter(SearchActivity context) {
			weakReference = new WeakReference<SearchActivity>(context);
			activity = weakReference.get();
		}

		public int getCount() {
			return activity.searchList.size();
		}

		public Object getItem(int position) {
			return activity.searchList.get(position);
		}

		public long getItemId(int position) {
			return activity.searchList.get(position).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final FriendInfo info = (FriendInfo) getItem(position);
			// Recycled rows are reused; the name and click listeners are set again on every bind,
			// so a reused row never keeps an old FriendInfo.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.zhitu_share_search_index_item, null);
			}
			TextView name = (TextView) convertView
					.findViewById(R.id.textview_frined_name);
			name.setText(info.getName());
			
			if (activity.SEARCH_TYPE.equals("search_mention")) {
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						activity.selectResult(info.getName());
					}
				});
			} else if (activity.SEARCH_TYPE.equals("search_invite")) {
				Button inviteBtn = (Button) convertView
						.findViewById(R.id.button_invite);
				// Only ever set to VISIBLE; since the mode is fixed for the screen, every row in
				// invite mode shows the button.
				inviteBtn.setVisibility(View.VISIBLE);
				inviteBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						activity.inviteDesc(info);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Fetches the friend list matching the current text for the "SinaWeibo" platform; the reply
	 * reaches successFecth through mHandler.
	 */
	static class SearchFriendInfoTask extends Thread{
		private WeakReference<SearchActivity> weakReference;
		private SearchActivity activity;

		public SearchFriendInfoTask(SearchActivity context) {
			weakReference = new WeakReference<SearchActivity>(context);
			activity = weakReference.get();
		}
		@Override
		public void run() {
			super.run();
			// The search text is read here, when the thread runs, not when search() was called.
			activity.mAsyncCache = new AtomicBoolean(false);
			activity. shareSDKService.searchFriendList(activity,
					activity.searchEditText.getText().toString(), "SinaWeibo",
					activity.mHandler, activity.mAsyncCache);
		}
		
	}
	
	/**
	 * Loads one attention page. The first request uses minId 0; later ones use the last shown
	 * userId + 1. For example, if the last row has userId 1057, it passes minId 1058 with limit
	 * 20.
	 */
	static class SearchFriendForAttetionInfoTask extends Thread{
         private WeakReference<SearchActivity> weakReference;
 		private SearchActivity activity;
 		public SearchFriendForAttetionInfoTask(SearchActivity context) {
 			weakReference = new WeakReference<SearchActivity>(context);
 			activity = weakReference.get();
 		}
 		
 		@Override
 		public void run() {
 			super.run();
 			activity.mAsyncCache = new AtomicBoolean(false);
 			int size = activity.friendList.size();
 			Integer minId = 0;
 			// The one-second sleep happens only for follow-up pages; a fresh search starts with an
 			// empty friendList and skips it.
 			if(size>0){
 				//如果集合中的数据不为0，则取出最后一个对象的id+1
 				minId = activity.friendList.get(size-1).getUserId() + 1;
 				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
 			}
 			activity.friendManagerService.search(activity.searchEditText.getText().toString(), minId , activity.limit, activity.mAsyncCache, activity.mHandler);
 		}
	}
	
	/**
	 * Follows the user in the tapped row. position is copied in the constructor on the main
	 * thread, so a later tap changing activity.position does not change which userId this task
	 * sends.
	 */
	static class ConcernTask extends Thread{
		private WeakReference<SearchActivity> weakReference;
		private SearchActivity fragment;
		private final int position;
		
		public ConcernTask(SearchActivity context){
			weakReference = new WeakReference<SearchActivity>(context);
			fragment = weakReference.get();
			position = context.position;
		}
		
		@Override
		public void run(){
			super.run();
			fragment.mAsyncCache = new AtomicBoolean(false);
			Integer uesrId = UserInfoKeeper.readUserId(fragment);
			// Passes 8, the same value updateView checks as the concern optType.
			fragment.friendManagerService.concern(uesrId, fragment.friendList.get(position).getUserId(), fragment.mAsyncCache, fragment.mHandler, 8);
		}
	}
	
	static class CancelConcernTask extends Thread{
		private WeakReference<SearchActivity> weakReference;
		private SearchActivity fragment;
		private final int position;
		
		public CancelConcernTask(SearchActivity context){
			weakReference = new WeakReference<SearchActivity>(context);
			fragment = weakReference.get();
			position = context.position;
		}
		
		@Override
		public void run(){
			super.run();
			fragment.mAsyncCache = new AtomicBoolean(false);
			Integer uesrId = UserInfoKeeper.readUserId(fragment);
			// Passes 9, the value updateView treats as a cancelled follow.
			fragment.friendManagerService.cancelConcern(uesrId, fragment.friendList.get(position).getUserId(), fragment.mAsyncCache, fragment.mHandler, 9);
		}
	}

	/**
	 * Attention-mode rows with avatar, name and three follow-state buttons; getItemId returns 0
	 * for every row.
	 */
	static class SearchListViewForAttentionAdapter extends BaseAdapter {
		private WeakReference<SearchActivity> weakReference;
		private SearchActivity activity;

		public SearchListViewForAttentionAdapter(SearchActivity context) {
			weakReference = new WeakReference<SearchActivity>(context);
			activity = weakReference.get();
		}

		public Object getItem(int position) {
			return activity.friendList.get(position);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public int getCount() {
			return activity.friendList.size();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final Friend friend = activity.friendList.get(position);
			// A new button list is built on each bind, because concernTransaction and switchBtn
			// work by index into it: follow, followed, mutual.
			List<Button> listBtn = new ArrayList<Button>();
			View view;
			if (convertView == null) {
				view = activity.getLayoutInflater().inflate(
						R.layout.zhitu_friend_maintain_item, null);
			} else {
				view = convertView;
			}
			view.findViewById(R.id.btn_list_item).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							activity.showOtherHome(friend.getUserId());
						}
					});
			TextView name = (TextView) view
					.findViewById(R.id.textview_name);
			name.setText(friend.getUserName());
			Button concernBtn = (Button) view.findViewById(R.id.button_concern);
			// Each listener captures the final position of this bind, so a recycled row always
			// acts on its current index in friendList.
			concernBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					activity.concern(position);
				}
			});
			Button concernedBtn = (Button) view
					.findViewById(R.id.button_concerned);
			concernedBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// updateView sets the row to not-followed once the server confirms the cancel.
					activity.cancelConcern(position);
				}
			});
			Button concernMutual = (Button) view
					.findViewById(R.id.button_concerne_mutual);
			concernMutual.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The mutual button also cancels the follow; updateView then sets the row to
					// not-followed.
					activity.cancelConcern(position);
				}
			});
			
			listBtn.add(concernBtn);
			listBtn.add(concernedBtn);
			listBtn.add(concernMutual);
			
			activity.concernTransaction(listBtn, friend);
			ImageView avatar = (ImageView) view
					.findViewById(R.id.imageview_avatar);
			// With no avatar URL, the empty placeholder is shown.
			if (friend.getUserAvatar() != null) {
				activity.imageLoader.displayImage(friend.getUserAvatar(),avatar, activity.avatarOptions);
			} else {
				activity.imageLoader.displayImage(null, avatar, activity.avatarOptions);
			}
			return view;
		}
	}

	/**
	 * Only afterTextChanged does work: the clear icon shows when there is any text and hides when
	 * the field is empty.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				clear.setVisibility(View.VISIBLE);
			} else {
				clear.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Dispatches service replies by msg.what: 4098 closes the dialog and shows errorMsg if
	 * present, 4353 hands results to successFecth, 4364 applies a follow result to the row at
	 * activity.position, and any other code just closes the dialog.
	 */
	static class SearchIndexHandler extends BaseHandler {
		private WeakReference<SearchActivity> weakReference;
		private SearchActivity activity;

		public SearchIndexHandler(SearchActivity context) {
			weakReference = new WeakReference<SearchActivity>(context);
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 4098:
				activity.hiddenLoadingDialog();
				if (msg.getData().containsKey("errorMsg")) {
					activity.showTipDialog(msg.getData().getString(
							"errorMsg"));
				}
				break;

			case 4353:
				activity.successFecth(msg);
				break;
			case 4364:
				activity.hiddenLoadingDialog();
				activity.updateView(activity.position, msg.getData());
				break;
			default:
				activity.hiddenLoadingDialog();
				break;

			}
		}
	}
}

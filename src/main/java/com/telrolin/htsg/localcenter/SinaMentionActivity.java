/*
 * Lets the user pick Sina Weibo accounts to mention and returns their names to the calling screen.
 * Friend pages load on a background thread through SinaWeiboService, which receives friendList and
 * posts result codes to SinaMetionHandler. The handler calls back into the activity to refresh the
 * adapters and the paging cursor. Typing in the search box starts a search thread bound to an
 * AsyncTaskCache, and each new search flags the previous cache to exit early. Picks from either
 * list go into selectedNames, which all three adapters read to draw tick marks and the selected
 * strip, and selectFinish returns them under "commonNames".
 */
package com.telrolin.htsg.localcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.keeper.SinaAccessTokenKeeper;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.localcenter.service.SinaWeiboService;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageFetcherCutter;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.widget.view.HorizontalListView;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SinaMentionActivity extends BaseActivity{
	private static final String TAG = SinaMentionActivity.class.getSimpleName();
	
	/**
	 * Filled in init from the default display; only its heightPixels is used, to size the avatar
	 * memory cache.
	 */
	private DisplayMetrics mMetrics = new DisplayMetrics();
	private ProgressBar mProgressBar;
	private SinaWeiboService weiboService;
	private BaseHandler mHandler;
	private LayoutInflater inflater;
	private ImageResizer mImageWorker;
	private ImageCache mImageCache;
	private EditText searchText;
	private PullToRefreshListView fridendListView;
	private ListView searchListView;
	private HorizontalListView selectedListView;
	
	private FriendListViewAdapter friendListAdapter;
	private SearchListAdapter searchListAdapter;
	private SelectedListAdapter selectedListAdapter;
	
	private TextView totalSelectedView;
	
	private boolean isSearching = false;
	private boolean isFirstPageLoading = true;
	
	private List<UserInfo> friendList = new ArrayList<UserInfo>();
	private List<String> searchList = new ArrayList<String>();
	/**
	 * Selected accounts keyed by userName.hashCode(), with the name as value. SparseArray keeps
	 * keys sorted, so positions in the selected strip and in the result array follow hash order,
	 * not the order of picking.
	 */
	private SparseArray<String> selectedNames = new SparseArray<String>();
	
	/**
	 * Moved by ++ in selecte and -- in unSelected and shown in totalSelectedView; it is not
	 * recomputed from selectedNames.size().
	 */
	private int totalSelectCount = 0;
	
	/**
	 * Zero until the first successful friends page; fetchFriendInfoSuccess stores the id the
	 * service reports, and later requests pass it back.
	 */
	private long uid = 0L;
	/**
	 * Passed unchanged as the page argument of every getFriendsInfo call.
	 */
	private Integer page = 50;
	/**
	 * Paging position returned by the last successful friends page; 0 means no further page, which
	 * disables pull-from-end.
	 */
	private Integer cursor = 0;

	private Oauth2AccessToken accessToken;
	/**
	 * Replaced by search() for every new query; the old instance is flagged early-exit so its
	 * running task can stop.
	 */
	private AsyncTaskCache mTaskCache = new AsyncTaskCache();
	
	private TextWatcher searchTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		
		@Override
		public void afterTextChanged(Editable s) {
			String key = s.toString();
			// Only text that is non-empty and passes StringUtil.checkIsEmpty starts a search;
			// anything else stops the current search and empties the result list.
			if(key.length()>0 && !StringUtil.checkIsEmpty(key)){
				search(s.toString());
			}else{
				// Flags the cache held by any running SearchAtUsersTask before the list is cleared
				// under it.
				mTaskCache.setIsEarlyExit(true);
				searchList.clear();
				endSearch();
			}
		}
	};
	
	private AdapterView.OnItemClickListener selectedListItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The strip's position maps to a key through SparseArray order, so the key must be
			// read before the entry is removed.
			int key = selectedNames.keyAt(position);
			selectedNames.remove(key);
			// selectedNames.remove here makes unSelected's own remove a no-op, but unSelected
			// still lowers the counter once and refreshes the strip.
			unSelected(key);
			friendListAdapter.notifyDataSetChanged();
			// The search list is refreshed only while it is on screen; stopSearch leaves
			// searchList intact, so its ticks are redrawn on the next notify.
			if(isSearching){
				searchListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private AdapterView.OnItemClickListener friendsListItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			View pick = view.findViewById(R.id.image_pick);
			// the pull-to-refresh list counts its header as the first position
			UserInfo userInfo = friendList.get(position-1);
			String userName = userInfo.getUserName();
			int key = userName.hashCode();
			String selectedName = selectedNames.get(key); 
			// A non-null value means the row is already picked, so the click toggles it off; the
			// tick view is set directly instead of redrawing the whole friend list.
			if(selectedName!=null){
				pick.setVisibility(ImageView.INVISIBLE);
				unSelected(key);
			}else{
				pick.setVisibility(ImageView.VISIBLE);
				selecte(key,userName);
			}
		}
	};
	
	private AdapterView.OnItemClickListener searchListItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			View pick = view.findViewById(R.id.image_pick);
			// Search rows have no header, so the position indexes searchList directly; row 0 is
			// the typed text that search() inserts.
			String userName = searchList.get(position);
			int key = userName.hashCode();
			String selectedName = selectedNames.get(key); 
			if(selectedName!=null){
				pick.setVisibility(ImageView.INVISIBLE);
				unSelected(key);
				// The friend list is hidden during search, so it is notified here to show the new
				// tick state when the user returns to it.
				friendListAdapter.notifyDataSetChanged();
			}else{
				pick.setVisibility(ImageView.VISIBLE);
				selecte(key,userName);
				friendListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private PullToRefreshBase.OnRefreshListener<ListView> onFriendsListRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>(){
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-from-end is enabled only while cursor is non-zero, so this loads the next page
			// from the stored cursor.
			new QueryFriendsTask(SinaMentionActivity.this).start();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_localcenter_mention);
		init();
	}

	public void init(){
		weiboService = SinaWeiboService.getInstance(getApplicationContext());
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		mHandler = new SinaMetionHandler(this);
		inflater = LayoutInflater.from(this);
		
		int avatarSize = getResources().getDimensionPixelSize(R.dimen.onlinesquare_zoomtour_comment_avatar_size);
		mImageWorker = new ImageFetcherCutter(this, avatarSize);
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams("zhitu_zoomtourinfo_avatar");
		// Budget of twice one screen height of square avatars, e.g. 1920 px high with 96 px
		// avatars gives 1920*96*2 = 368640.
		params.memCacheSize = mMetrics.heightPixels*avatarSize*2;
		mImageCache = ImageCache.findOrCreateCache(this, params);
		mImageWorker.setImageCache(mImageCache);
		mImageWorker.setLoadingImage(R.drawable.zhitu_common_bg_avatar_empty);

		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		totalSelectedView = (TextView)findViewById(R.id.textview_totalselected);
		searchText = (EditText) findViewById(R.id.edittext_search);
		searchText.addTextChangedListener(searchTextWatcher);
		
		fridendListView = (PullToRefreshListView)findViewById(R.id.listview_friends);
		friendListAdapter = new FriendListViewAdapter(this);
		fridendListView.setAdapter(friendListAdapter);
		fridendListView.setOnItemClickListener(friendsListItemClickListener);
		// Pulling stays off until the first page reports a non-zero cursor.
		fridendListView.setMode(PullToRefreshBase.Mode.DISABLED);
		fridendListView.setOnRefreshListener(onFriendsListRefreshListener);
		
		searchListView = (ListView) findViewById(R.id.listview_search);
		searchListAdapter = new SearchListAdapter(this);
		searchListView.setAdapter(searchListAdapter);
		searchListView.setOnItemClickListener(searchListItemClickListener);
		
		selectedListView = (HorizontalListView)findViewById(R.id.listview_selected_list);
		selectedListAdapter = new SelectedListAdapter(this);
		selectedListView.setAdapter(selectedListAdapter);
		selectedListView.setOnItemClickListener(selectedListItemClickListener);
		
		// Read before the first QueryFriendsTask starts, since the task passes accessToken to the
		// service.
		accessToken = SinaAccessTokenKeeper.readAccessToken(this);
		// Only puts the screen into its loading state; the request itself is the QueryFriendsTask
		// started next.
		fetchFriendsInfo();
		new QueryFriendsTask(this).start();
	}
	/**
	 * Shared by the cancel button and the back key (called with a null view): leaves search mode
	 * first, asks for confirmation when picks exist, and otherwise exits.
	 */
	public void cancel(View view){
		if(isSearching){
			stopSearch();
		}else if(selectedNames.size()>0){
			showExitDialog();
		}else{
			exitMetion();
		}
	}
	public void showExitDialog(){
		AlertDialog.Builder buider = new AlertDialog.Builder(this);
		buider.setTitle(getString(R.string.tip));
		buider.setMessage(getString(R.string.localcenter_mention_exit_tip));
		buider.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitMetion();
			}
		});
		buider.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		buider.create().show();
	}
	public void exitMetion(){
		// isLeaving keeps a second tap or back press from finishing the activity twice;
		// selectFinish uses the same flag.
		if(!isLeaving){
			isLeaving = true;
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}
	
	//::================================================================================
	//:
	//:	关于搜索控件的函数区域
	//:	
	//::================================================================================
	public void startSearch(View view){
		if(!isSearching){
			isSearching = true;
			// Setting the text to null fires afterTextChanged with empty text, which flags the old
			// search cache and clears its results.
			mProgressBar.setVisibility(View.GONE);
			searchText.setText(null);
			searchList.clear();
			searchListAdapter.notifyDataSetChanged();
			findViewById(R.id.btn_search).setVisibility(View.GONE);
			findViewById(R.id.relativeLayout_search).setVisibility(View.VISIBLE);
			findViewById(R.id.listview_friends).setVisibility(View.GONE);
			findViewById(R.id.listview_search).setVisibility(View.VISIBLE);
		}
	}
	public void stopSearch(){
		findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
		findViewById(R.id.relativeLayout_search).setVisibility(View.GONE);
		findViewById(R.id.listview_friends).setVisibility(View.VISIBLE);
		findViewById(R.id.listview_search).setVisibility(View.GONE);
		isSearching = false;
	}
	public void search(String key) {
		// The order matters: the new task copies activity.mTaskCache in its constructor, so the
		// old cache must be flagged and replaced before the task is created.
		mTaskCache.setIsEarlyExit(true);
		mTaskCache = new AsyncTaskCache();
		searchList.clear();
		// The typed text is kept as the first row so the user can mention exactly what was typed,
		// even if the service finds no match.
		searchList.add(key);
		new SearchAtUsersTask(this,key).start();
		// Shows the typed row at once; rows the service adds arrive later and are drawn when the
		// handler calls searchSuccess.
		searchListAdapter.notifyDataSetChanged();
	}
	public void endSearch(){
		mProgressBar.setVisibility(View.GONE);
		searchListAdapter.notifyDataSetChanged();
	}
	public void searchSuccess(){
		endSearch();
	}
	public void searchFailed(String errorMsg){
		Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
		endSearch();
	}
	
	public void selectFinish(View view){
		if(!isLeaving){
			isLeaving = true;
			Intent intent = new Intent();
			// Values are copied in SparseArray index order, which is ascending hash order.
			String[] results = new String[selectedNames.size()];
			for(int i = 0; i< selectedNames.size(); i++){
				results[i] = selectedNames.valueAt(i);
			}
			// The caller receives a String[] under "commonNames" with RESULT_OK; an empty array is
			// returned when nothing was picked.
			intent.putExtra("commonNames", results);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}
	
	//::================================================================================
	//:
	//:	关于朋友相关信息的方法
	//:	
	//::================================================================================
	public void fetchFriendsInfo(){
		findViewById(R.id.btn_search).setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}
	public void endFetchFriendsInfo(){
		// The full-screen progress layout is hidden only after the first page; later pages use
		// just the small progress bar.
		if(isFirstPageLoading){
			isFirstPageLoading = false;
			findViewById(R.id.linearlayout_progress).setVisibility(View.GONE);
		}
		findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		// Ends the pull-to-refresh animation whether the page succeeded or failed.
		fridendListView.onRefreshComplete();
	}
	public void fetchFriendInfoSuccess(long uid, int cursor,int totalCount){
		// Only the first reported uid is stored; later pages keep it.
		if(this.uid ==0) this.uid = uid;
		this.cursor = cursor;
		friendListAdapter.notifyDataSetChanged();
		endFetchFriendsInfo();
		// Cursor 0 is treated as the last page: pulling is disabled; otherwise pulling from the
		// end fetches the next page.
		if(cursor==0){
			fridendListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}else{
			fridendListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}
	public void fetchFriendInfoFailed(String errorMsg){
		Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
		endFetchFriendsInfo();
	}
	
	public void selecte(Integer key, String name){
		// put on an existing key replaces the name without growing the array, while the counter
		// still rises by one.
		selectedNames.put(key, name);
		totalSelectedView.setText(String.valueOf(++totalSelectCount));
		selectedListAdapter.notifyDataSetChanged();
	}
	
	public void unSelected(Integer key){
		selectedNames.remove(key);
		totalSelectedView.setText(String.valueOf(--totalSelectCount));
		selectedListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasHandle = false; 
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				cancel(null);
				// Back is always consumed here, so it never reaches the default finish behaviour.
				hasHandle = true;
				break;
			default:
				hasHandle = super.onKeyDown(keyCode, event);
		}
		return hasHandle;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared avatar cache found or created in init.
		mImageCache.clearCaches();
	}
	
	static class QueryFriendsTask extends Thread{
		
		private WeakReference<SinaMentionActivity> weakReference; 
		private SinaMentionActivity activity;
		
		public QueryFriendsTask(Context context) {
			weakReference = new  WeakReference<SinaMentionActivity>((SinaMentionActivity) context);
			activity = weakReference.get();
		}
		@Override
		public void run() {
			super.run();
			// Runs off the main thread and hands the activity's friendList and mHandler to the
			// service, which reports through handler codes 4353, 4097 or 4098.
			activity.weiboService.getFriendsInfo(activity.accessToken,activity.uid,activity.cursor,activity.page,activity.friendList,activity.mHandler);
		}
	}
	
	/**
	 * Each search is bound to the mTaskCache current when the task is created. It fills searchList
	 * and reports back through mHandler.
	 */
	static class SearchAtUsersTask extends Thread{
		private WeakReference<SinaMentionActivity> weakReference; 
		private SinaMentionActivity activity;
		private String key;
		private AsyncTaskCache taskCache;
		
		public SearchAtUsersTask(Context context, String key) {
			weakReference = new  WeakReference<SinaMentionActivity>((SinaMentionActivity) context);
			activity = weakReference.get();
			this.key = key;
			// Binds the task to the cache current at creation; search() flags this exact instance
			// when a newer query replaces it.
			this.taskCache = activity.mTaskCache;
		}
		@Override
		public void run() {
			super.run();
			// Hands searchList to the service together with the bound cache, and the result comes
			// back as code 5633 or 5634.
			activity.weiboService.searchAtUsers(taskCache,activity.accessToken,key,activity.searchList,activity.mHandler);
		}
	}
	
	/*
	 * 朋友列表的适配器
	 */
	static class FriendListViewAdapter extends BaseAdapter{
		private WeakReference<SinaMentionActivity> weakReference; 
		private SinaMentionActivity activity;
		
		public FriendListViewAdapter(Context context){
			weakReference = new  WeakReference<SinaMentionActivity>((SinaMentionActivity) context);
			activity = weakReference.get();
		}

		@Override
		public int getCount() {
			return activity.friendList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.friendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are indexed straight into friendList; the header offset applies only to click
			// positions.
			UserInfo userInfo = activity.friendList.get(position);
			View view = null;
			// Recycled rows keep their old avatar, name and tick until they are overwritten below.
			if(convertView==null){
				view = activity.inflater.inflate(R.layout.zhitu_localcenter_mention_item, null);
			}else{
				view = convertView;
			}
			ImageView avatar = (ImageView) view.findViewById(R.id.image_avatar);
			activity.mImageWorker.loadImage(userInfo.getUserAvatar(), avatar);
			TextView userName = (TextView) view.findViewById(R.id.textview_name);
			userName.setText(userInfo.getUserName());
			
			ImageView pick = (ImageView) view.findViewById(R.id.image_pick);
			// The tick must be set on both branches because a recycled row may carry the previous
			// row's state.
			String selectedName = activity.selectedNames.get(userInfo.getUserName().hashCode()); 
			if(selectedName!=null){
				pick.setVisibility(ImageView.VISIBLE);
			}else{
				pick.setVisibility(ImageView.INVISIBLE);
			}
			return view;
		}
		
	}
	/*
	 * 搜索列表的适配器
	 */
	static class SearchListAdapter extends BaseAdapter{

		private WeakReference<SinaMentionActivity> weakReference; 
		private SinaMentionActivity activity;
		
		public SearchListAdapter(Context context){
			weakReference = new  WeakReference<SinaMentionActivity>((SinaMentionActivity) context);
			activity = weakReference.get();
		}
		
		@Override
		public int getCount() {
			return activity.searchList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.searchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String name = activity.searchList.get(position);
			View view = null;
			if(convertView==null){
				view = activity.inflater.inflate(R.layout.zhitu_localcenter_metion_search_item, null);
			}else{
				view = convertView;
			}
			TextView userName = (TextView) view.findViewById(R.id.textview_name);
			userName.setText(name);
			
			ImageView pick = (ImageView) view.findViewById(R.id.image_pick);
			// Looks up by the same hashCode key used when picking, so ticks match whichever list
			// made the pick.
			String selectedName = activity.selectedNames.get(name.hashCode()); 
			if(selectedName!=null){
				pick.setVisibility(ImageView.VISIBLE);
			}else{
				pick.setVisibility(ImageView.INVISIBLE);
			}
			return view;
		}
	}
	/*
	 * 选中列表的适配器
	 */
	static class SelectedListAdapter extends BaseAdapter{
		
		private WeakReference<SinaMentionActivity> weakReference; 
		private SinaMentionActivity activity;
		
		private AbsListView.LayoutParams mParams;
		
		public SelectedListAdapter(Context context){
			weakReference = new  WeakReference<SinaMentionActivity>((SinaMentionActivity) context);
			activity = weakReference.get();
			int height = activity.getResources().getDimensionPixelSize(R.dimen.localcenter_mention_selected_item_height);
			// Fixed item height from the dimension resource with wrapped width.
			mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,height); 
		}
		
		@Override
		public int getCount() {
			return activity.selectedNames.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the hashCode key, not the name; getView reads the name with valueAt.
			return activity.selectedNames.keyAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String selectedName = activity.selectedNames.valueAt(position);
			View view = null;
			if(convertView==null){
				view = activity.inflater.inflate(R.layout.zhitu_localcenter_metion_selected_item, null);
				// The layout params are set only on freshly inflated views; recycled views already
				// carry them.
				view.setLayoutParams(mParams);
			}else{
				view = convertView;
			}
			TextView name = (TextView) view.findViewById(R.id.textview_name);
			// Names are stored without the @ sign, which is added only for display here.
			name.setText("@"+selectedName); 
			return view;
		}
	}
	
	static class SinaMetionHandler extends BaseHandler{
		private WeakReference<SinaMentionActivity> weakReference; 
		private SinaMentionActivity activity;
		
		public SinaMetionHandler(Context context) {
			super(context);
			weakReference = new  WeakReference<SinaMentionActivity>((SinaMentionActivity) context);
			activity = weakReference.get();
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler, the main thread from init, so the
			// activity's views are updated safely from the background tasks' results.
			super.handleMessage(msg);
			Bundle data = msg.getData();
			switch(msg.what){ 
				// friends page loaded
				case 4353:{
					// The Bundle keys "id", "cursor" and "totalCount" must match what the service
					// puts in the message.
					activity.fetchFriendInfoSuccess(data.getLong("id"),data.getInt("cursor"),data.getInt("totalCount"));
				}break;
				// friends page failed (4098: the uid lookup, 4097: the friends call)
				case 4097:
				case 4098:{
					activity.fetchFriendInfoFailed(data.getString("errorMsg"));
				}break;
				// user search finished
				case 5633:{
					activity.searchSuccess();
				}break;
				// user search failed
				case 5634:{
					activity.searchFailed(data.getString("errorMsg"));
				}break;
				// Any other code is ignored here after the BaseHandler handling above.
				default: break;
			}
		}
	}
}

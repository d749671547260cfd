/*
 * Lists the user's Sina Weibo friends page by page, with avatars loaded through a cached image
 * worker. On creation it reads the remaining count and tab tag from its arguments. On view
 * creation it builds the list and, on first load, either redraws from friends already held or
 * starts the first fetch. Each fetch runs on a FetchFriendInfoTask thread that asks
 * ShareSDKService for the next page and passes the fragment's handler, which turns the replies
 * into loadData calls that merge pages and decide whether more exist. Scrolling past the last row
 * while idle starts the next fetch.
 */
package com.telrolin.htsg.share;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.pojo.FriendInfo;
import com.telrolin.htsg.share.service.ShareSDKService;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageFetcherCutter;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.widget.view.SosUniversalListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SinaMentionFragment extends CommonFriendFragment {
	private static String tag = "";
	private FragmentActivity activity;
	private View rootView;
	private View footerView;
	private LinearLayout loadingView;
	private Button btnMore;
	private ShareSDKService shareSDKService;
	private ImageCache mImageCache;
	private ImageResizer mImageWorker;
	private SosUniversalListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		Bundle data=this.getArguments();
		// Arguments are required: a fragment created without a bundle fails here.
		this.remainCount=data.getInt("remainCount");
		tag=data.getString("tab_tag");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.zhitu_share_common_friend, null);
		footerView = inflater.inflate(R.layout.zhitu_share_loading_layout, null);
		init();
		if (isFisrtLoad) {
			loadCacheDataOrPre();
		}
		return rootView;
	}

	public void init() {
		shareSDKService = ShareSDKService.getInstance(activity);
		// init handler;
		mHandler = new FriendCommonIndexHandler(this);
		// init cache
		ImageCache.ImageCacheParams mParams = new ImageCache.ImageCacheParams("avatar");
		mImageCache = ImageCache.findOrCreateCache(activity, mParams);
		// init image worker
		mParams.compressQuality = 90;
		mImageWorker = new ImageFetcherCutter(activity, 40);
		// Avatars go through the cache named avatar, with the empty-avatar drawable shown while an
		// image loads.
		mImageWorker.setImageCache(mImageCache);
		mImageWorker.setLoadingImage(R.drawable.zhitu_common_bg_avatar_empty);

		// init listview
		mListView = (SosUniversalListView) rootView.findViewById(R.id.refreshlist_friendlist);
		mListView.setLoadingView(footerView);
		friendListAdapter = new FriendListViewAdapter(this, rootView, mImageWorker);
		mListView.setAdapter(friendListAdapter);
		mListView.setOnScrollListener(this);

		// The footer holds two views that are shown in turn: the loading layout during a fetch,
		// and the more button otherwise.
		loadingView = (LinearLayout) footerView.findViewById(R.id.linearlayout_loading);
		btnMore = (Button) footerView.findViewById(R.id.btn_more);
	}

	/**
	 * Merges one page into friendList: a preCursor of 0 marks a first page and replaces the list,
	 * while any other value appends. all is rebuilt only when the page has rows. A nextCursor of 0
	 * ends paging whether or not the page had rows, and the footer is always reset to show the
	 * button.
	 */
	public void loadData(int nextCursor, int preCursor, ArrayList<FriendInfo> list) {
		if (list != null && list.size() > 0) {
			if (preCursor == 0) {
				friendList = list;
				hiddenLoadingDialog();
				if (nextCursor != 0) {
					// 假设有下一页；如果已无下一页 会在下面的判断中重设参数
					mListView.mayHaveMorePages();
				}
			} else {
				friendList.addAll(list);
			}
			all = getFriendData();
		}

		if (nextCursor == 0) {
			// 服务端无更多数据
			mListView.noMorePages();
		}
		// 去除loading层
		loadingView.setVisibility(View.GONE);
		btnMore.setVisibility(View.VISIBLE);
		hiddenLoadingDialog();
		friendListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initAsyncTask() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected void preData() {
		// Shows the dialog before the fetch; loadData or the handler's 4098 case hides it again.
		showLoadingDialog();
		new FetchFriendInfoTask(this, false).start();
	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last visible row: with 20 rows, first 12 and 9 visible, this gives 20, one
		// past the last data row.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int state) {
		// Equality with the adapter count means the row past the data is on screen. The GONE check
		// stops a second fetch from starting while the loading view is showing.
		if (lastItem == friendListAdapter.getCount() && state == SCROLL_STATE_IDLE
				&& loadingView.getVisibility() == View.GONE) {
			loadingView.setVisibility(View.VISIBLE);
			btnMore.setVisibility(View.GONE);
			new FetchFriendInfoTask(this, false).start();
		}

	}

	@Override
	protected void loadCacheDataOrPre() {
		// page becomes the number of 20-row pages already held, rounded up. For example, 45
		// friends give 45/20 = 2, and since 45 > 40 it rises to 3, so the next fetch asks for page
		// 3.
		if (friendList.size() > 0) {
			// 计算page 记录以便loadingmore使用
			page = friendList.size()/20;
			if(friendList.size()>page*20){
				page++;
			}
			all = getFriendData();
			// 刷新界面
			mListView.setVisibility(View.GONE);
			friendListAdapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
			mListView.mayHaveMorePages();// 假设有下一页，该方法返回后会调整参数
		} else {
			preData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// While paused, the image worker is told to exit its tasks early; onResume lifts the flag.
		mImageWorker.setExitTasksEarly(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		mImageWorker.setExitTasksEarly(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageCache.clearCaches();
	}

	
	/**
	 * Fetches one page on a background thread. The fragment is resolved from the weak reference in
	 * the constructor. When isClearCache is set, the image cache is emptied before the request;
	 * both callers here pass false.
	 */
	static class FetchFriendInfoTask extends Thread {
		private boolean isClearCache;
		private WeakReference<SinaMentionFragment> weakReference ;
		private SinaMentionFragment activity ;
		public FetchFriendInfoTask(SinaMentionFragment fragment, boolean isClearCache) {
			weakReference = new WeakReference<SinaMentionFragment>(fragment);
			activity = weakReference.get();
			this.isClearCache = isClearCache;
			
		}

		@Override
		public void run() {
			super.run();
			if (isClearCache) {
				activity.mImageCache.clearCaches();
			}
			// page++ passes the current page and then advances it, so consecutive fetches request
			// consecutive pages.
			activity.shareSDKService.getFriendList(activity.activity.getApplicationContext(), "SinaWeibo", activity.page++, activity.mHandler);
		}

	}

	
	/**
	 * 好友资料界面Handler
	 */
	static class FriendCommonIndexHandler extends BaseHandler {
		public static final int DYNAMIC_SUCCESS_FETCH = 0x01;
		public static final int DYNAMIC_FAILED_FETCH = 0x02;
		private WeakReference<SinaMentionFragment> weakReference ;

		public FriendCommonIndexHandler(SinaMentionFragment fragment) {
			weakReference = new WeakReference<SinaMentionFragment>(fragment);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SinaMentionFragment activity = weakReference.get();
			// Drops replies once the fragment has been collected or its view destroyed, so no case
			// touches views that no longer exist.
			if (activity == null || activity.getView() == null) {
				return;
			}
			switch (msg.what) {

			/**
			 * 加载好友
			 */
			case 4353: {
				int nextCursor = msg.getData().getInt("next_cursor");
				int preCursor = msg.getData().getInt("previous_cursor");
				// The page arrives as a serializable ArrayList under the friend key, along with
				// both cursors.
				ArrayList<FriendInfo> list = (ArrayList<FriendInfo>) msg.getData().getSerializable("friend");
				activity.loadData(nextCursor,preCursor,list);
			}
				break;
			/**
			 * 搜索View处理返回结果
			 */
			case 4364: {
				activity.handlerSearchResult();
			}
				break;
			// Resets the footer and the dialog without touching the data, so the button shows
			// again and the scroll check can start another fetch.
			case 4098:
				activity.loadingView.setVisibility(View.GONE);
				activity.btnMore.setVisibility(View.VISIBLE);
				activity.hiddenLoadingDialog();
				break;

			default:
				break;
			}
		}
	}

}

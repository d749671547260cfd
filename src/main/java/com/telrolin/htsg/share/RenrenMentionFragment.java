/*
 * Renren tab of the mention picker: shows friends in a paged list, fetched through ShareSDKService
 * on a background thread and delivered on the main thread through FriendCommonIndexHandler.
 * preData shows a loading dialog and starts the first fetch. Reaching the end of the list while
 * idle starts the next fetch, and the footer's loading view marks that a fetch is in flight.
 * Message 4353 runs loadData, which replaces or appends friendList and advances page, while 4098
 * only resets the footer and dialog. loadCacheDataOrPre shows an already-filled list without
 * fetching and derives page from its size.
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

public class RenrenMentionFragment extends CommonFriendFragment {
    private FragmentActivity activity;
    /**
     * Static, so each instance's onCreate overwrites the single shared value.
     */
    private static String tag = "";
    private ImageCache mImageCache;
    private ImageResizer mImageWorker;
    private SosUniversalListView mListView;
    private View rootView;
    private ShareSDKService shareSDKService;

    private View footerView;
    private LinearLayout loadingView;
    private Button btnMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Requires arguments, which the activity's adapter sets in getItem before returning this
        // fragment.
        tag = getArguments().getString("tab_tag");
        // Fixed at 100. The "remainCount" argument from the activity is not read here.
        remainCount = 100;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.zhitu_friend_common_index, null);
        footerView = inflater.inflate(R.layout.zhitu_share_loading_layout, null);
        init();
        // The activity sets isFisrtLoad when this is the starting tab, so the load runs once the
        // list view exists.
        if (isFisrtLoad) {
            loadCacheDataOrPre();
        }
        return rootView;
    }

    public void init() {
        shareSDKService = ShareSDKService.getInstance(activity);
        // Replaces the inherited handler, so both the activity's messages and this fragment's
        // fetch results go to this instance.
        mHandler = new FriendCommonIndexHandler(this);

        ImageCache.ImageCacheParams mParams = new ImageCache.ImageCacheParams("avatar");
        mParams.compressQuality = 90;
        mImageCache = ImageCache.findOrCreateCache(activity, mParams);

        mImageWorker = new ImageFetcherCutter(activity, 40);
        mImageWorker.setImageCache(mImageCache);
        mImageWorker.setLoadingImage(R.drawable.zhitu_common_bg_avatar_empty);

        mListView = (SosUniversalListView) rootView.findViewById(R.id.refreshlist_friendlist);
        mListView.setLoadingView(footerView);
        friendListAdapter = new FriendListViewAdapter(this, rootView, mImageWorker);
        mListView.setAdapter(friendListAdapter);
        // The fragment is the scroll listener, and onScroll and onScrollStateChanged below drive
        // paging.
        mListView.setOnScrollListener(this);

        loadingView = (LinearLayout) footerView.findViewById(R.id.linearlayout_loading);
        btnMore = (Button) footerView.findViewById(R.id.btn_more);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 刷新人员栏，加载数据
     */
    public void loadData(ArrayList<FriendInfo> list, int page) {
        // 每页20条，不足一页说明没有更多
        if (null == list || list.size() < 20) {
            mListView.noMorePages();
        } else {
            mListView.mayHaveMorePages();
        }

        // The dialog is shown only by preData for the first fetch, so only page 0 hides it.
        if (0 == page) {
            hiddenLoadingDialog();
        }
        if (null != list && list.size() > 0) {
            // Page 0 replaces the list; later pages append. A null or empty result leaves
            // friendList untouched.
            if (0 == page) {
                friendList = list;
            } else {
                friendList.addAll(list);
            }
            // Example: page 0 arrives with 20 friends, page becomes 1, and the next fetch asks for
            // page 1.
            this.page = page + 1;
            all = getFriendData();
            mListView.setVisibility(View.GONE);
            friendListAdapter.notifyDataSetChanged();
            mListView.setVisibility(View.VISIBLE);
        }
        // The footer is reset even for a null or empty result, so another idle scroll at the end
        // can fetch again.
        loadingView.setVisibility(View.GONE);
        btnMore.setVisibility(View.VISIBLE);
    }

    @Override
    protected void preData() {
        showLoadingDialog();
        new FetchFriendInfoTask(this, false).start();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row. Example: first visible 5 with 10 visible gives 14.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: with 20 adapter rows at positions 0–19, lastItem 20 means the row after them is
        // on screen.
        if (lastItem == friendListAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // A visible loading view means a fetch is already running, so scrolling cannot start a
            // second one.
            if (loadingView.getVisibility() == View.GONE) {
                loadingView.setVisibility(View.VISIBLE);
                btnMore.setVisibility(View.GONE);
                new FetchFriendInfoTask(this, false).start();
            }
        }
    }

    @Override
    protected void loadCacheDataOrPre() {
        // 如果缓存中已经存在数据，则直接载入
        if (friendList.size() > 0) {

            // Rounds the count up to whole pages of 20. Example: 45 friends gives 45/20 = 2, and
            // 45 > 40 bumps it to 3, while 40 friends stays at 2.
            page = friendList.size() / 20;
            if (friendList.size() > page * 20) {
                page++;
            }

            all = getFriendData();
            mListView.setVisibility(View.GONE);
            friendListAdapter.notifyDataSetChanged();
            mListView.setVisibility(View.VISIBLE);
            // Always allows more pages here, even when the last cached page was partial.
            mListView.mayHaveMorePages();
        } else {
            preData();
        }
    }

    /**
     * Runs on the thread that created it and receives the fetch results posted by ShareSDKService.
     */
    static class FriendCommonIndexHandler extends BaseHandler {
        public static final int DYNAMIC_SUCCESS_FETCH = 1;
        public static final int DYNAMIC_FAILED_FETCH = 2;

        private WeakReference<RenrenMentionFragment> weakReference;

        public FriendCommonIndexHandler(RenrenMentionFragment fragment) {
            weakReference = new WeakReference<RenrenMentionFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RenrenMentionFragment activity = weakReference.get();
            // Messages that arrive after the fragment is gone or its view is destroyed are
            // dropped.
            if (activity == null || activity.getView() == null) {
                return;
            }
            switch (msg.what) {

                case 4353: {
                    // The result carries the friend list under "friend" and the requested page
                    // number under "page".
                    ArrayList<FriendInfo> list = (ArrayList<FriendInfo>) msg.getData().getSerializable("friend");
                    int page = msg.getData().getInt("page");
                    activity.loadData(list, page);
                    break;
                }
                // Ends the in-flight state without data, so a later scroll to the end can retry.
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

    /**
     * Background fetch of one page of Renren friends, with the result delivered to the fragment's
     * mHandler.
     */
    static class FetchFriendInfoTask extends Thread {
        private WeakReference<RenrenMentionFragment> weakReference;
        private RenrenMentionFragment activity;
        private boolean isClearCache;

        public FetchFriendInfoTask(RenrenMentionFragment fragment, boolean isClearCache) {
            weakReference = new WeakReference<RenrenMentionFragment>(fragment);
            activity = weakReference.get();
            this.isClearCache = isClearCache;

        }

        @Override
        public void run() {
            super.run();
            if (isClearCache) {
                activity.mImageCache.clearCaches();
            }
            // If the fragment is detached, the thread ends without fetching and posts no message,
            // so the loading views stay as they are.
            FragmentActivity context = activity.getActivity();
            if (null == context) {
                return;
            }
            // The current page is sent; loadData advances it once that page has arrived.
            activity.shareSDKService.getFriendList(context.getApplicationContext(), "Renren",
                    activity.page, activity.mHandler);
        }
    }
}

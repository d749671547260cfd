/*
 * Shows a paged list of like notifications for the signed-in user in a pull-to-refresh list, each
 * row with the liker's avatar, name, date and a cover thumbnail. Pages are fetched on worker
 * threads (LoadMoreTask, LoadPullDownRefreshTask) that call MessageManagerService.queryLiked and
 * receive the reply through mHandler, which passes the list to fetchSuccess to replace or extend
 * likedList and refresh the adapter. isLoading and isFirstLoad are shared between the gesture
 * listener, the loader entry points and fetchSuccess: isLoading blocks a second request while one
 * is pending, and isFirstLoad decides whether the next result replaces the list or is appended.
 * Tapping a row opens the liked work, tapping an avatar opens that user's page, and one error
 * reply offers a logout.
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
import com.telrolin.htsg.common.pojo.LikedDto;
import com.telrolin.htsg.common.util.DateUtil;
import com.telrolin.htsg.message.service.MessageManagerService;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.onlinesquare.SquareZTInfoIndexActivity;
import com.telrolin.htsg.otherhome.OtherHomeIndexActivity;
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

public class LikedMessageFragment extends DelayInitFragment {
    /**
     * Static handle to the latest instance from getInstance; onDestroy clears it only when it
     * still points to the instance being destroyed.
     */
    private static LikedMessageFragment fragment;
    /**
     * 列表项数, 分页用
     */
    private static final Integer limit = 10;
    /**
     * Host activity, captured in onCreate; init, clearMessageCount, showWorldInfo and loginOut all
     * depend on it, so they must not run before onCreate.
     */
    private FragmentActivity activity;
    private DisplayMetrics mDisplayMetrics;
    private PullToRefreshListView mListView;
    private MessageListViewAdapter mListViewAdapter;

    private View loading;

    private MessageManagerService messageManagerService;
    private UserInfoService userService;

    /**
     * Backing list for the adapter; fetchSuccess may swap in the received list object itself, so
     * this reference can change after a load.
     */
    private List<LikedDto> likedList = new ArrayList<LikedDto>();
    private View rootView;

    /**
     * 按住加载更多状态
     */
    private boolean isLoading = false;

    /**
     * 总记录数
     */
    private Integer totalCount = 0;

    /**
     * When true, the next fetchSuccess clears likedList before applying results; pullDownRefresh
     * sets it and pull-up and fetchSuccess reset it.
     */
    private boolean isFirstLoad = true;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private DisplayImageOptions avatarOptions;
    /**
     * A new flag is created for every request and handed to queryLiked.
     */
    private AtomicBoolean asyncCache;

    /**
     * Each call creates a new fragment and overwrites the static handle, so earlier instances are
     * no longer reachable through it.
     */
    public static LikedMessageFragment getInstance() {
        if (fragment != null) {
            fragment = null;
        }
        fragment = new LikedMessageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; init and intListener then look up views in
        // rootView, so they must run after this line.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.zhitu_friend_maintain, null);
        init();
        intListener();
        return rootView;
    }

    public void init() {
        messageManagerService = MessageManagerService.getInstance(activity);
        userService = UserInfoService.getInstance(activity);

        mDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Cover images fade in over 200 ms and use one loading drawable for the loading, empty-URI
        // and failure cases, cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhitu_common_bg_image_loading)
                .showImageForEmptyUri(R.drawable.zhitu_common_bg_image_loading)
                .showImageOnFail(R.drawable.zhitu_common_bg_image_loading).cacheInMemory(true).cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(200)).build();

        // Avatar images use the empty-avatar drawable for every placeholder case and are drawn
        // with rounded corners of radius 10.
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
                .showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
                .showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty).cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(10)).build();

        mListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        // BOTH enables pull-down (refresh from the newest item) and pull-up (load the next page)
        // gestures.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mListViewAdapter = new MessageListViewAdapter(this);
        mListView.setAdapter(mListViewAdapter);

        loading = rootView.findViewById(R.id.progressBar_loading);
        // The spinner is shown only on the first init while isOnline() is true; isFirstLoad is
        // reset here, so the later initLoadData result is taken as a fresh list because likedList
        // is empty, not because of this flag.
        if (isOnline()) {
            if (isFirstLoad) {
                isFirstLoad = false;
                showLoading();
            }
        } else {
            // When isOnline() is false the login panel is shown on a changed background and both
            // pull gestures are turned off, so no load can be started from the list.
            rootView.findViewById(R.id.relativeLayout_layout).setBackgroundColor(
                    getResources().getColor(R.color.white_fffcf3));
            rootView.findViewById(R.id.linearlayout_login).setVisibility(View.VISIBLE);
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Adapter over the fragment's likedList; it reads the list and the image loader straight from
     * the fragment on every call.
     */
    static class MessageListViewAdapter extends BaseAdapter {
        private WeakReference<LikedMessageFragment> weakReference;
        /**
         * Despite its name this holds the fragment, taken once from the weak reference in the
         * constructor and kept as a normal reference.
         */
        private LikedMessageFragment activity;
        private AbsListView.LayoutParams mParams;

        public MessageListViewAdapter(LikedMessageFragment fragment) {
            weakReference = new WeakReference<LikedMessageFragment>(fragment);
            activity = weakReference.get();
        }

        @Override
        public int getCount() {
            return activity.likedList.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.likedList.get(position);
        }

        /**
         * All rows report id 0.
         */
        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final LikedDto likedDto = activity.likedList.get(position);
            View v = convertView;
            // Recycled rows are reused as-is; all listeners and views are rebound below so a
            // reused row never keeps data from its previous item.
            if (convertView == null) {
                v = View.inflate(activity.getActivity(), R.layout.zhitu_message_common_item, null);
            }

            // Each bind installs a new listener capturing this position's LikedDto, so the click
            // opens the work of the item now shown.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showWorldInfo(likedDto.getWorldId());
                }
            });

            ImageView avatar = (ImageView) v.findViewById(R.id.image_avatar);
            activity.imageLoader.displayImage(likedDto.getUserInfo().getUserAvatarL(), avatar, activity.avatarOptions);
            avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.showOtherHome(likedDto.getUserInfo().getId());
                }
            });

            TextView title = (TextView) v.findViewById(R.id.textview_title);
            title.setText(likedDto.getUserInfo().getUserName());

            TextView commentContent = (TextView) v.findViewById(R.id.textview_content);
            commentContent.setVisibility(View.VISIBLE);
            commentContent.setText("赞了你的织图");

            TextView subTitle = (TextView) v.findViewById(R.id.textview_subtitle);
            // The liked date is formatted by DateUtil.getShortDate for the subtitle.
            subTitle.setText(DateUtil.getShortDate(likedDto.getLikedDate()));

            ImageView cover = (ImageView) v.findViewById(R.id.image_cover);
            activity.imageLoader.displayImage(likedDto.getZtWorldOnlineDto().getTitleThumbPath(), cover,
                    activity.options);
            return v;
        }
    }

    /**
     * PauseOnScrollListener pauses image loading during both scrolling and fling (the two true
     * arguments) and resumes it when the list settles.
     */
    private void applyScrollListener() {
        mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
    }

    /**
     * Wires the two pull gestures; pull-down replaces the list with the newest page, pull-up
     * appends the next older page.
     */
    private void intListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull gestures are ignored while a load is running. isLoading is cleared by
                // fetchSuccess or by message 4102 or 4103.
                if (!isLoading) {
                    pullDownRefresh();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // isLoading is set before the thread starts so a second pull-up made before the
                // reply arrives is ignored; isFirstLoad is cleared so the reply is appended.
                if (!isLoading) {
                    isLoading = true;
                    isFirstLoad = false;
                    new LoadMoreTask(LikedMessageFragment.this).start();
                }
            }
        });
    }

    /**
     * Opens another user's home page; putInt unboxes userId, so a null id would throw here.
     */
    private void showOtherHome(Integer userId) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OtherHomeIndexActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("userId", userId);
        intent.putExtras(mBundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Deferred load hook from DelayInitFragment; nothing is requested when isOnline() returns
     * false.
     */
    @Override
    protected void initAsyncTask() {
        if (isOnline()) {
            initLoadData();
        }
    }

    /**
     * Setting isFirstLoad makes fetchSuccess clear the current items and then take the reply as
     * the whole list.
     */
    public void pullDownRefresh() {
        isFirstLoad = true;
        isLoading = true;
        new LoadPullDownRefreshTask(this).start();
    }

    /**
     * Clearing first makes LoadMoreTask request with endId 0 and no delay, and makes fetchSuccess
     * use the reply as the new list.
     */
    public void initLoadData() {
        likedList.clear();
        isLoading = true;
        new LoadMoreTask(this).start();
    }

    /**
     * Requests the page after the last item held; the fragment is read from the weak reference
     * once and then kept strongly for the whole run.
     */
    static class LoadMoreTask extends Thread {
        private WeakReference<LikedMessageFragment> weakReference;
        private LikedMessageFragment fragment;

        public LoadMoreTask(LikedMessageFragment fragment) {
            weakReference = new WeakReference<LikedMessageFragment>(fragment);
            this.fragment = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            Integer endId = 0;
            Integer messageListSize = fragment.likedList.size();
            // With an empty list the request uses endId 0 and starts at once; otherwise it waits
            // one second first.
            if (messageListSize > 0) {
                // The cursor is one below the id of the last item shown, e.g. a last id of 57
                // gives endId 56, and limit caps the page at 10 items.
                endId = fragment.likedList.get(messageListSize - 1).getId() - 1;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            fragment.asyncCache = new AtomicBoolean(false);
            fragment.messageManagerService.queryLiked(0, endId, limit, fragment.asyncCache, fragment.mHandler);
        }
    }

    /**
     * Always asks with endId 0, the same request as a first load, after a fixed one-second wait.
     */
    static class LoadPullDownRefreshTask extends Thread {
        private WeakReference<LikedMessageFragment> weakReference;
        private LikedMessageFragment fragment;

        public LoadPullDownRefreshTask(LikedMessageFragment fragment) {
            weakReference = new WeakReference<LikedMessageFragment>(fragment);
            this.fragment = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            Integer endId = 0;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            fragment.asyncCache = new AtomicBoolean(false);
            fragment.messageManagerService.queryLiked(0, endId, limit, fragment.asyncCache, fragment.mHandler);
        }
    }

    /**
     * Applies one page reply. Example: 10 items shown and a pull-up returns 10, so the list grows
     * to 20; after a pull-down, isFirstLoad clears it and the reply becomes the list.
     */
    public void fetchSuccess(List<LikedDto> list) {
        if (isFirstLoad) {
            isFirstLoad = false;
            likedList.clear();
        }
        if (likedList.size() > 0) {
            likedList.addAll(list);
        } else {
            // An empty list takes the received list object itself, and the unread count for entry
            // 4 in the menu is cleared, which happens for each first page and refresh.
            likedList = list;
            clearMessageCount();
        }

        // These resets are what let the gesture listener accept the next pull and stop the
        // pull-to-refresh indicator.
        isLoading = false;
        mListView.onRefreshComplete();
        mListViewAdapter.notifyDataSetChanged();
        hiddenLoading();
    }

    /**
     * Casts the host to NavigationActivity, so hosting this fragment in any other activity makes
     * this throw ClassCastException.
     */
    private void clearMessageCount() {
        ((NavigationActivity) activity).getmMenuFrag().clearMessageCount(4);
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hiddenLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Receives replies from queryLiked; every case clears isLoading and ends the refresh indicator
     * so a failed request does not lock the gestures.
     */
    private BaseHandler mHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4102:
                    isLoading = false;
                    mListView.onRefreshComplete();
                    hiddenLoading();
                    break;
                // Success reply: totalCount comes from the message data bundle and the page list
                // from msg.obj.
                case 4353:
                    totalCount = msg.getData().getInt("totalCount");
                    fetchSuccess((List<LikedDto>) msg.obj);
                    break;
                // Same reset as 4102, then shows the errorMsg string from the data bundle in the
                // logout prompt.
                case 4103:
                    isLoading = false;
                    mListView.onRefreshComplete();
                    hiddenLoading();
                    showPermissionDialog(msg.getData().getString("errorMsg"));
                    break;
            }
        }
    };

    /**
     * The inherited isLeaving flag is set before the activity starts so quick repeated taps open
     * only one detail screen; the request page extra tags where the detail view was opened from.
     */
    public void showWorldInfo(Integer worldId) {
        if (!isLeaving) {
            isLeaving = true;
            Intent intent = new Intent(activity, SquareZTInfoIndexActivity.class);
            intent.putExtra("worldId", worldId);
            intent.putExtra("zhituinfo_request_page", "zhituinfo_request_message_liked");
            startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * The confirm button dismisses the dialog and runs loginOut; the cancel button only dismisses
     * it.
     */
    public void showPermissionDialog(String tip) {
        final ZTDialogFragment dialogFragment = new ZTDialogFragment();
        dialogFragment.show(activity, tip, "登录错误", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogFragment.dismiss();
                loginOut();
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogFragment.dismiss();
            }
        }, true);
    }

    protected void loginOut() {
        // The user id and push id are read before clearLoginStatus below, since they must still be
        // available for the logout request made off the main thread.
        new LogoutTask(getActivity(), UserInfoKeeper.readUserId(getActivity()), GexinPushClientIdKeeper.readPushClientId(getActivity())).start();
        userService.clearPushToken();
        UserInfoKeeper.clearLoginStatus(activity);
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        startActivity(intent);
        // The login screen is started before the other activities are popped, so the app is left
        // with the login screen in front.
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Sends the logout request on its own thread with values captured at construction, so it does
     * not depend on login state cleared afterwards.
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

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The scroll listener is reinstalled on every resume; the list view exists by then because
     * onCreateView has already run.
     */
    @Override
    public void onResume() {
        super.onResume();
        applyScrollListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragment == this) {
            fragment = null;
        }
    }
}

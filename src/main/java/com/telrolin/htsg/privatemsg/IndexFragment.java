/*
 * Shows a paged list of private chats under a fixed header row for greetings from strangers, and
 * loads each page on a background thread through MessageManagerService. LoadMoreTask and
 * LoadPullDownRefreshTask call queryConcernChat with the page counter start, and mHandler gets the
 * reply. Its 4353 branch passes the rows to fetchSuccess, which merges them into chatList and
 * refreshes MessageListViewAdapter. The refresh listener, the worker threads and the handler share
 * isLoading, isFirstLoad and start, and these decide whether a reply replaces the list or extends
 * it. Deleting goes from optDelect to delectChat to delectChatTask, and the field position names
 * the row that the 4364 branch later removes.
 */
package com.telrolin.htsg.privatemsg;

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
import com.telrolin.htsg.common.pojo.ChatDto;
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
import com.telrolin.ui.common.widget.view.BadgeView;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.assist.PauseOnScrollListener;
import com.callario.core.display.RoundedBitmapDisplayer;
import com.callario.core.download.ImageDownloader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IndexFragment extends DelayInitFragment {

    /**
     * Page size passed to every queryConcernChat call, so each request asks for at most 10 rows.
     */
    private final static Integer limit = 10;
    private FragmentActivity activity;
    private PullToRefreshListView mListView;
    private ListView actualListView;
    private MessageListViewAdapter mListViewAdapter;
    /**
     * Backs the adapter, which reads this field on every call. fetchSuccess may assign the
     * service's own list object here instead of copying into it, so later pages are added to that
     * object.
     */
    private List<ChatDto> chatList = new ArrayList<>();
    /**
     * Guards against starting a second load. fetchSuccess and the 4102 and 4103 branches clear it.
     */
    private boolean isLoading = false;
    private ZTLoadingDialog loadingDialog;
    private Integer totalCount = 0;
    private View loading;
    /**
     * 1-based page number sent to the service. LoadMoreTask raises it only when rows are already
     * shown, pullDownRefresh resets it to 1, and the 4102 branch lowers it again after a failed
     * next-page load.
     */
    private Integer start = 1;
    private BadgeView messageCount;
    /**
     * Shown in the header text and badge. A 4353 reply changes it only when it carries a nonzero
     * count, and a header tap resets it to 0.
     */
    private Integer strangerMsgCount = 0;// 消息个数
    /**
     * Last nonzero id from a 4353 reply. LoadMoreTask sends it with next-page requests, and
     * showStrangerMsg passes it on.
     */
    private Integer maxId = 0;
    /**
     * True until the first reply or error arrives. pullDownRefresh sets it back to true so that
     * fetchSuccess drops the old rows before it takes the new first page.
     */
    private boolean isFirstLoad = true;
    private View rootView;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private MessageManagerService messageManagerService;
    private UserInfoService userService;
    /**
     * Each task replaces this with a fresh AtomicBoolean(false) just before its service call, so
     * it always holds the flag of the newest request.
     */
    private AtomicBoolean asyncCache;
    private DisplayMetrics mDisplayMetrics;
    private DisplayImageOptions avatarOptions;
    /**
     * Index into chatList of the row being deleted. It must not change between delectChat and the
     * 4364 reply, because that branch removes whatever row sits at this index when the reply
     * comes.
     */
    private Integer position = 0;
    /**
     * Stranger-greeting row, inflated from the same layout as a chat row and added as a list
     * header.
     */
    private View header;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept here because init, the dialogs and the navigation methods use
        // it, some of them from background callbacks.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(
                R.layout.zhitu_private_msg_index, null);
        // init must run first, because intListener attaches handlers to mListView and header,
        // which init creates.
        init();
        intListener();
        return rootView;
    }

    /**
     * Builds services, image options and the list widget, and picks the online or offline layout.
     * The header is added before setAdapter, which is the order older ListView versions require.
     */
    public void init() {
        messageManagerService = MessageManagerService.getInstance(activity);
        userService = UserInfoService.getInstance(activity);
        mDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(mDisplayMetrics);

        // Every avatar, the header included, shows the same empty-avatar drawable while loading,
        // for an empty URI and on failure, is cached in memory and on disk, and is drawn with
        // corners of radius 10.
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
                .showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
                .showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(10)).build();
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);

        // The pull-to-refresh widget wraps a plain ListView. The header has to go onto that inner
        // view.
        actualListView = mListView.getRefreshableView();
        header = getActivity().getLayoutInflater().inflate(R.layout.zhitu_private_msg_index_item, actualListView, false);
        // The header takes ListView position 0. Row clicks are bound in getView with the adapter's
        // own index, so this one-row offset never reaches chatList.
        actualListView.addHeaderView(header, null, true);
        // Drawn first with a count of 0, so the text reads as no messages and the badge is hidden
        // until a reply brings a count.
        initHeader(strangerMsgCount);

        // BOTH turns on pull-down for a refresh and pull-up for the next page, and both are routed
        // to the listener in intListener.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListViewAdapter = new MessageListViewAdapter(this);
        mListView.setAdapter(mListViewAdapter);
        this.loading = (View) rootView.findViewById(R.id.progressBar_loading);
        if (isOnline()) {
            // The loading overlay is shown only the first time init runs online. fetchSuccess or
            // the 4102 or 4103 branch hides it.
            if (isFirstLoad) {
                isFirstLoad = false;
                showLoading();// 显示加载层
            }
        } else {
            // Offline layout: the header and friend button are hidden, the login button and login
            // area are shown, and pulling is disabled, so no load can start from a gesture.
            header.setVisibility(View.GONE);
            rootView.findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.relativeLayout_friend).setVisibility(View.GONE);
            rootView.findViewById(R.id.relativeLayout_layout)
                    .setBackgroundColor(
                            this.getResources().getColor(
                                    R.color.white_fffcf3));
            rootView.findViewById(R.id.linearlayout_login).setVisibility(View.VISIBLE);
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

    }

    /**
     * Called from init, from a header tap with 0, and from the 4353 branch with a nonzero count.
     * Example: with 3 the text becomes "[有3条新消息]" and the red badge shows; with 0 the text becomes
     * "暂无消息" and the badge hides.
     */
    private void initHeader(Integer strangerMsgCount) {
        ImageView avatar = (ImageView) header.findViewById(R.id.image_avatar);
        // The header avatar is loaded through the image loader's drawable scheme, so it gets the
        // same rounded display options as the chat avatars.
        final String path = ImageDownloader.Scheme.DRAWABLE + "://2130838424";
        imageLoader.displayImage(path, avatar, avatarOptions);

        TextView title = (TextView) header.findViewById(R.id.textview_title);
        TextView commentContent = (TextView) header.findViewById(R.id.textview_content);
        commentContent.setVisibility(View.VISIBLE);
        title.setText("打招呼");
        if (strangerMsgCount == 0) {
            commentContent.setText("暂无消息");
        } else {
            commentContent.setText("[有" + strangerMsgCount + "条新消息]");
        }

        final TextView subTitle = (TextView) header.findViewById(R.id.textview_subtitle);
        // INVISIBLE keeps the subtitle's space, so the header keeps the layout of a chat row while
        // showing no date.
        subTitle.setVisibility(View.INVISIBLE);

        View count = header.findViewById(R.id.framelayout_avatar);
        // The badge is created only on the first call and then reused. Later calls just restyle it
        // and show or hide it.
        if (messageCount == null) {
            messageCount = new BadgeView(getActivity(), count);
        }
        messageCount.setBackgroundResource(R.drawable.zhitu_common_bg_badge_red);
        messageCount.setGravity(Gravity.CENTER);
        messageCount.setTextSize((float) 5);
        messageCount.setBadgePosition(2);
        messageCount.setBadgeMargin(0, 0);
        if (!strangerMsgCount.equals(0)) {
            // Empty text makes the badge a plain red marker with no number, the same style the
            // chat rows use.
            messageCount.setText("");
            messageCount.show();
        } else {
            messageCount.hide();
        }
    }

    /**
     * 设置异步获取图片
     */
    private void applyScrollListener() {
        // Pauses image loading while the list scrolls and while it flings (both flags true), and
        // resumes it when scrolling stops.
        mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
                true, true));
    }

    /**
     * Both pull handlers check isLoading, so a pull during a running request starts no second
     * thread. Pull-up sets the flag here before starting LoadMoreTask, while pullDownRefresh sets
     * it itself.
     */
    private void intListener() {

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    pullDownRefresh();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    isLoading = true;
                    new LoadMoreTask(IndexFragment.this).start();
                }

            }
        });

        rootView.findViewById(R.id.relativeLayout_menu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNavigatioMenu();
            }
        });

        rootView.findViewById(R.id.relativeLayout_friend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showSecondaryMenu();

            }
        });

        rootView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loginOrRegister();
            }
        });

        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The local count, badge and header text are cleared before the stranger list opens.
                strangerMsgCount = 0;
                initHeader(strangerMsgCount);
                showStrangerMsg();
            }
        });
    }

    /**
     * Starts the first load only when online. Besides its use as the deferred-init hook, it is
     * also reached through message 4358 sent by loadFirstData.
     */
    @Override
    protected void initAsyncTask() {
        if (isOnline()) {
            initLoadData();
        }

    }


    /**
     * 显示加载对话框
     *
     * @param tip
     */
    public void showLoadingDialog(String tip) {
        // A new dialog is made on each call. hiddenLoadingDialog can only hide the one stored
        // last.
        loadingDialog = new ZTLoadingDialog(this.getActivity(), tip, true);
        loadingDialog.showDialog();
    }

    /**
     * 隐藏加载对话框
     */
    public void hiddenLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hideDialog();
        }
    }

    /**
     * Clearing chatList first makes LoadMoreTask treat this as a first page: it sends maxId 0 and
     * the current start, and skips the one-second wait.
     */
    public void initLoadData() {
        chatList.clear();
        isLoading = true;
        new LoadMoreTask(this).start();
    }


    /**
     * 加载更多线程
     *
     * @ClassName: LoadMoreTask
     */
    static class LoadMoreTask extends Thread {
        private WeakReference<IndexFragment> weakReference;
        private IndexFragment fragment;

        public LoadMoreTask(IndexFragment fragment) {
            weakReference = new WeakReference<>(fragment);
            this.fragment = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            Integer maxId = 0;
            // With rows already shown this is a next-page request: the stored maxId is sent, start
            // moves on (for example from 1 to 2), and the thread waits one second before calling.
            // With an empty list, maxId stays 0 and start is unchanged.
            if (fragment.chatList.size() > 0) {
                maxId = fragment.maxId;
                fragment.start++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            AtomicBoolean asyncCache = new AtomicBoolean(false);
            fragment.asyncCache = asyncCache;
            fragment.messageManagerService.queryConcernChat(maxId, limit, fragment.start, fragment.asyncCache, fragment.mHandler);
        }
    }

    /**
     * 刷新线程（下拉刷新）
     *
     * @ClassName: LoadPullDownRefreshTask
     */
    static class LoadPullDownRefreshTask extends Thread {
        private WeakReference<IndexFragment> weakReference;
        private IndexFragment fragment;

        public LoadPullDownRefreshTask(IndexFragment fragment) {
            weakReference = new WeakReference<>(fragment);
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
            Integer maxId = 0;
            AtomicBoolean asyncCache = new AtomicBoolean(false);
            fragment.asyncCache = asyncCache;
            fragment.messageManagerService.queryConcernChat(maxId, limit, 1, fragment.asyncCache, fragment.mHandler);

        }
    }

    /**
     * Called by pull-down and after a chat closes (request code 7). Resetting start to 1 keeps a
     * later pull-up counting from the fresh first page.
     */
    public void pullDownRefresh() {
        isFirstLoad = true;
        isLoading = true;
        start = 1;
        new LoadPullDownRefreshTask(this).start();
    }

    /**
     * Deletes the chat at fragment.position, using both its id and its other user's id. The
     * handler's 4364 branch removes the row and shows the success text, and 4365 shows the error
     * text; both hide the loading dialog.
     */
    static class delectChatTask extends Thread {
        private WeakReference<IndexFragment> weakReference;
        private IndexFragment fragment;

        public delectChatTask(IndexFragment fragment) {
            weakReference = new WeakReference<>(fragment);
            this.fragment = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            AtomicBoolean asyncCache = new AtomicBoolean(false);
            fragment.asyncCache = asyncCache;
            fragment.messageManagerService.deleteChat(fragment.chatList.get(fragment.position).getId(), fragment.chatList.get(fragment.position).getOtherId(), fragment.asyncCache,
                    fragment.mHandler);
        }
    }


    /**
     * Stores the row index before starting the thread, because the thread and the 4364 branch both
     * read the field rather than a parameter.
     */
    public void delectChat(Integer position) {
        this.position = position;
        showLoadingDialog("正在删除。。。");
        new delectChatTask(this).start();
    }


    /**
     * 删除操作
     *
     * @param position
     */
    public void optDelect(final Integer position) {
        final PopupListMenuDialogFragment frag = new PopupListMenuDialogFragment();
        frag.addButton(2,
                getString(R.string.delete), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        frag.dismiss();
                        delectChat(position);
                    }
                });
        frag.addButton(1,
                getString(R.string.cancle), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        frag.dismiss();
                    }
                });

        frag.show(getActivity(), "删除对话", true);
    }


    /**
     * 成功加载接口数据后执行
     *
     * @param list
     */
    public void fetchSuccess(List<ChatDto> list) {
        if (isFirstLoad) {
            isFirstLoad = false;
            chatList.clear();
        }
        if (this.chatList.size() > 0) {
            chatList.addAll(list);
        } else {
            chatList = list;
            clearMessageCount();
        }
        // Runs after the merge, so a new pull can start only once the adapter can see the new
        // rows.
        isLoading = false;
        mListView.onRefreshComplete();
        mListViewAdapter.notifyDataSetChanged();
        hiddenLoading();
    }


    /**
     * The host activity must be a NavigationActivity, or this cast throws. The argument 8 is
     * passed through as it stands.
     */
    private void clearMessageCount() {
        ((NavigationActivity) activity).getmMenuFrag().clearMessageCount(8);
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hiddenLoading() {
        loading.setVisibility(View.GONE);
    }


    /**
     * 展现用户的主页
     *
     * @param userId
     */
    private void showOtherHome(Integer userId) {
        // Opens the other user's home with their id in the "userId" extra and a
        // slide-in-from-right animation.
        Intent intent = new Intent();
        intent.setClass(getActivity(), OtherHomeIndexActivity.class);
        Bundle data = new Bundle();
        data.putInt("userId", userId);
        intent.putExtras(data);
        this.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }


    /**
     * 显示权限异常
     *
     * @param tip
     */
    public void showPermissionDialog(String tip) {
        // Shown for a 4103 reply. Confirming logs out and returns to login; cancel only closes the
        // dialog and leaves the user on this screen.
        final ZTDialogFragment dialogFragment = new ZTDialogFragment();
        dialogFragment.show(activity, tip, "登录错误", "确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogFragment.dismiss();
                        loginOut();
                    }
                }, "取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogFragment.dismiss();
                    }
                }, true
        );
    }


    /**
     * 显示错误信息悬浮框
     *
     * @param tip
     */

    public void showTipDialog(String tip) {
        // Shows a short centered message sized to its text. It is used for delete results and for
        // the reply confirmation.
        AppMsg.Style style = new AppMsg.Style(1000,
                R.drawable.sdl_dialog_bg);
        AppMsg appMsg = AppMsg.makeText(getActivity(), tip, style);
        appMsg.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        appMsg.show();
    }


    protected void loginOut() {
        // The user id and push client id are read while LogoutTask is built, before
        // clearLoginStatus runs. The server logout runs on its own thread, and the local logout
        // does not wait for it.
        LogoutTask task = new LogoutTask(getActivity(), UserInfoKeeper.readUserId(getActivity()), GexinPushClientIdKeeper.readPushClientId(getActivity()));
        task.start();
        userService.clearPushToken();
        UserInfoKeeper.clearLoginStatus(activity);
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        startActivity(intent);
        // After LoginActivity is started, the other activities on the screen stack are popped, so
        // Back does not return to a logged-in page.
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
        activity.overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }


    /**
     * Holds the context and the values read at logout time, then calls the logout service off the
     * main thread.
     */
    static class LogoutTask extends Thread {

        private Integer userId;
        private String pushToken;
        private Context context;

        public LogoutTask(Context context, Integer userId, String pushToken) {
            super();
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

    /**
     * Reads the fragment's chatList on every call, so a list that fetchSuccess swapped in shows
     * after notifyDataSetChanged. getItemId gives 0 for every row, so rows cannot be told apart by
     * id.
     */
    static class MessageListViewAdapter extends BaseAdapter {
        private WeakReference<IndexFragment> weakReference;
        private IndexFragment activity;
        private AbsListView.LayoutParams mParams;

        static class ViewHolder {
            public ImageView avatar;
            public TextView title;
            public TextView commentContent;
            public TextView subTitle;
            public BadgeView messageCount;
        }

        public MessageListViewAdapter(IndexFragment fragment) {
            weakReference = new WeakReference<>(fragment);
            this.activity = weakReference.get();
        }

        @Override
        public int getCount() {
            return activity.chatList.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.chatList.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }


        /**
         * Recycled views keep their ViewHolder and BadgeView, so each bind sets every field and
         * replaces every listener. This way a reused view shows, and acts on, only the current
         * chatDto and position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ChatDto chatDto = activity.chatList.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(activity.getActivity(), R.layout.zhitu_private_msg_index_item, null);
                viewHolder = new ViewHolder();
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.image_avatar);
                viewHolder.title = (TextView) convertView.findViewById(R.id.textview_title);
                viewHolder.commentContent = (TextView) convertView.findViewById(R.id.textview_content);
                viewHolder.subTitle = (TextView) convertView.findViewById(R.id.textview_subtitle);
                View count = convertView.findViewById(R.id.framelayout_avatar);
                viewHolder.messageCount = new BadgeView(activity.getActivity(), count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            activity.imageLoader.displayImage(chatDto.getOtherInfo().getUserAvatarL(), viewHolder.avatar, activity.avatarOptions);

            viewHolder.commentContent.setVisibility(View.VISIBLE);
            viewHolder.title.setText(chatDto.getOtherInfo().getUserName());
            // Only the first colon is removed, wherever it appears. Example: ":hi" becomes "hi".
            // Emoticons are then drawn at the title text size plus 10 pixels, so a 30 px title
            // gives 40 px faces.
            SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(activity.getActivity(),
                    chatDto.getContent().replaceFirst(":", ""), (int) (viewHolder.title.getTextSize() + 10));
            viewHolder.commentContent.setText(spannableString);
            viewHolder.subTitle.setText(DateUtil.getShortDate(chatDto.getMsgDate()));
            viewHolder.messageCount.setBackgroundResource(R.drawable.zhitu_common_bg_badge_red);
            viewHolder.messageCount.setGravity(Gravity.CENTER);
            viewHolder.messageCount.setTextSize((float) 5);
            viewHolder.messageCount.setBadgePosition(2);
            viewHolder.messageCount.setBadgeMargin(0, 0);
            // The unread count is an Integer compared with equals. Any nonzero value shows the
            // marker badge; 0 hides it.
            if (!chatDto.getUnreadCount().equals(0)) {
                viewHolder.messageCount.setText("");
                viewHolder.messageCount.show();
            } else {
                viewHolder.messageCount.hide();
            }
            final BadgeView badgeView = viewHolder.messageCount;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The unread count is reset on the data object itself, so a later rebind of
                    // this row keeps the badge hidden.
                    chatDto.setUnreadCount(0);
                    badgeView.hide();
                    activity.showPrivateMsg(position);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.optDelect(position);
                    // Returning true consumes the long press, so the row's click listener does not
                    // also open the chat.
                    return true;
                }
            });

            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showOtherHome(chatDto.getOtherId());
                }
            });
            return convertView;
        }


    }

    public void showPrivateMsg(int index) {
        Intent intent = new Intent();
        intent.setClass(activity, PrivateMessageActivity.class);
        intent.putExtra("otherInfo", chatList.get(index).getOtherInfo());
        // Request code 7 makes onActivityResult refresh the list when the chat closes.
        startActivityForResult(intent, 7);
        activity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);

    }

    public void showStrangerMsg() {
        Intent intent = new Intent();
        intent.setClass(activity, StrangerMsgActivity.class);
        // Passes the latest maxId, the same value LoadMoreTask sends with its next-page requests.
        intent.putExtra("maxId", maxId);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);

    }

    /**
     * 显示世界片段的基本信息（跳转）
     *
     * @param worldId void
     */
    public void showWorldInfo(Integer worldId) {
        // While isLeaving is set, a second tap cannot start the activity again.
        if (!isLeaving) {
            isLeaving = true;
            Intent intent = new Intent(activity, SquareZTInfoIndexActivity.class);
            intent.putExtra("worldId", worldId);
            intent.putExtra("zhituinfo_request_page", "zhituinfo_request_message_comment");
            this.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
    }

    /**
     * Handles service replies by their what code. Every load result or load error also clears the
     * loading state and ends the pull indicator.
     */
    private BaseHandler mHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4353:
                    totalCount = msg.getData().getInt("totalCount");
                    @SuppressWarnings("unchecked")
                    List<ChatDto> result = (List<ChatDto>) msg.obj;
                    // fetchSuccess runs before maxId and the stranger count are read. A count or
                    // id of 0 leaves the old value in place, and getInt also gives 0 when the key
                    // is absent.
                    fetchSuccess(result);
                    Integer strangerCount=msg.getData().getInt("strangerMsgCount");
                    Integer id=msg.getData().getInt("maxId");
                    if(!id.equals(0)){
                        maxId=id;
                    }
                    if(!strangerCount.equals(0)){
                        strangerMsgCount=strangerCount;
                        initHeader(strangerMsgCount);
                    }
                    break;
                case 4364:
                    hiddenLoadingDialog();
                    // Removes the row at the stored position, the same index the delete thread
                    // used.
                    chatList.remove(chatList.get(position));
                    mListViewAdapter.notifyDataSetChanged();
                    String successMsg = msg.getData().getString("successMsg");
                    showTipDialog(successMsg);

                    break;
                // A failed load. On a first load only the flag is cleared. After a failed next
                // page, start goes back, for example from 3 to 2, so the next pull-up asks for
                // page 3 again. After a refresh start is already 1 and is left as it is.
                case 4102:
                    isLoading = false;
                    if (isFirstLoad) {
                        isFirstLoad = false;
                    } else if (chatList.size() > 0 && start > 1) {
                        start--;
                    }
                    mListView.onRefreshComplete();
                    hiddenLoading();
                    break;
                case 4365:
                    hiddenLoadingDialog();
                    String errorMsg = msg.getData().getString("errorMsg");
                    showTipDialog(errorMsg);

                    break;
                // A permission error. The loading state is cleared first, then the dialog offers a
                // logout.
                case 4103:
                    String error = msg.getData().getString("errorMsg");
                    isFirstLoad = false;
                    isLoading = false;
                    mListView.onRefreshComplete();
                    hiddenLoading();
                    showPermissionDialog(error);
                    break;
                case 4358:
                    initAsyncTask();
                    break;
                default:
                    break;
            }
        }
    };

    public void loadFirstData() {
        // Posts 4358 instead of calling initAsyncTask directly, so the first load starts from the
        // handler's queue.
        mHandler.sendEmptyMessage(4358);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 6 shows a success tip only for RESULT_OK; other results are ignored.
            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    showTipDialog("回复成功!");
                }
                break;
            // The chat has closed: the list is reloaded, so that the rows carry the newest ids.
            case 7:
                if (!isLoading) {
                    pullDownRefresh();
                }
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
    public void onDestroy() {
        super.onDestroy();
    }

}

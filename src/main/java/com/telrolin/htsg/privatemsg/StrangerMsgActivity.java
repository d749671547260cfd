/*
 * Shows a paged list of chats with strangers in a pull-to-refresh list, fetching pages on
 * background threads through MessageManagerService with mHandler passed for the replies. Pulling
 * down reloads from cursor 0, pulling up asks for rows below the last loaded chat id, and
 * isLoading keeps two loads from overlapping. The adapter reads chatList through the activity on
 * every call, so each change to that list is followed by notifyDataSetChanged. Long-pressing a row
 * offers deletion, which stores the row index in position for delectChatTask and the 4364 handler
 * to share, and a 4103 message leads to a dialog that can log the user out.
 */
package com.telrolin.htsg.privatemsg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.keeper.GexinPushClientIdKeeper;
import com.telrolin.htsg.common.keeper.ScreenManager;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.ChatDto;
import com.telrolin.htsg.common.util.DateUtil;
import com.telrolin.htsg.message.service.MessageManagerService;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class StrangerMsgActivity extends BaseActivity {

    /**
     * Backs the adapter; fetchSuccess may replace this reference with the received list instead of
     * copying into it, so the adapter and the tasks read it through the activity field each time.
     */
    private List<ChatDto> chatList = new ArrayList<ChatDto>();

    private UserInfoService userService;
    private MessageManagerService messageManagerService;
    private PullToRefreshListView mListView;
    private ListView actualListView;
    private MessageListViewAdapter mListViewAdapter;

    private DisplayImageOptions avatarOptions;
    private DisplayMetrics mDisplayMetrics;

    /**
     * Guards against overlapping loads. It is set before a load task starts and cleared only by
     * fetchSuccess or the 4102 or 4103 message.
     */
    private boolean isLoading = false;

    /**
     * Page size passed to both queryStrangerChat calls.
     */
    private static final Integer limit = 10;
    // 当前总数
    private Integer totalCount = 0;
    /**
     * Starting cursor from the launching intent's maxId extra; LoadMoreTask uses it only while
     * chatList is empty, otherwise the cursor comes from the last loaded chat.
     */
    private Integer maxId = 0;
    /**
     * Each task creates a fresh AtomicBoolean(false) here just before its service call and hands
     * it to the service.
     */
    private AtomicBoolean asyncCache;
    private ZTLoadingDialog loadingDialog;
    /**
     * Index of the row being deleted, set by delectChat and read later by delectChatTask and the
     * 4364 case, so it must not change between the request and its reply.
     */
    private Integer position = 0;
    private View loading;
    /**
     * When true, the next fetchSuccess clears chatList before taking the page, which is how a
     * pull-down refresh replaces rows instead of appending them.
     */
    private boolean isFirstLoad = true;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Dispatches the service replies by message code; each load reply must clear isLoading and
     * finish the refresh animation, or later pulls are ignored.
     */
    private BaseHandler mHandler = new BaseHandler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The loading state is reset as in 4102, then the errorMsg extra is shown in a
                // dialog whose confirm button logs out.
                case 4103: {
                    isLoading = false;
                    isFirstLoad = false;
                    mListView.onRefreshComplete();
                    hiddenLoading();
                    showPermissionDialog(msg.getData().getString("errorMsg"));
                }
                break;
                // totalCount is stored and msg.obj, a list of ChatDto, goes to fetchSuccess, which
                // clears isLoading.
                case 4353: {
                    totalCount = msg.getData().getInt("totalCount");
                    fetchSuccess((List<ChatDto>) msg.obj);
                }
                break;
                // The row at position is removed, e.g. rows [A,B,C] with position 1 become [A,C],
                // then the successMsg extra is shown briefly.
                case 4364: {
                    hiddenLoadingDialog();
                    chatList.remove(chatList.get(position));
                    mListViewAdapter.notifyDataSetChanged();
                    showTipDialog(msg.getData().getString("successMsg"));
                }
                break;
                // The list is left as it is; only the errorMsg extra is shown.
                case 4365: {
                    hiddenLoadingDialog();
                    showTipDialog(msg.getData().getString("errorMsg"));
                }
                break;
                // Resets the loading state without touching the list so another pull can start.
                case 4102: {
                    isLoading = false;
                    isFirstLoad = false;
                    mListView.onRefreshComplete();
                    hiddenLoading();
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhitu_private_msg_stranger_index);
        // Registering with ScreenManager lets back() and loginOut() pop this activity; views are
        // built in init before intListener attaches to them.
        ScreenManager.getScreenManager().pushActivity(this);
        init();
        intListener();
    }

    /**
     * Reads the maxId extra, which needs getExtras() to be non-null, sets up avatar options and
     * the list, and starts the first load; isFirstLoad is cleared first so the first page is
     * simply added to the empty list.
     */
    public void init() {

        messageManagerService = MessageManagerService.getInstance(this);
        userService = UserInfoService.getInstance(this);
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        // Bundle.getInt returns 0 when the key is absent, so a missing extra starts from cursor 0.
        maxId = getIntent().getExtras().getInt("maxId");

        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty) // 设置图片下载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(10))  // 设置成圆角图片
                .build(); // 创建配置过得DisplayImageOption对象

        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        actualListView = mListView.getRefreshableView();
        // BOTH enables pull-down for refresh and pull-up for the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListViewAdapter = new MessageListViewAdapter(this);
        mListView.setAdapter(mListViewAdapter);

        loading = findViewById(R.id.progressBar_loading);

        if (isFirstLoad) {
            isFirstLoad = false;
            showLoading();
            initLoadData();
        }

    }

    // 监听listview滚动状态
    private void applyScrollListener() {
        // Pauses image loading while the list is dragged or flung; it is set again on every
        // onResume.
        mListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
                true, true));
    }

    private void intListener() {

        // Both directions start no task while isLoading is set; the pull-down path sets the flag
        // inside pullDownRefresh.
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
                if (!isLoading)
                {
                    isLoading = true;
                    new LoadMoreTask(StrangerMsgActivity.this).start();
                }
            }
        });

        findViewById(R.id.relativeLayout_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        back();
                    }
                });

    }

    public void back() {
        // -1 is the value of Activity.RESULT_OK.
        setResult(-1);
        ScreenManager.getScreenManager().popActivity(this);
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    /**
     * With chatList emptied, LoadMoreTask queries from the intent's maxId instead of from the last
     * row.
     */
    public void initLoadData()
    {
        chatList.clear();
        isLoading = true;
        new LoadMoreTask(this).start();
    }

    public void pullDownRefresh()
    {
        // isFirstLoad makes the reply's fetchSuccess drop the old rows before taking the new page.
        isFirstLoad = true;
        isLoading = true;
        new LoadPullDownRefreshTask(this).start();
    }

    public void showLoadingDialog(String hint) {
        this.loadingDialog = new ZTLoadingDialog(this, hint, true);
        loadingDialog.showDialog();
    }

    public void hiddenLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hideDialog();
        }
    }

    public void delectChat(Integer position) {
        // Stored on the activity because delectChatTask reads the index from there, not from its
        // own field.
        this.position = position;
        showLoadingDialog("正在删除。。。");
        new delectChatTask(this).start();
    }

    /**
     * The delete button dismisses the menu and then starts the delete for the row index captured
     * when the menu was opened.
     */
    public void optDelect(final Integer position)
    {
        final PopupListMenuDialogFragment frag = new PopupListMenuDialogFragment();
        frag.addButton(2,
                getString(R.string.delete),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        frag.dismiss();
                        delectChat(position);
                    }
                }
        );
        frag.addButton(1,
                getString(R.string.cancle),
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        frag.dismiss();
                    }
                }
        );
        frag.show(this, "删除对话", true);
    }

    /**
     * After a refresh the old rows are cleared first; if rows remain the page is appended,
     * otherwise the received list itself becomes chatList. E.g. 10 rows plus a page of 10 gives
     * 20, while a refresh with a page of 10 leaves just that page.
     */
    public void fetchSuccess(List<ChatDto> chatList) {
        if (isFirstLoad) {
            isFirstLoad = false;
            this.chatList.clear();
        }
        if (this.chatList.size() > 0)
            this.chatList.addAll(chatList);
        else
            this.chatList = chatList;
        isLoading = false;
        mListView.onRefreshComplete();
        mListViewAdapter.notifyDataSetChanged();
        hiddenLoading();
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hiddenLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Opens the other user's home page with the id as the userId extra.
     */
    private void showOtherHome(Integer userId) {
        Intent intent = new Intent();
        intent.setClass(this, OtherHomeIndexActivity.class);
        Bundle data = new Bundle();
        data.putInt("userId", userId);
        intent.putExtras(data);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    @Override
    public void showPermissionDialog(String errorMsg)
    {
        final ZTDialogFragment dialogFragment = new ZTDialogFragment();
        dialogFragment.show(
                this,
                errorMsg,
                "登录错误",
                "确定",
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialogFragment.dismiss();
                        loginOut();
                    }
                },
                "取消",
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialogFragment.dismiss();
                    }
                },
                true
        );
    }

    /**
     * Shows tip as a centred, wrap-content AppMsg.
     */
    public void showTipDialog(String tip)
    {
        AppMsg.Style style = new AppMsg.Style(1000,
                R.drawable.sdl_dialog_bg);

        AppMsg appMsg = AppMsg.makeText(this, tip, style);
        appMsg.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        appMsg.show();
    }

    @Override
    protected void loginOut()
    {
        // The user id and push client id are read as arguments before clearLoginStatus runs, so
        // the logout request still gets them; afterwards the login screen is started and the other
        // activities are popped.
        new LogoutTask(this, UserInfoKeeper.readUserId(this),GexinPushClientIdKeeper.readPushClientId(this)).start();
        userService.clearPushToken();
        UserInfoKeeper.clearLoginStatus(this);
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Passes the row's otherInfo to the conversation screen; the index must still match chatList
     * when the click arrives.
     */
    public void showPrivateMsg(int position) {
        Intent intent = new Intent();
        intent.setClass(this, PrivateMessageActivity.class);
        intent.putExtra("otherInfo", chatList.get(position).getOtherInfo());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    public void showWorldInfo(Integer worldId) {
        // isLeaving comes from the base class and blocks a second start of the same screen.
        if (!isLeaving) {
            isLeaving = true;
            Intent intent = new Intent(this, SquareZTInfoIndexActivity.class);
            intent.putExtra("worldId", worldId);
            intent.putExtra("zhituinfo_request_page", "zhituinfo_request_message_comment");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 6 with result -1 (RESULT_OK) shows a success tip.
            case 6: {
                // 回复
                if (resultCode == -1) {
                    showTipDialog("回复成功!");
                }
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
        applyScrollListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Draws one row per entry in the activity's chatList, reading the list through the activity on
     * every call so a replaced list is picked up.
     */
    static class MessageListViewAdapter extends BaseAdapter {
        private AbsListView.LayoutParams mParams;

        // 持有外部类的弱引用
        private WeakReference<StrangerMsgActivity> weakReference;
        private StrangerMsgActivity activity;

        public MessageListViewAdapter(StrangerMsgActivity activity) {
            weakReference = new WeakReference<StrangerMsgActivity>(activity);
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

        @Override
        public View getView(final int position,
                            View convertView,
                            final ViewGroup parent) {
            final ViewHolder viewHolder;
            final ChatDto chatDto = activity.chatList.get(position);

            // Rows are recycled: a view and its ViewHolder are built only when no convertView is
            // offered, and the holder travels as the view's tag.
            if (convertView == null) {
                convertView = View.inflate(activity,R.layout.zhitu_private_msg_index_item, null);
                viewHolder = new ViewHolder();

                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.image_avatar);
                viewHolder.title = (TextView) convertView.findViewById(R.id.textview_title);
                viewHolder.commentContent = (TextView) convertView.findViewById(R.id.textview_content);
                viewHolder.subTitle = (TextView) convertView.findViewById(R.id.textview_subtitle);

                View avatar = convertView.findViewById(R.id.framelayout_avatar);
                // The badge is attached to the avatar frame once per inflated row and reused on
                // later binds.
                viewHolder.messageCount = new BadgeView(activity, avatar);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            activity.imageLoader.displayImage(chatDto.getOtherInfo().getUserAvatarL(), viewHolder.avatar,
                    activity.avatarOptions);


            viewHolder.commentContent.setVisibility(View.VISIBLE);
            viewHolder.title.setText(chatDto.getOtherInfo().getUserName());
            // The first ':' in the content is removed, then emoticon codes become images sized at
            // the title's text size plus 10 pixels, e.g. a 30px title gives 40px images.
            SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(activity, chatDto.getContent().replaceFirst(":", ""), (int) (viewHolder.title.getTextSize() + 10));
            viewHolder.commentContent.setText(spannableString);
            viewHolder.subTitle.setText(DateUtil.getShortDate(chatDto.getMsgDate()));
            final BadgeView badgeView = viewHolder.messageCount;
            badgeView.setBackgroundResource(R.drawable.zhitu_common_bg_badge_red);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setTextSize(5);
            badgeView.setBadgePosition(2);
            badgeView.setBadgeMargin(0, 0);
            // getUnreadCount must not be null; any nonzero count shows the badge with no text.
            if (!chatDto.getUnreadCount().equals(0)) {
                badgeView.setText("");
                badgeView.show();
            }
            else
                badgeView.hide();

            // Listeners are set on every bind because a recycled view may now show another
            // position; a click clears the unread count locally and hides the badge before opening
            // the chat.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatDto.setUnreadCount(0);
                    badgeView.hide();
                    activity.showPrivateMsg(position);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.optDelect(position);
                    // Returning true consumes the long press so no click follows it.
                    return true;
                }
            });

            viewHolder.avatar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    activity.showOtherHome(chatDto.getOtherId());
                }
            });

            return convertView;
        }

        static class ViewHolder {
            public ImageView avatar;
            public TextView title;
            public TextView commentContent;
            public TextView subTitle;
            public BadgeView messageCount;
        }
    }

    /**
     * Reads position and chatList from the activity when it runs, passing that chat's id and other
     * id to deleteChat with mHandler for the reply.
     */
    static class delectChatTask extends Thread {
        // 持有外部类的弱引用
        private WeakReference<StrangerMsgActivity> weakReference;
        private StrangerMsgActivity activity;

        public delectChatTask(StrangerMsgActivity activity) {
            weakReference = new WeakReference<StrangerMsgActivity>(activity);
            this.activity = weakReference.get();
        }

        public void run() {
            super.run();
            activity.asyncCache = new AtomicBoolean(false);
            activity.messageManagerService.deleteChat(activity.chatList.get(activity.position).getId(),activity.chatList.get(activity.position).getOtherId(), activity.asyncCache, activity.mHandler);
        }
    }

    static class LoadPullDownRefreshTask extends Thread {
        // 持有外部类的弱引用
        private WeakReference<StrangerMsgActivity> weakReference;
        private StrangerMsgActivity activity;

        public LoadPullDownRefreshTask(StrangerMsgActivity activity) {
            weakReference = new WeakReference<StrangerMsgActivity>(activity);
            this.activity = weakReference.get();
        }

        /**
         * Waits one second, then queries from cursor 0 with page size limit; a page arriving as
         * 4353 replaces the list because pullDownRefresh set isFirstLoad.
         */
        public void run() {
            super.run();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Integer maxId = 0;
            activity.asyncCache = new AtomicBoolean(false);
            activity.messageManagerService.queryStrangerChat(maxId,StrangerMsgActivity.limit, activity.asyncCache, activity.mHandler);
        }
    }

    static class LoadMoreTask extends Thread {
        // 持有外部类的弱引用
        private WeakReference<StrangerMsgActivity> weakReference;
        private StrangerMsgActivity activity;

        public LoadMoreTask(StrangerMsgActivity activity) {
            weakReference = new WeakReference<StrangerMsgActivity>(activity);
            this.activity = weakReference.get();
        }

        /**
         * Picks the cursor: with an empty list it uses the activity's maxId with no wait,
         * otherwise one below the last row's id, e.g. a last id of 58 gives 57, after a one-second
         * wait.
         */
        public void run() {
            super.run();
            int pCount = activity.chatList.size();
            Integer maxId = activity.maxId;
            if (pCount > 0) {
                maxId = activity.chatList.get(pCount - 1).getId() - 1;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            activity.asyncCache = new AtomicBoolean(false);
            activity.messageManagerService.queryStrangerChat(maxId,StrangerMsgActivity.limit, activity.asyncCache, activity.mHandler);
        }
    }

    /**
     * Keeps its own copies of the user id and push token so the logout call can run after the
     * login status has been cleared.
     */
    static class LogoutTask extends Thread
    {
        private Integer userId;
        private String pushToken;
        private Context context;

        public LogoutTask(Context context,Integer userId,String pushToken) {
            this.userId = userId;
            this.pushToken = pushToken;
            this.context = context;
        }

        @Override
        public void run() {
            super.run();
            UserInfoService userInfoService = UserInfoService.getInstance(context);
            userInfoService.logout(userId,pushToken);
        }
    }
}

/*
 * Shows one world's detail page: a header with author, description, labels, location, title image
 * and counters, above a pull-up paged comment list with a comment input bar. Each user action
 * starts one of the static Thread subclasses, which calls CommonZTWorldInteractService with
 * mHandler; the service's Messages reach ZoomTourInfoHandler, which calls back into the activity's
 * fetchSuccess, updateView, optSuccess or revertPendingOpt. Like and keep change worldInteractDto
 * before the request and record pendingOptType, so the handler's error branch can undo the change.
 * The header can only be filled after fetchSuccess(ZTWorldOnlineDto) has stored the world, and the
 * listeners assume init has already found the views.
 */
package com.telrolin.htsg.onlinesquare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.comment.CommentIndexActivity;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.keeper.ScreenManager;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.Comment;
import com.telrolin.htsg.common.pojo.ShareInfo;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;
import com.telrolin.htsg.common.service.CommonZTWorldInteractService;
import com.telrolin.htsg.common.util.DateUtil;
import com.telrolin.htsg.common.util.DimensUtil;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.localcenter.WorldLoctionActivity;
import com.telrolin.htsg.onlinezoomtour.OnlineZoomTourActivity;
import com.telrolin.htsg.otherhome.OtherHomeIndexActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.share.IndexActivity;
import com.telrolin.htsg.share.ShareHelper;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.common.widget.face.FaceConversionUtil;
import com.telrolin.ui.common.widget.face.FaceRelativeLayout;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The header view, commentList, worldInteractDto and the pending-operation fields are shared by
 * the activity, its worker threads, its handler and its adapter.
 */
public class SquareZTInfoIndexActivity extends BaseActivity {
    private final String TAG = "SquareZTInfoIndexActivity";
    private DisplayMetrics mMetrics = new DisplayMetrics();
    private ZoomTourInfoHandler mHandler;
    private DisplayImageOptions options,avatarOptions;
    private PullToRefreshListView mListView;
    /**
     * Each task replaces this with a new AtomicBoolean and hands that same object to the service,
     * so the field only refers to the flag of the task started most recently.
     */
    private AtomicBoolean animationCache = new AtomicBoolean();
    /**
     * Comments in display order, and the backing list read directly by CommentListViewAdapter.
     * LoadCommentTask uses the id of the last element as its paging cursor, so fetched pages are
     * appended at the end, while a comment the user just posted is inserted at index 0.
     */
    private List<Comment> commentList = new ArrayList<Comment>();

    /**
     * Filled from the "totalCount" entry of a comment-page message.
     */
    private Integer totalCount = 0;

    /**
     * Offline-only check of whether this device has already liked the world. It writes the result
     * straight into hasLiked4Phone and sends no message, so the flag only takes effect on the next
     * like tap or world fetch.
     */
    static class HasLiked4PhoneTask extends Thread{
        private WeakReference<SquareZTInfoIndexActivity> weakReference;
        private SquareZTInfoIndexActivity fragment;
        public HasLiked4PhoneTask(SquareZTInfoIndexActivity fragment){
            weakReference=new WeakReference<SquareZTInfoIndexActivity>(fragment);
            this.fragment=weakReference.get();
        }
        @Override
        public void run() {
            super.run();
            // A blocking service call, which is why it runs on this thread rather than on the UI
            // thread.
            fragment.hasLiked4Phone=fragment.commonZTWorldInteractService.hasLiked4Phone(fragment.worldId);
        }
    }

    static class optReCommentTask extends Thread {
        private WeakReference<SquareZTInfoIndexActivity> weakReference;
        private SquareZTInfoIndexActivity fragment;
        private String content;
        public optReCommentTask(SquareZTInfoIndexActivity fragment, String content) {
            weakReference = new WeakReference<SquareZTInfoIndexActivity>(fragment);
            this.fragment = weakReference.get();
            this.content = content;
        }
        @Override
        public void run() {
            super.run();

            // A new flag for each request, published through animationCache before the service
            // call starts.
            AtomicBoolean asyncCache = new AtomicBoolean();
            fragment.animationCache = asyncCache;
            fragment.commonZTWorldInteractService.replyComment(fragment.worldId,
                    content,
                    fragment.reId,
                    asyncCache,
                    fragment.mHandler);
        }
    }

    /**
     * Posts a new top-level comment. The result comes back through mHandler, where a non-null
     * Comment object goes to optSuccess.
     */
    static class optAddCommentTask extends Thread {
        private WeakReference<SquareZTInfoIndexActivity> weakReference;
        private SquareZTInfoIndexActivity fragment;
        private String content;

        public optAddCommentTask(SquareZTInfoIndexActivity fragment, String content) {
            weakReference = new WeakReference<SquareZTInfoIndexActivity>(fragment);
            this.fragment = weakReference.get();
            this.content = content;
        }

        @Override
        public void run() {
            super.run();
            AtomicBoolean asyncCache = new AtomicBoolean();
            fragment.animationCache = asyncCache;
            fragment.commonZTWorldInteractService.addComment(fragment.worldId,
                    content,
                    asyncCache,
                    fragment.mHandler
            );
        }
    }

    /**
     * Offline like path, chosen by optLike when the user is not logged in. It has no cancel
     * branch; the like click handler shows a tip instead of calling this when hasLiked4Phone is
     * already true.
     */
    static class optLike4PhoneTask extends Thread {
        private WeakReference<SquareZTInfoIndexActivity> weakReference;
        private SquareZTInfoIndexActivity activity;

        public optLike4PhoneTask(SquareZTInfoIndexActivity activity) {
            weakReference = new WeakReference<SquareZTInfoIndexActivity>(activity);
            this.activity = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            AtomicBoolean asyncCache = new AtomicBoolean();
            activity.animationCache = asyncCache;
            // 3 is the same operation code that pendingOptType and updateView use for likes.
            activity.commonZTWorldInteractService
                    .likeDirect4Phone(activity.worldInteractDto.getId(), activity.animationCache,
                            activity.mHandler, 3);
        }
    }

    /**
     * Online like path. The click handler has already flipped getLiked, so the value read here is
     * the state the user wants.
     */
    static class optLikeTask extends Thread {
        private WeakReference<SquareZTInfoIndexActivity> weakReference;
        private SquareZTInfoIndexActivity activity;

        public optLikeTask(SquareZTInfoIndexActivity activity) {
            weakReference = new WeakReference<SquareZTInfoIndexActivity>(activity);
            this.activity = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            AtomicBoolean asyncCache = new AtomicBoolean();
            activity.animationCache = asyncCache;
            // Example: liked 0 with count 5; the tap makes it liked 1 with count 6, so this branch
            // sends likeZTWorld. A second tap makes it liked 0 with count 5 again and sends
            // cancelLikeZTWorld.
            if (activity.worldInteractDto.getLiked() == 1) {
                activity.commonZTWorldInteractService
                        .likeZTWorld(activity.worldInteractDto.getId(), activity.animationCache,
                                activity.mHandler, 3);
            } else {
                activity.commonZTWorldInteractService
                        .cancelLikeZTWorld(activity.worldInteractDto.getId(),
                                activity.animationCache, activity.mHandler,
                                3);
            }
        }
    }

    /**
     * Keep (collection) request. It follows the same pattern as optLikeTask: the keepOpt click has
     * already flipped getKeep, and 4 matches the keep case in updateView and revertPendingOpt.
     */
    static class optCollectionTask extends Thread {
        private WeakReference<SquareZTInfoIndexActivity> weakReference;
        private SquareZTInfoIndexActivity activity;

        public optCollectionTask(SquareZTInfoIndexActivity activity) {
            weakReference = new WeakReference<SquareZTInfoIndexActivity>(activity);
            this.activity = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            AtomicBoolean asyncCache = new AtomicBoolean();
            activity.animationCache = asyncCache;
            if (activity.worldInteractDto.getKeep() == 1) {
                activity.commonZTWorldInteractService
                        .collectionZTWorld(activity.worldInteractDto.getId(),
                                activity.animationCache, activity.mHandler,
                                4);
            } else {
                activity.commonZTWorldInteractService
                        .cancelCollectionZTWorld(activity.worldInteractDto.getId(),
                                activity.animationCache, activity.mHandler,
                                4);
            }
        }
    }

    /**
     * Sends a report for the current world, tagged with operation code 7. updateView has no case
     * for 7, so the result only produces a tip.
     */
    static class optReportTask extends Thread {
        private WeakReference<SquareZTInfoIndexActivity> weakReference;
        private SquareZTInfoIndexActivity activity;

        public optReportTask(SquareZTInfoIndexActivity activity) {
            weakReference = new WeakReference<SquareZTInfoIndexActivity>(activity);
            this.activity = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            AtomicBoolean asyncCache = new AtomicBoolean();
            activity.animationCache = asyncCache;
            activity.commonZTWorldInteractService
                    .reportZTWorld(activity.worldInteractDto.getId(), activity.animationCache,
                            activity.mHandler, 7);
        }
    }

    /**
     * Fetches one page of at most limit (10) comments. The result reaches the handler, which
     * appends the page through fetchSuccess(List).
     */
    static class LoadCommentTask extends Thread {

        private WeakReference<SquareZTInfoIndexActivity> weakReference;
        private SquareZTInfoIndexActivity fragment;

        public LoadCommentTask(SquareZTInfoIndexActivity fragment) {
            weakReference = new WeakReference<SquareZTInfoIndexActivity>(fragment);
            this.fragment = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            // Example: if the list ends with a comment whose id is 57, maxId becomes 56. With an
            // empty list maxId stays 0, which requests the first page.
            int size = fragment.commentList.size();
            Integer maxId = 0;
            if (size > 0) {
                maxId = fragment.commentList.get(size - 1).getId() - 1;
                try {
                    // The one-second pause applies only to follow-up pages; the first page is
                    // requested at once.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            AtomicBoolean asyncCache = new AtomicBoolean();
            fragment.animationCache = asyncCache;
            fragment.commonZTWorldInteractService.queryComments(fragment.worldId,
                    0, maxId, limit,
                    fragment.animationCache, fragment.mHandler
            );

        }
    }

    /**
     * Turns service Messages into UI updates. It reaches activity fields directly, and every
     * branch uses keys from the message's Bundle or its obj.
     */
    public static class ZoomTourInfoHandler extends BaseHandler {
        private WeakReference<SquareZTInfoIndexActivity> weakReference;
        private SquareZTInfoIndexActivity activity;

        public ZoomTourInfoHandler(Context context) {
            super(context);
            weakReference = new WeakReference<SquareZTInfoIndexActivity>(
                    (SquareZTInfoIndexActivity) context);
            activity = weakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Clears every in-flight state at once: the progress dialog, the pull-up
                // indicator, the isLoading guard and any optimistic like or keep change. It then
                // shows the bundle's errorMsg.
                case 4102:
                    activity.hiddenOptingDialog();
                    activity.mListView.onRefreshComplete();
                    activity.isLoading = false;
                    activity.revertPendingOpt();
                    if (msg.getData() != null) {
                        activity.showTipDialog(msg.getData().getString("errorMsg"));
                    }
                    break;
                // Shows a permission dialog. Its cancel path, cancelPermissionDialog, leaves the
                // screen through back.
                case 4103:
                    activity.hiddenOptingDialog();
                    activity.showPermissionDialog(msg.getData().getString("errorMsg"));
                    break;
                // A page of comments. The total count arrives in the bundle and the list in obj.
                case 4353:
                    activity.totalCount = msg.getData().getInt("totalCount");
                    activity.fetchSuccess((List<Comment>) msg.obj);
                    break;
                // When obj holds a Comment, a new comment was accepted. Otherwise the bundle
                // carries successMsg and an optType that updateView handles.
                case 4364:
                    activity.hiddenOptingDialog();
                    if (msg.obj != null ) {//评论成功
                        activity.showTipDialog("添加评论成功");
                        activity.optSuccess((Comment) msg.obj);
                        activity.changeZTBg();
                    } else {
                        activity.updateView(msg.getData().getString("successMsg"), msg.getData()
                                .getInt("optType"));
                    }
                    break;
                // A world result. After returning from the comment screen only the counters and
                // icons are refreshed; on the first load the whole header is also built by
                // handleWorldInfo.
                case 4357:
                    if (activity.isRefreshCommentCount) {
                        activity.isRefreshCommentCount = false;
                        activity.fetchSuccess((ZTWorldOnlineDto) msg.obj);
                    } else {
                        activity.fetchSuccess((ZTWorldOnlineDto) msg.obj);
                        activity.handleWorldInfo();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared image loader singleton, also used by the adapter for avatars.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ShareHelperUpload mShareHelper;
    private UserInfoService userService;
    private CommonZTWorldInteractService commonZTWorldInteractService;
    private Integer worldId;
    private Integer position=null;
    /**
     * Id of the comment being replied to. It is set by replyComment and read by optReCommentTask.
     */
    private Integer reId=0;
    private EditText editText;
    private Button sendBtn;
    private RelativeLayout replyLayout;
    private TextView replyText;
    /**
     * Which screen opened this one. handleWorldInfo calls equals on it, so the intent must carry
     * "zhituinfo_request_page".
     */
    private String zhituInfoRequstePage;
    /**
     * Stays null until the first world message arrives; the like, keep and more click handlers
     * return early while it is null.
     */
    private ZTWorldOnlineDto worldInteractDto;
    /**
     * Guards pull-up loading. It is set before a LoadCommentTask starts and cleared by
     * fetchSuccess(List) or by the handler's error branch.
     */
    private boolean isLoading=false;
    /**
     * Set only by onActivityResult for request 6. It tells the handler to refresh counts without
     * rebuilding the header, and the handler resets it.
     */
    private boolean isRefreshCommentCount =false;
    /**
     * Written by worker threads and read on the UI side by click handlers and fetchSuccess.
     */
    public boolean hasLiked4Phone=false;
    /**
     * 0 means nothing is pending, 3 a like and 4 a keep. It tells revertPendingOpt which
     * optimistic change to undo.
     */
    private int pendingOptType = 0;
    /**
     * Offline world load. hasLiked4Phone is queried before queryWorld is sent, so the flag is
     * already set when the world message reaches fetchSuccess.
     */
    static class InitZTWorldTask extends Thread {
        private WeakReference<SquareZTInfoIndexActivity> weakReference;
        private SquareZTInfoIndexActivity fragment;

        public InitZTWorldTask(SquareZTInfoIndexActivity fragment) {
            weakReference = new WeakReference<SquareZTInfoIndexActivity>(fragment);
            this.fragment = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            AtomicBoolean asyncCache = new AtomicBoolean(false);
            fragment.animationCache = asyncCache;
            fragment.hasLiked4Phone=fragment.commonZTWorldInteractService.hasLiked4Phone(fragment.worldId);
            fragment.commonZTWorldInteractService
                    .queryWorld(fragment.worldId, fragment.animationCache, fragment.mHandler);
        }
    }

    /**
     * Online world load, which also carries the user's own liked and keep state.
     */
    static class InitWorldInteractTask extends Thread {
        private WeakReference<SquareZTInfoIndexActivity> weakReference;
        private SquareZTInfoIndexActivity fragment;

        public InitWorldInteractTask(SquareZTInfoIndexActivity fragment) {
            weakReference = new WeakReference<SquareZTInfoIndexActivity>(fragment);
            this.fragment = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            AtomicBoolean asyncCache = new AtomicBoolean(false);
            fragment.animationCache = asyncCache;
            fragment.commonZTWorldInteractService
                    .queryWorldInteractInfo(fragment.worldId, fragment.animationCache,
                            fragment.mHandler);
        }
    }

    private LinearLayout keepOpt, likeOpt, commentOpt, moreOpt;
    private TextView totalSize;

    private ZTLoadingDialog optDialog;
    /**
     * init must run before initListener, because the listeners attach to views and the header that
     * init finds or inflates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with ScreenManager; back removes it again through popActivity.
        ScreenManager.getScreenManager().pushActivity(this);
        setContentView(R.layout.zhitu_square_ztinfo_index);
        init();
        initListener();
    }

    private DisplayMetrics mDisplayMetrics;
    private InputMethodManager inputManager;

    /**
     * Reads the world id from the intent extras, builds the list with its header, sets up the
     * image options and starts the world and first-page requests. Bundle.getInt returns 0 when
     * "worldId" is missing.
     */
    public void init() {
        commonZTWorldInteractService = CommonZTWorldInteractService.getInstance(this);
        userService = UserInfoService.getInstance(this);
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        mHandler = new ZoomTourInfoHandler(this);
        worldId = getIntent().getExtras().getInt("worldId");

        zhituInfoRequstePage = getIntent().getExtras().getString("zhituinfo_request_page");

        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        hideSorft();
        editText = (EditText) findViewById(R.id.edittext_comment);
        inputManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        sendBtn = (Button) findViewById(R.id.btn_send_comment);
        replyLayout = (RelativeLayout) findViewById(R.id.relativeLayout_recomment);
        replyText = (TextView) findViewById(R.id.textview_reply_name);

        // The header is added with isSelectable false, so it scrolls with the comments but does
        // not respond to item taps.
        mListView = (PullToRefreshListView) findViewById(R.id.refreshlist_comment);
        headerview = getLayoutInflater().inflate(R.layout.zhitu_square_ztinfo_item, null);
        mListView.getRefreshableView().addHeaderView(headerview, null, false);
        // Only pull-up is enabled, which is why the pull-down callback is empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mListViewAdapter = new CommentListViewAdapter(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull that arrives while a load is running starts nothing. Its indicator ends
                // when the running load calls onRefreshComplete.
                if (isLoading) return;
                isLoading = true;
                new LoadCommentTask(SquareZTInfoIndexActivity.this).start();
            }
        });
        mListView.setAdapter(mListViewAdapter);

        // Title image options: loading and error placeholders, memory and disk caching, and a zero
        // radius, so no rounding.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.zhitu_common_bg_title_loading)
                .showImageForEmptyUri(R.drawable.zhitu_common_bg_title_loading)
                .showImageOnFail(R.drawable.zhitu_common_bg_title_load_error)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();

        // Avatar options: the empty-avatar drawable for every fallback state, and corners rounded
        // with radius 10.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
                .showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
                .showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();

        keepOpt = (LinearLayout) headerview.findViewById(R.id.linearlayout_opt_collection);
        likeOpt = (LinearLayout) headerview.findViewById(R.id.linearlayout_opt_like_count);
        commentOpt = (LinearLayout) headerview.findViewById(R.id.linearlayout_opt_comment_count);
        moreOpt = (LinearLayout) headerview.findViewById(R.id.linearlayout_opt_more);

        // Logged-in users get the interaction query. Guests get the plain world query, the login
        // button, no comment bar and no list padding.
        if (UserInfoKeeper.isOnline(this)) {
            new InitWorldInteractTask(this).start();
        } else {
            new InitZTWorldTask(this).start();
            findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
            findViewById(R.id.relativeLayout_comment_btn_layout).setVisibility(
                    View.GONE);
            findViewById(R.id.framelayout_listview).setPadding(0,0,0,0);
        }
        // Blocks pull-up until the first page arrives.
        isLoading = true;
        new LoadCommentTask(this).start();
    }

    public void hideSorft() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private View headerview;


    /**
     * Fills the header from worldInteractDto, which must already be set along with its user info.
     * The handler calls this right after fetchSuccess(ZTWorldOnlineDto).
     */
    public void handleWorldInfo() {

        String authorAvatarPath =
                worldInteractDto.getUserOnlineInfo().getUserAvatar();
        ImageView authorAvatar = (ImageView) headerview.findViewById(R.id.imageview_user_avatar);
        // An empty or null avatar path skips the loader, so the view keeps its layout image.
        if (authorAvatarPath != null && !authorAvatarPath.equals("")) {
            imageLoader.displayImage(authorAvatarPath, authorAvatar, avatarOptions);
        }

        String authorName =
                worldInteractDto.getUserOnlineInfo().getUserName();
        TextView authorNameTextView = (TextView) headerview.findViewById(R.id.textview_user_name);
        // The literal text "null", as well as null and the empty string, falls back to the generic
        // user string.
        if (authorName != null && !authorName.equals("")&&!authorName.equalsIgnoreCase("null")) {
            authorNameTextView.setText(authorName);
        } else {
            authorNameTextView.setText(getString(R.string.zhitu_user));
        }

        headerview.findViewById(R.id.relativelayout_zhitu_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to login instead of to the author's home page.
                if(UserInfoKeeper.isOnline(SquareZTInfoIndexActivity.this)){
                    showOtherHome(worldInteractDto.getUserOnlineInfo().getId());
                }else{
                    notOnlineOpt();
                }
            }
        });
// 时间
        Date shareDate = worldInteractDto.getDateAdded();
        TextView shareDateView = (TextView) headerview.findViewById(R.id.textview_zhitu_create_time);
        shareDateView.setText(DateUtil.getShortDate(shareDate));

        // 直图描述
        String worldDesc = worldInteractDto.getWorldDesc();
        TextView mDesc = (TextView) headerview.findViewById(R.id.textview_zhitu_desc);

        String labels = StringUtil.stringFillLabel(worldInteractDto.getWorldLabel());//获取标签
        // worldDesc is dereferenced here, so the DTO must supply a non-null description. Example:
        // labels "#a " and desc "hi" give expression text "#a hi" sized textSize+10. Labels with
        // an empty desc are shown as plain text, and both empty hide the block.
        if (worldDesc.length() > 0) {
            SpannableString spannableString =
                    FaceConversionUtil.getInstace().getExpressionString(this,
                            labels + StringUtil.toDBC(worldDesc),
                            (int) (mDesc.getTextSize() + 10));
            mDesc.setText(spannableString);
            headerview.findViewById(R.id.linearlayout_world_desc).setVisibility(View.VISIBLE);
        } else if (labels.length() > 0) {
            mDesc.setText(labels);
            headerview.findViewById(R.id.linearlayout_world_desc).setVisibility(View.VISIBLE);
        }else {
            headerview.findViewById(R.id.linearlayout_world_desc).setVisibility(View.GONE);
        }
        final String locationDesc = worldInteractDto.getLocationDesc();
        TextView locationDescView = (TextView) headerview.findViewById(R.id.textview_zhitu_location);
        // Passes locationDesc to StringUtil.getShortCut with locationDescLimit (8) and the
        // fallback text.
        locationDescView.setText(StringUtil.getShortCut(locationDesc, locationDescLimit, "位置"));
        headerview.findViewById(R.id.linearlayout_location).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no location text the tap only shows a tip and opens nothing.
                if(!StringUtil.checkIsEmpty(locationDesc)){
                    showLocation(worldInteractDto);
                }else{
                    showTipDialog("没有位置显示");
                }
            }
        });


        ImageView titleWorldView =
                (ImageView) headerview.findViewById(R.id.titleworld_img);
        // The image spans the screen width minus padding on both sides, at 0.67 aspect. Example:
        // 1080 px width with 20 px padding gives 1040 px, and a height of 696 after the cast
        // truncates 696.8.
        int width =
                (int) (mDisplayMetrics.widthPixels - (2 * getResources()
                        .getDimension(R.dimen.homepage_zhituworld_padding)));
        int height = (int) (width * 0.67);
        headerview.findViewById(R.id.framelayout_image).getLayoutParams().height = height;
        imageLoader.displayImage(worldInteractDto.getTitlePath(), titleWorldView, options);


        // 标题处理
        TextView title = (TextView) findViewById(R.id.textview_banner_title);
        // Only these four page values set a title; any other value leaves the layout's title
        // unchanged.
        if (zhituInfoRequstePage.equals("zhituinfo_request_collection")) {
            title.setText(getResources().getString(R.string.tab_collection));
        } else if (zhituInfoRequstePage.equals("zhituinfo_request_square")) {
            title.setText(getIntent().getExtras().getString("sort"));
        }else if (zhituInfoRequstePage.equals("zhituinfo_request_message_liked")) {
            title.setText(getResources().getString(R.string.zhitu));
        }else if (zhituInfoRequstePage.equals("zhituinfo_request_message_comment")) {
            title.setText(getResources().getString(R.string.zhitu));
        }

        // The keep button is hidden when the page was opened from the collection list.
        if (zhituInfoRequstePage.equals("zhituinfo_request_collection")) {
            keepOpt.setVisibility(View.GONE);
        } else if (zhituInfoRequstePage.equals("zhituinfo_request_square")) {
            keepOpt.setVisibility(View.VISIBLE);
        }else if (zhituInfoRequstePage.equals("zhituinfo_request_message_liked")) {
            keepOpt.setVisibility(View.VISIBLE);
        }else if (zhituInfoRequstePage.equals("zhituinfo_request_message_comment")) {
            keepOpt.setVisibility(View.VISIBLE);
        }

        totalSize = (TextView) headerview.findViewById(R.id.textview_totalsize);
        Integer sizeValue = worldInteractDto.getChildCount();
        totalSize.setText(sizeValue + "张");

        TextView clickCount = (TextView) headerview.findViewById(R.id.textview_clickCount);
        clickCount.setText(worldInteractDto.getClickCount() + "");
    }

    /**
     * isLeaving stops a second tap from starting another activity.
     */
    public void showLocation(ZTWorldOnlineDto dto) {
        if (!isLeaving) {
            isLeaving = true;
            Intent intent = new Intent();
            intent.setClass(this, WorldLoctionActivity.class);
            intent.putExtra("worldInfo", dto);
            startActivity(intent);
        }
    }

    /**
     * All three callbacks re-evaluate the button. afterTextChanged runs last with the final text,
     * so the final button state matches the new content.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            changeSendBtnState(s);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            changeSendBtnState(s);

        }

        @Override
        public void afterTextChanged(Editable s) {
            changeSendBtnState(s);


        }

    };

    private TextView commentCountView;

    /**
     * Wires the header buttons, the send and cancel controls and the login button.
     */
    private void initListener() {

        commentOpt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showComment(worldId);
            }
        });

        likeOpt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps until the world has loaded, because the counters live in
                // worldInteractDto.
                if (worldInteractDto == null) return;
                // A guest who already liked from this device gets a tip and no request.
                if (!UserInfoKeeper.isOnline(getApplicationContext())&&hasLiked4Phone) {
                    showTipDialog("已经喜欢过");
                } else {
                    // Optimistic flip before the request. Example: liked 1 with count 8 becomes
                    // liked 0 with count 7. pendingOptType lets the error branch flip it back.
                    if (worldInteractDto.getLiked() == 1) {
                        worldInteractDto.setLikeCount(worldInteractDto.getLikeCount() - 1);
                        worldInteractDto.setLiked(0);
                    } else {
                        worldInteractDto.setLikeCount((worldInteractDto.getLikeCount() + 1));
                        worldInteractDto.setLiked(1);
                    }
                    optLike();
                    // Refreshes the like button width for the new count right away; the icon and
                    // count text change only in updateView.
                    DimensUtil.dimenOptwidth(worldInteractDto.getLikeCount(), likeOpt);
                }

            }
        });
        keepOpt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (worldInteractDto == null) return;
                // Keeping requires login; guests are sent to loginOrRegister.
                if (UserInfoKeeper.isOnline(SquareZTInfoIndexActivity.this)) {
                    if (worldInteractDto.getKeep() == 1) {
                        worldInteractDto.setKeepCount(worldInteractDto.getKeepCount() - 1);
                        worldInteractDto.setKeep(0);
                    } else {
                        worldInteractDto.setKeepCount((worldInteractDto.getKeepCount() + 1));
                        worldInteractDto.setKeep(1);
                    }
                    optCollection();
                } else {
                    notOnlineOpt();
                }
            }
        });
        moreOpt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (worldInteractDto == null) return;
                optMore(worldInteractDto.getId());
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text does nothing. changeSendBtnState also makes the button unclickable in
                // that case.
                String content = editText.getText().toString();
                if (content.length() > 0) {
                    editText.setText("");
                    showOptingDialog("发送中");
                    // Reply mode is read from the reply bar's visibility. Example: replying with
                    // "hi" sends " @name : hi", and a plain comment sends " : hi". The adapter
                    // later prefixes the user name.
                    if (isReply()) {
                        content = " " + replyText.getText() + " : " + content;
                        reComment(content);
                    } else {
                        content = " : " + content;
                        addComment(content);
                    }
                    // Closing the reply bar returns the next send to plain-comment mode.
                    replyLayout.setVisibility(View.GONE);
                    // The keyboard is hidden only when hideFaceView reports false.
                    if(!((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideFaceView()){
                        ((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideKeyBoard();
                    }
                }
            }
        });
        editText.addTextChangedListener(mTextWatcher);
        // Hides the reply bar without clearing reId; because isReply only checks visibility, the
        // next send is a plain comment.
        findViewById(R.id.image_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replyLayout.setVisibility(View.GONE);
                    }
                });
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginOrRegister();
            }
        });

    }

    protected void notOnlineOpt() {
        loginOrRegister();
    }

    /**
     * Puts the new comment at the top, scrolls to list position 0 and raises the local comment
     * count. Example: a count of 4 shows 5 and widens the comment button to fit.
     */
    private void optSuccess(Comment comment) {
        commentList.add(0,comment);
        mListViewAdapter.notifyDataSetChanged();
        mListView.onRefreshComplete();
        mListView.getRefreshableView().setSelection(0);
        int commentCount = worldInteractDto.getCommentCount() + 1;
        worldInteractDto.setCommentCount(commentCount);
        commentCountView = (TextView) headerview.findViewById(R.id.textview_comment_count);
        commentCountView.setText(String.valueOf(commentCount));
        DimensUtil.dimenOptwidth(commentCount, commentOpt);
    }

    /**
     * Colors and enables the send button based on whether the text is non-empty.
     */
    private void changeSendBtnState(CharSequence s) {
        if ((s.length() > 0) && !s.equals("")) {
            sendBtn.setTextColor(getResources().getColor(R.color.white_f2f2f2));
            sendBtn.setClickable(true);
        } else {
            sendBtn.setTextColor(getResources().getColor(R.color.blue_84e7fd));
            sendBtn.setClickable(false);
        }
    }

    public boolean isReply() {
        return replyLayout.getVisibility() == View.VISIBLE;
    }

    private void addComment(String content) {
        new optAddCommentTask(this, content).start();
    }

    private void reComment(String content) {
        new optReCommentTask(this, content).start();
    }

    private void showOtherHome(Integer userId) {
        Intent intent = new Intent();
        intent.setClass(this, OtherHomeIndexActivity.class);
        Bundle data = new Bundle();
        data.putInt("userId", userId);
        intent.putExtras(data);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Builds the more menu. Share is always present; report appears only when the world's author
     * is not the current user and the user is logged in.
     */
    public void optMore(final Integer worldId) {
        final PopupListMenuDialogFragment frag = new PopupListMenuDialogFragment();
        frag.addButton(0, getString(R.string.share),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        frag.dismiss();
                        optShare(worldId);
                    }
                }
        );
        if (!worldInteractDto.getUserOnlineInfo().getId().equals(UserInfoKeeper.readUserId(getApplicationContext()))
                &&UserInfoKeeper.isOnline(this)) {
            frag.addButton(2, "举报",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            frag.dismiss();
                            optReport();
                        }
                    });
        }
        frag.addButton(1, getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag.dismiss();
            }
        });
        frag.show(this, null, true);
    }

    /**
     * Request code 2 returns to onActivityResult, which passes any "shareInfo" to startShare.
     */
    public void optShare(Integer worldId) {
        Intent intent = new Intent(this, IndexActivity.class);
        intent.putExtra("worldId", worldId);
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private ShareInfo shareInfo;
    private String shareTitlePath;

    /**
     * Stores the share data before creating ShareHelperUpload, because its connection callback
     * reads shareInfo and shareTitlePath from this activity.
     */
    public void startShare(Bundle data) {
        if (data != null && data.containsKey("shareInfo")) {
            shareInfo = (ShareInfo) data.getSerializable("shareInfo");
            shareTitlePath = data.getString("shareTitlePath");
            mShareHelper = new ShareHelperUpload(this);
        }
    }

    /**
     * Leaves through ScreenManager. isLeaving makes repeated taps or key presses act only once.
     */
    public void back(View view) {
        if (!isLeaving) {
            isLeaving = true;
            ScreenManager.getScreenManager().popActivity(this);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }


    /**
     * Opens the full world view and raises the local click count by one without a server round
     * trip.
     */
    public void showWorld(final View view) {
        Intent intent = new Intent();
        intent.setClass(this, OnlineZoomTourActivity.class);
        intent.putExtra("worldId", worldId);
        startActivity(intent);
        if (worldInteractDto != null && worldInteractDto != null) {
            int clickCountValue = worldInteractDto.getClickCount() + 1;
            worldInteractDto.setClickCount(clickCountValue);
            ((TextView) headerview.findViewById(R.id.textview_clickCount))
                    .setText(clickCountValue + "");
        }

    }

    /**
     * A centered message of wrap-content size using a style with a 1000 value and the dialog
     * background.
     */
    public void showTipDialog(String tip) {
        AppMsg.Style style = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
        AppMsg appMsg = AppMsg.makeText(this, tip, style);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        appMsg.setLayoutParams(layoutParams);
        appMsg.show();
    }

    /**
     * Creates a new dialog on each call and replaces optDialog, so hiddenOptingDialog only reaches
     * the most recent one.
     */
    public void showOptingDialog(String tip) {
        optDialog = new ZTLoadingDialog(this, tip, true);
        optDialog.showDialog();
    }

    public void hiddenOptingDialog() {
        if (optDialog != null && optDialog.isShowing())
            optDialog.hideDialog();
    }

    /**
     * Declining the permission dialog closes this screen.
     */
    @Override
    public void cancelPermissionDialog() {
        back(null);
    }

    /**
     * Success path for a like or keep request. It clears pendingOptType and redraws the icon from
     * the already-updated DTO. Other codes only show the message.
     */
    public void updateView(String msgStr, int optType) {
        switch (optType) {
            case 3:
                pendingOptType = 0;
                setLikeIconStyle(worldInteractDto.getLiked());
                likeCountView.setText(String.valueOf(worldInteractDto.getLikeCount()));
                if (!UserInfoKeeper.isOnline(this)) {
                    // For guests, the like state on the server is re-read so later taps see the
                    // current hasLiked4Phone.
                    new HasLiked4PhoneTask(this).start();
                }
                break;
            case 4:
                pendingOptType = 0;
                setKeepIconStyle(worldInteractDto.getKeep());
                break;
            default:
                break;
        }
        showTipDialog(msgStr);
    }

    /**
     * Request code 6 makes onActivityResult reload the comments and counters when that screen
     * returns.
     */
    private void showComment(Integer worldId) {
        Intent intent = new Intent();
        intent.setClass(this, CommentIndexActivity.class);
        Bundle data = new Bundle();
        data.putInt("worldId", worldId);
        intent.putExtras(data);
        startActivityForResult(intent, 6);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.save_state);
    }

    /**
     * pendingOptType is set before the thread starts, so an error message arriving at any point
     * can be reverted.
     */
    public void optCollection() {
        showOptingDialog(getResources().getString(R.string.tip_waiting));
        pendingOptType = 4;
        new optCollectionTask(this).start();

    }

    /**
     * Logged-in users use the like and cancel path; guests use the one-way device like.
     */
    public void optLike() {
        showOptingDialog(getResources().getString(R.string.tip_waiting));
        pendingOptType = 3;
        if (UserInfoKeeper.isOnline(this)) {
            new optLikeTask(this).start();
        } else {
            new optLike4PhoneTask(this).start();
        }
    }

    /**
     * Undoes the click handler's flip for the pending operation and then clears it. Example: an
     * optimistic like that went from 6 to 7 returns to 6 with liked 0. Icons stay as they were,
     * because only updateView changes them.
     */
    private void revertPendingOpt() {
        if (pendingOptType == 3 && worldInteractDto != null) {
            if (worldInteractDto.getLiked() == 1) {
                worldInteractDto.setLikeCount(worldInteractDto.getLikeCount() - 1);
                worldInteractDto.setLiked(0);
            } else {
                worldInteractDto.setLikeCount(worldInteractDto.getLikeCount() + 1);
                worldInteractDto.setLiked(1);
            }
            DimensUtil.dimenOptwidth(worldInteractDto.getLikeCount(), likeOpt);
        } else if (pendingOptType == 4 && worldInteractDto != null) {
            if (worldInteractDto.getKeep() == 1) {
                worldInteractDto.setKeepCount(worldInteractDto.getKeepCount() - 1);
                worldInteractDto.setKeep(0);
            } else {
                worldInteractDto.setKeepCount(worldInteractDto.getKeepCount() + 1);
                worldInteractDto.setKeep(1);
            }
        }
        pendingOptType = 0;
    }

    public void optReport() {
        showOptingDialog(getResources().getString(R.string.tip_waiting));
        new optReportTask(this).start();
    }

    private TextView likeCountView;

    /**
     * Stores the world and sets up the icons, counts and button widths. For guests who already
     * liked from this device, liked is forced to 1 so the icon shows it.
     */
    public void fetchSuccess(ZTWorldOnlineDto dto) {
        this.worldInteractDto = dto;
        if(!UserInfoKeeper.isOnline(this)&&hasLiked4Phone){
            dto.setLiked(1);
        }
        setLikeIconStyle(dto.getLiked());
        setKeepIconStyle(dto.getKeep());

        int likeCount = worldInteractDto.getLikeCount();
        likeCountView = (TextView) headerview.findViewById(R.id.textview_like_count);
        likeCountView.setText(String.valueOf(likeCount));
        int commentCount = worldInteractDto.getCommentCount();
        commentCountView = (TextView) headerview.findViewById(R.id.textview_comment_count);
        commentCountView.setText(String.valueOf(commentCount));
        DimensUtil.dimenOptwidth(likeCount, likeOpt);
        DimensUtil.dimenOptwidth(commentCount, commentOpt);

    }

    /**
     * Any value other than 1, including 0, shows the dark icon; the Integer is unboxed for the
     * comparison.
     */
    public void setLikeIconStyle(Integer liked) {

        ImageView likeIcon = (ImageView) headerview.findViewById(R.id.imageview_like);
        if (liked == 1) {
            likeIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.zhitu_homepage_index_icon_like_light));
        } else {
            likeIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.zhitu_homepage_index_icon_like_dark));
        }


    }


    public void setKeepIconStyle(Integer keep) {
        ImageView keepIcon = (ImageView) headerview.findViewById(R.id.imageview_collection);
        if (keep == 1) {
            keepIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.zhitu_homepage_index_icon_collection_light));
        } else {
            keepIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.zhitu_homepage_index_icon_collection_dark));
        }

    }

    /**
     * Appends a page and ends the loading state. A null list still clears isLoading and the
     * refresh indicator.
     */
    public void fetchSuccess(List<Comment> list) {
        mListView.setVisibility(View.GONE);
        if (list != null) {
            this.commentList.addAll(list);
            mListViewAdapter.notifyDataSetChanged();
        }
        mListView.setVisibility(View.VISIBLE);
        mListView.onRefreshComplete();
        isLoading = false;
        changeZTBg();
    }

    /**
     * Picks the header background based on whether there are any comments.
     */
    public void changeZTBg() {
        if (commentList.size() > 0) {
            ((ImageView) headerview.findViewById(R.id.image_title_world_bg))
                    .setImageResource(R.drawable.zhitu_square_zt_info_bg_header);
        } else {
            ((ImageView) headerview.findViewById(R.id.image_title_world_bg))
                    .setImageResource(R.drawable.zhitu_homepage_index_bg_title);
        }
    }

    private CommentListViewAdapter mListViewAdapter;

    /**
     * Reads the activity's commentList directly, so every change to that list in this class is
     * followed by notifyDataSetChanged.
     */
    static class CommentListViewAdapter extends BaseAdapter {
        private WeakReference<SquareZTInfoIndexActivity> weakReference;
        private SquareZTInfoIndexActivity activity;
        private AbsListView.LayoutParams mParams;

        public CommentListViewAdapter(SquareZTInfoIndexActivity fragment) {
            weakReference = new WeakReference<SquareZTInfoIndexActivity>(fragment);
            activity = weakReference.get();
        }

        @Override
        public int getCount() {
            return activity.commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.commentList.get(position);
        }

        @Override
        public long getItemId(int itemPosition) {
            return 0;
        }

        /**
         * Positions here index commentList; the ListView offsets them past the header it added.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Comment comment = activity.commentList.get(position);
            View view;
            if (convertView == null) {
                view = View.inflate(activity, R.layout.zhitu_square_comment_item, null);
            } else {
                view = convertView;
            }

            // Both branches set the background and the divider, so a recycled view never keeps the
            // last-item style.
            if (position == activity.commentList.size() - 1) {
                view.setBackgroundResource(R.drawable.zhitu_square_zt_info_bg_comment_footer);
                view.findViewById(R.id.linearlayout_divider).setVisibility(View.GONE);
            } else {
                view.setBackgroundResource(R.drawable.zhitu_square_zt_info_bg_comment);
                view.findViewById(R.id.linearlayout_divider).setVisibility(View.VISIBLE);
            }
            // Listeners are recreated on each bind so they capture this row's position and
            // comment.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserInfoKeeper.isOnline(activity)) {
                        activity.replyComment(position);
                    } else {
                        activity.notOnlineOpt();
                    }
                }
            });

            // 作者头像
            ImageView avatar = (ImageView) view.findViewById(R.id.image_avatar);
            activity.imageLoader.displayImage(comment.getUserInfo().getUserAvatar(), avatar, activity.avatarOptions);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserInfoKeeper.isOnline(activity)) {
                        activity.showOtherHome(comment.getUserInfo().getId());
                    } else {
                        activity.notOnlineOpt();
                    }

                }
            });

            // 作者标题
            TextView title = (TextView) view.findViewById(R.id.textview_title);
            // The stored content already starts with " : " or " @name : ", so prefixing the author
            // gives "author : text".
            String content = comment.getUserInfo().getUserName() + comment.getContent();
            SpannableString spannableString =
                    FaceConversionUtil.getInstace().getExpressionString(activity, StringUtil.commentContentTextStyle(content, activity).toString(),
                            (int) (title.getTextSize() + 10));
            title.setText(spannableString);
            // 评论日期
            TextView subTitle = (TextView) view.findViewById(R.id.textview_subtitle);
            subTitle.setText(DateUtil.getShortDate(comment.getCommentDate()));
            return view;
        }

    }

    /**
     * Height is the comment count times a fixed row height. Example: 5 rows of 60 px give 300 px.
     */
    public void caculateListViewHeight() {
        int heght =
                commentList.size()
                        * getResources().getDimensionPixelSize(R.dimen.share_ztinfo_comment_height);
        mListView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, heght));
    }

    /**
     * Page size sent with every comment query.
     */
    private static final Integer limit = 10;
    private int locationDescLimit = 8;

    /**
     * Starts a comment load using the current list's last id as the cursor.
     */
    public void commentBack() {
        new LoadCommentTask(this).start();
    }

    public void replyComment(int index) {
        position=index;
        replyLayout.setVisibility(View.VISIBLE);
        replyText.setText("@"+commentList.get(index).getUserInfo().getUserName());
        editText.setText("");
        reId=commentList.get(index).getId();
        ((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).showKeyBoard();
    }

    private void showSoft() {
        inputManager.showSoftInput(editText, 0);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Request 2 may carry share data; request 6 resets the comments and counters.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("shareInfo")) {
                        startShare(bundle);
                    }
                }
                break;
            case 6://from comment
                // Clearing the list first makes the LoadCommentTask below use maxId 0, reloading
                // from the first page.
                commentList.clear();
                mListViewAdapter.notifyDataSetChanged();
                // The next world message will only refresh counts and icons instead of rebuilding
                // the header.
                isRefreshCommentCount=true;
                if(UserInfoKeeper.isOnline(this)){
                    new InitWorldInteractTask(this).start();
                }else{
                    new InitZTWorldTask(this).start();
                }
                new LoadCommentTask(this).start();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The share helper exists only after a share result arrived, hence the null check.
        if (mShareHelper != null) {
            mShareHelper.destroyShareWidget(this);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes the emoji panel and consumes the key; otherwise it leaves
                // through back before default key handling.
                if (((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideFaceView()) {
                    return true;
                }
                back(null);
                // falls through to the default key handling
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Share helper that starts the share once its service connects, using the data startShare
     * saved on the activity.
     */
    static class ShareHelperUpload extends ShareHelper {
        private WeakReference<SquareZTInfoIndexActivity> weakReference;
        private SquareZTInfoIndexActivity activity;

        public ShareHelperUpload(SquareZTInfoIndexActivity activity) {
            super(activity);
            weakReference = new WeakReference<SquareZTInfoIndexActivity>(activity);
            this.activity = weakReference.get();
        }

        @Override
        protected void onShareServiceConnected() {
            super.onShareServiceConnected();
            // Reads shareInfo and shareTitlePath, which startShare set before creating this
            // helper.
            startShare(activity.shareInfo, activity.shareTitlePath, ShareHelper.EDITNT_SHARE);
        }

        @Override
        protected void onShareServiceDisconnected() {
            super.onShareServiceDisconnected();

        }
    }

}

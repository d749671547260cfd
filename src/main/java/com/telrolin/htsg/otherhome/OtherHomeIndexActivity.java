/*
 * Shows one user's home page: a header with avatar, counts, bound-account icons and follow buttons
 * over a pull-up list that switches between the user's worlds, the accounts they follow and their
 * followers, and falls back to a square of gallery and recommended-user pagers when the user has
 * no worlds. Each load or operation runs on a short-lived Thread that calls a service with
 * mHandler. ZTWorldIndexHandler then updates lists and views on the main thread, routed by the
 * static CURRENT_TAB_TAG and the isShowSquare and isOtherOpt flags. Paging appends to the tab's
 * list, using its last item's id as the cursor.
 */
package com.telrolin.htsg.otherhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.comment.CommentIndexActivity;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.helper.AnimationHelper.SimpleAnimationListener;
import com.telrolin.htsg.common.keeper.ScreenManager;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.Friend;
import com.telrolin.htsg.common.pojo.ShareInfo;
import com.telrolin.htsg.common.pojo.ShowWorldDto;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;
import com.telrolin.htsg.common.util.DateUtil;
import com.telrolin.htsg.common.util.DimensUtil;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.friend.service.FriendManagerService;
import com.telrolin.htsg.localcenter.EditableZoomTourActivity;
import com.telrolin.htsg.localcenter.WorldLoctionActivity;
import com.telrolin.htsg.localcenter.service.OnlineZTWorldService;
import com.telrolin.htsg.onlinesquare.SquareZTInfoIndexActivity;
import com.telrolin.htsg.onlinesquare.service.SquareService;
import com.telrolin.htsg.onlinezoomtour.OnlineZoomTourActivity;
import com.telrolin.htsg.otherhome.service.ProfileService;
import com.telrolin.htsg.privatemsg.PrivateMessageActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.share.IndexActivity;
import com.telrolin.htsg.share.ShareHelper;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.common.widget.view.View2Pagers;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;
import com.callario.core.assist.PauseOnScrollListener;
import com.callario.core.display.FadeInBitmapDisplayer;
import com.callario.core.display.RoundedBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class OtherHomeIndexActivity extends BaseActivity
{
    /**
     * Static, so every instance of this activity shares one value. init resets it to "织图", and a
     * page opened through showOtherHome hands the caller's value back in its result so that
     * onActivityResult can restore it.
     */
    private static String CURRENT_TAB_TAG = "织图";

    // View
    private PullToRefreshListView mListView;
    private ListView actualListView;
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Read by SquareHotListViewAdapter for the square's first row; the 4353 handler case replaces
     * this whole list with the reply's "worldList" when that key is present.
     */
    private List<ShowWorldDto> galleryList = new ArrayList<ShowWorldDto>();
    /**
     * Recommended users for the square's second row, replaced from the reply's "friendList".
     * concern, cancelConcern and updateView index it by the shared position while the square is
     * showing on the 织图 tab.
     */
    private List<UserOnlineInfo> friendList = new ArrayList<UserOnlineInfo>();
    private DisplayMetrics mDisplayMetrics;
    private LayoutInflater inflater;
    private HomePageListViewAdapter worldListAdapter;
    private AttentionListViewAdapter attentionListAdapter;
    private FansListViewAdapter fansListAdapter;
    private SquareHotListViewAdapter squareHotListViewAdapter;
    private OnlineZTWorldService onlineZTService;
    private UserInfoService userService;
    private ProfileService otherInfoService;
    private FriendManagerService friendManagerService;
    private SquareService servicSquareService;
    private Integer userId;

    /**
     * Rows of the 织图 tab. mCacheDtoList is handed to the world query, and fetchSuccess later
     * appends whatever it holds here and then clears it, so this list only grows, one page at a
     * time.
     */
    private List<ZTWorldOnlineDto> mWorldDtoList = new ArrayList<ZTWorldOnlineDto>();
    private List<ZTWorldOnlineDto> mCacheDtoList = new ArrayList<ZTWorldOnlineDto>();

    /**
     * Rows of the 关注 and 粉丝 tabs. They only grow, one page per reply, and the next page's cursor
     * is taken from the last item in the list.
     */
    private List<Friend> attentionList = new ArrayList<Friend>();
    private List<Friend> fansList = new ArrayList<Friend>();
    /**
     * Each holds the list object from the latest reply. After its items are copied into
     * attentionList or fansList, that same object is emptied.
     */
    private List<Friend> mCacheAttentionFriendList = new ArrayList<Friend>();
    private List<Friend> mCacheFansFriendList = new ArrayList<Friend>();

    // Header View
    private View header;
    private TextView worldCount;
    private TextView attentionCount;
    private TextView fansCount;
    private ImageView userAvatar;
    private TextView userName;
    private ImageView sinaImage;
    private ImageView renrenImage;
    private ImageView qqImage;
    private RelativeLayout ztBtn;
    private RelativeLayout attentionBtn;
    private RelativeLayout fansBtn;
    private RelativeLayout proflieBtn;
    private Button concernBtn;
    private Button concernedBtn;
    private Button concernMutual;

    /**
     * Tab layouts in the order initTab adds them. changeTabBG pairs entry i with index i of its
     * three id arrays and skips the last entry, so this order must match those arrays.
     */
    private List<RelativeLayout> tabList = new ArrayList<RelativeLayout>();
    private ShareInfo shareInfo;
    private String shareTitlePath;
    private ShareHelperUpload mShareHelper;
    /**
     * Set before each list load starts and cleared on every success and failure path. Only the
     * pull-up handler checks it before starting a load; tab clicks set it without checking.
     */
    private boolean isLoading = false;
    private ZTLoadingDialog loadingDialog;
    private ZTLoadingDialog optDialog;

    /**
     * Per-tab flag handed to service calls. Tasks that copy it into a local before waiting keep
     * the flag that was current when they ran, so a later clearImageWoker sets the flag those
     * older requests hold.
     */
    private AtomicBoolean mAsyncTaskCache = new AtomicBoolean();

    private int totalCount = 0; // 获取总数量
    /**
     * Page size passed to every world, following and follower query.
     */
    private int limit = 10; // 可获取的数量
    private static final int OPT_TYPE_FETCH_CACHE = 0;
    private static final int OPT_TYPE_FETCH_REFRESH = 1;
    private static final int OPT_TYPE_FETCH_FRIEND = 2;
    /**
     * Row of the last like, collection, report, follow or unfollow started; the 4364 handler case
     * passes it to updateView when the reply arrives.
     */
    private int position;
    /**
     * Length limit handed to StringUtil.getShortCut for each world row's location text.
     */
    private int locationDescLimit = 8;
    /**
     * Lets the global-layout callback in init size the zoom view on its first call only; later
     * layout passes find it false and do nothing.
     */
    private boolean isInitLayout = true;

    public UserOnlineInfo onlineInfo;
    /**
     * True while a follow or unfollow from the header buttons is pending, so the 4364 handler case
     * updates onlineInfo and the header instead of a list row.
     */
    private boolean isOtherOpt = false;

    // Zoom
    private ImageView avatarZoomView;
    private ViewGroup avatarZoomLayout;
    private DisplayImageOptions avatarZoomOptions;
    /**
     * Point the avatar zoom grows from and shrinks to; getAvatarZoomPivot computes it once and
     * caches it here.
     */
    private int[] avatarZoomPivot;

    private int mTitleImageHeight;

    private int mUserAvatarHight;

    // handler ...
    private ZTWorldIndexHandler mHandler;

    // image loader Options
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions imageOptions;
    private DisplayImageOptions avatarLargeOptions;
    /**
     * Set once fetchSuccess finds the user has no worlds at all. From then on the 织图 tab shows the
     * square adapter, and replies and follow operations on that tab go to the square paths.
     */
    private boolean isShowSquare = false;

    /**
     * 广场用来做分页用
     */
    public int pageRecommendIndex = 0;
    public int pageHotIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers this instance with ScreenManager; back pops the same instance.
        ScreenManager.getScreenManager().pushActivity(this);

        setContentView(R.layout.zhitu_otherhome_index);

        init();
        initListener();
    }

    /**
     * Looks up the services, reads the "userId" extra, builds the list with its header and footer,
     * creates the adapters and image options, then starts the profile fetch and the first page of
     * worlds. The order inside matters, since later steps use views and fields set by earlier
     * ones.
     */
    public void init()
    {
        onlineZTService = OnlineZTWorldService.getInstance(getApplicationContext());
        userService = UserInfoService.getInstance(getApplicationContext());
        otherInfoService = ProfileService.getInstance(this);
        servicSquareService=SquareService.getInstance(this);
        friendManagerService=FriendManagerService.getInstance(getApplicationContext());
        
        mHandler = new ZTWorldIndexHandler(this);
        // getInt's int is boxed into userId; a missing key reads as 0, and a launch without any
        // extras Bundle throws here.
        userId = getIntent().getExtras().getInt("userId");

        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        inflater = LayoutInflater.from(this);

        concernBtn = (Button) findViewById(R.id.button_concern);
        concernedBtn = (Button) findViewById(R.id.button_concerned);
        concernMutual = (Button) findViewById(R.id.button_concerne_mutual);

        avatarZoomView = (ImageView) findViewById(R.id.imageview_avatar_zoom);
        avatarZoomLayout = (ViewGroup) findViewById(R.id.viewgroup_avatar_zoom);
        // Sizes the zoom image to the screen width with the avatar's height-to-width ratio.
        // userAvatar is only set later in init by initHeader, but this callback first runs after
        // layout, when it is set. The listener stays registered; isInitLayout turns later calls
        // into no-ops.
        avatarZoomView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (isInitLayout)
                {
                    isInitLayout = false;
                    // Example: a 120 x 90 avatar gives a ratio of 0.75, so on a 1080-pixel-wide
                    // screen the zoom view becomes 1080 x 810.
                    float ratio = (float) userAvatar.getMeasuredHeight() / userAvatar.getMeasuredWidth();

                    // A zero measured height yields 0, which falls back to 1 and gives a square
                    // zoom view.
                    if (ratio <= 0) ratio = 1F;

                    LayoutParams params = avatarZoomView.getLayoutParams();
                    params.width = mDisplayMetrics.widthPixels;
                    params.height = (int) (params.width * ratio);
                    avatarZoomView.setLayoutParams(params);
                }
            }
        });

        mListView = (PullToRefreshListView) findViewById(R.id.refreshlist_zhitu);
        actualListView = mListView.getRefreshableView();
        actualListView.setDivider(null);
        // Inflated with the list as parent but not attached, so it gets list layout params without
        // being added twice.
        header = inflater.inflate(R.layout.zhitu_otherhome_index_header, actualListView, false);

        // Must run before initListener, which attaches click listeners to the tab layouts this
        // looks up in the header.
        initTab();
        // Header and footer are added before setAdapter; older platform versions refuse
        // addHeaderView once an adapter is set. The false argument makes both rows unselectable.
        actualListView.addHeaderView(header, null, false);

        // Cover images of the world rows: loading and empty placeholders, an error image on
        // failure, memory and disk caching, and a fade-in displayer.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhitu_common_bg_title_loading)
                .showImageForEmptyUri(R.drawable.zhitu_common_bg_title_loading)
                .showImageOnFail(R.drawable.zhitu_common_bg_title_load_error).cacheInMemory(true).cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(200)).build();

        // Small avatars in the following and follower rows, with a rounded displayer.
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhitu_common_bg_avatar_empty)
                .showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_empty)
                .showImageOnFail(R.drawable.zhitu_common_bg_avatar_empty).cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(8)).build();

        // Header avatar; same placeholders as the zoom options below, plus a rounded displayer.
        avatarLargeOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.zhitu_common_bg_avatar_large_empty)
                .showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_large_empty)
                .showImageOnFail(R.drawable.zhitu_common_bg_avatar_large_empty).cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(5)).build();

        // Full-size zoom image. No displayer is set here, unlike the other four option sets.
        avatarZoomOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.zhitu_common_bg_avatar_large_empty)
                .showImageForEmptyUri(R.drawable.zhitu_common_bg_avatar_large_empty)
                .showImageOnFail(R.drawable.zhitu_common_bg_avatar_large_empty).cacheInMemory(true).cacheOnDisc(true)
                .build();

        // Used by the square pagers, which receive it through SquareHotListViewAdapter.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zhitu_common_bg_title_loading)
                .showImageForEmptyUri(R.drawable.zhitu_common_bg_title_loading)
                .showImageOnFail(R.drawable.zhitu_common_bg_title_load_error).cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(2)).build();

        // A 10-pixel-high spacer footer below the last row.
        RelativeLayout footview = new RelativeLayout(OtherHomeIndexActivity.this);
        AbsListView.LayoutParams footParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 10);
        footview.setLayoutParams(footParams);
        actualListView.addFooterView(footview, null, false);

        worldListAdapter = new HomePageListViewAdapter(this);
        attentionListAdapter = new AttentionListViewAdapter(this);
        fansListAdapter = new FansListViewAdapter(this);
        squareHotListViewAdapter=new SquareHotListViewAdapter(this);
        // The world adapter goes first because the 织图 tab is the one selected on entry.
        actualListView.setAdapter(worldListAdapter);
        
        // Only pull-up paging is enabled, which is why onPullDownToRefresh is left empty.
        mListView.setMode(Mode.PULL_FROM_END);

        // Must run before initListener and initOnlineInfo, which use userAvatar and the count
        // views found here.
        initHeader();

        // On one's own page the follow buttons are hidden at once. concernTransaction returns
        // before reading onlineInfo in that case, which matters because onlineInfo is still null
        // at this point.
        if (userId.equals(UserInfoKeeper.readUserId(this)))
        {
            concernTransaction();
        }
        // Resets the shared tab tag, since another instance of this activity may have left it on
        // 关注 or 粉丝.
        CURRENT_TAB_TAG = "织图";
        showLoadingDialog(getResources().getString(R.string.loading));
        // The profile reply (4615) fills onlineInfo and calls initOnlineInfo; the world page
        // started by preData loads at the same time on its own thread.
        new FetchOnlineInfoTask(this).start();
        preData();
        
    }

    /**
     * userName comes from the activity layout rather than the header; the header's own name view
     * is filled in initOnlineInfo.
     */
    private void initHeader()
    {
        userAvatar = (ImageView) header.findViewById(R.id.imageview_user_avatar);
        worldCount = (TextView) header.findViewById(R.id.textview_world_count);
        attentionCount = (TextView) header.findViewById(R.id.textview_attention_count);
        fansCount = (TextView) header.findViewById(R.id.textview_fans_count);
        userName = (TextView) findViewById(R.id.textview_user_name);
        sinaImage = (ImageView) header.findViewById(R.id.imageview_sina);
        renrenImage = (ImageView) header.findViewById(R.id.imageview_renren);
        qqImage = (ImageView) header.findViewById(R.id.imageview_qq);
    }

    private void applyScrollListener()
    {
        // Called from onResume. Image loading pauses while the list scrolls and while it flings,
        // and this replaces any scroll listener set before.
        actualListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
    }

    /**
     * Runs when the profile reply arrives, after onlineInfo is set: redraws the follow buttons,
     * both avatars, the three counts, both names, the account icons and the label.
     */
    private void initOnlineInfo()
    {
        this.concernTransaction();
        // Prefers the large avatar and falls back to the small one when the large path is null;
        // the same path feeds both the header image and the zoom view.
        String path = onlineInfo.getUserAvatarL();
        if (path == null)
        {
            path = onlineInfo.getUserAvatar();
        }
        imageLoader.displayImage(path, userAvatar, avatarLargeOptions);
        imageLoader.displayImage(path, avatarZoomView, avatarZoomOptions);
        worldCount.setText(onlineInfo.getWorldCount().toString());
        attentionCount.setText(onlineInfo.getConcernCount().toString());
        fansCount.setText(onlineInfo.getFollowCount().toString());

        userName.setText(onlineInfo.getUserName());
        ((TextView) header.findViewById(R.id.textview_username)).setText(onlineInfo.getUserName());

        this.showBindAccount(onlineInfo.getSocialAccounts());

        // No private-message button on one's own page.
        if (onlineInfo.getId().equals(UserInfoKeeper.readUserId(this)))
        {
            findViewById(R.id.button_private_msg).setVisibility(View.GONE);
        }
        // The label line is filled only for a non-null, non-empty label; otherwise the layout's
        // own text stays.
        if (onlineInfo.getUserLabel() != null && !onlineInfo.getUserLabel().equals(""))
        {
            ((TextView) header.findViewById(R.id.textview_label)).setText("标签：" + onlineInfo.getUserLabel());
        }
    }

    /**
     * Each account code pairs with the icon and drawable pair at the same index: the first
     * drawable when the user's list contains the code, the second otherwise. Example: a list of
     * [3] gives renrenImage its first drawable and the other two icons their second.
     */
    private void showBindAccount(List<Integer> bindsocialAccounts)
    {
        // 新浪、人人、QQ 账号代码
        Integer[] accountCodes =
        { 2, 3, 4 };

        ImageView[] accountImages =
        { sinaImage, renrenImage, qqImage };

        int[][] drawableIds =
        { 
        { R.drawable.zhitu_localcenter_index_icon_sina_light, R.drawable.zhitu_localcenter_index_icon_sina_dark },
                { R.drawable.zhitu_localcenter_index_icon_renren_light, R.drawable.zhitu_localcenter_index_icon_renren_dark },
                { R.drawable.zhitu_localcenter_index_icon_qq_light, R.drawable.zhitu_localcenter_index_icon_qq_dark } };

        for (int i = 0; i < accountCodes.length; i++)
        {
            // contains compares boxed Integers with equals, so codes match by value.
            if (bindsocialAccounts.contains(accountCodes[i]))
            {
                accountImages[i].setImageResource(drawableIds[i][0]);
            }
            else
            {
                accountImages[i].setImageResource(drawableIds[i][1]);
            }
        }
    }

    private void initListener()
    {
        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>()
        {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {

            }

            // Pages the list of whichever tab is showing. A pull while isLoading is true starts
            // nothing, and the refresh state is only ended by the reply paths through
            // checkHasNextPage or onRefreshComplete.
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                if (CURRENT_TAB_TAG.equals("织图") && !isLoading)
                {
                    isLoading = true;
                    new LoadNextPageWorldListTask(OtherHomeIndexActivity.this).start();
                }
                else if (CURRENT_TAB_TAG.equals("关注") && !isLoading)
                {
                    isLoading = true;
                    new LoadNextPageAttentionListTask(OtherHomeIndexActivity.this).start();
                }
                else if (CURRENT_TAB_TAG.equals("粉丝") && !isLoading)
                {
                    isLoading = true;
                    new LoadNextPageFansListTask(OtherHomeIndexActivity.this).start();
                }
            }
        });

        // Each tab click first calls clearImageWoker so requests of the tab being left hold a set
        // flag, then restyles the tabs and swaps the adapter.
        ztBtn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                clearImageWoker();

                CURRENT_TAB_TAG = "织图";
                changeTabBG(CURRENT_TAB_TAG);

                restartImageWoker();
                // Outside square mode, existing rows are redrawn and an empty list loads its first
                // page; in square mode the square adapter is put back and redrawn with no new
                // load.
                if(!isShowSquare){
                    actualListView.setAdapter(worldListAdapter);
                    if (mWorldDtoList.size() > 0)
                    {
                        worldListAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                       preData();
                    }
                }else{
                	actualListView.setAdapter(squareHotListViewAdapter);
                	squareHotListViewAdapter.notifyDataSetChanged();
                }
            }
        });

        attentionBtn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                clearImageWoker();
                CURRENT_TAB_TAG = "关注";
                changeTabBG(CURRENT_TAB_TAG);

                restartImageWoker();

                // Switching adapters rebuilds the list, and the first page loads only while the
                // list is still empty, so rows already fetched are kept across tab switches.
                actualListView.setAdapter(attentionListAdapter);
                if (attentionList.size() > 0)
                {
                    attentionListAdapter.notifyDataSetChanged();
                }
                else
                {
                    // 加载列表数据
                    isLoading = true;
                    new LoadNextPageAttentionListTask(OtherHomeIndexActivity.this).start();
                }
            }
        });

        fansBtn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                clearImageWoker();

                CURRENT_TAB_TAG = "粉丝";
                changeTabBG(CURRENT_TAB_TAG);

                restartImageWoker();

                actualListView.setAdapter(fansListAdapter);
                if (fansList.size() > 0)
                {
                    fansListAdapter.notifyDataSetChanged();
                }
                else
                {
                    isLoading = true;
                    new LoadNextPageFansListTask(OtherHomeIndexActivity.this).start();
                }
            }
        });

        // The 个人资料 tab opens another screen for the same user instead of switching the list.
        proflieBtn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(OtherHomeIndexActivity.this, ProfileActvity.class);
                intent.putExtra("userId", userId.intValue());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        findViewById(R.id.relativeLayout_back).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                back();
            }
        });

        // Header follow buttons set isOtherOpt so the 4364 reply updates onlineInfo and the header
        // buttons rather than a list row. The page owner's id is the target.
        concernBtn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                showOptingDialog(OtherHomeIndexActivity.this.getResources().getString(R.string.tip_waiting));
                isOtherOpt = true;
                new ConcernTask(OtherHomeIndexActivity.this, userId).start();
            }
        });

        concernedBtn.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                showOptingDialog(OtherHomeIndexActivity.this.getResources().getString(R.string.tip_waiting));
                isOtherOpt = true;
                // The mutual state is cleared before the request is sent. The 9 reply does not set
                // it again; the handler only redraws the header buttons from it.
                onlineInfo.setIsMututal(Friend.MUTUTAL_ATTENTION_NON);
                new CancelConcernTask(OtherHomeIndexActivity.this, userId).start();
            }
        });

        concernMutual.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0)
            {
                showOptingDialog(OtherHomeIndexActivity.this.getResources().getString(R.string.tip_waiting));
                isOtherOpt = true;
                onlineInfo.setIsMututal(Friend.MUTUTAL_ATTENTION_NON);
                new CancelConcernTask(OtherHomeIndexActivity.this, userId).start();
            }
        });

        userAvatar.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                showAvatarZoom();
            }
        });

        /*
         * 使下面的控件可以响应点击事件，不能去掉否则点击事件没有效果
         */
        avatarZoomLayout.setClickable(true);
        avatarZoomView.setClickable(false);
        // 点击关闭大图
        avatarZoomLayout.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                hideAvatarZoom();
            }
        });

        findViewById(R.id.button_private_msg).setOnClickListener(new OnClickListener()
        {

            public void onClick(View arg0)
            {
                showPrivateMsg();
            }
        });
    }

    public void showPrivateMsg()
    {
        Intent intent = new Intent();
        intent.setClass(this, PrivateMessageActivity.class);

        // Passes the whole onlineInfo as the "otherInfo" extra; initOnlineInfo hides this button
        // on one's own page.
        intent.putExtra("otherInfo", onlineInfo);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * 显示头像放大
     */
    private void showAvatarZoom()
    {
        // Makes the layout visible first, then grows it from zero scale about the avatar's centre
        // over 200 ms. ScaleAnimation treats these two pivot values as pixels from the animated
        // view's own top-left corner.
        int[] locattion = getAvatarZoomPivot();
        Animation inAnimationSet = new ScaleAnimation(0, 1, 0, 1, locattion[0], locattion[1]);
        inAnimationSet.setDuration(200);

        avatarZoomLayout.setVisibility(View.VISIBLE);
        inAnimationSet.setAnimationListener(new SimpleAnimationListener()
        {

            public void onAnimationEnd(Animation animation)
            {
                // Clearing the finished animation leaves the layout at its normal full-size state.
                avatarZoomLayout.clearAnimation();
            }
        });
        avatarZoomLayout.startAnimation(inAnimationSet);
    }

    /**
     * 隐藏头像放大
     */
    private void hideAvatarZoom()
    {
        // Shrinks about the same pivot and hides the layout only when the animation ends, so it
        // stays visible while shrinking.
        int[] locattion = getAvatarZoomPivot();
        Animation outAnimationSet = new ScaleAnimation(1, 0, 1, 0, locattion[0], locattion[1]);
        outAnimationSet.setDuration(200);
        outAnimationSet.setAnimationListener(new SimpleAnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                avatarZoomLayout.setVisibility(View.GONE);
            }
        });

        avatarZoomLayout.startAnimation(outAnimationSet);
    }

    /**
     * 获取头像放大点位置
     * 
     * @return
     */
    public int[] getAvatarZoomPivot()
    {
        // Computed on the first call and cached for the life of the activity. Example: a raw point
        // of (40, 300) and a 120 x 120 avatar give a pivot of (100, 360).
        if (avatarZoomPivot == null)
        {
            avatarZoomPivot = DimensUtil.getViewRawPoint(userAvatar);
            avatarZoomPivot[0] = avatarZoomPivot[0] + userAvatar.getMeasuredWidth() / 2;
            avatarZoomPivot[1] = avatarZoomPivot[1] + userAvatar.getMeasuredHeight() / 2;
        }

        return avatarZoomPivot;
    }

    /**
     * @return false: 第二次返回键调用者就要处理按返回键的动作， true：本处理完，调用者不用再处理
     */
    private boolean back()
    {
        // Two outcomes: with the zoom showing, it is closed and true is returned; otherwise the
        // result is set, the activity is popped and false is returned, so onKeyDown passes the key
        // on.
        boolean result = true;

        if (avatarZoomLayout.getVisibility() == View.VISIBLE)
        {
            // Any running show animation is cleared before the hide animation starts.
            avatarZoomLayout.clearAnimation();
            hideAvatarZoom();
        }
        else
        {
            result = false;
            // Returns the caller's tab tag from the launching extras, so a parent that opened this
            // page through showOtherHome can restore the shared static tag.
            if (getIntent().getExtras() != null)
            {
                Intent intent = new Intent();
                intent.putExtra("CURRENT_TAB_TAG", getIntent().getExtras().getString("CURRENT_TAB_TAG"));
                setResult(Activity.RESULT_OK, intent);
            }
            else
            {
                setResult(Activity.RESULT_OK);
            }

            // Paired with pushActivity in onCreate.
            ScreenManager.getScreenManager().popActivity(this);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        return result;
    }

    /**
     * Sets the flag shared by the current tab's requests, which the services receive as
     * mAsyncTaskCache, and puts a fresh flag in its place.
     */
    public void clearImageWoker()
    {
        // Order matters: the old flag is set before the field is replaced, so tasks already
        // holding it see true while tasks started afterwards get a new flag that starts false.
        mAsyncTaskCache.set(true);
        mAsyncTaskCache = new AtomicBoolean();
    }

    public void restartImageWoker()
    {

    }

    private void initTab()
    {
        // Each tab is tagged with the literal CURRENT_TAB_TAG takes for it, which changeTabBG
        // compares against.
        ztBtn = (RelativeLayout) header.findViewById(R.id.linearlayout_zt);
        ztBtn.setTag("织图");

        attentionBtn = (RelativeLayout) header.findViewById(R.id.linearlayout_attention);
        attentionBtn.setTag("关注");

        fansBtn = (RelativeLayout) header.findViewById(R.id.linearlayout_fans);
        fansBtn.setTag("粉丝");

        proflieBtn = (RelativeLayout) header.findViewById(R.id.linearlayout_profile);
        proflieBtn.setTag("个人资料");

        tabList.add(ztBtn);
        tabList.add(attentionBtn);
        tabList.add(fansBtn);
        tabList.add(proflieBtn);
    }

    public void refreshFriendState()
    {
        // The 4615 reply redraws the whole header, including the follow buttons.
        new FetchOnlineInfoTask(this).start();
    }

    private void changeTabBG(String tab)
    {
        Integer[] labels =
        { R.id.label_zt, R.id.label_attention, R.id.label_fans };
        Integer[] textviewCount =
        { R.id.textview_world_count, R.id.textview_attention_count, R.id.textview_fans_count };
        Integer[] textviews =
        { R.id.textview_zt, R.id.textview_attetion, R.id.textview_fans };

        // Only the first three tabs are styled (tabList.size() - 1); the matching tab gets the
        // focus background and highlight colour, the others a transparent background and grey
        // text.
        for (int i = 0; i < tabList.size() - 1; i++)
        {
            RelativeLayout btn = tabList.get(i);
            View view = header.findViewById(labels[i]);
            TextView count = (TextView) header.findViewById(textviewCount[i]);
            TextView title = (TextView) header.findViewById(textviews[i]);

            if (btn.getTag().equals(tab))
            {
                view.setBackgroundResource(R.drawable.zhitu_common_bg_tab_item_focus);
                count.setTextColor(getResources().getColor(R.color.orange_f37558));
                title.setTextColor(getResources().getColor(R.color.orange_f37558));
            }
            else
            {
                view.setBackgroundResource(R.color.transparent);
                count.setTextColor(getResources().getColor(R.color.gray_595856));
                title.setTextColor(getResources().getColor(R.color.gray_595856));
            }

            btn.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * View 逻辑方法
     * 
     * @param dto
     */
    public void showLocation(ZTWorldOnlineDto dto)
    {
        // isLeaving stops repeated taps from opening a second screen; onActivityResult clears it.
        if (!isLeaving)
        {
            isLeaving = true;

            Intent intent = new Intent();
            intent.setClass(this, WorldLoctionActivity.class);
            intent.putExtra("worldInfo", dto);
            startActivity(intent);
        }
    }

    /**
     * View 逻辑方法
     * 
     * @param position
     */
    public void optLike(Integer position)
    {
        // The 4364 reply hides this dialog and updateView redraws the like row from the already
        // changed data.
        showOptingDialog(OtherHomeIndexActivity.this.getResources().getString(R.string.tip_waiting));
        // Each task copies the target row when it is created; the shared position field carries it
        // back to updateView. A second operation started before the reply arrives replaces it.
        this.position = position;
        new optLikeTask(OtherHomeIndexActivity.this).start();
    }

    /**
     * 收藏织图
     * 
     * @param position
     */
    public void optCollection(Integer position)
    {
        // Uses the loading dialog rather than the operation dialog; the 4364 handler case hides
        // both.
        showLoadingDialog(OtherHomeIndexActivity.this.getResources().getString(R.string.tip_waiting));
        this.position = position;
        new optCollectionTask(OtherHomeIndexActivity.this).start();
    }

    /**
     * 举报织图
     * 
     * @param position
     */
    public void optReport(Integer position)
    {
        // Report runs like the other row operations. updateView's world branch only redraws for
        // optType 3, so no row view changes after a report.
        showOptingDialog(OtherHomeIndexActivity.this.getResources().getString(R.string.tip_waiting));
        this.position = position;
        new optReportTask(OtherHomeIndexActivity.this).start();
    }

    private void preData()
    {
        // Marks a load in progress and fetches the first page of worlds, or the next one if rows
        // already exist.
        isLoading = true;
        new LoadNextPageWorldListTask(this).start();
    }

    /**
     * Toast 提示Dialog
     * 
     * @param tip
     */
    public void showTipDialog(String tip)
    {
        // Shows the tip as a centred message drawn with the dialog background.
        AppMsg.Style style = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
        AppMsg appMsg =
            AppMsg.makeText(this, tip, style);
        appMsg.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        appMsg.show();
    }

    public void showLoadingDialog(String string)
    {
        // Created once, with the first message; the string given to later calls is not used.
        if (loadingDialog == null)
        {
            loadingDialog = new ZTLoadingDialog(this, string, true, R.style.CustomLoadingDialog);
        }
        loadingDialog.showDialog();
    }

    public void hideLoadingDialog()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.hideDialog();
        }
    }

    public void showOptingDialog(String string)
    {
        // A new dialog on each call replaces the field, so hiddenOptingDialog can only hide the
        // latest one.
        optDialog = new ZTLoadingDialog(this, string, true);
        optDialog.showDialog();
    }

    public void hiddenOptingDialog()
    {
        if (optDialog != null && optDialog.isShowing())
        {
            optDialog.hideDialog();
        }
    }

    public void showWorldInfo(Integer worldId, String title)
    {
        if (!isLeaving)
        {
            isLeaving = true;

            // The title travels as the "sort" extra together with a fixed request-page value.
            Intent intent = new Intent(this, SquareZTInfoIndexActivity.class);
            intent.putExtra("worldId", worldId);
            intent.putExtra("zhituinfo_request_page", "zhituinfo_request_square");
            intent.putExtra("sort", title);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Opens another instance with request code 22 and the current tab tag. The new page resets the
     * static tag in its init, and onActivityResult restores it from the returned result and
     * refreshes this page's profile.
     */
    public void showOtherHome(Integer userId)
    {
        Intent intent = new Intent();
        intent.setClass(this, OtherHomeIndexActivity.class);
        Bundle data = new Bundle();
        data.putInt("userId", userId);
        data.putString("CURRENT_TAB_TAG", CURRENT_TAB_TAG);
        intent.putExtras(data);
        startActivityForResult(intent, 22);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void createWorld()
    {
        // Request code 1 has no case in onActivityResult; only the isLeaving reset there applies
        // to it.
        if (!isLeaving)
        {
            isLeaving = true;
            Intent intent = new Intent();
            intent.setClass(this, EditableZoomTourActivity.class);
            intent.putExtra("optType", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, 1);
        }
    }

    private void showComment(Integer worldId)
    {
        Intent intent = new Intent();
        intent.setClass(this, CommentIndexActivity.class);

        Bundle data = new Bundle();
        data.putInt("worldId", worldId);

        intent.putExtras(data);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.save_state);
    }

    /**
     * 织图数据
     */
    public void addCacheDataToFoot()
    {
        // Appends the cached page without clearing it; fetchSuccess does the same append and then
        // clears the cache.
        for (ZTWorldOnlineDto dto : mCacheDtoList)
            mWorldDtoList.add(dto);
    }

    /**
     * 是否有继续享数据
     */
    public void checkHasNextPage()
    {
        // Only ends the pull-to-refresh state; nothing here compares against totalCount.
        mListView.onRefreshComplete();
    }

    /**
     * Square load finished. The tasks pass optType 0 for the cached read, 1 for the network read
     * and 2 for recommended users; 0 and 1 end the pull state, and 1 then falls into the empty
     * default. The square redraws and the loading dialog closes only once galleryList has rows.
     */
    public void fetchSquarePushSuccess(Integer optType)
    {
        switch (optType)
        {
        case OPT_TYPE_FETCH_CACHE:
            mListView.onRefreshComplete();
            break;
        case OPT_TYPE_FETCH_REFRESH:
            mListView.onRefreshComplete();
        default:

            break;
        }

        if (galleryList.size() > 0)
        {
            hideLoadingDialog();
            squareHotListViewAdapter.notifyDataSetChanged();
        }
        isLoading = false;
    }

    /**
     * A failed cached read (0) is retried from the network by FetchSquarePushLabelIndexTask, which
     * waits two seconds and sends optType 1; a failed refresh ends the pull state, and every other
     * failure shows the error in a long Toast and closes the loading dialog.
     */
    public void fetchSquarePushFailed(String errorMsg, Integer optType)
    {

        switch (optType)
        {
        case OPT_TYPE_FETCH_CACHE:
            isLoading = true;
            new FetchSquarePushLabelIndexTask(this).start();
            break;
        case OPT_TYPE_FETCH_REFRESH:
            mListView.onRefreshComplete();
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            hideLoadingDialog();
            break;
        default:
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            hideLoadingDialog();
            break;
        }
        // Also clears the flag set in the cache branch, so the pending retry does not block
        // pull-up.
        isLoading = false;
    }

    /*
     * 获取网络数据成功
     */
    public void fetchSuccess()
    {
        // Moves the fetched page into the list, ends the pull state and redraws. With rows the
        // loading dialog closes; with no rows at all, the page switches to the square for good and
        // fetchSquarePush shows the dialog again until its replies arrive.
        mWorldDtoList.addAll(mCacheDtoList);
        mCacheDtoList.clear();
        checkHasNextPage();
        isLoading = false;
        worldListAdapter.notifyDataSetChanged();

        if (mWorldDtoList.size() > 0)
        {
            hideLoadingDialog();
        }
        else
        {
        	isShowSquare=true;
        	actualListView.setAdapter(squareHotListViewAdapter);
        	fetchSquarePush();
        }
    }
    
    /**
     * Starts the cached square read and the recommended-user query side by side; each replies
     * through mHandler to the 4353 or 4098 case.
     */
    public void fetchSquarePush(){
    	showLoadingDialog(getResources().getString(R.string.loading));
		 new FetchSquarePushLabelIndexCacheTask(this).start();
		 new FecthRecommendUserTask(this).start();
    }

    /*
     * 获取网络数据成功
     */
    @SuppressWarnings("unchecked")
    public void fetchAttentionDataSuccess(Message msg)
    {
    	// msg.obj is the page list and may be null. Its items are appended, the list view is
    	// hidden and shown around the redraw, and then the reply's list object itself is emptied,
    	// which leaves attentionList unchanged because addAll copied the items.
    	mCacheAttentionFriendList = (List<Friend>) msg.obj;
        mListView.setVisibility(View.GONE);
        if (mCacheAttentionFriendList != null)
        {
            attentionList.addAll(mCacheAttentionFriendList);
            attentionListAdapter.notifyDataSetChanged();
        }
        mListView.setVisibility(View.VISIBLE);
        checkHasNextPage();
        isLoading = false;

        if (mCacheAttentionFriendList != null && mCacheAttentionFriendList.size() > 0)
        {
        	mCacheAttentionFriendList.clear();
        }

    }

    /*
     * 获取网络数据成功
     */
    @SuppressWarnings("unchecked")
    public void fetchFansDataSuccess(Message msg)
    {
    	// Same steps as fetchAttentionDataSuccess, for the followers list.
    	mCacheFansFriendList = (List<Friend>) msg.obj;
        mListView.setVisibility(View.GONE);
        if (mCacheFansFriendList != null)
        {
            fansList.addAll(mCacheFansFriendList);
            fansListAdapter.notifyDataSetChanged();
        }
        mListView.setVisibility(View.VISIBLE);
        checkHasNextPage();
        isLoading = false;

        if (mCacheFansFriendList != null && mCacheFansFriendList.size() > 0)
        {
        	mCacheFansFriendList.clear();
        }
    }

    /*
     * 获取网络失败
     */
    public void fetchFailed()
    {
        // Used for every tab outside square mode: ends the pull, allows the next pull-up and
        // closes the loading dialog; the list keeps the rows it had.
        checkHasNextPage();
        isLoading = false;
        hideLoadingDialog();
    }

    public void showWorld(Integer worldId)
    {
        // Guarded by isLeaving like the other screen openers.
        if (!isLeaving)
        {
            isLeaving = true;

            Intent intent = new Intent();
            intent.setClass(this, OnlineZoomTourActivity.class);
            intent.putExtra("worldId", worldId);
            startActivity(intent);

        }
    }

    public void optMore(final Integer worldId, final Integer position)
    {
        // Builds a menu of share, report (only on someone else's page) and cancel; each button
        // dismisses the menu before acting.
        final PopupListMenuDialogFragment frag = new PopupListMenuDialogFragment();

        // Share
        frag.addButton(0, getString(R.string.share), new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                frag.dismiss();
                optShare(worldId, position);
            }
        });

        // Compares the boxed page owner id with the logged-in user's id by value.
        if (!userId.equals(UserInfoKeeper.readUserId(getApplicationContext())))
        {
            // Report
            frag.addButton(2, "举报", new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    frag.dismiss();
                    optReport(position);
                }
            });

        }

        // Cancel
        frag.addButton(1, getString(R.string.cancle), new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                frag.dismiss();
            }
        });

        frag.show(this, null, true);
    }

    /*
     * 分享织图
     */
    public void optShare(Integer worldId, Integer position)
    {

        // Request code 2: onActivityResult hands a returned "shareInfo" Bundle to startShare. The
        // position argument is not used here.
        Intent intent = new Intent(this, IndexActivity.class);
        intent.putExtra("worldId", worldId);
        startActivityForResult(intent, 2);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Shows two fixed rows of pager content for the square instead of one row per item; getItem
     * and getItemId carry no data.
     */
    static class SquareHotListViewAdapter extends BaseAdapter
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity activity;

        public SquareHotListViewAdapter(OtherHomeIndexActivity fragment)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            activity = weakReference.get();
        }

        @Override
        public int getCount()
        {
            // 0 rows until galleryList has items, 1 with galleries only, 2 once recommended users
            // are there too. Example: 8 galleries and no users give 1 row.
            return activity.galleryList.size()>0?(activity.friendList.size()>0?2:1):0;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            View titleView;
            // A new row is inflated on every call; convertView is not reused, so each redraw
            // builds new pagers.
            titleView = activity.inflater.inflate(R.layout.zhitu_square_index_hot_content, null);
            View2Pagers view2Pagers = (View2Pagers) titleView.findViewById(R.id.view2pager);
            view2Pagers.setParentListView(activity.mListView.getRefreshableView());
            if (position == 0)
            {

            	 // Row 0 stays an empty shell until at least 6 galleries exist; the tip layout is
            	 // shown only on this row.
            	 if (activity.galleryList.size() == 0 || activity.galleryList.size() < 6)
                 {
                     return titleView;
                 }
            	titleView.findViewById(R.id.linearlayout_tip).setVisibility(View.VISIBLE);

                view2Pagers.setHotData(activity.galleryList, activity.imageLoader, activity.imageOptions, activity.mDisplayMetrics, activity);
            }
            else if (position == 1)
            {

            	 // Row 1 stays empty until at least 3 recommended users exist, and hides the tip
            	 // layout.
            	 if (activity.friendList.size() == 0 || activity.friendList.size() < 3)
                 {
                     return titleView;
                 }
            	titleView.findViewById(R.id.linearlayout_tip).setVisibility(View.GONE);

                view2Pagers.setRecommendData(activity.friendList, activity.imageLoader, activity.imageOptions, activity.mDisplayMetrics, activity);
            }
            else
            {
                return titleView;
            }

            // Reached only after one of the two data setters ran.
            view2Pagers.notiflyAdapter();
            return titleView;
        }
    }

    /**
     * One row per follower, recycling convertView. Every bind sets new listeners that capture this
     * position, so taps always act on the row's current index.
     */
    static class FansListViewAdapter extends BaseAdapter
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity activity;

        public FansListViewAdapter(OtherHomeIndexActivity fragment)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            activity = weakReference.get();
        }

        public long getItemId(int position)
        {
            // The row id is the friend's user id.
            return (long) activity.fansList.get(position).getUserId();
        }

        public Object getItem(int position)
        {
            return activity.fansList.get(position);
        }

        public int getCount()
        {
            return activity.fansList.size();
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final Friend friend = activity.fansList.get(position);
            View view = null;
            List<Button> listBtn = new ArrayList<Button>();

            if (convertView == null)
            {
                view = activity.inflater.inflate(R.layout.zhitu_friend_maintain_item, null);
            }
            else
            {
                view = convertView;
            }

            view.findViewById(R.id.btn_list_item).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    activity.showOtherHome(friend.getUserId());
                }
            });

            TextView name = (TextView) view.findViewById(R.id.textview_name);
            name.setText(friend.getUserName());

            Button concernBtn = (Button) view.findViewById(R.id.button_concern);
            concernBtn.setOnClickListener(new OnClickListener()
            {
                public void onClick(View arg0)
                {
                    // concern saves the position in the shared field and follows the friend that
                    // getConcernId finds at it on the 粉丝 tab.
                    activity.concern(position);
                }
            });

            Button concernedBtn = (Button) view.findViewById(R.id.button_concerned);
            concernedBtn.setOnClickListener(new OnClickListener()
            {

                public void onClick(View v)
                {
                    // updateView marks the row as not followed once the server confirms the unfollow.
                    activity.cancelConcern(position);
                }
            });

            Button concernMutual = (Button) view.findViewById(R.id.button_concerne_mutual);
            concernMutual.setOnClickListener(new OnClickListener()
            {

                public void onClick(View v)
                {
                    activity.cancelConcern(position);
                }
            });

            listBtn.add(concernBtn);
            listBtn.add(concernedBtn);
            listBtn.add(concernMutual);

            // Buttons go in the order follow, followed, mutual, which is the index
            // concernTransaction picks from.
            activity.concernTransaction(listBtn, friend);

            ImageView avatar = (ImageView) view.findViewById(R.id.imageview_avatar);
            // A null path is still passed to the loader, so the empty-image option applies and a
            // recycled row does not keep the previous avatar.
            if (friend.getUserAvatar() != null)
            {
                activity.imageLoader.displayImage(friend.getUserAvatar(), avatar, activity.avatarOptions);
            }
            else
            {
                activity.imageLoader.displayImage(null, avatar, activity.avatarOptions);
            }

            // Runs after concernTransaction, so one's own row keeps all three buttons hidden.
            if (friend.getUserId().equals(UserInfoKeeper.readUserId(activity)))
            {
                concernBtn.setVisibility(View.GONE);
                concernedBtn.setVisibility(View.GONE);
                concernMutual.setVisibility(View.GONE);
            }

            return view;
        }

    }

    /**
     * Same row layout and steps as the follower adapter, over attentionList.
     */
    static class AttentionListViewAdapter extends BaseAdapter
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity activity;

        public AttentionListViewAdapter(OtherHomeIndexActivity fragment)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            activity = weakReference.get();
        }

        public long getItemId(int position)
        {
            return (long) activity.attentionList.get(position).getUserId();
        }

        public Object getItem(int position)
        {
            return activity.attentionList.get(position);
        }

        public int getCount()
        {
            return activity.attentionList.size();
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final Friend friend = activity.attentionList.get(position);
            View view = null;
            List<Button> listBtn = new ArrayList<Button>();

            if (convertView == null)
            {
                view = activity.inflater.inflate(R.layout.zhitu_friend_maintain_item, null);
            }
            else
            {
                view = convertView;
            }

            view.findViewById(R.id.btn_list_item).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    activity.showOtherHome(friend.getUserId());
                }
            });

            TextView name = (TextView) view.findViewById(R.id.textview_name);
            name.setText(friend.getUserName());

            Button concernBtn = (Button) view.findViewById(R.id.button_concern);
            concernBtn.setOnClickListener(new OnClickListener()
            {
                public void onClick(View arg0)
                {
                    // A local friend is marked concerned before the request, so unless the friend
                    // is mutual, concernTransaction shows the followed button on the next redraw.
                    if (friend.isLocal())
                    {
                        activity.attentionList.get(position).setConcerned(true);
                    }

                    activity.concern(position);
                }
            });

            Button concernedBtn = (Button) view.findViewById(R.id.button_concerned);
            concernedBtn.setOnClickListener(new OnClickListener()
            {

                public void onClick(View v)
                {
                    // updateView marks the row as not followed once the server confirms the unfollow.
                    activity.cancelConcern(position);
                }
            });

            Button concernMutual = (Button) view.findViewById(R.id.button_concerne_mutual);
            concernMutual.setOnClickListener(new OnClickListener()
            {

                public void onClick(View v)
                {
                    activity.cancelConcern(position);
                }
            });

            listBtn.add(concernBtn);
            listBtn.add(concernedBtn);
            listBtn.add(concernMutual);

            activity.concernTransaction(listBtn, friend);

            ImageView avatar = (ImageView) view.findViewById(R.id.imageview_avatar);
            if (friend.getUserAvatar() != null)
            {
                activity.imageLoader.displayImage(friend.getUserAvatar(), avatar, activity.avatarOptions);
            }
            else
            {
                activity.imageLoader.displayImage(null, avatar, activity.avatarOptions);
            }

            if (friend.getUserId().equals(UserInfoKeeper.readUserId(activity)))
            {
                concernBtn.setVisibility(View.GONE);
                concernedBtn.setVisibility(View.GONE);
                concernMutual.setVisibility(View.GONE);
            }

            return view;
        }

    }

    /**
     * 织图列表
     */
    static class HomePageListViewAdapter extends BaseAdapter
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity activity;
        /**
         * Full list width and wrapped height, applied to newly inflated rows because they are
         * inflated without a parent.
         */
        private AbsListView.LayoutParams mParams;

        public HomePageListViewAdapter(OtherHomeIndexActivity fragment)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            activity = weakReference.get();
            mParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        public int getCount()
        {
            // The null checks only guard the list reference; the field starts as an empty list.
            return activity.mWorldDtoList != null ? activity.mWorldDtoList.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return activity.mWorldDtoList != null ? activity.mWorldDtoList.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return activity.mWorldDtoList != null ? activity.mWorldDtoList.get(position).getId().intValue() : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ZTWorldOnlineDto worldDto = activity.mWorldDtoList.get(position);
            final int worldId = worldDto.getId();
            View titleView;

            if (convertView == null)
            {
                titleView = activity.inflater.inflate(R.layout.zhitu_homepage_local_zhitu_title_world, null);
                titleView.setLayoutParams(mParams);
            }
            else
            {
                titleView = convertView;
            }

            // 喜欢
            TextView likeCountText = (TextView) titleView.findViewById(R.id.textview_like_count);
            LinearLayout likeOpt = (LinearLayout) titleView.findViewById(R.id.linearlayout_opt_like_count);
            ImageView likeIcon = (ImageView) titleView.findViewById(R.id.imageview_like);

            int likeCount = worldDto.getLikeCount();
            DimensUtil.dimenOptwidth(likeCount, likeOpt);

            likeCountText.setText(String.valueOf(likeCount));
            if (worldDto.getLiked() == 1)
            {
                likeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.zhitu_homepage_index_icon_like_light));
            }
            else
            {
                likeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.zhitu_homepage_index_icon_like_dark));
            }

            // A like tap changes the row's data first: liked 0 with 5 likes becomes liked 1 with
            // 6, then optLike runs. optLikeTask reads the new liked value to choose like or
            // cancel, and updateView's case 3 redraws the row from this data.
            likeOpt.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ZTWorldOnlineDto dto = activity.mWorldDtoList.get(position);
                    Integer liked = dto.getLiked();
                    if (liked == 1)
                    {
                        dto.setLikeCount(dto.getLikeCount() - 1);
                        dto.setLiked(0);
                    }
                    else
                    {
                        dto.setLikeCount(dto.getLikeCount() + 1);
                        dto.setLiked(1);
                    }
                    activity.optLike(position);
                }
            });

            // 收藏
            LinearLayout collectionOpt = (LinearLayout) titleView.findViewById(R.id.linearlayout_opt_collection);
            collectionOpt.setVisibility(View.VISIBLE);
            final ImageView collectionIcon = (ImageView) titleView.findViewById(R.id.imageview_collection);
            changeCollectionBg(position, collectionIcon);
            // A collection tap flips keep and redraws the icon at once; optCollectionTask then
            // reads the new keep to send a collect (1) or a cancel (0).
            collectionOpt.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    ZTWorldOnlineDto dto = activity.mWorldDtoList.get(position);
                    Integer keep = dto.getKeep();
                    if (keep == 1)
                    {
                        dto.setKeep(0);
                    }
                    else
                    {
                        dto.setKeep(1);
                    }
                    changeCollectionBg(position, collectionIcon);
                    activity.optCollection(position);
                }
            });

            // 评论
            TextView commentCountText = (TextView) titleView.findViewById(R.id.textview_comment_count);
            LinearLayout commentOpt = (LinearLayout) titleView.findViewById(R.id.linearlayout_opt_comment_count);
            commentOpt.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    activity.showComment(worldId);
                }
            });

            int commentCount = worldDto.getCommentCount();
            DimensUtil.dimenOptwidth(commentCount, commentOpt);
            commentCountText.setText(String.valueOf(commentCount));

            // 更多
            titleView.findViewById(R.id.linearlayout_opt_more).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    activity.optMore(worldId, position);
                }
            });

            final View parentView = titleView;
            titleView.findViewById(R.id.btn_titleworld_bg).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The click count rises on the data and the visible text only when no screen
                    // is already opening; showWorld checks isLeaving again.
                    if (!activity.isLeaving && worldDto != null)
                    {
                        int clickCountValue = worldDto.getClickCount() + 1;
                        worldDto.setClickCount(clickCountValue);
                        ((TextView) parentView.findViewById(R.id.textview_clickCount)).setText("" + clickCountValue);
                    }
                    activity.showWorld(worldId);
                }
            });

            TextView titleDate = (TextView) titleView.findViewById(R.id.textview_zhitu_create_time);
            titleDate.setText(DateUtil.getShortDate(worldDto.getDateModified()));

            // 描述与标签
            TextView mDesc = (TextView) titleView.findViewById(R.id.textview_zhitu_desc);
            // Labels come first, then the description passed through StringUtil.toDBC; the block
            // is hidden when both are empty.
            String labels = StringUtil.stringFillLabel(worldDto.getWorldLabel());
            if (worldDto.getWorldDesc().length() > 0)
            {
                mDesc.setText(new StringBuilder().append(labels).append(StringUtil.toDBC(worldDto.getWorldDesc())).toString());
                titleView.findViewById(R.id.linearlayout_world_desc).setVisibility(View.VISIBLE);
            }
            else if (labels.length() > 0)
            {
                mDesc.setText(labels);
                titleView.findViewById(R.id.linearlayout_world_desc).setVisibility(View.VISIBLE);
            }
            else
            {
                titleView.findViewById(R.id.linearlayout_world_desc).setVisibility(View.GONE);
            }

            // 位置
            TextView mLoc = (TextView) titleView.findViewById(R.id.textview_zhitu_location);
            mLoc.setText(StringUtil.getShortCut(worldDto.getLocationDesc(), activity.locationDescLimit, "位置"));
            titleView.findViewById(R.id.linearlayout_location).setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // Rows without location text show a tip instead of opening the location
                    // screen.
                    if (!StringUtil.checkIsEmpty(worldDto.getLocationDesc()))
                    {
                        activity.showLocation(worldDto);
                    }
                    else
                    {
                        activity.showTipDialog("没有位置显示");
                    }
                }
            });

            // 封面图
            ImageView imageView = (ImageView) titleView.findViewById(R.id.titleworld_img);
            // Cover height is 0.67 of the padded width. Example: a 1080-pixel screen with 24-pixel
            // padding gives width 1032 and height 691.
            int width = (int) (activity.mDisplayMetrics.widthPixels
                    - 2.0F * activity.getResources().getDimension(R.dimen.homepage_zhituworld_padding));
            int height = (int) (width * 0.67);
            titleView.findViewById(R.id.framelayout_image).getLayoutParams().height = height;

            String titlePath = worldDto.getTitlePath();
            activity.imageLoader.displayImage(titlePath, imageView, activity.options);

            TextView totalSize = (TextView) titleView.findViewById(R.id.textview_totalsize);
            int sizeValue = worldDto.getChildCount();
            totalSize.setText(new StringBuilder().append(sizeValue).append("张").toString());

            TextView clickCount = (TextView) titleView.findViewById(R.id.textview_clickCount);
            clickCount.setText("" + worldDto.getClickCount());

            return titleView;
        }

        private void changeCollectionBg(int position, ImageView collectionIcon)
        {
            // Reads keep from the list at call time, so it reflects a flip made just before.
            if (activity.mWorldDtoList.get(position).getKeep() == 1)
            {
                collectionIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.zhitu_homepage_index_icon_collection_light));
            }
            else
            {
                collectionIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.zhitu_homepage_index_icon_collection_dark));
            }
        }
    }

    /**
     * 根据关系网的关系转换button
     * 
     * @param listBtn
     * @param friend
     */
    private void concernTransaction(List<Button> listBtn, Friend friend)
    {
        // Picks which of the three buttons to show. Local friends: mutual 1 gives index 2, else
        // concerned gives 1, else 0. Others follow getIsMututal: -1 gives 0, 0 gives 1, 1 gives 2,
        // and any other value leaves the buttons as they were.
        if (friend.isLocal())
        {
            if (friend.getIsMututal().intValue() == 1) // 互相关注
            {
                this.switchBtn(listBtn, 2);
            }
            else if (friend.isConcerned()) // 已本地关注
            {
                this.switchBtn(listBtn, 1);
            }
            else
            {
                this.switchBtn(listBtn, 0);
            }
        }
        else
        {
            switch (friend.getIsMututal())
            {
            case -1: // 未关注
                this.switchBtn(listBtn, 0);
                break;
            case 0: // 已关注
                this.switchBtn(listBtn, 1);
                break;
            case 1: // 互相关注
                this.switchBtn(listBtn, 2);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Header variant: hides all three buttons on one's own page, otherwise maps onlineInfo's
     * mutual state like the list variant does for non-local friends. onlineInfo must be set unless
     * the page is one's own.
     */
    private void concernTransaction()
    {
        List<Button> listBtn = new ArrayList<Button>();

        listBtn.add(concernBtn);
        listBtn.add(concernedBtn);
        listBtn.add(concernMutual);

        if (userId.equals(UserInfoKeeper.readUserId(this)))
        {
            for (int i = 0; i < listBtn.size(); i++)
            {
                listBtn.get(i).setVisibility(View.GONE);
            }
        }
        else
        {
            switch (onlineInfo.getIsMututal())
            {
            case -1: // 未关注
                switchLinearLayout(listBtn, 0);
                break;
            case 0: // 已关注
                switchLinearLayout(listBtn, 1);
                break;
            case 1: // 互相关注
                switchLinearLayout(listBtn, 2);
                break;
            default:
                break;
            }
        }
    }

    private void switchLinearLayout(List<Button> listBtn, Integer position)
    {
        // Hides every button, then shows the one at position; an index of 3 or more leaves all of
        // them hidden.
        for (int i = 0; i < listBtn.size(); i++)
        {
            listBtn.get(i).setVisibility(View.GONE);
            if (i == position)
            {
                listBtn.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    private void switchBtn(List<Button> listBtn, Integer position)
    {
        // Same hide-all-then-show-one logic as switchLinearLayout, used for list rows.
        for (int i = 0; i < listBtn.size(); i++)
        {
            listBtn.get(i).setVisibility(View.GONE);
            if (i == position)
            {
                listBtn.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取关注人或者粉丝的ID
     * 
     * @param position
     * @return
     */
    public int getConcernId(Integer position)
    {
        // Reads the user id from the current tab's list; on any other tab it returns 0. Example:
        // on 粉丝 with position 2 it returns fansList.get(2).getUserId().
        int userId = 0;
        if (CURRENT_TAB_TAG.equals("关注"))
        {
            userId = attentionList.get(position).getUserId();
        }
        else if (CURRENT_TAB_TAG.equals("粉丝"))
        {
            userId = fansList.get(position).getUserId();
        }

        return userId;
    }

    public void concern(Integer position)
    {
        showOptingDialog(OtherHomeIndexActivity.this.getResources().getString(R.string.tip_waiting));
        this.position = position;
        // In square mode on the 织图 tab the position indexes the recommended users. Otherwise it
        // indexes the list of the current tab.
        if(!isShowSquare || !CURRENT_TAB_TAG.equals("织图")){
        	 // The task keeps this id from creation, but updateView learns the row only from the
        	 // shared position.
        	 new ConcernTask(this, getConcernId(position)).start();
        }else{
        	 new ConcernTask(this, friendList.get(position).getId()).start();
        }
       
    }

    /**
     * 取消关注
     * 
     * @param position
     */
    public void cancelConcern(final Integer position)
    {
        // Same routing as concern; the 9 reply, through updateView, marks the friend as not
        // followed.
        showOptingDialog(OtherHomeIndexActivity.this.getResources().getString(R.string.tip_waiting));
        this.position = position;
        if(!isShowSquare || !CURRENT_TAB_TAG.equals("织图")){
        	new CancelConcernTask(this, getConcernId(position)).start();
        }else{
        	new CancelConcernTask(this, friendList.get(position).getId()).start();
        }
        
    }

    /**
     * 更新 View
     * 
     * @param itemIndex
     * @param data
     */
    public void updateView(int itemIndex, Bundle data)
    {
        // Called from the 4364 reply with the row saved in position. optType comes from the reply;
        // the tasks pass 3 for like, 4 collection, 7 report, 8 follow and 9 unfollow.
        Integer optType = data.getInt("optType");
        // In square mode on the 织图 tab the rows belong to the recommended-user pager, so
        // friendList is updated and the whole square adapter is redrawn instead of one row view.
        if(isShowSquare && CURRENT_TAB_TAG.equals("织图")){
        	int isMututal = data.getInt("isMututal");
        	if (optType.equals(8))
            {
                friendList.get(itemIndex).setIsMututal(isMututal);
            }
            else if (optType.equals(9))
            {
            	friendList.get(itemIndex).setIsMututal(Friend.MUTUTAL_ATTENTION_NON);
            }
        	squareHotListViewAdapter.notifyDataSetChanged();
        }else{
        	// Maps the data index to a visible child, counting two list positions before data item
        	// 0. Example: item 3 is child 5 when position 0 is first visible, child 4 when 1 is,
        	// and child 0 when 5 is (3 - (5 - 2)). An index outside the visible children gives
        	// null.
        	int visiblePosition = actualListView.getFirstVisiblePosition();

            View view = null;
            if (visiblePosition == 0)
            {
                view = actualListView.getChildAt(itemIndex + 2);
            }
            else if (visiblePosition == 1)
            {
                view = actualListView.getChildAt(itemIndex + 1);
            }
            else if (visiblePosition >= 2)
            {
                visiblePosition = visiblePosition - 2;
                view = actualListView.getChildAt(itemIndex - visiblePosition);
            }

            if (CURRENT_TAB_TAG.equals("织图"))
            {
                switch (optType)
                {
                case 3: // 喜欢
                    // An off-screen row is redrawn from the data by getView later.
                    if (view == null) break;
                    ZTWorldOnlineDto ztWorldOnlineDto = mWorldDtoList.get(itemIndex);

                    TextView likeCountText = (TextView) view.findViewById(R.id.textview_like_count);
                    LinearLayout likeOpt = (LinearLayout) view.findViewById(R.id.linearlayout_opt_like_count);
                    ImageView likeIcon = (ImageView) view.findViewById(R.id.imageview_like);

                    int likeCount = ztWorldOnlineDto.getLikeCount();
                    DimensUtil.dimenOptwidth(likeCount, likeOpt);

                    likeCountText.setText(String.valueOf(likeCount));
                    if (ztWorldOnlineDto.getLiked() == 1)
                    {
                        likeIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.zhitu_homepage_index_icon_like_light));
                    }
                    else
                    {
                        likeIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.zhitu_homepage_index_icon_like_dark));
                    }
                    break;
                default:
                    break;
                }
            }
            else if (CURRENT_TAB_TAG.equals("关注") || CURRENT_TAB_TAG.equals("粉丝"))
            {
                // A confirmed unfollow (9) marks the friend as not mutual; local friends also lose
                // the concerned flag.
                if (optType.equals(9))
                {
                    Friend friend = (CURRENT_TAB_TAG.equals("关注") ? attentionList : fansList).get(itemIndex);
                    friend.setIsMututal(Friend.MUTUTAL_ATTENTION_NON);
                    if (friend.isLocal())
                    {
                        friend.setConcerned(false);
                    }
                }
                // An off-screen row only gets its data updated; getView draws it later.
                if (view == null)
                {
                    if (optType.equals(8))
                    {
                        (CURRENT_TAB_TAG.equals("关注") ? attentionList : fansList).get(itemIndex).setIsMututal(data.getInt("isMututal"));
                    }
                    return;
                }
                Button concernBtn = (Button) view.findViewById(R.id.button_concern);
                Button concernedBtn = (Button) view.findViewById(R.id.button_concerned);
                Button concernMutual = (Button) view.findViewById(R.id.button_concerne_mutual);

                List<Button> listBtn = new ArrayList<Button>();
                listBtn.add(concernBtn);
                listBtn.add(concernedBtn);
                listBtn.add(concernMutual);

                int isMututal = data.getInt("isMututal");

                // A follow reply carries the new mutual state from the server. An unfollow (9) was
                // already applied to the list item above, so that branch only redraws the buttons.
                if (optType.equals(8))
                {
                    if (CURRENT_TAB_TAG.equals("关注"))
                    {
                        attentionList.get(itemIndex).setIsMututal(isMututal);
                        concernTransaction(listBtn, attentionList.get(itemIndex));
                    }
                    else
                    {
                        fansList.get(itemIndex).setIsMututal(isMututal);
                        concernTransaction(listBtn, fansList.get(itemIndex));
                    }
                }
                else if (optType.equals(9))
                {
                    if (CURRENT_TAB_TAG.equals("关注"))
                    {
                        concernTransaction(listBtn, attentionList.get(itemIndex));
                    }
                    else
                    {
                        concernTransaction(listBtn, fansList.get(itemIndex));
                    }
                }
            }
        }
    }

    /**
     * 分享织图
     * 
     * @param data
     */
    public void startShare(Bundle data)
    {
        // Keeps the share data for ShareHelperUpload, which starts sharing once its service
        // connects; without a "shareInfo" key nothing changes.
        if (data != null && data.containsKey("shareInfo"))
        {
            this.shareInfo = (ShareInfo) data.getSerializable("shareInfo");
            this.shareTitlePath = data.getString("shareTitlePath");
            mShareHelper = new ShareHelperUpload(this, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen clears isLeaving so the screen openers work again.
        isLeaving = false;

        switch (requestCode)
        {
        case 2:
            if (data != null)
            {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("shareInfo"))
                {
                    startShare(bundle);
                }
            }
            break;
        case 22:
            if (resultCode == RESULT_OK)
            {
                // Restores the shared tag that the child page reset in its init, then refreshes
                // this page's profile and follow state.
                CURRENT_TAB_TAG = data.getExtras().getString("CURRENT_TAB_TAG");
                refreshFriendState();
            }

            break;
        default:
            break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // When back() handled the key by closing the zoom, true is returned; otherwise control
        // falls through to default, so the platform's back handling runs after back() has set the
        // result.
        boolean result = false;
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK: // 监控/拦截/屏蔽返回键
            if (back())
            {
                result = true;
                break;
            }
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The helper exists only if a share was started.
        if (mShareHelper != null) mShareHelper.destroyShareWidget(OtherHomeIndexActivity.this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        applyScrollListener();
    }

    // AsyncTask

    static class optCollectionTask extends Thread
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity fragment;

        private final int position;

        public optCollectionTask(OtherHomeIndexActivity fragment)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            this.fragment = weakReference.get();
            this.position = fragment.position;
        }

        @Override
        public void run()
        {
            super.run();
            // Reads keep after the tap flipped it: 1 sends a collect request, otherwise a cancel,
            // both tagged 4.
            ZTWorldOnlineDto ztWorldOnlineDto = fragment.mWorldDtoList.get(position);

            if (ztWorldOnlineDto.getKeep() == 1)
            {
                fragment.onlineZTService.collectionZTWorld(ztWorldOnlineDto.getId(), fragment.mAsyncTaskCache,
                        fragment.mHandler, 4);
            }
            else
            {
                fragment.onlineZTService.cancelCollectionZTWorld(ztWorldOnlineDto.getId(), fragment.mAsyncTaskCache,
                        fragment.mHandler, 4);
            }
        }
    }

    static class optLikeTask extends Thread
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity fragment;

        private final int position;

        public optLikeTask(OtherHomeIndexActivity fragment)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            this.fragment = weakReference.get();
            this.position = fragment.position;
        }

        @Override
        public void run()
        {
            super.run();
            // liked was flipped by the tap, so 1 sends a like request and 0 a cancel, both tagged
            // 3.
            ZTWorldOnlineDto ztWorldOnlineDto = fragment.mWorldDtoList.get(position);

            if (ztWorldOnlineDto.getLiked() == 1)
            {
                fragment.onlineZTService.likeZTWorld(ztWorldOnlineDto.getId(), fragment.mAsyncTaskCache, fragment.mHandler,
                        3);
            }
            else
            {
                fragment.onlineZTService.cancelLikeZTWorld(ztWorldOnlineDto.getId(), fragment.mAsyncTaskCache, fragment.mHandler,
                        3);
            }
        }
    }
    
    /**
     * Reads the square's stored data with optType 0; on failure fetchSquarePushFailed starts the
     * network task.
     */
    static class FetchSquarePushLabelIndexCacheTask extends Thread
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity activity;

        public FetchSquarePushLabelIndexCacheTask(OtherHomeIndexActivity fragment)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            activity = weakReference.get();
        }

        @Override
        public void run()
        {
            super.run();

            try
            {
                Thread.sleep(0);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            // Only the gallery list is kept, from the reply; the other two result lists are throwaway.
            activity.servicSquareService.queryCacheSquarePushLabel(activity.mAsyncTaskCache, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), activity.mHandler, OPT_TYPE_FETCH_CACHE);
        }
    }
    
    /**
     * Network square query tagged optType 1, sent after a two-second pause with the flag taken
     * before the pause.
     */
    static class FetchSquarePushLabelIndexTask extends Thread
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity activity;

        public FetchSquarePushLabelIndexTask(OtherHomeIndexActivity fragment)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            activity = weakReference.get();
        }

        @Override
        public void run()
        {
            super.run();
            AtomicBoolean asyncCache = activity.mAsyncTaskCache;

            try
            {
                Thread.sleep(2000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            // As in the cached read, the lists passed in are not kept here; galleryList is
            // replaced from the reply's "worldList".
            activity.servicSquareService.querySquarePushLabelIndex(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), asyncCache,
                    activity.mHandler, true, OPT_TYPE_FETCH_REFRESH);
        }
    }

    
    static class LoadNextPageWorldListTask extends Thread
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity fragment;

        public LoadNextPageWorldListTask(OtherHomeIndexActivity fragment)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            this.fragment = weakReference.get();
        }

        @Override
        public void run()
        {
            super.run();
            AtomicBoolean asyncCache = fragment.mAsyncTaskCache;
            int size = fragment.mWorldDtoList.size();
            Integer maxId = 0;

            // The cursor is the last row's id and the request gets that id minus 1. Example: a
            // last id of 120 sends 119; an empty list sends -1 and skips the one-second wait.
            if (size > 0)
            {
                maxId = (int) fragment.mWorldDtoList.get(size - 1).getId();
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // asyncCache is the current tab's flag, taken before the wait, which clearImageWoker
            // sets when the tab changes.
            fragment.onlineZTService.buildUserZTWorld(fragment.userId, 0, maxId - 1, fragment.limit,
                    asyncCache, fragment.mCacheDtoList, fragment.mHandler);
        }
    }
    
    /**
     * Queries recommended users with optType 2, which fetchSquarePushSuccess handles through its
     * default case.
     */
    static class  FecthRecommendUserTask extends Thread{
    	private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity fragment;

        public FecthRecommendUserTask(OtherHomeIndexActivity fragment)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            this.fragment = weakReference.get();
        }

        @Override
        public void run()
        {
            super.run();
            fragment.friendManagerService.querySquareRecommend(new ArrayList<UserOnlineInfo>(),fragment.mAsyncTaskCache, fragment.mHandler, 2);
        }
    }

    static class FetchOnlineInfoTask extends Thread
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity activity;

        public FetchOnlineInfoTask(OtherHomeIndexActivity fragment)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            activity = weakReference.get();
        }

        @Override
        public void run()
        {
            super.run();

            // A new AtomicBoolean is passed instead of mAsyncTaskCache, so a tab switch never sets
            // this request's flag.
            activity.otherInfoService.getUserOnlineInfo(activity.userId, false, activity.mHandler, new AtomicBoolean());
        }
    }

    /**
     * 加载用户关注列表
     */
    static class LoadNextPageAttentionListTask extends Thread
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity fragment;

        public LoadNextPageAttentionListTask(OtherHomeIndexActivity fragment)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            this.fragment = weakReference.get();
        }

        @Override
        public void run()
        {
            super.run();
            AtomicBoolean asyncCache = fragment.mAsyncTaskCache;
            int size = fragment.attentionList.size();
            Integer maxId = 0;

            // Here the minus 1 is applied before the call, and the cursor uses the friend's getId
            // rather than getUserId. Example: a last id of 57 sends 56; an empty list sends 0 with
            // no wait.
            if (size > 0)
            {
                maxId = (int) fragment.attentionList.get(size - 1).getId() - 1;

                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            fragment.friendManagerService.queryConcerns(fragment.userId, 0, maxId, fragment.limit,
                    asyncCache, fragment.mHandler);

        }
    }

    /**
     * 加载用户粉丝
     */
    static class LoadNextPageFansListTask extends Thread
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity fragment;

        public LoadNextPageFansListTask(OtherHomeIndexActivity fragment)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            this.fragment = weakReference.get();
        }

        @Override
        public void run()
        {
            super.run();
            AtomicBoolean asyncCache = fragment.mAsyncTaskCache;

            int size = fragment.fansList.size();
            Integer maxId = 0;

            if (size > 0)
            {
                // Same cursor rule as the following list, over fansList, sent through
                // queryFollows.
                maxId = (int) fragment.fansList.get(size - 1).getId() - 1;

                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            fragment.friendManagerService.queryFollows(fragment.userId, 0, maxId, fragment.limit,
                    asyncCache, fragment.mHandler);
        }
    }

    static class ConcernTask extends Thread
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity fragment;
        private Integer concernId;

        public ConcernTask(OtherHomeIndexActivity fragment, Integer concernId)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            this.fragment = weakReference.get();
            this.concernId = concernId;
        }

        @Override
        public void run()
        {
            super.run();

            // The follower is the logged-in user, read on this thread; the request is tagged 8.
            Integer uesrId = UserInfoKeeper.readUserId(fragment);

            fragment.friendManagerService.concern(uesrId, concernId, fragment.mAsyncTaskCache,
                    fragment.mHandler, 8);
        }
    }

    static class CancelConcernTask extends Thread
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity fragment;
        private Integer concernId;

        public CancelConcernTask(OtherHomeIndexActivity fragment, Integer concernId)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            this.fragment = weakReference.get();
            this.concernId = concernId;
        }

        @Override
        public void run()
        {
            super.run();

            // The logged-in user stops following concernId; the request is tagged 9.
            Integer uesrId = UserInfoKeeper.readUserId(fragment);

            fragment.friendManagerService.cancelConcern(uesrId, concernId, fragment.mAsyncTaskCache,
                    fragment.mHandler, 9);
        }
    }

    static class optReportTask extends Thread
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity fragment;

        private final int position;

        public optReportTask(OtherHomeIndexActivity fragment)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            this.fragment = weakReference.get();
            this.position = fragment.position;
        }

        @Override
        public void run()
        {
            super.run();
            // Reports the world at the row copied when the task was built, tagged 7.
            ZTWorldOnlineDto ztWorldOnlineDto = fragment.mWorldDtoList.get(position);
            fragment.onlineZTService.reportZTWorld(ztWorldOnlineDto.getId(), fragment.mAsyncTaskCache, fragment.mHandler,
                    7);
        }
    }

    // Handler

    static class ZTWorldIndexHandler extends BaseHandler
    {
        // DYNAMIC RECOMMEND

        // 加载个人动态失败事件
        public static final int DYNAMIC_FAILED_FETCH = 2;

        private WeakReference<OtherHomeIndexActivity> weakReference;

        private OtherHomeIndexActivity activity;
        public static final int DYNAMIC_SUCCESS_FETCH = 1; // 加载个人动态

        public ZTWorldIndexHandler(OtherHomeIndexActivity fragment)
        {
            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            activity = weakReference.get();
        }

        /**
         * Dispatches service replies: 4615 profile info, 4353 page loaded, 4098 page failed, 4099
         * profile info failed, 4364 follow or item operation done, 4103 no permission, 4102 error.
         */
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {

            case 4615: // 初始化用户在线数据

                // onlineInfo must be set before initOnlineInfo, which reads it.
                activity.onlineInfo = (UserOnlineInfo) msg.obj;
                activity.initOnlineInfo();
                break;
            case 4353: // 获取下一页数据成功

                activity.totalCount = msg.getData().getInt("totalCount", 0);
                // A square reply carries the new lists its worker filled; they take the shown lists'
                // place here, on the main thread, before the adapter is told.
                if (msg.getData().containsKey("worldList")) activity.galleryList = (List<ShowWorldDto>) msg.getData().getSerializable("worldList");
                if (msg.getData().containsKey("friendList")) activity.friendList = (List<UserOnlineInfo>) msg.getData().getSerializable("friendList");

                // Routing uses the static tab tag at the time the reply arrives, not the tab that
                // sent the request.
                if (CURRENT_TAB_TAG.equals("织图"))
                {
                	if(!activity.isShowSquare){
                		activity.fetchSuccess();
                	}else{
                		activity.fetchSquarePushSuccess(msg.getData().getInt("optType"));
                	}
                }
                else if (CURRENT_TAB_TAG.equals("关注"))
                {
                	 activity.hideLoadingDialog();
                    activity.fetchAttentionDataSuccess(msg);
                   
                }
                else if (CURRENT_TAB_TAG.equals("粉丝"))
                {
                	 activity.hideLoadingDialog();
                    activity.fetchFansDataSuccess(msg);
                }
                break;

            case 4098: // 获取下一页数据失败

                // Square failures on the 织图 tab go to fetchSquarePushFailed with the reply's
                // optType; every other failure goes to fetchFailed.
                if(!activity.isShowSquare || !CURRENT_TAB_TAG.equals("织图")){
            		activity.fetchFailed();
            	}else{
            		activity.fetchSquarePushFailed(msg.getData().getString("errorMsg"),msg.getData().getInt("optType"));
            	}
                break;
            case 4364: // 关注操作完成

                activity.hideLoadingDialog();
                activity.hiddenOptingDialog();

                activity.showTipDialog(msg.getData().getString("successMsg"));

                // A header operation clears isOtherOpt, takes a new mutual state only from a
                // follow (8) reply and redraws the header buttons; list operations go to
                // updateView with the shared position.
                if (activity.isOtherOpt)
                {
                    activity.isOtherOpt = false;

                    int isMututal = msg.getData().getInt("isMututal");
                    Integer optType = msg.getData().getInt("optType");

                    if (optType.equals(8))
                    {
                        activity.onlineInfo.setIsMututal(isMututal);
                    }

                    activity.concernTransaction();
                }
                else
                {
                    activity.updateView(activity.position, msg.getData());
                }

                break;
            case 4099: // 获取用户信息失败
                activity.hideLoadingDialog();
                activity.showTipDialog(msg.getData().getString("errorMsg"));
                break;
            case 4103: // 无权限
                activity.hideLoadingDialog();
                activity.hiddenOptingDialog();
                activity.showPermissionDialog(msg.getData().getString("errorMsg"));
                break;

            case 4102: // 未知错误
                // Only the operation dialog is hidden here, not the loading dialog.
                activity.hiddenOptingDialog();
                activity.showTipDialog(msg.getData().getString("errorMsg"));
                break;
            }
        }
    }
    
    static class ShareHelperUpload extends ShareHelper
    {
        private WeakReference<OtherHomeIndexActivity> weakReference;
        private OtherHomeIndexActivity fragment;

        public ShareHelperUpload(FragmentActivity activity, OtherHomeIndexActivity fragment)
        {
            super(activity);

            weakReference = new WeakReference<OtherHomeIndexActivity>(fragment);
            this.fragment = weakReference.get();
        }

        @Override
        protected void onShareServiceConnected()
        {
            super.onShareServiceConnected();
            // Starts sharing with the data startShare stored before this helper was built, using
            // ShareHelper.EDITNT_SHARE.
            startShare(fragment.shareInfo, fragment.shareTitlePath, ShareHelper.EDITNT_SHARE);
        }

        @Override
        protected void onShareServiceDisconnected()
        {
            super.onShareServiceDisconnected();
        }
    }

    
}

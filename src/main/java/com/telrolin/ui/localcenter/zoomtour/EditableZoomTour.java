/*
 * Adds an editing mode to the zoom-tour view, in which photo thumbnails move by drag and drop
 * between a bottom selector strip (ThumbHolder), the tour's thumb layer (ZoomTourThumbLayout), a
 * collector strip and a trash button. A drag starts in one of three ways: dragging a selector
 * item, holding a placed thumb past a short delay, or long-pressing the background, which zooms
 * the tour out into a draggable copy. Each drag carries an EditableZoomDragInfo with a source code
 * (-1 background, 0 selector, 1 thumb layer) and a thumb shape (0 arrow, 1 circle), and every drop
 * target switches on these codes. Drop results go to the ZoomTourEditAdapter and
 * ThumbSelectorAdapter supplied through setters, and the views are then refreshed from them.
 * AnimationCache flags mark running animations so that taps, gestures and back navigation are
 * ignored while one plays.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.helper.AnimationHelper;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.util.DimensUtil;
import com.telrolin.htsg.localcenter.zoomtour.EditableListenerInfo;
import com.telrolin.htsg.localcenter.zoomtour.ThumbPosHelper;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.widget.animation.AnimationCache;
import com.telrolin.ui.common.widget.animation.CacheAnimationListener;
import com.telrolin.ui.common.widget.animation.FrameAnimDrawable;
import com.telrolin.ui.common.widget.animation.Rotate3dAnimation;
import com.telrolin.ui.common.widget.dragview.DragController;
import com.telrolin.ui.common.widget.dragview.DragListener;
import com.telrolin.ui.common.widget.dragview.DragSource;
import com.telrolin.ui.common.widget.dragview.DragView;
import com.telrolin.ui.common.widget.dragview.DropTarget;
import com.telrolin.ui.common.widget.view.AdapterView;
import com.telrolin.ui.common.widget.view.Gallery;

public class EditableZoomTour extends SimpleZoomTour implements DragListener
{
    public static final String TAG = "EditableZoomTour";

    /**
     * Inset in pixels between a placed thumb and the edge of the movable area. It shrinks the
     * ThumbPosHelper region on every side and is used by getPosX/getPosY when they clamp a
     * coordinate.
     */
    public static final int EDAGE_WIDTH = 8;

    /**
     * the height of the opt layout when it is collapsed
     */
    public static final int ZOOMTOUR_OPT_MIN_HEIGHT = 20;

    /**
     * These four codes run from 1 to 4. The drag infos built in this class store the literal
     * source codes -1, 0 and 1 instead, and onDragStart is the only place that compares against
     * one of these constants.
     */
    public static final int DRAG_FROM_THUMB_SELECTOR = 1;

    public static final int DRAG_FROM_THUMB_LAYOUT = DRAG_FROM_THUMB_SELECTOR + 1;

    public static final int DRAG_FROM_BG_LAYOUT = DRAG_FROM_THUMB_LAYOUT + 1;

    public static final int DRAG_THUMB_SELECTOR = DRAG_FROM_BG_LAYOUT + 1;

    // widgets added to thumbLayout before any thumb
    private static final int WIGET_IN_THUMB_LAYOUT_COUNT = 7;

    /**
     * Click counter for the double-tap check in thumbHolderItemClickEvent. It is reset to 0 after
     * every second click, and also when more than 500 ms have passed since firstClick.
     */
    private int count = 0;

    /**
     * Time of the first click in a possible double tap, or 0 when no tap is pending.
     */
    private long firstClick = 0;

    /**
     * Time of the second click. It is compared with firstClick and then cleared by
     * clearSelectedThumbClickCount.
     */
    private long lastClick = 0;

    /**
     * minX..maxX and minY..maxY bound the tour area minus thumbOffset on each side. The
     * constructor sets them, and setZoomtourWidth/Height update only the max values.
     */
    private int minX = 0;

    private int maxX = 0;

    private int minY = 0;

    private int maxY = 0;

    /**
     * Boxed Boolean. Long presses start a drag only while it is true. startEdit sets it,
     * cancelEdit clears it, and setEditable can change it directly.
     */
    private Boolean editable = false;

    // animation fields
    private boolean isHideZoomOpt = false;

    /**
     * Milliseconds between ACTION_DOWN and a later ACTION_MOVE on a placed thumb before
     * thumbTouchListener turns the move into a drag.
     */
    private static final int THUMB_DRAG_INTERVAL = 100;

    /**
     * Set while a selector thumb is growing or shrinking. triggerScaleSelectedThumb ignores clicks
     * while it is set, so two size animations never overlap.
     */
    private AnimationCache thumbSelectAnimCache = new AnimationCache();

    // zoomOpt
    private AnimationCache zoomOptAnimCache = new AnimationCache();

    private static final int SELECTED_THUMB_ANIM_DURATION = 200;

    // ZoomTourViews
    private View bgRotateOpt;

    /**
     * optLayoutPadding and optLayoutSpacing are read in initEditWidget and used as the left and
     * bottom margins of ThumbLoader.
     */
    private int optLayoutPadding;

    private int optLayoutSpacing;

    // dimen fields
    private float scale;

    private int scaleThumbSize;

    /**
     * thumbOffset reduced by half of the extra size of the enlarged thumb, so an enlarged thumb
     * keeps the same centre.
     */
    protected int scaleOffset;

    /**
     * Runs every drag and receives touch and key events ahead of the base class. setDragController
     * must be called before any touch or key event reaches this view.
     */
    private DragController mDragController;

    private OnThumbDropListener thumbDropListener;

    private Button arrowModeOptBtn;

    private Button descEditOptBtn;

    private OnProgressSelectThumbListener progressSelectThumbListener;

    private View mCaptureBtn;

    private ThumbCollector thumbCollector;

    private ThumbHolder thumbHolder;

    private BaseAdapter mListAdapter;

    private ThumbSelectorAdapter thumbSelectorAdapter;

    private ImageResizer thumbResizer;

    private ImageResizer thumbScaleResizer;

    private View zoomOptLayout;

    private OnEndDragListener endDragListener;

    private OnStartDragListener startDragListener;

    private OnBeforeEndDragListener beforeEndDragListener;

    private ThumbTrash thumbTrash;

    private View loadCountTip;

    private View tutorials;

    /**
     * Stores tour edits: adding, updating, removing or reverting thumbs and adding titles. Must be
     * set through setEditAdapter before any drop.
     */
    private ZoomTourEditAdapter editAdapter;

    // widget animation
    private Animation slideInAnimation;

    private Animation slideOutAnimation;

    // 添加动画效果
    private Animation slideInLastAnimation;

    private Animation slideOutLastAnimation;

    // 带箭头显示动画
    private boolean hasArrow = false;

    private View arrowAnimLayout;

    private ImageView arrowAnimView;

    private AnimationDrawable arrowAnimDrawable;

    private EditableListenerInfo mEditableListenerInfo;

    // 当前选中thumb的位置
    private int selectedPosition = -1;

    // 当前选中的zoomTourThumbView
    private ZoomTourThumbView currentSelectedView;

    /**
     * Fits drop points into the restricted region set in the constructor, whose right and bottom
     * edges change with setZoomtourWidth/Height and initThumbPosMaxBottom.
     */
    private ThumbPosHelper thumbPosHelper;

    public EditableZoomTour(Context context, int zoomtourWidth, int zoomtourHeight)
    {
        // The superclass constructor must run first because thumbOffset, thumbLayout and
        // logoLayout come from it and the following lines read them.
        super(context, zoomtourWidth, zoomtourHeight);
        minX = thumbOffset;
        maxX = zoomtourWidth - thumbOffset;
        minY = thumbOffset;
        maxY = zoomtourHeight - thumbOffset;
        mEditableListenerInfo = new EditableListenerInfo();
        thumbPosHelper = new ThumbPosHelper(context);
        // Example: a tour 480 px wide with thumbOffset 20 gives minX 20 and maxX 460, so the
        // helper's horizontal range is 28 to 452 after the 8 px inset.
        thumbPosHelper.setRestrictRegion(minX + EDAGE_WIDTH, minY + EDAGE_WIDTH, maxX - EDAGE_WIDTH, maxY
                - EDAGE_WIDTH);
        thumbPosHelper.setOffset(thumbOffset);
        // Builds the editing widgets, then loads the slide animations that hideZoomLayout and
        // showZoomLayout play on them.
        initEditWidget();
        initShowAndHide();

    }

    public View getBgRotateOpt()
    {
        return bgRotateOpt;
    }

    public ThumbPosHelper getThumbPosHelper()
    {
        return thumbPosHelper;
    }

    public boolean isHasArrow()
    {
        return hasArrow;
    }

    /**
     * Stores the flag every time. The arrow hint animation starts only when the flag is true,
     * isShowAnim is true and the animation is not already running, so repeated calls don't restart
     * it.
     */
    public void setHasArrow(boolean hasArrow, boolean isShowAnim)
    {
        this.hasArrow = hasArrow;
        if (hasArrow && !arrowAnimDrawable.isRunning() && isShowAnim)
        {
            showArrowAnim();
        }
    }

    /**
     * Makes the full-screen arrow overlay visible and starts its frames. The FrameAnimDrawable
     * built in initEditWidget hides the overlay again when the frames finish.
     */
    public void showArrowAnim()
    {
        arrowAnimLayout.setVisibility(View.VISIBLE);
        arrowAnimDrawable.start();
    }

    /**
     * Copies the listeners that are in mEditableListenerInfo at call time onto the arrow-mode and
     * description buttons. Listeners assigned to the info object later are not picked up until
     * this runs again.
     */
    public void initListener()
    {
        arrowModeOptBtn.setOnClickListener(mEditableListenerInfo.arrowModeListener);
        descEditOptBtn.setOnClickListener(mEditableListenerInfo.describeListener);
    }

    /**
     * Moves only the right bound. minX and the left edge of the helper region stay as the
     * constructor set them.
     */
    @Override
    public void setZoomtourWidth(int zoomtourWidth)
    {
        super.setZoomtourWidth(zoomtourWidth);
        maxX = zoomtourWidth - thumbOffset;
        thumbPosHelper.setRestrictRegionRight(maxX - EDAGE_WIDTH);
    }

    /**
     * Moves only the bottom bound and the helper's bottom edge. initThumbPosMaxBottom can override
     * that edge later.
     */
    @Override
    public void setZoomtourHeight(int zoomtournHeight)
    {
        super.setZoomtourHeight(zoomtournHeight);
        maxY = zoomtournHeight - thumbOffset;
        thumbPosHelper.setRestrictRegionBottom(maxY - EDAGE_WIDTH);

    }

    /**
     * Sets the helper's bottom edge to 8 px above the thumbHolder's y from
     * DimensUtil.getViewRawPoint. The holder must already be laid out, or the point read will not
     * be its real position.
     */
    public void initThumbPosMaxBottom()
    {
        int[] p = DimensUtil.getViewRawPoint(thumbHolder);
        thumbPosHelper.setRestrictRegionBottom(p[1] - EDAGE_WIDTH);
    }

    /**
     * Builds every editing widget once: the arrow hint overlay, the option bar, and the collector,
     * holder and trash drop areas. It also adds the load-count tip, tutorials, tip logos and
     * rotate button, and wires the gestures on the option bar. The order of the
     * thumbLayout.addView calls fixes the seven fixed children that removeAllThumbs keeps.
     */
    public void initEditWidget()
    {
        arrowAnimLayout = inflate(getContext(), R.layout.zhitu_localcenter_zoomtour_arrow_anim_layout, null);
        RelativeLayout.LayoutParams arrowAnimParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        arrowAnimLayout.setLayoutParams(arrowAnimParams);
        addView(arrowAnimLayout);
        arrowAnimView = (ImageView) arrowAnimLayout.findViewById(R.id.imageview_arrow_anim);

        // hide on begin
        arrowAnimLayout.setVisibility(View.GONE);
        AnimationDrawable frameDrawable = (AnimationDrawable) getResources().getDrawable(
                R.drawable.zhitu_localcenter_zoomtour_icon_arrow_anim);
        // Wraps the frame animation so it can react when the last frame ends. The override refers
        // to this same field, which is already assigned by the time the frames finish.
        arrowAnimDrawable = new FrameAnimDrawable(frameDrawable)
        {

            @Override
            public void onAnimationFinish()
            {
                arrowAnimDrawable.stop();

                arrowAnimLayout.setVisibility(View.GONE);
            }

        };
        arrowAnimView.setImageDrawable(arrowAnimDrawable);
        // initial dimens
        optLayoutPadding = getResources().getDimensionPixelSize(R.dimen.zoomtour_opt_layout_padding);
        optLayoutSpacing = getResources().getDimensionPixelSize(R.dimen.zoomtour_opt_layout_spacing);
        scaleThumbSize = getResources().getDimensionPixelSize(R.dimen.zoomtour_part_scale_thumb_size);
        // Worked numbers: a 60 px enlarged size over a 40 px diameter gives scale 1.5. With a
        // radius of 20, scaleOffset = thumbOffset - (30 - 20), which is thumbOffset - 10.
        scale = (float) scaleThumbSize / thumbDiameter;
        scaleOffset = thumbOffset - (scaleThumbSize / 2 - thumbRadius);
        // ZoomTourOpt
        zoomOptLayout = inflate(mContext, R.layout.zhitu_localcenter_zoomtour_part_thumb_opt, null);

        RelativeLayout.LayoutParams optParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.common_footer_height));

        optParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        zoomOptLayout.setLayoutParams(optParams);
        arrowModeOptBtn = (Button) zoomOptLayout.findViewById(R.id.btn_opt);
        arrowModeOptBtn.setTextColor(getResources().getColorStateList(R.drawable.zhitu_localcenter_zoomtour_btn_tour));
        descEditOptBtn = (Button) zoomOptLayout.findViewById(R.id.btn_first);
        descEditOptBtn.setTextColor(getResources().getColorStateList(R.drawable.zhitu_localcenter_zoomtour_btn_tour));
        // The collector, holder and trash start hidden. startEdit shows the holder, and the
        // collector shows itself only while a drag hovers over it.
        thumbCollector = new ThumbCollector(mContext);
        thumbHolder = new ThumbHolder(mContext);
        thumbTrash = new ThumbTrash(mContext);
        thumbCollector.setVisibility(View.GONE);
        thumbHolder.setVisibility(View.GONE);
        thumbTrash.setVisibility(View.GONE);
        thumbLayout.addView(thumbCollector);
        thumbLayout.addView(thumbHolder);
        thumbLayout.addView(thumbTrash);
        // Registers the holder with the base class's intercept handling, which is defined outside
        // this class.
        addInterceptView(thumbHolder);

        loadCountTip = inflate(mContext, R.layout.zhitu_localcenter_zoomtour_part_load_tip, null);
        loadCountTip.setId(R.id.zoomtour_load_count);
        RelativeLayout.LayoutParams loadCountTipParams = new RelativeLayout.LayoutParams(getResources()
                .getDimensionPixelSize(R.dimen.zoomtour_part_loadcount_width),
                getResources().getDimensionPixelSize(R.dimen.zoomtour_part_loadcount_height));
        // Relative rules refer to R.id.linearlayout_thumb_opt, the flipper inside zoomOptLayout.
        // These rules only take effect while that id is a sibling in the same RelativeLayout.
        loadCountTipParams.addRule(RelativeLayout.ABOVE, R.id.linearlayout_thumb_opt);
        loadCountTipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        loadCountTip.setLayoutParams(loadCountTipParams);
        loadCountTip.setVisibility(View.GONE);
        thumbLayout.addView(loadCountTip);

        tutorials = inflate(mContext, R.layout.zhitu_localcenter_zoomtour_part_tutorials, null);
        tutorials.setId(R.id.zoomtour_tutorials);

        RelativeLayout.LayoutParams tutorialsParams = new RelativeLayout.LayoutParams(-2, -2);
        tutorialsParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.zoomtour_part_loadcount_height);
        tutorialsParams.addRule(RelativeLayout.ABOVE, R.id.linearlayout_thumb_opt);
        tutorialsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tutorials.setLayoutParams(tutorialsParams);
        tutorials.setVisibility(View.VISIBLE);

        // The tip panel inside tutorials appears only if UserInfoKeeper reports that the tutorial
        // has not been read yet.
        if (UserInfoKeeper.readtutorials(mContext))
        {
            tutorials.findViewById(R.id.linearlayout_tip).setVisibility(View.GONE);
        }
        else
        {
            tutorials.findViewById(R.id.linearlayout_tip).setVisibility(View.VISIBLE);
        }
        thumbLayout.addView(tutorials);

        // attach logo
        inflate(mContext, R.layout.zhitu_localcenter_zoomtour_tip_edit, logoLayout);
        inflate(mContext, R.layout.zhitu_localcenter_zoomtour_tip_photo, logoLayout);

        bgRotateOpt = inflate(mContext, R.layout.zhitu_localcenter_zoomtour_part_rotate, null);
        RelativeLayout.LayoutParams bgRotaterParams = new RelativeLayout.LayoutParams(getResources()
                .getDimensionPixelSize(R.dimen.zoomtour_part_bg_rotate_width),
                getResources().getDimensionPixelSize(R.dimen.zoomtour_part_bg_rotate_height));

        bgRotaterParams.addRule(RelativeLayout.ABOVE, R.id.linearlayout_thumb_opt);
        bgRotaterParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bgRotateOpt.setLayoutParams(bgRotaterParams);
        // Called before the rotate button is added, so adjustHolderSize already runs here and sets
        // the holder's left margin to 0.
        setBgRotateOptVisibility(View.GONE);
        thumbLayout.addView(bgRotateOpt);
        thumbLayout.addView(zoomOptLayout);
        mCaptureBtn = findViewById(R.id.btn_capture);
        ViewFlipper mFlipper = (ViewFlipper) zoomOptLayout.findViewById(R.id.linearlayout_thumb_opt);
        final GestureDetector mGestureDetector = new GestureDetector(mContext, new GestureDetector.OnGestureListener()
        {

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e)
            {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // An upward fling of more than 11 px expands the bar and a downward one collapses
                // it. A vertical distance of exactly 11 px does neither. Both checks are skipped
                // while a slide animation is running.
                if (!zoomOptAnimCache.getIsAnimation() && e1.getY() - e2.getY() > 11)
                {
                    showZoomOpt();
                }
                else if (!zoomOptAnimCache.getIsAnimation() && e1.getY() - e2.getY() < 11)
                {
                    hideZoomOpt();
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e)
            {
                // Any touch on the collapsed bar expands it. Returning true from onDown makes
                // GestureDetector report the down as handled, so the listener keeps receiving the
                // gesture's later events and onFling can fire.
                if (isHideZoomOpt && !zoomOptAnimCache.getIsAnimation())
                {
                    showZoomOpt();
                }

                return true;
            }
        });
        mFlipper.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        mFlipper.setLongClickable(true);

        thumbHolder.setOnItemClickListener(thumbHolderItemClickListener);
        thumbHolder.setOnItemLongClickListener(thumbHolderItemLongClickListener);
        thumbHolder.setOnItemShowClickListener(thumbHolderItemShowClickListener);

    }

    /**
     * Shows logoLayout and swaps its two children so that only the add-photo tip (child 1) is
     * visible.
     */
    public void showAddPhotoTip()
    {
        logoLayout.setVisibility(View.VISIBLE);
        logoLayout.getChildAt(0).setVisibility(View.INVISIBLE);
        logoLayout.getChildAt(1).setVisibility(View.VISIBLE);
    }

    public void showEditTip()
    {
        logoLayout.setVisibility(View.VISIBLE);
        logoLayout.getChildAt(0).setVisibility(View.VISIBLE);
        logoLayout.getChildAt(1).setVisibility(View.INVISIBLE);
    }

    /**
     * Hides only child 0 and leaves logoLayout itself visible.
     */
    public void hideEditTip()
    {
        logoLayout.getChildAt(0).setVisibility(View.INVISIBLE);
    }

    public void hideAddPhotoTip()
    {
        logoLayout.getChildAt(1).setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing unless the bar is collapsed. It first restores the full footer height and then
     * slides the content up from the collapsed offset. For a 48 px footer the slide runs from 28
     * px down to 0.
     */
    public void showZoomOpt()
    {
        if (isHideZoomOpt)
        {

            isHideZoomOpt = false;
            int height = getResources().getDimensionPixelSize(R.dimen.common_footer_height);
            int distance = height - ZOOMTOUR_OPT_MIN_HEIGHT;
            RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) zoomOptLayout.getLayoutParams();
            mParams.height = height;
            zoomOptLayout.setLayoutParams(mParams);
            Animation anim = new TranslateAnimation(0f, 0f, distance, 0f);
            anim.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {
                    zoomOptAnimCache.setIsAnimation(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    zoomOptAnimCache.setIsAnimation(false);
                }
            });
            anim.setDuration(200);
            zoomOptLayout.startAnimation(anim);
        }
    }

    /**
     * Skipped while the thumbs are hidden, according to the base class. The height drops to
     * ZOOMTOUR_OPT_MIN_HEIGHT only in onAnimationEnd, after the 200 ms slide, so the full bar
     * stays visible while it moves.
     */
    public void hideZoomOpt()
    {
        if (!isHideThumb())
        {
            isHideZoomOpt = true;
            int height = getResources().getDimensionPixelSize(R.dimen.common_footer_height);
            int distance = height - ZOOMTOUR_OPT_MIN_HEIGHT;
            Animation anim = new TranslateAnimation(0f, 0f, 0f, distance);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    zoomOptAnimCache.setIsAnimation(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) zoomOptLayout.getLayoutParams();
                    mParams.height = ZOOMTOUR_OPT_MIN_HEIGHT;
                    zoomOptLayout.setLayoutParams(mParams);
                    zoomOptAnimCache.setIsAnimation(false);
                }
            });
            zoomOptLayout.startAnimation(anim);
        }
    }

    /**
     * Re-enables only the back button and sets the rotate button's listener from the current
     * mEditableListenerInfo. btn_first is the description button, and its listener is restored by
     * initListener, not here.
     */
    public void enableZoomOptBtns()
    {
        Button btnBack = (Button) zoomOptLayout.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                back();
            }
        });
        btnBack.setTextColor(getResources().getColorStateList(R.drawable.zhitu_localcenter_zoomtour_btn_tour));
        bgRotateOpt.setOnClickListener(mEditableListenerInfo.bgRotateListener);
    }

    /**
     * Clears the listeners of btn_first and btn_back and paints both gray with a plain color, so
     * the pressed-state color list no longer applies.
     */
    public void disableZoomOptBtns()
    {
        Button btnFirst = (Button) zoomOptLayout.findViewById(R.id.btn_first);
        Button btnBack = (Button) zoomOptLayout.findViewById(R.id.btn_back);
        btnFirst.setOnClickListener(null);
        btnBack.setOnClickListener(null);
        // do not use selector!
        btnBack.setTextColor(getResources().getColor(R.color.gray_909090));
        btnFirst.setTextColor(getResources().getColor(R.color.gray_909090));
    }

    private AdapterView.OnItemClickListener thumbHolderItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {

            thumbHolderItemClickEvent(view, position);
        }
    };

    /**
     * Always declines. Drags from the selector start through the show-click callback below
     * instead.
     */
    private AdapterView.OnItemLongClickListener thumbHolderItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            return false;

        }
    };

    private AdapterView.OnItemShowClickListener thumbHolderItemShowClickListener = new AdapterView.OnItemShowClickListener()
    {

        @Override
        public boolean onItemShowClick(AdapterView<?> parent, View view, int position, long id)
        {
            return thumbHolderItemLongClickEvent(view, position);
        }
    };

    /**
     * Turns a press-and-move on a placed thumb into a drag. ACTION_DOWN stores a start time. The
     * first ACTION_MOVE at least 100 ms later sets isDragged and clears startTime, so this only
     * happens once per press. The next move clears isDragged again, and ACTION_UP is consumed only
     * while isDragged is still set. CANCEL and OUTSIDE reset both values.
     */
    private OnTouchListener thumbTouchListener = new OnTouchListener()
    {
        private long startTime = 0;

        boolean isDragged = false;

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    startTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    if (isDragged)
                    {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    isDragged = false;
                    startTime = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isDragged)
                    {
                        if (startTime != 0 && System.currentTimeMillis() - startTime >= THUMB_DRAG_INTERVAL)
                        {
                            isDragged = true;
                            startTime = 0;
                            return thumbLongClickEvent(v);
                        }
                    }
                    else
                    {
                        isDragged = false;
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Starts a MOVE drag of the selector item under the finger, only when no tour is loading and
     * editing is on. The drag offset depends on whether the item is the enlarged one (scale
     * offsets) and whether arrows apply. Arrow thumbs get angle 0 and circle thumbs get -1, stored
     * in tag_degree. Returns true only when a drag started.
     */
    private boolean thumbHolderItemLongClickEvent(View view, int position)
    {
        boolean isDragEvent = false;
        if (!isLoading() && editable)
        {
            EditableZoomDragInfo dragInfo = new EditableZoomDragInfo();
            // drag source 0: thumb selector
            dragInfo.setDragSourceType(0);
            int offsetX = 0;
            int offsetY = 0;
            int degree = 0;
            // Arrow thumbs need both a current tour and hasArrow. Otherwise the dragged thumb is a
            // circle.
            if (getCurrentTourId() != NO_PREV_TOUR_TAG && isHasArrow())
            {
                if (position == selectedPosition)
                {
                    offsetX = offsetY = getDimenConfigure().getArrowThumbScaleOffset();
                }
                else
                {
                    offsetX = offsetY = getDimenConfigure().getArrowThumbOffset();
                }
                degree = 0;
                // thumb type 0: arrow
                dragInfo.setThumbType(0);
            }
            else
            {
                if (position == selectedPosition)
                {
                    offsetX = offsetY = getDimenConfigure().getCircleThumbScaleOffset();
                }
                else
                {
                    offsetX = offsetY = getDimenConfigure().getCircleThumbOffset();
                }

                degree = -1;
                // thumb type 1: circle
                dragInfo.setThumbType(1);
            }

            // The drag source is the ZoomTourThumbView inside the list item, not the item itself.
            // Drop targets later read its tag_tour_id, tag_thumb_path and tag_path tags, which
            // ThumbListAdapter.getView sets.
            ZoomTourThumbView thumb = (ZoomTourThumbView) view.findViewById(R.id.image);
            thumb.setTag(R.id.tag_degree, Integer.valueOf(degree));
            DragSource dragSource = (DragSource) thumb;
            String thumbPath = (String) thumb.getTag(R.id.tag_thumb_path);
            mDragController.startDrag(thumb, thumbPath, dragSource, dragInfo, DragController.DRAG_ACTION_MOVE, offsetX,
                    offsetY);
            isDragEvent = true;
        }
        return isDragEvent;
    }

    /**
     * Tells single taps from double taps on selector items. Trace: the first tap sets count to 1
     * and enlarges the thumb, which sets selectedPosition. A second tap on the same item within
     * 500 ms calls progressSelectThumbListener, which must already be set. Later or elsewhere, it
     * toggles the size again, and either way the counters are cleared. If the first tap shrank the
     * thumb, selectedPosition becomes -1, so the second tap toggles again.
     */
    private void thumbHolderItemClickEvent(View view, int position)
    {
        ZoomTourThumbView zoomTourThumbView = (ZoomTourThumbView) view.findViewById(R.id.image);
        String path = (String) zoomTourThumbView.getTag(R.id.tag_thumb_path);

        // A stale first tap (older than 500 ms) restarts the count, so this tap is treated as a
        // new first tap.
        if (firstClick != 0 && System.currentTimeMillis() - firstClick > 500)
        {
            count = 0;
        }
        count++;
        if (count == 1)
        {
            firstClick = System.currentTimeMillis();
            triggerScaleSelectedThumb(zoomTourThumbView, position, path);
        }
        else if (count == 2)
        {
            lastClick = System.currentTimeMillis();
            // 两次点击小于500ms 也就是连续点击
            if (lastClick - firstClick < 500 && selectedPosition == position)
            {
                progressSelectThumbListener.onProgress(position, path);
            }
            else
            {
                triggerScaleSelectedThumb(zoomTourThumbView, position, path);
            }
            clearSelectedThumbClickCount();
            return;
        }
        else
        {
            triggerScaleSelectedThumb(zoomTourThumbView, position, path);
        }
    }
    
    private void clearSelectedThumbClickCount()
    {
        count = 0;
        firstClick = 0;
        lastClick = 0;
    }

    /**
     * Decides from the measured width. A thumb wider than thumbDiameter counts as enlarged and is
     * shrunk, which clears the selection. Otherwise the previously enlarged view is shrunk and
     * this one grows and becomes the selection. Clicks during a running size animation are
     * dropped.
     */
    private void triggerScaleSelectedThumb(final ZoomTourThumbView zoomTourThumbView, final int position, final String path)
    {
        if (!thumbSelectAnimCache.getIsAnimation())
        {
            int width = zoomTourThumbView.getMeasuredWidth();// 当前大小
            if (width > thumbDiameter)// 缩小
            {
                shrinkSelectedThumb(zoomTourThumbView, path);
                // clear data,需要重新点击判断
                selectedPosition = -1;
                currentSelectedView = null;
            }
            else
            {
                if (currentSelectedView != null)
                {
                    String currPath = (String) currentSelectedView.getTag(R.id.tag_thumb_path);
                    shrinkSelectedThumb(currentSelectedView, currPath);// 还原上一个
                }
                selectedPosition = position;
                currentSelectedView = zoomTourThumbView;
                scaleSelectedThumb(zoomTourThumbView, path);// 放大当前
            }
        }
    }

    /**
     * Starts a MOVE drag of a placed thumb (source 1), only when no tour is loading and editing is
     * on. It overwrites the inherited thumbOffset with the circle or arrow offset, so later code
     * reading thumbOffset sees this value. In circle mode the angle tag becomes -1. In arrow mode
     * a missing or negative angle becomes 0 and a non-negative angle is kept.
     */
    private boolean thumbLongClickEvent(View v)
    {
        boolean isDragEvent = false;
        if (!isLoading() && editable)
        {
            EditableZoomDragInfo dragInfo = new EditableZoomDragInfo();
            // drag source 1: thumb layout
            dragInfo.setDragSourceType(1);
            DragSource dragSource = (DragSource) v;
            if (!isHasArrow())
            {
                thumbOffset = getDimenConfigure().getCircleThumbOffset();
                v.setTag(R.id.tag_degree, -1);
                dragInfo.setThumbType(1);
            }
            else
            {
                thumbOffset = getDimenConfigure().getArrowThumbOffset();
                Integer degree = (Integer) v.getTag(R.id.tag_degree);
                if (degree == null || degree < 0)
                {
                    v.setTag(R.id.tag_degree, 0);
                }
                dragInfo.setThumbType(0);
            }
            String thumbPath = (String) v.getTag(R.id.tag_thumb_path);
            mDragController.startDrag(v, thumbPath, dragSource, dragInfo, DragController.DRAG_ACTION_MOVE, thumbOffset,
                    thumbOffset);
            isDragEvent = true;
        }
        return isDragEvent;
    }

    /**
     * Grows the thumb from its measured size by the factor (scale - 1) over 200 ms. Example: at 40
     * px with scale 1.5, x is 0.5, so the width reaches 40 + 20 = 60 at the end. The larger image
     * is loaded through thumbScaleResizer when the animation starts, so that resizer must be set
     * first.
     */
    private void scaleSelectedThumb(final ZoomTourThumbView zoomTourThumbView, final String path)
    {
        final float x = scale - 1;
        final int initialWidth = zoomTourThumbView.getMeasuredWidth();
        final int initialHeight = zoomTourThumbView.getMeasuredHeight();
        Animation anim = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                zoomTourThumbView.getLayoutParams().width = initialWidth + (int) (initialWidth * interpolatedTime * x);
                zoomTourThumbView.getLayoutParams().height = initialHeight
                        + (int) (initialHeight * interpolatedTime * x);
                zoomTourThumbView.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };
        anim.setDuration(SELECTED_THUMB_ANIM_DURATION);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                thumbScaleResizer.loadImage(path, zoomTourThumbView.getThumbView());
                thumbSelectAnimCache.setIsAnimation(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                thumbSelectAnimCache.setIsAnimation(false);
            }
        });
        zoomTourThumbView.startAnimation(anim);
    }

    /**
     * Inverse of scaleSelectedThumb. With x = scale / (scale - 1), the view loses width * t / x.
     * Example: scale 1.5 gives x = 3, so 60 px loses 20 and ends at 40. The normal-size image is
     * reloaded through thumbResizer only after the shrink finishes.
     */
    private void shrinkSelectedThumb(final ZoomTourThumbView zoomTourThumbView, final String path)
    {
        final float x = scale / (scale - 1);
        final int initialWidth = zoomTourThumbView.getMeasuredWidth();
        final int initialHeight = zoomTourThumbView.getMeasuredHeight();
        Animation anim = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                zoomTourThumbView.getLayoutParams().width = initialWidth - (int) (initialWidth * interpolatedTime / x);
                zoomTourThumbView.getLayoutParams().height = initialHeight
                        - (int) (initialHeight * interpolatedTime / x);
                zoomTourThumbView.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };
        anim.setDuration(SELECTED_THUMB_ANIM_DURATION);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                thumbSelectAnimCache.setIsAnimation(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                thumbResizer.loadImage(path, zoomTourThumbView.getThumbView());
                thumbSelectAnimCache.setIsAnimation(false);
            }
        });
        zoomTourThumbView.startAnimation(anim);
    }

    public void setThumbSelection(int position, boolean animate)
    {
        thumbHolder.setSelection(position, animate);
    }

    /**
     * Refreshes the selector list and then updates the load-count tip from the new count.
     * setThumbSelectorAdapter must have run first so that mListAdapter exists.
     */
    public void notifySelectThumbDataSetChanged()
    {
        mListAdapter.notifyDataSetChanged();
        animTriggerShowLoadCountTip();
    }

    /**
     * With one or more items, it slides the tip in if it is GONE, writes the count and plays a
     * scale pulse. With zero items, it slides the tip out if it is VISIBLE. Any other visibility
     * state is left alone.
     */
    private void animTriggerShowLoadCountTip()
    {
        int count = mListAdapter.getCount();
        if (count > 0)
        {
            if (loadCountTip.getVisibility() == View.GONE)
            {
                animShowLoadCountTip();
            }
            TextView text = (TextView) findViewById(R.id.textview_selected_thumb_count);
            text.setText(String.valueOf(count));
            Animation scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.zhitu_zoomtour_load_tip_scale);
            text.startAnimation(scaleAnimation);
        }
        else
        {
            if (loadCountTip.getVisibility() == View.VISIBLE)
            {
                animHideLoadCountTip();
            }
        }
    }

    /**
     * The rotate button is shown only when a current tour exists, that is, when the id differs
     * from NO_PREV_TOUR_TAG.
     */
    public void triggerBgRotate()
    {
        if (getCurrentTourId() != NO_PREV_TOUR_TAG)
        {
            setBgRotateOptVisibility(View.VISIBLE);
        }
        else
        {
            setBgRotateOptVisibility(View.GONE);
        }
    }

    /**
     * The holder's left margin follows the button. While the button is visible the holder starts
     * one button width from the left, and otherwise at 0.
     */
    public void setBgRotateOptVisibility(int visibility)
    {
        bgRotateOpt.setVisibility(visibility);

        if (visibility == View.VISIBLE)
        {
            int marginLeft = getResources().getDimensionPixelSize(R.dimen.zoomtour_part_bg_rotate_width);
            adjustHolderSize(marginLeft);
        }
        else
        {
            adjustHolderSize(0);
        }
    }

    public void adjustHolderSize(int marginLeft)
    {
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) thumbHolder.getLayoutParams();
        params.leftMargin = marginLeft;
        thumbHolder.requestLayout();
    }

    /**
     * Visibility is set before the slide starts so the animation has a visible view to move.
     */
    private void animShowLoadCountTip()
    {
        Animation slideInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
        loadCountTip.setVisibility(View.VISIBLE);
        loadCountTip.startAnimation(slideInAnimation);
    }

    /**
     * The tip is set to GONE only when the slide-out ends, so it stays visible while it moves.
     */
    private void animHideLoadCountTip()
    {
        Animation slideOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                loadCountTip.setVisibility(View.GONE);
            }
        });
        loadCountTip.startAnimation(slideOutAnimation);
    }

    /**
     * remove from the current tour and revert it to the thumb selector
     */
    public void revertThumbFromCurrentTour(ZoomTourThumbView thumb)
    {
        // Reads the id from tag_tour_id, removes the view from the thumb layer, and asks the edit
        // adapter to move that thumb out of the current tour back to the selector. The tag must
        // hold an Integer, because the cast unboxes it.
        int thumbId = (Integer) thumb.getTag(R.id.tag_tour_id);
        removeInThumbLayout(thumb);
        int currentTourId = getCurrentTourId();
        editAdapter.revertTour(currentTourId, thumbId);
    }

    /**
     * used by thumbTrash
     */
    public void removeThumbFromCurrentTour(ZoomTourThumbView thumb)
    {
        int thumbId = (Integer) thumb.getTag(R.id.tag_tour_id);
        removeInThumbLayout(thumb);
        int currentTourId = getCurrentTourId();
        editAdapter.removeTour(currentTourId, thumbId);
    }

    /**
     * Registers a title entry for the thumb's tour id, then enters that tour at the thumb's px/py
     * tags. The second overload does the same from explicit values.
     */
    public void addTitle(ZoomTourThumbView thumb)
    {
        // get info for add title and enter tour
        Integer tourId = (Integer) thumb.getTag(R.id.tag_tour_id);
        ZoomTourThumbInfo thumbInfo = new ZoomTourThumbInfo();
        thumbInfo.setTourId(tourId);
        editAdapter.addTitle(thumbInfo);

        enter(tourId, (Integer) thumb.getTag(R.id.tag_px), (Integer) thumb.getTag(R.id.tag_py));
    }

    public void addTitle(Integer tourId, Integer px, Integer py)
    {
        // get info for add title and enter tour
        ZoomTourThumbInfo thumbInfo = new ZoomTourThumbInfo();
        thumbInfo.setTourId(tourId);
        editAdapter.addTitle(thumbInfo);
        // enter the new tour
        enter(tourId, px, py);
    }

    /**
     * Adds the view to the layer, loads its image through thumbResizer, and then stores it in the
     * current tour. The stored values are read back from the view's tags, which setTags and
     * setUpThumb must already have filled. The loading placeholder is set on the shared
     * thumbResizer, so it also applies to its later loads.
     */
    public void addThumbToCurrentTour(ZoomTourThumbView thumb)
    {
        // setUpThumb add Tags
        String thumbPath = (String) thumb.getTag(R.id.tag_thumb_path);
        String path = (String) thumb.getTag(R.id.tag_path);
        // add to thumbLayout
        thumbLayout.addView(thumb);

        // loading thumb
        thumbResizer.setLoadingImage(R.drawable.zhitu_common_btn_zoomtour_thumb);
        thumbResizer.loadImage(thumbPath, thumb.getThumbView());

        int currentTourId = getCurrentTourId();
        editAdapter.addThumb(currentTourId, new ZoomTourThumbInfo((Integer) thumb.getTag(R.id.tag_tour_id),
                (Integer) thumb.getTag(R.id.tag_px), (Integer) thumb.getTag(R.id.tag_py), thumbPath, path,
                (Integer) thumb.getTag(R.id.tag_degree)));
    }

    /**
     * Finds the thumb by its plain tag through findViewWithTag, which compares the tag with
     * thumbId using equals, so a thumb's plain tag must be its Integer id. It then moves and
     * rotates the thumb, and saves the data read back from the view's tags.
     */
    public void updateThumbToCurrentTour(Integer thumbId, Integer px, Integer py, Integer degree)
    {

        ZoomTourThumbView thumb = (ZoomTourThumbView) thumbLayout.findViewWithTag(thumbId);

        thumb.setPos(px, py);
        if (thumb instanceof ZoomTourThumbView)
        {
            thumb.setAlpha(150.0F);
        }
        thumb.displayAngle(degree);

        int currentTourId = getCurrentTourId();
        editAdapter.updateThumb(currentTourId, new ZoomTourThumbInfo((Integer) thumb.getTag(R.id.tag_tour_id),

                (Integer) thumb.getTag(R.id.tag_px), (Integer) thumb.getTag(R.id.tag_py),
                (String) thumb.getTag(R.id.tag_thumb_path), (String) thumb.getTag(R.id.tag_path)

                , (Integer) thumb.getTag(R.id.tag_degree)));

    }

    /**
     * Leaves edit mode. Drags stop because editable is false, the editing widgets hide, and the
     * option bar shows back in place of btn_opt.
     */
    public void cancelEdit()
    {
        editable = false;
        loadCountTip.setVisibility(View.GONE);
        tutorials.setVisibility(View.GONE);
        thumbHolder.setVisibility(View.GONE);
        mCaptureBtn.setVisibility(View.GONE);
        setBgRotateOptVisibility(View.GONE);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_opt).setVisibility(View.GONE);
    }

    /**
     * Enters edit mode and reverses cancelEdit. It also refreshes the rotate button and load-count
     * tip, and shows the thumbs unless the base class reports them hidden.
     */
    public void startEdit()
    {
        editable = true;
        thumbHolder.setVisibility(View.VISIBLE);
        mCaptureBtn.setVisibility(View.VISIBLE);
        triggerBgRotate();
        thumbCollector.setVisibility(View.INVISIBLE);
        animTriggerShowLoadCountTip();
        tutorials.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_opt).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        if (!isHideThumb())
        {
            showThumbs();
        }
    }

    /**
     * Recycles the thumb views first and then removes every child after the seven fixed widgets.
     * The recycle bin commits last, after the views are detached.
     */
    @Override
    protected void removeAllThumbs()
    {

        int count = thumbLayout.getChildCount();
        // recycle
        recycleThumbView();
        // keep the widgets added before the thumbs
        thumbLayout.removeViews(WIGET_IN_THUMB_LAYOUT_COUNT, count - WIGET_IN_THUMB_LAYOUT_COUNT);
        if (recycleViewBin != null)
        {
            recycleViewBin.commit();
        }
    }

    /**
     * Resets to an empty state with no thumbs, no backgrounds and an empty tour stack.
     */
    private void clear()
    {
        removeAllThumbs();
        bgLayout.removeAllViews();
        tourList.clear();
    }

    /**
     * tourList acts as a stack of entered tours. With fewer than two entries a toast says this is
     * the first layer. Otherwise it goes back from the last entry to the one before, at the last
     * entry's px/py, and pops it. Example: [A, B, C] goes back from C to B and leaves [A, B].
     * Nothing happens while mTmpAnimCache is running.
     */
    private void backWithTmp(ScaleZoomRoundView scaleTmpView)
    {
        if (!mTmpAnimCache.getIsAnimation())
        {
            int len = tourList.size();
            if (len < 2)
            {
                Toast.makeText(mContext.getApplicationContext(), R.string.localcenter_zoomtour_at_first_layer,
                        Toast.LENGTH_SHORT).show();
            }
            else
            {
                ZoomTourThumbInfo currTourInfo = tourList.get(len - 1);
                ZoomTourThumbInfo tourInfo = tourList.get(len - 2);
                back(currTourInfo.getTourId().intValue(), tourInfo.getTourId().intValue(), currTourInfo.getPx()
                        .intValue(), currTourInfo.getPy().intValue(), scaleTmpView);
                tourList.remove(len - 1);
            }
        }
    }

    /**
     * Clamps only values outside minX..maxX, and moves them 8 px inside the bound. Example: minX
     * 20, maxX 460 turns 5 into 28 and 470 into 452, while 24 stays 24 even though it lies within
     * the inset.
     */
    private int getPosX(int x)
    {
        if (x < minX)
        {
            x = minX + EDAGE_WIDTH;
        }
        else if (x > maxX)
        {
            x = maxX - EDAGE_WIDTH;
        }
        return x;
    }

    /**
     * Same clamping as getPosX on the vertical range minY..maxY.
     */
    private int getPosY(int y)
    {
        if (y < minY)
        {
            y = minY + EDAGE_WIDTH;
        }
        else if (y > maxY)
        {
            y = maxY - EDAGE_WIDTH;
        }
        return y;
    }

    /**
     * Rotates the current background, which is always child 0 of bgLayout, about its centre over
     * 500 ms. A freshly built background waits invisible behind it in the stack order. When the
     * rotation ends, the new view gets the tour setup and is shown, and the old one is hidden. The
     * old view is removed in a post so the hierarchy does not change inside the animation
     * callback. The old view must carry tag_width and tag_height.
     */
    public void refreshCurrentBackground(float rotateDregree)
    {
        final View preView = bgLayout.getChildAt(0);// pre bg view

        // clear tag rotate anim or other anim
        clearTourSetUp(preView);

        int width = (Integer) preView.getTag(R.id.tag_width);
        int height = (Integer) preView.getTag(R.id.tag_height);
        final BGImageView bgView = mAdapter.buildTour(getCurrentTourId(), false, true);
        bgView.setVisibility(View.INVISIBLE);
        bgLayout.addView(bgView);
        Animation anim = new RotateAnimation(0, rotateDregree, width / 2f, height / 2f);
        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setAnimationListener(new AnimationHelper.SimpleAnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                mTmpAnimCache.setIsAnimation(true);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                setUpTour(bgView);
                bgView.setVisibility(View.VISIBLE);
                preView.clearAnimation();
                preView.setVisibility(View.GONE);
                mTmpAnimCache.setIsAnimation(false);
                bgLayout.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        bgLayout.removeView(preView);
                    }
                });
            }
        });

        preView.clearAnimation();
        preView.startAnimation(anim);
    }

    /**
     * Swaps the background at once, without animation. The new view takes child index 0 because
     * the old one is removed first.
     */
    public void refreshCurrentBackground()
    {
        View preView = bgLayout.getChildAt(0);// pre bg view

        bgLayout.removeView(preView);
        BGImageView bgView = mAdapter.buildTour(getCurrentTourId(), false, true);
        bgLayout.addView(bgView);
        setUpTour(bgView);
    }

    /**
     * Thumbs placed on the layer get the dark background, the drag controller and the
     * press-and-move listener that makes them draggable.
     */
    @Override
    protected void setUpThumb(ZoomTourThumbView thumb)
    {
        super.setUpThumb(thumb);
        thumb.getThumbView().setBackgroundResource(R.drawable.zhitu_common_btn_zoomtour_thumb_dark);
        thumb.setDragController(mDragController);
        thumb.setOnTouchListener(thumbTouchListener);
    }

    @Override
    protected void setUpTour(View bgView)
    {
        super.setUpTour(bgView);
        bgView.setOnLongClickListener(bgLongClickListener);
    }

    @Override
    protected void clearTourSetUp(View bgView)
    {
        super.clearTourSetUp(bgView);
        bgView.setOnLongClickListener(null);
        bgView.setOnTouchListener(null);
    }

    /**
     * The thumb layer is always registered as a drop target. The collector and trash are
     * registered whenever the source code is not DRAG_THUMB_SELECTOR (4), which is true for every
     * code set in this class (-1, 0, 1). Registration happens on every drag start, and onDragEnd
     * removes all targets again.
     */
    @Override
    public void onDragStart(DragSource source, Object dragInfo, int dragAction)
    {
        EditableZoomDragInfo info = (EditableZoomDragInfo) dragInfo;
        mDragController.addDropTarget((DropTarget) thumbLayout);
        if (info.getDragSourceType() != DRAG_THUMB_SELECTOR)
        {
            mDragController.addDropTarget(thumbCollector);
            mDragController.addDropTarget(thumbTrash);
        }
        if (startDragListener != null)
        {
            startDragListener.startDrag();
        }
    }

    /**
     * Call order: drop targets are dropped, then beforeEndDragListener fires, then the trash flip
     * starts. endDragListener fires only after that 400 ms flip ends.
     */
    @Override
    public void onDragEnd()
    {
        mDragController.removeAllDropTargets();
        if (beforeEndDragListener != null)
        {
            beforeEndDragListener.beforeEndDrag();
        }
        thumbTrash.endTrash();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // The drag controller sees key and touch events first. The base class handles an event
        // only when the controller does not consume it.
        return mDragController.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return mDragController.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return mDragController.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction)
    {
        // Unhandled focus moves go only to the drag controller. The base class is not consulted.
        return mDragController.dispatchUnhandledMove(focused, direction);
    }

    /**
     * Builds a new layout on every call, sized with the base class's layoutParams.
     */
    @Override
    public RelativeLayout getBgLayout()
    {
        RelativeLayout bgLayout = new RelativeLayout(mContext);
        bgLayout.setLayoutParams(layoutParams);
        return bgLayout;
    }

    /**
     * onDragStart casts thumbLayout to DropTarget. That cast holds when the layout comes from this
     * method. A new instance is created on every call.
     */
    @Override
    public RelativeLayout getThumbLayout()
    {
        // the thumb layout is a drop target as well
        RelativeLayout thumbLayout = new ZoomTourThumbLayout(mContext);
        thumbLayout.setLayoutParams(layoutParams);
        return thumbLayout;
    }

    /**
     * A long press on the background zooms it out into a temporary round view, which is then
     * dragged as a copy. mTmpAnimCache is marked busy right away, before the animation begins, so
     * back navigation waits. The temporary view is added to thumbLayout so it draws above every
     * thumb. The animation starts a thumb radius up and left of the touch point, so its centre
     * sits under the finger.
     */
    private OnLongClickListener bgLongClickListener = new OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            boolean isDragEvent = false;
            if (!isLoading() && editable)
            {
                mTmpAnimCache.setIsAnimation(true);
                BGImageView bgView = (BGImageView) v;
                int tourId = getCurrentTourId();

                ScaleZoomRoundView tmpView = mAdapter.buildTourTmp(tourId, 0, 0, tmpScaleView, false);

                tmpScaleView = tmpView;
                // add to thumbLayout for draw order over all
                thumbLayout.addView(tmpView);
                int animX = (int) (bgView.getTouchX() - thumbRadius);
                int animY = (int) (bgView.getTouchY() - thumbRadius);
                TmpZoomOutAnimationSet tmpAnim = new TmpZoomOutAnimationSet(true, thumbOffset + animX,
                        animY, (Integer) tmpView.getTag(R.id.tag_left_margin),
                        (Integer) tmpView.getTag(R.id.tag_top_margin));
                tmpAnim.setDuration(200);
                tmpAnim.setAnimationListener(new BGZoomOutAnimListener(mTmpAnimCache, tmpView, bgView, animX, animY));
                tmpView.startAnimation(tmpAnim);
                isDragEvent = true;
            }
            return isDragEvent;
        }
    };

    /**
     * Drives the background drag from the zoom-out animation. On start it fades the background to
     * 20% alpha. Then, if the finger has already left, it clears the fade and cancels the drag.
     * Otherwise it starts a COPY drag (source -1, circle shape) and moves it to the finger's
     * current position. On end it removes the temporary view.
     */
    class BGZoomOutAnimListener extends CacheAnimationListener
    {
        private ImageView tmpImageView;

        private BGImageView dragSource;

        private int touchX;

        private int touchY;

        public BGZoomOutAnimListener(AnimationCache cache, ImageView tmpScaleView, BGImageView dragSource,
                int touchX, int touchY)
        {
            super(cache);
            tmpImageView = tmpScaleView;
            this.dragSource = dragSource;
            this.touchX = touchX;
            this.touchY = touchY;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            thumbLayout.removeView(tmpImageView);

            super.onAnimationEnd(animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

            super.onAnimationRepeat(animation);
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            View bgView = bgLayout.getChildAt(0);
            Animation anim = new AlphaAnimation(1.0f, 0.2f);
            anim.setFillAfter(true);
            anim.setDuration(200);

            bgView.startAnimation(anim);
            if (dragSource.getIsOutOfTouch())
            {

                bgView.clearAnimation();
                mDragController.cancelDrag();
            }
            else
            {
                // start DragController

                String path = (String) dragSource.getTag(R.id.tag_path);

                int currentX = dragSource.getCurrentX().intValue();
                int currentY = dragSource.getCurrentY().intValue();

                EditableZoomDragInfo dragInfo = new EditableZoomDragInfo();
                dragInfo.setThumbType(1);
                // drag source -1: background
                dragInfo.setDragSourceType(-1);
                // The drag starts at the animation's start point and is then moved to where the
                // finger is now, because the finger may have moved since the press.
                mDragController.startDrag(touchX, touchY, path, dragSource, dragInfo, DragController.DRAG_ACTION_COPY,
                        thumbOffset, thumbOffset);
                mDragController.moveDragView(currentX, currentY);
            }
            super.onAnimationStart(animation);
        }
    }

    public DragController getDragController()
    {
        return mDragController;
    }

    /**
     * Also registers this view as the controller's drag listener, so onDragStart and onDragEnd run
     * for every drag.
     */
    public void setDragController(DragController dragController)
    {
        mDragController = dragController;
        mDragController.setDragListener(this);
    }

    public Boolean getEditable()
    {
        return editable;
    }

    public void setEditable(Boolean editable)
    {
        this.editable = editable;
    }

    public OnThumbDropListener getThumbDropListener()
    {
        return thumbDropListener;
    }

    public void setThumbDropListener(OnThumbDropListener thumbDropListener)
    {
        this.thumbDropListener = thumbDropListener;
    }

    public interface OnThumbDropListener
    {
        public void onDrop();
    }

    public void setProgressSelectThumbListener(OnProgressSelectThumbListener l)
    {
        this.progressSelectThumbListener = l;
    }

    public interface OnProgressSelectThumbListener
    {
        void onProgress(int position, String url);
    }

    public View getThumbCollector()
    {
        return thumbCollector;
    }

    public View getThumbTrash()
    {
        return thumbTrash;
    }

    public View getZoomOptLayout()
    {
        return zoomOptLayout;
    }

    public View getThumbHolder()
    {
        return thumbHolder;
    }

    public View.OnLongClickListener getBgLongClickListener()
    {
        return bgLongClickListener;
    }

    public void setBgLongClickListener(OnLongClickListener bgLongClickListener)
    {
        this.bgLongClickListener = bgLongClickListener;
    }

    public void setStartDragListener(OnStartDragListener startDragListener)
    {
        this.startDragListener = startDragListener;
    }

    public OnStartDragListener getStartDragListener()
    {
        return startDragListener;
    }

    public interface OnStartDragListener
    {
        void startDrag();
    }

    public void setEndDragListener(OnEndDragListener dragListener)
    {
        this.endDragListener = dragListener;
    }

    public OnEndDragListener getEndDragListener()
    {
        return endDragListener;
    }

    public interface OnEndDragListener
    {
        void endDrag();
    }

    public void setBeforeEndDragListener(OnBeforeEndDragListener beforeEndDragListener)
    {
        this.beforeEndDragListener = beforeEndDragListener;
    }

    public OnBeforeEndDragListener getBeforeEndDragListener()
    {
        return beforeEndDragListener;
    }

    public interface OnBeforeEndDragListener
    {
        void beforeEndDrag();
    }

    public View getTutorials()
    {
        return tutorials;
    }

    public void setTutorials(View tutorials)
    {
        this.tutorials = tutorials;
    }

    /**
     * A square view of the opt-tip button size, placed above the option bar with the stored
     * padding and spacing as margins. It takes the id that ThumbCollector's alignment rules refer
     * to.
     */
    class ThumbLoader extends RelativeLayout
    {
        private Context mContext;

        private RelativeLayout.LayoutParams mParams;

        public ThumbLoader(Context context)
        {
            super(context);
            mContext = context;
            init();
        }

        private void init()
        {
            setId(R.id.zoomtour_loader);
            inflate(mContext, R.layout.zhitu_localcenter_zoomtour_part_load, this);
            int size = getResources().getDimensionPixelSize(R.dimen.zoomtour_part_opt_tip_btn_size);
            mParams = new RelativeLayout.LayoutParams(size, size);
            mParams.addRule(RelativeLayout.ABOVE, R.id.linearlayout_thumb_opt);
            mParams.leftMargin = optLayoutPadding;
            mParams.bottomMargin = optLayoutSpacing;
            setLayoutParams(mParams);
        }
    }

    /**
     * Strip above the option bar that returns items to the selector. It shows only while a drag is
     * over it, and it accepts every drop.
     */
    class ThumbCollector extends View implements DropTarget
    {
        private RelativeLayout.LayoutParams mParams;

        private Animation fadeAnim;

        public ThumbCollector(Context context)
        {
            super(context);
            init();
        }

        public void init()
        {
            int height = getResources().getDimensionPixelSize(R.dimen.zoomtour_part_thumb_size);
            mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            mParams.addRule(RelativeLayout.ABOVE, R.id.linearlayout_thumb_opt);
            mParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.zoomtour_loader);
            mParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.zoomtour_loader);
            setLayoutParams(mParams);
            setBackgroundResource(R.drawable.zhitu_localcenter_zoomtour_bg_thumb_collector);
            setVisibility(View.INVISIBLE);
            fadeAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            fadeAnim.setDuration(700);
            fadeAnim.setRepeatCount(Animation.INFINITE);
        }

        @Override
        public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo)
        {
            // Source -1: the current tour is reverted into the selector. If there is a parent
            // tour, the view steps back one level with a temporary view built before the revert.
            // At the root the whole view is cleared and the rotate button hidden. Source 1 returns
            // that single thumb. A drop from the selector (0) does nothing here.
            EditableZoomDragInfo info = (EditableZoomDragInfo) dragInfo;
            switch (info.getDragSourceType())
            {
                // dragged from the background
                case -1:
                {
                    Integer currentTourId = getCurrentTourId();
                    Integer prevTourId = getPrevTourId();
                    if (prevTourId != NO_PREV_TOUR_TAG)
                    {
                        ScaleZoomRoundView tmpView = mAdapter.buildTourTmp(currentTourId, 0, 0, tmpScaleView, false);

                        thumbHolder.revertTour(getPrevTourId(), currentTourId);
                        backWithTmp(tmpView);
                    }
                    else
                    {
                        thumbHolder.revertTour(getPrevTourId(), currentTourId);
                        clear();
                        setBgRotateOptVisibility(View.GONE);
                    }
                    if (getEditableListenerInfo().bgDelListener != null)
                    {
                        getEditableListenerInfo().bgDelListener.runAfter();
                    }
                }
                    break;
                // dragged from the thumb layout
                case 1:
                    ZoomTourThumbView thumbView = (ZoomTourThumbView) source;
                    thumbHolder.revertTourThumb(thumbView);
                    break;
            }
        }

        @Override
        public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                Object dragInfo)
        {
            setVisibility(View.VISIBLE);
        }

        @Override
        public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                Object dragInfo)
        {
        }

        @Override
        public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                Object dragInfo)
        {
            setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                Object dragInfo)
        {
            return true;
        }

        @Override
        public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                Object dragInfo, Rect recycle)
        {
            return null;
        }
    }

    /**
     * The thumb layer as a drop target: it turns the drop point into a thumb centre and places a
     * new thumb or moves an existing one.
     */
    class ZoomTourThumbLayout extends RelativeLayout implements DropTarget
    {
        public ZoomTourThumbLayout(Context context)
        {
            super(context);
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            setLayoutParams(mParams);
        }

        @Override
        public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo)
        {
            // xOffset指的是距离drgaView的x轴距离，yOffset指的是距离dragView的y轴距离
            EditableZoomDragInfo info = (EditableZoomDragInfo) dragInfo;
            // Converts the drop point into the thumb's centre: x - xOffset gives the drag view's
            // left edge, the shape's offset moves it to the image, and half the diameter reaches
            // the middle. Example: x 200, xOffset 30, circle offset 10, diameter 40 gives 200 - 30
            // + 10 + 20 = 200.
            switch (info.getThumbType())
            {
                // arrow thumb
                case 0:
                    x = x - xOffset + getDimenConfigure().getArrowThumbOffset();
                    y = y - yOffset + getDimenConfigure().getArrowThumbOffset();
                    break;
                // circle thumb
                case 1:
                    x = x - xOffset + getDimenConfigure().getCircleThumbOffset();
                    y = y - yOffset + getDimenConfigure().getCircleThumbOffset();
                    break;
            }

            x = x + getDimenConfigure().getThumbDiameter() / 2;
            y = y + getDimenConfigure().getThumbDiameter() / 2;
            // Source -1 only undoes the background fade. Source 0 creates a thumb from a selector
            // item. Source 1 moves an existing thumb. Sources 0 and 1 fit the centre into the
            // allowed region through thumbPosHelper, and dragView must be a RotateDragView so its
            // angle can be read.
            switch (info.getDragSourceType())
            {
                // dragged from the background
                case -1:
                {
                    // 恢复到最初状态
                    ImageView bgView = (ImageView) bgLayout.getChildAt(0);
                    bgView.clearAnimation();
                }
                    break;
                // dragged from the thumb selector
                case 0:
                    ZoomTourThumbView selectView = (ZoomTourThumbView) source;
                    Integer selectTourId = (Integer) selectView.getTag(R.id.tag_tour_id);
                    ZoomTourThumbView newThumb = null;
                    // Uses a recycled view when the bin has one, and creates a new view otherwise.
                    if (recycleViewBin != null)
                    {
                        newThumb = recycleViewBin.getScrapView();
                    }
                    if (newThumb == null)
                    {
                        newThumb = new ZoomTourThumbView(EditableZoomTour.this.mContext);
                    }
                    Point p = thumbPosHelper.getFitPoint(x, y);
                    newThumb.setTags(selectTourId, p.x, p.y, (String) selectView.getTag(R.id.tag_thumb_path),
                            (String) selectView.getTag(R.id.tag_path), ((RotateDragView) dragView).getAngle());
                    setUpThumb(newThumb);
                    // With tours already entered, the thumb joins the current tour. With an empty
                    // stack, a title is created for the thumb's id and that tour is entered.
                    if (tourList.size() > 0)
                    {
                        addThumbToCurrentTour(newThumb);
                    }
                    else
                    {
                        // no tour yet: add the title and enter it
                        addTitle(newThumb);
                    }
                    // The selector item is removed with its collapse animation only after the
                    // placement, so its tags are still readable above.
                    thumbHolder.removeThumb(selectView);
                    if (thumbDropListener != null)
                    {
                        thumbDropListener.onDrop();
                    }
                    break;
                // dragged from the thumb layout
                case 1:
                    ZoomTourThumbView thumbView = (ZoomTourThumbView) source;
                    Point p2 = thumbPosHelper.getFitPoint(x, y);
                    updateThumbToCurrentTour((Integer) thumbView.getTag(R.id.tag_tour_id),
                            p2.x, p2.y,
                            ((RotateDragView) dragView).getAngle());
                    break;
            }

        }

        @Override
        public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                Object dragInfo)
        {

        }

        @Override
        public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                Object dragInfo)
        {

        }

        @Override
        public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                Object dragInfo)
        {

        }

        @Override
        public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                Object dragInfo)
        {
            return true;
        }

        @Override
        public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                Object dragInfo, Rect recycle)
        {
            return null;
        }
    }

    /**
     * Trash button that deletes whatever is dropped on it. Its tip shows while a drag hovers, and
     * it flips out of view when any drag ends.
     */
    class ThumbTrash extends RelativeLayout implements DropTarget
    {

        private RelativeLayout.LayoutParams mParams;

        private Rotate3dAnimation rotationAnim;

        private View trashTip;

        private Context mContext;

        public ThumbTrash(Context context)
        {
            super(context);
            mContext = context;
            init();
        }

        private void init()
        {
            trashTip = inflate(mContext, R.layout.zhitu_localcenter_zoomtour_part_trash_btn, this).findViewById(
                    R.id.btn_trash_tip);
            int margin = getResources().getDimensionPixelSize(R.dimen.zhitu_banner_btn_margin);
            int marginLeft = getResources().getDimensionPixelSize(R.dimen.zhitu_banner_btn_margin_left);
            mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            mParams.topMargin = margin;
            mParams.leftMargin = marginLeft;
            setLayoutParams(mParams);
            int width = getResources().getDimensionPixelSize(R.dimen.zhitu_banner_btn_width);
            int height = getResources().getDimensionPixelSize(R.dimen.zhitu_banner_btn_height);
            // Turns from 180 to 0 degrees about the button's centre over 400 ms. When it ends, the
            // button hides and endDragListener fires, which is how the end of every drag is
            // reported.
            rotationAnim = new Rotate3dAnimation(180, 0, width / 2, height / 2, 0.0f, false);
            rotationAnim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    setVisibility(View.GONE);
                    if (endDragListener != null)
                    {
                        endDragListener.endDrag();
                    }
                }
            });
            rotationAnim.setDuration(400);
            rotationAnim.setInterpolator(new DecelerateInterpolator());
        }

        public void trashTourThumb(ZoomTourThumbView thumbView)
        {
            removeThumbFromCurrentTour(thumbView);
        }

        public void trashTour(Integer parentTourId, Integer tourId)
        {
            editAdapter.removeTour(parentTourId, tourId);
        }

        private void trashTip()
        {
            trashTip.setVisibility(View.VISIBLE);
        }

        private void clearTrashTip()
        {
            trashTip.setVisibility(View.INVISIBLE);
        }

        private void endTrash()
        {
            startAnimation(rotationAnim);
        }

        @Override
        public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo)
        {
            // Source -1 deletes the current tour from its parent. It then steps back when a parent
            // exists, and otherwise clears everything, hiding the rotate button only if the
            // selector is empty. Source 0 drops the selector item and source 1 deletes the placed
            // thumb.
            EditableZoomDragInfo info = (EditableZoomDragInfo) dragInfo;
            switch (info.getDragSourceType())
            {
                // dragged from the background
                case -1:
                {
                    Integer currentTourId = getCurrentTourId();
                    Integer prevTourId = getPrevTourId();
                    if (prevTourId != NO_PREV_TOUR_TAG)
                    {
                        ScaleZoomRoundView tmpView = mAdapter.buildTourTmp(currentTourId, 0, 0, tmpScaleView, false);
                        trashTour(getPrevTourId(), currentTourId);
                        backWithTmp(tmpView);
                    }
                    else
                    {
                        trashTour(getPrevTourId(), currentTourId);
                        clear();
                        if (thumbSelectorAdapter.getThumbCount() == 0)
                        {
                            setBgRotateOptVisibility(View.GONE);
                        }
                    }
                    if (getEditableListenerInfo().bgDelListener != null)
                    {
                        getEditableListenerInfo().bgDelListener.runAfter();
                    }
                }
                    break;
                // dragged from the thumb selector
                case 0:
                    ZoomTourThumbView thumbSelectorView = (ZoomTourThumbView) source;
                    thumbHolder.removeThumb(thumbSelectorView);
                    break;
                // dragged from the thumb layout
                case 1:
                    ZoomTourThumbView thumbView = (ZoomTourThumbView) source;
                    trashTourThumb(thumbView);
                    break;
            }
        }

        @Override
        public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                Object dragInfo)
        {
            trashTip();
        }

        @Override
        public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                Object dragInfo)
        {

        }

        @Override
        public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                Object dragInfo)
        {
            clearTrashTip();
        }

        @Override
        public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                Object dragInfo)
        {
            // accept
            return true;
        }

        @Override
        public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                Object dragInfo, Rect recycle)
        {
            return null;
        }

    }

    public ThumbSelectorAdapter getThumbSelectorAdapter()
    {
        return thumbSelectorAdapter;
    }

    public void setThumbScaleResizer(ImageResizer thumbScaleResizer)
    {
        this.thumbScaleResizer = thumbScaleResizer;
    }

    public void setThumbResizer(ImageResizer thumbResizer)
    {
        this.thumbResizer = thumbResizer;
    }

    /**
     * Horizontal gallery of tours not yet placed, sized to the enlarged thumb height and sitting
     * above the option bar. Each change goes through the thumb selector adapter and is followed by
     * notifySelectThumbDataSetChanged.
     */
    class ThumbHolder extends Gallery
    {
        private RelativeLayout.LayoutParams mParams;

        public ThumbHolder(Context context)
        {
            super(context);
            init();
        }

        public void init()
        {
            setId(R.id.zoomtour_thumb_holder);
            int spacing = getResources().getDimensionPixelSize(R.dimen.zoomtour_part_select_thumb_spacing);
            setSpacing(spacing);
            int height = getResources().getDimensionPixelSize(R.dimen.zoomtour_part_scale_thumb_size);
            mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            mParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.zoomtour_load_count);
            mParams.addRule(RelativeLayout.ABOVE, R.id.linearlayout_thumb_opt);
            setLayoutParams(mParams);
        }

        /**
         * Moves a placed thumb back to the selector. It is reverted in the edit adapter, added to
         * the selector adapter, and the list is refreshed and scrolled to the start, after which
         * thumbAddInSelectorListener runs if set.
         */
        public void addThumb(ZoomTourThumbView thumbView)
        {
            revertThumbFromCurrentTour(thumbView);
            thumbSelectorAdapter.addThumb(new ZoomTourThumbInfo(
                    (Integer) thumbView.getTag(R.id.tag_tour_id),(String) thumbView.getTag(R.id.tag_thumb_path),
                    (String) thumbView.getTag(R.id.tag_path)));
            notifySelectThumbDataSetChanged();
            setThumbSelection(0, true);
            if (getEditableListenerInfo().thumbAddInSelectorListener != null)
            {
                getEditableListenerInfo().thumbAddInSelectorListener.runAfter();
            }
        }
        
        public void revertTourThumb(ZoomTourThumbView thumbView)
        {
            revertThumbFromCurrentTour(thumbView);
            notifySelectThumbDataSetChanged();
            setThumbSelection(0, true);
        }

        public void revertTour(Integer parentTourId, Integer tourId)
        {
            editAdapter.revertTour(parentTourId, tourId);
            notifySelectThumbDataSetChanged();
            setThumbSelection(0, true);
        }

        /**
         * Hides the item and collapses its width to 0 over 200 ms. Only afterwards is it removed
         * from the adapter by its tag_position. That position comes from the last getView call, so
         * it is valid only while the list has not been rebuilt in between.
         */
        public void removeThumb(View v)
        {
            if (v instanceof ZoomTourThumbView)
            {
                ((ZoomTourThumbView) v).setAlpha(0.0F);
            }
            final int initialWidth = v.getMeasuredWidth();
            v.setVisibility(View.INVISIBLE);
            Animation anim = new Animation()
            {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t)
                {
                    v.getLayoutParams().width = initialWidth - (int) (initialWidth * interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds()
                {
                    return true;
                }
            };
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    Integer position = (Integer) v.getTag(R.id.tag_position);
                    thumbSelectorAdapter.removeThumb(position);
                    notifySelectThumbDataSetChanged();
                    if (getEditableListenerInfo().thumbDelInselectorListener != null)
                    {
                        getEditableListenerInfo().thumbDelInselectorListener.runAfter();
                    }
                }
            });
            v.startAnimation(anim);
        }
    }

    /**
     * Feeds the gallery from the thumb selector adapter. getItem and getItemId return no useful
     * data, because callers read each row's values from view tags instead.
     */
    class ThumbListAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        private ThumbSelectorAdapter mThumbSelectorAdapter;

        // item height
        private int mItemHeight = 0;

        private ThumbListAdapter(ThumbSelectorAdapter thumbSelectorAdapter)
        {
            mThumbSelectorAdapter = thumbSelectorAdapter;
            inflater = LayoutInflater.from(mContext);
            mItemHeight = getResources().getDimensionPixelSize(R.dimen.zoomtour_part_scale_thumb_size);
        }

        @Override
        public int getCount()
        {
            return mThumbSelectorAdapter.getThumbCount();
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

        /**
         * Row views are reused, so every call rewrites all four tags and resets the image to full
         * opacity. Otherwise a reused row would keep the old item's id, position or fade.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View thumbView;

            if (convertView == null)
            {
                thumbView = inflater.inflate(R.layout.zhitu_localcenter_zoomtour_part_thumb_item, null);

                thumbView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mItemHeight));

            }
            else
            {
                thumbView = convertView;
            }

            ZoomTourThumbView tourThumbView = (ZoomTourThumbView) thumbView.findViewById(R.id.image);
            ImageView img = tourThumbView.getThumbView();
            img.setAlpha(255);

            String thumbPath = mThumbSelectorAdapter.getThumbPath(position);
            String path = mThumbSelectorAdapter.getPath(position);
            
            tourThumbView.setTag(R.id.tag_tour_id, mThumbSelectorAdapter.getThumbId(position));

            tourThumbView.setTag(R.id.tag_position, position);

            tourThumbView.setTag(R.id.tag_thumb_path, thumbPath);

            tourThumbView.setTag(R.id.tag_path, path);

            thumbResizer.loadImage(thumbPath, img);
            return thumbView;
        }
    }

    public ZoomTourEditAdapter getEditAdapter()
    {
        return editAdapter;
    }

    public void setEditAdapter(ZoomTourEditAdapter editAdapter)
    {
        this.editAdapter = editAdapter;
    }

    /**
     * Returns btn_opt, the same button that arrowModeOptBtn refers to.
     */
    public View getRotateTourView()
    {
        // details in thumb opt
        return findViewById(R.id.btn_opt);
    }

    public View getCaptureBtn()
    {
        return mCaptureBtn;
    }

    /**
     * Must run before startEdit or any list refresh, because it creates mListAdapter, which those
     * methods read.
     */
    public void setThumbSelectorAdapter(ThumbSelectorAdapter thumbSelectorAdapter)
    {
        this.thumbSelectorAdapter = thumbSelectorAdapter;

        mListAdapter = new ThumbListAdapter(thumbSelectorAdapter);
        thumbHolder.setAdapter(mListAdapter);
    }

    /**
     * Each slide direction has two instances: a plain one shared by several views, and a Last one
     * with a listener. The Last slide-out hides the thumbs after the holder leaves, and the Last
     * slide-in shows them after the option bar arrives. Slide-outs keep their end state, so the
     * views stay off screen.
     */
    private void initShowAndHide()
    {
        slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        slideOutLastAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        slideInLastAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        slideOutAnimation.setFillAfter(true);
        slideOutLastAnimation.setFillAfter(true);

        slideOutLastAnimation.setAnimationListener(new AnimationHelper.SimpleAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                hideThumbs();
            }
        });

        slideInLastAnimation.setAnimationListener(new AnimationHelper.SimpleAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                showThumbs();
            }
        });
    }

    /**
     * All bars slide out together. The load-count tip slides only when the list has items, and the
     * rotate button only when a current tour exists, matching when they are shown.
     */
    public void hideZoomLayout()
    {
        zoomOptLayout.startAnimation(slideOutAnimation);
        thumbHolder.startAnimation(slideOutLastAnimation);

        if (mListAdapter.getCount() > 0)
        {
            loadCountTip.startAnimation(slideOutAnimation);
        }
        if (getCurrentTourId() != NO_PREV_TOUR_TAG)
        {
            bgRotateOpt.startAnimation(slideOutAnimation);
        }
        tutorials.startAnimation(slideOutAnimation);
    }

    /**
     * thumbLayout is made visible first so the slides are drawn. The option bar uses the Last
     * animation, so showThumbs runs when it arrives.
     */
    public void showZoomLayout()
    {
        thumbLayout.setVisibility(View.VISIBLE);
        thumbHolder.startAnimation(slideInAnimation);
        if (mListAdapter.getCount() > 0)
        {

            loadCountTip.startAnimation(slideInAnimation);
        }
        if (getCurrentTourId() != NO_PREV_TOUR_TAG)
        {
            bgRotateOpt.startAnimation(slideInAnimation);
        }

        tutorials.startAnimation(slideInAnimation);

        zoomOptLayout.startAnimation(slideInLastAnimation);
    }

    public EditableListenerInfo getEditableListenerInfo()
    {
        return mEditableListenerInfo;
    }
}

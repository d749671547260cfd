/*
 * Hosts the screen where a user builds or edits a nested photo tour: a title background image,
 * thumbnails placed on it that each open their own child tour, and a description text for each
 * tour. The activity plugs listener objects into an EditableZoomTour view and keeps the tour data
 * in the inherited zoomTourMap through the nested edit adapter. Newly imported photos reach the
 * view through a selector list that the activity and its adapter share. Slow work (loading or
 * saving a world, rotating or reverting images, the guide check) runs on plain threads that report
 * back through ZoomTourHandler messages on the UI thread. Setup that needs sizes waits for the
 * first global layout; the intent's optType then chooses between loading an existing world and
 * starting an empty one. Edit and preview modes share the same views, and the description editor
 * is a hidden panel that chained animation steps slide in and out.
 */
package com.telrolin.htsg.localcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.base.ZTException;
import com.telrolin.htsg.common.BaseZoomTourActivity;
import com.telrolin.htsg.common.helper.AnimationHelper;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.AlbumThumbDto;
import com.telrolin.htsg.common.pojo.ZTWorld;
import com.telrolin.htsg.common.pojo.ZoomTourDto;
import com.telrolin.htsg.common.pojo.ZoomTourThumbDto;
import com.telrolin.htsg.common.util.DimensUtil;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.localcenter.zoomtour.EditableListenerInfo;
import com.telrolin.htsg.localcenter.zoomtour.SimpleTourListenerInfo;
import com.telrolin.htsg.localcenter.zoomtour.ThumbPosHelper;
import com.telrolin.htsg.maintain.service.MaintainService;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.util.ImageUtil;
import com.telrolin.ui.common.widget.animation.AnimationCache;
import com.telrolin.ui.common.widget.animation.Rotate3dAnimation;
import com.telrolin.ui.common.widget.dialog.LoadingDialogFragment;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.common.widget.dialog.ZTDialog;
import com.telrolin.ui.common.widget.dragview.DragController;
import com.telrolin.ui.common.widget.face.FaceConversionUtil;
import com.telrolin.ui.common.widget.face.FaceRelativeLayout;
import com.telrolin.ui.common.widget.view.TouchableLayout;
import com.telrolin.ui.localcenter.album.AlbumHelper;
import com.telrolin.ui.localcenter.zoomtour.EditableZoomRotateView;
import com.telrolin.ui.localcenter.zoomtour.EditableZoomTour;
import com.telrolin.ui.localcenter.zoomtour.SimpleZoomTour;
import com.telrolin.ui.localcenter.zoomtour.ThumbSelectorAdapter;
import com.telrolin.ui.localcenter.zoomtour.ZoomLayout;
import com.telrolin.ui.localcenter.zoomtour.ZoomThumbResizer;
import com.telrolin.ui.localcenter.zoomtour.ZoomTourDragController;
import com.telrolin.ui.localcenter.zoomtour.ZoomTourEditAdapter;
import com.telrolin.ui.localcenter.zoomtour.ZoomTourThumbInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The lint hint for SparseArray is silenced because the activity keys several HashMaps by Integer,
 * such as thumbDataSource.
 */
@SuppressLint("UseSparseArrays")
public class EditableZoomTourActivity extends BaseZoomTourActivity {
	private static final String TAG = "ZoomTourActivity";

	/**
	 * 应用 key
	 */
	public static final String APP_KEY = "YOUR_APP_KEY";

	/**
	 * World persistence service, used off the UI thread by QueryWorldTask, SaveWorldTask and
	 * UpdateWorldTask.
	 */
	private ZTWorldService worldService; 
	
	/**
	 * Read by CheckZoomtourGuideTask to decide whether the first-run guide overlay is inflated.
	 */
	private MaintainService maintainService;

	/**
	 * The tour view; onDestroy sets it to null, and ZoomTourHandler then drops any message that
	 * arrives later.
	 */
	private EditableZoomTour mZoomTour;

	private ZoomTourEditAdapter editAdapter;

	/**
	 * Wraps selectThumbList, so photos appended in onActivityResult and thumbnails returned by
	 * revertTour land in the same list the tour view reads.
	 */
	private ZTThumbSelectorAdapter mThumbSelectorAdapter;

	private DragController mDragController;

	/**
	 * Receives every worker-thread result; all UI changes made on behalf of the tasks below go
	 * through it.
	 */
	private ZoomTourHandler handler;

	private LoadingDialogFragment loadingDialog;

	private AnimationHelper animHelper;

	/**
	 * 操作类型
	 */
	private Integer optType;

	/**
	 * 编辑世界的 id
	 */
	private Integer worldId;

	/**
	 * Written by the tour view's progress-select callback with the position currently chosen in
	 * the thumbnail strip.
	 */
	private int currentSelectedPosition;

	private Button previewBtn;

	private Button endPreviewBtn;

	private Button finishBtn;

	private Button editBtn;

	private Button cancelEditBtn;

	private EditText describeEdit;

	private TextView describeText;

	private ViewGroup describeTextContainer;

	private View describeTextPlaceholder;

	private Button describeOptBack;

	private Button describeOptSave;

	private RelativeLayout topOptContainer;

	private ViewGroup prevTopOptContainer;

	private ViewGroup bottomPrevOptContainer;
	
	private ZoomLayout zoomLayout;
	
	private ImageCache thumbScaleCache;
	
	private ImageResizer scaleThumbResizer;

	/**
	 * These three flags are true when a guide step must not appear; showZoomTourGuide sets them
	 * false, and each hideGuideStepN sets its own flag back to true.
	 */
	private boolean isGuidedStep2 = true;

	private boolean isGuidedStep3 = true;

	private boolean isGuidedStep4 = true;
	
	/**
	 * Set the first time a title is entered; onRemoveTitle clears it so the preview button fades
	 * in again for a new title.
	 */
	private boolean isEnterTitleInCreateMode = false;

	/**
	 * Taken from the tour view in init; its preprocess step runs once the first tour is on screen.
	 */
	private ThumbPosHelper thumbPosHelper;
	
	/**
	 * Guards the global-layout listener so measuring and mode setup run only once, even though
	 * layout passes repeat.
	 */
	private boolean isInitZoomtourParams = false;
	
	/**
	 * Makes sure the delayed thumbPosHelper.preprocess call in create mode is scheduled only once.
	 */
	private boolean isInitDraw = false;
	
	/**
	 * Line cap enforced by the description TextWatcher, which deletes characters until the editor
	 * wraps to at most four lines.
	 */
	public final static int DESCRIBE_MAXLINES = 4;
	
	/**
	 * Its animation flag is raised while a background rotation is in flight and lowered by the
	 * ROTATE_IMAGE message, so rotations cannot overlap.
	 */
	private AnimationCache mAnimCache = new AnimationCache();
	
	/**
	 * Photos imported but not yet placed; shared with mThumbSelectorAdapter, which adds and
	 * removes entries in place.
	 */
	private List<ZoomTourThumbDto> selectThumbList = new ArrayList<ZoomTourThumbDto>();
	
	// 存放原图 数据
	private Map<Integer, AlbumThumbDto> thumbDataSource = new HashMap<Integer, AlbumThumbDto>();
	
	/**
	 * Map 结构为  原图路径   --- 旋转信息数组   【oriDegrees, rotatedDegrees】
	 */
	private Map<String, int[]> rotatedPics = new HashMap<String, int[]>();
	/**
	 * 通过 截图 加载 获得的图片
	 */
	private List<String> createdPics = new ArrayList<String>();
	
	
	/**
	 * Path of the latest rotated copy written by createRotateImage; updateBackground points the
	 * current tour at it, and a cancelled result for request 16 or 17 deletes it.
	 */
	private String mOutputFilePath;

	private String mSessionId;

	/**
	 * Set by edit(); exit() asks before leaving only when this is true and a tour is open.
	 */
	private Boolean isEdited = false; 
	
	/**
	 * Height of the preview bottom bar, measured when the bar was last hidden; it stays 0 until
	 * then, and startPrev treats 0 as nothing to restore.
	 */
	private int prevBottomOptHeight = 0;


	/**
	 * 用于判断菜单和描述的动画是否结束
	 */
	private List<View> animCheckedView = new ArrayList<View>();
	
	/**
	 * The capture and album-import requests share one result branch in onActivityResult, and both
	 * carry EXTRA_SELECTED_RESULT.
	 */
	public static final int REQUEST_CODE_CAPTURE = 2;

	public static final int REQUEST_CODE_SELECT_THUMB = 3;

	public static final int REQUEST_CODE_UPDATE_WORLD_DESC = 1;
	
	/**
	 * Extra key for the ArrayList of AlbumThumbDto returned by the camera and album screens.
	 */
	public final static String EXTRA_SELECTED_RESULT = "selected_result";
	
	/**
	 * Extra key read in switchMode for the world to load when optType is 1.
	 */
	public final static String EXTRA_ZOOM_WORLD_ID = "worldId";

	/**
	 * Filled in init with the display size, which seeds the tour dimensions before the real layout
	 * sizes are known.
	 */
	private DisplayMetrics mMetrics = new DisplayMetrics();

	
	/**
	 * Builds a two-layer ZoomLayout (the tour display plus the hidden description editor) and runs
	 * init. Setup that needs sizes waits for the first global layout, because the tour's real size
	 * is only known after measurement.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		zoomLayout = new ZoomLayout(this);
		setContentView(zoomLayout);
		zoomLayout.setDisplayContent(R.layout.zhitu_localcenter_zoomtour);
		zoomLayout.setHideContent(R.layout.zhitu_localcenter_zoomtour_describe_edit);
		init();
		
		mZoomTour.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if (!isInitZoomtourParams) {
					// 标识，只执行一次
					isInitZoomtourParams = true;
					// Prefers the measured root size; if that is still 0, it falls back to the
					// tour view's own width or height, which init seeded from the screen metrics.
					zoomtourWidth = zoomLayout.getMeasuredWidth() != 0 ? zoomLayout.getMeasuredWidth() : mZoomTour.getWidth();
					zoomtourHeight = zoomLayout.getMeasuredHeight() != 0 ? zoomLayout.getMeasuredHeight() : mZoomTour.getHeight();
					mZoomTour.setZoomtourWidth(zoomtourWidth);
					mZoomTour.setZoomtourHeight(zoomtourHeight);
					// Order matters: the adapters, drag controller and resizers are created before
					// switchMode loads or starts a tour.
					initZoomTourParams(zoomtourWidth, zoomtourHeight);
					switchMode();
				}
			}
		});
	}

	/**
	 * 根据 optType 切换模式
	 */
	public void switchMode() {
		optType = 2; 
		worldId = 0;
		// Reads optType and worldId from the launching intent; the extras must be present, because
		// getExtras is dereferenced directly. For optType 1 an existing world is fetched on a
		// worker thread while the tour shows a loading state. For 2 an empty tour starts in edit
		// mode with the add-photo tip and no preview button.
		Bundle bundle = getIntent().getExtras();
		optType = bundle.getInt("optType");
		worldId = bundle.getInt(EXTRA_ZOOM_WORLD_ID);

		switch (optType) {
		case 1:
			mZoomTour.loading();
			mZoomTour.getLogoLayout().setVisibility(View.INVISIBLE);
			edit();
			new QueryWorldTask(this, worldId).start();
			break;
		case 2:
			// 编辑状态
			edit();
			setUpZoomTour(new HashMap<Integer, ZoomTourDto>(), mZoomTour);
			mZoomTour.startEdit();
			mZoomTour.showAddPhotoTip();
			onDoNotEnterTitleInCreateMode();
			break;
		}
		// Posted so the tour computes its maximum thumbnail bottom after the chosen mode's views
		// have been laid out.
		mZoomTour.post(new Runnable() {
			@Override
			public void run() {
				mZoomTour.initThumbPosMaxBottom();
			}
		});
	}

	/**
	 * Seeds the tour size from the display: on a 720x1280 screen with a 50 px status bar this
	 * gives 720x1230. It then builds the tour view and looks up every control before wiring
	 * listeners, which need those controls. The guide-check thread starts last because it posts
	 * through handler.
	 */
	@Override
	public void init() {
		super.init();
		this.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		int statusBarHeight = DimensUtil.getStatusBarHeight(this);
		zoomtourWidth = mMetrics.widthPixels;
		zoomtourHeight = mMetrics.heightPixels - statusBarHeight;

		mZoomTour = new EditableZoomTour(this, zoomtourWidth, zoomtourHeight);
		zoomLayout.setZoomTourContent(mZoomTour, null);
		

		previewBtn = (Button) findViewById(R.id.btn_preview);
		endPreviewBtn = (Button) findViewById(R.id.btn_end_preview);
		finishBtn = (Button) findViewById(R.id.btn_finish);
		editBtn = (Button) findViewById(R.id.btn_edit);
		cancelEditBtn = (Button) findViewById(R.id.btn_cancel_edit);
		describeEdit = (EditText) zoomLayout.getHideContent().findViewById(R.id.edittext_comment);
		zoomLayout.setEditText(describeEdit);
		
		topOptContainer = (RelativeLayout) zoomLayout.getDisplayContent().findViewById(R.id.localcenter_zoomtour_top_opt);
		prevTopOptContainer = (RelativeLayout) zoomLayout.getDisplayContent().findViewById(R.id.localcenter_zoomtour_prev_top_opt);
		bottomPrevOptContainer = (ViewGroup) zoomLayout.getDisplayContent().findViewById(R.id.linearlayout_thumb_view_opt);
		describeTextContainer = (ViewGroup) zoomLayout.getDisplayContent().findViewById(R.id.viewgroup_describe);
		describeTextPlaceholder = findViewById(R.id.view_placeholder);
		describeText = (TextView) zoomLayout.getDisplayContent().findViewById(R.id.textview_describe);
		describeOptBack = (Button) findViewById(R.id.btn_describe_back);
		describeOptSave = (Button) findViewById(R.id.btn_describe_save);

		// These three views are the ones whose running animations checkAnimationEnd inspects
		// before preview mode may close.
		animCheckedView.add(bottomPrevOptContainer);
		animCheckedView.add(describeTextContainer);
		animCheckedView.add(topOptContainer);
		
		initListener();

		handler = new ZoomTourHandler(this);
		animHelper = new AnimationHelper();
		thumbPosHelper = mZoomTour.getThumbPosHelper();
		thumbPosHelper.addSegregativeView(previewBtn);
		thumbPosHelper.addSegregativeView(finishBtn);
	
		maintainService = MaintainService.getInstance(getApplicationContext());
		worldService = ZTWorldService.getInstance(getApplicationContext());
		
		FaceRelativeLayout rootView = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		rootView.initZoomActivityListener(this);
		
		new CheckZoomtourGuideTask(this).start();
	}


	/**
	 * Creates the objects that depend on size once the real tour size is known: the edit adapter
	 * that writes into zoomTourMap, the drag controller, and the selector adapter over
	 * selectThumbList. It also adds a second resizer with its own disk cache for scaled
	 * thumbnails.
	 */
	@Override
	public void initZoomTourParams(int zoomtourWidth, int zoomtourHeight) {
		super.initZoomTourParams(zoomtourWidth, zoomtourHeight);
		editAdapter = new ZTZoomTourEditAdapter(this);
		mDragController = new ZoomTourDragController(this, zoomThumbResizer);
		mZoomTour.setDragController(mDragController);
		mZoomTour.setEditAdapter(editAdapter);
		mThumbSelectorAdapter = new ZTThumbSelectorAdapter(this, selectThumbList);
		mThumbSelectorAdapter.setZoomTour(mZoomTour);
		mZoomTour.setThumbSelectorAdapter(mThumbSelectorAdapter);
		mZoomTour.setThumbResizer(zoomThumbResizer);
		
		mZoomTour.setStartDragListener(startDragListener);
		mZoomTour.setEndDragListener(endDragListener);
		mZoomTour.setBeforeEndDragListener(beforeEndDragListener);
		
		int scaleDiameter = getResources().getDimensionPixelSize(R.dimen.zoomtour_part_scale_thumb_size);
		ImageCache.ImageCacheParams thumbCacheParams = new ImageCache.ImageCacheParams("zhitu_zoomtour_scale_thumb");
		// The memory size is the square of the scaled thumbnail diameter; a 120 px dimension gives
		// 14400.
		thumbCacheParams.memCacheSize = scaleDiameter * scaleDiameter;
		thumbCacheParams.compressFormat = Bitmap.CompressFormat.PNG;
		thumbCacheParams.compressQuality = 60;
		thumbScaleCache = ImageCache.findOrCreateCache(this, thumbCacheParams);
		scaleThumbResizer = new ZoomThumbResizer(this, scaleDiameter);
		scaleThumbResizer.setImageFadeIn(false);
		scaleThumbResizer.setImageCache(thumbScaleCache);
		mZoomTour.setThumbDropListener(thumbDropListener);
		mZoomTour.setThumbScaleResizer(scaleThumbResizer);
		mZoomTour.setProgressSelectThumbListener(progressSelectedThumbListener);
	}
	
	/**
	 * 进入标题 触发器
	 */
	private SimpleTourListenerInfo.OnEnterTitleZoomTourListener enterTitleZoomTourListener = new SimpleTourListenerInfo.OnEnterTitleZoomTourListener() {
		
		// Runs only on the first entry per title. enableZoomOptBtns is called each time the flag
		// flips, and the preview button fades in only when optType is 2.
		@Override
		public void enterTitle() {
			if (!isEnterTitleInCreateMode) {
				isEnterTitleInCreateMode = true;
				mZoomTour.enableZoomOptBtns();
				// 只有在创建中才需要
				if (optType == 2) {
					onEnterTitleInCreateMode();
				}
			}
		}
	};
	
	private EditableZoomTour.OnProgressSelectThumbListener progressSelectedThumbListener = new EditableZoomTour.OnProgressSelectThumbListener() {

		@Override
		public void onProgress(int position, String path) {
			currentSelectedPosition = position;
		}
	};
	
	/**
	 * Flips the cancel button 180 degrees around its centre over 400 ms, slowing towards the end.
	 * When the flip ends, the button hides and the trash target appears in its place for the drag.
	 */
	private EditableZoomTour.OnStartDragListener startDragListener = new EditableZoomTour.OnStartDragListener() {
		
		@SuppressWarnings("deprecation")
		@Override
		public void startDrag() {
			int editViewWidth = getResources().getDimensionPixelSize(R.dimen.zhitu_banner_btn_width);
			int editViewHeight = getResources().getDimensionPixelSize(R.dimen.zhitu_banner_btn_height);
			Rotate3dAnimation rotationAnim = new Rotate3dAnimation(0, 180, editViewWidth / 2, editViewHeight/ 2, 0, false);
			rotationAnim.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					cancelEditBtn.setVisibility(View.GONE);
					mZoomTour.getThumbTrash().setVisibility(View.VISIBLE);
				}
			
			});
			rotationAnim.setDuration(400);
			rotationAnim.setInterpolator(new DecelerateInterpolator());
			cancelEditBtn.startAnimation(rotationAnim);
		}
	};
	
	/**
	 * Stops the flip and hides the cancel button; endDrag shows it again once the drop is done.
	 */
	private EditableZoomTour.OnBeforeEndDragListener beforeEndDragListener = new EditableZoomTour.OnBeforeEndDragListener() {

		@Override
		public void beforeEndDrag() {
			cancelEditBtn.clearAnimation();
			cancelEditBtn.setVisibility(View.GONE);
		}
		
	};

	private EditableZoomTour.OnEndDragListener endDragListener = new EditableZoomTour.OnEndDragListener() {

		@Override
		public void endDrag() {
			cancelEditBtn.setVisibility(View.VISIBLE);
		}
		
	};
	

	/**
	 * After a drop, while the guide runs and step 3 is not yet done, places the step-3 image 12 dp
	 * left of the arrow-mode button's screen x and shows that step.
	 */
	private EditableZoomTour.OnThumbDropListener thumbDropListener = new EditableZoomTour.OnThumbDropListener() {

		@Override
		public void onDrop() {
			if (!isGuidedStep3) {
				View guideview3Imge = findViewById(R.id.zoomtour_guide_step3_image);
				View arrowModeView = findViewById(R.id.btn_opt);
				int[] point = DimensUtil.getViewRawPoint(arrowModeView);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) guideview3Imge.getLayoutParams();
				params.leftMargin = point[0] - DimensUtil.convertDipToPixel(EditableZoomTourActivity.this, 12);
				guideview3Imge.setLayoutParams(params);
				findViewById(R.id.zoomtour_guide_step3).setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Tapping the background steps back one level in the tour.
	 */
	@Override
	public OnClickListener getBgOnClickListener() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				mZoomTour.back();
			}
		};
		return listener;
	}
	
	
	/**
	 * Connects every control to its action. The describe panel has three exit routes (back button,
	 * save button, slide-layout back), and all follow one rule. If the keyboard is up, it is
	 * hidden first and the keyboard-dismiss callback slides the panel out; otherwise the panel
	 * slides out at once.
	 */
	private void initListener() {
		mZoomTour.getCaptureBtn().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showImportThumbDialog();
			}
		});

		previewBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startPrev();
			}
		});

		endPreviewBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				endPrev();
			}
		});

		finishBtn.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (mZoomTour.getCurrentTourId() == EditableZoomTour.NO_PREV_TOUR_TAG) {
					// 当前未进入任何 zoomTour
					Toast.makeText(v.getContext(), "请先编辑", Toast.LENGTH_SHORT).show();
				} else {
					if (UserInfoKeeper.isOnline(v.getContext())) {
						share();
					} else {
						showShareDialog();
					}
				}
			}
		});

		editBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edit();
			}
		});

		cancelEditBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});

		findViewById(R.id.btn_show_thumb).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showThumbsAndHideBtn();
					}
				});

		findViewById(R.id.btn_hide_thumb).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						hideThumbsAndBtn();
					}
				});
		
		findViewById(R.id.btn_preview_first).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mZoomTour.backToFirst();
			}
		});
		
		describeEdit.addTextChangedListener(new TextWatcher() {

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
				// Removes one character per pass while the text wraps past four lines. setText
				// fires this watcher again, so trimming repeats until the line count fits. With
				// "abcd" and the caret at 2, the first branch yields "a" + "cd" = "acd".
				if (describeEdit.getLineCount() > DESCRIBE_MAXLINES) {
					String text = s.toString();
					int cursorStart = describeEdit.getSelectionStart();
					int cursorEnd = describeEdit.getSelectionEnd();
					// The middle-of-text branch needs a plain caret that is neither at the end nor
					// at 0; a selection, or a caret at either end, drops the last character
					// instead.
					if (cursorStart == cursorEnd && cursorStart < text.length() && cursorStart >= 1) {
						// 无选中且光标在文本中间时，删除光标前一个字符;
						// 否则删除字符串末尾字符
						text = text.substring(0, cursorStart - 1) + text.substring(cursorStart);
					} else {
						text = text.substring(0, s.length() - 1);	
					}
					describeEdit.setText(text);
					// After a trim the caret always moves to the end of the text.
					describeEdit.setSelection(describeEdit.getText().length());
				}
			}
		});

		describeOptBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unsaved changes bring up showDescribeDialog for confirmation; with none, the
				// emoji panel is closed and the editor dismissed.
				if (!checkDescribeModify()) {
					((FaceRelativeLayout) EditableZoomTourActivity.this
							.findViewById(R.id.FaceRelativeLayout))
							.hideFaceViewForZoomActivity(EditableZoomTourActivity.this);
					if (zoomLayout.isImmActivie()) {
						describeOutProcess1();
					} else {
						describeOutProcess2();
					}
				} else {
					showDescribeDialog();
				}
			}
		});

		describeOptSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((FaceRelativeLayout) EditableZoomTourActivity.this.findViewById(R.id.FaceRelativeLayout))
						.hideFaceViewForZoomActivity(EditableZoomTourActivity.this);;
				// Stores the text only when it differs from the tour's saved description, then
				// closes the editor whether or not anything was saved.
				if (checkDescribeModify()) {
					saveDescribe();
				}
				if (zoomLayout.isImmActivie()) {
					describeOutProcess1();
				} else {
					describeOutProcess2();
				}
				
			}
		});
		
		zoomLayout.setSlideLayoutBackListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!checkDescribeModify()) {
					((FaceRelativeLayout) EditableZoomTourActivity.this
							.findViewById(R.id.FaceRelativeLayout))
							.hideFaceViewForZoomActivity(EditableZoomTourActivity.this);
					if (zoomLayout.isImmActivie()) {
						describeOutProcess1();
					} else {
						describeOutProcess2();
					}
				} else {
					showDescribeDialog();
				}
			}
		});
		
		zoomLayout.setOnImmListener(new ZoomLayout.OnImmListener() {
			
			@Override
			public void onShow(ViewGroup viewGroup) {
				
			}
			
			@Override
			public void onDismiss(ViewGroup viewGroup) {
				// Waits 600 ms after the keyboard goes away before sliding the panel out;
				// describeOutProcess2 returns at once if the panel is already gone.
				zoomLayout.postDelayed(new Runnable() {
					public void run() {
						describeOutProcess2();		
					}
				}, 600);
			}
		});
		       
		
		mZoomTour.setOnFlingDirectListener(flingDirectListener);

		// The describe editor needs a current tour; with none entered, the tap only shows a toast.
		mZoomTour.getEditableListenerInfo().describeListener = new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (mZoomTour.getCurrentTourId() == EditableZoomTour.NO_PREV_TOUR_TAG) {
					Toast.makeText(v.getContext(), "请添加背景图片",
							Toast.LENGTH_SHORT).show();
				} else {
					describeInProcess1();
				}
			}
		};
		mZoomTour.getSimpleTourListenerInfo().enterTitleZoomTourListener  = enterTitleZoomTourListener;
		mZoomTour.getSimpleTourListenerInfo().mOnBackListener = new SimpleTourListenerInfo.OnBackAndShowThumbListener() {
			
			@Override
			public void onBackAndShowThumb() {
				findViewById(R.id.btn_show_thumb).setVisibility(View.GONE);
				findViewById(R.id.btn_hide_thumb).setVisibility(View.VISIBLE);
			}
		};
		
		// In preview, the old description fades out before moving deeper and the new one fades in
		// afterwards; in edit mode, the new background's rotate control is triggered instead.
		mZoomTour.getSimpleTourListenerInfo().enterNextListener = new SimpleTourListenerInfo.SimpleTourListener() {

			@Override
			public void runBefore() {
				if (!mZoomTour.getEditable()) {
					descFadeOut();
				}
			}

			@Override
			public void runAfter() {
				if (mZoomTour.getEditable()) {
					mZoomTour.triggerBgRotate();
				} else {
					updateDescribeText(true);
				}
			}
			
		};
		// Same as enterNextListener in preview, but moving back in edit mode triggers nothing.
		mZoomTour.getSimpleTourListenerInfo().enterPrevListener = new SimpleTourListenerInfo.SimpleTourListener() {

			@Override
			public void runBefore() {
				if (!mZoomTour.getEditable()) {
					descFadeOut();
				}
			}

			@Override
			public void runAfter() {
				if (!mZoomTour.getEditable()) {
					updateDescribeText(true);
				}
			}
			
		};
		mZoomTour.getEditableListenerInfo().bgRotateListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				rotateCurrentBackground();
			}
		};
		// Toggles guide arrows. When arrows are turned on while the stored count is under 3 and
		// tutorials were not opened, the count rises and the step-5 overlay appears; otherwise the
		// arrows animate and a toast confirms. With a stored count of 2 the overlay shows once
		// more, raising the count to 3, and the next activation takes the animated path. Turning
		// arrows off always shows a toast.
		mZoomTour.getEditableListenerInfo().arrowModeListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isShowAnim = false;
				Integer showArrowCount = UserInfoKeeper.readShowArrowCount(getApplicationContext());
				if (!mZoomTour.isHasArrow()) {
					if (showArrowCount < 3 && !UserInfoKeeper.readtutorials(getApplicationContext())) {
						showArrowCount++;
						UserInfoKeeper.keepShowArrowCount(getApplicationContext(), showArrowCount);
					} else {
						isShowAnim = true;
					}
				}
				
				// The new state is the opposite of the value read before this call, so isHasArrow
				// below already reports the new state.
				mZoomTour.setHasArrow(!mZoomTour.isHasArrow(), isShowAnim);
				if (mZoomTour.isHasArrow()) {
					if (isShowAnim) {
						Toast.makeText(v.getContext(), "加上指引", Toast.LENGTH_SHORT).show();
					} else {
						findViewById(R.id.zoomtour_guide_step5).setVisibility(View.VISIBLE);
					}
					if (v instanceof Button) {
						((Button)v).setText("取消指引");
					}
				} else {
					if (v instanceof Button) {
						((Button)v).setText("加上指引");
					}
					Toast.makeText(v.getContext(), "取消指引", Toast.LENGTH_SHORT).show();
				}
				
			}
		};
		
		// After a background is deleted and the tour is back at its empty start, the tip shown
		// depends on whether imported photos remain in the selector.
		mZoomTour.getEditableListenerInfo().bgDelListener = new EditableListenerInfo.EditTourListener() {
			
			@Override
			public void runAfter() {
				if (mZoomTour.getCurrentTourId() == SimpleZoomTour.NO_PREV_TOUR_TAG) {
					// 添加 再去除 之前背景图就是 title 
					if (mZoomTour.getThumbSelectorAdapter().getThumbCount() == 0) {
						mZoomTour.showAddPhotoTip();
					} else {
						mZoomTour.showEditTip();
					}
					mZoomTour.triggerBgRotate();
				}
			}
		};
		
		mZoomTour.getEditableListenerInfo().bgAddListener = new EditableListenerInfo.EditTourListener() {
			
			@Override
			public void runAfter() {
				// 添加背景 图后
				mZoomTour.hideAddPhotoTip();
				mZoomTour.triggerBgRotate();
			}
		};
		
		// Removing a thumbnail from the selector at the empty start brings back the add-photo tip
		// once the selector is empty; inside a tour it hides the edit tip.
		mZoomTour.getEditableListenerInfo().thumbDelInselectorListener = new EditableListenerInfo.EditTourListener() {
			
			@Override
			public void runAfter() {
				if (mZoomTour.getCurrentTourId() == SimpleZoomTour.NO_PREV_TOUR_TAG) {
					// title 
					if (mZoomTour.getThumbSelectorAdapter().getThumbCount() == 0) {
						mZoomTour.showAddPhotoTip();
					}
				} else {
					mZoomTour.hideEditTip();
				}
			}
		};
		
		// At the empty start, the edit tip appears once at least one photo waits in the selector.
		mZoomTour.getEditableListenerInfo().thumbAddInSelectorListener = new EditableListenerInfo.EditTourListener() {
			
			@Override
			public void runAfter() {
				if (mZoomTour.getCurrentTourId() == SimpleZoomTour.NO_PREV_TOUR_TAG && mZoomTour.getThumbSelectorAdapter().getThumbCount() > 0) {
					// add Title
					mZoomTour.showEditTip();
				}
			}
		};
		
		// Runs after every listener-info slot above has been assigned.
		mZoomTour.initListener();
		
		// The first tap on the tutorial image marks tutorials as seen, which also stops the
		// counted step-5 overlay path. The tip is hidden either way, and the video screen opens.
		mZoomTour.getTutorials().findViewById(R.id.imageview_tutorials).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!UserInfoKeeper.readtutorials(getApplicationContext())) {
					UserInfoKeeper.keepTutorials(getApplicationContext(), true);
					mZoomTour.getTutorials().findViewById(R.id.linearlayout_tip).setVisibility(View.GONE);
					
				} else {
					mZoomTour.getTutorials().findViewById(R.id.linearlayout_tip).setVisibility(View.GONE);
				}
				Intent intent = new Intent();
				intent.setClass(EditableZoomTourActivity.this, VideoViewActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Swaps the edit controls for the preview bars, leaves edit mode and marks the bottom bar as
	 * shown. If an earlier hide measured a height, the placeholder is restored to it before the
	 * current description fades in.
	 */
	private void startPrev() {
		findViewById(R.id.linearlayout_thumb_opt).setVisibility(View.GONE);
		bottomPrevOptContainer.setVisibility(View.VISIBLE);
		findViewById(R.id.localcenter_zoomtour_top_opt).setVisibility(View.GONE);
		prevTopOptContainer.setVisibility(View.VISIBLE);
		mZoomTour.cancelEdit();
		isHidePrevBottomOpt = false;
		if (prevBottomOptHeight != 0) {
			adjustPlaceholder(prevBottomOptHeight);
		}
		updateDescribeText(true);
	}

	/**
	 * Restores the edit controls and hides the preview bars and description. It then re-enters
	 * edit mode with the zoom options and thumbnail strip visible and clears the editor text.
	 */
	private void endPrev() {
		findViewById(R.id.localcenter_zoomtour_top_opt).setVisibility(View.VISIBLE);
		findViewById(R.id.linearlayout_thumb_opt).setVisibility(View.VISIBLE);
		bottomPrevOptContainer.setVisibility(View.GONE);
		findViewById(R.id.viewgroup_describe).setVisibility(View.GONE);
		findViewById(R.id.localcenter_zoomtour_top_opt).setVisibility(View.VISIBLE);
		prevTopOptContainer.setVisibility(View.GONE);
		mZoomTour.startEdit();
		mZoomTour.showZoomOpt();
		showThumbsAndHideBtn();
		describeEdit.setText(null);
	}
	
	private void showThumbsAndHideBtn() {
		mZoomTour.showThumbs();
		findViewById(R.id.btn_show_thumb).setVisibility(View.GONE);
		findViewById(R.id.btn_hide_thumb).setVisibility(View.VISIBLE);
	}
	
	private void hideThumbsAndBtn() {
		mZoomTour.hideThumbs();
		findViewById(R.id.btn_hide_thumb).setVisibility(View.GONE);
		findViewById(R.id.btn_show_thumb).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Inflates the guide overlay into the display content and shows step 1. Clearing the three
	 * flags lets later steps appear on their triggers: an import for step 2, a drop for step 3,
	 * and closing step 3 for step 4.
	 */
	public void showZoomTourGuide() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.zhitu_localcenter_zoomtour_guide,  zoomLayout.getDisplayContent(), true);
		view.findViewById(R.id.zoomtour_guide_step1).setVisibility(View.VISIBLE);
		isGuidedStep2 = false;
		isGuidedStep3 = false;
		isGuidedStep4 = false;
	}
	
	public void zoomtourBack(View view) {
		mZoomTour.back();
	}
	
	public void zoomtourFirst(View view) {
		mZoomTour.backToFirst();
	}

	/**
	 * 编辑当前 表
	 */
	public void edit() {
		// Marks the session as edited and shows the edit-mode controls; both optType branches in
		// switchMode call this at start.
		isEdited = true;
		findViewById(R.id.btn_preview).setVisibility(View.VISIBLE);
		findViewById(R.id.relativeLayout_finish).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_edit).setVisibility(View.GONE);
		findViewById(R.id.btn_cancel_edit).setVisibility(View.VISIBLE);
		mZoomTour.startEdit();
	}

	/**
	 * 在创建模式中，移除标题
	 */
	public void onRemoveTitle() {
		// Hides the preview button and resets the title flag, so the next title entry fades the
		// button in again.
		previewBtn.setVisibility(View.GONE);
		isEnterTitleInCreateMode = false;
	}

	/**
	 * 在创建模式中，添加标题
	 */
	public void onAddTitle() {
		previewBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 退出编辑
	 */
	public void exit() {
		// In edit mode, leaves at once when no tour is open or nothing was edited, and otherwise
		// offers save or discard. In preview mode it returns to editing only once every tracked
		// bar animation has ended, so a back press mid-animation does nothing.
		if (mZoomTour.getEditable()) {
			if (isEdited) {
				if (mZoomTour.getCurrentTourId() == EditableZoomTour.NO_PREV_TOUR_TAG) {
					exitMain();
				} else {
					showExitDialog();
				}
			} else {
				exitMain();
			}
		} else {
			if (checkAnimationEnd()) {
				endPrev();
			}
		}
		
	}
	
	/**
	 * 返回到主界面
	 */
	public void exitMain() {
		// isLeaving, from the base class, keeps repeated taps from finishing twice; the result is
		// RESULT_CANCELED carrying optResult 4.
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.putExtra("optResult", 4);
			setResult(RESULT_CANCELED, intent);
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.slide_out_bottom);	
		}
	}
	
	
	/**
	 * 退出 非发布编辑
	 */
	public void exitEdit() {
		findViewById(R.id.btn_preview).setVisibility(View.GONE);
		findViewById(R.id.relativeLayout_finish).setVisibility(View.GONE);
		findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_cancel_edit).setVisibility(View.GONE);
		findViewById(R.id.btn_end_preview).setVisibility(View.GONE);
		mZoomTour.cancelEdit();
	}

	/**
	 * Needs a title, stored under key -1 of zoomTourMap; in both modes it then opens the
	 * world-info screen through saveSuccess.
	 */
	public void share() {
		ZoomTourDto titleDto = zoomTourMap.get(-1);
		if (titleDto == null) {
			// 未创建标题
			Toast.makeText(getApplicationContext(),
					getString(R.string.localcenter_zoomtour_set_title_tip),
					Toast.LENGTH_SHORT).show();
		} else {
			Integer titleId = titleDto.getId();
			switch (optType) {
			case 1:
				saveSuccess(titleId);
				break;
			case 2:
				saveSuccess(titleId);
				break;
			}
		}
	}
	
	/**
	 * Needs the title under key -1. An existing world (optType 1) is updated behind a loading
	 * dialog; a new one (optType 2) is saved with no dialog, and the handler closes the screen on
	 * success.
	 */
	public void save() {
		ZoomTourDto titleDto = zoomTourMap.get(-1);
		if (titleDto == null) {
			// 未创建标题
			Toast.makeText(getApplicationContext(),
					getString(R.string.localcenter_zoomtour_set_title_tip),
					Toast.LENGTH_SHORT).show();
		} else {
			Integer titleId = titleDto.getId();
			switch (optType) {
			case 1:
				new UpdateWorldTask(this, zoomTourMap, titleId).start();
				showLoadingDialog(null);
				break;
			case 2:
				new SaveWorldTask(this, zoomTourMap, titleId).start();
				break;
			}
		}
	}

	/**
	 * 拍照
	 * 
	 * @param view
	 */
	public void capture(View view) {
		// Guarded by isLeaving like the other screen changes; the camera result returns through
		// REQUEST_CODE_CAPTURE.
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.setClass(this, CameraActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CAPTURE);
		}
	}

	public void finishUpdate() {
		if (!isLeaving) {
			isLeaving = true;
			finish();
		}
	}
	
	/**
	 * 导入图片
	 */
	public void selectThumbs() {
		// The album result returns through REQUEST_CODE_SELECT_THUMB, with the same list extra as
		// the camera.
		if (!isLeaving) {
			isLeaving = true;
			Intent intent = new Intent();
			intent.setClass(this, AlbumActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SELECT_THUMB);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	
		}
	}

	/**
	 * The dialog fragment is created on first use and then reused; a null message shows its
	 * default text.
	 */
	private void showLoadingDialog(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialogFragment();
		}

		if (msg == null) {
			loadingDialog.show(this, false);
		} else {
			loadingDialog.show(this, msg, false);
		}
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	private void hideLoadingDialog() {
		if (loadingDialog != null && !loadingDialog.isHidden()) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Offers album import or camera; each choice dismisses the menu before starting the other
	 * screen.
	 */
	public void showImportThumbDialog() {
		final PopupListMenuDialogFragment frag = new PopupListMenuDialogFragment();
		frag.addButton(0, "从本地相册导入", new OnClickListener() {

			@Override
			public void onClick(View v) {
				frag.dismiss();
				selectThumbs();
			}
		});
		frag.addButton(0, "立即拍照", new OnClickListener() {

			@Override
			public void onClick(View v) {
				frag.dismiss();
				capture(v);
			}
		});
		frag.addButton(1, this.getString(R.string.cancle), new OnClickListener() {

			@Override
			public void onClick(View v) {
				frag.dismiss();
			}
		});
		frag.show(this, null, true);
	}
	
	/**
	 * Save exits through save(). Discard leaves at once when no image was rotated or copied.
	 * Otherwise it shows a progress dialog and undoes rotations and deletes copies on a worker
	 * thread, whose REVERT_ROTATED_PICS message then leaves.
	 */
	public void showExitDialog() {
		final PopupListMenuDialogFragment frag = new PopupListMenuDialogFragment();
		frag.addButton(0, "保存退出", new OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
		frag.addButton(2, "退出编辑", new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rotatedPics.isEmpty() && createdPics.isEmpty()) {
					exitMain();
				} else {
					showLoadingDialog(getString(R.string.localcenter_zoomtour_revert_all_pics));
					new RevertRotatePicsTask(EditableZoomTourActivity.this).start();
				}
			}
		});
		frag.addButton(1, this.getString(R.string.cancle), new OnClickListener() {

			@Override
			public void onClick(View v) {
				frag.dismiss();
			}
		});
		frag.show(this, null, true);
	}
	
	/**
	 * Shown when finish is pressed while offline; its only action is saving locally.
	 */
	public void showShareDialog() {
		final PopupListMenuDialogFragment frag = new PopupListMenuDialogFragment();
		frag.addButton(0, "保存退出", new OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
		frag.addButton(1, this.getString(R.string.cancle), new OnClickListener() {

			@Override
			public void onClick(View v) {
				frag.dismiss();
			}
		});
		frag.show(this, "发布前请先登录", true);
	}

	/**
	 * 对背景图片 进行旋转 
	 */
	private void rotateCurrentBackground() {
		// Ignores taps while a rotation or a tour animation runs. With a title present, it turns
		// the current tour's image by 90 degrees. JPEG files, detected by suffix in any case, only
		// get their EXIF orientation changed in place; other formats get a rotated copy written to
		// disk.
		if (mAnimCache.getIsAnimation() || mZoomTour.isAnimation()) {
			return;
		}
		ZoomTourDto titleDto = zoomTourMap.get(-1);
		if (titleDto == null) {
			// 未创建标题
			Toast.makeText(getApplicationContext(),
					getString(R.string.localcenter_zoomtour_set_title_tip),
					Toast.LENGTH_SHORT).show();
		} else {
			Integer currentId = mZoomTour.getCurrentTourId();
			ZoomTourDto dto = zoomTourMap.get(currentId);
			String path = dto.getPath();
			String suffix = AlbumHelper.getFileSuffix(path);
			if (".jpg".equalsIgnoreCase(suffix)) {
				mAnimCache.setIsAnimation(true);
				new RotateBackgroundTask(this, path, 90f).start();
			} else {
				createAndRotateBackgroundTask(path, 90f);
			}
		}
	}
	
	/**
	 * 截图 作 旋转处理 
	 * @param degree
	 */
	public void createAndRotateBackgroundTask(final String srcPath, final float degree) {
		// Shows both loading indicators, then decodes, rotates and writes the copy on a new
		// thread. On success the path is recorded in createdPics so that discarding the edit
		// deletes it. On failure, the indicators are cleared on the UI thread and a toast is
		// shown.
		mZoomTour.loading();
		showLoadingDialog(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String rotatePath = createRotateImage(srcPath, degree);
				if (rotatePath != null) {
					mOutputFilePath = rotatePath;
					createdPics.add(rotatePath);
					updateBackground(degree);
				} else {
					zoomLayout.post(new Runnable() {
						
						@Override
						public void run() {
							mZoomTour.endLoading();
							loadingDialog.dismiss();
							Toast.makeText(zoomLayout.getContext(), "无法处理图片", Toast.LENGTH_SHORT).show();
						}
					});
					
				}
			}
		}).start();
	}

	/**
	 * 旋转图片 并 保存到 位置
	 * @param srcPath
	 * @return 保存后的路径，失败时为 null
	 */
	private String createRotateImage(String srcPath, float degrees) {
		// Decodes the source once only to prove it is readable, builds the rotated bitmap and
		// writes it to a new file in the album folder. Returns null if decoding fails, the file
		// already exists or cannot be created, or writing fails.
		Bitmap srcBitmap = BitmapFactory.decodeFile(srcPath);
		String resultPath = null;
		if (srcBitmap != null) {
			Bitmap distBitmap = AlbumHelper.createRotateBitmap(srcPath, degrees);
			// Files are named zt_<current millis>.jpg, so the copy is a JPEG whatever the source
			// format, and a later rotation of it takes the EXIF route.
			File file = getNextFileName();
			boolean isSuccess = false;
			try {
				isSuccess = file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (isSuccess) {
				try {
					isSuccess = AlbumHelper.writeBitmapToFile(distBitmap, file.getAbsolutePath(), true);
				} catch (FileNotFoundException e) {
					isSuccess = false;
					e.printStackTrace();
				} catch (IOException e) {
					isSuccess = false;
					e.printStackTrace();
				}
				if (isSuccess) {
					resultPath = file.getAbsolutePath();
				}
			}
		}
		return resultPath;
	}
	
	/**
	 * Points every record of the current tour at the new file: its ZoomTourDto, its album entry
	 * when there is one, and the thumbnail entry in its parent tour when it has a parent. Then it
	 * asks the media scanner to index the file and starts ProcessBackgroundTask with the old path
	 * and the angle.
	 */
	private void updateBackground(float degree) {
		int tourId = mZoomTour.getCurrentTourId();
		int parentTourId = mZoomTour.getPrevTourId();
		ZoomTourDto dto = zoomTourMap.get(tourId);
		String path = dto.getPath();
		dto.setPath(mOutputFilePath);
		// 修改 dto 后 不用修改 adapter
		
		AlbumThumbDto albumDto = thumbDataSource.get(tourId);
		
		if (albumDto != null) {
			albumDto.setThumbPath(mOutputFilePath);
			albumDto.setPath(mOutputFilePath);
		}
		
		// The title has no parent, so only child tours update a parent thumbnail; a child's
		// thumbnail entry is expected under its tour id.
		if (parentTourId != SimpleZoomTour.NO_PREV_TOUR_TAG) {
			ZoomTourDto parentDto = zoomTourMap.get(parentTourId);
			if (parentDto != null) {
				Map<Integer, ZoomTourThumbDto> parentThumbMap = parentDto.getThumbMap();
				ZoomTourThumbDto thumbDto = parentThumbMap.get(tourId);
				thumbDto.setThumbPath(mOutputFilePath);
				thumbDto.setPath(mOutputFilePath);
			}
		}
		
		updateMedia(mOutputFilePath);
		new ProcessBackgroundTask(this, path, degree).start();
		
	}

	/**
	 * 在创建模式中，输入标题
	 */
	public void onEnterTitleInCreateMode() {
		// Fades in the preview button over 200 ms. The first time, it also runs
		// thumbPosHelper.preprocess 220 ms later, just after the fade.
		Animation fadeAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeAnim.setDuration(200);
		previewBtn.setVisibility(View.VISIBLE);
		previewBtn.startAnimation(fadeAnim);
		if (!isInitDraw)  {
			isInitDraw = true;
			previewBtn.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							thumbPosHelper.preprocess();
						}
					}, 220);
		}
	}
	
	/**
	 * 在创建模式中，不输入标题
	 */
	public void onDoNotEnterTitleInCreateMode() {
		previewBtn.setVisibility(View.GONE);
	}

	
	/**
	 * Passes the mode, world id, title id and a ZTWorld built from the whole tour map to the info
	 * screen with request code 8; onActivityResult closes this screen according to that screen's
	 * result.
	 */
	public void saveSuccess(Integer titleId) {
		hideLoadingDialog();
		Intent intent = new Intent(this, UpdateWorldZTInfoActivity.class);
		Bundle data = new Bundle();
		data.putInt("optType", optType);
		data.putInt("worldId", worldId);
		data.putInt("titleId", titleId);
		data.putSerializable("worldInfo", new ZTWorld(zoomTourMap));
		intent.putExtras(data);
		startActivityForResult(intent, 8);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Branches on the result code first, then on the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {

		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_SELECT_THUMB:
			case REQUEST_CODE_CAPTURE:
				@SuppressWarnings("unchecked")
				ArrayList<AlbumThumbDto> albumDtoList = (ArrayList<AlbumThumbDto>) data.getSerializableExtra(EXTRA_SELECTED_RESULT);
				// Several photos imported at the empty start bring up the edit tip.
				if (mZoomTour.getCurrentTourId() == EditableZoomTour.NO_PREV_TOUR_TAG && albumDtoList.size() > 1) {
					mZoomTour.showEditTip();
				}
				// A single photo becomes the title, centred on the tour, when nothing waits in the
				// selector and no tour is open; a 720x1230 tour gives 360, 615. The data-source
				// entry is stored first because the edit adapter's addTitle reads it.
				if (albumDtoList.size() == 1 && selectThumbList.size() == 0 && mZoomTour.getCurrentTourId() == EditableZoomTour.NO_PREV_TOUR_TAG) {
					AlbumThumbDto dto = albumDtoList.get(0);
					thumbDataSource.put(dto.getId(), dto);
					mZoomTour.addTitle(dto.getId(), zoomtourWidth / 2,
							zoomtourHeight / 2);
					mZoomTour.getLogoLayout().setVisibility(View.INVISIBLE);
				} else {
					// Any other import queues every photo in the selector and in thumbDataSource,
					// which addThumb reads when one is placed. The first photo is selected, and
					// guide step 2 appears if the guide is running.
					for (AlbumThumbDto dto : albumDtoList) {
						selectThumbList.add(new ZoomTourThumbDto(dto.getId(), dto.getThumbPath(), dto.getPath()));
						thumbDataSource.put(dto.getId(), dto);
					}
					mZoomTour.notifySelectThumbDataSetChanged();
					mZoomTour.setThumbSelection(0, true);
					if (!isGuidedStep2) {
						findViewById(R.id.zoomtour_guide_step2).setVisibility(
								View.VISIBLE);
					}	
				}
			
				
				break;
				
			case 16:
			case 17:
				data.getExtras();
				break;
				
			}
			break;

		// A cancelled request 16 or 17 deletes the pending rotated output file. For request 8, a
		// cancelled result with data means the world was saved, and this screen closes as well.
		case RESULT_CANCELED:
			if (requestCode == 16
					|| requestCode == 17) {

				if (mSessionId != null) {
					deleteSession(mSessionId);
				}
				if (mOutputFilePath != null) {
					deleteFileNoThrow(mOutputFilePath);
					mOutputFilePath = null;
				}
			}
			
			if (requestCode == 8 && data != null) {
				// 保存成功
				setResult(RESULT_CANCELED);
				finish();
			}
			
			break;
			
		// RESULT_FIRST_USER with data from request 8 is passed on unchanged to this screen's
		// caller.
		case RESULT_FIRST_USER:
			if (requestCode == 8 && data != null) {
				// 发表成功
				setResult(RESULT_FIRST_USER, data);
				finish();
			}
			
			break;
		}

	}

	private File getNextFileName() {
		File album = AlbumHelper.getZhituAlbum();
		return new File(album, "zt_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Makes the new file visible to the media provider; no completion callback is used.
	 */
	private void updateMedia(String filepath) {
		MediaScannerConnection.scanFile(
				EditableZoomTourActivity.this.getApplicationContext(),
				new String[] { filepath }, null, null);
	}

	/**
	 * Returns true only when the file existed and was deleted; a null path ends in the caught
	 * NullPointerException and returns false.
	 */
	private boolean deleteFileNoThrow(String path) {
		try {
			final File file = new File(path);

			if (file.exists()) {
				return file.delete();
			}
		} catch (NullPointerException e) {
			// path 为 null
		}
		return false;
	}

	private void deleteSession(String session_id) {
	}

	/**
	 * Closes the emoji panel first. Back is ignored while the tour or the describe panel is
	 * animating. With the panel open and no keyboard it slides the panel out; otherwise it goes
	 * through exit().
	 */
	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout)).hideFaceViewForZoomActivity(this);
		if (!mZoomTour.isAnimation() && !descrAnimRun) {
			if (!zoomLayout.isImmActivie() && zoomLayout.getHideContent().getVisibility() == View.VISIBLE) {
				describeOutProcess2();
			} else {
				exit();
			}
		}
	}

	public void hideGuideStep1(View view) {
		view.setVisibility(View.GONE);
	}

	public void hideGuideStep2(View view) {
		view.setVisibility(View.GONE);
		isGuidedStep2 = true;
	}

	/**
	 * Closing step 3 places step 4's image 5 dp left of the first-tour button and shows step 4.
	 */
	public void hideGuideStep3(View view) {
		view.setVisibility(View.GONE);
		isGuidedStep3 = true;
		View guideview4Imge = findViewById(R.id.zoomtour_guide_step4_image);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) guideview4Imge.getLayoutParams();
		params.leftMargin = findViewById(R.id.btn_first).getLeft() - DimensUtil.convertDipToPixel(this, 5);
		guideview4Imge.setLayoutParams(params);
		findViewById(R.id.zoomtour_guide_step4).setVisibility(
				View.VISIBLE);
	}

	public void hideGuideStep4(View view) {
		view.setVisibility(View.GONE);
		isGuidedStep4 = true;
	}
	
	public void hideGuideStep5(View view) {
		view.setVisibility(View.GONE);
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
	 * Stops pending scaled-thumbnail loads and clears their cache, then drops the lists and the
	 * tour view. With mZoomTour null, ZoomTourHandler ignores messages from tasks still running.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		scaleThumbResizer.setExitTasksEarly(true);
		thumbScaleCache.clearCaches();
		selectThumbList.clear();
		selectThumbList = null;
		mZoomTour = null;
		thumbDataSource.clear();
		thumbDataSource = null;
		// The shared rotate arrow holds this screen's context and views.
		EditableZoomRotateView.instance = null;
	}

	
	/**
	 * 放弃描述修改时的确认对话框
	 */
	private ZTDialog describeDialog;

	/**
	 * Flings act only while the keyboard is down. Vertical flings toggle the preview bars, and
	 * horizontal flings in either direction return to the first tour.
	 */
	private TouchableLayout.OnFlingDirectListener flingDirectListener = new TouchableLayout.OnFlingDirectListener() {
		
		@Override
		public void onFlingUp(View v) {
			if (isEnableTouch()) {
				handleScrollUpAndDown();
			}
		}
		
		@Override
		public void onFlingRight(View v) {
			if (isEnableTouch()) {
				mZoomTour.backToFirst();
			}
		}
		
		@Override
		public void onFlingLeft(View v) {
			if (isEnableTouch()) {
				mZoomTour.backToFirst();
			}
		}
		
		@Override
		public void onFlingDown(View v) {
			if (isEnableTouch()) {
				handleScrollUpAndDown();
			}
		}
	};

	/**
	 * Built once and reused. The first button discards changes by closing the editor the same two
	 * ways as the back button; the second only dismisses the dialog and keeps editing.
	 */
	private void showDescribeDialog() {
		if (describeDialog == null) {
			describeDialog = new ZTDialog(this);
			describeDialog.set("此次描述内容将不会被保存", "提示", "取消编辑",
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							describeDialog.dismiss();
							((FaceRelativeLayout) EditableZoomTourActivity.this
									.findViewById(R.id.FaceRelativeLayout))
									.hideFaceViewForZoomActivity(EditableZoomTourActivity.this);
							if (zoomLayout.isImmActivie()) {
								describeOutProcess1();
							} else {
								describeOutProcess2();
							}
						}
					}, "返回编辑", new OnClickListener() {

						@Override
						public void onClick(View v) {
							describeDialog.dismiss();
						}
					});
		}
		describeDialog.show();
	}

	
	/**
	 * True while the describe panel is sliding in or out; onBackPressed ignores back while it is
	 * set.
	 */
	private boolean descrAnimRun = false;

	/**
	 * Step 1 of opening the describe editor. It blocks tour back navigation and slides away the
	 * current mode's controls; in preview this includes the description, if any, and the
	 * thumbnails. Step 2 starts 400 ms later.
	 */
	public void describeInProcess1() {
		descrAnimRun = true;
		mZoomTour.enableBack(false);
		if (mZoomTour.getEditable()) {
			// edit mode
			Animation prevOutAnim = animHelper.getSimpleOutAnim(topOptContainer, R.anim.slide_out_top);
			topOptContainer.startAnimation(prevOutAnim);
			mZoomTour.hideZoomLayout();
			mZoomTour.postDelayed(new Runnable() {
				@Override
				public void run() {
					describeInProcess2();
				}
			}, 400);
		} else {
			// preview mode
			Animation prevOutAnim = animHelper.getSimpleOutAnim(prevTopOptContainer, R.anim.slide_out_top);
			prevTopOptContainer.startAnimation(prevOutAnim);
			Animation prevOutAnim2 = animHelper.getSimpleOutAnim(bottomPrevOptContainer, R.anim.slide_out_bottom);
			bottomPrevOptContainer.startAnimation(prevOutAnim2);
			if (!StringUtil.checkIsEmpty(describeText.getText().toString())) {
				Animation describeOutAnim = animHelper.getSimpleOutAnim(describeTextContainer, R.anim.slide_out_bottom);
				describeTextContainer.startAnimation(describeOutAnim);
			}
			mZoomTour.postDelayed(new Runnable() {
				@Override
				public void run() {
					describeInProcess2();
				}
			}, 400);
			mZoomTour.hideThumbs();
		}

	}
	
	public void showPrevDescrEdit(View v) {
		describeInProcess1();
	}

	/**
	 * Step 3 loads the current tour's description into the editor, turning emoticon codes into
	 * images 10 px larger than the text size, with the caret at the end. The hidden panel slides
	 * up over 400 ms, becomes visible as the slide starts, and step 4 follows when it ends.
	 */
	private void describeInProcess3() {
		ZoomTourDto zoomTourDto = zoomTourMap.get(mZoomTour.getCurrentTourId());
		if (zoomTourDto != null && zoomTourDto.getChildWorldDesc() != null) {
			SpannableString spannableString = FaceConversionUtil.getInstace(). 
					getExpressionString(this, zoomTourDto.getChildWorldDesc(), (int)(describeEdit.getTextSize() + 10));
			describeEdit.setText(spannableString);
			// The caret index uses the stored description's length.
			describeEdit.setSelection(zoomTourDto.getChildWorldDesc().length());
		} else {
			describeEdit.setText(null);
		}
		
		
		Animation slideInAnimation = animHelper.getAnimation(zoomLayout.getHideContent(), R.anim.slide_in_bottom);
		slideInAnimation.setDuration(400);
		slideInAnimation.setAnimationListener(new AnimationHelper.SimpleAnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				zoomLayout.getHideContent().setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				describeInProcess4();
			}
		});
		zoomLayout.getHideContent().startAnimation(slideInAnimation);
	}
	
	/**
	 * Step 2 requests the keyboard, which appears after a 200 ms delay while the panel slides in.
	 */
	private void describeInProcess2() {
		showInputMethod(describeEdit);
		describeInProcess3();
	}
	
	/**
	 * Step 4 shows the save/back bar, centres the display 250 ms later and ends the animation
	 * guard.
	 */
	private void describeInProcess4() {
		showDescribeEditOpt();
		zoomLayout.postDelayed(new Runnable() {
			public void run() {
				zoomLayout.scrollDisplaytoCenter();
			}
		}, 250);
		descrAnimRun = false;
	}

	
	/**
	 * Step 1 of closing only hides the keyboard; the zoom layout's keyboard-dismiss callback
	 * carries on with step 2.
	 */
	private void describeOutProcess1() {
		descrAnimRun = true;
		hideInputMethod(describeEdit);
	}
	
	/**
	 * Step 2 of closing returns early, clearing the guard, if the panel is already gone, so
	 * repeated calls from the dismiss callback and the back key do nothing more. Otherwise it
	 * hides the save/back bar, slides the panel out and resets the layout scroll.
	 */
	private void describeOutProcess2() {
		if (zoomLayout.getHideContent().getVisibility() == View.GONE) {
			descrAnimRun = false;
			return;
		}
		descrAnimRun = true;
		hideDescribeEditOpt();
		describeOutProcess3();
		zoomLayout.post(new Runnable() {
			
			@Override
			public void run() {
				zoomLayout.resetScroll();		
			}
		});
	}
	
	/**
	 * Slides the panel down, then sets it GONE and restores the mode's controls in step 4; the
	 * later setDuration call is the one that applies.
	 */
	private void describeOutProcess3() {
		Animation slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		slideOutAnimation.setDuration(800);
		slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				zoomLayout.getHideContent().setVisibility(View.GONE);
				describeOutProcess4();
			}

		});
		slideOutAnimation.setDuration(200);
		zoomLayout.getHideContent().startAnimation(slideOutAnimation);
	}
	
	/**
	 * Step 4 of closing brings back the controls hidden in opening step 1 for the current mode,
	 * turns tour back navigation on again and clears the guard.
	 */
	private void describeOutProcess4() {
		if (mZoomTour.getEditable()) {
			Animation slideInOptAnimation = animHelper.getSimpleInAnim(topOptContainer, R.anim.slide_in_top);
			topOptContainer.setVisibility(View.VISIBLE);
			topOptContainer.startAnimation(slideInOptAnimation);
			mZoomTour.showZoomLayout();
		} else {
			Animation slideInOptAnimation = animHelper.getSimpleInAnim(prevTopOptContainer, R.anim.slide_in_top);
			prevTopOptContainer.setVisibility(View.VISIBLE);
			prevTopOptContainer.startAnimation(slideInOptAnimation);
			if (!StringUtil.checkIsEmpty(describeText.getText().toString())) {
				Animation describeInAnim = animHelper.getSimpleInAnim(describeTextContainer, R.anim.slide_in_bottom);
				describeTextContainer.startAnimation(describeInAnim);
			}
			Animation prevOptInAnim = animHelper.getSimpleInAnim(bottomPrevOptContainer, R.anim.slide_in_bottom);
			bottomPrevOptContainer.startAnimation(prevOptInAnim);
			mZoomTour.showThumbs();
		}
		mZoomTour.enableBack(true);
		descrAnimRun = false;
	}
	
	/**
	 * Takes focus first, then asks for the keyboard 200 ms later.
	 */
	private void showInputMethod(final View v) {
		v.requestFocus();
		v.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(v, 0);
			}
		}, 200);
	}
	
	/**
	 * Hides the keyboard 200 ms later using the view's window token.
	 */
	private void hideInputMethod(final View v) {
		v.postDelayed(new Runnable(){
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}, 200);
	}

	private void showDescribeEditOpt() {
		View descOptContainer = findViewById(R.id.viewgroup_describe_opt);
		Animation inAnim = animHelper.getSimpleInAnim(descOptContainer,R.anim.slide_in_top);
		descOptContainer.startAnimation(inAnim);
	}

	private void hideDescribeEditOpt() {
		View descOptContainer = findViewById(R.id.viewgroup_describe_opt);
		Animation inAnim = animHelper.getSimpleOutAnim(descOptContainer,R.anim.slide_out_top);
		descOptContainer.startAnimation(inAnim);
	}
	
	/**
	 * True when the editor text differs from the stored description, with a null stored value
	 * counting as empty text. So null vs "" gives false, null vs "hi" gives true, and "hi" vs "hi"
	 * gives false. With no current tour the result is false.
	 */
	private boolean checkDescribeModify() {
		boolean modified = false;
		ZoomTourDto zoomTourDto = zoomTourMap.get(mZoomTour.getCurrentTourId());
		if (zoomTourDto != null) {
			String desc = zoomTourDto.getChildWorldDesc();
			String childWorldDesc = describeEdit.getEditableText().toString();
			if ((desc != null || !childWorldDesc.equals("")) && !childWorldDesc.equals(desc)) {
				modified = true;
			}
		}

		return modified;
	}

	/**
	 * Shows the current tour's description with emoticons converted. When animate is set and the
	 * text is not empty, the container fades in over 500 ms and becomes visible as the fade
	 * starts.
	 */
	private void updateDescribeText(boolean animate) {
		ZoomTourDto zoomTourDto = zoomTourMap.get(mZoomTour.getCurrentTourId());
		String describeValue = zoomTourDto != null ? zoomTourDto.getChildWorldDesc() : null;
		SpannableString spannableString = FaceConversionUtil.getInstace(). 
				getExpressionString(this, describeValue, (int)(describeText.getTextSize() + 10));
		describeText.setText(spannableString);
		if (zoomTourDto != null && !StringUtil.checkIsEmpty(describeValue) && animate) {
			Animation inAnim = animHelper.getSimpleInAnim(describeTextContainer, R.anim.fade_in);
			inAnim.setFillAfter(true);
			inAnim.setDuration(500);
			inAnim.setAnimationListener(new AnimationHelper.SimpleAnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					describeTextContainer.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					describeTextContainer.clearAnimation();
				}
				
			});
			describeTextContainer.startAnimation(inAnim);
		}
	}
	
	/**
	 * Fades the description out over 500 ms only when there is text, then clears it and leaves the
	 * container INVISIBLE rather than GONE.
	 */
	private void descFadeOut() {
		if (!StringUtil.checkIsEmpty(describeText.getText().toString())) {
			Animation outAnim = animHelper.getAnimation(describeTextContainer, R.anim.fade_out);
			outAnim.setFillAfter(true);
			outAnim.setDuration(500);
			outAnim.setAnimationListener(new AnimationHelper.SimpleAnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
					describeText.setText(null);
					describeTextContainer.clearAnimation();
					describeTextContainer.setVisibility(View.INVISIBLE);
				}
			});
			describeTextContainer.startAnimation(outAnim);
		}
	}
	
	/**
	 * Writes the editor text into the current tour's record; in preview mode the visible
	 * description is refreshed without animation.
	 */
	private void saveDescribe() {
		ZoomTourDto zoomTourDto = zoomTourMap.get(mZoomTour.getCurrentTourId());
		if (zoomTourDto != null) {
			String childWorldDesc = describeEdit.getEditableText().toString();
			zoomTourDto.setChildWorldDesc(childWorldDesc);
			Toast.makeText(EditableZoomTourActivity.this, "保存成功", Toast.LENGTH_SHORT)
				.show();
			if (!mZoomTour.getEditable()) {
				updateDescribeText(false);
			}
		}
	}
	
	
	
	/**
	 * Reads the guide attribute on a worker thread; when the result is 0, posts
	 * SHOW_ZOOMTOUR_GUIDE so the overlay is inflated on the UI thread.
	 */
	static class CheckZoomtourGuideTask extends Thread {
		private WeakReference<EditableZoomTourActivity> weakReference;
		private EditableZoomTourActivity activity;
		
		public CheckZoomtourGuideTask(Context context) {
			weakReference = new WeakReference<EditableZoomTourActivity>((EditableZoomTourActivity)context);
			activity = weakReference.get();
		}
		
		@Override
		public void run() {
			super.run();
			Integer isGuideTag = activity.maintainService.getAndUpdateSysAttrByName("zoomtour_guide", 0, 1);
			if (isGuideTag == 0) {
				// 未引导过，需要展示引导页面
				activity.handler.sendEmptyMessage(ZoomTourHandler.SHOW_ZOOMTOUR_GUIDE);
			}
		}
	}

	/**
	 * Runs the same attribute check and sends the same message as CheckZoomtourGuideTask.
	 */
	static class CheckArrowAnimTask extends Thread {
		private WeakReference<EditableZoomTourActivity> weakReference;
		private EditableZoomTourActivity activity;
		
		public CheckArrowAnimTask(Context context) {
			weakReference = new WeakReference<EditableZoomTourActivity>((EditableZoomTourActivity)context);
			activity = weakReference.get();
		}
		
		@Override
		public void run() {
			super.run();
			Integer isGuideTag = activity.maintainService.getAndUpdateSysAttrByName("zoomtour_guide", 0, 1);
			if (isGuideTag == 0) {
				// 未引导过，需要展示引导页面
				activity.handler.sendEmptyMessage(ZoomTourHandler.SHOW_ZOOMTOUR_GUIDE);
			}
		}
	}
	
	/**
	 * Undoes the image changes made in this session. A rotated path that is also a created copy is
	 * deleted, because a .jpg copy can itself be rotated through EXIF. Any other rotated JPEG gets
	 * its first recorded orientation written back if it changed. Copies that were never rotated
	 * are then deleted, the list cleared and REVERT_ROTATED_PICS sent.
	 */
	static class RevertRotatePicsTask extends Thread {
		private WeakReference<EditableZoomTourActivity> weakReference;
		private EditableZoomTourActivity activity;

		public RevertRotatePicsTask(Context context) {
			weakReference = new WeakReference<EditableZoomTourActivity>((EditableZoomTourActivity)context);
			activity = weakReference.get();
		}
		
		@Override
		public void run() {
			super.run();
			Set<String> key = activity.rotatedPics.keySet();
			Iterator<String> it = key.iterator();
			while (it.hasNext()) {
				String path = it.next();
				// 判断是 该路径是否是 一次截图加载路径
				if (activity.createdPics.contains(path)) {
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
					activity.createdPics.remove(path);
				} else {
					try {
						ExifInterface exif = new ExifInterface(path);
						int[] rotateInfo = activity.rotatedPics.get(path);
						int oriDegrees = rotateInfo[0];
						int rotateDregrees = rotateInfo[1];
						// Entries hold {orientation before the first rotation, latest
						// orientation}; equal values mean the file ended where it began, for
						// example after four 90-degree turns.
						if (oriDegrees != rotateDregrees) {
							ImageUtil.setRotateDregress(exif, oriDegrees);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
			for (String path : activity.createdPics) {
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}
			activity.createdPics.clear();
			activity.handler.sendEmptyMessage(ZoomTourHandler.REVERT_ROTATED_PICS);
		}
	}
	
	/**
	 * Thumbnail-strip adapter over the activity's selectThumbList; positions index that list
	 * directly, and a removal shifts later entries down.
	 */
	static class ZTThumbSelectorAdapter implements ThumbSelectorAdapter {

		private List<ZoomTourThumbDto> thumbDtoLst;
		private SimpleZoomTour zoomTour;
		
		private WeakReference<EditableZoomTourActivity> weakReference;
		private EditableZoomTourActivity activity;

		public ZTThumbSelectorAdapter(Context context, List<ZoomTourThumbDto> thumbDtoLst) {
			this.thumbDtoLst = thumbDtoLst;
			weakReference = new WeakReference<EditableZoomTourActivity>((EditableZoomTourActivity)context);
			activity = weakReference.get();
		}
		
		public SimpleZoomTour getZoomTour() {
			return zoomTour;
		}

		public void setZoomTour(SimpleZoomTour zoomTour) {
			this.zoomTour = zoomTour;
		}

		@Override
		public int getThumbCount() {
			return thumbDtoLst.size();
		}

		@Override
		public int getThumbId(int position) {
			ZoomTourThumbDto dto = thumbDtoLst.get(position);
			return dto.getId();
		}

		@Override
		public int getThumbRes(int position) {
			// No drawable resource is used; thumbnails come from their paths.
			return 0;
		}

		@Override
		public String getThumbPath(int position) {
			ZoomTourThumbDto dto = thumbDtoLst.get(position);
			return dto.getThumbPath();
		}

		@Override
		public String getPath(int position) {
			ZoomTourThumbDto dto = thumbDtoLst.get(position);
			return dto.getPath();
		}

		@Override
		public void removeThumb(int position) {
			thumbDtoLst.remove(position);
		}

		@Override
		public void addThumb(ZoomTourThumbInfo thumbInfo) {
			ZoomTourThumbDto dto = new ZoomTourThumbDto(thumbInfo.getTourId(), thumbInfo.getThumbPath(), thumbInfo.getPath());
			thumbDtoLst.add(dto);
		}

		/**
		 * Each call creates a new ImageView and loads the full-size path through the tour resizer.
		 */
		@Override
		public ImageView getPreview(int position) {
			ImageView preview = new ImageView(activity);
			ZoomTourThumbDto dto = thumbDtoLst.get(position);
			String path = dto.getPath();
			activity.zoomTourResizer.loadImage(path, preview);
			return preview;
		}
	}
	
	/**
	 * Mirrors tour edits into the inherited zoomTourMap, keyed by tour id. The title is stored
	 * twice, under its id and under -1; save, share and rotation check key -1 for a title.
	 */
	static class ZTZoomTourEditAdapter implements ZoomTourEditAdapter {
		
		private WeakReference<EditableZoomTourActivity> weakReference;
		private EditableZoomTourActivity activity;
		
		public ZTZoomTourEditAdapter(Context context) {
			weakReference = new WeakReference<EditableZoomTourActivity>((EditableZoomTourActivity)context);
			activity = weakReference.get();
		}

		@Override
		public void removeThumb(int tourId, int thumbId) {
			ZoomTourDto dto = activity.zoomTourMap.get(tourId);
			dto.removeThumb(thumbId);
		}

		/**
		 * Creates the title record from the album entry for its id, which must already be in
		 * thumbDataSource; the third constructor argument is 1 here and 0 for child tours in
		 * addThumb.
		 */
		@Override
		public void addTitle(ZoomTourThumbInfo thumbInfo) {
			Integer tourId = thumbInfo.getTourId();
			AlbumThumbDto albumDto = activity.thumbDataSource.get(tourId);
			ZoomTourDto tourDto = new ZoomTourDto(tourId, albumDto.getPath(), 1);
			activity.zoomTourMap.put(-1, tourDto);
			activity.zoomTourMap.put(tourId, tourDto);
		}
		
		/**
		 * Records the thumbnail's position, paths and degree in the parent tour. It then creates
		 * an empty child tour keyed by the thumbnail's id, taking its image path from
		 * thumbDataSource.
		 */
		@Override
		public void addThumb(int tourId, ZoomTourThumbInfo thumbInfo) {
			ZoomTourDto dto = activity.zoomTourMap.get(tourId);
			Integer thumbTourId = thumbInfo.getTourId();
			ZoomTourThumbDto thumbDto = new ZoomTourThumbDto(thumbTourId, thumbInfo.getPx(),
					thumbInfo.getPy(), thumbInfo.getThumbPath(), thumbInfo.getPath(), thumbInfo.getDegree());
			dto.addThumb(thumbDto);
			AlbumThumbDto albumDto = activity.thumbDataSource.get(thumbTourId);
			ZoomTourDto tourDto = new ZoomTourDto(thumbTourId, albumDto.getPath(), 0);
			activity.zoomTourMap.put(thumbTourId, tourDto);
		}

		/**
		 * Writes the new placement into the parent tour the same way as addThumb, but creates no
		 * child tour.
		 */
		@Override
		public void updateThumb(int tourId, ZoomTourThumbInfo thumbInfo) {
			ZoomTourDto dto = activity.zoomTourMap.get(tourId);
			ZoomTourThumbDto thumbDto = new ZoomTourThumbDto(thumbInfo.getTourId(), thumbInfo.getPx(),
					thumbInfo.getPy(), thumbInfo.getThumbPath(), thumbInfo.getPath(), thumbInfo.getDegree());
			dto.addThumb(thumbDto);
		}

		/**
		 * Sends a tour back to the thumbnail strip. For a child, its thumbnail entry moves from
		 * the parent into the selector. For the title, the title path is used, the -1 alias
		 * removed and the preview button hidden.
		 */
		@Override
		public void revertTour(int parentTourId, int tourId) {
			ZoomTourDto dto = activity.zoomTourMap.get(tourId);
			String path = dto.getPath();
			String thumbPath = dto.getPath();
			if (parentTourId != SimpleZoomTour.NO_PREV_TOUR_TAG) {
				ZoomTourDto parentDto = activity.zoomTourMap.get(parentTourId);
				if (parentDto != null) {
					Map<Integer, ZoomTourThumbDto> parentThumbMap = parentDto.getThumbMap();
					ZoomTourThumbDto thumbDto = parentThumbMap.get(tourId);
					thumbPath = thumbDto.getThumbPath();
					activity.mThumbSelectorAdapter.addThumb(new ZoomTourThumbInfo(thumbDto.getId(), thumbPath, thumbDto.getPath()));
					parentThumbMap.remove(tourId);
				} 
			} else {
				path = activity.zoomTourMap.get(-1).getPath();
				activity.mThumbSelectorAdapter.addThumb(new ZoomTourThumbInfo(tourId, thumbPath, path));
				activity.zoomTourMap.remove(-1);
				activity.onRemoveTitle();
			}
			// The subtree is then removed with every descendant also returned to the strip, and a
			// data-source entry is ensured so the tour can be placed again.
			removeTour(dto.getId(), true);
			if (!activity.thumbDataSource.containsKey(tourId)) {
				AlbumThumbDto albumDto = new AlbumThumbDto(tourId, thumbPath, path);
				activity.thumbDataSource.put(tourId, albumDto);
			}
		}

		/**
		 * Deletes a tour and its whole subtree without returning thumbnails to the strip; deleting
		 * the title, which has no parent, clears the whole map, the -1 alias included.
		 */
		@Override
		public void removeTour(int parentTourId, int tourId) {
			ZoomTourDto dto = activity.zoomTourMap.get(tourId);
			removeTour(dto.getId(), false);
			if (parentTourId != SimpleZoomTour.NO_PREV_TOUR_TAG) {
				ZoomTourDto parentDto = activity.zoomTourMap.get(parentTourId);
				if (parentDto != null) {
					Map<Integer, ZoomTourThumbDto> parentThumbMap = parentDto.getThumbMap();
					parentThumbMap.remove(tourId);
				} 
			} else {
				activity.zoomTourMap.clear();
				activity.onRemoveTitle();
			}
		}
		
		
		/**
		 * 移除当前标识的表
		 * @param tourId
		 */
		private void removeTour(int tourId, boolean acceptRevert) {
			// Works depth-first: each child thumbnail is optionally returned to the strip and to
			// thumbDataSource and its own tour removed recursively. Only then are this tour's
			// thumbnail map and record dropped; an unknown id does nothing.
			ZoomTourDto dto = activity.zoomTourMap.get(tourId);
			if (dto != null) {
				Map<Integer, ZoomTourThumbDto> thumbMap = dto.getThumbMap();
				Set<Integer> keies = thumbMap.keySet();
				Iterator<Integer> it = keies.iterator();
				for (int i = 0; i < keies.size(); i++) {
					Integer key = it.next();
					ZoomTourThumbDto thumbDto = thumbMap.get(key);
					if (acceptRevert) {
						activity.mThumbSelectorAdapter.addThumb(new ZoomTourThumbInfo(thumbDto.getId(), thumbDto.getThumbPath(), thumbDto.getPath()));
						if (!activity.thumbDataSource.containsKey(thumbDto.getId())) {
							AlbumThumbDto albumDto = new AlbumThumbDto(thumbDto.getId(), thumbDto.getThumbPath(), thumbDto.getPath());
							activity.thumbDataSource.put(thumbDto.getId(), albumDto);
						}
					}
					int thumbTourId = thumbDto.getId();
					removeTour(thumbTourId, acceptRevert);
				}
				thumbMap.clear();
				activity.zoomTourMap.remove(tourId);
			}
		}		
	}
	
	/**
	 * Loads the world's tour map on a worker thread and hands it to the handler in a Bundle under
	 * "zoomtourInfo".
	 */
	static class QueryWorldTask extends Thread {
		
		private Integer worldId;
		
		private WeakReference<EditableZoomTourActivity> weakReference;
		private EditableZoomTourActivity activity;
		
		private QueryWorldTask(Context context, Integer worldId) {
			weakReference = new WeakReference<EditableZoomTourActivity>((EditableZoomTourActivity)context);
			activity = weakReference.get();
			this.worldId = worldId;
		}
		
		@Override
		public void run() {
			super.run();
			HashMap<Integer, ZoomTourDto> zoomTourMap = (HashMap<Integer, ZoomTourDto>) activity.worldService.getZoomTourInfoByWorldId(worldId);
			Message msg = new Message();
			msg.what = ZoomTourHandler.QUERY_ZOOMTOUR_INFO_FINISHED;
			Bundle data = new Bundle();
			data.putSerializable("zoomtourInfo", zoomTourMap);
			msg.setData(data);
			activity.handler.sendMessage(msg);
		}
	}
	
	/**
	 * Saves a new world with the title's image path and stores the returned id as the activity's
	 * worldId. A ZTException turns into SAVE_WORLD_FAILED carrying the failure string resource.
	 */
	static class SaveWorldTask extends Thread {
		
		private Map<Integer, ZoomTourDto> zoomtourMap;
		private Integer titleId;
		
		private WeakReference<EditableZoomTourActivity> weakReference;
		private EditableZoomTourActivity activity;
		
		private SaveWorldTask(Context context, Map<Integer, ZoomTourDto> zoomtourMap, Integer titleId) {
			weakReference = new WeakReference<EditableZoomTourActivity>((EditableZoomTourActivity)context);
			activity = weakReference.get();
			this.zoomtourMap = zoomtourMap;
			this.titleId = titleId;
		}
		
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			try {
				activity.worldId = activity.worldService.saveZTWorld(zoomtourMap, titleId, zoomtourMap.get(titleId).getPath());
				activity.handler.sendEmptyMessage(ZoomTourHandler.SAVE_WORLD_FINISHED);
			} catch (ZTException e) {
				e.printStackTrace();
				msg.what = ZoomTourHandler.SAVE_WORLD_FAILED;
				bundle.putInt(ZoomTourHandler.RESULT_KEY, R.string.localcenter_zoomtour_create_failed);
				msg.setData(bundle);
				activity.handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Updates the existing world identified by the activity's worldId, then always reports
	 * UPDATE_WORLD_FINISHED with the success string resource.
	 */
	static class UpdateWorldTask extends Thread {
		
		private Map<Integer, ZoomTourDto> zoomtourMap;
		private Integer titleId;
		
		private WeakReference<EditableZoomTourActivity> weakReference;
		private EditableZoomTourActivity activity;
		
		private UpdateWorldTask(Context context, Map<Integer, ZoomTourDto> zoomtourMap, Integer titleId) {
			weakReference = new WeakReference<EditableZoomTourActivity>((EditableZoomTourActivity)context);
			activity = weakReference.get();
			
			this.zoomtourMap = zoomtourMap;
			this.titleId = titleId;
		}
		
		@Override
		public void run() {
			super.run();
			
			Message msg = new Message();
			Bundle bundle = new Bundle();
			activity.worldService.updateZTWorld(zoomtourMap, titleId, zoomtourMap.get(titleId).getPath(), activity.worldId);
			msg.what = ZoomTourHandler.UPDATE_WORLD_FINISHED;
			bundle.putInt(ZoomTourHandler.RESULT_KEY, R.string.localcenter_zoomtour_update_success);
			msg.setData(bundle);
			activity.handler.sendMessage(msg);
		}
	}
	
	/**
	 * Handles every worker result on the UI thread. Payloads travel in the message Bundle, and
	 * angles use the key "drgree" on both sides, so sender and receiver must keep that spelling.
	 */
	static class ZoomTourHandler extends BaseHandler {
		
		public static final String RESULT_KEY = "resultKey";
		public static String WORLD_ID = "worldId";
		
		public static final int UPDATE_BACKGROUND_FINISHED = 5892;
		public static final int REVERT_ROTATED_PICS = 5891;
		public static final int SAVE_WORLD_FINISHED = 4356;
		public static final int UPDATE_WORLD_FINISHED = 4354;
		public static final int SAVE_WORLD_FAILED = 4101;
		public static final int QUERY_ZOOMTOUR_INFO_FINISHED = 4353;
		public static final int SHOW_ZOOMTOUR_GUIDE = 5889;
		public static final int ROTATE_IMAGE = 5890;
		
		private WeakReference<EditableZoomTourActivity> mWeekReference;
		
		
		public ZoomTourHandler(Context context) {
			super(context);
			mWeekReference = new WeakReference<EditableZoomTourActivity>((EditableZoomTourActivity)context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			EditableZoomTourActivity activity = mWeekReference.get();
			// Messages that arrive after the activity is gone, or after onDestroy nulled the tour
			// view, are dropped.
			if (activity == null || activity.mZoomTour == null) {
				return;
			}
			switch (msg.what) {
			
			// The rotated copy is ready: redraws the background with the angle and removes both
			// loading indicators shown by createAndRotateBackgroundTask.
			case UPDATE_BACKGROUND_FINISHED:
				float rotateDegree = msg.getData().getFloat("drgree");
				activity.mZoomTour.refreshCurrentBackground(rotateDegree);
				activity.mZoomTour.endLoading();
				activity.loadingDialog.dismiss();
				break;
				
			// The EXIF rotation is done: evicts the path from the three inherited caches so the
			// reoriented file is reloaded, redraws it and clears the rotation-in-progress flag.
			case ZoomTourHandler.ROTATE_IMAGE:
				String path = msg.getData().getString("path");
				float rotateDegree2 = msg.getData().getFloat("drgree");
				activity.mImageCache.removeFromMemAndDiskCache(path);
				activity.mThumbCache.removeFromMemAndDiskCache(path);
				activity.mPreviewCache.removeFromMemAndDiskCache(path);
				activity.mZoomTour.refreshCurrentBackground(rotateDegree2);
				activity.mAnimCache.setIsAnimation(false);
				break;
				
			// The revert is done: dismisses the progress dialog when rotated entries exist, then
			// leaves the screen.
			case REVERT_ROTATED_PICS:
				if (!activity.rotatedPics.isEmpty()) {
					activity.loadingDialog.dismiss();
				}
				activity.exitMain();
				break;
				
			case SAVE_WORLD_FAILED:
				int failed = msg.getData().getInt(ZoomTourHandler.RESULT_KEY);
				// create mode saves without the loading dialog (save() case 2)
				activity.hideLoadingDialog();
				Toast.makeText(activity.getApplicationContext(), failed, Toast.LENGTH_SHORT).show();
				break;
				
			// The update is done: dismisses the loading dialog shown by save(), shows the string
			// resource as a toast and closes the screen.
			case UPDATE_WORLD_FINISHED:
				int success = msg.getData().getInt(ZoomTourHandler.RESULT_KEY);
				activity.loadingDialog.dismiss();
				Toast.makeText(activity.getApplicationContext(), success, Toast.LENGTH_SHORT).show();
				activity.finishUpdate();
				break;
				
			// A loaded world builds the tour from the map, ends loading, enters the first tour,
			// shows its rotate control and lets the position helper preprocess.
			case QUERY_ZOOMTOUR_INFO_FINISHED:
				@SuppressWarnings("unchecked")
				HashMap<Integer, ZoomTourDto> zoomtorInfo = (HashMap<Integer, ZoomTourDto>) msg.getData().getSerializable("zoomtourInfo");
				activity.setUpZoomTour(zoomtorInfo, activity.mZoomTour);
				activity.mZoomTour.endLoading();
				activity.mZoomTour.enterFirst();
				activity.mZoomTour.triggerBgRotate();
				activity.thumbPosHelper.preprocess();
				break;
				
			// A new world was saved, so the screen closes.
			case SAVE_WORLD_FINISHED:
				activity.finish();
				break;
				
			case ZoomTourHandler.SHOW_ZOOMTOUR_GUIDE:
				activity.showZoomTourGuide();
			}
		}
	}
	 
	/**
	 * Changes a JPEG's EXIF orientation by the given angle. The first rotation of a path stores
	 * {original, new}, and later ones only replace the new value, so the original remains for
	 * RevertRotatePicsTask. ROTATE_IMAGE is sent even after an IOException, so the rotation flag
	 * is always released.
	 */
	static class RotateBackgroundTask extends Thread {

		private String path;
		private Float degrees;
		
		private WeakReference<EditableZoomTourActivity> weakReference;
		private EditableZoomTourActivity activity;
		
		public RotateBackgroundTask(Context context, String path, Float degrees) {
			weakReference = new WeakReference<EditableZoomTourActivity>((EditableZoomTourActivity)context);
			activity = weakReference.get();
			this.path = path;
			this.degrees = degrees;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				ExifInterface exif = new ExifInterface(path);
				int orientation = ImageUtil.getExifDregrees(exif);
				int rotateDregrees = ImageUtil.getRotateDegrees(orientation, degrees.intValue());
				ImageUtil.setRotateDregress(exif, rotateDregrees);
				if (activity.rotatedPics.containsKey(path)) {
					activity.rotatedPics.get(path)[1] = rotateDregrees;
				} else {
					int[] rotateInfo = new int[]{orientation, rotateDregrees};
					activity.rotatedPics.put(path, rotateInfo);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = ZoomTourHandler.ROTATE_IMAGE;
			Bundle data = new Bundle();
			data.putString("path", path);
			data.putFloat("drgree", degrees);
			msg.setData(data);
			activity.handler.sendMessage(msg);
			
		}
		
	}
	
	/**
	 * Evicts the given path from the three inherited caches and reloads it through both resizers
	 * on this thread, then sends UPDATE_BACKGROUND_FINISHED with the angle.
	 */
	static class ProcessBackgroundTask extends Thread {

		private String path;
		private float degree;
		
		private WeakReference<EditableZoomTourActivity> weakReference;
		private EditableZoomTourActivity activity;
		
		public ProcessBackgroundTask(Context context, String path, float degree) {
			weakReference = new WeakReference<EditableZoomTourActivity>((EditableZoomTourActivity)context);
			activity = weakReference.get();
			this.path = path;
			this.degree = degree;
		}
		
		@Override
		public void run() {
			super.run();
			activity.mImageCache.removeFromMemAndDiskCache(path);
			activity.mThumbCache.removeFromMemAndDiskCache(path);
			activity.mPreviewCache.removeFromMemAndDiskCache(path);
			activity.zoomTourResizer.loadBitmap(path);
			activity.previewResizer.loadBitmap(path);
			Message msg = new Message();
			msg.what = ZoomTourHandler.UPDATE_BACKGROUND_FINISHED;
			Bundle data = new Bundle();
			data.putFloat("drgree", degree);
			msg.setData(data);
			activity.handler.sendMessage(msg);
		}
		
	}
	
	
	/**
	 * Groups the rotated variants of one image: every path in a group maps to one shared
	 * SparseArray from degree to path, with the base path at degree 0. For example, put("a", "b",
	 * 90) stores b at 90, and put("b", "c", 90) finds b at 90 and stores c at 180. Then get("c",
	 * 180) gives (180 + 180) % 360 = 0, which is "a".
	 */
	public static class BgRotatePathCache {

		Map<String, SparseArray<String>> rotateDegreePaths = new HashMap<String, SparseArray<String>>();

		/**
		 * Angles are relative to basePath's own degree and wrap at 360; the new path is registered
		 * against the same array so it can serve as a base later.
		 */
		public void put(String basePath, String path, int degree) {
			isExist(basePath, true);
			SparseArray<String> degreePaths = rotateDegreePaths.get(basePath);
			int baseIndex = degreePaths.indexOfValue(basePath);
			int baseDegree = degreePaths.keyAt(baseIndex); // 都是由
															// basePath开始旋转，所以需要定位到
															// basePath 索引位置
			int distDegree = (baseDegree + degree) % 360;
			degreePaths.put(distDegree, path);
			rotateDegreePaths.put(path, degreePaths);
		}

		/**
		 * Reports whether basePath already has a group; with autoInit it creates one when missing,
		 * so isExist(path, true) returns false only on the first call.
		 */
		public boolean isExist(String basePath, boolean autoInit) {
			boolean exists = true;
			if (rotateDegreePaths.get(basePath) == null) {
				exists = false;
				if (autoInit) {
					init(basePath);
				}
			}
			return exists;
		}

		public void init(String basePath) {
			if (rotateDegreePaths.get(basePath) == null) {
				SparseArray<String> degreePaths = new SparseArray<String>();
				degreePaths.put(0, basePath);
				rotateDegreePaths.put(basePath, degreePaths);
			}
		}

		/**
		 * Returns the path at basePath's degree plus otherDegree, or null when there is none; an
		 * unknown basePath starts a new group and null is returned.
		 */
		public String get(String basePath, int otherDegree) {
			SparseArray<String> degreePaths = rotateDegreePaths.get(basePath);
			if (degreePaths != null) {
				int baseIndex = degreePaths.indexOfValue(basePath);
				if (baseIndex < 0) {
					return null;
				}
				int baseDegree = degreePaths.keyAt(baseIndex); // 都是由
															// basePath开始旋转，所以需要定位到
															// basePath 索引位置
				int distDegree = (baseDegree + otherDegree) % 360;
				String path = degreePaths.get(distDegree);
				if (path != null) {
					return path;
				}
			} else {
				init(basePath);
			}
			return null;
		}

	}
	
	/**
	 * 用于判断预览底部菜单的显示/隐藏动画是否结束
	 */
	private boolean isAnimEnd = true;
	
	/**
	 * True while the preview bottom bar is slid away; startPrev resets it to false.
	 */
	private boolean isHidePrevBottomOpt = false;
	
	/**
	 * Toggles the preview bars on a vertical fling, only in preview mode and only when no earlier
	 * toggle is still animating. Hiding measures the bottom bar, slides it and the description
	 * down by that height and shrinks the placeholder to 1. Showing reverses both and restores the
	 * placeholder to the saved height. The end callbacks set isAnimEnd and isHidePrevBottomOpt.
	 */
	private void handleScrollUpAndDown() {
		if (!mZoomTour.getEditable() && isAnimEnd) {
			isAnimEnd = false;
			if (isHidePrevBottomOpt) {
				Animation anim = animHelper.getSimpleInAnim(prevTopOptContainer, R.anim.slide_in_top);
				prevTopOptContainer.startAnimation(anim);
				// describe
				TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 1, -prevBottomOptHeight);
				translateAnim.setDuration(300);
				translateAnim.setFillAfter(true);
				translateAnim.setAnimationListener(new AnimationHelper.SimpleAnimationListener(){

					@Override
					public void onAnimationEnd(Animation animation) {
						describeTextContainer.clearAnimation();
						adjustPlaceholder(prevBottomOptHeight);
					}
				});
				// A hidden description skips its animation, and the placeholder changes at once.
				if (describeTextContainer.getVisibility() == View.VISIBLE) {
					describeTextContainer.startAnimation(translateAnim);
				} else {
					adjustPlaceholder(prevBottomOptHeight);
				}
				TranslateAnimation translateAnim2 = new TranslateAnimation(0, 0, prevBottomOptHeight, 0);
				translateAnim2.setDuration(300);
				translateAnim2.setFillAfter(true);
				translateAnim2.setAnimationListener(new AnimationHelper.SimpleAnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
						bottomPrevOptContainer.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						bottomPrevOptContainer.clearAnimation();
						isAnimEnd = true;
						isHidePrevBottomOpt = false;
					}
				});
				bottomPrevOptContainer.startAnimation(translateAnim2);
			} else {
				Animation anim = animHelper.getSimpleOutAnim(prevTopOptContainer, R.anim.slide_out_top);
				prevTopOptContainer.startAnimation(anim);
				// describe
				prevBottomOptHeight = bottomPrevOptContainer.getMeasuredHeight();
				TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, prevBottomOptHeight);
				translateAnim.setDuration(300);
				translateAnim.setFillAfter(true);
				translateAnim.setAnimationListener(new AnimationHelper.SimpleAnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						describeTextContainer.clearAnimation();
						adjustPlaceholder(1);
					}
				});
				if (describeTextContainer.getVisibility() == View.VISIBLE) {
					describeTextContainer.startAnimation(translateAnim);
				} else {
					adjustPlaceholder(1);
				}
				TranslateAnimation translateAnim2 = new TranslateAnimation(0, 0, 0, prevBottomOptHeight);
				translateAnim2.setDuration(300);
				translateAnim2.setFillAfter(true);
				translateAnim2.setAnimationListener(new AnimationHelper.SimpleAnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						bottomPrevOptContainer.clearAnimation();
						bottomPrevOptContainer.setVisibility(View.GONE);
						isAnimEnd = true;
						isHidePrevBottomOpt = true;
					}
				});
				bottomPrevOptContainer.startAnimation(translateAnim2);
			}
		}
	}

	/**
	 * Touch gestures are off while the keyboard is active.
	 */
	private boolean isEnableTouch() {
		return !zoomLayout.isImmActivie();
	}
	
	/**
	 * Sets the placeholder's height and requests a layout pass to apply it.
	 */
	private void adjustPlaceholder(int height) {
		ViewGroup.LayoutParams params = describeTextPlaceholder.getLayoutParams();
		params.height = height;
		describeTextPlaceholder.requestLayout();
	}
	

	public ZoomLayout getZoomLayout() {
		return zoomLayout;
	}
	
	/**
	 * 检测 底部 菜单 和描述 动画是否执行完毕
	 */
	private boolean checkAnimationEnd() {
		// True when none of the three tracked views still has an animation running; a view with no
		// animation, or with a finished one, counts as ended.
		boolean result = true;
		for (View v : animCheckedView) {
			Animation anim = v.getAnimation();
			if (anim != null && !anim.hasEnded()) {
				result = false;
				break;
			}
		}
		
		return result;
	}
	
}

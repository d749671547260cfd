/*
 * Shows an online zoom tour and the like, comment, share, download and save-image actions around
 * it. UserInfoKeeper.isOnline picks between an online path and a phone-only path. Each slow job
 * runs on its own static Thread subclass that calls a service, passing the activity's handler.
 * Results come back as Message codes to doHandleMessage, which updates the views. After
 * loadZoomTourSuccess, the guide check and the interaction fetch start, and fetchSuccess fills
 * worldInteractDto, which optLikeTask and updateView both depend on. Flinging up or down slides
 * the option bars out or back, and moving between tours fades the description out and back in with
 * the new tour's text.
 */
package com.telrolin.htsg.onlinezoomtour;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.comment.CommentIndexActivity;
import com.telrolin.htsg.common.BaseOnlineZoomtourActivity;
import com.telrolin.htsg.common.helper.AnimationHelper;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.ShareInfo;
import com.telrolin.htsg.common.pojo.ZTWorldOnlineDto;
import com.telrolin.htsg.common.pojo.ZoomTourDto;
import com.telrolin.htsg.common.service.CommonZTWorldInteractService;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.localcenter.zoomtour.SimpleTourListenerInfo;
import com.telrolin.htsg.maintain.DownLoadWorldService;
import com.telrolin.htsg.maintain.service.MaintainService;
import com.telrolin.htsg.share.IndexActivity;
import com.telrolin.htsg.share.ShareHelper;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.face.FaceConversionUtil;
import com.telrolin.ui.common.widget.view.TouchableLayout;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;
import com.telrolin.ui.localcenter.album.AlbumHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class OnlineZoomTourActivity extends BaseOnlineZoomtourActivity {

	public static final String TAG = "OnlineZoomTourActivity";

	// 是否已保存本地
	private boolean isSaveBackground = false;
	// 是否初始化过
	private boolean isInitZoomTourParams = false;

	/**
	 * Loading dialog shown while a like or unlike runs. It is replaced on each showOptingDialog
	 * call and hidden either on the 4364 result or when optLikeTask finds no interaction data.
	 */
	private ZTLoadingDialog optDialog;

	private ImageView likeImageView;

	private TextView likeCountView;

	private ViewGroup describeTextContainer;
	private TextView describeText;

	private Button commentBtn;

	private CommonZTWorldInteractService commonZTWorldInteractService;
	private MaintainService maintainService;
	/**
	 * Interaction state set by fetchSuccess. It stays null until the fetch result arrives, which
	 * is why optLikeTask checks it before liking.
	 */
	private ZTWorldOnlineDto worldInteractDto;

	/**
	 * Each background task stores a fresh flag here and passes that same instance to its service
	 * call.
	 */
	private AtomicBoolean taskRunFlag = new AtomicBoolean();

	/**
	 * Like state for this world on the phone when offline. HasLiked4PhoneTask and InitZTWorldTask
	 * read it from the service, updateView sets or clears it offline, and optLike uses it to
	 * refuse a second offline like.
	 */
	public boolean hasLiked4Phone = false;

	// 指导步骤
	private boolean isGuidedStep2 = true;
	/**
	 * Both step flags start true, are cleared by showZoomTourGuide, and are set again as the user
	 * dismisses steps 2 and 3.
	 */
	private boolean isGuidedStep3 = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_onlinezoomtour);

		this.init();

		this.initListener();

		bottomOptContainer = (ViewGroup) findViewById(R.id.linearlayout_thumb_opt);
		topOptContainer = (ViewGroup) findViewById(R.id.localcenter_zoomtour_top_opt);
		exitOpt = (View) findViewById(R.id.relativeLayout_exit);

		likeImageView = (ImageView) findViewById(R.id.image_praise);
		likeCountView = (TextView) findViewById(R.id.textview_praise);

		describeTextContainer = (ViewGroup) findViewById(R.id.viewgroup_describe);
		describeText = (TextView) findViewById(R.id.textview_describe);

		commentBtn = (Button) findViewById(R.id.btn_comment);

		animHelper = new AnimationHelper();

		commonZTWorldInteractService = CommonZTWorldInteractService
				.getInstance(this);
		maintainService = MaintainService
				.getInstance(this.getApplicationContext());
	}

	/**
	 * Wires up the zoom tour's callbacks: a one-time layout hook that sizes and loads the tour,
	 * handlers for entering the title and going back, description fades around next and previous
	 * moves, and the fling listener.
	 */
	private void initListener() {
		getZoomTour().getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Global layout fires on every layout pass. The flag makes sizing and
						// loading run only once, on the first pass, when the tour's measured width
						// and height are available.
						if (!isInitZoomTourParams) {
							isInitZoomTourParams = true;
							// 获取宽和高
							int width = getZoomTour().getWidth();
							int height = getZoomTour().getHeight();
							getZoomTour().setZoomtourWidth(width);
							getZoomTour().setZoomtourHeight(height);
							initZoomTourParams(width, height);

							// Loading waits for this first layout because initZoomTourParams needs
							// the measured width and height set just above.
							refresh();
						}
					}
				});

		// On entering the title view, the opt button becomes the save-image button with its own
		// text color states.
		getZoomTour().getSimpleTourListenerInfo().enterTitleZoomTourListener =
				new SimpleTourListenerInfo.OnEnterTitleZoomTourListener() {
					@Override
					public void enterTitle() {
						Button optBtn = ((Button) findViewById(R.id.btn_opt));

						optBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								saveCurrentBackground();
							}
						});

						optBtn.setTextColor(getResources()
								.getColorStateList(
										R.drawable.zhitu_localcenter_zoomtour_btn_tour));
					}
				};

		// Going back swaps the show-thumb button for the hide-thumb button.
		getZoomTour().getSimpleTourListenerInfo().mOnBackListener =
				new SimpleTourListenerInfo.OnBackAndShowThumbListener() {
					@Override
					public void onBackAndShowThumb() {
						findViewById(R.id.btn_show_thumb)
								.setVisibility(View.GONE);
						findViewById(R.id.btn_hide_thumb)
								.setVisibility(View.VISIBLE);
					}
				};

		// Before moving to the next tour the current description fades out; afterwards
		// updateDescribeText brings in the new tour's text.
		getZoomTour().getSimpleTourListenerInfo().enterNextListener =
				new SimpleTourListenerInfo.SimpleTourListener() {
					@Override
					public void runBefore() {
						descFadeOut();
					}

					@Override
					public void runAfter() {
						updateDescribeText();
					}
				};

		// Same fade-out and fade-in pair for moving to the previous tour.
		getZoomTour().getSimpleTourListenerInfo().enterPrevListener =
				new SimpleTourListenerInfo.SimpleTourListener() {
					@Override
					public void runBefore() {
						descFadeOut();
					}

					@Override
					public void runAfter() {
						updateDescribeText();
					}
				};

		// 手势滑动事件的监听
		getZoomTour().setOnFlingDirectListener(flingDirectListener);
	}

	/**
	 * 滑动事件
	 */
	private TouchableLayout.OnFlingDirectListener flingDirectListener = new TouchableLayout.OnFlingDirectListener() {
		// Up and down flings both toggle the option bars, and left and right flings both return to
		// the first tour.
		@Override
		public void onFlingUp(View v) {
			handleScrollUpAndDown();
		}

		@Override
		public void onFlingRight(View v) {
			// 到第一张
			getZoomTour().backToFirst();
		}

		@Override
		public void onFlingLeft(View v) {
			getZoomTour().backToFirst();
		}

		@Override
		public void onFlingDown(View v) {
			handleScrollUpAndDown();
		}
	};

	/**
	 * Fetches interaction data again every time the activity comes to the foreground, using the
	 * online or offline task according to the current login state.
	 */
	protected void onResume() {
		super.onResume();

		if (UserInfoKeeper.isOnline(this)) {
			new InitWorldInteractTask(this).start();
		} else {
			new InitZTWorldTask(this).start();
		}
	}

	public void exit(View view) {
		this.exit();
	}

	/**
	 * Click handler for the refresh button shown after a failed load. It hides the button and
	 * retries the load.
	 */
	public void refresh(View view) {
		view.setVisibility(View.GONE);
		refresh();
	}

	/**
	 * Opens the comment screen for this world, passing worldId, and slides it in from the bottom.
	 */
	public void jumpToComment(View v) {
		Intent intent = new Intent(this, CommentIndexActivity.class);
		intent.putExtra("worldId", this.getWorldId());
		startActivity(intent);
		OnlineZoomTourActivity.this.overridePendingTransition(
				R.anim.slide_in_bottom, R.anim.save_state);
	}

	public void showRefreshBtn() {
		findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
	}

	/**
	 * isSaveBackground allows only one save thread at a time. doHandleMessage clears it on either
	 * the 4356 or the 4101 result, so a tap during a save only shows a toast.
	 */
	public void saveCurrentBackground() {
		if (!isSaveBackground) {
			isSaveBackground = true;
			new SaveCurrentBackgroundTask(this).start();
		} else {
			Toast.makeText(this, "正在保存，请稍后", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 刷新文件系统
	 * 
	 * @param path
	 */
	public void scanMedia(String path) {
		// 刷新文件系统
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addDataScheme("file");

		// Asks the media scanner to index the saved file through a file URI built from the path,
		// so the image can be listed by media apps.
		Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
				Uri.fromFile(new File(path)));
		this.sendBroadcast(intent);
	}

	/**
	 * Dispatches results posted to the handler. 4356 and 4101 end a save, 4357 carries the fetched
	 * ZTWorldOnlineDto in obj, 4364 ends a like or unlike with the message and optType in its
	 * data, and 4870 shows the guide.
	 */
	@Override
	public void doHandleMessage(Message msg) {
		switch (msg.what) {
		// 保存图片
		case 4356:
			String path = msg.getData().getString("path");
			Toast.makeText(this, "成功保存图片到：" + path, Toast.LENGTH_SHORT).show();
			isSaveBackground = false;
			// 刷新文件系统
			scanMedia(path);
			break;
		// 保存失败
		case 4101:
			Toast.makeText(this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
			isSaveBackground = false;
			break;
		// 获取圈圈互动结束
		case 4357:
			fetchSuccess((ZTWorldOnlineDto) msg.obj);
			break;
		case 4364:
			hiddenOptingDialog();
			updateView(msg.getData().getString("successMsg"), msg.getData()
					.getInt("optType"));
			break;
		case 4870:
			showZoomTourGuide();
			break;
		}
	}

	/**
	 * Inflates the guide overlay into the root layout and shows step 1. Steps 2 and 3 then follow
	 * in turn through hideGuideStep1, hideGuideStep2 and hideGuideStep3 as each step view is
	 * clicked.
	 */
	public void showZoomTourGuide() {
		RelativeLayout parent = (RelativeLayout) this
				.findViewById(R.id.relativeLayout_layout);

		LayoutInflater.from(this).inflate(
				R.layout.zhitu_onlinezoomtour_guide, parent, true);

		View guideIntroduce = parent.findViewById(R.id.zoomtour_guide_step1);
		guideIntroduce.setVisibility(View.VISIBLE);
		isGuidedStep2 = false;
		isGuidedStep3 = false;
	}

	public void hideGuideStep1(View view) {
		view.setVisibility(View.GONE);
		findViewById(R.id.zoomtour_guide_step2).setVisibility(View.VISIBLE);
	}

	public void hideGuideStep2(View view) {
		view.setVisibility(View.GONE);
		isGuidedStep2 = true;
		findViewById(R.id.zoomtour_guide_step3).setVisibility(View.VISIBLE);
	}

	public void hideGuideStep3(View view) {
		view.setVisibility(View.GONE);
		isGuidedStep3 = true;
	}

	/**
	 * Offers a retry and hides like, share and download. These stay hidden until fetchSuccess
	 * shows them again.
	 */
	@Override
	public void fetchZoomtourFailed() {
		showRefreshBtn();
		hideTopOptLikeAndShare();
	}

	/**
	 * 显示顶部的操作项目
	 */
	private void showTopOptLikeAndShare() {
		findViewById(R.id.btn_like).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_download).setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏顶部的操作项目
	 */
	private void hideTopOptLikeAndShare() {
		findViewById(R.id.btn_like).setVisibility(View.GONE);
		findViewById(R.id.btn_share).setVisibility(View.GONE);
		findViewById(R.id.btn_download).setVisibility(View.GONE);
	}

	/**
	 * 显示TopOpt
	 */
	private void showTopOpt() {
		Animation animation = animHelper.getSimpleInAnim(topOptContainer,
				R.anim.slide_in_top);
		topOptContainer.startAnimation(animation);
	}

	/**
	 * 隐藏TopOpt
	 */
	private void hideTopOpt() {
		Animation animation = animHelper.getSimpleOutAnim(topOptContainer,
				R.anim.slide_out_top);
		topOptContainer.startAnimation(animation);
	}

	/**
	 * 描述淡出
	 */
	private void descFadeOut() {
		// Skips the fade when no text is shown. Otherwise the text is cleared and the container
		// made INVISIBLE only when the 500 ms fade ends; clearAnimation there drops the faded
		// state that fillAfter would keep applied.
		if (!StringUtil.checkIsEmpty(describeText.getText().toString())) {
			Animation anim = animHelper.getAnimation(describeTextContainer,
					R.anim.fade_out);
			anim.setFillAfter(true);
			anim.setDuration(500);
			anim.setAnimationListener(new AnimationHelper.SimpleAnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					describeText.setText(null);
					describeTextContainer.clearAnimation();
					describeTextContainer.setVisibility(View.INVISIBLE);

				}

			});
			describeTextContainer.startAnimation(anim);
		}
	}

	/**
	 * 更新描述内容
	 */
	private void updateDescribeText() {
		// Looks up the current tour's DTO by its id. A missing entry or an empty description
		// leaves the container as descFadeOut left it, hidden and empty.
		final ZoomTourDto zoomTourDto = zoomTourMap.get(this.getZoomTour()
				.getCurrentTourId());

		final String describeValue = zoomTourDto != null ? zoomTourDto
				.getChildWorldDesc() : null;

		if (zoomTourDto != null && !StringUtil.checkIsEmpty(describeValue)) {
			Animation animation = animHelper.getSimpleInAnim(
					describeTextContainer, R.anim.fade_in);
			animation.setFillAfter(true);
			animation.setDuration(500);
			animation.setAnimationListener(new AnimationHelper.SimpleAnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The text is set when the fade starts so it appears with the fade-in.
					// FaceConversionUtil gets an image size 10 px larger than the text size, so 30
					// px text gives 40.
					SpannableString spannableString = FaceConversionUtil
							.getInstace()
							.getExpressionString(
									OnlineZoomTourActivity.this,
									describeValue,
									(int) (describeText.getTextSize() + 10));
					describeText.setText(spannableString);
					describeTextContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					describeTextContainer.clearAnimation();
				}
			});
			describeTextContainer.startAnimation(animation);
		}
	}

	private View exitOpt;
	private ViewGroup bottomOptContainer;
	private ViewGroup topOptContainer;

	private AnimationHelper animHelper;

	/**
	 * Height of the bottom bar measured when it hides, reused as the slide distance when it shows
	 * again.
	 */
	int prevBottomOptHeight = 0;

	/**
	 * False while a bar toggle is animating, so flings during the 500 ms animation are ignored.
	 */
	private boolean isAnimEnd = true;

	/**
	 * 调整Placeholder高度
	 * 
	 * @param height
	 */
	private void adjustPlaceholder(int height) {
		// Sets the placeholder's height and requests layout. The toggle uses it so the
		// description's laid-out position matches where its slide animation ended.
		View placeholder = findViewById(R.id.view_placeholder);
		ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
		layoutParams.height = height;
		placeholder.requestLayout();
	}

	/**
	 * True once the bars are hidden. Only the bottom bar's animation end changes it.
	 */
	private boolean mIsOptHide = false;

	/**
	 * Toggles both bars. With a 120 px bottom bar, hiding slides the bar and a visible description
	 * down 120 and then shrinks the placeholder to 1. Showing slides the description up 120,
	 * restores the placeholder to 120, and slides the bar from 120 back to 0.
	 */
	private void handleScrollUpAndDown() {
		if (isAnimEnd) {
			isAnimEnd = false;

			if (mIsOptHide) {
				showTopOpt();
				TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0,
						-prevBottomOptHeight);
				anim1.setDuration(500);
				anim1.setFillAfter(true);
				anim1.setAnimationListener(new AnimationHelper.SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						describeTextContainer.clearAnimation();
						adjustPlaceholder(prevBottomOptHeight);
					}
				});

				if (describeTextContainer.getVisibility() == View.VISIBLE) {
					describeTextContainer.startAnimation(anim1);
				} else {
					adjustPlaceholder(prevBottomOptHeight);
				}

				TranslateAnimation anim2 = new TranslateAnimation(0, 0,
						prevBottomOptHeight, 0);
				anim2.setDuration(500);
				anim2.setFillAfter(true);
				anim2.setAnimationListener(new AnimationHelper.SimpleAnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						bottomOptContainer.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						bottomOptContainer.clearAnimation();
						isAnimEnd = true;
						mIsOptHide = false;
					}
				});
				bottomOptContainer.startAnimation(anim2);
			} else {
				hideTopOpt();

				// Read here, while the bar is still visible, because the show branch needs this
				// distance after the bar has been set to GONE.
				prevBottomOptHeight = bottomOptContainer.getMeasuredHeight();
				TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0,
						prevBottomOptHeight);
				anim1.setDuration(500);
				anim1.setFillAfter(true);
				anim1.setAnimationListener(new AnimationHelper.SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						describeTextContainer.clearAnimation();

						// After the slide the placeholder collapses, so the description is laid
						// out where the animation left it, and clearAnimation removes the
						// translation.
						adjustPlaceholder(1);
					}
				});

				if (describeTextContainer.getVisibility() == View.VISIBLE) {
					describeTextContainer.startAnimation(anim1);
				} else {
					adjustPlaceholder(1);
				}

				TranslateAnimation anim2 = new TranslateAnimation(0, 0, 0,
						prevBottomOptHeight);
				anim2.setDuration(500);
				anim2.setFillAfter(true);
				anim2.setAnimationListener(new AnimationHelper.SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// isAnimEnd and mIsOptHide change only in the bottom bar's animation end,
						// so that callback marks the whole toggle as finished.
						bottomOptContainer.clearAnimation();
						bottomOptContainer.setVisibility(View.GONE);
						isAnimEnd = true;
						mIsOptHide = true;
					}
				});
				bottomOptContainer.startAnimation(anim2);
			}
		}
	}

	/**
	 * Creates a new dialog on every call. hiddenOptingDialog hides only the most recent one.
	 */
	public void showOptingDialog(String tipMsg) {
		optDialog = new ZTLoadingDialog(this, tipMsg, true);
		optDialog.showDialog();
	}

	public void hiddenOptingDialog() {
		if (optDialog != null && optDialog.isShowing()) {
			optDialog.hideDialog();
		}
	}

	/**
	 * Offline, a phone can like only once: if hasLiked4Phone is set, it shows a tip and returns
	 * before any dialog appears. Otherwise the wait dialog stays up until the 4364 result or a
	 * failure hides it.
	 */
	public void optLike(View v) {
		// 体验模式下：已经喜欢过就跳出，不能喜欢
		if (!UserInfoKeeper.isOnline(this.getApplicationContext())
				&& hasLiked4Phone) {
			showTipDialog("已经喜欢过");
			return;
		}

		showOptingDialog(this.getResources().getString(R.string.tip_waiting));
		if (UserInfoKeeper.isOnline(this)) {
			new optLikeTask(this).start();
		} else {
			new optLike4PhoneTask(this).start();
		}
	}

	/**
	 * Keeps the fetched DTO as the interaction state and shows like, share and download. Offline,
	 * the phone's own like flag decides the heart and is copied into the DTO. The comment button
	 * shows the count in parentheses, for example (5).
	 */
	public void fetchSuccess(ZTWorldOnlineDto worldOnlineDto) {
		showTopOptLikeAndShare();

		worldInteractDto = worldOnlineDto;

		// 脱机模式
		if (!UserInfoKeeper.isOnline(this)) {
			if (hasLiked4Phone) {
				worldOnlineDto.setLiked(1);
			}
			updateLikedView(hasLiked4Phone);
		} else {
			updateLikedView(worldInteractDto.getLiked() == 1 ? true : false);
		}

		int likeCount = worldInteractDto.getLikeCount();
		likeCountView.setText(String.valueOf(likeCount));

		int commentCount = worldInteractDto.getCommentCount();
		commentBtn.setText("评论" + "(" + commentCount + ")");
	}

	/**
	 * optType 3 is the like result and 11 the unlike result, the codes passed by the like tasks.
	 * Each case changes the DTO's liked flag, the heart and the count by one, so 7 becomes 8 on a
	 * like. Offline it also updates hasLiked4Phone. Any other type only shows the message.
	 */
	public void updateView(String msgStr, int optType) {
		switch (optType) {
		case 3:
			worldInteractDto.setLiked(1);
			updateLikedView(true);
			worldInteractDto
					.setLikeCount(worldInteractDto.getLikeCount() + 1);
			likeCountView.setText(String.valueOf(worldInteractDto
					.getLikeCount()));

			// 脱机模式，更新使用手机喜欢过标志位
			if (!UserInfoKeeper.isOnline(this.getApplicationContext()))
				hasLiked4Phone = true;
			break;
		case 11:
			worldInteractDto.setLiked(0);
			updateLikedView(false);
			worldInteractDto
					.setLikeCount(worldInteractDto.getLikeCount() - 1);
			likeCountView.setText(String.valueOf(worldInteractDto
					.getLikeCount()));

			// 脱机模式，更新使用手机喜欢过标志位
			if (!UserInfoKeeper.isOnline(this.getApplicationContext()))
				hasLiked4Phone = false;
			break;
		}

		showTipDialog(msgStr);
	}

	private void updateLikedView(boolean isLiked) {
		if (isLiked)
			likeImageView
					.setBackgroundResource(R.drawable.zhitu_localcenter_zoomtour_icon_heart_praise_light);
		else
			likeImageView
					.setBackgroundResource(R.drawable.zhitu_localcenter_zoomtour_icon_heart_praise_dark);
	}

	/**
	 * Shows msgStr as a centered, wrap-content AppMsg on the dialog background.
	 */
	public void showTipDialog(String msgStr) {
		AppMsg.Style style = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
		AppMsg appMsg = AppMsg.makeText(this, msgStr, style);
		appMsg.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		appMsg.show();
	}

	/**
	 * 下载织图，供脱机浏览
	 */
	public void download(View v) {
		Intent intent = new Intent(this, DownLoadWorldService.class);
		intent.putExtra("download_status", 4);
		intent.putExtra("worldId", this.getWorldId());
		startService(intent);
	}

	/**
	 * 分享圈圈
	 * 
	 * @param v
	 */
	public void share(View v) {
		Intent intent = new Intent(this, IndexActivity.class);
		intent.putExtra("worldId", this.getWorldId());
		startActivityForResult(intent, 2);
		OnlineZoomTourActivity.this.overridePendingTransition(
				R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 分享
	 */
	private ShareHelperUpload mShareHelper;
	private ShareInfo shareInfo;
	private String shareTitlePath;

	/**
	 * Only a bundle that contains shareInfo starts sharing. The info and title path are stored
	 * first, because ShareHelperUpload reads both fields once its service connects.
	 */
	public void startShare(Bundle data) {
		if (data != null && data.containsKey("shareInfo")) {
			this.shareInfo = (ShareInfo) data.getSerializable("shareInfo");
			this.shareTitlePath = data.getString("shareTitlePath");

			mShareHelper = new ShareHelperUpload(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 2:
			if (data != null) {
				Bundle bundle = data.getExtras();

				if (bundle != null && bundle.containsKey("shareInfo")) {
					this.startShare(bundle);
				}
			}
			break;
		}
	}

	@Override
	public void loadZoomTourSuccess() {
		new CheckZoomtourGuideTask(this).start();

		if (UserInfoKeeper.isOnline(this)) {
			new InitWorldInteractTask(this).start();
		} else {
			new InitZTWorldTask(this).start();
			new HasLiked4PhoneTask(this).start();
		}
	}

	/**
	 * Starts the share as soon as the share service connects, using the shareInfo and title path
	 * that startShare stored on the activity.
	 */
	static class ShareHelperUpload extends ShareHelper {
		private WeakReference<OnlineZoomTourActivity> weakReference;
		private OnlineZoomTourActivity activity;

		public ShareHelperUpload(OnlineZoomTourActivity activity) {
			super(activity);
			weakReference = new WeakReference<OnlineZoomTourActivity>(activity);
			this.activity = weakReference.get();
		}

		@Override
		protected void onShareServiceConnected() {
			super.onShareServiceConnected();
			this.startShare(activity.shareInfo, activity.shareTitlePath,
					ShareHelper.EDITNT_SHARE);
		}

		@Override
		protected void onShareServiceDisconnected() {
			super.onShareServiceDisconnected();
		}
	}

	/**
	 * 获取脱机该圈圈的喜欢情况
	 * 
	 */
	static class HasLiked4PhoneTask extends Thread {
		private WeakReference<OnlineZoomTourActivity> weakReference;
		private OnlineZoomTourActivity activity;

		public HasLiked4PhoneTask(OnlineZoomTourActivity activity) {
			weakReference = new WeakReference<OnlineZoomTourActivity>(activity);
			this.activity = weakReference.get();
		}

		/**
		 * Reads the stored phone like flag off the UI thread, then posts to likeImageView so the
		 * heart is updated on the UI thread.
		 */
		@Override
		public void run() {
			super.run();
			activity.hasLiked4Phone = activity.commonZTWorldInteractService
					.hasLiked4Phone(activity.getWorldId());

			// 通知UI更新
			activity.likeImageView.post(new Runnable() {
				@Override
				public void run() {
					activity.updateLikedView(activity.hasLiked4Phone);
				}
			});
		}
	}

	/**
	 * 初始化脱机圈圈
	 * 
	 */
	static class InitZTWorldTask extends Thread {
		private WeakReference<OnlineZoomTourActivity> weakReference;
		private OnlineZoomTourActivity activity;

		public InitZTWorldTask(OnlineZoomTourActivity activity) {
			weakReference = new WeakReference<OnlineZoomTourActivity>(activity);
			this.activity = weakReference.get();
		}

		/**
		 * Offline fetch. It reads the phone like flag before calling queryWorld, so a result that
		 * reaches fetchSuccess can apply the flag to the DTO.
		 */
		@Override
		public void run() {
			super.run();
			AtomicBoolean taskRunFlag = new AtomicBoolean(false);
			activity.taskRunFlag = taskRunFlag;

			activity.hasLiked4Phone = activity.commonZTWorldInteractService
					.hasLiked4Phone(activity.getWorldId());

			activity.commonZTWorldInteractService.queryWorld(
					activity.getWorldId(), activity.taskRunFlag,
					activity.handler);
		}
	}

	/**
	 * 初始化圈圈（在线圈圈）
	 * 
	 */
	static class InitWorldInteractTask extends Thread {
		private WeakReference<OnlineZoomTourActivity> weakReference;
		private OnlineZoomTourActivity activity;

		public InitWorldInteractTask(OnlineZoomTourActivity activity) {
			weakReference = new WeakReference<OnlineZoomTourActivity>(activity);
			this.activity = weakReference.get();
		}

		/**
		 * Online fetch of like and comment data. The service reports the result through the
		 * activity's handler.
		 */
		@Override
		public void run() {
			super.run();
			AtomicBoolean taskRunFlag = new AtomicBoolean(false);
			activity.taskRunFlag = taskRunFlag;

			// 获取圈圈互动信息
			activity.commonZTWorldInteractService.queryWorldInteractInfo(
					activity.getWorldId(), activity.taskRunFlag,
					activity.handler);
		}
	}

	/**
	 * 脱机下喜欢
	 * 
	 */
	static class optLike4PhoneTask extends Thread {
		private WeakReference<OnlineZoomTourActivity> weakReference;
		private OnlineZoomTourActivity activity;

		public optLike4PhoneTask(OnlineZoomTourActivity activity) {
			weakReference = new WeakReference<OnlineZoomTourActivity>(activity);
			this.activity = weakReference.get();
		}

		/**
		 * Always passes optType 3, so the phone path only ever likes; optLike blocks it once
		 * hasLiked4Phone is set.
		 */
		@Override
		public void run() {
			super.run();
			AtomicBoolean taskRunFlag = new AtomicBoolean();
			activity.taskRunFlag = taskRunFlag;

			activity.commonZTWorldInteractService.likeDirect4Phone(
					activity.getWorldId(), activity.taskRunFlag,
					activity.handler, 3);
		}
	}

	/**
	 * 执行喜欢圈圈
	 */
	static class optLikeTask extends Thread {
		private WeakReference<OnlineZoomTourActivity> weakReference;
		private OnlineZoomTourActivity activity;

		public optLikeTask(OnlineZoomTourActivity activity) {
			weakReference = new WeakReference<OnlineZoomTourActivity>(activity);
			this.activity = weakReference.get();
		}

		/**
		 * Without fetched interaction data there is nothing to toggle, so it hides the wait dialog
		 * and shows a failure toast on the UI thread. Otherwise it likes with type 3 when liked is
		 * not 1, and unlikes with type 11 when it is.
		 */
		@Override
		public void run() {
			super.run();
			if (activity.worldInteractDto == null) {
				activity.likeCountView.post(new Runnable() {
					@Override
					public void run() {
						activity.hiddenOptingDialog();
						Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
					}
				});

				return;
			}

			activity.taskRunFlag = new AtomicBoolean();

			if (activity.worldInteractDto.getLiked() != 1) {
				activity.commonZTWorldInteractService.likeZTWorld(
						activity.worldInteractDto.getId(),
						activity.taskRunFlag, activity.handler,
						3);
			} else {
				activity.commonZTWorldInteractService.cancelLikeZTWorld(
						activity.worldInteractDto.getId(),
						activity.taskRunFlag, activity.handler,
						11);
			}
		}
	}

	/**
	 * Copies the current tour's cached image, whose path comes from the resizer adapter keyed by
	 * tour id, into the album and reports 4356 with the saved path. A null or 0 tour id, or a
	 * cache file that no longer exists, reports 4101 instead.
	 */
	static class SaveCurrentBackgroundTask extends Thread {
		private WeakReference<OnlineZoomTourActivity> weakReference;
		private BaseOnlineZoomtourActivity activity;

		public SaveCurrentBackgroundTask(Context context) {
			weakReference = new WeakReference<OnlineZoomTourActivity>(
					(OnlineZoomTourActivity) context);
			this.activity = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			Integer currentTourId = activity.getZoomTour().getCurrentTourId();
			if (currentTourId != null && currentTourId != 0) {
				String path = (String) activity.getZoomTourResizer().getAdapter()
						.getItem(currentTourId);

				File backgroundCache = new File(path);

				if (backgroundCache.exists()) {
					File backgroundFile = AlbumHelper
							.saveFile2ZhituAlbum(new File(path));

					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("path", backgroundFile.getAbsolutePath());
					message.what = 4356;
					message.setData(bundle);
					activity.getHandler().sendMessage(message);
				} else {
					activity.getHandler().sendEmptyMessage(4101);
				}
			} else {
				activity.getHandler().sendEmptyMessage(4101);
			}
		}
	}

	/**
	 * Calls getAndUpdateSysAttrByName for online_zoomtour_guide with 0 and 1. Only a returned 0
	 * sends 4870, which makes doHandleMessage show the guide.
	 */
	static class CheckZoomtourGuideTask extends Thread {
		private WeakReference<OnlineZoomTourActivity> weakReference;
		private OnlineZoomTourActivity activity;

		public CheckZoomtourGuideTask(Context context) {
			weakReference = new WeakReference<OnlineZoomTourActivity>(
					(OnlineZoomTourActivity) context);
			this.activity = weakReference.get();
		}

		@Override
		public void run() {
			super.run();

			Integer isGuideTag = activity.maintainService.getAndUpdateSysAttrByName(
					"online_zoomtour_guide", 0, 1);

			// 尚未显示过引导时显示引导
			if (isGuideTag.intValue() == 0) {
				activity.handler.sendEmptyMessage(4870);
			}
		}
	}
}

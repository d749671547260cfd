/*
 * Runs a camera screen that takes photos, shows each new shot for the user to keep or discard,
 * collects the kept shots in a thumbnail list and returns them as the activity result. A press on
 * capture may first autofocus; it then reaches takePicure, and jpegCallback hands the JPEG bytes
 * to SavePicTask. That thread writes the file and posts message 4356 to CameraHander, which shows
 * the shot in the single preview. savePreviewPic keeps the shot at the head of previewList.
 * deletePreviewPic starts DeletePicTask, whose message 4355 hides the preview and restarts the
 * camera preview. edit starts SaveCaptureImageTask, whose message 6657 sets RESULT_OK and
 * finishes; every worker thread skips its message once exitEarly is set, and isCapturing and the
 * shared animationCache flag keep captures and animations from overlapping.
 */
package com.telrolin.htsg.localcenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.pojo.AlbumThumbDto;
import com.telrolin.htsg.common.util.Utils;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.widget.animation.AnimationCache;
import com.telrolin.ui.localcenter.album.AlbumHelper;
import com.telrolin.ui.localcenter.camera.CameraHelper;
import com.telrolin.ui.localcenter.camera.CameraPreview;
import com.telrolin.ui.localcenter.camera.ImageRotater;
import com.telrolin.ui.localcenter.camera.SavePreviewAnimationSet;
import com.telrolin.ui.localcenter.camera.SensorRotateImage;
import com.telrolin.ui.localcenter.camera.SensorRotateImgeHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tags on previewLayout (path, position, review) carry the shown picture from showPreview and
 * review to the save and delete handlers.
 */
public class CameraActivity extends BaseActivity {

	private static final String TAG = "CameraActivity";

	/**
	 * Bundle key that SaveCaptureImageTask writes and CameraHander case 6657 reads back.
	 */
	private static String EXTRAS_CAPTURE_PIC_INFOS = "capturePicInfos";
	/**
	 * Static, so the flag is shared by every instance; exitBy2Click arms it and a Timer clears it
	 * after 2000 ms.
	 */
	private static Boolean isExit = false;
	
	/**
	 * Set true for the length of a preview or button-bar animation; hidePreview and
	 * triggerShowPreviewBtnLayout return early while it is set.
	 */
	private AnimationCache animationCache = new AnimationCache();
	private LayoutInflater inflater;
	private Camera mCamera;			
	private CameraPreview mCameraPreview;
	private RelativeLayout mCameraPreviewLayout;
	private ListView thumbListView;
	private ImageRotater mThumbRotater;
	private ImageRotater mPreviewRotater;
	private ImageCache mThumbCache;
	private ImageCache mPreviewCache;
	private View previewLayout;
	private View thumbPreviewLayout;
	private ThumbListViewAdapter thumbListAdapter;
	private Toast exitPromptToast = null;
	private Toast availablePromptToast = null;
	private DisplayMetrics mMetrics = new DisplayMetrics();
	/**
	 * Largest supported picture size; its aspect ratio sets the preview width in
	 * layoutCameraPreview.
	 */
	private Camera.Size maxCameraSize;
	private boolean isFrontCameraAvailable = false;
	/**
	 * Gate for one capture at a time: set in capture and cleared only by endCapture.
	 */
	private Boolean isCapturing = false;
	/**
	 * Flipped only after initCamera succeeds in switchCamera, so it always names the side of the
	 * open camera.
	 */
	private boolean isFrontCameraInUse = false;
	/**
	 * Paths of kept shots, newest at index 0; the adapter reads this list directly, and a
	 * non-empty list makes cancel ask for a second press.
	 */
	private ArrayList<String> previewList = new ArrayList<String>();
	private String flashMode = Camera.Parameters.FLASH_MODE_AUTO;
	private SensorRotateImgeHelper cameraRotateHelper;
	private ImageView cameraSwitchImageView;
	private ImageView cameraCaptureImgView;
	private ImageView flashSwitchImageView;
	private ImageView cameraDoneBtn;
	private ImageView cameraBackImageView;
	private List<String> supportedFlashModes = null;
	/**
	 * Result of the first initCamera in init; when false, init returns before the handler,
	 * adapter, caches and rotaters are built, so the handlers and lifecycle methods check it
	 * first.
	 */
	private boolean cameraAvailable = false;
	private SavePreviewAnimationSet savePreviewAnim;
	private Handler mHandler;
	private View mProgressBar;
	/**
	 * Read by the worker threads before they post a message; onDestroy sets it.
	 */
	private AtomicBoolean exitEarly = new AtomicBoolean(false);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_localcenter_camera);
		init();
	}
	

	/**
	 * Order matters: the button views and the prompt toasts must exist before initCamera, because
	 * a failed open hides buttons and shows availablePromptToast.
	 */
	public void init(){
		initRotateImage();
		initExitPromptToast();
		initAvailablePromptToast();
		cameraAvailable = initCamera(true);
		if(!cameraAvailable)
			return;
		
		isFrontCameraAvailable = CameraHelper.isFrontCameraAvailable();
		if(!isFrontCameraAvailable){
			cameraSwitchImageView.setVisibility(View.GONE);
		}
		
		mHandler = new CameraHander(CameraActivity.this);
		inflater = LayoutInflater.from(this);
		// mMetrics must be filled before the cache sizes, animation and preview layout below are
		// computed.
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		
		thumbListAdapter = new ThumbListViewAdapter(CameraActivity.this);
		thumbListView = (ListView) findViewById(R.id.camera_thumb_listview);
		thumbListView.setAdapter(thumbListAdapter);
		thumbListView.setOnItemClickListener(thumbListItemClickListener);
		
		int cameraThumbSize = getResources().getDimensionPixelSize(R.dimen.localcenter_camera_thumb_size);
		// 拍照缩略图设置
		ImageCache.ImageCacheParams thumbCacheParam = new ImageCache.ImageCacheParams("zhitu_camera_thumb");
		// Example: thumb size 100, screen height 1280, memory class 64 gives 100 * 1280 * 3 * 64 /
		// 8 = 3,072,000.
		thumbCacheParam.memCacheSize = cameraThumbSize * mMetrics.heightPixels * 3 * Utils.getMemoryClass(this) / 8;
		mThumbCache = ImageCache.findOrCreateCache(CameraActivity.this, thumbCacheParam);
		mThumbRotater = new ImageRotater(CameraActivity.this, cameraThumbSize);
		// Both loaders turn images by -90 degrees; the thumbnail placeholder is a drawable already
		// turned to match.
		mThumbRotater.setDegree(-90f);
		mThumbRotater.setImageCache(mThumbCache);
		mThumbRotater.setLoadingImage(R.drawable.zhitu_common_bg_empty_photo_rotate90);
		
		// 拍照预览设置
		ImageCache.ImageCacheParams previewCacheParams = new ImageCache.ImageCacheParams("zhitu_camera_preview");
		// Example: a 720 x 1280 screen with memory class 64 gives 720 * 1280 * 64 / 8 = 7,372,800.
		previewCacheParams.memCacheSize = mMetrics.widthPixels * mMetrics.heightPixels * Utils.getMemoryClass(this) / 8;
		mPreviewCache = ImageCache.findOrCreateCache(this, previewCacheParams);
		mPreviewRotater = new ImageRotater(CameraActivity.this, mMetrics.widthPixels, mMetrics.heightPixels);
		mPreviewRotater.setDegree(-90f);
		mPreviewRotater.setImageCache(mPreviewCache);
		mThumbRotater.setImageFadeIn(false);
		
		//动画
		int thumbLayoutWidth = getResources().getDimensionPixelSize(R.dimen.localcenter_camera_thumb_layout_width);//缩略图布局宽度
		int btnLayoutWidth = getResources().getDimensionPixelSize(R.dimen.localcenter_camera_btn_layout_width);// 按钮布局宽度
		int padding = getResources().getDimensionPixelSize(R.dimen.localcenter_camera_thumb_list_padding);
		// The fifth argument is screen width minus the thumbnail, the button column and half the
		// thumbnail column margin; with width 1280, thumb 100, button column 120 and thumb column
		// 140 it is 1280 - 100 - 120 - 20 = 1040.
		savePreviewAnim = new SavePreviewAnimationSet(this, 
				mMetrics.widthPixels, mMetrics.heightPixels, cameraThumbSize, cameraThumbSize,
				mMetrics.widthPixels - cameraThumbSize - btnLayoutWidth - (thumbLayoutWidth - cameraThumbSize)/2, padding);
		
		mCameraPreviewLayout = (RelativeLayout) findViewById(R.id.camera_preview_layout);
		mCameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
		mCameraPreview.setCamera(mCamera);
		// Needs mCamera open and mMetrics filled, so it runs after both.
		layoutCameraPreview();
		
		previewLayout = findViewById(R.id.camera_single_preview_layout);
		thumbPreviewLayout = findViewById(R.id.camera_thumb_List_layout);
		mProgressBar = findViewById(R.id.progressBar);
	}
	
	/**
	 * Registers the five control buttons with the sensor helper, whose getCurPhoneDirection later
	 * picks the rotation of each shot.
	 */
	private void initRotateImage() {
		cameraSwitchImageView = (ImageView) findViewById(R.id.btn_camera_switch);
		cameraCaptureImgView = (ImageView) findViewById(R.id.icon_camera_capture);
		flashSwitchImageView = (ImageView) findViewById(R.id.btn_camera_flash);
		cameraDoneBtn = (ImageView) findViewById(R.id.btn_camera_done);
		cameraBackImageView = (ImageView) findViewById(R.id.btn_camera_back);
		cameraRotateHelper = new SensorRotateImgeHelper(this);
		cameraRotateHelper.putRotateImage(new SensorRotateImage(cameraSwitchImageView));
		cameraRotateHelper.putRotateImage(new SensorRotateImage(cameraCaptureImgView));
		cameraRotateHelper.putRotateImage(new SensorRotateImage(flashSwitchImageView));
		cameraRotateHelper.putRotateImage(new SensorRotateImage(cameraDoneBtn));
		cameraRotateHelper.putRotateImage(new SensorRotateImage(cameraBackImageView));
	}
	
	
	/**
	 * Returns false and leaves mCamera null when no camera opens; a RuntimeException from the open
	 * counts as no camera. True opens the back camera, false the front one.
	 */
	private boolean initCamera(boolean isHardWareBackCamera){
		if(mCamera != null){
			// Any open camera is stopped and released first, since a device camera cannot be
			// opened twice.
			mCamera.stopPreview();
			releaseCamera();
		}
		
		try {
			if(isHardWareBackCamera){
				mCamera = CameraHelper.getBackCamera();
			} else {
				mCamera = CameraHelper.getFrontCamera();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			releaseCamera();
		}
		
		if(mCamera == null){
			// Without a camera the flash and switch buttons are hidden and the user is told by
			// toast.
			flashSwitchImageView.setVisibility(View.GONE);
			cameraSwitchImageView.setVisibility(View.GONE);
			cameraAvailable = false;
			availablePromptToast.show();
			return false;
		}else{
			CameraHelper.configCamera(this, mCamera);
			// The error callback is attached to each newly opened camera, so it follows camera
			// switches.
			initHandleCamerError();
		}
		
		supportedFlashModes = CameraHelper.getSupportedFlashMode(mCamera);
		// A camera with no flash modes hides the flash button; the else branch shows it again
		// after a switch back.
		if(supportedFlashModes.size() <= 0){
			flashSwitchImageView.clearAnimation();
			flashSwitchImageView.setVisibility(View.GONE);
		} else {
			// The first supported mode becomes current, replacing the auto default of the field.
			flashMode = supportedFlashModes.get(0);
			CameraHelper.setFlashMode(mCamera, flashMode);
			flashSwitchImageView.setVisibility(View.VISIBLE);
			flashSwitchImageView.getDrawable().setLevel(translateFlashLevel(flashMode));
		}
		return true;
	}
	
	/**
	 * On a camera error, reopens the camera of the current side (front only while the front is in
	 * use and present, otherwise back) and gives the new camera to the preview; initCamera
	 * releases the failed one first.
	 */
	private void initHandleCamerError() {
		if(mCamera!=null){
			mCamera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, Camera camera) {
					if(isFrontCameraInUse && isFrontCameraAvailable){
						initCamera(false);
					}else{
						initCamera(true);
					}
					if(mCamera != null)
						mCameraPreview.switchCamera(mCamera);
				}
			});
		}
	}

	private void initExitPromptToast(){
		View view = getLayoutInflater().inflate(R.layout.zhitu_localcenter_camera_exit_prompt, null);
		exitPromptToast = new Toast(this);
		exitPromptToast.setDuration(Toast.LENGTH_SHORT);
		exitPromptToast.setGravity(Gravity.CENTER, 0, 0);
		exitPromptToast.setView(view);
	}
	
	private void initAvailablePromptToast() {
		View view = getLayoutInflater().inflate(R.layout.zhitu_localcenter_camera_available_prompt, null);
		availablePromptToast = new Toast(this);
		availablePromptToast.setDuration(Toast.LENGTH_SHORT);
		availablePromptToast.setGravity(Gravity.CENTER, 0, 0);
		availablePromptToast.setView(view);
	}

	/**
	 * The preview fills the screen height and scales its width by the picture aspect ratio; e.g.
	 * height 720 with a 3264 x 2448 picture gives 720 * 3264 / 2448 = 960.
	 */
	public void layoutCameraPreview(){
		ViewGroup.LayoutParams params = mCameraPreview.getLayoutParams();
		maxCameraSize = CameraHelper.getMaxPictureSize(mCamera.getParameters());
		int height = mMetrics.heightPixels;
		int width = height * maxCameraSize.width / maxCameraSize.height;
		params.height = height;
		params.width = width;
		mCameraPreview.setLayoutParams(params);
		
		RelativeLayout.LayoutParams cameraPreviewLayoutParams = (RelativeLayout.LayoutParams) mCameraPreviewLayout.getLayoutParams();
		// With screen width 1280 the spare width is 1280 - 960 = 320.
		int leftMargin = mMetrics.widthPixels - width;
		int cameraBtnLayoutWidth = getResources().getDimensionPixelSize(R.dimen.localcenter_camera_btn_layout_width);
		// If spare width exceeds the button column (120 in the example), the preview is centred in
		// the space left of the buttons: 120 + (320 - 120) / 2 = 220; otherwise it is centred on
		// the screen.
		if(leftMargin - cameraBtnLayoutWidth > 0)
			cameraPreviewLayoutParams.rightMargin = cameraBtnLayoutWidth + (leftMargin - cameraBtnLayoutWidth) / 2;
		else
			cameraPreviewLayoutParams.rightMargin = leftMargin / 2;
		
		mCameraPreviewLayout.setLayoutParams(cameraPreviewLayoutParams);
	}
	
	/**
	 * 切换前后摄像头
	 * @param view
	 */
	public void switchCamera(View view){
		// Does nothing on a device without a front camera, and only toasts when no camera opened.
		if(!cameraAvailable){
			availablePromptToast.show();
			return ;
		}
		
		if(!isFrontCameraAvailable)
			return;
		
		// Passing isFrontCameraInUse opens the other side: true (front in use) opens the back
		// camera, false opens the front one.
		boolean initCamera = initCamera(isFrontCameraInUse);
		if(initCamera){
			isFrontCameraInUse = !isFrontCameraInUse;
			mCameraPreview.switchCamera(mCamera);
		}
	}
	
	/**
	 * Maps auto, on and off to drawable levels from resources; any other mode shows the off level.
	 */
	private int translateFlashLevel(String flashMode){
		if(flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)){
			return getResources().getInteger(R.integer.zhitu_localcenter_camera_flash_mode_auto);
		}else if(flashMode.equals(Camera.Parameters.FLASH_MODE_ON)){
			return getResources().getInteger(R.integer.zhitu_localcenter_camera_flash_mode_on);
		}else if(flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)){
			return getResources().getInteger(R.integer.zhitu_localcenter_camera_flash_mode_off);
		}else{
			return getResources().getInteger(R.integer.zhitu_localcenter_camera_flash_mode_off);
		}
	}
	
	/**
	 * 闪光灯切换
	 */
	public void switchFlash(View view){
		// Cycles to the next supported flash mode, wrapping to the first; e.g. with [auto, on,
		// off] and off current, index 2 is last so auto is chosen.
		if(!cameraAvailable){
			availablePromptToast.show();
			return ;
		}
		
		// The front camera ignores the flash button.
		if(isFrontCameraInUse)
			return;
		
		if(mCamera == null){
			return;
		}
		
		int index = supportedFlashModes.indexOf(flashMode);
		// A current mode missing from the list (index -1) leaves everything unchanged.
		if(index != -1){
			if(index == supportedFlashModes.size() - 1){
				flashMode = supportedFlashModes.get(0);
			}else{
				flashMode = supportedFlashModes.get(index + 1);
			}
			// With a single mode the next mode equals the current one, so neither the camera nor
			// the icon is touched.
			if(supportedFlashModes.size() > 1){
				CameraHelper.setFlashMode(mCamera, flashMode);
				flashSwitchImageView.getDrawable().setLevel(translateFlashLevel(flashMode));
			}
		}
	}
	
	/**
	 * 返回按钮
	 * @param view
	 */
	public void backToPreviousActivity(View view){
		cancel ();
	}
	
	/**
	 * With kept shots, leaving needs two presses within 2000 ms; with none, the screen finishes
	 * once, and isLeaving stops repeated finish calls.
	 */
	public void cancel() {
		if(previewList.size()>0){
			exitBy2Click();
		}else{
			if(!isLeaving){
				isLeaving = true;
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}
	}
	
	/**
	 * 拍照
	 */
	public void capture(View view) {
		// mCamera is null while onResume could not open the camera; the next resume tries again.
		if(!cameraAvailable || mCamera == null){
			availablePromptToast.show();
			return ;
		}
		
		// Further presses are ignored until endCapture clears the gate.
		if (!isCapturing) {
			isCapturing = true;
			// A fresh flag is set for each capture. Only onDestroy marks it, so leaving and
			// returning does not suppress the results of this capture.
			exitEarly = new AtomicBoolean(false);
			// With autofocus the focus indicator is shown and autoFocusCallback takes the picture;
			// without it the shot is taken at once.
			if (CameraHelper.isSupportedAutoFocusMode(mCamera)) {
				focus();
				mCamera.autoFocus(autoFocusCallback);
			} else {
				takePicure(mCamera);
			}
		}
	}
	
	/**
	 * Also resumes the orientation sensor that takePicure stopped, so the next shot reads the
	 * current phone direction.
	 */
	public void endCapture(){
		isCapturing = false;
		cameraRotateHelper.startSensorListener();
	}

	public void focus(){
		findViewById(R.id.pic_camera_focus_on).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Swaps the focus-on indicator for the focus-off one and hides it when its fade-out ends.
	 */
	public void focusSuccess(){
		findViewById(R.id.pic_camera_focus_on).setVisibility(View.GONE);
		final View focusView = findViewById(R.id.pic_camera_focus_off);
		focusView.setVisibility(View.VISIBLE);
		Animation fadeoutAnim = AnimationUtils.loadAnimation(CameraActivity.this, R.anim.fade_out);
		fadeoutAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				focusView.setVisibility(View.GONE);
			}
		});
		focusView.startAnimation(fadeoutAnim);
	}
	
	
	/**
	 * 编辑
	 * @param view
	 */
	public void edit(View view){
		// Hands previewList to a worker thread; the result comes back as message 6657 and ends in
		// saveCaptureImageSuccess.
		if(!cameraAvailable){
			availablePromptToast.show();
			return ;
		}
		
		mProgressBar.setVisibility(View.VISIBLE);
		new SaveCaptureImageTask(CameraActivity.this, previewList).start();
	}
	
	public void removeThumb(View view){
		// The position tag is set by the adapter in getView.
		int position = (Integer) view.getTag(R.id.tag_position);
		removeThumb(position);
	}
	
	/**
	 * Opens a kept thumbnail for review; the stored position lets deletePreviewPic remove the
	 * right list entry.
	 */
	public void review(View view){
		String path = (String) view.getTag(R.id.tag_path);
		int position = (Integer)view.getTag(R.id.tag_position);
		previewLayout.setTag(R.id.tag_path, path);
		previewLayout.setTag(R.id.tag_position, position);
		showPreview(path, true);
	}
	
	
	/**
	 * isReview is true when a kept thumbnail is shown and false for a fresh shot; savePreviewPic
	 * and deletePreviewPic branch on the tag stored here.
	 */
	public void showPreview(String path, boolean isReview) {
		previewLayout.setTag(R.id.tag_path, path);
		previewLayout.setTag(R.id.tag_review, isReview);
		findViewById(R.id.camera_single_preview_btn_layout).setVisibility(View.VISIBLE);
		previewLayout.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(CameraActivity.this, R.anim.camera_preview_fade_in);
		anim.setDuration(300);
		ImageView imageView = (ImageView) findViewById(R.id.camera_single_preview);
		mPreviewRotater.loadImage(path, imageView);
		previewLayout.startAnimation(anim);
	}
	
	public void savePreviewPic(View view){
		// A fresh shot is inserted at the head of the list and flies to the thumbnails; a reviewed
		// shot is already in the list, so the preview only fades out.
		boolean isReview = (Boolean)previewLayout.getTag(R.id.tag_review);
		if(!isReview){
			String path = (String) previewLayout.getTag(R.id.tag_path);
			previewList.add(0, path);
			thumbListAdapter.notifyDataSetChanged();
			thumbListView.setSelection(0);
			hidePreview(true);
		} else {
			Animation fadeout = AnimationUtils.loadAnimation(CameraActivity.this, R.anim.fade_out);
			fadeout.setDuration(300);
			fadeout.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					animationCache.setIsAnimation(true);
				}
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					animationCache.setIsAnimation(false);
					previewLayout.setVisibility(View.GONE);
				}
			});
			previewLayout.startAnimation(fadeout);
		}
	}
	
	public void deletePreviewPic(View view){
		// For a reviewed shot the list entry goes first, at the stored position; the file is then
		// deleted on a worker thread whose message 4355 hides the preview.
		boolean isReview = (Boolean)previewLayout.getTag(R.id.tag_review);
		if(isReview){
			int position = (Integer)previewLayout.getTag(R.id.tag_position);
			removeThumb(position);
		}
		String path = (String) previewLayout.getTag(R.id.tag_path);
		mProgressBar.setVisibility(View.VISIBLE);
		new DeletePicTask(CameraActivity.this, path).start();
	}
	
	/**
	 * Removes by index, so the position must match the list as it is now.
	 */
	public void removeThumb(int position){
		previewList.remove(position);
		thumbListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Ignored while another preview animation runs. The flight to the thumbnails plays only when
	 * saving and the list is visible; endCapture then waits until the animation ends, so no new
	 * shot starts mid-flight.
	 */
	public void hidePreview(boolean isSavePic) {
		
		if(animationCache.getIsAnimation())
			return ;
		
		if(isSavePic && thumbPreviewLayout.getVisibility() == View.VISIBLE){
			savePreviewAnim.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					animationCache.setIsAnimation(true);
				}
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					animationCache.setIsAnimation(false);
					previewLayout.setVisibility(View.GONE);
					endCapture();
				}
			});
			previewLayout.startAnimation(savePreviewAnim);
		}else{
			previewLayout.setVisibility(View.GONE);
			endCapture();
		}
		// The camera preview is restarted at once, before any animation finishes.
		if(mCamera != null)
			mCamera.startPreview();	
	}
	
	/**
	 * Toggles the preview button bar with a fade; a bar fading out is hidden when the animation
	 * ends, a bar fading in is made visible before it starts.
	 */
	public void triggerShowPreviewBtnLayout(View view){
		if(animationCache.getIsAnimation())
			return ;
		
		final View previewBtnLayout = findViewById(R.id.camera_single_preview_btn_layout);
		Animation anim;
		if(previewBtnLayout.getVisibility() == View.VISIBLE){
			anim = AnimationUtils.loadAnimation(CameraActivity.this, R.anim.fade_out);
			anim.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					animationCache.setIsAnimation(true);
				}
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					animationCache.setIsAnimation(false);
					previewBtnLayout.setVisibility(View.GONE);
				}
			});
		}else{
			previewBtnLayout.setVisibility(View.VISIBLE);
			anim = AnimationUtils.loadAnimation(CameraActivity.this, R.anim.fade_in);
			anim.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					animationCache.setIsAnimation(true);
				}
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					animationCache.setIsAnimation(false);
				}
			});
		}
		previewBtnLayout.startAnimation(anim);
	}
	
	public void scanMedia(){
		IntentFilter intentfilter = new IntentFilter("android.intent.action.MEDIA_SCANNER_STARTED");
		intentfilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
		intentfilter.addDataScheme("file");
		// ACTION_MEDIA_MOUNTED is the system's own broadcast (SecurityException from API 19): the shots are scanned instead
		MediaScannerConnection.scanFile(getApplicationContext(), previewList.toArray(new String[0]), null, null);
	}
	
	
	/**
	 * The rotation is read from the phone direction at this moment and set on the camera before
	 * the shot; the sensor is then stopped so the direction stays fixed until endCapture.
	 */
	private void takePicure(Camera camera) {
		int degree = getPhotoRotateDegree(isFrontCameraInUse, cameraRotateHelper.getCurPhoneDirection());
		CameraHelper.rotateCameraShot(CameraActivity.this, camera, degree);
		camera.takePicture(shutterCallback, null, null, jpegCallback);
		cameraRotateHelper.stopSensorListener();
	}
	
	/**
	 * Back camera: up 90, down 270; front camera: up 270, down 90; left gives 0 and right 180 for
	 * both; any other direction gives 0.
	 */
	private int getPhotoRotateDegree(boolean isFrontCameraInUse, SensorRotateImgeHelper.PhoneDirection phoneDirection){
		int degree = 0;
		switch(phoneDirection){
			case VERTICAL_UP:
				if(isFrontCameraInUse){
					degree = 270;
				}else{
					degree = 90;
				}
				break;
			case VERTICAL_LEFT:
				if(isFrontCameraInUse){
					degree = 0;
				}else{
					degree = 0;
				}
				break;
			case VERTICAL_DOWN:
				if(isFrontCameraInUse){
					degree = 90;
				}else{
					degree = 270;
				}
				break;
			case VERTICAL_RIGHT:
				if(isFrontCameraInUse){
					degree = 180;
				}else{
					degree = 180;
				}
				break;
			default:
				break;
		}
		return degree;
	}
	
	/**
	 * 快门按下事件
	 */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};

	/**
	 * 拍照自动对焦回调
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		// The success flag is not checked, so the picture is taken whether or not focus succeeded;
		// with autofocus support it is taken when the indicator's fade-out ends.
		public void onAutoFocus(boolean success, final Camera camera) {
			if (CameraHelper.isSupportedAutoFocusMode(camera)) {
				final View focusView = findViewById(R.id.pic_camera_focus_off);
				View view = findViewById(R.id.pic_camera_focus_on);
				view.setVisibility(View.GONE);
				focusView.setVisibility(View.VISIBLE);
				
				Animation fadeoutAnim = AnimationUtils.loadAnimation(CameraActivity.this, R.anim.fade_out);
				fadeoutAnim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					public void onAnimationRepeat(Animation animation) {
					}
					public void onAnimationEnd(Animation animation) {
						takePicure(camera);
						focusView.setVisibility(View.GONE);
					}
				});
				focusView.startAnimation(fadeoutAnim);
				
			} else {
				takePicure(camera);
			}
		}
	};
	
	/**
	 * 保存拍摄照片
	 */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			// Empty or missing data ends the capture at once and restarts the preview, since a
			// taken picture leaves the preview stopped.
			if(data != null && data.length != 0){
				new SavePicTask(CameraActivity.this, data).start();
			}else{
				endCapture();
				mCamera.startPreview();
			}
		}
	};
	
	/**
	 * The result intent carries the shot list under "selected_result"; the progress bar is hidden
	 * and the shots are scanned after finish is called.
	 */
	public void saveCaptureImageSuccess(ArrayList<AlbumThumbDto> capturePicInfos){
		Intent intent = new Intent(CameraActivity.this, EditableZoomTourActivity.class);
		intent.putExtra("selected_result", capturePicInfos);
		setResult(RESULT_OK, intent);
		finish();
		mProgressBar.setVisibility(View.GONE);
		scanMedia();
	}

	
	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and follows the same path as the back button.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancel();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the camera of the current side when onPause released it; a failed open is logged
		// and leaves mCamera null, so capture then only shows the toast.
		if(cameraAvailable){
			mThumbRotater.setExitTasksEarly(false);
			mPreviewRotater.setExitTasksEarly(false);
			thumbListAdapter.notifyDataSetChanged();
			cameraRotateHelper.startSensorListener();
			try{
				if(mCamera == null){
					if(isFrontCameraInUse){
						mCamera = CameraHelper.getFrontCamera();
					}else{
						mCamera = CameraHelper.getBackCamera();
					}
					
					CameraHelper.configCamera(CameraActivity.this, mCamera);
					mCameraPreview.setCamera(mCamera);
					mCamera.startPreview();
				}
			}catch (Exception e) {
				e.printStackTrace();
				releaseCamera();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		exitPromptToast.cancel();
		// Loaders are told to exit their work early, the sensor stops and the camera is released,
		// so mCamera is null until onResume.
		if(cameraAvailable){
			mThumbRotater.setExitTasksEarly(true);
			mPreviewRotater.setExitTasksEarly(true);
			cameraRotateHelper.stopSensorListener();
			try{
				releaseCamera();
			}catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before clearing caches so worker threads still running drop their messages.
		if(exitEarly != null)
			exitEarly.set(true);
		if(cameraAvailable){
			mThumbCache.clearCaches();
			mPreviewCache.clearCaches();
			// A shot that ended while the screen was stopped started the sensor again.
			cameraRotateHelper.stopSensorListener();
			releaseCamera();
		}
	}
	
	/** 释放摄像头资源 **/
	private void releaseCamera() {
		// Does nothing when no camera is open, and detaches the camera from the preview view
		// before it is gone.
		if(mCamera != null){
			CameraHelper.releaseCamera(mCamera);
			mCamera = null;
			mCameraPreview.setCamera(null);
		}
	}
	
	/**
	 * The first press shows the prompt and arms isExit for 2000 ms; a second press inside that
	 * window finishes the screen. The Timer clears the flag on its own thread.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			exitPromptToast.show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
			overridePendingTransition(
					android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}
	
	/**
	 * Same path as review: stores the thumbnail path and position and opens the preview in review
	 * mode.
	 */
	private AdapterView.OnItemClickListener thumbListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String path = (String) view.getTag(R.id.tag_path);
			previewLayout.setTag(R.id.tag_path, path);
			previewLayout.setTag(R.id.tag_position, position);
			showPreview(path, true);
		}
	};
	
	/**
	 * 保存图片任务
	 */
	static class SavePicTask extends Thread{
		/**
		 * The weak reference is read once in the constructor; run uses the strong activity field.
		 */
		private WeakReference<CameraActivity> weakReference;
		private CameraActivity activity;
		private byte[] data;
		public SavePicTask(Context context, byte[] data){
			weakReference = new WeakReference<CameraActivity>((CameraActivity)context);
			activity = weakReference.get();
			this.data = data;
		}
		@Override
		public void run() {
			super.run();
			// A null path means the save failed; CameraHander case 4356 turns that into an ended
			// capture.
			String path = AlbumHelper.saveImageData(this.data);
			// Results are dropped once the activity is destroyed, so the handler does not touch a
			// finished activity. The saved file is still kept.
			if(activity.exitEarly != null && !activity.exitEarly.get()){
				Message msg = new Message();
				Bundle data = new Bundle();
				msg.setData(data);
				// 图片保存成功
				msg.what = 4356;
				data.putString("path", path);
				activity.mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 汇总拍摄照片信息
	 */
	static class SaveCaptureImageTask extends Thread{
		/**
		 * Wraps each path as an AlbumThumbDto with the path in both arguments, keeping list order,
		 * newest first.
		 */
		private WeakReference<CameraActivity> weakReference;
		private CameraActivity activity;
		private List<String> pathList;
		public SaveCaptureImageTask(Context context, List<String> pathList){
			weakReference = new WeakReference<CameraActivity>((CameraActivity)context);
			activity = weakReference.get();
			this.pathList = pathList;
		}
		
		@Override
		public void run() {
			super.run();
			ArrayList<AlbumThumbDto> capturePicInfos = new ArrayList<AlbumThumbDto>();
			for(int i=0; i<pathList.size(); i++){
				String path = pathList.get(i);
				AlbumThumbDto picInfo = new AlbumThumbDto(path, path);
				capturePicInfos.add(picInfo);
			}
			
			if(activity.exitEarly != null && !activity.exitEarly.get()){
				Message msg = new Message();
				Bundle data = new Bundle();
				msg.setData(data);
				// 照片信息汇总完成
				msg.what = 6657;
				data.putSerializable(EXTRAS_CAPTURE_PIC_INFOS, capturePicInfos);
				activity.mHandler.sendMessage(msg);
			}
			
		}
	}
	
	/**
	 * 删除任务
	 */
	static class DeletePicTask extends Thread{
		/**
		 * Deletes the file if it exists and posts 4355 whatever the delete returned.
		 */
		private WeakReference<CameraActivity> weakReference;
		private CameraActivity activity;
		private String path;
		public DeletePicTask(Context context, String path){
			weakReference = new WeakReference<CameraActivity>((CameraActivity)context);
			activity = weakReference.get();
			this.path = path;
		}
		@Override
		public void run() {
			super.run();
			File file = new File(path);
			if(file.exists()){
				file.delete();
			}
			if(activity.exitEarly != null && !activity.exitEarly.get()){
				// 图片删除完成
				activity.mHandler.sendEmptyMessage(4355);
			}
		}
	}
	
	
	/**
	 * 缩略图列表适配器
	 *
	 */
	static class ThumbListViewAdapter extends BaseAdapter {
		/**
		 * Reads previewList directly, so each change to the list must be followed by
		 * notifyDataSetChanged, as savePreviewPic and removeThumb do.
		 */
		private WeakReference<CameraActivity> weakReference;
		private CameraActivity activity;
		private AbsListView.LayoutParams wrapperParams;
		public ThumbListViewAdapter(Context context){
			weakReference = new WeakReference<CameraActivity>((CameraActivity)context);
			activity = weakReference.get();
			int cameraThumbSize = activity.getResources().getDimensionPixelSize(R.dimen.localcenter_camera_thumb_size);
			wrapperParams = new AbsListView.LayoutParams(cameraThumbSize, cameraThumbSize);
		}
		@Override
		public int getCount() {
			return activity.previewList.size();
		}
		@Override
		public Object getItem(int position) {
			return activity.previewList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String path = activity.previewList.get(position);
			View view = null;
			// New rows get the fixed square thumbnail size; recycled rows keep theirs.
			if (convertView == null) {
				view = activity.inflater.inflate(R.layout.zhitu_localcenter_camera_thumb, null);
				view.setLayoutParams(wrapperParams);
			} else
				view = convertView;

			// The path and position tags are what review, removeThumb and the item click listener
			// read back.
			view.setTag(R.id.tag_path, path);
			view.setTag(R.id.tag_position, position);
			ImageView imageView = (ImageView) view.findViewById(R.id.pic_camera_thumb_img);
			
			activity.mThumbRotater.loadImage(path, imageView);
			return view;
		}
	}
	
	
	/**
	 * 拍照界面消息处理
	 *
	 */
	static class CameraHander extends BaseHandler{

		private WeakReference<CameraActivity> weakreference;
		private CameraActivity activity;
		
		public CameraHander(Context context){
			super(context);
			weakreference = new WeakReference<CameraActivity>((CameraActivity)context);
			activity = weakreference.get();
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 4355 ends a delete, 4356 shows a saved shot and 6657 returns the collected shots;
			// other codes are ignored.
			switch(msg.what){
				// 图片删除完成
				case 4355:
					// After a delete the preview is hidden without the save animation, which also
					// ends the capture and restarts the camera preview.
					activity.mProgressBar.setVisibility(View.GONE);
					activity.hidePreview(false);
					break;
				// 图片保存成功
				case 4356:
					String path = msg.getData().getString("path");
					// A picture that could not be saved ends the capture as an empty shot does.
					if (path == null) {
						activity.endCapture();
						if (activity.mCamera != null)
							activity.mCamera.startPreview();
						break;
					}
					// The shot rotation is reset to 0 and the preview is stopped while the saved
					// picture is shown. hidePreview restarts the preview. A camera that onPause
					// released is left to onResume, which opens a fresh one.
					if (activity.mCamera != null) {
						CameraHelper.rotateCameraShot(activity, activity.mCamera, 0);
						activity.mCamera.stopPreview();
					}
					activity.showPreview(path, false);
					break;
				// 照片信息汇总完成
				case 6657:
					// The list was stored as a Serializable by SaveCaptureImageTask, so the cast
					// restores its type.
					ArrayList<AlbumThumbDto> capturePicInfos = 
						(ArrayList<AlbumThumbDto>)msg.getData().getSerializable(EXTRAS_CAPTURE_PIC_INFOS);
					activity.saveCaptureImageSuccess(capturePicInfos);
					break;
				default:
					break;
			}
		}
	}
}

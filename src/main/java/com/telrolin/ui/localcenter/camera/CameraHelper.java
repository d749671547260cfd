/*
 * Static helpers that open, configure, adjust and release android.hardware.Camera instances. A
 * caller opens a camera with one of the facing-based getters and applies defaults with
 * configCamera, which picks a picture size through getDefaultSize and its height-ordered
 * comparator. Rotation and flash can be changed later; each adjuster reads the current Parameters,
 * changes one setting and writes them back. lockCamera and unlockCamera bracket media recording,
 * and releaseCamera ends the use of an opened camera. API-level checks choose between older and
 * newer camera calls.
 */
package com.telrolin.ui.localcenter.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;

import com.telrolin.htsg.common.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机工具类
 * 
 */
public class CameraHelper {
	private static final String TAG = CameraHelper.class.getSimpleName();
	/** 预览小图像宽度 */
	public static final int SMALL_WIDTH = 1024;
	/** 原始大图像宽度 */
	public static final int MIDDLE_WIDTH = 2048;

	/**
	 * 配置相机属性
	 * 
	 * @param context
	 * @param camera
	 */
	public static void configCamera(Context context, Camera camera) {
		// The Parameters object is a working copy, so none of the changes below reach the camera
		// until setParameters is called.
		Camera.Parameters params = camera.getParameters();
		// 自动闪光
		List<String> flashModes = params.getSupportedFlashModes();
		// When auto flash is not offered, or the device reports no flash modes (null), the flash
		// mode stays at the device default.
		if(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
			params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		}
		// 设置jpg图像质量
		params.setJpegQuality(90);
		// 设置图片大小
		Camera.Size size = CameraHelper.getDefaultSize(context, params.getSupportedPictureSizes());
		params.setPictureSize(size.width, size.height);
		// A rejected setParameters is swallowed, so the camera keeps its previous settings and the
		// caller gets no signal.
		try {
			camera.setParameters(params);
		} catch(RuntimeException e) {
			// ignore
		}
	}
	
	/**
	 * camera.setParameters API兼容，在8之前会忽略旋转
	 * 
	 * @param camera
	 * @param degree
	 */
	@SuppressLint("NewApi")
	public static void rotateCameraShot(Context context, Camera camera, int degree) {
		// A value of 360 returns without touching the parameters, but 0 and every other value are
		// written.
		if(degree == 360) {
			return;
		}
		
		Camera.Parameters params = camera.getParameters();

		// Build.VERSION.SDK holds the API level as a string. From level 8 the typed setter is
		// used, and below that the raw "rotation" key is set.
		if(Integer.parseInt(Build.VERSION.SDK) >= 8) {
			params.setRotation(degree);
			params.setRotation(degree);
		} else {
			params.set("rotation", degree);
		}
		camera.setParameters(params);
	}
	
	/**
	 * 获得相机实例，打开找到的第一个前置或后置摄像头
	 * 
	 * @return
	 * @throws AndroidRuntimeException
	 */
	@SuppressLint("NewApi")
	public static Camera getCamera() throws AndroidRuntimeException {
		Camera camera = null;
		if(Build.VERSION.SDK_INT >= 9) {
			// Cameras are checked in index order, and the first one that faces back or front is
			// opened, whichever that is. With no cameras the method returns null.
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				
				if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					camera = Camera.open(i);
					break;
				} else if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					camera = Camera.open(i);
					break;
				}
			}
		} else {
			// Below API 9 the platform's no-argument open is used, which opens the first
			// back-facing camera.
			camera = Camera.open();
		}
		return camera;
	}
	
	/**
	 * 获得后照相机实例
	 * 
	 * @return
	 */
	public static Camera getBackCamera() {
		Camera camera = null;
		if(Build.VERSION.SDK_INT >= 9) {
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				
				if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					camera = Camera.open(i);
					break;
				} 
			}
		} else {
			camera = Camera.open();
		}
		return camera;
	}
	
	/**
	 * 是否有前置摄像机
	 * @return
	 */
	public static boolean isFrontCameraAvailable() {
		boolean isFrontCameraAvailable = false;
		if(Build.VERSION.SDK_INT >= 9) {
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				
				if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					isFrontCameraAvailable = true;
					break;
				} 
			}
		} 
		return isFrontCameraAvailable;
	}
	/**
	 * 获得前置摄像机
	 * @return
	 */
	public static Camera getFrontCamera() {
		Camera camera = null;
		// Below API 9, or when no camera faces front, the method returns null.
		if(Build.VERSION.SDK_INT >= 9) {
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				
				if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					camera = Camera.open(i);
					break;
				} 
			}
		}
		return camera;
	}
	
	/** Check if this device has a camera */
	public static boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}
	
	/**
	 * 媒体录制，调用camera.lock/unlock导致reconnect
	 * 
	 * @param camera
	 * @throws IOException
	 */
	@SuppressLint("NewApi")
	public static void lockCamera(Camera camera, boolean isStartPreview) throws IOException {
		if(camera != null) {
			// From API 8, reconnect regains the camera after recording, and its IOException
			// propagates to the caller. Older levels use lock instead.
			if(Build.VERSION.SDK_INT >= 8) {
				camera.reconnect();
			} else {
				camera.lock();
			}
			if(isStartPreview) {
				camera.startPreview();
			}
		}
	}
	
	public static Camera.Size getMaxPictureSize(Camera.Parameters params) {
		List<Camera.Size> supportList = params.getSupportedPictureSizes();
		// The platform's supported list is sorted in place by descending pixel count, so index 0
		// is the largest size. The list must not be empty.
		Collections.sort(supportList, new CameraSizeComparator());
		return supportList.get(0);
	}
	
	/**
	 * 媒体录制，调用camera.lock/unlock导致reconnect
	 * 
	 * @param camera
	 * @param isStopPreview
	 */
	public static void unlockCamera(Camera camera, boolean isStopPreview) {
		if(camera != null) {
			// unlock lets another process, such as a media recorder, use the camera. Preview is
			// stopped afterwards only when requested.
			camera.unlock();
			if(isStopPreview) {
				camera.stopPreview();
			}
		}
		
	}
	
	public static void releaseCamera(Camera camera) {
		if(camera != null) {

			camera.release();        // release the camera for other applications
		}
	}
	
	/**
	 * Sizes are sorted in place by descending height. The fallback is the second-tallest size, or
	 * the only one if there is just one. The loop then takes the first size whose width is 2048
	 * when the screen is taller than 480 pixels, or 1024 otherwise. Example: given 4000x3000,
	 * 2048x1536 and 1024x768, a 1920-pixel-high screen gets 2048x1536 and a 480-pixel-high screen
	 * gets 1024x768. An empty list throws.
	 */
	public static Camera.Size getDefaultSize(Context context, List<Camera.Size> sizes) {
		DisplayMetrics dm = Utils.getDisplayMetrics(context);
		Collections.sort(sizes, new CameraSizeCompartor());
		Camera.Size defaultSize = sizes.size() == 1 ? sizes.get(0) : sizes.get(1);
		for(Camera.Size size : sizes) {
			if(dm.heightPixels > 480 && size.width == MIDDLE_WIDTH
					|| dm.heightPixels <= 480 && size.width == SMALL_WIDTH) {
				defaultSize = size;
				break;
			}
		}
		return defaultSize;
	}
	
	
	/** 获取相机支持的对焦模式 */
	public static List<String> getFocusModes(Camera camera) {
		List<String> focusModes = null;
		Camera.Parameters params = camera.getParameters();
		focusModes = params.getSupportedFocusModes();
		return focusModes;
	}
	
	
	/** 是否支持自动对焦模式 */
	public static boolean isSupportedAutoFocusMode(Camera camera) {
		List<String> focusModes = null;
		boolean isSupport = false;
		Camera.Parameters params = camera.getParameters();
		focusModes = params.getSupportedFocusModes();
		if(focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			isSupport = true;
		}
		return isSupport;
	}
	
	/** 是否支持某一种闪光灯模式 */
	public static boolean isSupportedFlashMode(Camera camera, String flashMode) {
		List<String> flashModes = null;
		boolean isSupport = false;
		Camera.Parameters params = camera.getParameters();
		flashModes = params.getSupportedFlashModes();
		if(flashModes != null && flashModes.contains(flashMode)) {
			isSupport = true;
		}
		return isSupport;
	}
	
	/** 获取相机支持的闪光灯类型，只获取了三种，有需者自行添加 */
	public static List<String> getSupportedFlashMode(Camera camera) {
		// Only auto, on and off are reported, in that fixed order. A null support list yields an
		// empty list, not null.
		List<String> flashModes = null;
		List<String> resultModes = new ArrayList<String>();
		Camera.Parameters params = camera.getParameters();
		flashModes = params.getSupportedFlashModes();
		if(flashModes != null) {
			if(flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
				resultModes.add(Camera.Parameters.FLASH_MODE_AUTO);
			}
			if(flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
				resultModes.add(Camera.Parameters.FLASH_MODE_ON);
			}
			if(flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				resultModes.add(Camera.Parameters.FLASH_MODE_OFF);
			}
		}
		return resultModes;
	}
	
	public static void setFlashMode(Camera camera, String flashMode) {
		if(camera != null) {
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(flashMode);
			camera.setParameters(params);
		}
	}
	
	/**
	 * Sizes are ordered by height alone, tallest first. Because Collections.sort is stable, sizes
	 * of equal height keep their original relative order.
	 */
	private static class CameraSizeCompartor implements Comparator<Camera.Size> {

		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			if(lhs.height > rhs.height) {
				return -1;
			} else if(lhs.height < rhs.height) {
				return 1;
			} else {
				return 0;
			}
		}
		
	}
}

/*
 * Orders camera sizes by pixel count, largest first, so sorting puts the highest-resolution size
 * at index 0.
 */
package com.telrolin.ui.localcenter.camera;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Camera照片尺寸比较器
 * 
 */
public class CameraSizeComparator implements Comparator<Camera.Size> {
	@Override
	public int compare(Camera.Size lSize, Camera.Size rSize) {
		int lPixels = lSize.width * lSize.height;
		int rPixels = rSize.width * rSize.height;

		if (lPixels > rPixels) {
			return -1;
		}
		if (lPixels < rPixels) {
			return 1;
		}
		return 0;
	}
}

package com.telrolin.htsg.localcenter;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera, whose shutter hands the app a real JPEG (the test's picture) as the lens would. */
@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {
	static byte[] shot;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(shot, null);
		}
	}
}

package com.telrolin.htsg.localcenter;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera, whose shutter hands the app a real JPEG (the test's picture) as the lens would. */
@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {
	static byte[] shot;
	/** While set, the shutter fires but the lens hands no JPEG over: the test runs the save itself. */
	static boolean withhold;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null && !withhold) {
			jpeg.onPictureTaken(shot, null);
		}
	}
}

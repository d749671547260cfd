package com.telrolin.ui.localcenter.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera preview surface. The activity opens, starts and releases the camera; this view
 * points the camera at its surface, and starts the preview once the surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/** Null forgets a camera the activity has released. */
	public void setCamera(Camera camera) {
		mCamera = camera;
		if (camera != null && getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
			setPreviewDisplay();
		}
	}

	/** Shows the preview of a newly opened camera; the old one is already released. */
	public void switchCamera(Camera camera) {
		setCamera(camera);
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera != null) {
			setPreviewDisplay();
			mCamera.startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void setPreviewDisplay() {
		try {
			mCamera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

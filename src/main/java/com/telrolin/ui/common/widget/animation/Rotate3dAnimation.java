/*
 * Rotates a view about the vertical axis through (centerX, centerY) while moving it along the
 * depth axis. Each frame builds a fresh matrix from the shared Camera, then shifts it so the turn
 * happens about the given centre.
 */
package com.telrolin.ui.common.widget.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY), from fromDegrees to toDegrees,
 * pushed depthZ away at the end (reverse) or at the start.
 */
public class Rotate3dAnimation extends Animation {

	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private final boolean reverse;
	private final Camera camera = new Camera();

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
			boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		// The Camera is a field reused every frame, so save and restore keep one frame's translate
		// and rotate from adding to the next.
		camera.save();
		// With depthZ 300 and reverse true, depth goes 0 to 300; with reverse false it goes 300 to
		// 0; halfway is 150 either way.
		camera.translate(0, 0, depthZ * (reverse ? interpolatedTime : 1 - interpolatedTime));
		// From 0 to 90 degrees at interpolatedTime 0.5 gives 45.
		camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
		camera.getMatrix(matrix);
		camera.restore();
		// The camera turns about the origin, so the pivot is moved to the origin first and back
		// afterwards.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}

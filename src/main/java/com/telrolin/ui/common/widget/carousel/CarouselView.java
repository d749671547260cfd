package com.telrolin.ui.common.widget.carousel;

import android.content.Context;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A cover flow: a Gallery whose items shrink the farther they are from its centre.
 */
@SuppressWarnings("deprecation")
public class CarouselView extends Gallery {

	public CarouselView(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// one item width off centre shrinks an item to 75%, and no smaller
		float distance = Math.min(1f, Math.abs(center - childCenter) / (float) Math.max(child.getWidth(), 1));
		float scale = 1f - 0.25f * distance;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		t.getMatrix().setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}

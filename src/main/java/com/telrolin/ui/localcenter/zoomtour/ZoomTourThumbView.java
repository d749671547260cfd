/*
 * A draggable marker for a tour part, placed in a RelativeLayout by its margins. It is a
 * translucent thumbnail ImageView with an arrow overlay. init builds both children, and setTags
 * stores the part's data as view tags and places the marker. displayAngle shows or hides the
 * rotated arrow. The recycle-bin methods clear and accept a marker only once it is detached from
 * its parent.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrolin.htsg.R;
import com.telrolin.htsg.localcenter.zoomtour.RecycleViewBin;
import com.telrolin.ui.common.widget.dragview.DragController;
import com.telrolin.ui.common.widget.dragview.DragSource;

public class ZoomTourThumbView extends RelativeLayout implements DragSource, RecycleViewBin.Recoverable {

	private static final String TAG = "ZoomtourThumbView";

    /**
     * Image alpha on the 0 to 255 scale of ImageView.setAlpha(int), so the thumbnail is drawn
     * partly transparent.
     */
    private static final int ALPHA = 150;
    
    /**
     * Kept so setPos can change its margins and reapply it.
     */
    private RelativeLayout.LayoutParams params;
	
	private int containerDiameter;
	
	private int thumbDiameter;
	
	private RotateView arrowView;

	private ImageView thumbView;
	
	public ImageView getThumbView() {
		return thumbView;
	}
	
	public void setThumbView(ImageView thumbView) {
		this.thumbView = thumbView;
	}
	
	public ZoomTourThumbView(Context context) {
		super(context);
		init();
	}

	public ZoomTourThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ZoomTourThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		containerDiameter = getResources().getDimensionPixelSize(R.dimen.zoomtour_part_thumb_size);
		params = new RelativeLayout.LayoutParams(containerDiameter, containerDiameter);
		setBackgroundColor(Color.TRANSPARENT);
		setLayoutParams(params);
		
		// Read from the same dimension as containerDiameter, so the centre offset in setPos is
		// half the marker's size.
		thumbDiameter = getResources().getDimensionPixelSize(R.dimen.zoomtour_part_thumb_size);
		
		thumbView = new ImageView(getContext());
		thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumbView.setBackgroundResource(R.drawable.zhitu_common_btn_zoomtour_thumb);
		thumbView.setAlpha(ALPHA);
		RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(-1, -1);
		thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Drawable state changes on the container, such as pressed, also reach this child's
		// background.
		thumbView.setDuplicateParentStateEnabled(true);
		thumbView.setLayoutParams(thumbParams);
		addView(thumbView);
		
		// Added after the thumbnail, so the arrow draws on top of it.
		arrowView = new RotateView(getContext());
		arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
		arrowView.setImageResource(R.drawable.zhitu_common_btn_zoomtour_thumb_arrow);
		RelativeLayout.LayoutParams arrowViewParams = new RelativeLayout.LayoutParams(-1,-1);
		addView(arrowView, arrowViewParams);
		displayAngle(-1);
	}

	@Override
	public boolean allowDrag() {
		return true;
	}

	@Override
	public boolean canRecover() {
		//只有ParentView为空时才可回收
		return this.getParent() == null;
	}

	/**
	 * Only a detached marker is cleared: its image is removed, the arrow hidden and its bounds
	 * collapsed to zero. An attached one is left as is and false is returned.
	 */
	@Override
	public boolean reset() {
		boolean result = false;
		if (this.getParent() == null) {
		thumbView.setImageDrawable(null);
		displayAngle(-1);
		layout(0, 0, 0, 0);
		result = true;				
		} 
		return result;
	}

	@Override
	public void setAlpha(float alphaValue) {
		// Below API 11 View.setAlpha(float) is unavailable, so the value is cast to int and
		// applied to the image drawable and the background. Callers must pass a value on the scale
		// that each branch expects.
		if (Build.VERSION.SDK_INT < 11) {
		    if(thumbView != null){
		    	Drawable drawable = thumbView.getDrawable();
		    	if (drawable != null) {
		    		drawable.setAlpha((int) alphaValue);
		    	}
		    	thumbView.getBackground().setAlpha((int) alphaValue);
		    }
		} else {
		    super.setAlpha(alphaValue);
		}
	}

	@Override
	public void setDragController(DragController dragger) {
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
	}

	public void displayAngle(int degree) {
		setTag(R.id.tag_degree, degree);
		// Negative degrees, such as the -1 default, hide the arrow. Zero and above show it
		// rotated.
		if (degree < 0) {
			arrowView.setVisibility(View.INVISIBLE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
			arrowView.setCurrentDegree(degree);
		}
	}
	
	public void setTags(int tourId, int px, int py, String thumbPath, String path, int degree) {
		// tourId is kept both as the plain tag and under tag_tour_id.
		setTag(tourId);
		setTag(R.id.tag_tour_id, tourId);
		setPos(px, py);
		setTag(R.id.tag_thumb_path, thumbPath);
		setTag(R.id.tag_path, path);
		setTag(R.id.tag_degree, degree);
		displayAngle(degree);
	}
	
	public void setPos(int px, int py){
		setTag(R.id.tag_px, px);
		setTag(R.id.tag_py, py);
		// Margins put the marker's centre on (px, py). With a 60-pixel diameter and px 100,
		// leftMargin is 70.
		params.leftMargin = px - thumbDiameter / 2;
		params.topMargin = py - thumbDiameter / 2;
		setLayoutParams(params);
	}
}

/*
 * Shows a zoomtour screen with a description panel that the user can collapse and expand. onCreate
 * fills the description from the intent extras and shows it expanded. After the first layout pass
 * gives the root view its size, it pads the root and works out the zoomtour area. It hands that
 * size to the base class and then refreshes. triggerShowDesc switches between showDesc and
 * hideDesc, which run paired rotate and scale animations on a tag image and on the description,
 * and isAnim blocks toggles while the rotation runs.
 */
package com.telrolin.htsg.support;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.BaseOnlineZoomtourActivity;
import com.telrolin.htsg.common.util.StringUtil;

public class ExperienceZoomtourActivity extends BaseOnlineZoomtourActivity {
	
	private TextView descView;
	/**
	 * Starts true because onCreate calls showDesc, so the panel begins expanded.
	 */
	private boolean isShowDesc = true;
	private boolean isAnim = false;
	private int showTagSize = 0;
	/**
	 * The layout listener stays registered and fires on every global layout, so this flag makes
	 * the sizing below run only on the first pass.
	 */
	private boolean isInitZoomTourParams = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.zhitu_support_experince_zoomtour);
		
		descView = (TextView) findViewById(R.id.text_desc);
		
		/* 获取世界地图信息 */
		Bundle extraData = getIntent().getExtras();
		String worldDesc = extraData.getString("worldDesc");
		// A worldDesc that StringUtil.checkIsEmpty reports as empty leaves the layout's own text
		// in place.
		if (!StringUtil.checkIsEmpty(worldDesc)) {
			descView.setText(worldDesc);
		}
		
		showTagSize = getResources().getDimensionPixelSize(R.dimen.support_experince_show_desc_tag_size);
		
		// The description is not laid out yet, so its width and height are 0 and showDesc falls
		// back to a 1-to-1 scale; only the tag rotation is visible here.
		showDesc();
		
		init();
		
		ViewTreeObserver viewTreeObserver = getZoomTour().getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(
		        new ViewTreeObserver.OnGlobalLayoutListener() {
		            @Override
		            public void onGlobalLayout() {
		            	if (!isInitZoomTourParams) {
		            		isInitZoomTourParams = true;
		            		
			            	RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
			            	int margin = getResources().getDimensionPixelSize(R.dimen.support_experince_dialog_margin_outside);
			            	int rootH = root.getHeight();
			            	// Scales the vertical padding by the height-to-width ratio: a root
			            	// 1080 wide and 1920 high with margin 40 gives 1920/1080*40 = 71.1,
			            	// truncated to 71.
			            	int marginB = Float.valueOf((rootH/(float)root.getWidth()) * margin).intValue();
			            	root.setPadding(margin, marginB, margin, marginB);
			            	
			            	int tempMarginT = getResources().getDimensionPixelSize(R.dimen.support_experince_zoomtour_margin_top);
			            	// Takes off four margins, two for the padding and two more. The height
			            	// takes off both paddings and the top margin, e.g. 1920 - 80 - 142 -
			            	// tempMarginT.
			            	int zoomtourWidth = root.getWidth() - margin*2 - margin * 2;
			            	int zoomtourHeight = rootH - margin*2 - marginB*2 - tempMarginT;
			            	
			            	// Qualified with the outer this because the locals shadow the
			            	// inherited fields of the same names.
			            	ExperienceZoomtourActivity.this.zoomtourWidth = zoomtourWidth;
			            	ExperienceZoomtourActivity.this.zoomtourHeight = zoomtourHeight;
			            	
			            	getZoomTour().setZoomtourWidth(zoomtourWidth);
			            	getZoomTour().setZoomtourHeight(zoomtourHeight);
			            	
			            	// Both the view and the fields must hold the new size before
			            	// initZoomTourParams and refresh use it.
			            	initZoomTourParams(zoomtourWidth, zoomtourHeight);
			            	
			            	refresh();
		            	}
		            }

		       });
	}
	
	public void triggerShowDesc(View view) {
		// Taps are ignored while the rotation runs, so isShowDesc cannot flip twice during one
		// animation.
		if (isAnim) {
			return;
		}
		if (isShowDesc) {
			isShowDesc = false;
			hideDesc();
		} else {
			isShowDesc = true;
			showDesc();
		}
	}
	
	public void showDesc() {
		final View desc = findViewById(R.id.text_desc);
		
		// Pivots at the centre of a tag of side showTagSize; with fillAfter the tag stays at 45
		// degrees, marking the expanded state.
		Animation at = new RotateAnimation(0, 45, showTagSize / 2, showTagSize / 2);
		
		int descBtnSize = getResources().getDimensionPixelSize(R.dimen.support_experince_desc_btn_size);
		// Grows from button size to full size: a 48px button and a 480px-wide description start at
		// 0.1. A width of 0 falls back to 1 so the division is skipped.
		float sX = desc.getWidth() > 0 ? (float) descBtnSize / desc.getWidth() : 1;
		float sY = desc.getHeight() > 0 ? (float) descBtnSize / desc.getHeight() : 1;
		Animation anim = new ScaleAnimation(sX, 1, sY, 1);
		
		// Only the rotation's listener drives isAnim; both animations last 400 ms, so they end
		// together.
		at.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isAnim = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				isAnim = false;
			}
		});
		// Set visible before animating because hideDesc leaves the view GONE.
		desc.setVisibility(View.VISIBLE);
		at.setFillAfter(true);
		at.setDuration(400);
		anim.setDuration(400);
		
		findViewById(R.id.image_show_tag).startAnimation(at);
		desc.startAnimation(anim);
	}
	
	public void hideDesc() {
		final View desc = findViewById(R.id.text_desc);
		Animation at = new RotateAnimation(45, 0, showTagSize / 2, showTagSize / 2);
		
		int descBtnSize = getResources().getDimensionPixelSize(R.dimen.support_experince_desc_btn_size);
		float sX = (float) descBtnSize / desc.getWidth();
		float sY = (float) descBtnSize / desc.getHeight();
		// The reverse of showDesc: shrinks from full size down to the button size.
		Animation anim = new ScaleAnimation(1, sX, 1, sY);
		
		at.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isAnim = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden only once the animation ends, so the collapse stays visible.
				desc.setVisibility(View.GONE);
				isAnim = false;
			}
		});
		at.setFillAfter(true);
		at.setDuration(400);
		anim.setDuration(400);
		
		findViewById(R.id.image_show_tag).startAnimation(at);
		desc.startAnimation(anim);
		
		
	}
	
	public void close(View view) {
		exit();
	}

	@Override
	public void doHandleMessage(Message msg) {
		
	}

	@Override
	public void loadZoomTourSuccess() {
		
	}

	@Override
	public void fetchZoomtourFailed() {
		
	}

}

/*
 * Keeps a point out of forbidden areas. preprocess turns the registered views into screen
 * rectangles padded by offset and merges the ones that overlap. getFitPoint then clamps a point
 * into the restrict region and moves it to the nearest usable edge of the rectangle that contains
 * it. preprocess must run after the views are measured, since it reads getMeasuredWidth and
 * getMeasuredHeight, and again whenever they move, because getFitPoint reads only the cached
 * rectangles.
 */
package com.telrolin.htsg.localcenter.zoomtour;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.telrolin.htsg.common.util.DimensUtil;

import java.util.ArrayList;
import java.util.List;

public class ThumbPosHelper {
	public static final String TAG = "ThumbPosHelper";
	private Context context;
	private List<View> segregativeViews = new ArrayList<View>();
	private List<Rect> segregativeRects = new ArrayList<Rect>();
	private List<Integer> checkedViewIds= new ArrayList<Integer>();
	/**
	 * Padding added on every side of each view's rectangle.
	 */
	private int offset = 20;
	
	private Rect restrictRegion = new Rect();

	public ThumbPosHelper(Context context) {
		this.context = context;
	}

	public void addSegregativeView(View view) {
		segregativeViews.add(view);
	}

	public void setRestrictRegion(int left,int top,int right,int bottom) {
		restrictRegion.set(left, top, right, bottom);
	}
	public void setRestrictRegionRight(int right) {
		restrictRegion.right = right;
	}
	public void setRestrictRegionBottom(int bottom) {
		restrictRegion.bottom = bottom;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void preprocess() {
		segregativeRects.clear();
		for (View v : segregativeViews) {
			int[] location = DimensUtil.getViewRawPoint(v);
			// For example, a 100x40 view at (50, 200) with offset 20 gives the rectangle (30, 180,
			// 170, 260).
			Rect temp = new Rect(location[0] - offset, location[1] - offset,
					location[0] + v.getMeasuredWidth() + offset,
					location[1] + v.getMeasuredHeight() + offset);
			segregativeRects.add(temp);
		}
		//合并相交的虚拟框
		for(int index = 0;index<segregativeRects.size()-1;index++){
			Rect r1 = segregativeRects.get(index);
			for(int j = index+1 ;j<segregativeRects.size();j++){
				Rect r2 = segregativeRects.get(j);
				// The comparisons are strict, so rectangles that only touch along an edge are not
				// merged.
				if (r1.left < r2.right &&r2.left < r1.right && r1.top < r2.bottom && r2.top < r1.bottom){
					int left = Math.min(r1.left, r2.left);
					int top = Math.min(r1.top, r2.top);
					int right = Math.max(r1.right, r2.right);
					int bottom = Math.max(r1.bottom, r2.bottom);
					r2.set(left, top, right, bottom);
					segregativeRects.remove(r1);
					// r2 now covers both and r1 is gone. After the index++ the loop starts over
					// from the first rect, so the merged rect is checked against every other rect.
					index = -1;//循环要继续重来
					break;
				}
			}
		}
	}
	public Point getFitPoint(int x,int y ) {
		// Clamping comes first, so the search below starts from a point inside the restrict
		// region.
		if(x < restrictRegion.left) x = restrictRegion.left;
		else if(x > restrictRegion.right) x = restrictRegion.right;
		
		if(y < restrictRegion.top) y = restrictRegion.top;
		else if(y > restrictRegion.bottom) y = restrictRegion.bottom;
		
		// A distance stays at MAX_VALUE when its edge lies on or beyond the restrict region, so
		// that edge is never chosen and the point stays inside the region.
		int left_distance = Integer.MAX_VALUE;
		int top_distance = Integer.MAX_VALUE;
		int right_distance = Integer.MAX_VALUE;
		int bottom_distance = Integer.MAX_VALUE;
		// Only the first rectangle that contains the point is used, because the loop either
		// returns or breaks there.
		for(Rect rect :segregativeRects){
			if(rect.contains(x, y)){
				//寻找最近的边
				if(rect.left > restrictRegion.left){
					left_distance = x-rect.left;
				}
				if(rect.top > restrictRegion.top){
					top_distance = y-rect.top;
				}
				if(rect.right < restrictRegion.right){
					right_distance = rect.right - x;
				}
				if(rect.bottom < restrictRegion.bottom){
					bottom_distance = rect.bottom - y;
				}
				
				int min_distance = Math.min(left_distance,top_distance);
				min_distance = Math.min(min_distance,right_distance);
				min_distance = Math.min(min_distance,bottom_distance);
				// All four edges sit on the region boundary, so the clamped point is returned
				// unchanged.
				if(min_distance == Integer.MAX_VALUE){
					break;
				}else if(min_distance == left_distance){
					return new Point(rect.left,y);
				}else if(min_distance == top_distance){
					return new Point(x,rect.top);
				}else if(min_distance == right_distance){
					return new Point(rect.right,y);
				}else if(min_distance == bottom_distance){
					return new Point(x,rect.bottom);
				}
			}
		}
		return new Point(x, y);
	}
	
	

}

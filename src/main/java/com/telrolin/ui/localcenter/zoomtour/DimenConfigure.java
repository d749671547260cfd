/*
 * A process-wide holder that reads the pixel sizes of the thumb and drag indicators from resources
 * and turns them into centering offsets. getInstance must run with a Context before any getter,
 * because the getters read the static Resources it sets, and the first Context passed in is the
 * one kept. Three sizes are read once and cached, while the scale thumb size is read again on
 * every call. Each offset is half the difference of two diameters.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.content.Context;
import android.content.res.Resources;

import com.telrolin.htsg.R;

/**
 * 编辑动画界面涉及的各种尺寸配置
 */
public class DimenConfigure {
	
	public static DimenConfigure instance ;
	public static Resources res;
	
	private DimenConfigure(Context context){
		res=context.getResources();
	}
	
	
	public static DimenConfigure getInstance(Context context){
		if(instance==null){
			instance=new DimenConfigure(context);
		}
		return instance;
	}
	
	
	/** 虚拟点直径 */
	protected Integer thumbDiameter;
	/** 带箭头的移动尺寸, 直径 */
	protected Integer dragArrowThumbDiameter;
	/** 带圈的移动尺寸 */
	protected Integer dragCircleThumbDiameter;

	/** 虚拟点直径 */
	public int getThumbDiameter() {
		if (thumbDiameter == null) {
			thumbDiameter = res.getDimensionPixelSize(R.dimen.zoomtour_part_thumb_size);
		}
		return thumbDiameter;
	}
	
	/** 带箭头的移动尺寸, 直径 */
	public Integer getDragArrowThumbDiameter() {
		if (dragArrowThumbDiameter == null) {
			dragArrowThumbDiameter = res.getDimensionPixelSize(R.dimen.localcenter_zoomtour_drag_thumb_diameter_with_arrow);
		}
		return dragArrowThumbDiameter;
	}
	
	/** 带圈的移动尺寸 */
	public Integer getDragCircleThumbDiameter() {
		if (dragCircleThumbDiameter == null) {
			dragCircleThumbDiameter = res.getDimensionPixelSize(R.dimen.localcenter_zoomtour_drag_thumb_diameter);
		}
		return dragCircleThumbDiameter;
	}
	
	private Integer scaleThumbSize;
	/** 伸缩点的尺寸, 假设是圆形, 则为直径 */
	public Integer getScaleThumbSize() {
		scaleThumbSize = res.getDimensionPixelSize(R.dimen.zoomtour_part_scale_thumb_size);
		return scaleThumbSize;
	}
	
	/** 将带有箭头的拖拽UI的原点坐标映射到虚拟点的坐标系, 所有位于拖拽UI上的坐标都应该经过这种映射 */
	public int getArrowThumbOffset(){
		// Half the size gap centers the smaller virtual point inside the larger arrow indicator;
		// for example, diameters 120 and 40 give (120 - 40) / 2 = 40 pixels. Integer division
		// drops the half pixel when the gap is odd.
		return (getDragArrowThumbDiameter() - getThumbDiameter()) / 2;
	}
	
	/** 将带有圈的拖拽UI的原点坐标映射到虚拟点的坐标系, 所有位于拖拽UI上的坐标都应该经过这种映射 */
	public int getCircleThumbOffset(){
		return (getDragCircleThumbDiameter() - getThumbDiameter()) / 2;
	}
	
	/** 将伸缩点坐标映射到带有箭头的拖拽UI的原点坐标系, 所有位于伸缩点的坐标都应该经过这种映射 */
	public int getArrowThumbScaleOffset(){
		return (getDragArrowThumbDiameter() - getScaleThumbSize()) / 2;
	}
	
	/** 将伸缩点坐标映射到带有圈的拖拽UI的原点坐标系, 所有位于伸缩点的坐标都应该经过这种映射 */
	public int getCircleThumbScaleOffset(){
		return (getDragCircleThumbDiameter() - getScaleThumbSize()) / 2;
	}

}

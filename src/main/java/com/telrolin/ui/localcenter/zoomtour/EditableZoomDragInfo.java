/*
 * A mutable pair of int codes for a drag: which thumb shape is shown and where the drag started.
 * Both start as the nested UNKOWN value.
 */
package com.telrolin.ui.localcenter.zoomtour;

/**
 * 用于存储RotateDragView中可编辑的Zoomtour需要的数据
 */
public class EditableZoomDragInfo {
	
	class ThumbType{
		static final int TYPE_ARROW = 0;
		static final int TYPE_CIRCLE = 1;
		static final int UNKOWN = -1;
	}
	class DragSourceType{
		static final int DRAG_FROM_THUMB_SELECTOR = 0;
		static final int DRAG_FROM_THUMB_LAYOUT = 1;
		static final int DRAG_FROM_BG_LAYOUT = -1;
		static final int UNKOWN = -1;
	}
	
	/**
	 * The setters accept any int; nothing checks the value against the constants above.
	 */
	private int thumbType=ThumbType.UNKOWN;
	private int dragSourceType=DragSourceType.UNKOWN;
	
	public int getThumbType() {
		return thumbType;
	}
	public void setThumbType(int thumbType) {
		this.thumbType = thumbType;
	}
	public int getDragSourceType() {
		return dragSourceType;
	}
	public void setDragSourceType(int dragSourceType) {
		this.dragSourceType = dragSourceType;
	}
	

}

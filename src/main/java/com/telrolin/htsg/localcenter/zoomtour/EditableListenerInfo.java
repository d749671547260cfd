/*
 * Groups the callbacks an editable zoom tour can call: drag, thumb-drop and progress-select
 * listeners typed by EditableZoomTour, plain click and long-click handlers for the background,
 * arrow mode and description, and EditTourListener hooks for background, thumb and arrow actions.
 * The fields are public and are set and read directly.
 */
package com.telrolin.htsg.localcenter.zoomtour;

import android.view.View;

import com.telrolin.ui.localcenter.zoomtour.EditableZoomTour;

public class EditableListenerInfo{

	public EditableZoomTour.OnStartDragListener startDragListener;
	public EditableZoomTour.OnEndDragListener endDragListener;
	public EditableZoomTour.OnBeforeEndDragListener beforeEndDragListener;
	public EditableZoomTour.OnThumbDropListener thumbDropListener;
	public EditableZoomTour.OnThumbDropListener mOnThumbDropListener;
	public EditableZoomTour.OnProgressSelectThumbListener mOnProgressSelectThumbListener;
	public View.OnLongClickListener bgLongClickListener;
	
	public View.OnClickListener bgRotateListener; //旋转背景 按钮的
	public EditTourListener bgAddListener;
	public EditTourListener bgDelListener;
	public EditTourListener thumbDelInselectorListener;
	public EditTourListener thumbDelInTrashListener;
	public EditTourListener thumbAddInSelectorListener;
	public EditTourListener arrowAnimShowListener;
	
	public View.OnClickListener arrowModeListener;
	
	public View.OnClickListener describeListener;
	/**
	 * A callback with no arguments and no result, used by the add, delete and arrow animation
	 * fields above.
	 */
	public interface EditTourListener{
		void runAfter();
	}
	
}

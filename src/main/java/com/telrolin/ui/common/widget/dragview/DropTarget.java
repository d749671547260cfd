package com.telrolin.ui.common.widget.dragview;

import android.graphics.Rect;

/**
 * A View that can receive a drop. x and y are in the target's own coordinates; xOffset and
 * yOffset are the touch point inside the drag view.
 */
public interface DropTarget {

	void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
			Object dragInfo, Rect recycle);
}

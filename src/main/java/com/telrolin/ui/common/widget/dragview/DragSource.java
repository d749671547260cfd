package com.telrolin.ui.common.widget.dragview;

import android.view.View;

/**
 * Interface defining an object that can originate a drag.
 */
public interface DragSource {

    /**
     * Sets dragController to be the drag controller.
     * 
     * @param dragController The DragController that controls the drag
     *        associated with this DragSource
     */
    void setDragController(DragController dragController);

    /**
     * Called to notify the DragSource that a drop has been completed
     * 
     * @param target The view that accepted the drop
     * @param success Indicates whether the drop was a success
     */
    public void onDropCompleted(View target, boolean success);

    /**
     * Indicates whether there is anything to drag
     * 
     * @return true if your drag source contains something to drag
     */
    public boolean allowDrag();
}

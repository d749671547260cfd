package com.telrolin.ui.common.widget.dragview;

/**
 * Interface to receive notifications when a drag starts or stops
 */
public interface DragListener {

    /**
     * A drag has begun
     *
     * @param source An object representing where the drag originated
     * @param info The data associated with the object that is being dragged
     * @param dragAction The drag action
     */
    void onDragStart(DragSource source, Object info, int dragAction);

    /**
     * The drag has ended
     */
    void onDragEnd();
}

package com.telrolin.ui.common.widget.dragview;

import android.os.IBinder;

/**
 * Coordinates are in screen space. registerPosition only records a spot, so a later move or show
 * is what actually places the view.
 */
public interface DragView {
    /**
     * 为DragView选一个位置(但不立刻移动它)
     * @param x X coordinate in screen space
     * @param y Y coordinate in screen space
     */
    void registerPosition(int x, int y);

    /**
     * Move the DragView
     * @param touchX X coordinate of the touch position in screen space
     * @param touchY Y coordinate of the touch position in screen space
     */
    void move(int touchX, int touchY);

    /**
     * 将dragView从当前的窗口移除
     */
    void remove();

    /**
     * Set the DragView visible in the given window
     * @param windowToken The window to attach the DragView to
     * @param touchX X coordinate of the touch position in screen space
     * @param touchY Y coordinate of the touch position in screen space
     */
    void show(IBinder windowToken, int touchX, int touchY);
}

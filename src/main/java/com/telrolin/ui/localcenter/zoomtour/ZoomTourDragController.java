/*
 * Drag controller for zoom tour thumbnails. When a drag starts, it shows the thumbnail in a
 * RotateDragView, loads the image by file path or resource id through the shared resizer, and
 * sizes the drop detection area to the thumb diameter. On release, a type 0 drag over a
 * ZoomTourThumbLayout first stops the EditableZoomRotateView from getArrowView. The normal drop
 * handling runs only once that animation reports its end.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.content.Context;

import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.widget.dragview.DragController;
import com.telrolin.ui.common.widget.dragview.DragView;
import com.telrolin.ui.common.widget.dragview.DropTarget;

/**
 * 用于增强导览的拖动控制器 EditableZoomTour内部用的
 */
public class ZoomTourDragController extends DragController {

    private DimenConfigure mDimenConfigure;

    // 加载缩略图的resizer
    private ImageResizer thumbResizer;

    private Context mContext;

    public ZoomTourDragController(Context context, ImageResizer thumbResizer) {
        super(context);

        this.thumbResizer = thumbResizer;
        mContext = context;

        mDimenConfigure = DimenConfigure.getInstance(context);
    }

    @Override
    protected DragView processDragView(DragView dragView, String filePath) {
        RotateDragView rotateDragView = getRotateDragView(dragView);
        thumbResizer.loadImage(filePath, rotateDragView.getImageView());
        return rotateDragView;
    }

    @Override
    protected DragView processDragView(DragView dragView, Integer resId) {
        RotateDragView rotateDragView = getRotateDragView(dragView);
        thumbResizer.loadImage(resId, rotateDragView.getImageView());
        return rotateDragView;
    }

    /**
     * 中间旋转的需要同一种view
     */
    private RotateDragView getRotateDragView(DragView dragView) {
        RotateDragView rotateDragView = null;
        if (dragView != null) {
            // A view passed in is reused and must already be a RotateDragView, or the cast throws.
            rotateDragView = (RotateDragView) dragView;
        } else {
            // 按缩略图类型创建拖动的view
            EditableZoomDragInfo dragInfo = (EditableZoomDragInfo) getDragInfo();
            switch (dragInfo.getThumbType()) {
            case 0:
                rotateDragView = new RotateDragView(getContext(), getWindowManager(), 0);
                break;
            case 1:
                rotateDragView = new RotateDragView(getContext(), getWindowManager(), 1);
                break;
            }
        }
        return rotateDragView;
    }

    /**
     * 类型为0且落在缩略图布局上时，先停止旋转动画，动画结束后再处理抬起
     */
    @Override
    protected void handleActionUp() {
        RotateDragView rotateDragView = (RotateDragView) getDragView();
        DropTarget dropTarget = getLastDropTarget();

        EditableZoomDragInfo info = (EditableZoomDragInfo) getDragInfo();

        if (rotateDragView != null && info != null && info.getThumbType() == 0
                && dropTarget instanceof EditableZoomTour.ZoomTourThumbLayout) {
            EditableZoomRotateView customRotateView = rotateDragView.getArrowView();
            // The listener is attached before stop, so the end callback that finishes the drop is
            // not missed.
            customRotateView.setAnimationListener(animationListener);
            customRotateView.stop();
        } else {
            // Every other release goes straight to the base handling.
            super.handleActionUp();
        }
    }

    @Override
    public int getDetectWidth() {
        // Width and height are both the thumb diameter, which gives a square detection area.
        return mDimenConfigure.getThumbDiameter();
    }

    @Override
    public int getDetectHeight() {
        return mDimenConfigure.getThumbDiameter();
    }

    EditableZoomRotateView.AnimationListener animationListener = new EditableZoomRotateView.AnimationListener() {

        @Override
        public void onAnimationEnd(EditableZoomRotateView animationView) {
            // The qualified super call reaches the DragController handleActionUp directly, so the
            // stop-and-wait branch in this class is not entered again.
            ZoomTourDragController.super.handleActionUp();
        }

        @Override
        public void onAinimationStart(EditableZoomRotateView animationView) {
        }
    };
}

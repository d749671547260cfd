/*
 * Contract through which a zoom tour gets its views and images by position or group, including a
 * temporary round view placed at pixel offsets, and learns which items take the tour effect.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.widget.ImageView;

/**
 * 增强导览的 adapter
 * 
 */
public interface ZoomTourAdapter {

    // hide title
    BGImageView buildTour(int position, boolean isHidePic, boolean isHideTitle);

    ScaleZoomRoundView buildTourTmp(int srcIndex, int offsetLeft, int offsetTop, ScaleZoomRoundView empty, boolean isAddEffect);

    ZoomTourThumbView[] buildThumbViews(int groupIndex);

    /**
     * 悬浮title
     * 
     * @return
     */
    Integer getTitleId();

    /**
     * 条目是否需要展示导览的效果
     */
    boolean isTourEffect(int index);

    /**
     * 简单的加载图片
     * 
     * @param index
     * @param view
     */
    void loadImage(int index, ImageView view);

}

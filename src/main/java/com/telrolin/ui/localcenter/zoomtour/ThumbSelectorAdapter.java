package com.telrolin.ui.localcenter.zoomtour;

import android.widget.ImageView;

/**
 * 拖动是从图片列表拖拽过程
 * 
 */
public interface ThumbSelectorAdapter {

    /**
     * return the thumb id at the given position
     */
    int getThumbId(int position);

    /**
     * 从thumbId取相应的资源路径
     */
    String getThumbPath(int thumbId);

    /**
     * 返回 相应的增强导览的缩略图资源
     */
    int getThumbRes(int thumbId);

    /**
     * 拖拽过程的预览图片
     */
    ImageView getPreview(int thumbId);

    /**
     * return the path to the related resource
     */
    String getPath(int position);

    /**
     * 返回缩略图列表的数量
     */
    int getThumbCount();

    /**
     * 新增元素
     */
    void addThumb(ZoomTourThumbInfo thumbInfo);

    /**
     * 移除元素
     */
    void removeThumb(int position);

}

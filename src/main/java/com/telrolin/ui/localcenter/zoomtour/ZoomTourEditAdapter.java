package com.telrolin.ui.localcenter.zoomtour;

/**
 * 调整位置后，回调后需要调整改组相应的位置
 * 
 */
public interface ZoomTourEditAdapter {

    /**
     * 移除导览
     */
    void removeTour(int position, int thumbIndex);

    /**
     * 恢复原位
     */
    void revertTour(int position, int thumbIndex);

    /**
     * 移除指定位置的缩略图
     * 
     * @param position
     * @param thumbIndex
     */
    void removeThumb(int position, int thumbIndex);

    /**
     * 增加缩略图
     * 
     * @param position
     * @param thumbInfo
     */
    void addThumb(int position, ZoomTourThumbInfo thumbInfo);

    /**
     * 更新某个对象的缩略图
     * 
     * @param position
     * @param thumbInfo
     */
    void updateThumb(int position, ZoomTourThumbInfo thumbInfo);

    /**
     * 增加一个title的增强导览
     * 
     * @param thumbInfo
     */
    void addTitle(ZoomTourThumbInfo thumbInfo);
}

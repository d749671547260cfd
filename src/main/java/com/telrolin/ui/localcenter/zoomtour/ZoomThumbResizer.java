/*
 * Turns thumbnail sources into round bitmaps with a border. A file path is decoded and cut to the
 * target size, a resource id is decoded with sampling, and null falls back to a placeholder
 * resource. Each decoded bitmap then goes through ImageUtil rounding with diameter and border. An
 * optional second resizer is handed the same data before each decode.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.content.Context;
import android.graphics.Bitmap;

import com.telrolin.htsg.R;
import com.telrolin.ui.common.util.ImageCutter;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.util.ImageUtil;

/**
 * 增强导览缩略图的映射
 * 
 */
public class ZoomThumbResizer extends ImageCutter {
    private static final String TAG = "ZoomThumbResizer";

    // 圆形，所以设为相同
    private int diameter;

    // 图片的边框
    private int border;
    // 加载时一并调用的resizer
    private ImageResizer loadingResizer;

    public ZoomThumbResizer(Context context, int imageSize) {
        super(context, imageSize);
        // One size serves as both sides and as the diameter of the circle.
        diameter = imageSize;
        init();
    }

    public ZoomThumbResizer(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
        init();
    }

    public void init() {
        // Border width in pixels, read after the superclass constructor has set mContext.
        border = mContext.getResources().getDimensionPixelSize(R.dimen.localcenter_zoomtour_thumb_border);
    }

    /**
     * @return the loadingResizer
     */
    public ImageResizer getLoadingResizer() {
        return loadingResizer;
    }

    /**
     * @param loadingResizer
     *            the loadingResizer to set
     */
    public void setLoadingResizer(ImageResizer loadingResizer) {
        this.loadingResizer = loadingResizer;
    }

    private Bitmap processBitmap(int resId) {
        Bitmap bmp = decodeSampledBitmapFromResource(mContext.getResources(), resId, mImageWidth, mImageHeight);
        // A failed decode returns null and skips the rounding step.
        if (bmp == null) {
            return null;
        }
        return ImageUtil.getRoundedCornerBitmapWithBorder(mContext.getResources(), bmp, diameter, border);
    }

    private Bitmap processBitmap(String filename) {
        Bitmap bmp = decodeCuttingBitmapFromFile(filename, mImageWidth, mImageHeight);
        if (bmp == null) {
            return null;
        }
        return ImageUtil.getRoundedCornerBitmapWithBorder(mContext.getResources(), bmp, diameter, border);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // 占位符，resizer
        if (loadingResizer != null) {
            // The loading resizer gets the data first, null included, and its result is not used
            // here.
            loadingResizer.loadBitmap(data);
        }

        if (data == null) {
            return processBitmap(R.drawable.zhitu_common_bg_empty_photo);
        } else if (data instanceof String) {
            return processBitmap(String.valueOf(data));
        } else {
            // Data that is neither null nor a String must print as an integer. An Integer 42
            // becomes "42" and then resource id 42, while other text throws NumberFormatException.
            return processBitmap(Integer.parseInt(String.valueOf(data)));
        }
    }
}

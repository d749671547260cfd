/*
 * ImageView that, in every constructor, gives itself wrap-content RelativeLayout parameters and
 * stretches its image to fill its bounds with FIT_XY, which ignores the aspect ratio.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 简单的image
 * 
 */
public class ScaleZoomRoundView extends ImageView {

    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    public ScaleZoomRoundView(Context context) {
        super(context);
        init();
    }

    public ScaleZoomRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScaleZoomRoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // init is public, so calling it again on a view that is already laid out resets its size
        // to wrap-content.
        setLayoutParams(params);
        setScaleType(ScaleType.FIT_XY);
    }

}

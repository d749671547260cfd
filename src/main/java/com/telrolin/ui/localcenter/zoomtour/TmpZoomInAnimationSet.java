/*
 * Animation set that makes a view appear. The view grows from zero to full size about a fixed
 * point, slides by a pixel offset and fades from half to full opacity, all at once and under a
 * decelerating curve.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 进入视图的动画集合. 包括1.从半透明到正常状态的透明 2.由小变大的变化 3.移动.
 * 
 * 
 */
public class TmpZoomInAnimationSet extends AnimationSet {

    // 1.alpha anim
    private static final float FROM_ALPHA = 0.5f;
    private static final float TO_ALPHA = 1.0f;

    // 2.scale anim
    private static final float FROM_X = 0.0f;
    private static final float TO_X = 1.0f;
    private static final float FROM_Y = 0.0f;
    private static final float TO_Y = 1.0f;

    private ScaleAnimation scaleZoomInAnim;
    private TranslateAnimation translateAnim;

    private float toXDelta;
    private float toYDelta;

    /**
     * 动画类型为ScaleAnimation、TranslateAnimation和AlphaAnimation
     * 
     * @param shareInterpolator
     *            a {@link Boolean}
     * @param px
     *            缩放中心x坐标
     * @param py
     *            缩放中心y坐标
     * @param toXDelta
     *            x轴移动的距离, 单位是像素
     * @param toYDelta
     *            y轴移动的距离, 单位是像素
     */
    public TmpZoomInAnimationSet(boolean shareInterpolator, float px, float py, int toXDelta, int toYDelta) {
        super(shareInterpolator);
        // The set's decelerate interpolator reaches the child animations only when
        // shareInterpolator is true.
        setInterpolator(new DecelerateInterpolator());
        this.toXDelta = toXDelta;
        this.toYDelta = toYDelta;
        // With this constructor, px and py are absolute pixel coordinates within the animated
        // view, so the view swells out of that point.
        scaleZoomInAnim = new ScaleAnimation(FROM_X, TO_X, FROM_Y, TO_Y, px, py);
        // The slide starts at the view's own place and ends toXDelta, toYDelta pixels away.
        translateAnim = new TranslateAnimation(0.0f, toXDelta, 0.0f, toYDelta);
        addAnimation(scaleZoomInAnim);
        addAnimation(translateAnim);
        addAnimation(new AlphaAnimation(FROM_ALPHA, TO_ALPHA));
    }

}

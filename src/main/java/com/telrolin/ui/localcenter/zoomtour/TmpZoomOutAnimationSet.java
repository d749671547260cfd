/*
 * Animation set that makes a view disappear, mirroring the zoom-in set. The view shrinks from full
 * size to nothing about a fixed pixel point and fades to half opacity. With the offset constructor
 * it also slides back from that offset to the view's own place.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 退出视图时动画集合. 包括1.从普通状态到半透明 2.由大变小的变化
 * 
 */
public class TmpZoomOutAnimationSet extends AnimationSet {

    // 1.alpha anim
    private static final float FROM_ALPHA = 1.0f;
    private static final float TO_ALPHA = 0.5f;

    // 2.scale anim
    private float fromX = 1.0f;
    private static final float TO_X = 0.0f;
    private float fromY = 1.0f;
    private static final float TO_Y = 0.0f;

    private ScaleAnimation scaleZoomOutAnim;
    private TranslateAnimation translateAnim;

    private float fromXDelta;
    private float fromYDelta;

    private float px;
    private float py;

    // 动画类型为AlphaAnimation、ScaleAnimation（比例）和TranslateAnimation（移动）
    public TmpZoomOutAnimationSet(boolean shareInterpolator, float px, float py, int fromXDelta, int fromYDelta) {

        super(shareInterpolator);
        setInterpolator(new DecelerateInterpolator());
        this.px = px;
        this.py = py;
        this.fromXDelta = fromXDelta;
        this.fromYDelta = fromYDelta;
        // fromX and fromY already hold 1.0 here, because field initializers run right after the
        // super call and before the rest of the constructor body.
        scaleZoomOutAnim = new ScaleAnimation(fromX, TO_X, fromY, TO_Y, px, py);
        // Runs from the given offset to zero, the reverse of the zoom-in translate.
        translateAnim = new TranslateAnimation(fromXDelta, 0.0f, fromYDelta, 0.0f);
        addAnimation(scaleZoomOutAnim);
        addAnimation(translateAnim);
        addAnimation(new AlphaAnimation(FROM_ALPHA, TO_ALPHA));
    }

    public TmpZoomOutAnimationSet(boolean shareInterpolator, float px, float py) {

        super(shareInterpolator);
        setInterpolator(new DecelerateInterpolator());
        this.px = px;
        this.py = py;
        // There is no translate here, so the view shrinks and fades in place.
        scaleZoomOutAnim = new ScaleAnimation(fromX, TO_X, fromY, TO_Y, px, py);
        addAnimation(scaleZoomOutAnim);
        addAnimation(new AlphaAnimation(FROM_ALPHA, TO_ALPHA));
    }

}

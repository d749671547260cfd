/*
 * Spins its drawable on a fixed frame timer. start marks the view running, tells each start
 * listener, then schedules itself as a Runnable through scheduleDrawable. Each run adds one step
 * to the angle, wraps it after a full turn, redraws, tells the update listener and schedules the
 * next frame. onDraw turns the canvas about a pivot taken from Options before drawing the
 * drawable, and stop clears the flag and drops the pending frame. With the defaults a frame is 30
 * ms and a turn is 180 frames, so one turn takes 5400 ms.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 旋转动画 support View implements Animatable
 * 
 * Animation that rotates the drawable of the view.
 */
public class RotateView extends ImageView implements Animatable, Runnable {

    private Options mOptions;

    private boolean mRunning = false;

    private float mCurrentDegrees;

    /**
     * Degrees added per frame, worked out once in init from the default Options, so changing
     * mFramesCount later through getOptions leaves this step as it was. With the defaults it is
     * 360 / 180 = 2.
     */
    private float mIncrement;

    private List<OnRotateStopListener> mStopListeners = new ArrayList<OnRotateStopListener>();
    private List<OnRotateStartListener> mStartListeners = new ArrayList<OnRotateStartListener>();
    private OnRotateUpdateListener mOnRotateUpdateListener;

    public static final String TAG = "RotateView";

    public RotateView(Context context) {
        super(context);
        init();
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mOptions = new Options();
        mIncrement = 360.0f / mOptions.mFramesCount;
    }

    public class Options {

        // Rotation center X coordinate relative to view's width.
        // If <b>mPivotXRel</b> is <b>false<b>, <b>mPivotX</b> is an absolute
        // X coordinate within the view
        boolean mPivotXRel = true;
        float mPivotX = 0.5f;

        // Rotation center Y coordinate relative to view's height.
        // If <b>mPivotYRel</b> is <b>false<b>, <b>mPivotY</b> is an absolute
        // Y coordinate within the view
        boolean mPivotYRel = true;
        float mPivotY = 0.5f;

        // Duration of a single frame in milliseconds
        int mFrameDuration = 30;

        // Number of frames in a full rotation (360 degrees)
        int mFramesCount = 180;

        public Options() {
        }

        public Options(boolean pivotXRel, float pivotX, boolean pivotYRel, float pivotY, int frameDuration,
                int framesCount) {
            mPivotXRel = pivotXRel;
            mPivotX = pivotX;
            mPivotYRel = pivotYRel;
            mPivotY = pivotY;
            mFrameDuration = frameDuration;
            mFramesCount = framesCount;
        }
    }

    public Options getOptions() {
        return mOptions;
    }

    public float getCurrentDegree() {
        return mCurrentDegrees;
    }

    public void setCurrentDegree(float degree) {
        // Redraws only when the angle actually changes.
        if (mCurrentDegrees != degree) {
            mCurrentDegrees = degree;
            invalidate();
        }
    }

    public void start() {
        // A second start while running does nothing, so start listeners fire once and only one
        // chain of frames is scheduled.
        if (!mRunning) {
            mRunning = true;
            for (OnRotateStartListener l : mStartListeners) {
                l.onRotateStart(this);
            }
            nextFrame();
        }
    }

    public void stop() {
        mRunning = false;
        // Stop listeners are told only when there is a drawable, but mRunning is cleared either
        // way.
        if (getDrawable() != null) {
            unscheduleDrawable(getDrawable(), this);
            for (OnRotateStopListener l : mStopListeners) {
                l.onRotateStop(this);
            }
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    private void nextFrame() {
        // Dropping any pending frame first keeps a single callback queued even if nextFrame is
        // reached twice. With no drawable nothing is scheduled, so the spin halts while mRunning
        // stays true.
        unscheduleDrawable(getDrawable(), this);
        if (getDrawable() != null) {
            scheduleDrawable(getDrawable(), this, SystemClock.uptimeMillis() + mOptions.mFrameDuration);
        }
    }

    @Override
    public void run() {
        mCurrentDegrees += mIncrement;
        // wrap around after a full rotation
        if (mCurrentDegrees > 360f - mIncrement) {
            mCurrentDegrees = 0;
        }
        if (getDrawable() != null) {
            invalidate();
        }
        // invoke update listener
        if (mOnRotateUpdateListener != null) {
            mOnRotateUpdateListener.onRotateUpdate(this);
        }
        // move to next frame
        nextFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to this save count at the end keeps the rotation from affecting anything drawn
        // later on this canvas.
        int saveCount = canvas.save();
        Rect bounds = null;
        Drawable drawable = getDrawable();
        // Without a drawable, the view's hit rectangle in its parent supplies the size used for a
        // relative pivot.
        if (drawable == null) {
            bounds = new Rect();
            getHitRect(bounds);
        } else {
            bounds = drawable.getBounds();
        }
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        // A relative pivot scales the bounds, so a 100x80 drawable with the 0.5 defaults turns
        // about (50, 40). An absolute pivot is used as pixels.
        float px = mOptions.mPivotXRel ? (w * mOptions.mPivotX) : mOptions.mPivotX;
        float py = mOptions.mPivotYRel ? (h * mOptions.mPivotY) : mOptions.mPivotY;

        canvas.rotate(mCurrentDegrees, px, py);
        // super.onDraw is not called, so the drawable is drawn at its own bounds rather than
        // through the ImageView image matrix.
        if (drawable != null) {
            drawable.draw(canvas);
        }
        canvas.restoreToCount(saveCount);
    }

    public void addOnRotateStartListener(OnRotateStartListener mOnRotateStartListener) {
        this.mStartListeners.add(mOnRotateStartListener);
    }

    public void addOnRotateStopListener(OnRotateStopListener mOnRotateStopListener) {
        this.mStopListeners.add(mOnRotateStopListener);
    }

    public OnRotateUpdateListener getOnUpdateListener() {
        return mOnRotateUpdateListener;
    }

    public void setOnRotateUpdateListener(OnRotateUpdateListener mOnRotateUpdateListener) {
        this.mOnRotateUpdateListener = mOnRotateUpdateListener;
    }

    public interface OnRotateUpdateListener {
        public void onRotateUpdate(RotateView v);
    }

    public interface OnRotateStartListener {
        public void onRotateStart(RotateView v);
    }

    public interface OnRotateStopListener {
        public void onRotateStop(RotateView v);
    }
}

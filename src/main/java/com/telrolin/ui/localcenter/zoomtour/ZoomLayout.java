/*
 * RelativeLayout that builds its own three layers: a scroll view holding a black LinearLayout for
 * tour content, a full-size FrameLayout for display content stacked over it, and a bottom-aligned
 * FrameLayout that starts hidden. Callers fill each layer through the set methods and move the
 * scroll position through the scroll helpers. During layout it watches its bottom edge to judge
 * when the soft keyboard opens or closes, and reports this to an OnImmListener. Before the input
 * method sees a back press, it turns that press into a call to the back listener.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telrolin.htsg.R;

/**
 * 3个childView的存放 一个是展示导览view，一个是ScrollView的view list，一个是底部隐藏的view
 * 
 */
public class ZoomLayout extends RelativeLayout {

    public static final String TAG = "ZoomLayout";
    private ViewGroup displayContent;
    private ViewGroup zoomTourContent;// 增强导览的组件
    private ViewGroup hideContent;

    private LimitedScrollView scrollContent;

    private View.OnClickListener slideLayoutBackListener;
    private Rect lastRect = new Rect();
    /**
     * Bottom edge recorded at a layout where lastRect is empty. A later growth counts as the
     * keyboard closing only when the bottom returns exactly to this value.
     */
    private int oriButtom = 0;
    private EditText mEdit;
    private OnImmListener mImmListener;
    private boolean isImmActive = false;
    private boolean enableImmListener = true;

    public ZoomLayout(Context context) {
        super(context);
        init();
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 增强展示导览的view
        displayContent = new FrameLayout(getContext());
        FrameLayout.LayoutParams dispLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        displayContent.setLayoutParams(dispLayoutParams);

        // 增强导览的view
        FrameLayout.LayoutParams zoomTourParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        zoomTourContent = new LinearLayout(getContext());// 增强导览的组件
        zoomTourContent.setBackgroundColor(getContext().getResources().getColor(R.color.black));
        zoomTourContent.setLayoutParams(zoomTourParams);

        scrollContent = new LimitedScrollView(getContext());// 增强导览的滚动view
        scrollContent.setTouchLimited(true);
        // With fill-viewport off, the content keeps its own measured height, which the scroll
        // helpers compare with the viewport height.
        scrollContent.setFillViewport(false);
        scrollContent.setSmoothScrollingEnabled(true);
        scrollContent.setVerticalScrollBarEnabled(false);

        LayoutParams scrollLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollContent.setLayoutParams(scrollLayoutParams);

        // The order of the addView calls sets the drawing order: the scroll layer at the bottom,
        // display content over it, and the hidden layer on top.
        scrollContent.addView(zoomTourContent);
        addView(scrollContent);
        addView(displayContent);
        hideContent = new FrameLayout(getContext());

        // 底部对齐的隐藏区域
        LayoutParams hideLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        hideLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        hideContent.setLayoutParams(hideLayoutParams);
        addView(hideContent);
        hideContent.setVisibility(GONE);// 隐藏
    }

    public interface OnImmListener {
        public void onDismiss(ViewGroup slideLayout);

        public void onShow(ViewGroup slideLayout);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
        // Positive when the bottom moved down since the last layout, negative when it moved up.
        int distance = b - lastRect.bottom;
        // lastRect starts as all zeros, which counts as empty, so the first layout only records
        // the starting bottom. A later layout that leaves lastRect with zero width or height makes
        // the next layout record it again.
        if (!lastRect.isEmpty()) {
            // A shrink of more than 20 px reads as the keyboard opening. With a starting bottom of
            // 1800 and a new bottom of 1000, distance is -800 and onShow runs. Growing back to
            // 1800 gives +800 and equals oriButtom, so onDismiss runs. Changes of 20 px or less
            // are ignored.
            if (distance < -20) {
                // show
                if (enableImmListener && mImmListener != null) {
                    isImmActive = true;
                    mImmListener.onShow(this);
                }
            } else if (enableImmListener && distance > 20 && b == oriButtom) {
                // dismiss
                isImmActive = false;
                // isImmActive is cleared on dismissal even without a listener, while showing sets
                // it only when a listener exists.
                if (mImmListener != null) {
                    mImmListener.onDismiss(this);
                }
            }
        } else {
            oriButtom = b;
        }
        lastRect.set(l, t, r, b);
    }

    public ViewGroup getDisplayContent() {
        return displayContent;
    }

    public ViewGroup getHideContent() {
        return hideContent;
    }

    /**
     * 增加展示导览的内容
     * 
     * @param view
     * @param param
     */
    public void setDisplayContent(View view, FrameLayout.LayoutParams param) {
        // Without params, the FrameLayout's default layout parameters are used. The other set
        // methods follow the same rule.
        if (param != null) {
            displayContent.addView(view, param);
        } else {
            displayContent.addView(view);
        }
    }

    public void setHideContent(View view, FrameLayout.LayoutParams param) {
        if (param != null) {
            hideContent.addView(view, param);
        } else {
            hideContent.addView(view);
        }
    }

    public void setZoomTourContent(View view, LinearLayout.LayoutParams param) {
        if (param != null) {
            zoomTourContent.addView(view, param);
        } else {
            zoomTourContent.addView(view);
        }
    }

    public void setDisplayContent(int layoutResId) {
        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflating with displayContent as the root attaches the inflated views to it.
        li.inflate(layoutResId, displayContent);
    }

    public void setHideContent(int layoutResId) {
        LayoutInflater li = LayoutInflater.from(getContext());
        li.inflate(layoutResId, hideContent);
    }

    /**
     * 返回上一级的层次
     * 
     * @param l
     */
    public void setSlideLayoutBackListener(View.OnClickListener l) {
        slideLayoutBackListener = l;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Log.i(TAG, "dispatchKeyEventPreIme");
        // Back handling needs the context to be an Activity itself. A wrapped context gives null
        // here, and the event goes straight to super.
        Activity activity = getActivity();
        if (activity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                // The first down of a back press is tracked and consumed before the input method
                // sees it. Repeated downs fall through to super.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
                    if (slideLayoutBackListener != null) {
                        slideLayoutBackListener.onClick(this);
                        // After the back listener runs, the up is consumed only while the edit
                        // text holds the input method. Otherwise false lets the event pass on.
                        // With no back listener, super handles it.
                        return isImmActiveEdit();
                    }
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    private boolean isImmActiveEdit() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // False when there is no input method manager or no edit text set through setEditText.
        return (imm != null && mEdit != null) && imm.isActive(mEdit);
    }

    private Activity getActivity() {
        Context ctx = getContext();
        return ctx instanceof Activity ? (Activity) ctx : null;
    }

    public boolean isImmActivie() {
        return isImmActive;
    }

    public void setImmActive(boolean isImmActive) {
        this.isImmActive = isImmActive;
    }

    public void resetScroll() {
        scrollContent.scrollTo(0, 0);
    }

    public void scrollDisplaytoBottom() {
        // Uses measured heights, so the result only means something after a measure pass. For
        // example, 2400 px of content in a 1600 px viewport scrolls to 800, the last screen of
        // content.
        int scrollHeight = scrollContent.getMeasuredHeight();
        int dispHeight = zoomTourContent.getMeasuredHeight();
        int distance = dispHeight - scrollHeight;
        scrollContent.scrollTo(0, distance);
    }

    public void scrollDisplaytoCenter() {
        int scrollHeight = scrollContent.getMeasuredHeight();
        int dispHeight = zoomTourContent.getMeasuredHeight();
        int distance = dispHeight - scrollHeight;
        // 2400 px of content in a 1600 px viewport gives 800, so it scrolls to 400. When the
        // content fits, it scrolls to 20 instead.
        if (distance > 0) {
            scrollContent.scrollTo(0, distance / 2);
        } else {
            scrollContent.scrollTo(0, 20);
        }
    }

    public void scrollDisplayTo(int y) {
        scrollContent.scrollTo(0, y);
    }

    public void logScroll() {
        int scrollHeight = scrollContent.getMeasuredHeight();
        int dispHeight = zoomTourContent.getMeasuredHeight();
        int distance = (scrollHeight - dispHeight);
        Log.i(TAG, "scrollHeight-dispHeight=" + scrollHeight + "-" + dispHeight + ":" + distance);
    }

    public void setEditText(EditText editText) {
        mEdit = editText;
    }

    public void setOnImmListener(OnImmListener l) {
        mImmListener = l;
    }

    public OnImmListener getmImmListener() {
        return mImmListener;
    }

    public void enableImmListener(boolean enable) {
        enableImmListener = enable;
    }

}

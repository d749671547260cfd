package com.telrolin.ui.localcenter.zoomtour;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telrolin.htsg.R;
import com.telrolin.ui.common.widget.dragview.DragView;

/**
 * 拖拽时显示的视图, 两种效果：箭头；圈圈，周围有个转圈效果
 */
public class RotateDragView extends RelativeLayout implements DragView {

	private WindowManager mWindowManager;
	private Context context;

	private WindowManager.LayoutParams mLayoutParams;

	/** Where the drag originated */
	private int mRegistrationX;
	private int mRegistrationY;

	public static final int TYPE_ARROW = 0;
	public static final int TYPE_RING = 1;
	private EditableZoomRotateView arrowView;
	private ProgressBar bar;
	private LayoutParams imageViewParams;
	private LayoutParams barParams = new LayoutParams(200, 200);
	private int dragType = 0;
	private ZoomTourThumbView tourThumbView;
	private int containerDiameter;

	public int getContainerDiameter() {
		return containerDiameter;
	}

	public void setImageView(ZoomTourThumbView imageView) {
		this.tourThumbView = imageView;
	}

	public ImageView getImageView() {
		return tourThumbView.getThumbView();
	}

	public EditableZoomRotateView getArrowView() {
		return arrowView;
	}

	public RotateDragView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public RotateDragView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public RotateDragView(Context context) {
		super(context);

	}

	/**
	 * Only this constructor calls init() and stores a window manager. Views built by the other
	 * constructors have no thumb holder and cannot be shown or moved.
	 */
	public RotateDragView(Context context, WindowManager windowManager, int type) {
		super(context);
		this.context = context;
		mWindowManager = windowManager;
		dragType = type;
		init();
	}

	public int getDragType() {
		return dragType;
	}

	/**
	 * The arrow or ring is added first, so the thumb holder added afterwards is drawn on top. Any
	 * other type gets only the thumb.
	 */
	public void init() {
		switch (dragType) {
		case TYPE_ARROW:
			// create arrow view
			// set arrow parameter
			initArrowView();
			break;
		case TYPE_RING:
			// create ring view
			// set ring parameter
			initRingView();
			break;
		default:
			break;
		}

		// add a thumb holder
		tourThumbView = new ZoomTourThumbView(getContext());
		// The cast requires ZoomTourThumbView to already carry RelativeLayout params; otherwise a
		// ClassCastException is thrown.
		imageViewParams = (LayoutParams) tourThumbView.getLayoutParams();
		imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(tourThumbView, imageViewParams);
	}

	private void initArrowView() {
		// set arrow image
		arrowView = EditableZoomRotateView.getInstance(getContext());
		arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
		// set arrow parameter
		arrowView.setShrinkAfterRotate(true);
		containerDiameter = getResources().getDimensionPixelSize(
				R.dimen.localcenter_zoomtour_drag_thumb_diameter_with_arrow);
		LayoutParams p = new LayoutParams(containerDiameter, containerDiameter);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		arrowView.setLayoutParams(p);
		addView(arrowView, p);
	}

	/**
	 * The ring is an indeterminate ProgressBar whose drawable animates around the thumb, sized to
	 * the ring drag diameter.
	 */
	private void initRingView() {
		containerDiameter = getResources().getDimensionPixelSize(
				R.dimen.localcenter_zoomtour_drag_thumb_diameter);
		barParams = new LayoutParams(containerDiameter, containerDiameter);
		bar = new ProgressBar(getContext());
		bar.setLayoutParams(barParams);
		bar.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.zhitu_localcenter_zoomtour_bg_rotate_drag_view));
		addView(bar, barParams);
	}

	/**
	 * Record the registration point of the drag
	 * 
	 * @param registrationX
	 *            the x offset of the touch point inside the view
	 * @param registrationY
	 *            the y offset of the touch point inside the view
	 */
	@Override
	public void registerPosition(int registrationX, int registrationY) {
		mRegistrationX = registrationX;
		mRegistrationY = registrationY;
	}

	/**
	 * Show the view at the specified coordinates
	 * 
	 * @param windowToken
	 *            the window token causing this object to be shown
	 * @param touchX
	 *            the x coordinate the user touched in the screen coordinates
	 * @param touchY
	 *            the y coordinate the user touched in the screen coordinates
	 */
	@Override
	public void show(IBinder windowToken, int touchX, int touchY) {
		// The registration point is placed under the finger. For example, a touch at (300, 500)
		// with registration (40, 40) puts the window's top-left at (260, 460). With LEFT|TOP
		// gravity, x and y count from the top-left, and FLAG_LAYOUT_NO_LIMITS lets the view extend
		// past the screen edges.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				touchX - mRegistrationX, touchY - mRegistrationY,
				WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);

		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.token = windowToken;
		lp.setTitle("DragView");
		mLayoutParams = lp;

		mWindowManager.addView(this, lp);
		// Only the arrow type has a rotate view to start.
		if (dragType == TYPE_ARROW) {
			arrowView.start();
		}
	}

	/**
	 * Move the view to the specified coordinates
	 * 
	 * @param touchX
	 *            the x coordinate the user touched in the screen coordinates
	 * @param touchY
	 *            the y coordinate the user touched in the screen coordinates
	 */
	@Override
	public void move(int touchX, int touchY) {
		// Reuses the params from show(), so move() must only be called after show().
		WindowManager.LayoutParams lp = mLayoutParams;
		// move
		lp.x = touchX - mRegistrationX;
		lp.y = touchY - mRegistrationY;
		mWindowManager.updateViewLayout(this, lp);
	}

	/**
	 * Remove the view from the screen.
	 * 
	 */
	@Override
	public void remove() {
		// Must follow show(); the window manager throws if the view was never added.
		mWindowManager.removeView(this);
	}

	/**
	 * 获取当前旋转的角度, 圈圈类型或无箭头时返回-1
	 */
	public Integer getAngle() {
		// Returns -1 for the ring type or when there is no arrow. Otherwise the degree is
		// truncated toward zero, so 45.9 becomes 45.
		if (dragType != TYPE_RING && arrowView != null) {
			float degree = arrowView.getCurrentDegree();
			int d = (int) degree;
			return d;
		} else {
			return -1;
		}
	}
}

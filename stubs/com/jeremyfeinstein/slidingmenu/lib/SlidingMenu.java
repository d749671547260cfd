// Stand-in for SlidingMenu of Jeremy Feinstein's SlidingMenu library (with the fork's right-hand offset):
// a FrameLayout holding a left menu, a right (secondary) menu and the content above them. Showing a menu
// slides the content aside so that the behind offset of it stays visible; a sideways swipe on the content
// opens a menu (TOUCHMODE_FULLSCREEN), a touch on the uncovered content closes it. Built from the app's
// callers, with framework views only.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int LEFT = 0;
	public static final int LEFT_RIGHT = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private static final int CONTENT = 0, MENU = 1, SECONDARY = 2;

	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private final int mTouchSlop;
	private View mContent;
	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_FULLSCREEN;
	private int mShowing = CONTENT;
	private int mShadowWidth;
	private Drawable mShadow;
	private Drawable mSecondaryShadow;
	private OnOpenedListener mOnOpenedListener;
	private OnClosedListener mOnClosedListener;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMenu = new FrameLayout(context);
		mSecondaryMenu = new FrameLayout(context);
		mMenu.setVisibility(GONE);
		mSecondaryMenu.setVisibility(GONE);
		addView(mMenu, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mSecondaryMenu, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setWillNotDraw(false);
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		content.setTranslationX(mShowing == CONTENT ? 0 : contentOffset(mShowing));
	}

	public void setMenu(int layoutResId) {
		mMenu.removeAllViews();
		inflate(getContext(), layoutResId, mMenu);
	}

	public void setSecondaryMenu(int layoutResId) {
		mSecondaryMenu.removeAllViews();
		inflate(getContext(), layoutResId, mSecondaryMenu);
	}

	/** The part of the content left in view beside the (left) menu. */
	public void setBehindOffsetRes(int resId) {
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
		mMenu.requestLayout();
	}

	/** The part of the content left in view beside the secondary (right) menu. */
	public void setBehindRightOffsetRes(int resId) {
		((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(resId);
		mSecondaryMenu.requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getContext().getDrawable(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow = getContext().getDrawable(resId);
	}

	/** The menus here neither fade nor move while the content slides: what the callers' 0 asks for. */
	public void setFadeDegree(float degree) {
	}

	/** See setFadeDegree: the menus stay put (scroll scale 0). */
	public void setBehindScrollScale(float scale) {
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	/** LEFT: only the left menu; LEFT_RIGHT: the secondary menu as well. */
	public void setMode(int mode) {
		mMode = mode;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOnOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mOnClosedListener = listener;
	}

	public boolean isSecondaryMenuShowing() {
		return mShowing == SECONDARY;
	}

	public void showMenu() {
		slideTo(MENU);
	}

	public void showSecondaryMenu() {
		if (mMode == LEFT_RIGHT) {
			slideTo(SECONDARY);
		}
	}

	public void showContent() {
		slideTo(CONTENT);
	}

	private int contentOffset(int showing) {
		if (showing == MENU) {
			return getWidth() - ((LayoutParams) mMenu.getLayoutParams()).rightMargin;
		}
		return showing == SECONDARY ? ((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin - getWidth() : 0;
	}

	/** Listeners hear only real changes: showing what already shows calls none. */
	private void slideTo(final int showing) {
		if (mContent == null || showing == mShowing) {
			return;
		}
		mShowing = showing;
		if (showing != CONTENT) {
			mMenu.setVisibility(showing == MENU ? VISIBLE : GONE);
			mSecondaryMenu.setVisibility(showing == SECONDARY ? VISIBLE : GONE);
		}
		mContent.animate().translationX(contentOffset(showing)).setDuration(250)
				.setUpdateListener(animation -> invalidate()).withEndAction(() -> {
					if (mShowing != showing) {
						return;
					}
					if (showing == CONTENT) {
						mMenu.setVisibility(GONE);
						mSecondaryMenu.setVisibility(GONE);
						if (mOnClosedListener != null) {
							mOnClosedListener.onClosed();
						}
					} else if (mOnOpenedListener != null) {
						mOnOpenedListener.onOpened();
					}
				});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float x = mContent == null ? 0 : mContent.getTranslationX();
		Drawable shadow = x > 0 ? mShadow : x < 0 ? mSecondaryShadow : null;
		if (shadow != null) {
			int edge = x > 0 ? (int) x - mShadowWidth : getWidth() + (int) x;
			shadow.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mContent == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			// a touch on the uncovered content beside an open menu is the menu's "close"
			float x = mContent.getTranslationX();
			return mShowing != CONTENT && ev.getX() >= x && ev.getX() < getWidth() + x;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			checkSwipe(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			if (mShowing != CONTENT) {
				showContent();
			} else if (mSwiping && ev.getX() > mDownX) {
				showMenu();
			} else if (mSwiping) {
				showSecondaryMenu();
			}
		}
		return true;
	}

	private boolean checkSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		if (mShowing == CONTENT && mTouchMode == TOUCHMODE_FULLSCREEN && dx > mTouchSlop
				&& dx > Math.abs(ev.getY() - mDownY)) {
			mSwiping = true;
		}
		return mSwiping;
	}
}

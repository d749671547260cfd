/*
 * Draws the switch as a full-size rounded track, green when checked and grey when not, with a
 * white knob two pixels smaller than half the height, at the right end when checked and at the
 * left when not. A click flips the state through setCheck, which redraws, and only then reports
 * the new state to the listener, if one is set.
 */
package com.telrolin.ui.common.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round knob at its right end when on. A tap flips it
 * and tells the listener; setCheck sets it quietly.
 */
public class SlipButton extends View implements View.OnClickListener {

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFCCCCCC;

	private boolean checked = false;
	private OnChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setCheck(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		setCheck(!checked);
		if (listener != null) {
			listener.OnChanged(checked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps 52 by 30 dp unless the spec is exact or allows less; at density 2 that
		// asks for 104 by 60 pixels.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		float r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(checked ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
	}
}

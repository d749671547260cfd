package com.telrolin.ui.common.widget.customToast;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A short message laid over the activity's content for the style's duration, then taken away. A
 * new message replaces the one showing.
 */
public class AppMsg {

	public static class Style {
		private final int duration;
		private final int background;

		/**
		 * @param duration milliseconds on screen
		 * @param background drawable behind the text
		 */
		public Style(int duration, int background) {
			this.duration = duration;
			this.background = background;
		}
	}

	private static AppMsg showing;

	private final Activity activity;
	private final TextView view;
	private final int duration;
	private ViewGroup.LayoutParams layoutParams;

	private AppMsg(Activity activity, CharSequence text, Style style) {
		this.activity = activity;
		this.duration = style.duration;
		view = new TextView(activity);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundResource(style.background);
		int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
	}

	public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
		return new AppMsg(activity, text, style);
	}

	/** Where the message sits in the activity's content frame. */
	public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
	}

	public void show() {
		if (showing != null) {
			showing.remove();
		}
		showing = this;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (layoutParams == null) {
			content.addView(view);
		} else {
			content.addView(view, layoutParams);
		}
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				remove();
			}
		}, duration);
	}

	private void remove() {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (showing == this) {
			showing = null;
		}
	}
}
